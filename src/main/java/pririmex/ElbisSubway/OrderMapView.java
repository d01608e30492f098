/*
 * Draws the shared order list `DATA.CopyOrderData` as markers on a Google Map, plus one marker for
 * the own position, and redraws them when a "SUBMAPVIEW" broadcast arrives. `onCreate` registers
 * the receiver and asks for the map asynchronously. `onMapReady` stores the map, draws the first
 * set of markers and then starts GPS updates. Each GPS fix clears every marker. The permission
 * result path switches the my-location layer and draws again. `onDestroy` resets
 * `DATA.USINGMAPVIEW`, stops the GPS updates and unregisters the receiver.
 */
package pririmex.ElbisSubway;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class OrderMapView extends AppCompatActivity implements LocationListener {

    /**
     * Null until `onMapReady` runs, and every drawing method dereferences it.
     */
    private GoogleMap mMap;

    private Drawable myDrawable;
    private Drawable drawable;

    private int selectedOrder = -1;
    private AlertDialog.Builder dialog;

    /**
     * Set by `getLocationPermission` or `onRequestPermissionsResult`, and read by
     * `updateLocationUI` to switch the my-location layer.
     */
    boolean mLocationPermissionGranted = false;
    private final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;

    private SocketRecv orderRecv;

    @Override
    public void onCreate(Bundle saveInstanceState){
        Log.d("PRIRIMEX", "Elbis onCreate");
        super.onCreate(saveInstanceState);
        Log.d("PRIRIMEX", "Elbis onCreate");
        setContentView(R.layout.ordermapview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The receiver is live before the map exists, so a broadcast that comes early reaches
        // `DisplayPosition2` while `mMap` is still null.
        orderRecv = new SocketRecv();
        // This registration is paired with unregisterReceiver in onDestroy. From API 31 it is
        // registered not exported, so only this app's broadcasts reach it; older versions use the
        // overload without flags.
        if(Build.VERSION.SDK_INT >= 31){
            registerReceiver(orderRecv, new IntentFilter("SUBMAPVIEW"), RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(orderRecv, new IntentFilter("SUBMAPVIEW"));
        }
        Log.d("PRIRIMEX", "Elbis setContentView");

        initGoogleMap();
    }
    @Override
    public void onLocationChanged(Location location) {
        // Removes every marker, the own-position one included, and nothing is drawn again until
        // the next broadcast.
        mMap.clear();
    }

    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset first, so a result for any other request code leaves the flag false and
        // `updateLocationUI` checks again through `getLocationPermission`.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.permission_not_agree),
                            Toast.LENGTH_SHORT).show();
                    // `finish` does not end this method, so `updateLocationUI` below still runs.
                    finish();
                }
            }
        }
        updateLocationUI();
    }

    /**
     * Asks for permission when it is missing, and the answer comes back through
     * `onRequestPermissionsResult`, which calls this method again. The markers are then added on
     * top of the existing ones without clearing.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                getLocationPermission();
            }
        } catch (SecurityException e) {
            // `setMyLocationEnabled` throws this when location permission is missing. The
            // exception is only logged, and zoom controls and markers are still set up.
            Log.e("Exception: %s", e.getMessage());
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        DisplayPosition();
    }

    private void MapViewInit() {
        myDrawable = getResources().getDrawable(R.drawable.imgsubway);
        drawable = getResources().getDrawable(R.drawable.trgstart);
        // The first draw happens here, once the map is ready.
        DisplayPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping updates and unregistering keep `onLocationChanged` and the receiver from
        // reaching this activity after it is destroyed.
        DATA.USINGMAPVIEW = false;
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        if(orderRecv != null){
            unregisterReceiver(orderRecv);
        }
    }

    private void initGoogleMap(){
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapView);
        // Without the fragment the map never becomes ready, so no markers are drawn and no GPS
        // updates start.
        if (mapFragment != null) {
            mapFragment.getMapAsync(onMapReadyCallback);
        }
    }

    /*-- 수신된 선착이나 배차정보를 주요여부에 따라 지도에 표시하거나 정보를 표시한다. --*/
    private void DisplayPosition(){
        try {
            for (int i = 0; i < DATA.CopyOrderData.size(); i++) {
                // Entries with an empty `sLon` or `sLat` are skipped. A non-numeric value makes
                // `parseInt` throw, and the catch below then ends the loop, so the later orders
                // and the own marker are not drawn.
                if (DATA.CopyOrderData.get(i).sLon.length() >= 1 && DATA.CopyOrderData.get(i).sLat.length() >= 1) {
                    SetPositionOnMap(Integer.parseInt(DATA.CopyOrderData.get(i).sLon), Integer.parseInt(DATA.CopyOrderData.get(i).sLat), "");
                }
            }
            // The own marker is drawn last, so its camera move replaces the moves made for each
            // order.
            if(DATA.setPos == true){
                SetMyPositionOnMap(DATA.POSX,DATA.POSY);
            }else{
                SetMyPositionOnMap(DATA.nLon,DATA.nLat);
            }
        } catch(Exception e) { e.printStackTrace(); }
    }

    private void DisplayPosition2(){
        // Same steps as DisplayPosition, but exceptions are dropped silently. This version is the
        // one the broadcast receiver calls: each list replaces the markers of the one before.
        try {
            // If the map is not ready yet, this throws on the null map, and the broadcast draws
            // nothing.
            mMap.clear();
            for (int i = 0; i < DATA.CopyOrderData.size(); i++) {
                if (DATA.CopyOrderData.get(i).sLon.length() >= 1 && DATA.CopyOrderData.get(i).sLat.length() >= 1) {
                    SetPositionOnMap(Integer.parseInt(DATA.CopyOrderData.get(i).sLon), Integer.parseInt(DATA.CopyOrderData.get(i).sLat), "");
                }
            }
            if(DATA.setPos == true){
                SetMyPositionOnMap(DATA.POSX,DATA.POSY);
            }else{
                SetMyPositionOnMap(DATA.nLon,DATA.nLat);
            }
        } catch(Exception e) {  }
    }


    /**
     * Adds the subway icon at the converted point, shifted by −0.002 in longitude and +0.0028 in
     * latitude, and zooms to level 15. For example, `Lon` 45540000 converts to 126.5 and is placed
     * at 126.498. When either input is 0 the marker is still added at the shifted near-zero point,
     * but the camera goes to the fixed fallback.
     */
    private void SetMyPositionOnMap(int Lon, int Lat){
        double longitude = GoogleLocationDouble(Lon);
        double latitude = GoogleLocationDouble(Lat);
        longitude = longitude - 0.002;
        latitude = latitude + 0.0028;
        LatLng myGeo = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(myGeo).icon(BitmapDescriptorFactory.fromResource(R.drawable.imgsubway)));
        if(Lon != 0 && Lat != 0){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myGeo, 15f));
        }else{
            // 좌표가 없으면 기본 위치로 이동
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.5700, 126.9700), 15f));
        }
    }

    /**
     * Works like `SetMyPositionOnMap` but uses the `trgstart` icon. Each call moves the camera, so
     * with several orders the view follows the most recent one.
     */
    private void SetPositionOnMap(int Lon, int Lat, String Title){
        double longitude = GoogleLocationDouble(Lon);
        double latitude = GoogleLocationDouble(Lat);
        longitude = longitude - 0.002;
        latitude = latitude + 0.0028;
        LatLng myGeo = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(myGeo).icon(BitmapDescriptorFactory.fromResource(R.drawable.trgstart)));
        if(Lon != 0 && Lat != 0){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
        }else{
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.5700, 126.9700), 15f));
        }
    }


    // 정수 좌표(1/360000도 단위)를 구글 지도용 십진 도 단위로 변환
    private static double GoogleLocationDouble(int location) {
        double tmploc = 0.0;
        double tmploc2 = 0.0;
        tmploc = (double)location / 360000;
        tmploc2 = (int)tmploc + ((tmploc - (int)tmploc)/10)*6;
        tmploc2 = tmploc2 * 100;
        return (int)(tmploc2 / 100) + ((tmploc2 - ((int)(tmploc2/100) * 100))/60);
    }

    private final OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stored before `MapViewInit`, because drawing goes through `mMap`.
            mMap = googleMap;
            MapViewInit();
            // Registered only now, as onLocationChanged clears the map.
            try {
                ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 1.0F, OrderMapView.this);
            } catch (SecurityException e) {
                // Without location permission the request throws. The markers stay on the map, but
                // no GPS updates are delivered.
                Log.e("Exception: %s", e.getMessage());
            }
        }
    };


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    /**
     * An inner class, so it can call this activity's drawing methods directly.
     */
    public class SocketRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already limits delivery to this action, and the check repeats it.
            if(intent.getAction().equals("SUBMAPVIEW")){
                DisplayPosition2();
            }
        }
    }

}
