/*
 * Drives the main screen of a subway delivery client: it logs in through a bound socket service,
 * polls the server for pages of open orders, shows completed orders and bulletins, sends
 * allocation requests and GPS packets, runs an identity-check exchange, and downloads and installs
 * app updates. Every request is a SendPacket passed to service.DataSend, and every reply comes
 * back as a "SUBMAIN" broadcast that SocketRecv routes by SUB_TYPE to the matching PST_*_RECV
 * method. Timer threads never touch views directly; they post to handler, which runs on the main
 * thread. Startup runs in this order: the system check, then requestLogin, then
 * HANDLER_MESSAGE_LOGIN_START, which starts and binds the service, and then the login reply
 * handled by PST_LOGIN_RECV. ListType decides which list is visible, and the one-shot OrderTimer
 * is re-armed after each order reply, so order polling is a chain rather than a fixed-rate loop.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.rousen.service.RousenServiceConnect;
import com.rousen.struct.SI_POS_ADMIN;

import pririmex.ElbisSubway.app.ServiceWorker;
import pririmex.ElbisSubway.util.SHA256;
import pririmex.util.map.MapINavi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ElbisSubway extends Activity {
    private NetworkInfo networkInfo;
    private ConnectivityManager connMgr;
    StringBuilder sb;
    List<ScanResult> wifiList;
    /**
     * Orders on the current page, in the same order as the rows of OrderList. RequestOrder and the
     * DLG_YESNO result look orders up by row index. PST_ORDER_RECV clears and refills this same
     * list object, and DATA.CopyOrderData points to it.
     */
    private ArrayList<ORDER_ITEM> OrderData = new ArrayList();
    /**
     * Sequence numbers of completed orders, one for each row of SharedList while the completed
     * list is showing. A tapped row's entry is sent as the detail key.
     */
    private ArrayList<String> CompleteData = new ArrayList();
    /**
     * Whole raw bulletin records, kept at the same index as the rows of BulletinAdapter. A tap
     * sends the complete record string to PST_BULLETIN_DETAIL_SEND, not only its first field.
     */
    private ArrayList<String> BulletinData = new ArrayList();
    Spinner spDistance;
    Spinner spCount;
    /**
     * Which list is showing. DEFINE.LIST_NEW shows the order layout; SetListType treats every
     * larger value as a SharedList type, so the other list constants must be greater than
     * LIST_NEW.
     */
    private int ListType;
    ListView OrderList;
    /**
     * Both page numbers start at 1. They are overwritten by each order reply and shown as "NowPage
     * / TotalPage". Each order request carries NowPage, so the page arrows only change which page
     * the next poll fetches.
     */
    private int NowPage = 1;
    private int TotalPage = 1;
    MediaPlayer mp;
    /**
     * One-shot timer for the next order request. SetStartOrder and SetStopOrder cancel it and null
     * it, so at most one poll is ever pending.
     */
    private Timer OrderTimer;
    private Timer GPSTimer;
    /**
     * Repeats the message sound every two seconds while a message alert is open. It is cancelled
     * when the alert's button is pressed and in onDestroy.
     */
    private Timer MessageTimer;
    /**
     * One-shot timer that re-enables btnOrderSel one second after it is armed.
     */
    private Timer OrderSelectTimer;
    private boolean bound;
    private SharedPreferences OptionFile;
    /**
     * Busy flag for SharedList taps. It is set when a detail request is sent and cleared by the
     * detail reply, so further taps are ignored while a request is in flight.
     */
    private boolean bRun;
    /**
     * True while order polling is active. PST_ORDER_RECV discards replies while it is false, so a
     * reply that arrives after SetStopOrder does not redraw the list.
     */
    private boolean bBaecha;
    /**
     * Sequence numbers from the previous order list. PST_ORDER_RECV compares against them to
     * decide whether a new order arrived and an alert sound should play.
     */
    private String[] BeforeSeq;
    /**
     * Order numbers returned by the detail screen, each stored with the time it was added.
     */
    private ArrayList<CancelOrder> cancelOrder;
    private ORDER_ITEM AllocOrder;
    private long lTimeStart;
    /**
     * Row index of the last tapped item, in whichever list was tapped.
     */
    private int nSelectIndex;
    private SocketRecv receiver;
    /**
     * Set by the first login reply. Before that, a socket-failure message ends the app; after it,
     * such messages are ignored.
     */
    private boolean bLogin;
    /**
     * AIDL proxy to SocketService. It is null until onServiceConnected and again after a failed
     * login or an update prompt; every call through it sits inside a catch, so sends made while it
     * is null are silently dropped.
     */
    private ISocketAidl service;
    private ProgressDialog progressDialog;
    /**
     * Used by the width seek bar: it holds the progress when a drag starts, and is then
     * overwritten with the change in progress when the drag ends.
     */
    private int nSetCurPos;
    Button btnState;
    Button btnCurPosName;
    WifiManager WifiMgr;
    WifiReceiver receiverWifi;
    private String inSerail;
    private MapINavi mapInavi;
    private ProgressDialog mProgress;
    /**
     * Download attempt counter. AccumulateTask resets it to 0 before each run and downloads only
     * while it stays at 100 or below.
     */
    private int mValue;
    private ServiceConnection connection;
    private View.OnClickListener mTruckListener;
    private View.OnClickListener mClickListener;
    /**
     * Created in the constructor, so it is bound to the thread that builds the activity, which the
     * platform does on the main thread. Timer tasks and background work post here to update views.
     */
    private Handler handler;
    private final LocationListener locationListener;

    /**
     * Builds the service connection, both click listeners, the main-thread handler and the
     * location listener. These are all fields that onCreate wires to views and services.
     */
    public ElbisSubway() {
        this.ListType = 0;
        this.mp = null;
        this.OrderTimer = null;
        this.GPSTimer = new Timer();
        this.MessageTimer = null;
        this.OrderSelectTimer = null;
        this.bRun = false;
        this.bBaecha = false;
        this.BeforeSeq = null;
        this.cancelOrder = new ArrayList();
        this.AllocOrder = new ORDER_ITEM();
        this.lTimeStart = 0L;
        this.nSelectIndex = -1;
        this.bLogin = false;
        this.nSetCurPos = 0;
        this.WifiMgr = null;
        this.receiverWifi = null;
        this.mapInavi = null;
        // When the service connects, the binder is wrapped as ISocketAidl and the service's worker
        // thread is started. bound is set even when StartThread throws, which keeps
        // HANDLER_MESSAGE_LOGIN_START from binding a second time.
        this.connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                ElbisSubway.this.service = pririmex.ElbisSubway.ISocketAidl.Stub.asInterface(binder);

                try {
                    ElbisSubway.this.service.StartThread();
                } catch (Exception e) {
                }

                ElbisSubway.this.bound = true;
            }

            // Fires only when the service process goes away unexpectedly. Clearing both fields
            // lets the next LOGIN_START message bind again.
            public void onServiceDisconnected(ComponentName className) {
                ElbisSubway.this.service = null;
                ElbisSubway.this.bound = false;
            }
        };
        // Handles only btnTruck. Outside DEFINE.TESTMODE it just shows a notice. In test mode it
        // first looks for a running "pririmex.truck" process and brings that app forward;
        // otherwise it asks before launching it.
        this.mTruckListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.btnTruck) {
                    if (!DEFINE.TESTMODE) {
                        Util.NotifyMessage(ElbisSubway.this, "알림", "현재 미지원 상태입니다.");
                    } else {
                        ActivityManager am = (ActivityManager) ElbisSubway.this.getSystemService("activity");
                        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
                        for (int i = 0; i < running.size(); i++) {
                            // Bring the truck app to the front if it is already running
                            if (running.get(i).processName.compareToIgnoreCase("pririmex.truck") == 0) {
                                ComponentName cn = new ComponentName("pririmex.truck", "pririmex.truck.Truck");
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.LAUNCHER");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setComponent(cn);
                                ElbisSubway.this.startActivity(intent);
                                return;
                            }
                        }

                        (new AlertDialog.Builder(ElbisSubway.this)).setTitle("화물 전환").setMessage("프로그램을 실행하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    ComponentName cn = new ComponentName("pririmex.truck", "pririmex.truck.Truck");
                                    Intent intent = new Intent("android.intent.action.MAIN");
                                    intent.addCategory("android.intent.category.LAUNCHER");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    intent.setComponent(cn);
                                    ElbisSubway.this.startActivity(intent);
                                } catch (Exception e) {
                                    try {
                                        (new AlertDialog.Builder(ElbisSubway.this)).setTitle("실행오류").setMessage("다운로드 하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    // Polling is stopped before the download starts.
                                                    // AccumulateTask restarts polling only for
                                                    // "ElbisSubway.apk", so after this download the
                                                    // order list stays stopped until another action
                                                    // restarts it.
                                                    ElbisSubway.this.SetStopOrder();
                                                    (new ElbisSubway.AccumulateTask("http://truck.example/Truck.apk", "Truck.apk")).execute(100);
                                                } catch (Exception e) {
                                                    Util.NotifyMessage(ElbisSubway.this, "알림", e + "");
                                                }
                                            }
                                        }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).create().show();
                                    } catch (Exception e1) {
                                        Util.NotifyMessage(ElbisSubway.this, "알림", e1 + "");
                                    }
                                }
                            }
                        }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create().show();
                    }
                }
            }
        };
        // Dispatches the bottom-bar buttons by view id. Buttons that change the visible list stop
        // order polling before they send their own request, so a late order reply cannot redraw a
        // hidden list.
        this.mClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    // Auto mode toggles only on the new-order list. The handler, not this
                    // listener, flips DATA.isAutoSearch and starts or stops polling.
                    case R.id.btnAuto:
                        if (ElbisSubway.this.ListType == DEFINE.LIST_NEW) {
                            if (!DATA.isAutoSearch) {
                                ElbisSubway.this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_AUTO);
                            } else {
                                ElbisSubway.this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_MENUAL);
                            }
                        }
                        break;
                    case R.id.btnBoard:
                        (new AlertDialog.Builder(ElbisSubway.this)).setTitle("공지 선택").setPositiveButton("센터 공지", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ElbisSubway.this.SetListType(DEFINE.LIST_BOARD);
                                ElbisSubway.this.SetStopOrder();
                                ElbisSubway.this.PST_BULLETIN_SEND();
                            }
                        }).setNegativeButton("그룹 공지", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ElbisSubway.this.SetListType(DEFINE.LIST_GROUP_BOARD);
                                ElbisSubway.this.SetStopOrder();
                                ElbisSubway.this.PST_BULLETIN_GROUP_SEND();
                            }
                        }).create().show();
                        break;
                    case R.id.btnComplete:
                        ElbisSubway.this.SetListType(DEFINE.LIST_COMPLETE);
                        ElbisSubway.this.SetStopOrder();
                        ElbisSubway.this.PST_COMPLETE_SEND();
                        break;
                    case R.id.btnCurPosName:
                        // Clears the chosen position in DATA and restores the default button
                        // texts.
                        ElbisSubway.this.SetPositionButtonDefault();
                        break;
                    // Opens the order map. DATA.USINGMAPVIEW stays true afterwards, so closing an
                    // order detail on the new-order list brings the map back to the front.
                    case R.id.btnGroupBoard: {
                        Log.d("PRIRIMEX", "Elbis Subway");
                        Intent intent = new Intent(ElbisSubway.this, OrderMapView.class);
                        DATA.USINGMAPVIEW = true;
                        Log.d("PRIRIMEX", "Elbis Subway");
                        ElbisSubway.this.startActivity(intent);
                        break;
                    }
                    // Polling stays stopped while the menu is open. onActivityResult restarts it
                    // on RESULT_OK, and closes the app on RESULT_CANCELED.
                    case R.id.btnMenu: {
                        ElbisSubway.this.SetStopOrder();
                        Intent intent = new Intent(ElbisSubway.this, CMenu.class);
                        ElbisSubway.this.startActivityForResult(intent, DEFINE.DLG_MENU);
                        break;
                    }
                    case R.id.btnNew:
                        // btnGroupBoard is disabled in onCreate and enabled only from here, so the
                        // map opens only after the new-order list has been shown once.
                        ElbisSubway.this.ClickButtonNew();
                        Button btnGroupBoard = (Button) ElbisSubway.this.findViewById(R.id.btnGroupBoard);
                        btnGroupBoard.setEnabled(true);
                        break;
                    case R.id.btnState: {
                        // The chosen station comes back through DLG_SELECT_STATION in
                        // onActivityResult.
                        Intent intent = new Intent(ElbisSubway.this, SelectStationNew.class);
                        ElbisSubway.this.startActivityForResult(intent, DEFINE.DLG_SELECT_STATION);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        this.handler = new Handler() {
            // Looks up both lists on every message because several cases need them; each case
            // below changes only views or DATA flags.
            public void handleMessage(Message msg) {
                ListView SharedList = (ListView) ElbisSubway.this.findViewById(R.id.SharedList);
                ListView OrderList = (ListView) ElbisSubway.this.findViewById(R.id.OrderList);
                String Time;
                Button OrderSel;
                switch (msg.what) {
                    // A socket failure ends the app only before the first login reply. After
                    // login, the same message is ignored.
                    case PROTOCOL.HANDLER_MESSAGE_SOCKET_NOT_EXCUTE:
                        if (!ElbisSubway.this.bLogin) {
                            (new AlertDialog.Builder(ElbisSubway.this)).setTitle("알림").setMessage("서버에 연결 할 수 없습니다.\n잠시 후 재실행 해주세요").setNeutralButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ElbisSubway.this.Close();
                                }
                            }).create().show();
                        }
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_LOGIN_START:
                        // Starts SocketService in the way the platform level allows: through a
                        // WorkManager job on SDK 31 and above, as a foreground service on 26 to
                        // 30, and as a plain started service below that. It then binds through the
                        // application context, which onDestroy also uses to unbind, since
                        // unbinding must go through the same context that bound.
                        Intent intent = new Intent(ElbisSubway.this, SocketService.class);
                        if (Build.VERSION.SDK_INT > 30) {
                            OneTimeWorkRequest workRequest = (new androidx.work.OneTimeWorkRequest.Builder(ServiceWorker.class)).addTag("Worker").build();
                            WorkManager.getInstance(ElbisSubway.this).enqueue(workRequest);
                        } else if (Build.VERSION.SDK_INT >= 26) {
                            ElbisSubway.this.startForegroundService(intent);
                        } else {
                            ElbisSubway.this.startService(intent);
                        }

                        if (!ElbisSubway.this.bound) {
                            ElbisSubway.this.getApplicationContext().bindService(new Intent(ElbisSubway.this, SocketService.class), ElbisSubway.this.connection, Context.BIND_AUTO_CREATE);
                        }
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_GPS_NO:
                    // Each location change also refreshes the clock text on btnMenu and writes the
                    // GPS state onto btnOrderSel.
                    case PROTOCOL.HANDLER_MESSAGE_GPS_OK:
                        Time = Util.getMonth(-1) + "-" + Util.getDay(-1) + " " + Util.getHour(-1) + ":" + Util.getMinute(-1) + "\n" + "메뉴";
                        Button btnMenu = (Button) ElbisSubway.this.findViewById(R.id.btnMenu);
                        btnMenu.setText(Time);
                        String GPSName = msg.what == PROTOCOL.HANDLER_MESSAGE_GPS_NO ? "GPS NO" : "GPS OK";
                        OrderSel = (Button) ElbisSubway.this.findViewById(R.id.btnOrderSel);
                        OrderSel.setText(GPSName);
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_ORDER_SEARCH:
                        // Shows the "searching" or "punched out" status text while an order
                        // request is in flight. PST_ORDER_RECV and SetStopOrder hide it again.
                        TextView tv = (TextView) ElbisSubway.this.findViewById(R.id.tvOrderMsg);
                        if (DATA.getPunchOut()) {
                            tv.setText("퇴근한 상태입니다.");
                        } else {
                            tv.setText("오더 조회 중입니다.");
                        }

                        tv.setVisibility(View.VISIBLE);
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_COMPLETE_SEARCH:
                        // Clears the stale keys before the placeholder row appears, so a tap
                        // cannot send an old sequence number while the reply is pending.
                        ElbisSubway.this.CompleteData.clear();
                        SharedList.setAdapter(new ElbisSubway.LodingAdapter("완료 조회 중 입니다.", OrderList.getHeight()));
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_BOARD_SEARCH:
                    case PROTOCOL.HANDLER_MESSAGE_GROUPBOARD_SEARCH:
                        ElbisSubway.this.BulletinData.clear();
                        SharedList.setAdapter(new ElbisSubway.LodingAdapter("게시 조회 중 입니다.", SharedList.getHeight()));
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_LOGIN_ERROR:
                        // Closes the login spinner. removeDialog discards it, so a later
                        // showDialog builds a fresh one through onCreateDialog. Successful paths
                        // send this same message just to close the spinner.
                        ElbisSubway.this.progressDialog.dismiss();
                        ElbisSubway.this.removeDialog(DEFINE.DIALOG_PROGRESS_SHOW_LOGIN);
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_AUTO:
                        // Only the button text and the flag change here; SetStartOrder itself does
                        // nothing unless the new-order list is showing.
                        OrderSel = (Button) ElbisSubway.this.findViewById(R.id.btnAuto);
                        OrderSel.setText("자동");
                        ElbisSubway.this.SetStartOrder();
                        DATA.isAutoSearch = true;
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_MENUAL:
                        OrderSel = (Button) ElbisSubway.this.findViewById(R.id.btnAuto);
                        OrderSel.setText("정지");
                        ElbisSubway.this.SetStopOrder();
                        DATA.isAutoSearch = false;
                        break;
                    case PROTOCOL.HANDLER_MESSAGE_ORDERSELECT:
                        OrderSel = (Button) ElbisSubway.this.findViewById(R.id.btnOrderSel);
                        OrderSel.setEnabled(true);
                        break;
                    case PROTOCOL.HANDLER_GPS_TIMER_START:
                        // Self-repeating GPS loop: it sends one GPS packet and reposts itself two
                        // seconds later. removeMessages keeps at most one pending copy, so
                        // starting the loop again does not double its rate.
                        ElbisSubway.this.PST_GPS_DATA_SEND();
                        ElbisSubway.this.handler.removeMessages(PROTOCOL.HANDLER_GPS_TIMER_START);
                        ElbisSubway.this.handler.sendEmptyMessageDelayed(PROTOCOL.HANDLER_GPS_TIMER_START, 2000L);
                }

            }
        };
        // Every fix goes to GpsChanged. A disabled provider calls GpsChanged(null), which zeroes
        // the stored position and shows "GPS NO".
        this.locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                ElbisSubway.this.GpsChanged(location);
            }

            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            public void onProviderEnabled(String s) {
            }

            public void onProviderDisabled(String s) {
                ElbisSubway.this.GpsChanged(null);
            }
        };
    }

    /**
     * Sets up the screen, location updates and every click handler. getSystemCheck starts the
     * chain that leads to login.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restart through the launcher intent when started any other way
        if (this.getIntent().getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
            // The relaunch below sets exactly the two flags the check expects, so the new instance
            // takes the else branch. An intent with any other flag set, or with one missing, makes
            // this instance end itself first.
            this.finish();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = this.getComponentName();
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            this.startActivity(intent);
        } else {
            this.setContentView(R.layout.main);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Receives every reply and error that the socket service broadcasts under the
            // "SUBMAIN" action. On SDK 31 and above it is registered as not exported, so only
            // broadcasts from inside the app reach it.
            this.receiver = new SocketRecv();
            if (Build.VERSION.SDK_INT >= 31) {
                this.registerReceiver(this.receiver, new IntentFilter("SUBMAIN"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.receiver, new IntentFilter("SUBMAIN"));
            }

            this.getSystemCheck();
            // OptionFile must be set before getRegistry, which reads every saved display option
            // into DATA.
            this.OptionFile = PreferenceManager.getDefaultSharedPreferences(this);
            this.getRegistry();
            if (DATA.bFirstTime) {
                // On first creation, the order header and list are stretched to the full screen
                // width in pixels. The seek bar then adds or removes pixels from these widths.
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                LinearLayout OrderHeader = (LinearLayout) this.findViewById(R.id.LinearLayout02);
                ListView OrderList = (ListView) this.findViewById(R.id.OrderList);
                OrderHeader.getLayoutParams().width = metrics.widthPixels;
                OrderList.getLayoutParams().width = metrics.widthPixels;
                DATA.bFirstTime = false;
            }

            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_FINE);
            c.setPowerRequirement(Criteria.POWER_LOW);
            c.setAltitudeRequired(false);
            c.setBearingRequired(false);
            c.setSpeedRequired(false);
            c.setCostAllowed(false);
            LocationManager lm = (LocationManager) this.getSystemService("location");
            lm.getBestProvider(c, true);

            // Updates are requested every 60 seconds or every 1 metre from both providers, even
            // after the GPS-disabled alert is shown. If the call throws, for example for a missing
            // provider or permission, the exception is swallowed and no fixes arrive.
            try {
                if (!lm.isProviderEnabled("gps")) {
                    this.CreateGPSDisabledAlert();
                }

                lm.requestLocationUpdates("network", 60000L, 1.0F, this.locationListener);
                lm.requestLocationUpdates("gps", 60000L, 1.0F, this.locationListener);
            } catch (Exception e) {
            }

            TextView tv = (TextView) this.findViewById(R.id.tvPage);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            tv = (TextView) this.findViewById(R.id.tvPageDown);
            // The page arrows stay within 1..TotalPage and only update the label; the page itself
            // is fetched by the next poll, which sends NowPage.
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ElbisSubway.this.NowPage > 1) {
                        --ElbisSubway.this.NowPage;
                    }

                    TextView p = (TextView) ElbisSubway.this.findViewById(R.id.tvPage);
                    p.setText(ElbisSubway.this.NowPage + " / " + ElbisSubway.this.TotalPage);
                }
            });
            tv = (TextView) this.findViewById(R.id.tvPageUp);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ElbisSubway.this.NowPage < ElbisSubway.this.TotalPage) {
                        ++ElbisSubway.this.NowPage;
                    }

                    TextView p = (TextView) ElbisSubway.this.findViewById(R.id.tvPage);
                    p.setText(ElbisSubway.this.NowPage + " / " + ElbisSubway.this.TotalPage);
                }
            });
            Button btnAuto = (Button) this.findViewById(R.id.btnAuto);
            btnAuto.setOnClickListener(this.mClickListener);
            this.btnState = (Button) this.findViewById(R.id.btnState);
            this.btnState.setOnClickListener(this.mClickListener);
            this.btnCurPosName = (Button) this.findViewById(R.id.btnCurPosName);
            this.btnCurPosName.setOnClickListener(this.mClickListener);
            Button btnNew = (Button) this.findViewById(R.id.btnNew);
            btnNew.setOnClickListener(this.mClickListener);
            Button btnOrderSel = (Button) this.findViewById(R.id.btnOrderSel);
            btnOrderSel.setOnClickListener(this.mClickListener);
            Button btnComplete = (Button) this.findViewById(R.id.btnComplete);
            btnComplete.setOnClickListener(this.mClickListener);
            Button btnGroupBoard = (Button) this.findViewById(R.id.btnGroupBoard);
            btnGroupBoard.setOnClickListener(this.mClickListener);
            // Stays disabled until btnNew is pressed, since the map relies on the order list that
            // the new-order view fills.
            btnGroupBoard.setEnabled(false);
            Button btnBoard = (Button) this.findViewById(R.id.btnBoard);
            btnBoard.setOnClickListener(this.mClickListener);
            Button btnMenu = (Button) this.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(this.mClickListener);
            Button btnTruck = (Button) this.findViewById(R.id.btnTruck);
            btnTruck.setOnClickListener(this.mTruckListener);
            this.spDistance = (Spinner) this.findViewById(R.id.SpDistance);
            // Each order request converts the selected positions of these two spinners into a
            // distance and a count through Util.GetDistance and Util.GetOrderCount.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Distance, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spDistance.setAdapter(adapter);
            this.spDistance.setPrompt("거리를 선택하세요. \n(취소:뒤로가기)");
            this.spDistance.setPadding(5, 0, 0, 0);
            this.spCount = (Spinner) this.findViewById(R.id.SpOrderCount);
            ArrayAdapter<CharSequence> adapterSel = ArrayAdapter.createFromResource(this, R.array.OrderCount, android.R.layout.simple_spinner_item);
            adapterSel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spCount.setAdapter(adapterSel);
            this.spCount.setPrompt("건수를 선택하세요.\n(취소:뒤로가기)");
            this.spCount.setPadding(5, 0, 0, 0);
            this.OrderList = (ListView) this.findViewById(R.id.OrderList);
            this.OrderList.setDivider(null);
            // Scrolling past the first row re-arms the poll timer, and because SetStartOrder
            // cancels the pending poll first, the next refresh is pushed back by a full cycle
            // while the user reads the list.
            this.OrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (view.isShown()) {
                        if (firstVisibleItem > 0) {
                            ElbisSubway.this.SetStartOrder();
                        }
                    }

                }
            });
            this.OrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Positions past OrderData are empty filler rows, since OrderAdapter pads the list
                // to 11 rows, so taps on them are ignored.
                public void onItemClick(AdapterView<?> parent, View list, int position, long id) {
                    if (ElbisSubway.this.OrderData.size() > position) {
                        ElbisSubway.this.nSelectIndex = position;
                        ListView Orderlist = (ListView) ElbisSubway.this.findViewById(R.id.OrderList);
                        Orderlist.invalidateViews();
                        ElbisSubway.this.RequestOrder(position);
                    }

                }
            });
            ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
            SharedList.setDivider(null);
            // What a tap does depends on ListType. bRun stays set until the detail reply arrives,
            // which keeps one detail request in flight at a time.
            SharedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View list, int position, long id) {
                    switch (ElbisSubway.this.ListType) {
                        case DEFINE.LIST_COMPLETE:
                            if (ElbisSubway.this.CompleteData.size() > position && !ElbisSubway.this.bRun) {
                                ElbisSubway.this.bRun = true;
                                ElbisSubway.this.nSelectIndex = position;
                                ElbisSubway.this.PST_COMPLETE_DETAIL_SEND(ElbisSubway.this.CompleteData.get(position));
                            }
                            break;
                        case DEFINE.LIST_BOARD:
                        case DEFINE.LIST_GROUP_BOARD:
                            if (ElbisSubway.this.BulletinData.size() > position && !ElbisSubway.this.bRun) {
                                ElbisSubway.this.bRun = true;
                                ElbisSubway.this.nSelectIndex = position;
                                String seq = ElbisSubway.this.BulletinData.get(position);
                                ElbisSubway.this.PST_BULLETIN_DETAIL_SEND(seq);
                            }
                    }

                    ListView SharedList = (ListView) ElbisSubway.this.findViewById(R.id.SharedList);
                    SharedList.invalidateViews();
                }
            });
            SeekBar seekBar = (SeekBar) this.findViewById(R.id.sbOrderSize);
            seekBar.setProgress(DATA.widthIncrease);
            // Changes the width of the order columns in pixels. Example: a drag from 50 to 70
            // leaves nSetCurPos at 20, so both widths grow by 20 px, the new widths and progress
            // 70 are saved, and polling starts again.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ElbisSubway.this.nSetCurPos = seekBar.getProgress() - ElbisSubway.this.nSetCurPos;
                    ListView OrderList = (ListView) ElbisSubway.this.findViewById(R.id.OrderList);
                    OrderList.getLayoutParams().width += ElbisSubway.this.nSetCurPos;
                    LinearLayout OrderHeader = (LinearLayout) ElbisSubway.this.findViewById(R.id.LinearLayout02);
                    OrderHeader.getLayoutParams().width += ElbisSubway.this.nSetCurPos;
                    ElbisSubway.this.OrderList.setAdapter(new OrderAdapter(ElbisSubway.this, ElbisSubway.this.OrderData, ElbisSubway.this.OrderList.getHeight() / 10));
                    SharedPreferences.Editor OptionWrite = ElbisSubway.this.OptionFile.edit();
                    OptionWrite.putInt("ORDERWIDTH", OrderList.getLayoutParams().width);
                    OptionWrite.putInt("ORDERTITLEWIDTH", OrderHeader.getLayoutParams().width);
                    OptionWrite.putInt("SeekBarDef", seekBar.getProgress());
                    OptionWrite.commit();
                    ElbisSubway.this.SetStartOrder();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Polling is paused for the whole drag, and the starting progress is recorded
                    // so the drag's change can be computed when it ends.
                    ElbisSubway.this.SetStopOrder();
                    ElbisSubway.this.nSetCurPos = seekBar.getProgress();
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }
    }

    /**
     * Tears down timers, location updates, map connections and the socket service before the
     * broadcast receiver is unregistered.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.GPSTimer != null) {
            this.GPSTimer.cancel();
            this.GPSTimer = null;
        }

        // The order poll and the message alert stop with the screen, and so do its GPS updates
        if (this.OrderTimer != null) {
            this.OrderTimer.cancel();
            this.OrderTimer = null;
        }
        this.SetStopMessageTimer();
        ((LocationManager) this.getSystemService("location")).removeUpdates(this.locationListener);

        // Closes the connection that PST_LOGIN_RECV opens when DATA.isRousen() is true.
        if (DATA.isRousen() && DATA.rousen_service != null) {
            DATA.rousen_service.close();
        }

        try {
            if (DATA.isInaviAir() && this.mapInavi != null) {
                this.mapInavi.ExitMap();
                this.mapInavi.setUnBind();
            }
        } catch (Exception e) {
            Util.NotifyMessage(this, "아이나비 오류", "아이나비 해제에 실패했습니다");
        }

        // StopThread throws when service is null, for example after a failed login. The fallback
        // still unbinds and stops the service, and the error that unbindService raises when
        // nothing is bound is swallowed.
        try {
            this.service.StopThread();
            if (this.bound) {
                this.bound = false;
                this.getApplicationContext().unbindService(this.connection);
            }

            this.stopService(new Intent(this, SocketService.class));
        } catch (Exception e) {
            try {
                this.getApplicationContext().unbindService(this.connection);
                this.stopService(new Intent(this, SocketService.class));
            } catch (Exception e1) {
            }
        }

        if (this.isFinishing()) {
            ActivityManager actmanager = (ActivityManager) this.getSystemService("activity");
            actmanager.restartPackage(this.getPackageName());
        }

        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }

    }

    /**
     * Arms the next single poll, but only on the new-order list. Each order reply calls this
     * again, so polling is a chain. A cycle below 3000 ms is raised in DATA.UserInfo itself; for
     * example, a server value of 25 gives 2500 ms, which becomes 3000.
     */
    public void SetStartOrder() {
        if (this.ListType == DEFINE.LIST_NEW) {
            if (this.OrderTimer != null) {
                this.OrderTimer.cancel();
                this.OrderTimer = null;
            }

            this.OrderTimer = new Timer();
            this.bBaecha = true;
            TimerTask CancelTimerTask = new TimerTask() {
                public void run() {
                    ElbisSubway.this.PST_ORDER_SEND();
                }
            };
            if (DATA.UserInfo.nRequestCycle < 3000) {
                DATA.UserInfo.nRequestCycle = 3000;
            }

            this.OrderTimer.schedule(CancelTimerTask, DATA.UserInfo.nRequestCycle);
        }

    }

    /**
     * Hides the status text, blocks late order replies through bBaecha, and cancels any pending
     * poll. It touches a view, so callers run on the main thread.
     */
    public synchronized void SetStopOrder() {
        TextView tv = (TextView) this.findViewById(R.id.tvOrderMsg);
        tv.setVisibility(View.INVISIBLE);
        this.bBaecha = false;
        if (this.OrderTimer != null) {
            this.OrderTimer.cancel();
            this.OrderTimer = null;
        }

    }

    /**
     * Polling stops while the user decides and restarts on every refusal notice. A sequence number
     * of "0" is accepted only with state "11", and that case opens the attendance form of the
     * dialog. Punched-out users and state "99" orders are refused; any other order opens the
     * confirmation dialog with its details.
     */
    public void RequestOrder(int index) {
        this.SetStopOrder();
        ORDER_ITEM item = this.OrderData.get(index);
        if (item.sSeqNo.compareTo("0") == 0 && item.sState.compareTo("11") != 0) {
            Util.NotifyMessage(this, "알림", "☞ 배차하실 수 없습니다.\n\n [" + item.sStart + "]");
            this.SetStartOrder();
        } else if (DATA.UserInfo.bPunchOut == true) {
            Util.NotifyMessage(this, "배차 실패", "퇴근 상태에서는 배차 하실 수 없습니다.");
            this.SetStartOrder();
        } else if (item.sState.compareTo("99") == 0) {
            Util.NotifyMessage(this, "배차 실패", "배차 가능 거리를 초과한 오더입니다");
            this.SetStartOrder();
        } else if (item.sSeqNo.compareTo("0") == 0 && item.sState.compareTo("11") == 0) {
            Intent intent = new Intent(this, RequestOrder.class);
            intent.putExtra("OrderIndex", index);
            intent.putExtra("ATTENDANCE", true);
            this.startActivityForResult(intent, DEFINE.DLG_YESNO);
        } else {
            Intent intent = new Intent(this, RequestOrder.class);
            intent.putExtra("START", item.sStart);
            intent.putExtra("END", item.sEnd);
            intent.putExtra("CARKIND", item.sCarKind);
            intent.putExtra("ORDERMONEY", item.sMoney);
            intent.putExtra("ATTENDANCE", false);
            intent.putExtra("OrderIndex", index);
            intent.putExtra("STARTSIGUN", item.sStartSigun);
            intent.putExtra("ENDSIGUN", item.sEndSigun);
            this.startActivityForResult(intent, DEFINE.DLG_YESNO);
        }

    }

    /**
     * Any playing sound is released first, so only one MediaPlayer exists at a time. An unknown
     * index, or a null from MediaPlayer.create, leaves mp null, and the call that follows throws
     * into the empty catch, so nothing plays. MessageTimer's thread also calls this method.
     */
    public void playSound(int index) {
        try {
            if (this.mp != null) {
                this.mp.stop();
                this.mp.release();
                this.mp = null;
            }

            switch (index) {
                case DEFINE.SOUND_ORDER:
                    this.mp = MediaPlayer.create(this, R.raw.order);
                    break;
                case DEFINE.SOUND_BAECHA:
                    this.mp = MediaPlayer.create(this, R.raw.directbaecha);
                    break;
                case DEFINE.SOUND_MESSAGE:
                    this.mp = MediaPlayer.create(this, R.raw.message);
            }

            this.mp.setVolume(10.0F, 10.0F);
            this.mp.start();
        } catch (Exception e) {
        }

    }

    public void PST_MESSAGE_RECV(RecvPacket ReceiveData) {
        String[] strMessage = ReceiveData.COMMAND.split("\u0018");
        this.SetStartMessageTimer();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("알림");
        SpannableString s = new SpannableString(strMessage[1]);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        alert.setMessage(s);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ElbisSubway.this.SetStopMessageTimer();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // The message TextView exists only after show(), so the linkified text and the link
        // movement method are applied afterwards to make web links tappable.
        TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setText(s, TextView.BufferType.SPANNABLE);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setFocusable(false);
            tv.setLongClickable(false);
        }

        if (ReceiveData.SUB_TYPE == PROTOCOL.PST_SYSTEM_MESSAGE) {
            try {
                SendPacket sendPacket = new SendPacket();
                sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_MESSAGE_OK);
                sendPacket.AddString(strMessage[0]);
                sendPacket.AddRowDelimiter();
                sendPacket.Commit();
                this.service.DataSend(sendPacket, "SUBMAIN");
            } catch (Exception e) {
            }
        }

        this.SetStartOrder();
    }

    private void StartSocketService() {
        this.startService(new Intent(this, SocketService.class));
    }

    /**
     * Plays immediately and then every two seconds. A second message replaces the timer instead of
     * adding one, so the sound never stacks.
     */
    public void SetStartMessageTimer() {
        if (this.MessageTimer != null) {
            this.MessageTimer.cancel();
            this.MessageTimer = null;
        }

        this.MessageTimer = new Timer();
        TimerTask CancelTimerTask = new TimerTask() {
            public void run() {
                ElbisSubway.this.playSound(DEFINE.SOUND_MESSAGE);
            }
        };
        this.MessageTimer.schedule(CancelTimerTask, 0L, 2000L);
    }

    public void SetStopMessageTimer() {
        if (this.MessageTimer != null) {
            this.MessageTimer.cancel();
            this.MessageTimer = null;
        }

    }

    /**
     * Re-enables the button only when a timer was actually pending. It runs on the timer's thread,
     * so the change goes through the handler.
     */
    public void SetStopOrderSelectTimer() {
        if (this.OrderSelectTimer != null) {
            this.OrderSelectTimer.cancel();
            this.OrderSelectTimer = null;
            this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_ORDERSELECT);
        }

    }

    public void SetOrderSelectTimer() {
        if (this.OrderSelectTimer != null) {
            this.OrderSelectTimer.cancel();
            this.OrderSelectTimer = null;
        }

        this.OrderSelectTimer = new Timer();
        TimerTask CancelTimerTask = new TimerTask() {
            public void run() {
                ElbisSubway.this.SetStopOrderSelectTimer();
            }
        };
        this.OrderSelectTimer.schedule(CancelTimerTask, 1000L);
    }

    /**
     * Stores the position as integers in units of 1/360000 of a degree, with the cast truncating
     * toward zero. For example, a longitude of 127.0 becomes 45,720,000 and a latitude of 37.5
     * becomes 13,500,000. A null location zeroes both values.
     */
    public void GpsChanged(Location location) {
        if (location != null) {
            double dbLon = location.getLongitude();
            double dbLat = location.getLatitude();
            DATA.nLon = (int) (360000.0 * dbLon);
            DATA.nLat = (int) (360000.0 * dbLat);
            this.DisplayPosInfo(dbLon, dbLat);
            this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_GPS_OK);
        } else {
            DATA.nLat = 0;
            DATA.nLon = 0;
            this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_GPS_NO);
        }

    }

    /**
     * Finishes the activity, then starts the watcher that restarts the package once this process
     * is in the background.
     */
    public void Close() {
        this.finish();
        this.requestKillProcess(this);
    }

    /**
     * Handles the login reply in one of three ways: an invalid id shows the server text and the
     * phone number, then closes; an attendance-time error closes as well; any other reply is
     * parsed into the user profile and the session starts.
     */
    public void PST_LOGIN_RECV(RecvPacket ReceiveData) {
        this.bLogin = true;
        String[] strMessage;
        if (ReceiveData.ERROR != PROTOCOL.PE_INVALID_CID) {
            if (ReceiveData.ERROR == PROTOCOL.PE_ATTENDANCE_TIME) {
                // The spinner is dismissed through the handler only when it is still showing.
                if (this.progressDialog.isShowing()) {
                    this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_LOGIN_ERROR);
                }

                try {
                    this.service.StopThread();
                    this.service = null;
                    this.bound = false;
                } catch (Exception e) {
                }

                TelephonyManager tm = (TelephonyManager) this.getSystemService("phone");
                String tel = tm.getLine1Number() == null ? "" : tm.getLine1Number();
                tel = tel.length() < 3 ? "" : "0" + tel.substring(3);
                if (tel.length() < 10) {
                    tel = "01" + tel;
                }

                (new AlertDialog.Builder(this)).setTitle("로그인 실패").setMessage("출근 시간 초과 하였습니다.\n" + "프로그램을 종료 합니다").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ElbisSubway.this.Close();
                    }
                }).create().show();
            } else {
                strMessage = ReceiveData.COMMAND.split("\u0018");
                USERINFO stUserInfo = new USERINFO();
                stUserInfo.nRepaireMoney = Integer.parseInt(strMessage[2]);
                stUserInfo.nConnectCycle = 0;
                stUserInfo.bAutoRequest = true;
                stUserInfo.nRequestCycle = Integer.parseInt(strMessage[3]) * 100;
                stUserInfo.nGPSCycle = Integer.parseInt(strMessage[4]) * 1000;
                // "Y" enables position saving, and any other value disables it.
                if (strMessage[5].compareTo("Y") == 0) {
                    stUserInfo.bDisablePosSave = false;
                } else {
                    stUserInfo.bDisablePosSave = true;
                }

                if (strMessage[6].compareTo("1") == 0) {
                    stUserInfo.bYesSmall = true;
                } else {
                    stUserInfo.bYesSmall = false;
                }

                if (strMessage[7].compareTo("Y") == 0) {
                    stUserInfo.bUseVoiceChat = true;
                } else {
                    stUserInfo.bUseVoiceChat = false;
                }

                stUserInfo.bIsBluetoothPda = strMessage[8];
                String mac = strMessage[9];
                // A MAC of 12 or more characters is regrouped into colon-separated pairs, so
                // "001122AABBCC" becomes "00:11:22:AA:BB:CC". Shorter strings are stored
                // unchanged.
                if (mac.length() >= 12) {
                    mac = String.format("%s:%s:%s:%s:%s:%s", mac.substring(0, 2), mac.substring(2, 4), mac.substring(4, 6), mac.substring(6, 8), mac.substring(8, 10), mac.substring(10, 12));
                }

                stUserInfo.cBTMacAddr = mac;
                stUserInfo.cBTRandomNum = strMessage[10];
                if (strMessage[11].compareTo("Y") == 0) {
                    stUserInfo.bViewCard = true;
                } else {
                    stUserInfo.bViewCard = false;
                }

                if (strMessage[12].compareTo("Y") == 0) {
                    stUserInfo.bUseCard = true;
                } else {
                    stUserInfo.bUseCard = false;
                }

                if (strMessage[15].compareTo("Y") == 0) {
                    stUserInfo.bPunchOut = true;
                } else {
                    stUserInfo.bPunchOut = false;
                }

                stUserInfo.cGroupName = strMessage[16];
                // [17] is consulted only for the five DATA checks listed. For every other build,
                // attendance is always on.
                if (!DATA.isHan() && !DATA.isUnitedKorea() && !DATA.isPririmex() && !DATA.isWoori() && !DATA.isMP()) {
                    stUserInfo.bAttendance = true;
                } else if (Integer.parseInt(strMessage[17]) == 0) {
                    stUserInfo.bAttendance = false;
                } else {
                    stUserInfo.bAttendance = true;
                }

                stUserInfo.RunCancelTime = strMessage[19];
                if (strMessage[20].compareTo("N") == 0) {
                    stUserInfo.RunCancel = false;
                } else {
                    stUserInfo.RunCancel = true;
                }

                if (strMessage[21].compareTo("N") == 0) {
                    stUserInfo.isSignComplete = false;
                } else {
                    stUserInfo.isSignComplete = true;
                }

                // The version check runs only when the reply has more than 22 fields. A mismatch
                // stops the socket thread and shows an update prompt that cannot be cancelled, but
                // the rest of this method still runs.
                if (strMessage.length > 22 && strMessage[22].compareTo(DEFINE.GALEXYVERSION) != 0) {
                    try {
                        this.service.StopThread();
                        this.service = null;
                        this.bound = false;
                    } catch (Exception e) {
                    }

                    (new AlertDialog.Builder(this)).setTitle("업데이트").setMessage("새로운 프로그램이 발견되었습니다.\n업데이트를 수행합니다.").setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Order polling stops before the download. AccumulateTask restarts
                                // it when the download finishes, since the file name is
                                // "ElbisSubway.apk".
                                ElbisSubway.this.SetStopOrder();
                                ElbisSubway.this.GPSTimer.cancel();
                                ElbisSubway.this.GPSTimer = null;
                                File mysdcard = Environment.getExternalStorageDirectory();
                                File tempfile = new File(mysdcard, "ElbisSubway.apk");
                                if (tempfile.isFile()) {
                                    tempfile.delete();
                                }

                                (new ElbisSubway.AccumulateTask("http://apk.example/ElbisSubway.apk", "ElbisSubway.apk")).execute(100);
                            } catch (Exception e) {
                                Util.NotifyMessage(ElbisSubway.this, "알림", e + "");
                            }

                        }
                    }).create().show();
                }

                // The account fields are optional and are read only when the reply has more than
                // 24 fields.
                if (strMessage.length > 24) {
                    stUserInfo.requestAccount = strMessage[23];
                    stUserInfo.myCard = strMessage[24];
                }

                stUserInfo.niceRRN = strMessage[30];
                stUserInfo.niceName = strMessage[31];
                DATA.UserInfo.setUserInfo(stUserInfo);
                // Any value other than "Y" starts the identity chain: token request, token reply,
                // RRNActivity, the RRN_RESULT result, the certification send, and finally its
                // reply.
                if (!strMessage[29].equals("Y")) {
                    this.PST_NICE_TOKEN_VAL_SEND();
                }

                // Starts the GPS loop two seconds after login.
                this.handler.removeMessages(PROTOCOL.HANDLER_GPS_TIMER_START);
                this.handler.sendEmptyMessageDelayed(PROTOCOL.HANDLER_GPS_TIMER_START, 2000L);
                // The list type is set to the group board first. That way ClickButtonNew, which
                // acts only when the type is not LIST_NEW, does switch to the order list when
                // attendance is required.
                this.SetListType(DEFINE.LIST_GROUP_BOARD);
                if (!DATA.isAttendance()) {
                    this.PST_BULLETIN_GROUP_SEND();
                } else {
                    if (this.progressDialog.isShowing()) {
                        this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_LOGIN_ERROR);
                    }

                    this.ClickButtonNew();
                }

                try {
                    if (DATA.isRousen()) {
                        this.startActivity(DATA.ShowRousen());
                        if (DATA.isRousen()) {
                            DATA.rousen_service = new RousenServiceConnect(this) {
                                public void ReciveMessage(int what, int arg, Object obj) {
                                    if (obj != null) {
                                        boolean isPosAdmin = obj instanceof SI_POS_ADMIN;
                                    }
                                }
                            };
                        }
                    } else if (DATA.isInaviAir()) {
                        // The map serial comes from preferences. The instance is created and bound
                        // only once; onDestroy exits and unbinds it.
                        this.inSerail = this.OptionFile.getString("INAVISERIAL", "");
                        if (this.mapInavi == null) {
                            this.mapInavi = MapINavi.getInstance();
                            this.mapInavi.setInit(this, DATA.inAgencyID, DATA.inSolutionID, this.inSerail);
                            this.mapInavi.setBind();
                        }
                    }
                } catch (Exception e) {
                    Util.NotifyMessage(this, "알림", "설정 된 맵 파일을 로드 할 수 없습니다\n환경설정에서 \"지도없음\"으로 설정해 주세요");
                }

                try {
                    // If any of the three consents in [25]..[27] is "N", the agreement screen
                    // opens. RESULT_OK there sends the consent packet, and cancelling finishes the
                    // activity.
                    if (strMessage[25].equals("N") || strMessage[26].equals("N") || strMessage[27].equals("N")) {
                        Intent sendIntent = new Intent(this, AgreementMainDlgActivity.class);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        this.startActivityForResult(sendIntent, DEFINE.AGREEMENT_REQUEST);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strMessage = ReceiveData.COMMAND.split("\u0018");
            if (this.progressDialog.isShowing()) {
                this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_LOGIN_ERROR);
            }

            // The phone number is shown with its "+82" prefix turned into "0", so the user can
            // quote it.
            TelephonyManager tm = (TelephonyManager) this.getSystemService("phone");
            String tel = "";
            String line = tm.getLine1Number();
            if (line != null) {
                tel = line.trim();
                tel = tel.replace("+82", "0");
            }

            try {
                this.service.StopThread();
                this.service = null;
                this.bound = false;
            } catch (Exception e) {
            }

            (new AlertDialog.Builder(this)).setTitle("로그인 실패").setMessage(strMessage[0] + "\n" + tel).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ElbisSubway.this.Close();
                }
            }).create().show();
        }

    }

    public void PST_ORDER_RECV(RecvPacket ReceiveData) {
        // Replies are used only while the new-order list is showing and polling is on; others are
        // dropped without re-arming the timer.
        if (this.ListType == DEFINE.LIST_NEW && this.bBaecha) {
            try {
                TextView tv = (TextView) this.findViewById(R.id.tvOrderMsg);
                tv.setVisibility(View.INVISIBLE);
                ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
                ListView OrderList = (ListView) this.findViewById(R.id.OrderList);
                if (DATA.getPunchOut()) {
                    // A punched-out user sees an empty list, but polling continues so the list
                    // comes back once the status changes.
                    this.OrderData.clear();
                    OrderList.setAdapter(new OrderAdapter(this, this.OrderData, OrderList.getHeight() / 10));
                    this.SetStartOrder();
                    return;
                }

                this.DrawOrderTab();
                this.OrderData.clear();
                String[] strLine = ReceiveData.COMMAND.split(DEFINE.DELIMITER);
                // The first character of the header field is dropped, and the rest, in 100 ms
                // units, becomes the next poll cycle. A tail of "30" gives 3000 ms, which
                // SetStartOrder raises to 3000 if lower.
                DATA.UserInfo.nRequestCycle = Integer.parseInt(strLine[0].substring(1)) * 100;
                int i;
                // Attendance form: at most 13 fields with a sequence number of "0". It shows a
                // single row with the start text. Any index past the end of a shorter reply throws
                // into the catch below, which keeps polling.
                if (strLine.length > 3 && strLine.length <= 13 && strLine[6].compareTo("0") == 0) {
                    ORDER_ITEM Item = new ORDER_ITEM();
                    Item.sDis = strLine[1];
                    Item.sStart = strLine[2];
                    Item.sEnd = strLine[3];
                    Item.sCarKind = strLine[4];
                    Item.sMoney = strLine[5];
                    Item.sSeqNo = strLine[6];
                    Item.sState = strLine[7];
                    // [8] packs two digits: the tens become sWangBok and the units sFast, so 35
                    // gives "3" and "5". A single space means no value, and the item keeps its
                    // defaults.
                    if (strLine[8].compareTo(" ") != 0) {
                        i = Integer.parseInt(strLine[8]);
                        Item.sWangBok = "" + i / 10;
                        Item.sFast = "" + (i - Integer.parseInt(Item.sWangBok) * 10);
                    }

                    Item.sStartSigun = strLine[9];
                    Item.sEndSigun = strLine[10];
                    Item.sLon = strLine[11];
                    Item.sLat = strLine[12];
                    this.OrderData.add(Item);
                    this.playSound(DEFINE.SOUND_ORDER);
                    OrderList.setAdapter(new AttendanceAdapter(this, Item.sStart, OrderList.getHeight() / 10));
                    this.SetStartOrder();
                    return;
                }

                i = 0;

                // Each order takes 13 fields after the leading one
                for (; i + 13 < strLine.length - 1; i += 13) {
                    ORDER_ITEM Item = new ORDER_ITEM();
                    // Each pass reads strLine[i+1] to strLine[i+12] and then steps by 13. For a
                    // reply of length 29, the passes run at i=0 and i=13, reading fields 1-12 and
                    // 14-25, and i stops at 26.
                    int j = i + 1;
                    // A distance of "--" is stored as "99.9".
                    if (strLine[j].compareTo("--") == 0) {
                        Item.sDis = "99.9";
                    } else {
                        Item.sDis = strLine[j];
                    }

                    ++j;
                    Item.sStart = strLine[j];
                    ++j;
                    Item.sEnd = strLine[j];
                    ++j;
                    Item.sCarKind = strLine[j];
                    ++j;
                    Item.sMoney = strLine[j];
                    ++j;
                    Item.sSeqNo = strLine[j];
                    ++j;
                    Item.sState = strLine[j];
                    ++j;
                    // A non-numeric code throws NumberFormatException into the catch below, which
                    // discards the whole reply and keeps polling.
                    int nWangBok = Integer.parseInt(strLine[j]);
                    Item.sWangBok = "" + nWangBok / 10;
                    Item.sFast = "" + (nWangBok - Integer.parseInt(Item.sWangBok) * 10);
                    ++j;
                    Item.sStartSigun = strLine[j];
                    ++j;
                    Item.sEndSigun = strLine[j];
                    ++j;
                    Item.sLon = strLine[j];
                    ++j;
                    Item.sLat = strLine[j];
                    Item.sMoney = Util.DeleteDecimal(this, Item.sMoney);
                    this.OrderData.add(Item);
                }

                // 1 when the list holds an order that was not in the previous list
                int nNewOrder = 0;
                // New-order detection runs only when field [2] is not "0". The first list after
                // start always counts as new. binarySearch requires the sorted array, so the
                // previous sequence numbers are sorted before each lookup.
                if (strLine[2].compareTo("0") != 0) {
                    if (this.BeforeSeq == null) {
                        nNewOrder = 1;
                    } else {
                        Arrays.sort(this.BeforeSeq);

                        for (int j = 0; j < this.OrderData.size(); ++j) {
                            if (Arrays.binarySearch(this.BeforeSeq, this.OrderData.get(j).sSeqNo) < 0) {
                                nNewOrder = 1;
                                break;
                            }
                        }
                    }
                }

                // Only one sound plays. State "11" in [7] takes precedence, then [6] equal to "0"
                // with [3] not the destination label, and then a newly seen sequence number.
                if (this.OrderData.size() > 0) {
                    if (strLine[7].compareTo("11") == 0) {
                        this.playSound(DEFINE.SOUND_BAECHA);
                    } else if (strLine[6].compareTo("0") == 0 && strLine[3].compareTo("도착지") != 0) {
                        this.playSound(DEFINE.SOUND_ORDER);
                    } else if (nNewOrder == 1) {
                        this.playSound(DEFINE.SOUND_ORDER);
                    }
                }

                // Rebuilt even when the list is empty. An empty array is not null, so after an
                // empty page only orders that are missing from it count as new, which means every
                // order on the next page does.
                this.BeforeSeq = new String[this.OrderData.size()];

                for (int j = 0; j < this.OrderData.size(); ++j) {
                    this.BeforeSeq[j] = this.OrderData.get(j).sSeqNo;
                }

                // With no orders, the loop leaves i at 0, so this moves it to the field after the
                // header. The page numbers are then read from strLine[1] and strLine[2].
                if (this.OrderData.size() == 0) {
                    ++i;
                }

                // Page numbers are the two fields at the final i; in the length-29 example,
                // NowPage is strLine[26] and TotalPage is strLine[27].
                this.NowPage = Integer.parseInt(strLine[i]);
                ++i;
                this.TotalPage = Integer.parseInt(strLine[i]);
                tv = (TextView) this.findViewById(R.id.tvPage);
                tv.setText(this.NowPage + " / " + this.TotalPage);
                DATA.CopyOrderData = new ArrayList();
                // The second assignment makes DATA.CopyOrderData the same list object as
                // OrderData, so the map view sees every later clear and refill. The "SUBMAPVIEW"
                // broadcast tells it to redraw.
                DATA.CopyOrderData = this.OrderData;
                OrderList.setAdapter(new OrderAdapter(this, this.OrderData, OrderList.getHeight() / 10));
                Intent intent = new Intent("SUBMAPVIEW");
                this.sendBroadcast(intent);
                this.SetStartOrder();
            } catch (Exception e) {
                // Any parse failure drops the reply, hides the status text and keeps polling.
                Log.d("ERROR", "Order Recv Error");
                TextView tv = (TextView) this.findViewById(R.id.tvOrderMsg);
                tv.setVisibility(View.INVISIBLE);
                this.SetStartOrder();
            }

        }
    }

    /**
     * The placeholder row is posted first. If the send fails, including when service is null, the
     * placeholder stays because no reply will come.
     */
    public void PST_BULLETIN_SEND() {
        this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_BOARD_SEARCH);

        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_BULLETIN);
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    /**
     * seq is the whole raw record taken from BulletinData. The reply goes to
     * PST_BULLETIN_DETAIL_RECV, which clears bRun.
     */
    public void PST_BULLETIN_DETAIL_SEND(String seq) {
        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_BULLETIN_DETAIL);
            sendPacket.AddString(seq);
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    /**
     * Same flow as PST_BULLETIN_SEND, but asks for group bulletins. The reply takes the same
     * PST_BULLETIN_RECV path.
     */
    public void PST_BULLETIN_GROUP_SEND() {
        this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_GROUPBOARD_SEARCH);

        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_BULLETIN_GROUP);
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    /**
     * Changes visibility first and stores the new type afterwards, because the checks compare
     * against the old type. The order layout is shown only when moving to LIST_NEW from a larger
     * type; every other combination shows SharedList. Every tab is then reset and the current one
     * highlighted; the group board and truck tabs never get the "on" look.
     */
    public void SetListType(int type) {
        if (type == DEFINE.LIST_NEW && this.ListType > DEFINE.LIST_NEW) {
            LinearLayout OrderLayout = (LinearLayout) this.findViewById(R.id.OrderLayout);
            OrderLayout.setVisibility(View.VISIBLE);
            ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
            SharedList.setVisibility(View.INVISIBLE);
        } else if (type > DEFINE.LIST_NEW && this.ListType == DEFINE.LIST_NEW) {
            LinearLayout OrderLayout = (LinearLayout) this.findViewById(R.id.OrderLayout);
            OrderLayout.setVisibility(View.INVISIBLE);
            ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
            SharedList.setVisibility(View.VISIBLE);
        } else {
            LinearLayout OrderLayout = (LinearLayout) this.findViewById(R.id.OrderLayout);
            OrderLayout.setVisibility(View.INVISIBLE);
            ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
            SharedList.setVisibility(View.VISIBLE);
        }

        this.ListType = type;
        Button btnNew = (Button) this.findViewById(R.id.btnNew);
        btnNew.setBackgroundResource(R.drawable.order_off);
        Button btnComplete = (Button) this.findViewById(R.id.btnComplete);
        btnComplete.setBackgroundResource(R.drawable.order_off);
        Button btnBoard = (Button) this.findViewById(R.id.btnBoard);
        btnBoard.setBackgroundResource(R.drawable.order_off);
        Button btnTruck = (Button) this.findViewById(R.id.btnTruck);
        btnTruck.setBackgroundResource(R.drawable.order_off);
        Button btnOrderSel = (Button) this.findViewById(R.id.btnOrderSel);
        // btnOrderSel is enabled only on the new-order list; the GPS messages write their status
        // onto it.
        btnOrderSel.setEnabled(false);
        btnOrderSel.setBackgroundResource(R.drawable.ordersel_off);
        switch (this.ListType) {
            case DEFINE.LIST_NEW:
                btnNew.setBackgroundResource(R.drawable.order_on);
                btnOrderSel.setEnabled(true);
                btnOrderSel.setBackgroundResource(R.drawable.button);
                break;
            case DEFINE.LIST_COMPLETE:
                btnComplete.setBackgroundResource(R.drawable.order_on);
                break;
            case DEFINE.LIST_BOARD:
                btnBoard.setBackgroundResource(R.drawable.order_on);
        }

    }

    public void PST_BULLETIN_RECV(RecvPacket ReceiveData) {
        if (this.progressDialog.isShowing()) {
            this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_LOGIN_ERROR);
        }

        ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
        String[] strLine = ReceiveData.COMMAND.split("##\u0018");
        ArrayList<ListData> Data = new ArrayList();
        this.BulletinData.clear();

        for (int i = 0; i < strLine.length; ++i) {
            String[] strList = strLine[i].split("\u0018");
            if (strList.length < 3) {
                continue; // no notices, or not a whole notice
            }

            ListData temData = new ListData();
            temData.seqno = strList[0];
            temData.sFirst = strList[1];
            temData.sLast = strList[2];
            Data.add(temData);
            this.BulletinData.add(strLine[i]);
        }

        SharedList.setAdapter(new BulletinAdapter(this, Data, SharedList.getHeight() / 8));
    }

    /**
     * Clearing bRun lets the next bulletin tap send again. The whole parcelled reply goes to
     * CBoardDetail.
     */
    public void PST_BULLETIN_DETAIL_RECV(RecvPacket ReceiveData) {
        this.bRun = false;
        Intent intent = new Intent(this, CBoardDetail.class);
        intent.putExtra("DATA", ReceiveData);
        this.startActivity(intent);
    }

    /**
     * Text is red for an sFast of "3", and state "99" turns it back to black.
     */
    public int setOrderTextColor(String sFast, String sWangBok, String sState) {
        int rgb = Color.rgb(0, 0, 0);
        if (sFast.compareTo("3") == 0) {
            rgb = Color.rgb(255, 0, 0);
        }

        if (sState.compareTo("99") == 0) {
            rgb = Color.rgb(0, 0, 0);
        }

        return rgb;
    }

    /**
     * Later checks override earlier ones. Example: sFast "3" with sWangBok "3" is green, not
     * yellow. Any state "99" row is grey whatever the other codes. Index is the row's stripe
     * colour, used when no rule applies.
     */
    public int setOrderBackgroundColor(String sFast, String sWangBok, String sState, int Index) {
        int rgb = Index;
        if (sFast.compareTo("3") == 0) {
            rgb = Color.rgb(255, 255, 0);
        }

        if (sWangBok.compareTo("3") == 0) {
            rgb = Color.rgb(0, 255, 0);
        } else if (sWangBok.compareTo("5") == 0) {
            if (DATA.isFastFoot()) {
                rgb = Color.rgb(196, 242, 251);
            } else {
                rgb = Color.rgb(180, 180, 255);
            }
        }

        if (sState.compareTo("99") == 0) {
            rgb = Color.rgb(150, 150, 150);
        }

        return rgb;
    }

    /**
     * Usually runs on the OrderTimer thread, so the status text is shown through the handler. The
     * request carries the message number, the page, and the distance and count chosen in the
     * spinners.
     */
    public void PST_ORDER_SEND() {
        this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_ORDER_SEARCH);
        this.lTimeStart = System.currentTimeMillis();

        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_ORDER2);
            sendPacket.AddString(DATA.UserInfo.cSystemMsgNumber);
            sendPacket.AddInt(this.NowPage);
            sendPacket.AddInt(Util.GetDistance(this.spDistance.getSelectedItemPosition()));
            sendPacket.AddInt(Util.GetOrderCount(this.spCount.getSelectedItemPosition()));
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
            // No answer will come to schedule the next poll, so it is scheduled here
            this.SetStartOrder();
        }

    }

    /**
     * Polling stays stopped until PST_ALLOC_RECV shows the server's answer and restarts it.
     */
    public void PST_ALLOC_SEND(ORDER_ITEM stData) {
        this.AllocOrder = stData;

        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_ALLOC_REQUEST2);
            sendPacket.AddString(stData.sSeqNo);
            sendPacket.AddString(stData.sState);
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
            Log.d("ERROR", "PST_ALLOC_SEND");
        }

    }

    public void PST_ALLOC_RECV(RecvPacket ReceiveData) {
        Util.NotifyMessage(this, "배차 요청", ReceiveData.GetRecvPacketMsg());
        this.SetStartOrder();
    }

    /**
     * Sent with the "GPS" tag instead of "SUBMAIN", carrying three empty string fields.
     */
    public void PST_GPS_DATA_SEND() {
        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_DATA, PROTOCOL.PST_GPS_DATA);
            sendPacket.AddString("");
            sendPacket.AddString("");
            sendPacket.AddString("");
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "GPS");
        } catch (Exception e) {
        }

    }

    public void PST_COMPLETE_SEND() {
        this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_COMPLETE_SEARCH);

        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_COMPLETED_ORDER);
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    /**
     * Each record is 7 fields and reads [i] to [i+5]. Example: a length of 14 reads i=0 and i=7;
     * i=14 fails 20<=14. [0] becomes the detail key in CompleteData; [1] is a status code
     * converted by Util.StatusChange; [4] and [5] are the allocation and completion times. With no
     * records, the server message is shown.
     */
    public void PST_COMPLETE_RECV(RecvPacket ReceiveData) {
        ListView SharedList = (ListView) this.findViewById(R.id.SharedList);
        String[] strLine = ReceiveData.COMMAND.split("\u0018");
        ArrayList<ElbisSubway.ListDataQuick> Data = new ArrayList();
        this.CompleteData.clear();

        for (int i = 0; i + 6 <= strLine.length; i += 7) {
            this.CompleteData.add(strLine[i]);
            ElbisSubway.ListDataQuick temData = new ElbisSubway.ListDataQuick();
            temData.sStatus = Util.StatusChange(strLine[i + 1]);
            temData.sStart = strLine[i + 2];
            temData.sEnd = strLine[i + 3];
            temData.sAlloc = strLine[i + 4];
            temData.sComplete = strLine[i + 5];
            Data.add(temData);
        }

        if (this.CompleteData.size() <= 0) {
            Util.NotifyMessage(this, "오더 상세", ReceiveData.GetRecvPacketMsg());
        }

        SharedList.setAdapter(new CompleteAdapter(this, Data, SharedList.getHeight() / 8));
    }

    /**
     * The reply arrives as PST_D_ORDER_DETAIL2 and opens OrderDetail, whose result is handled
     * under DLG_ORDER_DETAIL.
     */
    public void PST_COMPLETE_DETAIL_SEND(String seqno) {
        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_ORDER_DETAIL2);
            sendPacket.AddString(seqno);
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    public void PST_COMPLETE_DETAIL_RECV(RecvPacket ReceiveData) {
        // Clears the busy flag first so the list accepts taps again, whichever way the reply turns
        // out.
        this.bRun = false;
        if (ReceiveData.TYPE == PROTOCOL.PT_ERROR) {
            Util.NotifyMessage(this, "배차에러", ReceiveData.GetRecvPacketMsg());
            this.SetStartOrder();
        } else {
            Intent intent = new Intent(this, OrderDetail.class);
            intent.putExtra("SUBORDERDETAIL", ReceiveData);
            this.startActivityForResult(intent, DEFINE.DLG_ORDER_DETAIL);
        }

    }

    /**
     * The back key is consumed on both press and release, so it never leaves this screen. Exits go
     * through Close or the menu.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyUp(keyCode, event);
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DEFINE.DIALOG_PROGRESS_SHOW_LOGIN:
                // Back on the login spinner asks no question: it shows a notice whose only button
                // closes the app. The press itself is consumed, and only the release triggers the
                // notice.
                this.progressDialog = new ProgressDialog(this) {
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
                    }

                    public boolean onKeyUp(int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ElbisSubway.this);
                            builder.setTitle("로그인 취소 하였습니다");
                            builder.setMessage("시간 지연으로 취소하였을 경우\r\n인터넷 연결 상태(3G 또는 H)가 움직이는 지 확인 해주시기 바랍니다").setCancelable(false).setNeutralButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ElbisSubway.this.Close();
                                }
                            });
                            builder.create().show();
                        }

                        return super.onKeyUp(keyCode, event);
                    }
                };
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setTitle("로그인중...");
                this.progressDialog.setMessage("로그인 취소 : 뒤로가기\r\n\r\n단말기 하단의 뒤로가기 버튼으로 로그인 취소 하실 수 있습니다");
                this.progressDialog.setCancelable(true);
                return this.progressDialog;
            default:
                return null;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The identity dialog finishes with RESULT_CANCELED from both of its buttons.
        if (requestCode == DEFINE.RRN_ERROR) {
            // niceExitCheck comes from the failed certification reply; "Y" means that dismissing
            // that dialog ends the app.
            if (DATA.UserInfo.niceExitCheck.equals("Y")) {
                this.Close();
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DEFINE.DLG_MENU:
                    // When the menu set DATA.bFirstTime, the saved column widths and seek bar
                    // position are applied again before the list is redrawn.
                    if (DATA.bFirstTime) {
                        SeekBar seekBar = (SeekBar) this.findViewById(R.id.sbOrderSize);
                        seekBar.setProgress(DATA.widthIncrease);
                        LinearLayout OrderHeader = (LinearLayout) this.findViewById(R.id.LinearLayout02);
                        ListView OrderList = (ListView) this.findViewById(R.id.OrderList);
                        OrderHeader.getLayoutParams().width = DATA.OrderTitleWidth;
                        OrderList.getLayoutParams().width = DATA.OrderWidth;
                        DATA.bFirstTime = false;
                    }

                    this.OrderList.setAdapter(new OrderAdapter(this, this.OrderData, this.OrderList.getHeight() / 10));
                    this.SetStartOrder();
                    break;
                case DEFINE.DLG_YESNO:
                    // The dialog returns the row index it was opened with. A missing or stale
                    // index just restarts polling instead of sending an allocation.
                    int Index = data.getIntExtra("OrderIndex", -1);
                    if (Index > -1 && this.OrderData.size() > Index) {
                        ORDER_ITEM stAllocData = this.OrderData.get(Index);
                        this.PST_ALLOC_SEND(stAllocData);
                    } else {
                        this.SetStartOrder();
                    }

                    DATA.isRequest = false;
                    break;
                case DEFINE.DLG_ORDER_DETAIL:
                    // A non-empty ORDERNUM is recorded with the current time. Then, by list type,
                    // polling restarts and the map is reopened if it was used, or the completed
                    // list is requested again.
                    String orderNum = data.getStringExtra("ORDERNUM");
                    if (orderNum != null && orderNum.length() > 0) {
                        CancelOrder order = new CancelOrder();
                        order.sSeq = orderNum;
                        order.lTick = System.currentTimeMillis();
                        this.cancelOrder.add(order);
                    }

                    switch (this.ListType) {
                        case DEFINE.LIST_NEW:
                            this.SetStartOrder();
                            if (DATA.USINGMAPVIEW) {
                                Intent mapIntent = new Intent(this, OrderMapView.class);
                                mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                this.startActivity(mapIntent);
                            }
                            break;
                        case DEFINE.LIST_COMPLETE:
                            this.PST_COMPLETE_SEND();
                    }
                    break;
                case DEFINE.DLG_SELECT_STATION:
                    String name = data.getStringExtra("STATIONNAME");
                    // The station screen returns the string "null" when nothing was chosen.
                    // Otherwise the labels are filled from the position it stored in DATA.
                    if ("null".equals(name)) {
                        break;
                    }

                    this.btnState.setText(DATA.posLine);
                    this.btnCurPosName.setText(DATA.posStation + "역 " + DATA.posExit + "번 출구");
                    Toast.makeText(this, "지역 설정 완료하였습니다", Toast.LENGTH_SHORT).show();
                    break;
                case DEFINE.AGREEMENT_REQUEST:
                    if (resultCode == RESULT_OK) {
                        this.PST_USERSINJEUNG_INSERT_SEND();
                        break;
                    }

                    if (resultCode == RESULT_CANCELED) {
                        this.finish();
                    }
                    break;
                case DEFINE.RRN_RESULT:
                    this.PST_UPDATE_JUMIN_CERTICATION_SEND();
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the menu ends the app, and cancelling the agreement finishes the
            // activity.
            switch (requestCode) {
                case DEFINE.DLG_MENU:
                    this.Close();
                    break;
                case DEFINE.AGREEMENT_REQUEST:
                    this.finish();
            }
        }

    }

    /**
     * Records consent to all three agreements; the agreement screen sends it only after RESULT_OK.
     */
    public void PST_USERSINJEUNG_INSERT_SEND() {
        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_USERSINJEUNG_INSERT);
            sendPacket.AddString("Y");
            sendPacket.AddString("Y");
            sendPacket.AddString("Y");
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    public void PST_USERSINJEUNG_INSERT_RECV(RecvPacket ReceiveData) {
        ReceiveData.COMMAND.split(DEFINE.DELIMITER);
        Toast.makeText(this, "동의 처리되었습니다.", Toast.LENGTH_SHORT).show();
    }

    public void PST_NICE_TOKEN_VAL_SEND() {
        try {
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_NICE_TOKEN_VAL);
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    /**
     * Reply fields: [0] is the token and [3] the id; the target message is [1]+[2]+[0], each
     * trimmed. The key is the digest's first 32 bytes, the IV runs from length-15 to the end, and
     * the HMAC key from length-31 to the end. The NAME and RRN values already stored at login are
     * then handed to RRNActivity.
     */
    public void PST_NICE_TOKEN_VAL_RECV(RecvPacket ReceiveData) {
        try {
            String[] strMessage = ReceiveData.COMMAND.split(DEFINE.DELIMITER);
            String niceTargetMessage = strMessage[1].trim() + strMessage[2].trim() + strMessage[0].trim();
            DATA.UserInfo.niceTargetMessage = niceTargetMessage;
            DATA.UserInfo.niceToken = strMessage[0].trim();
            DATA.UserInfo.niceTokenValId = strMessage[3].trim();

            try {
                String digest = SHA256.NiceBase64(niceTargetMessage);
                DATA.UserInfo.niceKey = SHA256.SubstringByBytes(digest, 0, 32);
                DATA.UserInfo.niceIv = SHA256.SubstringByBytes(digest, digest.length() - 15, digest.length());
                DATA.UserInfo.niceHmac = SHA256.SubstringByBytes(digest, digest.length() - 31, digest.length());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            Intent sendIntent = new Intent(this, RRNActivity.class);
            sendIntent.putExtra("RRN", DATA.UserInfo.niceRRN);
            sendIntent.putExtra("NAME", DATA.UserInfo.niceName);
            this.startActivityForResult(sendIntent, DEFINE.RRN_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The HMAC covers the token id followed by both encrypted values, each trimmed, and is sent
     * along with the id and the two ciphertexts. Both ciphertexts are computed twice from the same
     * inputs.
     */
    public void PST_UPDATE_JUMIN_CERTICATION_SEND() {
        try {
            String niceSelfAuthResult = DATA.UserInfo.niceTokenValId.trim() + SHA256.NiceEncrypt(DATA.UserInfo.niceRRN, DATA.UserInfo.niceKey, DATA.UserInfo.niceIv, false).trim() + SHA256.NiceEncrypt(DATA.UserInfo.niceName, DATA.UserInfo.niceKey, DATA.UserInfo.niceIv, true).trim();
            SendPacket sendPacket = new SendPacket();
            sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_UPDATE_JUMIN_CERTICATION);
            sendPacket.AddString(DATA.UserInfo.niceTokenValId);
            sendPacket.AddString(SHA256.NiceEncrypt(DATA.UserInfo.niceRRN, DATA.UserInfo.niceKey, DATA.UserInfo.niceIv, false));
            sendPacket.AddString(SHA256.NiceEncrypt(DATA.UserInfo.niceName, DATA.UserInfo.niceKey, DATA.UserInfo.niceIv, true));
            sendPacket.AddString(SHA256.HMAC256(niceSelfAuthResult, DATA.UserInfo.niceHmac));
            sendPacket.AddRowDelimiter();
            sendPacket.Commit();
            this.service.DataSend(sendPacket, "SUBMAIN");
        } catch (Exception e) {
        }

    }

    /**
     * "0" in [0] means success. Otherwise [0] and [1] fill the error dialog, and [2] decides
     * whether closing that dialog ends the app.
     */
    public void PST_UPDATE_JUMIN_CERTICATION_RECV(RecvPacket ReceiveData) {
        try {
            String[] strMessage = ReceiveData.COMMAND.split(DEFINE.DELIMITER);
            if (strMessage[0].equals("0")) {
                Toast.makeText(this, "본인인증 되었습니다.", Toast.LENGTH_SHORT).show();
            } else {
                DATA.UserInfo.niceExitCheck = strMessage[2];
                Intent sendIntent = new Intent(this, NiceCallDialogActivity.class);
                sendIntent.putExtra("phoneNumber", strMessage[0]);
                sendIntent.putExtra("message", strMessage[1]);
                this.startActivityForResult(sendIntent, DEFINE.RRN_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the saved options into DATA. "MapType" feeds DATA.setCity, and "MapType2" feeds
     * DATA.nMapType. If any stored value has the wrong type, the catch resets every option to its
     * default: all columns visible, progress 50 and widths of 370 px.
     */
    public void getRegistry() {
        try {
            DATA.nFontSize = this.OptionFile.getInt("FontSize", 0);
            DATA.bViewDis = this.OptionFile.getBoolean("ViewDistance", true);
            DATA.bViewEnd = this.OptionFile.getBoolean("ViewEnd", true);
            DATA.bViewCarKind = this.OptionFile.getBoolean("ViewCarKind", true);
            DATA.bViewMoney = this.OptionFile.getBoolean("ViewMoney", true);
            DATA.setCity(this.OptionFile.getInt("MapType", 0));
            DATA.nMapType = this.OptionFile.getInt("MapType2", 0);
            DATA.widthIncrease = this.OptionFile.getInt("SeekBarDef", 50);
            DATA.OrderWidth = this.OptionFile.getInt("ORDERWIDTH", 370);
            DATA.OrderTitleWidth = this.OptionFile.getInt("ORDERTITLEWIDTH", 370);
        } catch (Exception e) {
            DATA.nFontSize = 0;
            DATA.bViewDis = true;
            DATA.bViewEnd = true;
            DATA.bViewCarKind = true;
            DATA.bViewMoney = true;
            DATA.nMapType = 0;
            DATA.setCity(0);
            DATA.widthIncrease = 50;
            DATA.OrderWidth = 370;
            DATA.OrderTitleWidth = 370;
        }

    }

    /**
     * Acts only when switching from another list. An empty list is requested at once, with bBaecha
     * set so that the reply is accepted; a list already filled is shown again and refreshed after
     * one cycle.
     */
    public void ClickButtonNew() {
        if (this.ListType != DEFINE.LIST_NEW) {
            this.SetListType(DEFINE.LIST_NEW);
            if (this.OrderData.size() <= 0) {
                this.bBaecha = true;
                this.PST_ORDER_SEND();
            } else {
                this.SetStartOrder();
            }
        }

    }

    /**
     * Below SDK 8 the package is restarted at once. Otherwise a background thread keeps polling
     * the running processes and restarts the package once this process's importance reaches
     * IMPORTANCE_BACKGROUND or higher.
     */
    public void requestKillProcess(Context context) {
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            ActivityManager actmanager = (ActivityManager) context.getSystemService("activity");
            actmanager.restartPackage(this.getPackageName());
        } else {
            // Wait until this process has gone to the background, then restart the package
            (new Thread(new Runnable() {
                public void run() {
                    ActivityManager am = (ActivityManager) context.getSystemService("activity");
                    String myProcessName = ElbisSubway.this.getApplicationInfo().processName;

                    while (true) {
                        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();

                        for (ActivityManager.RunningAppProcessInfo appInfo : running) {
                            if (appInfo.processName.equals(myProcessName)) {
                                if (appInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                    am.restartPackage(ElbisSubway.this.getPackageName());
                                    break;
                                }

                                Thread.yield();
                                break;
                            }
                        }
                    }
                }
            }, "Process Killer")).start();
        }

    }

    /**
     * Header columns follow the same DATA flags that OrderAdapter uses to remove row cells, which
     * keeps the header aligned with the rows.
     */
    private void DrawOrderTab() {
        TextView tvDisT = (TextView) this.findViewById(R.id.tvDisT);
        TextView tvEndT = (TextView) this.findViewById(R.id.tvEndT);
        TextView tvMoneyT = (TextView) this.findViewById(R.id.tvMoneyT);
        LinearLayout divider1 = (LinearLayout) this.findViewById(R.id.LinearLayout05);
        LinearLayout divider2 = (LinearLayout) this.findViewById(R.id.LinearLayout06);
        LinearLayout divider3 = (LinearLayout) this.findViewById(R.id.LinearLayout08);
        if (!DATA.bViewDis) {
            tvDisT.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else if (DATA.bViewDis) {
            tvDisT.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        }

        if (!DATA.bViewEnd) {
            tvEndT.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else if (DATA.bViewEnd) {
            tvEndT.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }

        if (!DATA.bViewMoney) {
            tvMoneyT.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        } else if (DATA.bViewMoney) {
            tvMoneyT.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Converts bytes into a percentage: 512 of 2048 bytes gives 25. p*100 uses int arithmetic, so
     * it stays exact only below 21,474,837 bytes.
     */
    public void updateProgress(int p, int length) {
        if (length > 0) { // -1: the server sent no length
            this.mProgress.setProgress(p * 100 / length);
        }
    }

    /**
     * Joins the locality, sub-locality, thoroughfare and feature name with no separators into
     * DATA.satPosForRouting. When no address is found or the lookup throws, the previous value
     * stays.
     */
    private void DisplayPosInfo(double longitude, double latitude) {
        Geocoder geocoder = new Geocoder(this, Locale.KOREA);

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address addr = addresses.get(0);
                DATA.satPosForRouting = "";
                if (addr.getLocality() != null) {
                    DATA.satPosForRouting = DATA.satPosForRouting + addr.getLocality();
                }

                if (addr.getSubLocality() != null) {
                    DATA.satPosForRouting = DATA.satPosForRouting + addr.getSubLocality();
                }

                if (addr.getThoroughfare() != null) {
                    DATA.satPosForRouting = DATA.satPosForRouting + addr.getThoroughfare();
                }

                if (addr.getFeatureName() != null) {
                    DATA.satPosForRouting = DATA.satPosForRouting + addr.getFeatureName();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Clears the chosen position in DATA and restores the default button labels.
     */
    private void SetPositionButtonDefault() {
        DATA.setPos = false;
        DATA.POSX = 0;
        DATA.POSY = 0;
        this.btnState.setText("위치 설정");
        this.btnCurPosName.setText("설정 된 위치가 없습니다");
    }

    protected void onResume() {
        super.onResume();
        // receiverWifi exists only once requestLogin has run, so before that resume and pause
        // register nothing.
        if (this.receiverWifi != null) {
            this.registerReceiver(this.receiverWifi, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        }

    }

    protected void onPause() {
        super.onPause();
        if (this.receiverWifi != null) {
            try {
                // If receiverWifi was created after the last onResume, it was never registered,
                // and unregisterReceiver throws IllegalArgumentException, which is caught here.
                this.unregisterReceiver(this.receiverWifi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The alert cannot be dismissed without its button, which opens the location settings screen.
     */
    private void CreateGPSDisabledAlert() {
        AlertDialog.Builder gpsDisabledAlertBuilder = new AlertDialog.Builder(this);
        gpsDisabledAlertBuilder.setMessage("GPS 가 활성화 되어 있지 않습니다. 설정 창으로 이동합니다").setCancelable(false).setNeutralButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ElbisSubway.this.showGPSOptions();
            }
        });
        gpsDisabledAlertBuilder.create().show();
    }

    private void showGPSOptions() {
        Intent gpsOptionsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.startActivity(gpsOptionsIntent);
    }

    /**
     * A GET to the system check API. When the JSON has a contentUrl, that page opens and this
     * activity finishes without logging in. A null result or no contentUrl goes straight to login.
     */
    private void getSystemCheck() {
        ThreadTask<String, String> threadTask = new ThreadTask<String, String>() {
            protected String doInBackground(String url) {
                return HttpClient.httpGet(url);
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    Gson gson = new Gson();
                    SystemCheck systemCheck = gson.fromJson(result, SystemCheck.class);
                    if (systemCheck.contentUrl != null) {
                        Intent intent = new Intent(ElbisSubway.this, WebViewActivity.class);
                        intent.putExtra("url", "http://" + DEFINE.SERVER_IP + ":11510/" + systemCheck.contentUrl);
                        ElbisSubway.this.startActivity(intent);
                        ElbisSubway.this.finish();
                    } else {
                        ElbisSubway.this.requestLogin();
                    }
                } else {
                    ElbisSubway.this.requestLogin();
                }

            }

            protected void onPreExecute() {
            }
        };
        threadTask.execute("http://" + DEFINE.SERVER_IP + ":11510/" + DEFINE.SYSTEM_CHECK_API);
    }

    /**
     * Shows the login spinner and prepares the Wi-Fi objects. When Wi-Fi is on, it is switched off
     * and the service start waits 15 seconds; both Wi-Fi branches do the same apart from the
     * notice.
     */
    private void requestLogin() {
        this.showDialog(DEFINE.DIALOG_PROGRESS_SHOW_LOGIN);
        this.receiverWifi = new WifiReceiver();
        this.connMgr = (ConnectivityManager) this.getApplicationContext().getSystemService("connectivity");
        this.WifiMgr = (WifiManager) this.getApplicationContext().getSystemService("wifi");

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService("wifi");
        // Turn Wi-Fi off so the socket goes over mobile data, then start the service later
        if (wifiManager.isWifiEnabled()) {
            if (wifiManager.getConnectionInfo().getSSID() != null && wifiManager.getConnectionInfo().getSSID().length() > 0) {
                wifiManager.getConnectionInfo().getSSID();
                wifiManager.setWifiEnabled(false);
                this.handler.sendEmptyMessageDelayed(PROTOCOL.HANDLER_MESSAGE_LOGIN_START, 15000L);
                Toast.makeText(this, "와이파이 연결에서 무선 인터넷 연결로 교체 됩니다", Toast.LENGTH_SHORT).show();
            } else {
                wifiManager.setWifiEnabled(false);
                this.handler.sendEmptyMessageDelayed(PROTOCOL.HANDLER_MESSAGE_LOGIN_START, 15000L);
            }
        } else {
            this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_LOGIN_START);
        }

    }

    /**
     * Collects the latest scan results into sb as numbered text entries, each followed by a blank
     * line.
     */
    class WifiReceiver extends BroadcastReceiver {
        WifiReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            try {
                ElbisSubway.this.sb = new StringBuilder();
                ElbisSubway.this.wifiList = ElbisSubway.this.WifiMgr.getScanResults();

                for (int i = 0; i < ElbisSubway.this.wifiList.size(); ++i) {
                    ScanResult scanResult = ElbisSubway.this.wifiList.get(i);
                    ElbisSubway.this.sb.append(i + "\t : ");
                    ElbisSubway.this.sb.append(scanResult.toString());
                    ElbisSubway.this.sb.append("\n\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Downloads an APK into the app's Downloads folder with a progress dialog, then opens the
     * platform installer on it. Cancelling the dialog cancels the task and finishes the activity.
     */
    class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        String strUrl;
        String strFilName;

        protected AccumulateTask(String strUrl, String strFilName) {
            this.strUrl = strUrl;
            this.strFilName = strFilName;
        }

        /**
         * Runs on the main thread before the download. The progress dialog built here is shared
         * through mProgress with updateProgress and the dismissal in doInBackground.
         */
        protected void onPreExecute() {
            ElbisSubway.this.mValue = 0;
            ElbisSubway.this.mProgress = new ProgressDialog(ElbisSubway.this);
            ElbisSubway.this.mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            ElbisSubway.this.mProgress.setTitle("업데이트");
            ElbisSubway.this.mProgress.setMessage("다운로드중입니다...\n다운로드가  완료되면 (열기버튼 및 설치버튼)을 눌러 설치해주세요.");
            ElbisSubway.this.mProgress.setCancelable(false);
            ElbisSubway.this.mProgress.setProgress(0);
            ElbisSubway.this.mProgress.setButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ElbisSubway.AccumulateTask.this.cancel(true);
                    ElbisSubway.this.finish();
                }
            });
            ElbisSubway.this.mProgress.show();
        }

        protected Integer doInBackground(Integer... values) {
            ++ElbisSubway.this.mValue;
            boolean bDownloaded = false; // only a whole file goes to the installer
            if (ElbisSubway.this.mValue <= 100) {
                try {
                    URL url = new URL(this.strUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    File newFile = ElbisSubway.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    File outputFile = new File(newFile, this.strFilName);
                    // An existing file with the same name is removed, so the installer never sees
                    // leftover bytes from an earlier download.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    // The file, the stream and the connection are closed even when a read fails
                    try (FileOutputStream fos = new FileOutputStream(outputFile); InputStream is = conn.getInputStream()) {
                        int FileLength = conn.getContentLength();
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        int total = 0;

                        while ((len1 = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len1);
                            total += len1;
                            ElbisSubway.this.updateProgress(total, FileLength);
                        }

                        // Success means the length was unknown (-1) or every byte arrived. For
                        // example, 2048 of 2048 gives true, but a drop at 1500 gives false and
                        // installation is skipped.
                        bDownloaded = FileLength < 0 || total == FileLength;
                    } finally {
                        conn.disconnect();
                    }
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            this.publishProgress(ElbisSubway.this.mValue);
            ElbisSubway.this.mProgress.dismiss();
            if (!bDownloaded) {
                return -1; // onPostExecute tells the rider
            }

            File newFile = ElbisSubway.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File outputFile = new File(newFile, this.strFilName);
            Intent intent;
            if (Build.VERSION.SDK_INT >= 24) {
                // From SDK 24 the installer gets a content URI. Its authority is the package name
                // plus ".provider", which must match the FileProvider declared for the app. Older
                // platforms get a plain file URI.
                Uri apkURI = FileProvider.getUriForFile(ElbisSubway.this, ElbisSubway.this.getPackageName() + ".provider", outputFile);
                intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                intent.setData(apkURI);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ElbisSubway.this.startActivity(intent);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ElbisSubway.this.startActivity(intent);
            }

            // Order polling resumes only after the app's own update; other downloads leave it
            // stopped.
            if (this.strFilName.compareToIgnoreCase("ElbisSubway.apk") == 0) {
                ElbisSubway.this.SetStartOrder();
            }

            return ElbisSubway.this.mValue;
        }

        protected void onProgressUpdate(Integer... progress) {
            ElbisSubway.this.mProgress.setProgress(progress[0]);
        }

        protected void onPostExecute(Integer integer) {
            // Also discards the login spinner. A result of -1 shows the download-failed notice.
            ElbisSubway.this.removeDialog(DEFINE.DIALOG_PROGRESS_SHOW_LOGIN);
            if (integer < 0) {
                Util.NotifyMessage(ElbisSubway.this, "업데이트", "다운로드에 실패했습니다.\n재시도 해주세요");
            }
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Pairs an order number from the detail screen with the time it was recorded.
     */
    public class CancelOrder {
        public String sSeq;
        public long lTick;

        public CancelOrder() {
        }
    }

    /**
     * One row of the completed list, filled by PST_COMPLETE_RECV and drawn by CompleteAdapter.
     */
    public class ListDataQuick {
        public String sStatus;
        public String sStart;
        public String sEnd;
        public String sAlloc;
        public String sComplete;

        public ListDataQuick() {
        }
    }

    /**
     * One bulletin row: the sequence number and the two columns shown by BulletinAdapter.
     */
    public class ListData {
        public String seqno;
        public String sFirst;
        public String sLast;

        public ListData() {
        }
    }

    /**
     * Routes every "SUBMAIN" broadcast. A non-empty ERROR extra shows an alert that closes the
     * app; otherwise the RecvPacket in DATA is dispatched by SUB_TYPE. Types with no case are
     * ignored.
     */
    public class SocketRecv extends BroadcastReceiver {
        public SocketRecv() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SUBMAIN")) {
                Bundle bunde = intent.getExtras();
                String Error = bunde.getString("ERROR");
                if (Error != null && Error.length() > 0) {
                    if (ElbisSubway.this.progressDialog.isShowing()) {
                        ElbisSubway.this.handler.sendEmptyMessage(PROTOCOL.HANDLER_MESSAGE_LOGIN_ERROR);
                    }

                    (new AlertDialog.Builder(ElbisSubway.this)).setTitle("알림").setMessage(Error).setNeutralButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ElbisSubway.this.Close();
                        }
                    }).create().show();
                } else {
                    RecvPacket ReceiveData = bunde.getParcelable("DATA");
                    switch (ReceiveData.SUB_TYPE) {
                        case PROTOCOL.PST_SYSTEM_MESSAGE:
                        case PROTOCOL.PST_MESSAGE:
                            ElbisSubway.this.PST_MESSAGE_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_COMPLETED_ORDER:
                            ElbisSubway.this.PST_COMPLETE_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_BULLETIN:
                        case PROTOCOL.PST_BULLETIN_GROUP:
                            ElbisSubway.this.PST_BULLETIN_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_BULLETIN_DETAIL:
                            ElbisSubway.this.PST_BULLETIN_DETAIL_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_CONNECTION_CLOSE:
                            // The server ended the session, and the only button closes the app.
                            AlertDialog.Builder alert = new AlertDialog.Builder(ElbisSubway.this);
                            alert.setTitle("접속종료");
                            alert.setMessage(ReceiveData.GetRecvPacketMsg()).setNeutralButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ElbisSubway.this.Close();
                                }
                            }).create().show();
                            break;
                        case PROTOCOL.PST_D_ORDER2:
                            ElbisSubway.this.PST_ORDER_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_D_ORDER_DETAIL2:
                            ElbisSubway.this.PST_COMPLETE_DETAIL_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_ALLOC_REQUEST2:
                            ElbisSubway.this.PST_ALLOC_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_LOGIN_NEW:
                            ElbisSubway.this.PST_LOGIN_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_USERSINJEUNG_INSERT:
                            ElbisSubway.this.PST_USERSINJEUNG_INSERT_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_NICE_TOKEN_VAL:
                            ElbisSubway.this.PST_NICE_TOKEN_VAL_RECV(ReceiveData);
                            break;
                        case PROTOCOL.PST_UPDATE_JUMIN_CERTICATION:
                            ElbisSubway.this.PST_UPDATE_JUMIN_CERTICATION_RECV(ReceiveData);
                    }
                }

            }
        }
    }

    /**
     * A single placeholder row showing the given text, with a minimum height set so it fills the
     * area while a reply is pending.
     */
    public class LodingAdapter extends BaseAdapter {
        private String LodingMsg;
        private int Height;

        public LodingAdapter(String LodingMsg, int Height) {
            this.LodingMsg = LodingMsg;
            this.Height = Height;
        }

        public int getCount() {
            return 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ElbisSubway.this.getSystemService("layout_inflater");
                view = inflater.inflate(R.layout.loading, null);
            } else {
                view = convertView;
            }

            TextView tv = (TextView) view.findViewById(R.id.tvLodingMsg);
            tv.setText(this.LodingMsg);
            view.setMinimumHeight(this.Height);
            return view;
        }
    }

    /**
     * Ten striped rows with the text on the first row only; used for the attendance-form order.
     */
    public class AttendanceAdapter extends BaseAdapter {
        private Context context;
        private String Msg;
        private int RowSize;

        public AttendanceAdapter(Context context, String Msg, int RowSize) {
            this.context = context;
            this.Msg = Msg;
            this.RowSize = RowSize;
        }

        public int getCount() {
            return 10;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvMsg = (TextView) convertView;
            if (tvMsg == null) {
                tvMsg = new TextView(this.context);
            }

            int rgb = position % 2 == 0 ? Color.rgb(255, 255, 255) : Color.rgb(240, 240, 240);
            if (position <= 0) {
                tvMsg.setText(this.Msg);
            } else {
                tvMsg.setText("");
            }

            tvMsg.setTextSize(20.0F);
            tvMsg.setPadding(5, 0, 0, 0);
            tvMsg.setGravity(Gravity.CENTER_VERTICAL);
            tvMsg.setTextColor(Color.BLACK);
            tvMsg.setBackgroundColor(rgb);
            tvMsg.setMinimumHeight(this.RowSize);
            return tvMsg;
        }
    }

    /**
     * Always shows at least 11 rows, padding with empty ORDER_ITEMs, so the visible area stays
     * filled and taps on filler rows fall outside OrderData.
     */
    public class OrderAdapter extends BaseAdapter {
        private ArrayList<ORDER_ITEM> Data;
        private int RowSize;

        public OrderAdapter(Context context, ArrayList<ORDER_ITEM> OrderData, int RowSize) {
            this.Data = OrderData;
            this.RowSize = RowSize;
        }

        public int getCount() {
            return this.Data.size() >= 11 ? this.Data.size() : 11;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView Def1TextView = null;
            // A new row is inflated on every call because hidden columns are removed from the row
            // itself; a reused row could already be missing columns that should now show.
            LayoutInflater inflater = (LayoutInflater) ElbisSubway.this.getSystemService("layout_inflater");
            View sub = inflater.inflate(R.layout.ordersub, null);
            int rgb = position % 2 == 0 ? Color.rgb(255, 255, 255) : Color.rgb(240, 240, 240);
            ORDER_ITEM stData;
            if (position < this.Data.size()) {
                stData = this.Data.get(position);
            } else {
                stData = new ORDER_ITEM();
            }

            int FontSize = Util.getFontSize(DATA.nFontSize);
            Def1TextView = (TextView) sub.findViewById(R.id.tvStart);
            Def1TextView.setTextSize(FontSize);
            Def1TextView.setText(stData.sStart);
            Def1TextView.setBackgroundColor(rgb);
            Def1TextView.setTextColor(ElbisSubway.this.setOrderTextColor(stData.sFast, stData.sWangBok, stData.sState));
            Def1TextView.setBackgroundColor(ElbisSubway.this.setOrderBackgroundColor(stData.sFast, stData.sWangBok, stData.sState, rgb));
            TextView Def1TextView2 = (TextView) sub.findViewById(R.id.tvDis);
            LinearLayout divider = (LinearLayout) sub.findViewById(R.id.divider);
            if (!DATA.bViewDis) {
                LinearLayout ll = (LinearLayout) sub;
                ll.removeView(Def1TextView2);
                ll.removeView(divider);
            } else {
                Def1TextView2.setTextSize(FontSize);
                Def1TextView2.setText(stData.sDis);
                Def1TextView2.setTextColor(ElbisSubway.this.setOrderTextColor(stData.sFast, stData.sWangBok, stData.sState));
                Def1TextView2.setBackgroundColor(ElbisSubway.this.setOrderBackgroundColor(stData.sFast, stData.sWangBok, stData.sState, rgb));
            }

            TextView Def2TextView2 = (TextView) sub.findViewById(R.id.tvEnd);
            LinearLayout divider2 = (LinearLayout) sub.findViewById(R.id.divider2);
            if (!DATA.bViewEnd) {
                LinearLayout ll = (LinearLayout) sub;
                ll.removeView(Def2TextView2);
                ll.removeView(divider2);
            } else {
                Def2TextView2.setTextSize(FontSize);
                Def2TextView2.setText(stData.sEnd);
                Def2TextView2.setTextColor(ElbisSubway.this.setOrderTextColor(stData.sFast, stData.sWangBok, stData.sState));
                Def2TextView2.setBackgroundColor(ElbisSubway.this.setOrderBackgroundColor(stData.sFast, stData.sWangBok, stData.sState, rgb));
            }

            TextView Def4TextView2 = (TextView) sub.findViewById(R.id.tvMoney);
            LinearLayout divider4 = (LinearLayout) sub.findViewById(R.id.divider4);
            if (!DATA.bViewMoney) {
                LinearLayout ll = (LinearLayout) sub;
                ll.removeView(Def4TextView2);
                ll.removeView(divider4);
            } else {
                Def4TextView2.setTextSize(FontSize);
                Def4TextView2.setText(stData.sMoney);
                Def4TextView2.setTextColor(ElbisSubway.this.setOrderTextColor(stData.sFast, stData.sWangBok, stData.sState));
                Def4TextView2.setBackgroundColor(ElbisSubway.this.setOrderBackgroundColor(stData.sFast, stData.sWangBok, stData.sState, rgb));
            }

            return sub;
        }
    }

    /**
     * At least 10 rows, padded with empty entries. tvDis shows the first column and tvStart the
     * second, and recycled views are reused.
     */
    public class BulletinAdapter extends BaseAdapter {
        private ArrayList<ListData> Data;
        private int RowSize;

        public BulletinAdapter(Context context, ArrayList<ListData> Data, int RowSize) {
            this.Data = Data;
            this.RowSize = RowSize;
        }

        public int getCount() {
            return this.Data.size() >= 10 ? this.Data.size() : 10;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView Def1TextView = null;
            View sub;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ElbisSubway.this.getSystemService("layout_inflater");
                sub = inflater.inflate(R.layout.sharedsub, null);
            } else {
                sub = convertView;
            }

            int rgb = position % 2 == 0 ? Color.rgb(255, 255, 255) : Color.rgb(240, 240, 240);
            ListData stData;
            if (position < this.Data.size()) {
                stData = this.Data.get(position);
            } else {
                stData = new ListData();
            }

            Def1TextView = (TextView) sub.findViewById(R.id.tvDis);
            Def1TextView.setText(stData.sFirst);
            Def1TextView.setBackgroundColor(rgb);
            Def1TextView = (TextView) sub.findViewById(R.id.tvStart);
            Def1TextView.setText(stData.sLast);
            Def1TextView.setBackgroundColor(rgb);
            sub.setMinimumHeight(this.RowSize);
            return sub;
        }
    }

    /**
     * At least 10 rows. A row whose converted status equals "픽업" turns green across all five
     * cells; other rows use the alternating stripe.
     */
    public class CompleteAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<ElbisSubway.ListDataQuick> Data = new ArrayList();
        private int RowSize;

        public CompleteAdapter(Context context, ArrayList<ElbisSubway.ListDataQuick> Data, int RowSize) {
            this.context = context;
            this.Data = Data;
            this.RowSize = RowSize;
        }

        public int getCount() {
            return this.Data.size() >= 10 ? this.Data.size() : 10;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView Def1TextView = null;
            TextView Def2TextView = null;
            TextView Def3TextView = null;
            TextView Def4TextView = null;
            TextView Def5TextView = null;
            View sub;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ElbisSubway.this.getSystemService("layout_inflater");
                sub = inflater.inflate(R.layout.completesub, null);
            } else {
                sub = convertView;
            }

            int rgb = position % 2 == 0 ? Color.rgb(255, 255, 255) : Color.rgb(240, 240, 240);
            ElbisSubway.ListDataQuick stData;
            if (position < this.Data.size()) {
                stData = this.Data.get(position);
            } else {
                stData = new ElbisSubway.ListDataQuick();
            }

            Def1TextView = (TextView) sub.findViewById(R.id.tvState);
            Def1TextView.setText(stData.sStatus);
            Def2TextView = (TextView) sub.findViewById(R.id.tvStart);
            Def2TextView.setText(stData.sStart);
            Def3TextView = (TextView) sub.findViewById(R.id.tvEnd);
            Def3TextView.setText(stData.sEnd);
            Def4TextView = (TextView) sub.findViewById(R.id.tvAllocTime);
            Def4TextView.setText(stData.sAlloc);
            Def5TextView = (TextView) sub.findViewById(R.id.tvCompleteTime);
            Def5TextView.setText(stData.sComplete);
            if (stData.sStatus != null && stData.sStatus.compareTo("픽업") == 0) {
                rgb = Color.rgb(0, 255, 0);
            }

            Def1TextView.setBackgroundColor(rgb);
            Def2TextView.setBackgroundColor(rgb);
            Def3TextView.setBackgroundColor(rgb);
            Def4TextView.setBackgroundColor(rgb);
            Def5TextView.setBackgroundColor(rgb);
            sub.setMinimumHeight(this.RowSize);
            return sub;
        }
    }
}
