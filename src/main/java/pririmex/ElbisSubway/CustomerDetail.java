/*
 * Shows one customer's details from a packet whose COMMAND holds fields split by character code
 * 24, and offers dial, route and position actions on them. onCreate parses the packet from the
 * launch intent through PST_CUSTOMER_DETAIL_RECV, which fills the text views, the cd record and
 * the target address that the button handlers read later. A SUBCUSTOMERDETAIL broadcast runs the
 * same parser again and overwrites them. Route and position taps pick one map path by testing
 * DATA's map-mode checks in a fixed order. The socket service bound in onCreate supplies service
 * for PST_SEND_POS, and the binding and receiver are released in onDestroy.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rousen.service.RousenServiceConnect;
import com.rousen.struct.SI_MOVE;
import com.rousen.struct.SI_ROUTE;

import pririmex.util.map.MapINavi;

import java.io.UnsupportedEncodingException;

public class CustomerDetail extends Activity {

    /* Runtime Variable */
    private ISocketAidl service;
    /**
     * Set only by the connection callbacks and cleared in onDestroy; binding completes
     * asynchronously, so it is still false while onCreate runs.
     */
    private boolean bound;

    /**
     * Address text used as the map destination or search query, built by PST_CUSTOMER_DETAIL_RECV
     * from fields 12, 13 and 5, or from field 5 alone.
     */
    private String target;

    private RousenServiceConnect rousen_service;

    /**
     * Assigned only when DATA.isInaviAir() is true in onCreate, and read only in the matching
     * branches of the route and position buttons.
     */
    private MapINavi mapINavi;

    private Handler mHandlerDelayedIntent;


    public class SocketRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver reads the packet under the extra key "Data", not "DATA". Only SUB_TYPE
            // PST_CUSTOMER_BY_TELNO is handled; other types are ignored.
            if (intent.getAction().equals("SUBCUSTOMERDETAIL")) {
                RecvPacket recv = intent.getExtras().getParcelable("Data");
                switch (recv.SUB_TYPE) {
                    case PROTOCOL.PST_CUSTOMER_BY_TELNO: PST_CUSTOMER_DETAIL_RECV(recv); break;
                }
            }
        }
    }

    /* Class Variable */
    private SocketRecv receiver;
    /**
     * Split fields of the current packet; null until PST_CUSTOMER_DETAIL_RECV runs, which onCreate
     * does before any button can be tapped.
     */
    String[] CustomerData = null;
    /**
     * Holds fields 0 to 9 of the current packet; the route and position buttons parse cd.nLon and
     * cd.nLat from it.
     */
    CLIENTDETAIL cd = new CLIENTDETAIL();
    /**
     * Kept as fields because the dial buttons read their text after the parser has filled them.
     */
    TextView tvCustomer4,tvCustomer5;

    RecvPacket recv;

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here and in onKeyDown, so the screen closes only through the
        // confirm button's finish().
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * onCreate always binds, so the binding is released even if it never connected or was lost.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bound = false;
        unbindService(connection);

        // The null check skips unregistering when the receiver was never assigned.
        if(receiver != null) unregisterReceiver(receiver);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerdetail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(!bound) bindService( new Intent( CustomerDetail.this, SocketService.class ), connection, Context.BIND_AUTO_CREATE );

        // The list screen puts the detail packet here under "DATA"; parsing it after
        // setContentView fills the views, cd and target before any click handler can read them.
        recv = getIntent().getParcelableExtra("DATA");
        PST_CUSTOMER_DETAIL_RECV(recv);

        if(DATA.isInaviAir()) {
            mapINavi = MapINavi.getInstance();
        }

        Button btnT1 = (Button)findViewById(R.id.btnTel1);
        btnT1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Numbers shorter than 7 characters are ignored, counted on the text as formatted
                // by Util.PhoneFormat; ACTION_DIAL only opens the dialer with the number filled
                // in.
                if (tvCustomer4.getText().length() < 7) {
                    return;
                }
                Uri uri = Uri.parse("tel:"+tvCustomer4.getText());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        Button btnT2 = (Button)findViewById(R.id.btnTel2);
        btnT2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tvCustomer5.getText().length() < 7) {
                    return;
                }
                Uri uri = Uri.parse("tel:"+tvCustomer5.getText());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });


        Button btnRoute = (Button)findViewById(R.id.Button03);
        btnRoute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The map modes are tested in this order and only the first true branch runs; if
                // none is true the tap does nothing.
                if (DATA.isNomap()) {
                    if (!DATA.setPos)// 디폴트
                    {
                        // With no station position, the start comes from satPosForRouting; null,
                        // empty or "0" stops routing with a notice asking to refresh the position.
                        if (DATA.satPosForRouting == null || DATA.satPosForRouting.compareTo("")==0 || DATA.satPosForRouting.compareTo("0")==0)
                        {
                            String str = "위치 좌표 수신이 되지 않아 길안내 실패하였습니다\r\n위치 좌표를 갱신해 주시기 바랍니다";
                            Util.NotifyMessage(CustomerDetail.this, "길안내 실패", str);
                            return;
                        }

                        // saddr is inserted as is while daddr is URI-encoded, since the address
                        // text may hold characters not valid in a query; hl=ko sets the page
                        // language.
                        Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+DATA.satPosForRouting+"&daddr="+Uri.encode(target)+"&hl=ko");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    else {
                        // With a station position set, the start is the station name plus "역" and
                        // the end is the address text built in target, encoded as a query value.
                        Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+DATA.posStation+"역"+"&daddr="+Uri.encode(target)+"&hl=ko");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                else if (DATA.isRousen())
                {
                    // Message 200 carries an SI_ROUTE built from the customer's coordinates, each
                    // passed through DATA.WGS84Format, scaled by 3.6864E6 and truncated to int;
                    // Integer.parseInt throws NumberFormatException if field 8 or 9 is not a plain
                    // integer.
                    DATA.rousen_service.SendMessage(200,
                            new SI_ROUTE(
                                    (int)(DATA.WGS84Format(Integer.parseInt(cd.nLon)) * 3.6864E6),	//목적지 경도
                                    (int)(DATA.WGS84Format(Integer.parseInt(cd.nLat)) * 3.6864E6),	//목적지 위도
                                    0, 0, 0, 0, 0, 0));

                    //로센 메인화면 호출
                    startActivity(DATA.ShowRousen());
                }
                else if (DATA.isInaviAir())
                {
                    // Longitude goes first here, while routeToDaumApp below takes latitude first.
                    mapINavi.runRouteAir(Integer.parseInt(cd.nLon), Integer.parseInt(cd.nLat));
                }
                else if (DATA.isDaumMap())
                {
                    // Util.ParseInt gets 0 as its second argument; the start is the device
                    // position held in DATA.nLat and DATA.nLon.
                    routeToDaumApp(Util.ParseInt(cd.nLat, 0), Util.ParseInt(cd.nLon, 0), DATA.nLat, DATA.nLon);
                }
            }
        });

        Button btnMyPos = (Button)findViewById(R.id.Button05);
        btnMyPos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DATA.isNomap()) {
                    // In the no-map mode this searches for the address text rather than asking for
                    // directions, so no start position is needed.
                    Uri uri = Uri.parse("http://maps.google.com/maps?f=d&q="+Uri.encode(target)+"&hl=ko");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
                else if (DATA.isRousen())
                {
                    //로센 메인화면 호출
                    startActivity(DATA.ShowRousen());

                    //로센 고객위치 표시
                    DATA.rousen_service.SendMessage(202,
                            new SI_MOVE(
                                    (int)(DATA.WGS84Format(Integer.parseInt(cd.nLon)) * 3.6864E6),	//경도
                                    (int)(DATA.WGS84Format(Integer.parseInt(cd.nLat)) * 3.6864E6)));	//위도
                }
                else if (DATA.isInaviAir())
                {
                    // Same longitude-then-latitude order as runRouteAir.
                    mapINavi.runPositionAir(Integer.parseInt(cd.nLon), Integer.parseInt(cd.nLat));
                }
                else if (DATA.isDaumMap())
                {
                    // Unlike the route branch, these fields go through Integer.parseInt, which
                    // throws on a non-numeric value.
                    ShowCustomerPositionToDaumApp(Integer.parseInt(cd.nLat), Integer.parseInt(cd.nLon));
                }
            }
        });

        Button btnSave = (Button)findViewById(R.id.Button06);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Reached only while the button is enabled, and it is disabled just below.
            PST_SEND_POS();
            }
        });

        // 위치 저장 버튼 비활성화
        btnSave.setEnabled(false);
        btnSave.setBackgroundResource(R.drawable.ordersel_off);

        Button btnConfirm = (Button)findViewById(R.id.Button04);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getIntent() is the launching intent, so putExtra replaces the RecvPacket stored
                // under "DATA" with the string "Message" before it is returned as the result.
                Intent intent = getIntent();
                intent.putExtra("DATA", "Message");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView tvStartArea = (TextView)findViewById(R.id.tvPositionDetail);
        // This view shows field 7, and the movement method lets long text scroll inside it.
        tvStartArea.setMovementMethod(new ScrollingMovementMethod());

        receiver = new SocketRecv();
        // On S and later the flag keeps broadcasts from other apps out; the action matches the one
        // SocketRecv checks.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            registerReceiver(receiver, new IntentFilter("SUBCUSTOMERDETAIL"),
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("SUBCUSTOMERDETAIL"));
        }
        if(!bound) bindService( new Intent( CustomerDetail.this, SocketService.class ), connection, Context.BIND_AUTO_CREATE );
    }

// 고객 위치 저장 버튼 클릭 함수
    public void PST_SEND_POS() {
        // A longitude below 1, such as 0 before any position is known, aborts with a notice and
        // sends nothing.
        if (DATA.nLon < 1) {
            Util.NotifyMessage(this, "오류", "GPS가 양호하지 않아 위치 저장에 실패하였습니다");
            return;
        }

        // CustomerData must already be parsed; field 1, the customer name, is placed before the
        // question.
        String str = CustomerData[1];
        str += "위치를 저장하시겠습니까?";
        Util.NotifyMessage(this, "알림", str);

        try {
            // Seven strings follow the type: code, phone, "*", longitude, latitude and two empty
            // strings, then a row delimiter and Commit; DataSend tags it "MAIN", not this screen's
            // "SUBCUSTOMERDETAIL".
            SendPacket sendData = new SendPacket();
            sendData.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CUST_POSITION);			// 고객 위치 저장 요청

            sendData.AddString(CustomerData[0]);		// 고객 코드 추가;
            sendData.AddString(CustomerData[4]);		// 고객 전화번호 추가;
            sendData.AddString("*");
            sendData.AddString("" + DATA.nLon);			// 경도 추가
            sendData.AddString("" + DATA.nLat);			// 위도 추가
            sendData.AddString("");
            sendData.AddString("");
            sendData.AddRowDelimiter();
            sendData.Commit();
            // While service is still null before binding completes, the exception ends in the
            // catch below and no packet is sent.
            service.DataSend(sendData, "MAIN");
        } catch (Exception e) {

        }
    }



    public void PST_CUSTOMER_DETAIL_RECV(RecvPacket recv) {
        // String.split without a limit drops trailing empty fields, so blank last fields shorten
        // the array; fields 0 to 9 must exist or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        CustomerData = recv.COMMAND.split((char)24 + "");										//구분자 24 split

        TextView tvCustomer1 = (TextView)findViewById(R.id.tvCustomer);		//고객명
        TextView tvCustomer2 = (TextView)findViewById(R.id.tvDivision);		//부서명
        TextView tvCustomer3 = (TextView)findViewById(R.id.tvManager);			//담당자
                                     tvCustomer4 = (TextView)findViewById(R.id.tvTel1);				//전화 번호1
                                     tvCustomer5 = (TextView)findViewById(R.id.tvTel2);				//전화 번호2
        TextView tvCustomer6 = (TextView)findViewById(R.id.tvPositionDetail);		//고객 위치
        TextView tvMileage = (TextView)findViewById(R.id.tvCMileage);
        TextView tvDongName = (TextView)findViewById(R.id.tvCDongName);		//동이름

        tvCustomer1.setText(CustomerData[1]);
        tvCustomer2.setText(CustomerData[2]);
        tvCustomer3.setText(CustomerData[3]);
        // Only the displayed text is formatted; cd.cPhone and the position packet keep the raw
        // field 4.
        tvCustomer4.setText(Util.PhoneFormat(CustomerData[4]));

        cd.nClientCode       = CustomerData[0]; // 고객코드
        cd.cName             = CustomerData[1]; // 명칭
        cd.cBusoe            = CustomerData[2]; // 부서명
        cd.cDamdang          = CustomerData[3]; // 담당자
        cd.cPhone            = CustomerData[4]; // 전화번호
        cd.cStart            = CustomerData[5]; // 주소
        cd.cEnd              = CustomerData[6]; // 상세위치
        cd.cLocation         = CustomerData[7]; // 위치지정(토막코드)
        cd.nLon              = CustomerData[8]; // 경도
        cd.nLat              = CustomerData[9]; // 위도


        // Fields 10 to 13 are optional and show blank when the array is too short; the dong name
        // needs both 12 and 13.
        if(CustomerData.length > 10) tvCustomer5.setText(Util.PhoneFormat(CustomerData[10]));
        else tvCustomer5.setText("");

        if(CustomerData.length > 11) tvMileage.setText(CustomerData[11]);
        else tvMileage.setText("");

        if(CustomerData.length > 13) tvDongName.setText(CustomerData[12] + " " + CustomerData[13]);
        else tvDongName.setText("");

        // Field 7 feeds both this scrolling view and cd.cLocation.
        tvCustomer6.setText(CustomerData[7]);

        try {
            // Joins fields 12, 13 and 5 with no separator, so "A", "B" and "C" give "ABC"; with
            // fewer than 14 fields the index throws and the catch falls back to field 5 alone.
            target = CustomerData[12]+CustomerData[13]+CustomerData[5];
        } catch (Exception e) {
            target = CustomerData[5];
        }

    }

    public void UserMapMessage(String StartAddress,String Lon, String Lat, String EndAddress) {
        // Explicit component, so only that activity can receive the intent; startActivity throws
        // ActivityNotFoundException if it is not installed.
        ComponentName cName= new ComponentName("com.skt.skaf.l001mtm091","com.skt.skaf.l001mtm091.l001mtm091");
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cName);
        // Builds start,+lon,+lat,end with each coordinate converted by toWGS84, so a Lon of
        // "45360000" appears as 126.0 and an unparsable one as -1.0.
        String uri=StartAddress+",+"+toWGS84(Lon)+",+"+toWGS84(Lat)+","+EndAddress;
        try {
            // The string is sent as EUC-KR bytes; if that charset is unsupported the platform
            // default encoding is used.
            intent.putExtra("com.skt.skaf.COL.URI",uri.getBytes("EUC-KR"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            intent.putExtra("com.skt.skaf.COL.URI",uri.getBytes());
        }
        intent.putExtra("com.skt.skaf.COL.REQUESTER", "com.example.apptoapp");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    public double toWGS84(String lonlat){
        long l_lonlat=0;
        try {
            // Parsing as long accepts values beyond int range; null or non-numeric input returns
            // -1.
            l_lonlat=Long.parseLong(lonlat);
        }catch (Exception e) {
            return -1;
        }
        // Floating-point division, so 45360000 gives 126.0.
        return l_lonlat/360000.0;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Until this runs service is null, so PST_SEND_POS cannot send anything.
            service = ISocketAidl.Stub.asInterface(binder);

            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the interface reference is dropped; the binding stays until onDestroy unbinds.
            service = null;

            bound = false;
        }
    };

    /**
     * 다음지도에 길안내 메세지를 보내준다.
     * @param nTLat 목적지 위도
     * @param nTLon 목적지 경도
     * @param nSLat 출발지 위도
     * @param nSLon 출발지 경도
     */
    private void routeToDaumApp(int nTLat, int nTLon, int nSLat, int nSLon)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Each integer is divided by 360000.0, so 13536000 becomes 37.6; sp is the start and ep
        // the end, latitude first in each, and by=CAR asks for driving directions.
        intent.setData(Uri.parse("daummaps://route?sp=" + nSLat/360000.0 + "," + nSLon/360000.0 + "&ep=" + nTLat/360000.0 + "," + nTLon/360000.0 + "&by=CAR"));
        startActivity(intent);
    }

    /**
     * 다음지도로 고객 위치를 조회함.
     * @param nTLat 고객 위도
     * @param nTLon 고객 경도
     */
	private void ShowCustomerPositionToDaumApp(int nTLat, int nTLon)
	{
 		Intent intent = new Intent(Intent.ACTION_VIEW);
 		intent.addCategory(Intent.CATEGORY_DEFAULT);
 		intent.addCategory(Intent.CATEGORY_BROWSABLE);
 		// Same conversion as routeToDaumApp, for a single latitude,longitude point with no start.
 		intent.setData(Uri.parse("daummaps://look?p="+nTLat/360000.0 + "," + nTLon/360000.0));
 		startActivity(intent);
	}

}
