/*
 * Robolectric tests of the gates the app passes before its order screen: a server emergency
 * notice, a forced update download, the terms agreement and the identity check. Each test builds a
 * Host, which ends the previous run, resets the app's static fields and the local server, and then
 * seeds the server's data for its case. Screens the app starts are taken with Host.start, and
 * finished children go back to their parent with Host.result. Checks cover the screens and what
 * the server recorded. Host.waitFor keeps the looper's clock in step with real time, so requests
 * made on the app's threads finish before the checks.
 */
package pririmex.ElbisSubway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatesTest {

    /**
     * Reads the whole body of a GET to the given URL, so a test can compare what the app shows or
     * saved with what the server serves.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void anEmergencyShowsTheServersPageAndGoesNoFurther() throws Exception {
        Host host = new Host(Host.PHONE);
        host.server.data().emergency.contentUrl = "notice/emergency.html";
        ElbisSubway main = host.launch();

        WebViewActivity page = host.start(WebViewActivity.class);
        // The expected URL is the local server's address and port followed by the contentUrl set
        // above.
        String url = "http://127.0.0.1:11510/notice/emergency.html";
        assertEquals(url, page.getIntent().getStringExtra("url"));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        // The body is fetched separately to prove the URL really serves the notice text, not just
        // that the WebView was pointed at it.
        assertTrue(new String(get(url), StandardCharsets.UTF_8).contains("서버 점검 중입니다."));
        assertTrue(main.isFinishing());
        // One second of running lets pending timers fire; 179 is the request Host.waitForLogin
        // waits for as the login, so an empty list shows the app never logged in after the notice.
        host.run(java.time.Duration.ofSeconds(1));
        assertTrue(host.server.requests(179).isEmpty());
    }

    /**
     * The WebView is taken as the first child of the content frame, which holds when the activity
     * sets it as its content view directly.
     */
    private static WebView webView(WebViewActivity page) {
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Logs in as the rider with the old version, accepts the update and waits until its download ends
    private static void update(Host host, java.util.function.BooleanSupplier ended) {
        // the update host is reached through the stand-in for this run
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "11510");
        // The finally clears both properties even when waitFor fails, since system properties
        // outlive the test and later plain requests would still go through the proxy.
        try {
            host.launchToLogin();
            // The update offer is an AlertDialog whose title starts with the update word; its
            // positive button starts the download.
            host.waitFor("the update", () -> Host.dialogText().startsWith("업데이트"));
            Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle();
            host.waitFor("the download's end", ended);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void aNewVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        Host failed = new Host("01067890123");
        // Moving the update's path on the server makes the download fail, so the app shows its
        // retry notice and starts no installer.
        failed.server.data().update.path = "/moved/ElbisSubway.apk";
        update(failed, () -> Host.dialogText().contains("다운로드에 실패"));
        assertEquals("업데이트 / 다운로드에 실패했습니다.\n재시도 해주세요", Host.dialogText());
        assertEquals(null, shadowOf(failed.app).getNextStartedActivity()); // no installer

        // A new Host ends the first run and resets the server, so the update path is back to its
        // default.
        Host host = new Host("01067890123");
        // The download's end is seen as the next started activity appearing, which is the
        // installer intent.
        update(host, () -> shadowOf(host.app).peekNextStartedActivity() != null);

        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The APK is handed over as a content URI of the app's provider under its download path.
        assertEquals("content://pririmex.ElbisSubway.provider/download/ElbisSubway.apk", install.getDataString());
        File apk = new File(host.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ElbisSubway.apk");
        // The saved file must match, byte for byte, what the server serves at the default path.
        assertArrayEquals(get("http://127.0.0.1:11510/ElbisSubway.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void agreedTermsAreRecordedAndRefusedOnesCloseTheApp() throws Exception {
        Host host = new Host("01078901234");
        ElbisSubway main = host.launchToLogin();
        AgreementMainDlgActivity terms = host.start(AgreementMainDlgActivity.class);

        // Agreeing with nothing checked is refused with a toast, and the screen stays.
        terms.findViewById(R.id.btnAgreement).performClick();
        assertEquals("필수 약관에 동의하셔야 합니다.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) terms.findViewById(R.id.ckAllAgreement)).setChecked(true);
        // With the all-agree box checked, agree finishes the screen with a result that Host.result
        // hands to the main screen, which sends the answer.
        terms.findViewById(R.id.btnAgreement).performClick();
        host.result(main, terms);
        host.waitFor("the answer", () -> "동의 처리되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Request 246 carries one Y for each of the three terms, and the server keeps the same
        // list for the rider.
        assertEquals(List.of("Y", "Y", "Y"), OrdersTest.last(host, 246));
        assertEquals(List.of("Y", "Y", "Y"), host.server.data().rider("01078901234").terms);

        Host again = new Host("01078901234");
        // After the reset in the new Host, the third term is set to N on the server, so the terms
        // screen is started again.
        again.server.data().rider("01078901234").terms.set(2, "N");
        ElbisSubway refused = again.launchToLogin();
        AgreementMainDlgActivity refuse = again.start(AgreementMainDlgActivity.class);
        // Two back presses leave the screen without agreeing; given that result the main screen
        // finishes, and nothing goes out under 246.
        refuse.onBackPressed();
        refuse.onBackPressed();
        again.result(refused, refuse);
        assertTrue(refused.isFinishing());
        assertTrue(again.server.requests(246).isEmpty());
    }

    @Test
    public void identityIsCheckedWithTheEncryptedNumberAndName() throws Exception {
        Host host = new Host("01089012345");
        ElbisSubway main = host.launchToLogin();
        RRNActivity rrn = host.start(RRNActivity.class);
        // The screen shows the server's name and the first part of the number, and masks all but
        // the first digit of the second part.
        assertEquals("임시우", Host.text(rrn, R.id.tv_name));
        assertEquals("920315", Host.text(rrn, R.id.tv_rrn_first));
        assertEquals("2●●●●●●", Host.text(rrn, R.id.tv_rrn_second));

        rrn.findViewById(R.id.ok).performClick();
        host.result(main, rrn);
        host.waitFor("the answer", () -> "본인인증 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> sent = OrdersTest.last(host, 283);
        assertEquals(4, sent.size());
        // The number and name are sent encrypted: neither appears in plain in fields one and two,
        // yet the server accepts them and records Y.
        assertTrue(!sent.get(1).contains("9203152345678") && !sent.get(2).contains("임시우"));
        assertEquals("Y", host.server.data().rider("01089012345").identityChecked);

        Host other = new Host("01089012345");
        ElbisSubway second = other.launchToLogin();
        RRNActivity wrong = other.start(RRNActivity.class);
        // Changed after the screen is built but before OK, so only the server's check sees the
        // different number and fails.
        other.server.data().rider("01089012345").rrn = "9203151111111"; // the server knows another number
        wrong.findViewById(R.id.ok).performClick();
        other.result(second, wrong);
        // A failed check starts the call dialog with the call centre's number and the failure
        // message.
        NiceCallDialogActivity call = other.start(NiceCallDialogActivity.class);
        assertEquals("0215881234", Host.text(call, R.id.tv_phone_number));
        assertEquals("본인인증에 실패하였습니다. 콜센터로 문의하세요", Host.text(call, R.id.tv_message));
        // The call button starts a dial intent with a tel: URI of the shown number.
        call.findViewById(R.id.tv_call).performClick();
        assertEquals("tel:0215881234", shadowOf(other.app).getNextStartedActivity().getDataString());
        assertEquals("N", other.server.data().rider("01089012345").identityChecked);
        other.result(second, call); // the refusal's exit flag is "Y": the app closes
        assertTrue(second.isFinishing());
    }
}
