package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Data;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTabs.class)
@SuppressWarnings("unchecked")
public class ReportsTest {

    /**
     * Reaches the report tabs as a rider would, through the main menu and then the day report
     * button.
     */
    private static DayReportTab reports(Host host, ElbisSubway main) {
        main.findViewById(R.id.btnMenu).performClick();
        host.start(CMenu.class).findViewById(R.id.btnDayReport).performClick();
        return host.start(DayReportTab.class);
    }

    /**
     * The index passed to tab selects the activity class at the same position, so 0 is DayReport,
     * 1 is DayReport2 and 2 is DayReport3.
     */
    private static final Class<?>[] TABS = {DayReport.class, DayReport2.class, DayReport3.class};

    private static Activity tab(Host host, DayReportTab reports, int index) {
        Activity activity = host.tab(reports, index, (Class<? extends Activity>) TABS[index]);
        host.idle();
        return activity;
    }

    @Test
    public void dayReportShowsTheServersMoneyFiguresFormatted() throws Exception {
        Host host = new Host(Host.PHONE);
        Activity day = tab(host, reports(host, host.login()), 0);

        host.waitFor("the figures", () -> Host.text(day, R.id.tvDayMoneyResult).length() > 0);
        // These come straight from the reply's fields. For example, the first three fields (85000,
        // 30000, 55000) become day, sent and current money, and the seventh (49000) becomes
        // credit.
        assertEquals("85,000", Host.text(day, R.id.tvDayMoneyResult));
        assertEquals("30,000", Host.text(day, R.id.tvSendMoneyResult));
        assertEquals("55,000", Host.text(day, R.id.tvCurrentMoneyResult));
        assertEquals("3", Host.text(day, R.id.tvCashCount));
        assertEquals("49,000", Host.text(day, R.id.tvCredit));
        assertEquals("82,000", Host.text(day, R.id.tvTotalIncomeAmountRight));
        assertEquals("이체 완료 되었습니다", Host.text(day, R.id.TextView07));
        assertEquals("50,000", Host.text(day, R.id.TextView12));
    }

    /**
     * Sets the start date through the picker and searches, then returns the list rows. An empty
     * result ends the wait through the notice dialog instead.
     */
    private static List<View> search(Host host, Activity report, int listId, int sub, int year, int month, int day) {
        report.findViewById(R.id.tvStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so passing 11 selects December.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        ListView list = report.findViewById(listId);
        // The request count for the sub-type is noted first, so the wait needs a fresh request and
        // not an earlier one.
        int asked = host.server.requests(sub).size();
        report.findViewById(R.id.btnSearch).performClick();
        host.waitFor("the rows", () -> host.server.requests(sub).size() > asked
                && (list.getAdapter().getCount() > 0 || Host.dialogText().startsWith("알림")));
        return Host.rows(list, list.getAdapter().getCount());
    }

    @Test
    public void inOutLedgerShowsThePickedDaysRowsWithTheRunningBalance() throws Exception {
        Host host = new Host(Host.PHONE);
        Activity ledger = tab(host, reports(host, host.login()), 1);

        // Picking 2026, 11, 1 gives 2026-12-01 as both start and end date.
        List<View> rows = search(host, ledger, R.id.in_out_list, 213, 2026, 11, 1);
        assertEquals("2026-12-01", Host.text(ledger, R.id.tvStartDate));
        assertEquals("2026-12-01", Host.text(ledger, R.id.tvEndDate));
        // Sub-request 213 sends the start and end dates as yyyyMMdd.
        assertEquals(List.of("20261201", "20261201"), OrdersTest.last(host, 213));
        assertEquals(3, rows.size());
        assertEquals("2026-12-01", Host.text(rows.get(0), R.id.TextView02));
        // Row 0 carries the day. Entry rows show the timestamp, the amount and the running
        // balance: 62,000 after +12,000, then 59,000 after a 3,000 deduction.
        assertEquals("2026-12-01 10:30:00", Host.text(rows.get(1), R.id.TextView04));
        assertEquals("12,000", Host.text(rows.get(1), R.id.TextView06));
        assertEquals("62,000", Host.text(rows.get(1), R.id.TextView10));
        assertEquals("59,000", Host.text(rows.get(2), R.id.TextView10));
        assertEquals("콜 수수료", Host.text(rows.get(2), R.id.TextView12));

        // Month 10 and day 30 picks November 30, which has no entries, so the list is empty and a
        // notice appears.
        assertEquals(0, search(host, ledger, R.id.in_out_list, 213, 2026, 10, 30).size());
        assertEquals("알림 / 해당 날짜의 항목이 없습니다. 날짜를 변경하세요", Host.dialogText());
    }

    @Test
    public void workHistoryShowsThePickedDaysOrders() throws Exception {
        Host host = new Host(Host.PHONE);
        Activity history = tab(host, reports(host, host.login()), 2);

        // Month 1 means February, so the request carries 20260205 twice.
        search(host, history, R.id.history_list, 214, 2026, 1, 5);
        assertEquals(List.of("20260205", "20260205"), OrdersTest.last(host, 214));
        assertEquals("2026-02-05", Host.text(history, R.id.tvEndDate));
        List<View> rows = search(host, history, R.id.history_list, 214, 2026, 11, 1);
        assertEquals(2, rows.size());
        assertEquals("10:05", Host.text(rows.get(0), R.id.TextView04));
        assertEquals("역삼동", Host.text(rows.get(0), R.id.TextView06));
        assertEquals("12,000", Host.text(rows.get(0), R.id.TextView10));
        // TextView16 shows the payment kind for each order. The two rows show different kinds.
        assertEquals("선불", Host.text(rows.get(0), R.id.TextView16));
        assertEquals("종로인쇄", Host.text(rows.get(1), R.id.TextView12));
        assertEquals("착불", Host.text(rows.get(1), R.id.TextView16));

        assertEquals(0, search(host, history, R.id.history_list, 214, 2026, 10, 30).size());
        assertEquals("알림 / 해당 날짜의 항목이 없습니다. 날짜를 변경하세요", Host.dialogText());
    }

    @Test
    public void repliesWhoseLastFieldsAreEmptyAreShown() throws Exception {
        Host host = new Host(Host.PHONE);
        Activity day = Robolectric.buildActivity(DayReport.class).setup().get();
        // The thirteenth field, 82000, fills the total income. The three empty trailing fields
        // must still be parsed, and the transfer line then shows the no-information text.
        host.reply("SUBMONEYREPORTTAB1", 103, 135, 0, "85000\u001830000\u001855000\u00183\u001836000\u00182\u001849000\u00185"
                + "\u001885000\u00185000\u001880000\u00183000\u001882000\u0018\u0018\u0018");
        assertEquals("82,000", Host.text(day, R.id.tvTotalIncomeAmountRight));
        assertEquals("이체 정보가 없습니다", Host.text(day, R.id.TextView07));

        Activity ledger = Robolectric.buildActivity(DayReport2.class).setup().get();
        host.reply("SUBDAYREPORT2", 103, 213, 0, "20261201\u001820261201103000\u001812000\u00180\u001862000\u0018입금\u0018"
                + "20261201\u001820261201110000\u00180\u00183000\u001859000\u0018");
        // Each entry is six fields. The last record ends on an empty field and still yields its
        // own row.
        List<View> rows = Host.rows(ledger.findViewById(R.id.in_out_list), 5);
        assertEquals(2, rows.size());
        assertEquals("59,000", Host.text(rows.get(1), R.id.TextView10));

        Activity history = Robolectric.buildActivity(DayReport3.class).setup().get();
        host.reply("SUBDAYREPORT3", 103, 214, 0, "20261201\u001810:05\u0018역삼동\u0018종로\u00181\u001812000\u0018종로인쇄\u0018");
        rows = Host.rows(history.findViewById(R.id.history_list), 5);
        assertEquals(1, rows.size());
        assertEquals("종로인쇄", Host.text(rows.get(0), R.id.TextView12));
        // An empty trailing field is shown as empty text, not dropped.
        assertEquals("", Host.text(rows.get(0), R.id.TextView14));
    }

    @Test
    public void withoutTheServiceRequestsSaySoAndTheScreensLetGoOfIt() throws Exception {
        Host host = new Host(Host.PHONE);
        host.noService();
        // DayReport is built and destroyed with no service, and only the later unbinding check
        // covers it.
        Robolectric.buildActivity(DayReport.class).setup().pause().stop().destroy();
        for (Class<? extends Activity> screen : List.of(DayReport2.class, DayReport3.class)) {
            ActivityController<? extends Activity> report = Robolectric.buildActivity(screen).setup();
            report.get().findViewById(R.id.btnSearch).performClick();
            assertEquals("알림 / 서버 연결에 실패했습니다.\n재연결 해주세요", Host.dialogText());
            report.pause().stop().destroy();
        }

        ActivityController<GetRiderAccount> controller = Robolectric.buildActivity(GetRiderAccount.class).setup();
        GetRiderAccount account = controller.get();
        // An empty amount is refused with the zero-amount error before any server call. Both 1000
        // attempts report the connection failure, so a second try after a failure behaves the
        // same.
        for (String amount : List.of("", "1000", "1000")) {
            ((EditText) account.findViewById(R.id.etAccTransReq)).setText(amount);
            account.findViewById(R.id.btnRequest).performClick();
            assertTrue(Host.dialogText().startsWith("이체 확인"));
            Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle();
            assertEquals(amount.isEmpty() ? "이체 오류 / 0원 이하는 출금하실 수 없습니다" : "이체 오류 / 서버 연결에 실패했습니다.\n재연결 해주세요",
                    Host.dialogText());
        }
        controller.pause().stop().destroy();

        // No service connection stays bound, and no receiver for GETRIDERACCOUNT stays registered.
        assertEquals(List.of(), shadowOf(host.app).getBoundServiceConnections());
        assertTrue(!shadowOf(host.app).hasReceiverForIntent(new Intent("GETRIDERACCOUNT")));
    }

    // ---------------------------------------------------------------- the rider's account

    private static GetRiderAccount account(Host host, String phone) throws Exception {
        // The account screen is opened from the day report's request button, and the test waits
        // until the account number is loaded.
        Activity day = tab(host, reports(host, host.login()), 0);
        day.findViewById(R.id.btnRequest).performClick();
        GetRiderAccount account = host.start(GetRiderAccount.class);
        host.waitFor("the account", () -> Host.text(account, R.id.tvAccno).length() > 0);
        return account;
    }

    // Sends a request (through the confirmation for a transfer) and returns the answer's message
    private static String request(Host host, GetRiderAccount account, int button, String amount, int sub) {
        ((EditText) account.findViewById(R.id.etAccTransReq)).setText(amount);
        // Counts both the answering sub-request and the 215 reload, because each action must
        // produce both.
        int answers = host.server.requests(sub).size(), reloads = host.server.requests(215).size();
        account.findViewById(button).performClick();
        // Only the transfer button asks for confirmation first; cancel sends directly.
        if (button == R.id.btnRequest) {
            Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle();
        }
        host.waitFor("the answer and the reload", () -> host.server.requests(sub).size() > answers
                && host.server.requests(215).size() > reloads);
        return Host.dialogText();
    }

    @Test
    public void transferRequestAndCancelChangeTheAccountAndTheScreenReloads() throws Exception {
        Host host = new Host(Host.PHONE);
        GetRiderAccount account = account(host, Host.PHONE);

        assertEquals("110-123-456789", Host.text(account, R.id.tvAccno));
        assertEquals("김민수", Host.text(account, R.id.tvAccName));
        assertEquals("10,000원", Host.text(account, R.id.tvAccLimit));
        assertEquals("60,000원", Host.text(account, R.id.tvAccRemain));
        assertEquals("49,800원", Host.text(account, R.id.tvAccReserve));

        // A 20000 transfer lowers the remaining 60,000 to 40,000 and the reserve from 49,800 to
        // 29,800.
        assertEquals("이체 요청 완료 / 이체 요청하였습니다\r\n명일 이체 완료 됩니다", request(host, account, R.id.btnRequest, "20000", 216));
        assertEquals(List.of("20000"), OrdersTest.last(host, 216));
        host.waitFor("the new balance", () -> Host.text(account, R.id.tvAccRemain).equals("40,000원"));
        assertEquals("29,800원", Host.text(account, R.id.tvAccReserve));

        // Cancel restores the remaining amount to 60,000, and the server's reserve ends at "0".
        assertEquals("이체 취소 성공 / 이체 취소 하였습니다", request(host, account, R.id.btnRequestCancel, "", 217));
        host.waitFor("the old balance", () -> Host.text(account, R.id.tvAccRemain).equals("60,000원"));
        assertEquals("0", host.server.data().rider(Host.PHONE).account.reserve);
    }

    @Test
    public void refusedTransfersShowTheCodesMessages() throws Exception {
        Host host = new Host(Host.PHONE);
        GetRiderAccount account = account(host, Host.PHONE);

        ((EditText) account.findViewById(R.id.etAccTransReq)).setText("0");
        account.findViewById(R.id.btnRequest).performClick();
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals("이체 오류 / 0원 이하는 출금하실 수 없습니다", Host.dialogText());

        assertEquals("이체 오류 / 적립금이 부족합니다", request(host, account, R.id.btnRequest, "50000", 216));
        assertEquals("취소 오류 / 이체 취소 실패 하였습니다", request(host, account, R.id.btnRequestCancel, "", 217));
        // The first 1000 transfer stays pending, so a second one is refused with the
        // already-transferring message.
        request(host, account, R.id.btnRequest, "1000", 216);
        assertEquals("이체 오류 / 이미 이체 중 입니다", request(host, account, R.id.btnRequest, "1000", 216));
    }

    @Test
    public void realTimeTransferChecksTheAccountHolderFirst() throws Exception {
        Host host = new Host("01090123456");
        GetRiderAccount account = account(host, "01090123456");
        // For this rider the cancel button is hidden and the transfer title shows the settlement
        // period.
        assertEquals(View.GONE, account.findViewById(R.id.btnRequestCancel).getVisibility());
        assertEquals("정산 기간일", Host.text(account, R.id.tvAccTransTitle));

        // The real-time path sends 242, then the holder check 244 with bank code, account number,
        // holder and "3", then 243, and finally the 218 transfer with amount and category.
        assertEquals("이체 결과 / 이체가 완료되었습니다", request(host, account, R.id.btnRequest, "20000", 218));
        assertEquals(1, host.server.requests(242).size());
        assertEquals(List.of("088", "110-123-456789", "한예린", "3"), OrdersTest.last(host, 244));
        assertEquals(1, host.server.requests(243).size());
        assertEquals(List.of("20000", "지하철기사"), OrdersTest.last(host, 218));
        host.waitFor("the new balance", () -> Host.text(account, R.id.tvAccRemain).equals("40,000원"));

        request(host, account, R.id.btnRequest, "1000", 218); // the holder is known now
        // Once the holder is verified, a second transfer skips the 244 check, so its count stays
        // at one.
        assertEquals(1, host.server.requests(244).size());

        // The server now reports an unverified account with another number, so the holder check
        // must run again and fail.
        Data.Account data = host.server.data().rider("01090123456").account;
        data.verified = false;
        data.accountNo = "999-999";
        ((EditText) account.findViewById(R.id.etAccTransReq)).setText("1000");
        account.findViewById(R.id.btnRequest).performClick();
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor("the refusal", () -> Host.dialogText().startsWith("실명인증 실패"));
        assertEquals("실명인증 실패 / 예금주가 기사님과 다릅니다", Host.dialogText());
        // The refusal stops the flow before a third 218 transfer request is sent.
        assertTrue(host.server.requests(218).size() == 2);
    }
}
