/*
 * Drives the card approval, card cancel and cash receipt screens end to end against host.server
 * and reader objects that answer over the shadowed Bluetooth link. Each test asserts the
 * server-side request fields, the Result screen and the order's stored paymentState. Screens move
 * forward only after the test waits for visible text or enabled buttons, so the reader handshake
 * and card read finish before any click. Other tests cover reader pairing from the menu and from
 * OrderDetail, phones without Bluetooth, and a missing service. In each of those cases the test
 * checks that destroyed screens leave no bound service connections and no scheduled main-looper
 * task.
 */
package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import standin.EbReader;
import standin.PririmexReader;

/**
 * OrderDetail keeps card and cash disabled: these screens are started by the intents it builds
 * for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRadio.class)
public class PaymentsTest {
    /**
     * The number before '=' is what the screens mask and the approval sends. Its first four
     * digits, 9410, and last four, 1234, stay visible.
     */
    private static final String TRACK2 = "9410123456781234=29121011234567890123";

    /**
     * The DATA extra is taken from the server's own fare for the order, so the amount the screen
     * shows and sends matches what the server stores.
     */
    private static Intent card(Host host, Class<?> screen, String seq, String type) {
        return new Intent(host.app, screen).putExtra("SEQNO", seq).putExtra("TYPE", type)
                .putExtra("DATA", String.valueOf(host.server.data().order(seq).fare));
    }

    /**
     * Draws one stroke so the signature view has content. The render call then lays the window out
     * before the apply button is clicked.
     */
    private static void sign(Host host, Activity screen) {
        SignView sign = screen.findViewById(R.id.tvSign);
        sign.SignStart(10, 10);
        sign.SignDraw(80, 40);
        Host.render(screen.getWindow().getDecorView());
    }

    /**
     * Compares a result badge by the resource id its background was created from, not by pixels.
     */
    private static int background(Activity activity, int id) {
        Drawable drawable = ((TextView) activity.findViewById(id)).getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }

    // Signature, phone number, approval and the result, as after any card read
    private static Result approve(Host host, Card card) {
        // Each child screen's result must be handed back to the card screen before the next one
        // starts. The card screen opens the phone-number step only after it receives the signature
        // result.
        card.findViewById(R.id.btnApply).performClick();
        CardSign sign = host.start(CardSign.class);
        sign(host, sign);
        sign.findViewById(R.id.btnApply).performClick();
        host.result(card, sign);
        CardPhoneInput phone = host.start(CardPhoneInput.class);
        phone.findViewById(R.id.btnApply).performClick();
        host.result(card, phone);
        return host.start(Result.class);
    }

    @Test
    public void cardApprovalWithTheEbReader() throws Exception {
        Host host = new Host(Host.PHONE);
        host.login();
        // The order's fare of 30000 is shown with a thousands separator and the won suffix.
        Card card = host.build(Card.class, card(host, Card.class, "1008", "E"));
        assertEquals("30,000 원", Host.text(card, R.id.tvSumMoney));

        // The phone listens before any reader exists. HostRadio.listening is the server socket
        // that EbReader connects into.
        host.waitFor("the phone to listen", () -> Host.text(card, R.id.tvTitle).equals("☞ 카드 단말기를 연결해주세요."));
        EbReader reader = new EbReader(HostRadio.listening, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        host.waitFor("the reader's answer", () -> Host.text(card, R.id.tvTitle).equals("☞ 먼저 카드를 읽어주세요."));
        // The EbReader is given a fixed key and a six-digit, zero-padded amount, so 30000 becomes
        // "030000".
        assertEquals("111111111111", reader.key);
        assertEquals("030000", reader.amount);
        reader.swipe(TRACK2);
        host.waitFor("the card", () -> card.findViewById(R.id.btnApply).isEnabled());
        // Only the outer groups of the card number stay readable. The second group is masked with
        // asterisks.
        assertEquals("9410", Host.text(card, R.id.tvNum1));
        assertEquals("****", Host.text(card, R.id.tvNum2));
        assertEquals("1234", Host.text(card, R.id.tvNum4));
        // The test waits for the reader to finish its read sequence, so that no reader traffic is
        // still in flight during approval.
        host.waitFor("the end of the read", () -> reader.done);

        Result result = approve(host, card);
        // Sub-request 403 carries the mode letter "A", the first six digits of the card number and
        // the order number.
        assertEquals(List.of("A", "941012", "1008"), OrdersTest.last(host, 403));
        List<String> approval = OrdersTest.last(host, 602);
        // The first eight fields of the 602 approval request are rider, order, amount, the full
        // card number and the raw track data.
        assertEquals(List.of("101", "U0001", "1008", "30000", "S", "0221331234", "9410123456781234", TRACK2), approval.subList(0, 8));
        assertEquals("카드 승인 완료", Host.text(result, R.id.tvResultMsg));
        assertEquals("30,000 원", Host.text(result, R.id.tvMoney));
        assertEquals(R.drawable.resultsuccess, background(result, R.id.tvResult));
        // A successful approval moves the order's payment state to "1".
        assertEquals("1", host.server.data().order("1008").paymentState);
    }

    @Test
    public void cardApprovalWithThePririmexReaderAndARefusedCard() throws Exception {
        Host host = new Host("01023456789");
        // Assigns order 1001 to this rider so that this rider's login may pay for it.
        host.server.data().order("1001").rider = "01023456789";
        host.launchToLogin();
        // This reader is built before the card screen so it is ready when the screen dials its
        // address. It uses the rider's reader key from the server.
        PririmexReader reader = new PririmexReader(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A1:B2:C3:D4:E5:F6"),
                host.server.data().rider("01023456789").readerKey);
        Card card = host.build(Card.class, card(host, Card.class, "1001", "P"));

        host.waitFor("the reader's answer", () -> Host.text(card, R.id.tvTitle).equals("☞ 먼저 카드를 읽어주세요."));
        // Unlike the EbReader, this reader receives the amount without zero padding.
        assertEquals("12000", reader.amount);
        // the reader's ready answer once more: no card in it, the reading prompt stays
        java.io.OutputStream toPhone = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A1:B2:C3:D4:E5:F6")
                .createRfcommSocketToServiceRecord(PririmexReader.SPP)).getInputStreamFeeder();
        toPhone.write(new byte[]{0x16, (byte) 0xC7, 0x03, (byte) 0xC4, 0x0D, 0x0A});
        toPhone.flush();
        host.run(Duration.ofMillis(300));
        assertEquals("☞ 먼저 카드를 읽어주세요.", Host.text(card, R.id.tvTitle));
        assertFalse(card.findViewById(R.id.btnApply).isEnabled());
        // A 15-digit number splits into groups that still show its first four and last four
        // digits, 3712 and 0123.
        reader.swipe("371234567890123D2912101123456789012"); // 15 digits
        host.waitFor("the card", () -> card.findViewById(R.id.btnApply).isEnabled());
        assertEquals("3712", Host.text(card, R.id.tvNum1));
        assertEquals("0123", Host.text(card, R.id.tvNum4));
        // A second swipe replaces the first card. The wait keys on the new leading digits.
        reader.swipe("5555123456781234D29121011234567890123");
        host.waitFor("the second card", () -> Host.text(card, R.id.tvNum1).equals("5555"));
        assertEquals("1234", Host.text(card, R.id.tvNum4));

        Result result = approve(host, card);
        // Field 6 of the approval request is the second card's number, so the last read wins.
        assertEquals("5555123456781234", OrdersTest.last(host, 602).get(6));
        assertEquals("승인 거절: 사용할 수 없는 카드입니다", Host.text(result, R.id.tvResultMsg));
        assertEquals(R.drawable.resultfailed, background(result, R.id.tvResult));
        // A refused approval leaves the payment state at "0".
        assertEquals("0", host.server.data().order("1001").paymentState);
    }

    @Test
    public void cardCancelReadsSignsAndCancelsTheApproval() throws Exception {
        Host host = new Host(Host.PHONE);
        // Cancelling requires an already approved order, so the state is set to "1" first.
        host.server.data().order("1008").paymentState = "1";
        host.login();
        CardCancel cancel = host.build(CardCancel.class, card(host, CardCancel.class, "1008", "E"));

        host.waitFor("the phone to listen", () -> HostRadio.listening != null && Host.text(cancel, R.id.tvTitle).startsWith("☞ 카드 단말기"));
        EbReader reader = new EbReader(HostRadio.listening, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        host.waitFor("the reader's answer", () -> reader.ready);
        // For a cancel the reader is sent "000000" as its amount.
        assertEquals("000000", reader.amount);
        host.waitFor("the reading prompt", () -> Host.text(cancel, R.id.tvTitle).equals("☞ 먼저 카드를 읽어주세요."));
        reader.swipe(TRACK2);
        host.waitFor("the card", () -> cancel.findViewById(R.id.btnApply).isEnabled());

        // The cancel screen takes the signature itself, and no CardSign screen is started.
        sign(host, cancel);
        cancel.findViewById(R.id.btnApply).performClick();
        Result result = host.start(Result.class);
        // Sub-request 403 uses mode "D" for the cancel. Sub-request 610 carries rider, order and
        // track data.
        assertEquals(List.of("D", "941012", "1008"), OrdersTest.last(host, 403));
        assertEquals(List.of("101", "U0001", "1008", TRACK2), OrdersTest.last(host, 610).subList(0, 4));
        assertEquals("카드 승인 취소 완료", Host.text(result, R.id.tvResultMsg));
        // The result shows 0 원 and the payment state goes back to "0".
        assertEquals("0 원", Host.text(result, R.id.tvMoney));
        assertEquals("0", host.server.data().order("1008").paymentState);
    }

    @Test
    public void cashReceiptNeedsSevenDigitsAndIsIssued() throws Exception {
        Host host = new Host(Host.PHONE);
        host.login();
        CashReceipt cash = host.build(CashReceipt.class, new Intent(host.app, CashReceipt.class)
                .putExtra("MONEY", "30000").putExtra("SEQNO", "1008"));
        host.idle();

        // Typing only "010" (three digits) is below the seven-digit minimum, so apply raises the
        // notice and sends nothing.
        for (char c : "010".toCharArray())
            cash.findViewById(cash.getResources().getIdentifier("btnNum" + c, "id", cash.getPackageName())).performClick();
        cash.findViewById(R.id.btnApply).performClick();
        assertEquals("알림 / 핸드폰 번호를 7자리 이상 입력 해주세요.", Host.dialogText());
        // Further digits append to the three already typed, giving 01098765432.
        for (char c : "98765432".toCharArray())
            cash.findViewById(cash.getResources().getIdentifier("btnNum" + c, "id", cash.getPackageName())).performClick();
        assertEquals("01098765432", Host.text(cash, R.id.tvPhone));
        cash.findViewById(R.id.btnApply).performClick();

        Result result = host.start(Result.class);
        // The cash receipt uses sub-request 404 with mode "C" and an empty card field. Sub-request
        // 608 carries the phone number.
        assertEquals(List.of("C", "", "1008"), OrdersTest.last(host, 404));
        assertEquals(List.of("101", "U0001", "1008", "30000", "S", "01098765432"), OrdersTest.last(host, 608).subList(0, 6));
        assertEquals("현금영수증 발행 완료", Host.text(result, R.id.tvResultMsg));
        assertEquals("30,000 원", Host.text(result, R.id.tvMoney));
        // An issued cash receipt sets the payment state to "3".
        assertEquals("3", host.server.data().order("1008").paymentState);
    }

    /**
     * Opens the device list from the screen's scan menu, picks the single bonded reader and
     * returns the text of the dialog that reports the connection result.
     */
    private static String pair(Host host, Activity screen, BluetoothDevice reader, boolean inRange) throws IOException {
        shadowOf(screen).clickMenuItem(R.id.scan);
        DeviceListActivity devices = host.start(DeviceListActivity.class);
        // The device list's ListView is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("EB-R100\n00:11:22:33:44:55", ((TextView) Host.rows(list, 1).get(0)).getText().toString());
        if (!inRange) // the reader is switched off: its end of the link is gone
            reader.createRfcommSocketToServiceRecord(PririmexReader.SPP).close();
        // The dialog count before the click marks where the connecting dialog will sit in the
        // shown-dialog list.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Host.clickItem(list, 0);
        host.result(screen, devices);
        // The wait requires a new dialog whose text starts with the connection heading, so an
        // older dialog cannot satisfy it.
        host.waitFor("the connection", () -> Host.dialogText().startsWith("연결")
                && ShadowDialog.getShownDialogs().size() > dialogs);
        // the connecting dialog was up meanwhile
        assertEquals("카드 단말기 연결중...", shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(dialogs)).getMessage());
        // The progress dialog was managed under id 0 and is no longer held once the result shows.
        assertEquals(null, shadowOf(screen).getDialogById(0));
        return Host.dialogText();
    }

    @Test
    public void readersArePairedFromTheMenuAndTheOrderDetail() throws Exception {
        Host host = new Host(Host.PHONE);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The reader is bonded with a name, so the device list row shows the name and address on
        // two lines.
        shadowOf(reader).setName("EB-R100");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(reader));
        ElbisSubway main = host.login();

        main.findViewById(R.id.btnMenu).performClick();
        CMenu menu = host.start(CMenu.class);
        assertEquals("연결 성공 / 단말기와 연결되었습니다.", pair(host, menu, reader, true));
        menu.findViewById(R.id.btnClose).performClick();
        host.result(main, menu);
        host.destroy(menu); // the link goes with the menu
        // After the menu is destroyed, its RFCOMM socket to the reader is no longer connected.
        assertFalse(reader.createRfcommSocketToServiceRecord(PririmexReader.SPP).isConnected());

        // The order detail is reached through the completed-orders list; its first row opens
        // OrderDetail.
        main.findViewById(R.id.btnComplete).performClick();
        ListView orders = main.findViewById(R.id.SharedList);
        host.waitFor("the rider's orders", () -> orders.getAdapter() instanceof ElbisSubway.CompleteAdapter);
        Host.clickItem(orders, 0);
        OrderDetail detail = host.start(OrderDetail.class);
        assertEquals("연결 실패 / 단말기의 상태를 확인하세요", pair(host, detail, reader, false));
    }

    @Test
    public void withoutBluetoothCardScreensCloseAndClosedOnesShowNoLateFailure() throws Exception {
        Host host = new Host(Host.PHONE);
        // With Bluetooth unsupported, the card screen shows a toast and finishes at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Card none = host.build(Card.class, card(host, Card.class, "1008", "P"));
        assertEquals("블루투스를 사용할수 없는 기종입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        // Bluetooth support is restored so the rest of this test can connect.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        int dialogs = ShadowDialog.getShownDialogs().size();
        DATA.UserInfo.cBTMacAddr = "A1:B2:C3:D4:E5:F0"; // a reader that never answers
        // The screen is destroyed while its connection attempt is still pending.
        host.destroy(host.build(Card.class, card(host, Card.class, "1008", "P")));
        host.idleFor(Duration.ofSeconds(30)); // past the 25 s connection limit
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // only its "connecting" dialog

        CardCancel cancel = host.build(CardCancel.class, card(host, CardCancel.class, "1008", "E"));
        // The cancel screen starts its blinking prompt. The test then destroys it and checks that
        // no task stays scheduled on the main looper.
        host.waitFor("the blinking prompt", () -> Host.text(cancel, R.id.tvTitle).startsWith("☞ 카드 단말기"));
        host.destroy(cancel);
        host.idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime()); // nothing blinks on
    }

    @Test
    public void withoutTheServicePaymentRequestsSaySoAndTheScreensLetGoOfIt() throws Exception {
        Host host = new Host(Host.PHONE);
        // After this call, requests through the socket service fail. Each screen below must then
        // show the no-server message.
        host.noService();
        // The Pririmex reader's key is set directly in DATA.UserInfo, because no login happens in
        // this test.
        DATA.UserInfo.cBTRandomNum = host.server.data().rider("01023456789").readerKey;
        List<Activity> screens = new java.util.ArrayList<>();

        DATA.UserInfo.cBTMacAddr = "A1:B2:C3:D4:E5:F6";
        PririmexReader reader = new PririmexReader(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DATA.UserInfo.cBTMacAddr),
                DATA.UserInfo.cBTRandomNum);
        Card card = host.build(Card.class, card(host, Card.class, "1008", "P"));
        screens.add(card);
        host.waitFor("the reader's answer", () -> Host.text(card, R.id.tvTitle).equals("☞ 먼저 카드를 읽어주세요."));
        reader.swipe("5555123456781234D29121011234567890123");
        host.waitFor("the card", () -> card.findViewById(R.id.btnApply).isEnabled());
        // Apply on the card screen reports that no server is reachable instead of starting
        // approval.
        assertEquals(Host.NO_SERVER, Host.notice(() -> card.findViewById(R.id.btnApply).performClick()));

        CardCancel cancel = host.build(CardCancel.class, card(host, CardCancel.class, "1008", "E"));
        screens.add(cancel);
        host.waitFor("the phone to listen", () -> HostRadio.listening != null && Host.text(cancel, R.id.tvTitle).startsWith("☞ 카드 단말기"));
        EbReader other = new EbReader(HostRadio.listening, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        host.waitFor("the reading prompt", () -> Host.text(cancel, R.id.tvTitle).equals("☞ 먼저 카드를 읽어주세요."));
        other.swipe(TRACK2);
        host.waitFor("the card", () -> cancel.findViewById(R.id.btnApply).isEnabled());
        sign(host, cancel);
        // The dialog count is taken before apply, so that the failure dialog can be told apart
        // from older ones.
        int dialogs = ShadowDialog.getShownDialogs().size();
        cancel.findViewById(R.id.btnApply).performClick();
        assertEquals(Host.NO_SERVER, Host.dialogText());
        assertEquals(null, shadowOf(cancel).getDialogById(1)); // the waiting dialog is gone

        CashReceipt cash = host.build(CashReceipt.class, new Intent(host.app, CashReceipt.class)
                .putExtra("MONEY", "30000").putExtra("SEQNO", "1008"));
        screens.add(cash);
        for (char c : "01098765432".toCharArray())
            cash.findViewById(cash.getResources().getIdentifier("btnNum" + c, "id", cash.getPackageName())).performClick();
        dialogs = ShadowDialog.getShownDialogs().size();
        cash.findViewById(R.id.btnApply).performClick();
        assertEquals("알림 / 서버접속에 실패햇습니다.\n재시도 해주세요.", Host.dialogText());
        assertEquals(null, shadowOf(cash).getDialogById(0));

        // Every screen built here is destroyed. Each must unbind, leaving no service connections
        // on the application.
        for (Activity screen : screens)
            host.destroy(screen);
        assertEquals(List.of(), shadowOf(host.app).getBoundServiceConnections());
    }
}
