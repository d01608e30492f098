package pririmex.ElbisSubway;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: the
 * stand-in servers, the phone's number and position, the granted permissions, the library
 * providers, starting recorded activities and the socket service, and idling the main looper.
 */
public class Host {
    public static final String PHONE = "01012345678";
    // 강남역, in the stand-in's area
    public static final double LAT = 37.4979, LON = 127.0276;

    public final StandInServer server;
    public final Application app;
    private final ServiceController<SocketService> service;
    private boolean serviceStarted = false;
    private boolean wifiWasOn;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<Intent> others = new ArrayList<>();
    private static Host current;

    public Host(String phone) throws Exception {
        if (current != null)
            current.end();
        current = this;
        newProcess();
        DEFINE.SERVER_IP = StandInServer.HOST;
        server = StandInServer.start();
        server.reset();

        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The device plays the app's sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        Robolectric.setupContentProvider(TedPermissionProvider.class, app.getPackageName() + ".tedpermissionprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");

        // bindService with BIND_AUTO_CREATE creates the service; every screen binds the same one
        service = Robolectric.buildService(SocketService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class),
                service.get().onBind(new Intent(app, SocketService.class)));
    }

    // The previous test's process ends: the system destroys its screens and its service
    @SuppressWarnings("removal")
    private void end() {
        for (ActivityController<?> activity : activities) {
            try {
                activity.pause().stop().destroy();
            } catch (Throwable e) {
            }
        }
        // its socket thread goes with it: nothing of it may reconnect in the next process
        SocketService socket = service.get();
        socket.StopService();
        try {
            Thread.sleep(100);
            service.destroy();
        } catch (Throwable e) {
        }
        socket.handler.removeCallbacksAndMessages(null);
        // ElbisSubway.Close leaves a thread waiting for the system to kill the process
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Process Killer")) {
                try {
                    thread.stop();
                } catch (Throwable e) {
                }
            }
        }
    }

    // A new process starts with the app's static fields as declared
    private static void newProcess() {
        DATA.bFirstTime = true;
        DATA.USINGMAPVIEW = false;
        DATA.UserInfo = new USERINFO();
        DATA.rousen_service = null;
        DATA.isRequest = false;
        DATA.isAutoSearch = true;
        DATA.setPos = false;
        DATA.POSX = DATA.POSY = 0;
        DATA.nLat = DATA.nLon = 0;
        DATA.posLine = DATA.posStation = DATA.posExit = DATA.posArea = null;
        DATA.satPosForRouting = null;
        DATA.CopyOrderData = null;
    }

    /** Launches the app as the launcher does and returns its main screen, once it has restarted itself. */
    public ElbisSubway launch() {
        wifiWasOn = app.getSystemService(android.net.wifi.WifiManager.class).isWifiEnabled();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, PermissionActivity.class));
        activities.add(Robolectric.buildActivity(PermissionActivity.class, launcher).setup());
        start(TedPermissionActivity.class);
        start(ElbisSubway.class); // finishes and restarts itself with the launcher flags
        ElbisSubway main = start(ElbisSubway.class);
        gps();
        return main;
    }

    /** A GPS fix at the rider's position, to every registered listener. */
    public void gps() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Launches the app and waits until its login answer has been handled. */
    public ElbisSubway launchToLogin() {
        ElbisSubway main = launch();
        waitForLogin();
        return main;
    }

    /** Launches the app and waits for the logged-in main screen's first order list. */
    public ElbisSubway login() {
        ElbisSubway main = launchToLogin();
        waitFor("the order list", () -> text(main, R.id.tvPage).length() > 0);
        return main;
    }

    /**
     * Plays the 15 s wait of a login that turned Wi-Fi off (the app logs in at once when it was off
     * already), then waits until the login answer has been handled.
     */
    public void waitForLogin() {
        if (wifiWasOn)
            idleFor(Duration.ofSeconds(15));
        waitFor("the login answer", () -> server.requests(179).size() > 0 && DATA.UserInfo.cGroupName.length() > 0
                || dialog() != null && !(dialog() instanceof android.app.ProgressDialog));
    }

    /**
     * Builds the next activity the app started, which must be of the given class. What it started
     * in other apps (maps, dialer, browser) is kept in others.
     */
    public <T extends Activity> T start(Class<T> cls) {
        Intent intent;
        while (true) {
            waitFor("a started " + cls.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
                break;
            others.add(intent);
        }
        if (!cls.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        return build(cls, intent);
    }

    /** Builds an activity from the intent that starts it. */
    public <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Starts the activity of a TabActivity's tab, as its tab host would (tests using it take HostTabs). */
    public <T extends Activity> T tab(android.app.TabActivity tabs, int index, Class<T> cls) {
        android.widget.TabHost tabHost = tabs.getTabHost();
        tabHost.setCurrentTab(index);
        Intent intent = shadowOf(((HostTabs) org.robolectric.shadow.api.Shadow.extract(tabHost)).getCurrentTabSpec()).getContentAsIntent();
        if (!cls.getName().equals(intent.getComponent().getClassName()))
            fail("tab " + index + " runs " + intent.getComponent().getClassName());
        return build(cls, intent);
    }

    /** What the app has started in other apps so far, including what is still waiting to be taken. */
    public List<Intent> others() {
        Intent next;
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())))
            others.add(shadowOf(app).getNextStartedActivity());
        return others;
    }

    /** The system destroys a screen that the host built. */
    public void destroy(Activity activity) {
        for (ActivityController<?> controller : activities)
            if (controller.get() == activity)
                controller.pause().stop().destroy();
        idle();
    }

    /** From now on no screen gets the socket service: its binding never connects. */
    public void noService() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SocketService.class));
    }

    /** A reply as the socket service hands it on to the screens that listen for its action. */
    public void reply(String action, int type, int sub, int error, String command) {
        RecvPacket packet = new RecvPacket();
        packet.TYPE = type;
        packet.SUB_TYPE = sub;
        packet.ERROR = error;
        packet.COMMAND = command;
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("DATA", packet));
        idle();
    }

    /** Hands a finished child's result back to the activity that started it. */
    public void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Runs the app until the condition holds: the main looper's clock keeps step with real time,
     * so the app's timers (GPS, the socket's watchdog) run as on a device, and its threads run.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("waited in vain for " + what);
    }

    /** Runs the app for a while. */
    public void run(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        waitFor("nothing", () -> System.currentTimeMillis() >= end);
    }

    /** Runs what is due on the main looper and the host's duties. */
    public void idle() {
        ShadowLooper.idleMainLooper();
        startServices();
    }

    /** Lets the app's clock run: due messages fire on the way. */
    public void idleFor(Duration duration) {
        ShadowLooper.shadowMainLooper().idleFor(duration);
        startServices();
    }

    // A started SocketService (through WorkManager's ServiceWorker) is the one that binds hand to
    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!serviceStarted && SocketService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 1);
                serviceStarted = true;
            }
        }
    }

    /** Waits for the app's next order poll to be answered and shown. */
    public void nextOrders(ElbisSubway main) {
        ListView list = main.findViewById(R.id.OrderList);
        Adapter before = list.getAdapter();
        waitFor("the next order list", () -> list.getAdapter() != before);
    }

    public static void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    public SocketService service() {
        return service.get();
    }

    // ---------------------------------------------------------------- reading the screen

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        View v = view.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The first rows of a list as its adapter draws them. */
    public static List<View> rows(ListView list, int count) {
        List<View> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < Math.min(count, adapter.getCount()); i++)
            rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /** What the display shows of a view: it is drawn. */
    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the rider does, and the text of the dialog it brings up ("" if none). */
    public static String notice(Runnable action) {
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        action.run();
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > shown ? dialogText() : "";
    }

    /** The notice of a request that could not be sent. */
    public static final String NO_SERVER = "알림 / 서버 연결에 실패했습니다.\n재연결 해주세요";

    public static String dialogText() {
        AlertDialog d = dialog();
        return d == null ? "" : shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
    }

    public static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
