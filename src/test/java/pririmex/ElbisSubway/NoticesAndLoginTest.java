package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NoticesAndLoginTest {

    /**
     * Opens the notice board and picks a list from its dialog: the positive button gives center
     * notices and the negative button gives group notices. It then waits until the shared list
     * holds a bulletin adapter before returning it.
     */
    private static ListView notices(Host host, ElbisSubway main, int button) {
        ListView list = main.findViewById(R.id.SharedList);
        main.findViewById(R.id.btnBoard).performClick();
        Host.dialog().getButton(button).performClick();
        host.waitFor("the notices", () -> list.getAdapter() instanceof ElbisSubway.BulletinAdapter);
        return list;
    }

    @Test
    public void centerAndGroupNoticesOpenTheirDetail() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        ListView center = notices(host, main, AlertDialog.BUTTON_POSITIVE);
        List<View> rows = Host.rows(center, 2);
        assertEquals("12월 정산 일정 안내", Host.text(rows.get(0), R.id.tvDis));
        // The row's tvStart joins the writer and the date, separated by a space.
        assertEquals("관리자 2026-12-01", Host.text(rows.get(0), R.id.tvStart));
        assertEquals("동절기 안전 운행", Host.text(rows.get(1), R.id.tvDis));

        ListView group = notices(host, main, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("그룹 회의 안내", Host.text(Host.rows(group, 1).get(0), R.id.tvDis));
        // Tapping a group notice sends a kind-114 request with "11" as its first field and opens
        // the detail screen, filled from the answer.
        Host.clickItem(group, 0);
        CBoardDetail detail = host.start(CBoardDetail.class);
        assertEquals("11", OrdersTest.last(host, 114).get(0));
        assertEquals("그룹 회의 안내", Host.text(detail, R.id.tvSubject));
        assertEquals("그룹장", Host.text(detail, R.id.tvWriter));
        assertEquals("2026-12-10", Host.text(detail, R.id.tvDate));
        assertEquals("12월 20일 오전 10시 강남센터에서 회의가 있습니다.", Host.text(detail, R.id.edtContent));

        // With the center notices emptied, the list still shows one row, with an empty title,
        // rather than no rows.
        host.server.data().notices.center.clear();
        ListView none = notices(host, main, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", Host.text(Host.rows(none, 1).get(0), R.id.tvDis));
    }

    @Test
    public void pushedMessagesShowAndTheirOkStopsTheRepeatingSound() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        // A kind-125 push shows an alert; it is dismissed here so that the next alert's text can
        // be matched on its own.
        host.server.message(Host.PHONE, 125, "7", "센터에서 알립니다");
        host.waitFor("the message", () -> Host.dialogText().equals("알림 / 센터에서 알립니다"));
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A kind-104 push also sends a read receipt of kind 210 carrying the message's own id, and
        // starts the message sound.
        host.server.message(Host.PHONE, 104, "8", "강남역 11번 출구 대기 요청");
        host.waitFor("the message", () -> Host.dialogText().equals("알림 / 강남역 11번 출구 대기 요청"));
        host.waitFor("the read receipt", () -> host.server.requests(210).size() == 1);
        assertEquals(List.of("8"), OrdersTest.last(host, 210));
        MediaPlayer first = ReflectionHelpers.getField(main, "mp");
        assertEquals(OrdersTest.raw(host, R.raw.message), shadowOf(first).getDataSource());
        // 2.5 s is long enough for the sound to come round again, which shows up as a new player
        // in the activity's mp field.
        host.run(Duration.ofMillis(2500));
        assertNotSame(first, ReflectionHelpers.getField(main, "mp")); // it repeats

        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The half second lets any replay already due run before the player is captured, so a
        // later change could only come from the repeating going on.
        host.run(Duration.ofMillis(500));
        MediaPlayer last = ReflectionHelpers.getField(main, "mp");
        host.run(Duration.ofMillis(2500));
        assertSame(last, ReflectionHelpers.getField(main, "mp"));
    }

    @Test
    public void pushedDisconnectShowsTheMessageAndClosesTheApp() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        host.server.disconnect(Host.PHONE, "관리자에 의해 접속이 종료되었습니다");
        host.waitFor("the message", () -> Host.dialogText().startsWith("접속종료"));
        assertEquals("접속종료 / 관리자에 의해 접속이 종료되었습니다", Host.dialogText());
        // The neutral button of the disconnect dialog finishes the main activity.
        Host.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Feeds a GPS fix at the given coordinates through the shadow location manager.
     */
    private static void move(Host host, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // a fix a minute after the last: the app asks for one a minute at most
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + Duration.ofSeconds(61).toNanos());
        shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    @Test
    public void positionReportsKeepTheConnectionAliveAndFollowTheRider() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        move(host, 37.5657, 126.9769); // 시청
        host.idle();
        // The app stores degrees times 360000, cast to int, so 37.5657 becomes about 13,523,652.
        // The expected values use the same cast so that float rounding matches.
        assertEquals((int) (126.9769 * 360000), DATA.nLon);
        assertEquals((int) (37.5657 * 360000), DATA.nLat);
        assertEquals("GPS OK", Host.text(main, R.id.btnOrderSel));
        int reports = host.server.requests(102).size();
        host.run(Duration.ofSeconds(7)); // longer than the socket's 5 s read timeout

        List<StandInServer.Request> gps = host.server.requests(102);
        // At least three more reports within 7 s puts them no more than about 2.3 s apart. A
        // single kind-179 login shows the connection was never made again.
        assertTrue(gps.size() >= reports + 3);
        StandInServer.Request last = gps.get(gps.size() - 1);
        // The newest report is filed under 102 but has type 106, and it carries the stored scaled
        // position.
        assertEquals(106, last.type);
        assertEquals(DATA.nLon, last.lon);
        assertEquals(DATA.nLat, last.lat);
        assertEquals(1, host.server.requests(179).size());

        // Turning the GPS provider off resets the stored longitude to 0 and shows GPS NO.
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.idle();
        assertEquals("GPS NO", Host.text(main, R.id.btnOrderSel));
        assertEquals(0, DATA.nLon);
    }

    @Test
    public void aDroppedConnectionIsMadeAgainWithANewLogin() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        // Dropping the server side makes the app log in again by itself, seen as a second kind-179
        // request; polling then brings the orders back.
        host.server.drop(Host.PHONE);
        host.waitFor("the new login", () -> host.server.requests(179).size() == 2);
        host.nextOrders(main);
        host.nextOrders(main);
        assertEquals("역삼", Host.text(Host.rows(main.findViewById(R.id.OrderList), 1).get(0), R.id.tvStart));
    }

    @Test
    public void aRiderNotAtWorkGetsTheGroupNoticesFirstOnTheNextLogin() throws Exception {
        Host host = new Host("01023456789");
        ElbisSubway main = host.launchToLogin();
        // the login's group checks read the rider known before it: at the process's first
        // login nobody is, so the check-in row comes straight away
        host.waitFor("the check-in row", () -> ((ListView) main.findViewById(R.id.OrderList)).getAdapter() instanceof ElbisSubway.AttendanceAdapter);
        assertTrue(host.server.requests(115).isEmpty());

        // Now that the rider is known from the first login, the new login fetches the group
        // notices (kind 115) and shows them in the shared list.
        host.server.drop("01023456789");
        host.waitFor("the group notices", () -> host.server.requests(115).size() == 1
                && ((ListView) main.findViewById(R.id.SharedList)).getAdapter() instanceof ElbisSubway.BulletinAdapter);
        assertEquals(2, host.server.requests(179).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.SharedList).getVisibility());
    }

    @Test
    public void loginAnswersForRidersWhoMayNotWork() throws Exception {
        // A rider who is too late gets a login failure dialog. A rider who has already finished
        // work logs in but sees a message in place of orders.
        Host late = new Host("01056789012");
        late.launchToLogin();
        late.waitFor("the answer", () -> Host.dialogText().startsWith("로그인 실패"));
        assertEquals("로그인 실패 / 출근 시간 초과 하였습니다.\n프로그램을 종료 합니다", Host.dialogText());

        Host off = new Host("01034567890");
        ElbisSubway main = off.launchToLogin();
        off.waitFor("the order message", () -> Host.text(main, R.id.tvOrderMsg).length() > 0);
        assertEquals("퇴근한 상태입니다.", Host.text(main, R.id.tvOrderMsg));

        // the attendance answer on a phone that doesn't give its number
        shadowOf(off.app.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number(null);
        off.reply("SUBMAIN", 103, 179, 134, "");
        assertEquals("로그인 실패 / 출근 시간 초과 하였습니다.\n프로그램을 종료 합니다", Host.dialogText());
    }

    @Test
    public void oneConnectionAtATimeAndNoneOnceTheServiceIsGone() throws Exception {
        Host host = new Host(Host.PHONE);
        host.login();
        java.net.Socket first = host.service().socket;
        // Restarting the service while connected closes the old socket and logs in again. Seven
        // seconds later there is still no third login, so only the new connection stays.
        host.service().StartService(); // started again while connected
        host.waitFor("the new login", () -> host.server.requests(179).size() == 2);
        assertTrue(first.isClosed());
        host.run(Duration.ofSeconds(7)); // longer than the socket's 5 s read timeout
        assertEquals(2, host.server.requests(179).size());

        java.net.Socket last = host.service().socket;
        // Once the service is destroyed, its socket is closed and nothing logs in again, even past
        // the read timeout.
        host.service().onDestroy(); // the system ends the service
        assertTrue(last.isClosed());
        host.run(Duration.ofSeconds(7));
        assertEquals(2, host.server.requests(179).size());
    }
}
