/*
 * Tests the position picker flow: from the main screen's state button the rider picks a line, then
 * a station through a search list, then an exit. The chosen exit becomes the main screen's label
 * and the coordinates of the next request. Another test checks the station search filter, which
 * matches a typed consonant or a half-typed syllable as a prefix. The last test checks that both
 * pickers report a missing service and unbind when destroyed.
 */
package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Data;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    /**
     * Finds a button in the layout by its visible label and fails the test when there is none.
     */
    private static Button button(LinearLayout layout, String text) {
        for (int i = 0; i < layout.getChildCount(); i++)
            if (((Button) layout.getChildAt(i)).getText().toString().equals(text))
                return (Button) layout.getChildAt(i);
        throw new AssertionError("no button " + text);
    }

    /**
     * Collects the station name from every row the adapter currently offers, after filtering.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : Host.rows(list, list.getAdapter().getCount()))
            names.add(Host.text(row, R.id.textView1));
        return names;
    }

    @Test
    public void aChosenExitBecomesTheRidersPosition() throws Exception {
        Host host = new Host(Host.PHONE);
        ElbisSubway main = host.login();

        main.findViewById(R.id.btnState).performClick();
        SelectStationNew lines = host.start(SelectStationNew.class);
        LinearLayout buttons = lines.findViewById(R.id.layout3);
        // The line picker fills its layout only after the server answers sub-request 143, which is
        // why the test waits for four buttons.
        host.waitFor("the lines", () -> buttons.getChildCount() == 4);
        assertEquals(List.of("1"), OrdersTest.last(host, 143));

        button(buttons, "2호선").performClick();
        ListViewSearch stations = host.start(ListViewSearch.class);
        // The station list request (144) names the chosen line.
        assertEquals(List.of("1", "2호선"), OrdersTest.last(host, 144));
        ListView list = stations.findViewById(R.id.StationList);
        ((EditText) stations.findViewById(R.id.etSearcher)).setText("가");
        assertEquals(List.of("강남"), shown(list));

        Host.clickItem(list, 0);
        host.waitFor("the exits", () -> Host.dialogText().startsWith("출구 선택"));
        // Picking a station sends sub-request 145 with line and station. The exit dialog is then
        // built from the answer.
        assertEquals(List.of("1", "2호선", "강남"), OrdersTest.last(host, 145));
        button(Host.dialog().findViewById(R.id.linearLayout2), "2 번 출구").performClick();
        // The results travel back in order, from stations to lines and then from lines to main, so
        // main sees the chosen exit.
        host.result(lines, stations);
        host.result(main, lines);

        assertEquals("2호선", Host.text(main, R.id.btnState));
        assertEquals("강남역 2번 출구", Host.text(main, R.id.btnCurPosName));
        Data.Exit exit = host.server.data().lines.get(0).stations.get(0).exits.get(1);
        // The next request after the exit is chosen carries that exit's lon and lat.
        int sent = host.server.requests().size();
        host.waitFor("a packet from the exit", () -> host.server.requests().size() > sent);
        StandInServer.Request next = host.server.requests().get(sent);
        assertEquals(exit.lon, next.lon);
        assertEquals(exit.lat, next.lat);

        // Tapping the position label clears the position and resets both labels and DATA.setPos.
        main.findViewById(R.id.btnCurPosName).performClick();
        assertEquals("설정 된 위치가 없습니다", Host.text(main, R.id.btnCurPosName));
        assertEquals("위치 설정", Host.text(main, R.id.btnState));
        assertTrue(!DATA.setPos);
    }

    @Test
    public void stationSearchMatchesLettersAndHalfTypedSyllablesAsPrefixes() throws Exception {
        Host host = new Host(Host.PHONE);
        String[] line2 = {"강남", "역삼", "선릉", "삼성", "잠실", "교대", "시청", "을지로입구", "홍대입구"};
        ListViewSearch stations = org.robolectric.Robolectric.buildActivity(ListViewSearch.class,
                new Intent(host.app, ListViewSearch.class).putExtra("LINENUMBER", line2)).setup().get();
        ListView list = stations.findViewById(R.id.StationList);
        EditText search = stations.findViewById(R.id.etSearcher);

        // A lone consonant matches stations whose first syllable starts with it, giving 선릉, 삼성 and
        // 시청 but not 잠실.
        search.setText("ㅅ");
        assertEquals(List.of("선릉", "삼성", "시청"), shown(list));
        // "사" matches 삼 as a syllable still being typed, so only 삼성 remains.
        search.setText("사");
        assertEquals(List.of("삼성"), shown(list));
        search.setText("역사");
        assertEquals(List.of("역삼"), shown(list));
        // "입구" appears only at the end of names, and matching is by prefix, so nothing is shown.
        search.setText("입구");
        assertEquals(List.of(), shown(list));
        search.setText("");
        assertEquals(9, shown(list).size());

        // a station without exits
        Host.clickItem(list, 0);
        // An empty 145 answer still opens the exit dialog, with no exit buttons.
        host.reply("SUBSELECTSTATION", 103, 145, 0, "");
        assertEquals("출구 선택", shadowOf(Host.dialog()).getTitle());
        assertEquals(0, ((LinearLayout) Host.dialog().findViewById(R.id.linearLayout2)).getChildCount());
    }

    @Test
    public void withoutTheServicePickersSaySoAndLetGoOfIt() throws Exception {
        Host host = new Host(Host.PHONE);
        host.noService();
        ListViewSearch stations = host.build(ListViewSearch.class,
                new Intent(host.app, ListViewSearch.class).putExtra("LINENUMBER", new String[]{"강남", "역삼"}));
        assertEquals(Host.NO_SERVER, Host.notice(() -> Host.clickItem(stations.findViewById(R.id.StationList), 0)));

        // the older picker
        SelectStation areas = host.build(SelectStation.class, new Intent(host.app, SelectStation.class));
        assertEquals(Host.NO_SERVER, Host.notice(() -> areas.findViewById(R.id.btnSO).performClick()));
        // Result code 10007 with RESULT_CANCELED stands for leaving the line picker with back.
        areas.onActivityResult(10007, android.app.Activity.RESULT_CANCELED, null); // the line picker left with back
        // This 144 answer has an empty field between separators; the test expects the toast for
        // it.
        host.reply("SUBSELECTSTATION", 103, 144, 0, "강남\u0018\u0018역삼\u0018");
        assertEquals("짜르다 실패", ShadowToast.getTextOfLatestToast());
        host.reply("SUBSELECTSTATION", 103, 145, 0, "");
        assertEquals("출구 선택", shadowOf(Host.dialog()).getTitle());

        host.destroy(stations);
        host.destroy(areas);
        assertEquals(List.of(), shadowOf(host.app).getBoundServiceConnections());
    }
}
