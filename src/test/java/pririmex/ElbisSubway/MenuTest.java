/*
 * Robolectric tests of the menu opened from the main order screen and of the screens it leads to.
 * They cover punching out, rider info and terms, and the option settings for font, distance and
 * map app. They also cover customer search, save and detail with its dial and map hand-offs, the
 * volume bar, close and exit, and each screen's behaviour when the socket service can't be bound.
 * Most tests log in through Host, open CMenu with the menu button and take each next screen with
 * Host.start. Dialog buttons are pressed through click, and results go back with Host.result.
 * Outcomes are read from the screen, the default SharedPreferences, started intents and
 * broadcasts, and the server's data.
 */
package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rousen.service.RousenServiceConnect;
import com.rousen.struct.SI_MOVE;
import com.rousen.struct.SI_ROUTE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import pririmex.util.map.MapINavi;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Opens the menu from the main screen; Host.start fails the test unless the next in-app
     * activity the app starts is CMenu.
     */
    private static CMenu menu(Host host, ElbisSubway main) {
        main.findViewById(R.id.btnMenu).performClick();
        return host.start(CMenu.class);
    }

    /**
     * Presses a button of the latest AlertDialog and idles, so work the click posts, and any
     * service it starts, runs before the next check.
     */
    private static void click(Host host, int button) {
        Host.dialog().getButton(button).performClick();
        host.idle();
    }

    @Test
    public void punchOutMarksTheRiderAndTheOrderListSaysSo() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        CMenu menu = menu(host, main);

        // Finish work first asks for confirmation; the positive button sends the request, and its
        // answer comes back as a result dialog.
        menu.findViewById(R.id.btnFinishWork).performClick();
        click(host, AlertDialog.BUTTON_POSITIVE);
        host.waitFor("the answer", () -> Host.dialogText().startsWith("퇴근요청 결과"));
        assertEquals("퇴근요청 결과 / 퇴근 처리되었습니다", Host.dialogText());
        assertEquals("Y", host.server.data().rider(Host.PHONE).punchedOut);

        // Closing the menu and handing its result to main leads to the next order poll; with the
        // rider punched out the list shows the punched-out message and DATA.CopyOrderData is left
        // empty.
        menu.findViewById(R.id.btnClose).performClick();
        host.result(main, menu);
        host.nextOrders(main);
        assertEquals("퇴근한 상태입니다.", Host.text(main, R.id.tvOrderMsg));
        assertEquals(0, DATA.CopyOrderData.size());
    }

    @Test
    public void riderInfoShowsTheServersFieldsAndItsTermsButtonViewsTheTerms() throws Exception {
        Host host = new Host(Host.PHONE);
        CMenu menu = menu(host, host.login());

        // This button opens RiderInfo, filled from the rider fields the server returns.
        menu.findViewById(R.id.btnVoiceChatVer).performClick();
        RiderInfo info = host.start(RiderInfo.class);
        assertEquals("엘비스 콜센터", Host.text(info, R.id.q_tvCallcenterName));
        assertEquals("R5678", Host.text(info, R.id.q_tvUserID));
        assertEquals("A", Host.text(info, R.id.q_tvCreditRating));
        assertEquals("가입", Host.text(info, R.id.q_tvShipmentInsurance));
        assertEquals("신한 110-123-456789", Host.text(info, R.id.q_tvAccount));
        assertEquals("인증완료", Host.text(info, R.id.q_tvSMSConf));
        // without the last fields (account, additional insurance)
        RiderInfo bare = host.build(RiderInfo.class, new Intent(host.app, RiderInfo.class)
                .putExtra("DATA", "0\u0018콜센터\u00180215881234\u0018R1\u0018A\u00180\u0018가입\u0018가입\u0018\u0018Y\u0018"));
        assertEquals("", Host.text(bare, R.id.q_tvAddInsurance));
        assertEquals("R1", Host.text(bare, R.id.q_tvUserID));

        // Opened from the rider info, the terms are in view mode: the terms block shows, the agree
        // button is gone and close finishes the screen.
        info.findViewById(R.id.q_RiderInfoAgree).performClick();
        AgreementMainDlgActivity terms = host.start(AgreementMainDlgActivity.class);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.ll_app_agreement).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.btnAgreement).getVisibility());
        terms.findViewById(R.id.btn_close).performClick();
        assertTrue(terms.isFinishing());
    }

    /**
     * Opens the options from the menu and idles once, so what the screen posts while being set up
     * runs before a test changes anything.
     */
    private static Option option(Host host, CMenu menu) {
        menu.findViewById(R.id.btnOption).performClick();
        Option option = host.start(Option.class);
        host.idle();
        return option;
    }

    @Test
    public void settingsAreSavedAndTheOrderListFollowsThem() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        CMenu menu = menu(host, main);
        Option option = option(host, menu);

        ((Spinner) option.findViewById(R.id.spSelectCity)).setSelection(1); // 부산: not served
        // Idling runs the spinner's selection listener, which rejects the city with a notice and
        // puts the selection back to position 0.
        host.idle();
        assertEquals("알림 / 현재 지원되지 않는 지역입니다", Host.dialogText());
        assertEquals(0, ((Spinner) option.findViewById(R.id.spSelectCity)).getSelectedItemPosition());
        ((Spinner) option.findViewById(R.id.spFontSize)).setSelection(3);
        ((CheckBox) option.findViewById(R.id.chkShowDistance)).setChecked(false);
        // OK saves the settings and tells that the map setting applies after a restart; the
        // neutral button dismisses that notice.
        option.findViewById(R.id.btnOk).performClick();
        assertEquals("알림 / 맵 설정은 프로그램 종료 후 적용 됩니다", Host.dialogText());
        click(host, AlertDialog.BUTTON_NEUTRAL);
        // Results go back in order, option to menu and then menu to main, so the main screen
        // redraws its list with the new settings.
        host.result(menu, option);
        host.result(main, menu);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals(3, prefs.getInt("FontSize", 0));
        assertEquals(false, prefs.getBoolean("ViewDistance", true));
        assertEquals(0, prefs.getInt("MapType2", -1));
        // The first order row now has no distance view at all, and its start text has the size
        // font setting 3 gives, 20 sp; it is converted with the display metrics so the check holds
        // at any density.
        View row = Host.rows(main.findViewById(R.id.OrderList), 1).get(0);
        assertNull(row.findViewById(R.id.tvDis));
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, host.app.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) row.findViewById(R.id.tvStart)).getTextSize(), 0.01);
    }

    @Test
    public void daumMapNeedsItsAppAndINaviAsksItsSerialAndOffersItsPlugIn() throws Exception {
        Host host = new Host(Host.PHONE);
        CMenu menu = menu(host, host.login());
        Option option = option(host, menu);
        Spinner map = option.findViewById(R.id.spSelectMap);

        // Position 3 needs a map package that isn't installed, so the selection falls back to 0
        // and a dialog offers the install page.
        map.setSelection(3);
        host.idle();
        assertEquals(0, map.getSelectedItemPosition());
        assertEquals("지도 없음 / 다음 앱이 없습니다. 설치 페이지로 이동 하시겠습니까?", Host.dialogText());
        // Positive and then neutral lead to a view intent for the package's store page.
        click(host, AlertDialog.BUTTON_POSITIVE);
        click(host, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://play.google.com/store/apps/details?id=net.daum.android.map",
                shadowOf(host.app).getNextStartedActivity().getDataString());

        // Once the package manager knows the package, the same selection is kept.
        PackageInfo daum = new PackageInfo();
        daum.packageName = "net.daum.android.map";
        shadowOf(host.app.getPackageManager()).installPackage(daum);
        map.setSelection(3);
        host.idle();
        assertEquals(3, map.getSelectedItemPosition());

        // With position 2, OK asks for a serial; the positive button stores map type 2, SETMAP
        // true and the serial.
        map.setSelection(2);
        host.idle();
        option.findViewById(R.id.btnOk).performClick();
        AlertDialog serial = Host.dialog();
        assertEquals("아이나비 인증", shadowOf(serial).getTitle());
        ((EditText) serial.findViewById(R.id.etSerial)).setText("INAVI-2026-0001");
        click(host, AlertDialog.BUTTON_POSITIVE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals(2, prefs.getInt("MapType2", -1));
        assertEquals(true, prefs.getBoolean("SETMAP", false));
        assertEquals("INAVI-2026-0001", prefs.getString("INAVISERIAL", ""));
        // Neutral on the next dialog brings up the offer to download the plug-in file.
        click(host, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("아이나비 연동 파일", shadowOf(Host.dialog()).getTitle());
        // the plug-in's host is reached through the stand-in, which doesn't have it
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "11510");
        // The finally clears the proxy whatever the wait's outcome, so later tests connect
        // directly.
        try {
            click(host, AlertDialog.BUTTON_POSITIVE);
            host.waitFor("the download's end", () -> Host.dialogText().startsWith("알림"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The failed download ends in a retry notice and starts no installer.
        assertEquals("알림 / 다운로드에 실패했습니다.\n재시도 해주세요", Host.dialogText());
        assertNull(shadowOf(host.app).getNextStartedActivity());

        prefs.edit().putBoolean("SETMAP", false).commit(); // the serial is asked again
        // With SETMAP false, OK asks for the serial again; this time negative on the plug-in offer
        // closes the options without a download.
        option.findViewById(R.id.btnOk).performClick();
        ((EditText) Host.dialog().findViewById(R.id.etSerial)).setText("INAVI-2026-0001");
        click(host, AlertDialog.BUTTON_POSITIVE);
        click(host, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("아이나비 연동 파일", shadowOf(Host.dialog()).getTitle());
        click(host, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(option.isFinishing());
    }

    // ---------------------------------------------------------------- customers

    private static SearchCustomer search(Host host, ElbisSubway main) {
        menu(host, main).findViewById(R.id.btnSearchCustomer).performClick();
        return host.start(SearchCustomer.class);
    }

    /**
     * Fills the form as the rider would, typing the name, clearing the number and pressing the
     * keypad button named btnNumber plus each digit. Only digits 0 to 9 have such buttons. It then
     * waits until CustomerList's adapter is set, which happens once the answer arrives.
     */
    private static CustomerList found(Host host, SearchCustomer search, String name, String digits) {
        ((EditText) search.findViewById(R.id.edtCustomerName)).setText(name);
        search.findViewById(R.id.btnNumberClear).performClick();
        for (char c : digits.toCharArray())
            search.findViewById(search.getResources().getIdentifier("btnNumber" + c, "id", search.getPackageName())).performClick();
        search.findViewById(R.id.btnSearch).performClick();
        CustomerList list = host.start(CustomerList.class);
        host.waitFor("the customers", () -> ((ListView) list.findViewById(R.id.CustomerList)).getAdapter() != null);
        return list;
    }

    private static CustomerDetail detail(Host host, CustomerList list, int position) {
        Host.clickItem(list.findViewById(R.id.CustomerList), position);
        return host.start(CustomerDetail.class);
    }

    @Test
    public void customersAreSearchedSavedListedAndDetailed() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        SearchCustomer search = search(host, main);

        // A search by digits alone sends request 171 with % for the empty name and % before the
        // digits, and the search screen shows the digits formatted as 02-27.
        CustomerList list = found(host, search, "", "0227");
        assertEquals("02-27", Host.text(search, R.id.tvTelephoneNumber));
        assertEquals(List.of("%", "%0227"), OrdersTest.last(host, 171));
        View row = Host.rows(list.findViewById(R.id.CustomerList), 1).get(0);
        assertEquals("종로인쇄", Host.text(row, R.id.tvDis));
        assertEquals("0227651234", Host.text(row, R.id.tvStart));
        // Opening the first row sends only that customer's code under request 121.
        CustomerDetail detail = detail(host, list, 0);
        assertEquals(List.of("C003"), OrdersTest.last(host, 121));
        assertEquals("종로인쇄", Host.text(detail, R.id.tvCustomer));
        assertEquals("최민호", Host.text(detail, R.id.tvManager));
        assertEquals("종로구 종로3가", Host.text(detail, R.id.tvCDongName));

        ((EditText) search.findViewById(R.id.edtCustomerName)).setText("없는고객");
        search.findViewById(R.id.btnSearch).performClick();
        host.waitFor("the answer", () -> Host.dialogText().startsWith("고객검색"));
        assertEquals("고객검색 / 검색된 고객이 없습니다", Host.dialogText());

        ((EditText) search.findViewById(R.id.edtCustomerName)).setText("새고객");
        // Saving a new name and number shows the new code in the notice, and the server stores the
        // number under that code.
        search.findViewById(R.id.btnNumberClear).performClick();
        for (char c : "01055556666".toCharArray())
            search.findViewById(search.getResources().getIdentifier("btnNumber" + c, "id", search.getPackageName())).performClick();
        search.findViewById(R.id.btnSave).performClick();
        host.waitFor("the answer", () -> Host.dialogText().startsWith("고객 저장"));
        assertEquals("고객 저장 / 고객이 저장되었습니다 (C006)", Host.dialogText());
        assertEquals("01055556666", host.server.data().customer("C006").phone);
    }

    // The detail of 강남상사 with the map app set in the options before the app starts
    private static CustomerDetail customer(Host host, int mapType) {
        // The preferences are written before login so the app reads the map type and serial as it
        // starts; the search by name alone then opens the first match.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("MapType2", mapType)
                .putString("INAVISERIAL", "INAVI-2026-0001").commit();
        ElbisSubway main = host.login();
        return detail(host, found(host, search(host, main), "강남", ""), 0);
    }

    /**
     * Idles so the click's work runs, then takes the next started activity, whether in the app or
     * in another one.
     */
    private static Intent started(Host host) {
        host.idle();
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * The last broadcast sent so far; with none sent the index is -1 and the lookup throws.
     */
    private static Intent lastBroadcast(Host host) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void customerDetailDialsAndHandsTheCustomerToEachMapApp() throws Exception {
        Host none = new Host(Host.PHONE);
        // An ampersand is added to the address to check that it reaches the query parameter
        // intact.
        none.server.data().customer("C001").address += " A&B타워";
        CustomerDetail detail = customer(none, DEFINE.MAP_NO_MAP);
        detail.findViewById(R.id.btnTel1).performClick();
        assertEquals("tel:02-3456-1234", started(none).getDataString());
        detail.findViewById(R.id.btnTel2).performClick();
        assertEquals("tel:010-2222-3333", started(none).getDataString());
        detail.findViewById(R.id.Button05).performClick();
        // With no map app, the address button searches for the district and dong names joined
        // without spaces, followed by the full address.
        assertEquals("강남구역삼동서울 강남구 역삼동 825 A&B타워", started(none).getData().getQueryParameter("q"));
        detail.findViewById(R.id.Button03).performClick(); // no address for the phone's position
        assertEquals("길안내 실패", shadowOf(Host.dialog()).getTitle());
        DATA.setPos = true; // from a station
        DATA.posStation = "강남";
        // With a station position set, the route starts from the station's name with the station
        // suffix and ends at the same customer query.
        detail.findViewById(R.id.Button03).performClick();
        Intent route = started(none);
        assertEquals("강남역", route.getData().getQueryParameter("saddr"));
        assertEquals("강남구역삼동서울 강남구 역삼동 825 A&B타워", route.getData().getQueryParameter("daddr"));

        // The customer's stored coordinates are read here, to compare with what each map app
        // receives below.
        int lon = none.server.data().customer("C001").lon, lat = none.server.data().customer("C001").lat;

        Host rousen = new Host(Host.PHONE);
        detail = customer(rousen, DEFINE.MAP_ROUSEN);
        // With the MAP_ROUSEN setting the app already brings up that package while starting, so it
        // is the first intent among others.
        assertEquals("com.rousen.app", rousen.others().get(0).getComponent().getPackageName());
        detail.findViewById(R.id.Button03).performClick();
        // The route goes as a broadcast to the package with what 200 and an SI_ROUTE whose nX and
        // nY are the customer's coordinates put through DATA.WGS84Format, times 3.6864E6 and cast
        // to int; then the map app is brought up.
        route = lastBroadcast(rousen);
        assertEquals(RousenServiceConnect.PACKAGE, route.getPackage());
        assertEquals(200, route.getIntExtra(RousenServiceConnect.EXTRA_WHAT, 0));
        SI_ROUTE si = (SI_ROUTE) route.getSerializableExtra(RousenServiceConnect.EXTRA_DATA);
        assertEquals((int) (DATA.WGS84Format(lon) * 3.6864E6), si.nX);
        assertEquals((int) (DATA.WGS84Format(lat) * 3.6864E6), si.nY);
        assertEquals("com.rousen.app", started(rousen).getComponent().getPackageName());
        // The position button also brings the app up and sends an SI_MOVE with the same X.
        detail.findViewById(R.id.Button05).performClick();
        assertEquals("com.rousen.app", started(rousen).getComponent().getPackageName());
        SI_MOVE move = (SI_MOVE) lastBroadcast(rousen).getSerializableExtra(RousenServiceConnect.EXTRA_DATA);
        assertEquals(si.nX, move.nX);

        Host inavi = new Host(Host.PHONE);
        detail = customer(inavi, DEFINE.MAP_INAVIAIR);
        Intent bind = null;
        // While starting, the app broadcasts a bind action carrying the stored serial; the loop
        // keeps the last such broadcast.
        for (Intent i : shadowOf(inavi.app).getBroadcastIntents())
            if (MapINavi.ACTION_BIND.equals(i.getAction()))
                bind = i;
        assertEquals("INAVI-2026-0001", bind.getStringExtra(MapINavi.EXTRA_SERIAL));
        // Route starts the route action with the longitude as the stored integer over 360000, in
        // degrees, within a 1e-9 tolerance.
        detail.findViewById(R.id.Button03).performClick();
        Intent air = started(inavi);
        assertEquals(MapINavi.ACTION_ROUTE, air.getAction());
        assertEquals(lon / 360000.0, air.getDoubleExtra(MapINavi.EXTRA_LON, 0), 1e-9);
        detail.findViewById(R.id.Button05).performClick();
        assertEquals(MapINavi.ACTION_POSITION, started(inavi).getAction());

        Host daum = new Host(Host.PHONE);
        detail = customer(daum, DEFINE.MAP_DAUM);
        // The route URI runs from the phone's DATA.nLat and DATA.nLon to the customer by car, each
        // coordinate divided by 360000; the position URI looks at the customer's point alone.
        detail.findViewById(R.id.Button03).performClick();
        assertEquals("daummaps://route?sp=" + DATA.nLat / 360000.0 + "," + DATA.nLon / 360000.0 + "&ep=" + lat / 360000.0 + ","
                + lon / 360000.0 + "&by=CAR", started(daum).getDataString());
        detail.findViewById(R.id.Button05).performClick();
        assertEquals("daummaps://look?p=" + lat / 360000.0 + "," + lon / 360000.0, started(daum).getDataString());
    }

    @Test
    public void withoutTheServiceMenuAndCustomerRequestsSaySoAndTheScreensLetGoOfIt() throws Exception {
        Host host = new Host(Host.PHONE);
        // From here on, binding to SocketService never connects, so the screens built below have
        // no service.
        host.noService();
        // Screens are built straight from intents, without logging in, since only their behaviour
        // without a connection is checked.
        CMenu menu = host.build(CMenu.class, new Intent(host.app, CMenu.class));
        // Host.notice returns a dialog's text only if the action showed a new one, so each request
        // must fail visibly rather than do nothing.
        assertEquals(Host.NO_SERVER, Host.notice(() -> {
            menu.findViewById(R.id.btnFinishWork).performClick();
            click(host, AlertDialog.BUTTON_POSITIVE);
        }));
        assertEquals(Host.NO_SERVER, Host.notice(() -> menu.findViewById(R.id.btnVoiceChatVer).performClick()));

        SearchCustomer search = host.build(SearchCustomer.class, new Intent(host.app, SearchCustomer.class));
        assertEquals(Host.NO_SERVER, Host.notice(() -> search.findViewById(R.id.btnSearch).performClick()));
        assertEquals(Host.NO_SERVER, Host.notice(() -> search.findViewById(R.id.btnSave).performClick()));

        RecvPacket found = new RecvPacket();
        found.COMMAND = "C003\u0018종로인쇄\u00180227651234\u0018\u0018\u0018\u0018";
        CustomerList list = host.build(CustomerList.class, new Intent(host.app, CustomerList.class).putExtra("DATA", found));
        RecvPacket customer = new RecvPacket();
        customer.COMMAND = "C003\u0018종로인쇄\u0018\u0018최민호\u00180227651234\u0018서울 종로구 종로3가 10\u0018\u0018\u00180\u00180\u0018";
        CustomerDetail detail = host.build(CustomerDetail.class, new Intent(host.app, CustomerDetail.class).putExtra("DATA", customer));
        // Destroying each screen must unbind the very object in its connection field, even though
        // that binding never connected.
        for (android.app.Activity screen : List.of(menu, search, list, detail)) {
            host.destroy(screen);
            assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(ReflectionHelpers.getField(screen, "connection")));
        }
    }

    @Test
    public void volumeBarCloseAndExit() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        CMenu menu = menu(host, main);

        ((SeekBar) menu.findViewById(R.id.sbSound)).setProgress(3);
        // The seek bar sets the music stream's volume to its progress.
        assertEquals(3, host.app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Requests under 137 must grow once the menu closes and the main screen refreshes its
        // order list.
        int polls = host.server.requests(137).size();
        menu.findViewById(R.id.btnClose).performClick();
        host.result(main, menu);
        host.nextOrders(main);
        assertTrue(host.server.requests(137).size() > polls);

        menu = menu(host, main);
        // Exit asks for confirmation; once the menu's result reaches main, the main screen
        // finishes.
        menu.findViewById(R.id.btnExit).performClick();
        click(host, AlertDialog.BUTTON_POSITIVE);
        host.result(main, menu);
        assertTrue(main.isFinishing());
        host.destroy(main); // its GPS updates end with it
        assertTrue(shadowOf(host.app.getSystemService(android.location.LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
