package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchChecksSystemLogsInAndListsTheOpenOrdersNearby() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        // Packet 179 is the login request that Host waits on; exactly one must have been sent,
        // with the phone number as its first field.
        assertEquals(1, host.server.requests(179).size());
        assertEquals(Host.PHONE, host.server.requests(179).get(0).fields.get(0));
        List<View> rows = Host.rows((ListView) main.findViewById(R.id.OrderList), 5);
        // the five open orders within 3 km of 강남역, nearest first, fares in thousands
        assertEquals("역삼", Host.text(rows.get(0), R.id.tvStart));
        assertEquals("0.8", Host.text(rows.get(0), R.id.tvDis));
        assertEquals("시청", Host.text(rows.get(0), R.id.tvEnd));
        assertEquals("12", Host.text(rows.get(0), R.id.tvMoney));
        assertEquals("교대", Host.text(rows.get(1), R.id.tvStart));
        // The whole order list is these five orders, so the pager shows page 1 of 1.
        assertEquals(5, DATA.CopyOrderData.size());
        assertEquals("1 / 1", Host.text(main, R.id.tvPage));
        assertEquals("GPS OK", Host.text(main, R.id.btnOrderSel));
        assertTrue(Host.text(main, R.id.btnMenu).endsWith("메뉴"));
    }

    @Test
    public void unknownPhoneEndsInLoginFailureWithTheServersMessage() throws Exception {
        Host host = new Host("01099998888");
        // The test calls launchToLogin rather than login because a failed login shows no order
        // list to wait for.
        host.launchToLogin();

        // dialogText joins the dialog's title and message with " / ", and the message ends with
        // the number that was tried.
        assertEquals("로그인 실패 / 등록되지 않은 전화번호입니다. 센터로 문의하세요\n01099998888", Host.dialogText());
    }
}
