/*
 * Sends commands to an external navigation app, addressed by its package name. Bind, unbind and
 * exit go out as broadcasts; route and position start its activity with longitude and latitude
 * converted to degrees. There is one shared instance, and setInit must run before any other call,
 * because every send uses the context it stores.
 */
package pririmex.util.map;

import android.content.Context;
import android.content.Intent;

/**
 * The app's link to the iNavi Air navigation app (map type 2): it hands the app's requests to
 * iNavi Air by intent. Coordinates come in degrees x 360000 and go out in degrees.
 */
public class MapINavi {
    public static final String PACKAGE = "com.inavi.air";
    public static final String ACTION_BIND = PACKAGE + ".action.BIND";
    public static final String ACTION_UNBIND = PACKAGE + ".action.UNBIND";
    public static final String ACTION_EXIT = PACKAGE + ".action.EXIT";
    public static final String ACTION_ROUTE = PACKAGE + ".action.ROUTE";
    public static final String ACTION_POSITION = PACKAGE + ".action.POSITION";
    public static final String EXTRA_AGENCY_ID = "AGENCY_ID";
    public static final String EXTRA_SOLUTION_ID = "SOLUTION_ID";
    public static final String EXTRA_SERIAL = "SERIAL";
    public static final String EXTRA_LON = "LON";
    public static final String EXTRA_LAT = "LAT";

    /**
     * Created lazily under the class lock by getInstance and kept for the life of the process.
     */
    private static MapINavi instance = null;

    private Context context;
    private String agencyId;
    private String solutionId;
    private String serial;

    public static synchronized MapINavi getInstance() {
        if (instance == null)
            instance = new MapINavi();
        return instance;
    }

    public void setInit(Context context, String agencyId, String solutionId, String serial) {
        // Keeps the application context, so the long-lived instance holds no Activity. Without
        // setInit, context stays null and every send throws.
        this.context = context.getApplicationContext();
        this.agencyId = agencyId;
        this.solutionId = solutionId;
        this.serial = serial;
    }

    public void setBind() {
        Intent intent = newIntent(ACTION_BIND);
        intent.putExtra(EXTRA_AGENCY_ID, agencyId);
        intent.putExtra(EXTRA_SOLUTION_ID, solutionId);
        intent.putExtra(EXTRA_SERIAL, serial);
        // The bind broadcast carries the three identifiers from setInit.
        context.sendBroadcast(intent);
    }

    public void setUnBind() {
        context.sendBroadcast(newIntent(ACTION_UNBIND));
    }

    public void ExitMap() {
        context.sendBroadcast(newIntent(ACTION_EXIT));
    }

    public void runRouteAir(int lon, int lat) {
        startMap(ACTION_ROUTE, lon, lat);
    }

    public void runPositionAir(int lon, int lat) {
        startMap(ACTION_POSITION, lon, lat);
    }

    private void startMap(String action, int lon, int lat) {
        Intent intent = newIntent(action);
        // Divides by 360000 into degrees: 45720000 becomes 127.0.
        intent.putExtra(EXTRA_LON, lon / 360000.0);
        intent.putExtra(EXTRA_LAT, lat / 360000.0);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent newIntent(String action) {
        Intent intent = new Intent(action);
        // Limits delivery of every intent to the one package.
        intent.setPackage(PACKAGE);
        return intent;
    }
}
