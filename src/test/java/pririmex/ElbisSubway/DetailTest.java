/*
 * Robolectric tests of the order detail screen, driven through the main screen's list against an
 * in-process test server (host.server). Each test logs in, opens an order from the rider's list
 * and then clicks buttons. It checks the fields of the packets the server received (by packet
 * number), the server's order data afterwards, and the dialogs or screens the app shows. The
 * helpers assign orders to the rider and open a detail by sequence number; waitFor polls because
 * answers arrive asynchronously.
 */
package pririmex.ElbisSubway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    // An order of the rider's in the stand-in's data
    private static void assign(Host host, String seq, String status, Date allocated) {
        // The server answers on its own thread, so the order is changed under its lock. Without
        // the lock it could read a half-updated order.
        synchronized (host.server) {
            Data.Order o = host.server.data().order(seq);
            o.rider = Host.PHONE;
            o.status = status;
            // The allocation time decides the run-cancel outcome: an order allocated an hour ago
            // is refused as too late.
            o.allocTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(allocated);
        }
    }

    private static ListView completed(Host host, ElbisSubway main) {
        ListView list = main.findViewById(R.id.SharedList);
        // The list is filled only when the server's answer arrives. The helper waits until the
        // adapter becomes CompleteAdapter.
        main.findViewById(R.id.btnComplete).performClick();
        host.waitFor("the rider's orders", () -> list.getAdapter() instanceof ElbisSubway.CompleteAdapter);
        return list;
    }

    private static OrderDetail open(Host host, ElbisSubway main, String seq) {
        ListView list = completed(host, main);
        // The row is found by the order's position among the rider's orders in the server data.
        // This relies on the list showing them in that same order.
        Host.clickItem(list, seqsOf(host).indexOf(seq));
        return host.start(OrderDetail.class);
    }

    private static List<String> seqsOf(Host host) {
        List<String> seqs = new java.util.ArrayList<>();
        for (Data.Order o : host.server.data().orders)
            if (o.rider.equals(Host.PHONE))
                seqs.add(o.seq);
        return seqs;
    }

    private static void yes() {
        // Confirms whichever dialog is currently showing.
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void completedListShowsStatusNamesAndOpensTheDetail() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        ListView list = completed(host, main);

        // In the default data the rider has two orders: 1008, picked up, and 1009, completed.
        List<View> rows = Host.rows(list, 2);
        assertEquals("픽업", Host.text(rows.get(0), R.id.tvState));
        assertEquals("서울역", Host.text(rows.get(0), R.id.tvStart));
        assertEquals("완료", Host.text(rows.get(1), R.id.tvState));

        Host.clickItem(list, 0);
        OrderDetail detail = host.start(OrderDetail.class);
        // Opening the first row sends packet 138 with just the sequence number.
        assertEquals(List.of("1008"), OrdersTest.last(host, 138));
        assertEquals("배송", Host.text(detail, R.id.tvStatus));
        assertEquals("엘비스 강남센터", Host.text(detail, R.id.tvCenter));
        assertEquals("밴", Host.text(detail, R.id.tvCar));
        assertEquals("미수(30000)", Host.text(detail, R.id.tvMoney));
        assertEquals("서울시청 / 서울 중구 태평로1가 31", Host.text(detail, R.id.tvStart));
        assertEquals("(주)강남상사 / 서울 강남구 역삼동 825", Host.text(detail, R.id.tvDest));
        assertEquals("서울역", Host.text(detail, R.id.tvStartStation));
        assertEquals("강남역", Host.text(detail, R.id.tvDestStation));

        // the order went to another rider meanwhile: the server's error
        host.server.data().order("1009").rider = "01000000000";
        Host.clickItem(list, 1);
        host.waitFor("the error", () -> Host.dialogText().startsWith("배차에러"));
        assertEquals("배차에러 / 오더 정보가 없습니다", Host.dialogText());

        // a detail whose binding never connects
        int bound = shadowOf(host.app).getBoundServiceConnections().size();
        // The next detail never gets a bound service. A button click then shows the no-server
        // notice, and destroying it must leave the bound-connection count as it was.
        host.noService();
        Host.clickItem(list, 0);
        OrderDetail unbound = host.start(OrderDetail.class);
        assertEquals(Host.NO_SERVER, Host.notice(() -> unbound.findViewById(R.id.btnComplete).performClick()));
        host.destroy(unbound);
        assertEquals(bound, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void pickupThenCompletionClosesTheDetailAndTheListShowsTheNewStatus() throws Exception {
        Host host = new Host(Host.PHONE);
        assign(host, "1001", "11", new Date());
        ElbisSubway main = host.login();
        OrderDetail detail = open(host, main, "1001");
        assertEquals("배차", Host.text(detail, R.id.tvStatus));

        detail.findViewById(R.id.btnPickUp).performClick();
        host.waitFor("the pickup answer", () -> Host.dialogText().startsWith("픽업완료"));
        // A pickup sends packet 190 with the sequence, "S" and an empty file name, and the server
        // moves the status from 11 to 12.
        assertEquals(List.of("1001", "S", ""), OrdersTest.last(host, 190));
        assertEquals("12", host.server.data().order("1001").status);

        detail.findViewById(R.id.btnComplete).performClick();
        host.waitFor("the detail to close", detail::isFinishing);
        assertEquals("30", host.server.data().order("1001").status);
        // Delivering the detail's result makes the main screen ask for the list again, which is
        // the second packet 111. The third row, 1001, then shows the completed label.
        host.result(main, detail);
        host.waitFor("the new list", () -> host.server.requests(111).size() == 2);
        ListView list = main.findViewById(R.id.SharedList);
        host.waitFor("the new status", () -> list.getAdapter() instanceof ElbisSubway.CompleteAdapter
                && "완료".equals(Host.text(Host.rows(list, 3).get(2), R.id.tvState)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signaturesAreUploadedAndTheDestinationOneCompletesTheOrder() throws Exception {
        Host host = new Host(Host.PHONE);
        assign(host, "1001", "11", new Date());
        ElbisSubway main = host.login();
        OrderDetail detail = open(host, main, "1001");

        for (int id : new int[]{R.id.btnStartSign, R.id.btnDestSign}) {
            detail.findViewById(id).performClick();
            host.idle();
            AlertDialog sign = Host.dialog();
            SignView signView = sign.findViewById(R.id.tvSign);
            // A stroke has to be drawn and rendered before isSignDraw reports true and saving is
            // allowed.
            signView.SignStart(20, 20);
            signView.SignDraw(120, 60);
            Host.render(sign.getWindow().getDecorView());
            assertTrue(signView.isSignDraw());
            sign.findViewById(R.id.btnSignSave).performClick();
            yes();
            int signs = host.server.requests(190).size();
            // Each saved signature adds one packet 190; the count is taken before the wait so it
            // detects the new one.
            host.waitFor("the upload", () -> host.server.requests(190).size() > signs);
        }

        assertEquals(List.of("1001", "S", "S1001.jpg"), host.server.requests(190).get(0).fields);
        assertEquals(List.of("1001", "E", "E1001.jpg"), host.server.requests(190).get(1).fields);
        byte[] jpeg = host.server.upload("S1001.jpg");
        // Checks that the upload starts with FF D8, the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertNotNull(host.server.upload("E1001.jpg"));
        // The destination signature also completes the order (status 30), so the detail closes on
        // its own.
        host.waitFor("the completion", detail::isFinishing);
        Data.Order order = host.server.data().order("1001");
        assertEquals("Y", order.startSigned);
        assertEquals("Y", order.destSigned);
        assertEquals("30", order.status);
    }

    @Test
    public void fareChangeNeedsTheLoginsPermission() throws Exception {
        Host host = new Host(Host.PHONE);
        assign(host, "1001", "11", new Date());
        ElbisSubway main = host.login();
        OrderDetail detail = open(host, main, "1001");

        detail.findViewById(R.id.btnModify).performClick();
        AlertDialog modify = Host.dialog();
        ((TextView) modify.findViewById(R.id.edtMoney)).setText("15000");
        ((Spinner) modify.findViewById(R.id.cbMoneyKind)).setSelection(1); // 착불
        ((Spinner) modify.findViewById(R.id.cbCarKind)).setSelection(1); // 다마스
        modify.findViewById(R.id.btnModify).performClick();
        host.waitFor("the fare answer", () -> Host.dialogText().startsWith("알림"));

        // Packet 170 carries the sequence, the fare and a code for each spinner; position 1 of
        // both spinners goes out as "2".
        assertEquals(List.of("1001", "15000", "2", "2"), OrdersTest.last(host, 170));
        assertEquals("알림 / 요금이 변경되었습니다", Host.dialogText());
        assertEquals("착불(15000)", Host.text(detail, R.id.tvMoney));
        assertEquals("다마스", Host.text(detail, R.id.tvCar));
        Data.Order order = host.server.data().order("1001");
        assertEquals(15000, order.fare);
        assertEquals("착불", order.pay);
        detail.findViewById(R.id.btnModify).performClick(); // the screen's button opens the dialog again
        assertTrue(Host.dialog() != modify && Host.dialog().findViewById(R.id.edtMoney) != null);

        Host other = new Host(Host.PHONE);
        // With repairMoney set to "0" for this rider, the modify button stays invisible.
        other.server.data().rider(Host.PHONE).repairMoney = "0";
        assign(other, "1001", "11", new Date());
        OrderDetail without = open(other, other.login(), "1001");
        assertEquals(View.INVISIBLE, without.findViewById(R.id.btnModify).getVisibility());
    }

    private static String runCancel(Host host, OrderDetail detail) {
        // The count taken before the click lets the wait tell this answer apart from earlier ones.
        int answers = host.server.requests(212).size();
        detail.findViewById(R.id.btnRunCancel).performClick();
        yes();
        host.waitFor("the run cancel answer", () -> host.server.requests(212).size() > answers
                && (detail.isFinishing() || Host.dialogText().startsWith("알림")));
        // Returns "closed" when the detail finished, or else the notice dialog's text.
        return detail.isFinishing() ? "closed" : Host.dialogText();
    }

    @Test
    public void runCancelAnswersDoneFailedOrTooLate() throws Exception {
        Host host = new Host(Host.PHONE);
        assign(host, "1001", "11", new Date());
        assign(host, "1002", "11", new Date(System.currentTimeMillis() - 3600000));
        ElbisSubway main = host.login();

        // Three outcomes: 1008 is already picked up, 1002 was allocated an hour ago, and 1001 was
        // just allocated, so only 1001 is cancelled. The server then clears its rider.
        assertEquals("알림 / 취소 실패 했습니다.", runCancel(host, open(host, main, "1008"))); // picked up
        assertEquals("알림 / 취소 실패 했습니다. 시간 초과", runCancel(host, open(host, main, "1002")));
        assertEquals("closed", runCancel(host, open(host, main, "1001")));
        assertEquals(List.of("1001", "10"), OrdersTest.last(host, 212));
        assertEquals("", host.server.data().order("1001").rider);
    }

    @Test
    public void positionsOpenTheCustomerDetail() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();
        OrderDetail detail = open(host, main, "1008");

        detail.findViewById(R.id.btnCustPosition).performClick();
        CustomerDetail customer = host.start(CustomerDetail.class);
        // Packet 150 carries the order and the kind of position requested; the destination request
        // sends different fields.
        assertEquals(List.of("1008", "1", "C002", " "), OrdersTest.last(host, 150));
        assertEquals("서울시청", Host.text(customer, R.id.tvCustomer));
        assertEquals("02-2133-1234", Host.text(customer, R.id.tvTel1));

        detail.findViewById(R.id.btnStartPosition).performClick();
        assertEquals("서울시청", Host.text(host.start(CustomerDetail.class), R.id.tvCustomer));
        detail.findViewById(R.id.btnDestPosition).performClick();
        assertEquals("(주)강남상사", Host.text(host.start(CustomerDetail.class), R.id.tvCustomer));
        assertEquals(List.of("1008", "3", "0", "C001"), OrdersTest.last(host, 150));
    }

    @Test
    public void memoCallCenterAndRouteButtons() throws Exception {
        Host host = new Host(Host.PHONE);
        assign(host, "1001", "11", new Date());
        ElbisSubway main = host.login();
        OrderDetail detail = open(host, main, "1001");

        detail.findViewById(R.id.btnJukyoDetail).performClick();
        assertEquals("적요상세 / 서류 봉투 2개", Host.dialogText());

        detail.findViewById(R.id.tvCenter).performClick();
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the center dials the center's number, with the hyphens removed.
        assertEquals("tel:0215881234", dial.getDataString());

        detail.findViewById(R.id.tvRouteStartToDest).performClick();
        Intent route = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route URL carries the start and destination coordinates with six decimals.
        assertEquals("http://maps.google.com/maps?f=d&saddr=37.500600,127.036400&daddr=37.565700,126.976900&z=15&hl=ko",
                route.getDataString());

        // a refresh whose last fields (coordinates, stations) are empty
        String[] fields = Arrays.copyOf(((RecvPacket) detail.getIntent().getParcelableExtra("SUBORDERDETAIL")).COMMAND.split("\u0018", -1), 29);
        Arrays.fill(fields, 25, 29, "");
        fields[8] = "16000";
        host.reply("SUBORDERDETAIL", 103, 138, 0, String.join("\u0018", fields) + "\u0018");
        // A refresh with blank coordinates and stations still updates the fare shown.
        assertTrue(Host.text(detail, R.id.tvMoney).endsWith("(16000)"));
    }

    @Test
    public void pushedCancelClosesTheDetailAndPushedChangeReloadsIt() throws Exception {
        Host host = new Host(Host.PHONE);
        assign(host, "1001", "11", new Date());
        assign(host, "1002", "11", new Date());
        ElbisSubway main = host.login();

        OrderDetail changed = open(host, main, "1002");
        // After the pickup, this detail receives the server's pushes. A fare change then starts a
        // new detail showing the new fare.
        changed.findViewById(R.id.btnPickUp).performClick(); // the detail is now the one that hears pushes
        host.waitFor("the pickup", () -> Host.dialogText().startsWith("픽업완료"));
        host.server.changeFare("1002", 18000);
        OrderDetail reloaded = host.start(OrderDetail.class);
        assertEquals("착불(18000)", Host.text(reloaded, R.id.tvMoney));

        OrderDetail cancelled = open(host, main, "1001");
        cancelled.findViewById(R.id.btnPickUp).performClick();
        // Waits for a second packet 190, since the earlier pickup of 1002 already sent one.
        host.waitFor("the pickup", () -> host.server.requests(190).size() == 2);
        host.server.cancelOrder("1001");
        host.waitFor("the detail to close", cancelled::isFinishing);
        // The pushed cancel finishes the detail with the cancelled order number in its result.
        assertEquals("1001", shadowOf(cancelled).getResultIntent().getStringExtra("ORDERNUM"));
    }
}
