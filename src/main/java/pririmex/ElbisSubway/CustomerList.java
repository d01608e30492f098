/*
 * Lists the customers from a search-result packet and requests one customer's details when a row
 * is tapped. onCreate binds the socket service, keeps the launch intent's "DATA" packet in recv
 * and posts a delayed handler message that parses it into CustomerData and installs a
 * CustomerAdapter. A tap sends a detail request through the bound service. The answer arrives as a
 * SUBCUSTOMERLIST broadcast, whose receiver either refills the list or opens CustomerDetail. The
 * back key is consumed, so Cancel is the way out.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomerList extends Activity {

    /* Runtime Variable */
    private ISocketAidl service;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onDestroy; still false
     * while onCreate runs.
     */
    private boolean bound;

    /* Class Variable */
    public class SocketRecv	extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent.getAction().equals( "SUBCUSTOMERLIST" ) )
            {
                RecvPacket recv = intent.getExtras().getParcelable("DATA");

                switch( recv.SUB_TYPE )
                {
                    // PST_SRHCUSTOMER_LIST refills the list. PST_CUSTOMER_BY_TELNO is a detail reply and opens CustomerDetail with
                    // the packet under "DATA". Any other sub type is reported as no result.
                    case PROTOCOL.PST_SRHCUSTOMER_LIST: PST_SRCHCUSTOMER_LIST(recv); break;
                    case PROTOCOL.PST_CUSTOMER_BY_TELNO:
                        Intent customer = new Intent(CustomerList.this, CustomerDetail.class);
                        customer.putExtra("DATA",recv);
                        startActivity(customer);
                        break;
                    default: Util.NotifyMessage(CustomerList.this, "알림", "검색 결과가 없습니다."); break;
                }
            }
        }
    }

    private SocketRecv receiver;
    private int nSelectIndex = -1;
    /**
     * Parsed records; the adapter holds a reference to this same list, so clearing and refilling
     * it changes what an existing adapter shows.
     */
    private ArrayList<CLIENTINFO> CustomerData = new ArrayList<CLIENTINFO>();
    RecvPacket recv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customerlist);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        LinearLayout LTitle = (LinearLayout)findViewById(R.id.LTitle);
        // Integer math widens the title row past the screen: a 720-pixel display gives 720 + 240 *
        // 2 = 1200, and the list below gets the same width.
        LTitle.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() +
                getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;

        ListView CustomerList = (ListView)findViewById(R.id.CustomerList);
        CustomerList.setDivider(null);
        CustomerList.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() +
                getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
        CustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter always shows at least 10 rows, padding with blanks; taps on padding
                // rows fall outside CustomerData and are ignored.
                if(CustomerData.size()  > position)
                {
                    nSelectIndex = position;
                    ListView CustomerList = (ListView)findViewById(R.id.CustomerList);
                    CustomerList.invalidateViews();
                    RequestCustomer(position);
                }
            }
        });


        //Service Connect
        if(!bound) bindService( new Intent( CustomerList.this, SocketService.class ), connection, Context.BIND_AUTO_CREATE );

        recv = getIntent().getParcelableExtra("DATA");
        // The adapter's row height is derived from the ListView height, which is 0 until the view
        // is laid out, so parsing is deferred by 100 ms instead of running inside onCreate.
        handler.sendEmptyMessageDelayed(0, 100);

        receiver = new SocketRecv();
        // On S and later the flag keeps broadcasts from other apps out.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            registerReceiver(receiver, new IntentFilter("SUBCUSTOMERLIST"),
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("SUBCUSTOMERLIST"));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so the binding is released even if it never connected or was lost
        bound = false;
        unbindService(connection);

        if(receiver != null) unregisterReceiver(receiver);
    }

    /**
     * The request is tagged "SUBCUSTOMERLIST", the same action this screen's receiver listens on,
     * and its case PST_CUSTOMER_BY_TELNO opens the detail screen. Any exception, including a null service before
     * binding, shows the notice below.
     */
    public void RequestCustomer(int index) {
        try {
            SendPacket sendData = new SendPacket();
            sendData.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CUSTOMER_BY_TELNO);			// 고객 상세 요청

            // Only the tapped record's customer code is sent; the click handler already checked
            // the index against CustomerData.
            sendData.AddString(CustomerData.get(index).cCustomerCode);	// 고객 코드 추가
            sendData.AddRowDelimiter();
            sendData.Commit();
            service.DataSend(sendData, "SUBCUSTOMERLIST");
        } catch (Exception e) {
            Util.NotifyMessage(this, "알림", "이름을 2자, 전화번호를 7자 이상 적어 주세요");
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its what value, parses the packet held in the recv field,
            // not a packet carried by the message.
            PST_SRCHCUSTOMER_LIST( recv );
        }
    };



    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on both key down and key up, so this screen closes only through
        // Cancel.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void PST_SRCHCUSTOMER_LIST(RecvPacket recv) {
        String token = (char)24 + "";
        // A negative limit keeps trailing empty strings, so blank last fields still count toward
        // the record layout.
        String[] CustomerList = recv.COMMAND.split(token, -1);
        CustomerData.clear();
        // Each record takes 5 fields and the loop needs one field beyond a record, so a payload
        // ending in the delimiter, 5n+1 fields, yields n records; 11 fields give records at 0 and
        // 5.
        for(int i = 0; i + 5 < CustomerList.length; i = i + 5) {
            CLIENTINFO CustomerInfo = new CLIENTINFO();
            CustomerInfo.cCustomerCode = CustomerList[i];
            CustomerInfo.cName = CustomerList[i + 1];
            CustomerInfo.cPhone = CustomerList[i + 2];
            CustomerInfo.cDeptName = CustomerList[i + 3];
            CustomerInfo.cCharge = CustomerList[i + 4];
            CustomerData.add(CustomerInfo);
        }
        ListView CustomerList1 = (ListView)findViewById(R.id.CustomerList);
        // Row height is one ninth of the list height, so 900 pixels gives rows at least 100 pixels
        // tall; each parse installs a new adapter.
        CustomerList1.setAdapter(new CustomerAdapter(this, CustomerData, CustomerList1.getHeight()/9));
    }

    public class CustomerAdapter extends BaseAdapter {
        private ArrayList<CLIENTINFO> Data;
        private int RowSize = 0;

        public CustomerAdapter(Context c, ArrayList<CLIENTINFO> Data1, int Size) {
            Data = Data1;
            RowSize = Size;
        }

        public int getCount() {
            // Never fewer than 10 rows; positions past the data are drawn from an empty
            // CLIENTINFO.
            if(Data.size() >= 10) return Data.size();
            return 10;
        }

        /**
         * The click handler works from the position alone, so no item or id is provided.
         */
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled; every text, size and color below is set on each call, so
            // nothing from an earlier row stays visible.
            if( convertView == null )
            {
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.customerlayout, null);
            }

            int color;
            if( position % 2 == 0 )
            {
                color = Color.rgb(255, 255, 255);
            }
            else
            {
                color = Color.rgb(245,245,245);
            }

            CLIENTINFO CustomerInfo;
            if(position < Data.size()) {
                CustomerInfo = Data.get(position);
            } else {
                CustomerInfo = new CLIENTINFO();
            }

            // Looked up from the global setting on every call, so a changed size applies the next
            // time rows are drawn.
            int size = Util.getFontSize(DATA.nFontSize);

            TextView tv1 = (TextView)convertView.findViewById(R.id.tvDis);
            tv1.setTextSize(size);
            tv1.setText(CustomerInfo.cName);
            tv1.setBackgroundColor(color);

            TextView tv2 = (TextView)convertView.findViewById(R.id.tvStart);
            tv2.setTextSize(size);
            tv2.setText(CustomerInfo.cPhone);
            tv2.setBackgroundColor(color);

            TextView tv3 = (TextView)convertView.findViewById(R.id.tvEnd);
            tv3.setTextSize(size);
            tv3.setText(CustomerInfo.cDeptName);
            tv3.setBackgroundColor(color);

            TextView tv4 = (TextView)convertView.findViewById(R.id.tvCarKind);
            tv4.setTextSize(size);
            tv4.setText(CustomerInfo.cCharge);
            tv4.setBackgroundColor(color);

            convertView.setMinimumHeight(RowSize);
            return convertView;
        }

    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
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




}
