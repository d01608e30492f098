package pririmex.ElbisSubway;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) against the stand-in servers, logs in as the
 * rider Host.PHONE and prints what the main screen shows; a picture of it goes to
 * target/main-screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host(System.getProperty("phone", Host.PHONE));
        ElbisSubway main = host.login();

        StringBuilder sb = new StringBuilder("\n=== ElbisSubway main screen (rider " + System.getProperty("phone", Host.PHONE) + ")\n");
        sb.append("위치: ").append(Host.text(main, R.id.btnState)).append(" | ").append(Host.text(main, R.id.btnCurPosName)).append('\n');
        sb.append(Host.text(main, R.id.btnOrderSel)).append(" | ").append(Host.text(main, R.id.btnMenu).replace('\n', ' ')).append('\n');
        sb.append(String.format("%-14s %6s %-14s %8s%n", "출발지", "거리", "도착지", "요금"));
        for (View row : Host.rows((ListView) main.findViewById(R.id.OrderList), DATA.CopyOrderData.size()))
            sb.append(String.format("%-14s %6s %-14s %8s%n", Host.text(row, R.id.tvStart), Host.text(row, R.id.tvDis),
                    Host.text(row, R.id.tvEnd), Host.text(row, R.id.tvMoney)));
        sb.append("페이지: ").append(Host.text(main, R.id.tvPage)).append('\n');
        System.out.println(sb);

        Bitmap bitmap = Host.render(main.getWindow().getDecorView());
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
