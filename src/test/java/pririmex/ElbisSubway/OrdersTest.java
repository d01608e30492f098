package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Reads the order list's rows, taking their count from DATA.CopyOrderData.
     */
    private static List<View> rows(ElbisSubway main) {
        return Host.rows((ListView) main.findViewById(R.id.OrderList), DATA.CopyOrderData.size());
    }

    /**
     * Start names of the shown rows in list order, used to tell which orders a poll brought.
     */
    private static List<String> starts(ElbisSubway main) {
        List<String> starts = new ArrayList<>();
        for (View row : rows(main))
            starts.add(Host.text(row, R.id.tvStart));
        return starts;
    }

    @Test
    public void rowsShowTheColumnsTheOptionsKeep() throws Exception {
        Host host = new Host(Host.PHONE);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(host.app).edit();
        // Written before login so it is already set when the main screen builds its rows. With
        // ViewEnd false, the destination column and its title are absent.
        prefs.putBoolean("ViewEnd", false).commit();
        ElbisSubway main = host.login();

        View row = rows(main).get(0);
        assertEquals("역삼", Host.text(row, R.id.tvStart));
        assertEquals("0.8", Host.text(row, R.id.tvDis));
        assertNull(row.findViewById(R.id.tvEnd));
        assertEquals("12", Host.text(row, R.id.tvMoney));
        assertEquals(View.GONE, main.findViewById(R.id.tvEndT).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMoneyT).getVisibility());
    }

    @Test
    public void spinnersAndPageButtonsShapeTheNextPoll() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        ((Spinner) main.findViewById(R.id.SpDistance)).setSelection(2); // 10km
        host.nextOrders(main);
        // The poll, of kind 137, carries the page in field 1, the chosen distance in field 2 and
        // "5" in field 3. The first page holds 5 orders out of two pages.
        List<String> ask = last(host, 137);
        assertEquals("10", ask.get(2));
        assertEquals("5", ask.get(3));
        assertEquals("1 / 2", Host.text(main, R.id.tvPage));
        assertEquals(5, DATA.CopyOrderData.size());

        // The page button changes the label at once, but only the next poll sends the new page
        // number and brings that page's four orders.
        main.findViewById(R.id.tvPageUp).performClick();
        assertEquals("2 / 2", Host.text(main, R.id.tvPage));
        host.nextOrders(main);
        assertEquals("2", last(host, 137).get(1));
        assertEquals(List.of("압구정", "삼성", "잠실", "여의도"), starts(main));

        main.findViewById(R.id.tvPageDown).performClick();
        host.nextOrders(main);
        assertEquals("1", last(host, 137).get(1));
        assertEquals("1 / 2", Host.text(main, R.id.tvPage));
    }

    @Test
    public void autoButtonStopsAndRestartsPolling() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        // The first click relabels the button and stops polling; the 4 s run would have held at
        // least one poll had polling gone on.
        main.findViewById(R.id.btnAuto).performClick();
        host.idle();
        assertEquals("정지", Host.text(main, R.id.btnAuto));
        int polls = host.server.requests(137).size();
        host.run(Duration.ofSeconds(4)); // longer than the 3 s poll cycle
        assertEquals(polls, host.server.requests(137).size());

        // The second click relabels it back, and the next poll goes out again.
        main.findViewById(R.id.btnAuto).performClick();
        host.idle();
        assertEquals("자동", Host.text(main, R.id.btnAuto));
        host.nextOrders(main);
        assertTrue(host.server.requests(137).size() > polls);
    }

    @Test
    public void seekBarWidensTheListAndSavesTheWidths() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        SeekBar seekBar = main.findViewById(R.id.sbOrderSize);
        int width = main.findViewById(R.id.OrderList).getLayoutParams().width;

        // The listener is read by reflection, and its start and stop calls bracket the progress
        // change the way a user drag would.
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(seekBar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getProgress() + 30);
        listener.onStopTrackingTouch(seekBar);

        // Raising progress by 30 widens both the list and its title row by 30 and saves the two
        // widths and the progress under their own preference keys.
        assertEquals(width + 30, main.findViewById(R.id.OrderList).getLayoutParams().width);
        assertEquals(width + 30, main.findViewById(R.id.LinearLayout02).getLayoutParams().width);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals(width + 30, prefs.getInt("ORDERWIDTH", 0));
        assertEquals(width + 30, prefs.getInt("ORDERTITLEWIDTH", 0));
        assertEquals(seekBar.getProgress(), prefs.getInt("SeekBarDef", 0));
    }

    @Test
    public void aNewOrderPlaysTheOrderSound() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        host.nextOrders(main);
        MediaPlayer before = ReflectionHelpers.getField(main, "mp");

        host.nextOrders(main); // the same orders: no sound
        assertSame(before, ReflectionHelpers.getField(main, "mp"));

        // Changed under the server's lock, since the server answers polls on another thread.
        synchronized (host.server) {
            Data.Order order = host.server.data().order("1001");
            // A Gson round trip gives a separate copy of order 1001, so setting its seq and start
            // leaves the original alone; the new seq makes it an order the app has not seen.
            Data.Order added = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(order), Data.Order.class);
            added.seq = "1099";
            added.start = "강남";
            host.server.data().orders.add(added);
        }
        host.nextOrders(main);
        MediaPlayer played = ReflectionHelpers.getField(main, "mp");
        // Only a list with an unseen order makes a new player, started on the order sound and not
        // the directbaecha one.
        assertNotSame(before, played);
        ShadowMediaPlayer shadow = shadowOf(played);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(raw(host, R.raw.order), shadow.getDataSource());
        assertNotEquals(raw(host, R.raw.directbaecha), shadow.getDataSource());
    }

    /**
     * Builds the android.resource URI of package plus resource id that Robolectric records as a
     * player's data source, so sounds can be compared by resource.
     */
    static DataSource raw(Host host, int id) {
        return DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + id);
    }

    // ---------------------------------------------------------------- taking an order

    private static RequestOrder tap(Host host, ElbisSubway main, int position) {
        // Taps an order row, then starts the RequestOrder screen the tap launched.
        Host.clickItem(main.findViewById(R.id.OrderList), position);
        return host.start(RequestOrder.class);
    }

    @Test
    public void aTakenOrderIsAllocatedAndLeavesTheList() throws Exception {
        Host host = new Host(Host.PHONE);
        // Set before login so that the first poll already carries the changed fare.
        host.server.data().order("1001").fare = 13500;
        ElbisSubway main = host.login();

        // A fare of 13500 shows as "13.5" in the row, that is divided by 1000, and as "13,500원" on
        // the request screen.
        assertEquals("13.5", Host.text(rows(main).get(0), R.id.tvMoney));
        RequestOrder request = tap(host, main, 0);
        assertEquals("역삼, 강남구", Host.text(request, R.id.tvStart));
        assertEquals("시청, 중구", Host.text(request, R.id.tvEnd));
        assertEquals("13,500원", Host.text(request, R.id.tvCarKind));
        request.findViewById(R.id.btnOk).performClick();
        // Host.result hands the request screen's result back to the main screen, which then sends
        // a kind-139 allocation with the order's seq and "10".
        host.result(main, request);

        host.waitFor("the allocation answer", () -> Host.dialogText().startsWith("배차 요청"));
        assertEquals("배차 요청 / 배차되었습니다 [역삼 → 시청]", Host.dialogText());
        assertEquals(List.of("1001", "10"), last(host, 139));
        assertEquals(Host.PHONE, host.server.data().order("1001").rider);
        host.nextOrders(main);
        // Once the server records the rider on the order, the next poll no longer lists it.
        assertFalse(starts(main).contains("역삼"));
    }

    @Test
    public void cancelSendsNothingAndPollingGoesOn() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        RequestOrder request = tap(host, main, 0);
        // Cancelling returns to the list without any kind-139 request. The order keeps an empty
        // rider and stays at the top.
        request.findViewById(R.id.btnCancel).performClick();
        host.result(main, request);
        host.nextOrders(main);

        assertTrue(host.server.requests(139).isEmpty());
        assertEquals("", host.server.data().order("1001").rider);
        assertEquals("역삼", starts(main).get(0));
    }

    @Test
    public void ordersOutOfRangeAndPunchedOutRidersAreRefused() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        ((Spinner) main.findViewById(R.id.SpDistance)).setSelection(3); // 20km
        ((Spinner) main.findViewById(R.id.SpOrderCount)).setSelection(1); // 10
        host.nextOrders(main);
        int far = starts(main).indexOf("홍대입구"); // 11.2 km, past the rider's 10 km

        // The range check happens in the app on tap: a refusal dialog shows and no request is
        // sent.
        Host.clickItem(main.findViewById(R.id.OrderList), far);
        assertEquals("배차 실패 / 배차 가능 거리를 초과한 오더입니다", Host.dialogText());

        main.findViewById(R.id.btnMenu).performClick();
        CMenu menu = host.start(CMenu.class);
        // Finishing work needs the confirm dialog's positive button and is done once DATA reports
        // the punch-out. Closing the menu returns its result to the main screen.
        menu.findViewById(R.id.btnFinishWork).performClick();
        Host.dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor("the punch-out", DATA::getPunchOut);
        menu.findViewById(R.id.btnClose).performClick();
        host.result(main, menu);

        // After the punch-out, even an order in range is refused with a different message. Across
        // the whole test, no allocation request went out.
        Host.clickItem(main.findViewById(R.id.OrderList), 0);
        assertEquals("배차 실패 / 퇴근 상태에서는 배차 하실 수 없습니다.", Host.dialogText());
        assertTrue(host.server.requests(139).isEmpty());
    }

    @Test
    public void aRiderNotAtWorkChecksInFromTheSingleRow() throws Exception {
        Host host = new Host("01023456789");
        ElbisSubway main = host.launchToLogin();
        // A rider who is not at work gets one check-in row instead of orders.
        host.waitFor("the check-in row", () -> ((ListView) main.findViewById(R.id.OrderList)).getAdapter() instanceof ElbisSubway.AttendanceAdapter);

        // Tapping that row opens the request screen with the attendance part shown and the order
        // part hidden.
        RequestOrder request = tap(host, main, 0);
        assertEquals(View.VISIBLE, request.findViewById(R.id.AttendanceLayout).getVisibility());
        assertEquals(View.INVISIBLE, request.findViewById(R.id.OrderLayout).getVisibility());
        request.findViewById(R.id.btnOk).performClick();
        host.result(main, request);

        host.waitFor("the check-in answer", () -> Host.dialogText().startsWith("배차 요청"));
        assertEquals("배차 요청 / 출근 처리되었습니다", Host.dialogText());
        // The check-in also goes out as kind 139, with "0" in place of an order and "11"; after
        // it, the next poll lists orders.
        assertEquals(List.of("0", "11"), last(host, 139));
        host.nextOrders(main);
        assertEquals("역삼", starts(main).get(0));
    }

    // ---------------------------------------------------------------- the order map

    @Test
    public void theMapMarksEachListedOrderAndTheRiderAndRedrawsOnEachList() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        main.findViewById(R.id.btnNew).performClick();
        main.findViewById(R.id.btnGroupBoard).performClick();
        OrderMapView mapView = host.start(OrderMapView.class);

        // Play services is not here: its factories and the map answer through stand-in delegates
        List<MarkerOptions> markers = new ArrayList<>();
        // The factory delegates are replaced by proxies that wrap their first argument. An icon
        // made from a resource therefore wraps just that id, which the marker checks unwrap below.
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, (m, a) -> ObjectWrapper.wrap(a[0])));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (m, a) -> ObjectWrapper.wrap(a[0])));
        // The map delegate records added markers and forgets them on clear, so the list mirrors
        // what the map would show; every other call returns null.
        GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, (m, a) -> {
            if (m.equals("addMarker"))
                markers.add((MarkerOptions) a[0]);
            if (m.equals("clear"))
                markers.clear();
            return null;
        }));
        // The map view's ready callback is read by reflection and called with this map, as the
        // framework would do once a map loads.
        OnMapReadyCallback callback = ReflectionHelpers.getField(mapView, "onMapReadyCallback");
        callback.onMapReady(map);

        // Five orders plus the rider make six markers, with the rider's marker last and carrying
        // its own icon.
        assertEquals(6, markers.size());
        for (int i = 0; i < 5; i++)
            assertEquals(R.drawable.trgstart, (int) ObjectWrapper.unwrap(markers.get(i).getIcon().zza()));
        assertEquals(R.drawable.imgsubway, (int) ObjectWrapper.unwrap(markers.get(5).getIcon().zza()));
        Data.Order first = host.server.data().order("1001");
        // Markers sit at the order's scaled coordinates divided back by 360000, shifted by +0.0028
        // latitude and -0.002 longitude. For example, a stored lat of 13,523,652 gives 37.5657,
        // which becomes 37.5685.
        assertEquals(first.lat / 360000.0 + 0.0028, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(first.lon / 360000.0 - 0.002, markers.get(0).getPosition().longitude, 1e-6);
        assertEquals(Host.LAT + 0.0028, markers.get(5).getPosition().latitude, 1e-5);

        // another rider takes the first order; a GPS update clears the map for the next list
        host.server.data().order("1001").rider = "01000000000";
        // Giving order 1001 to another rider takes it off the next list, and the GPS update clears
        // the map before the new markers go on.
        host.gps();
        host.nextOrders(main);
        host.idle();
        // There is one marker per listed order plus the rider, and none at the taken order's
        // place.
        assertEquals(DATA.CopyOrderData.size() + 1, markers.size());
        for (MarkerOptions marker : markers)
            assertNotEquals(first.lat / 360000.0 + 0.0028, marker.getPosition().latitude, 1e-6);

        // a list without a GPS update in between replaces the markers too
        host.nextOrders(main);
        host.idle();
        // The same count after a second list shows the old markers were cleared, not kept beside
        // the new ones.
        assertEquals(DATA.CopyOrderData.size() + 1, markers.size());
    }

    /**
     * A proxy's answer, given the invoked method's name and arguments.
     */
    private interface Call {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Call call) {
        // asBinder gets null without reaching the callback. Every other method goes to the
        // callback by name only, so overloads share one answer.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("asBinder") ? null : call.answer(m.getName(), a));
    }

    /**
     * Fields of the newest request of the given kind that the server logged; with none logged, the
     * list lookup throws.
     */
    static List<String> last(Host host, int sub) {
        List<StandInServer.Request> list = host.server.requests(sub);
        return list.get(list.size() - 1).fields;
    }
}
