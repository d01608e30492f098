/*
 * Lets the user pick a line and then a station, asking the server through the bound SocketService
 * and taking replies on the SocketRecv receiver. As soon as the service connects, it requests the
 * lines for the current city and shows each one as a button. Tapping a button requests that line's
 * station names, which are handed to ListViewSearch. The station name that screen returns goes
 * back to this activity's caller with RESULT_OK, and the activity finishes.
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
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class SelectStationNew extends Activity {
	private SocketRecv receiver;	
	/**
	 * Holds the station names from the last reply, which are handed to ListViewSearch.
	 */
	private String stationList[];
	private WindowManager mWindowManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stationlist2);

        // 수신자 등록
        receiver = new SocketRecv();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          registerReceiver(receiver , new IntentFilter("SUBSELECTSTATION"), Context.RECEIVER_NOT_EXPORTED);
        }
        else{
          registerReceiver(receiver , new IntentFilter("SUBSELECTSTATION"));
        }

        // 서비스 바인딩
        if (!bound) {
            // bound starts false, so each new instance binds here. The first request waits for
            // onServiceConnected.
            bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }
	
	 private ISocketAidl service;
    private boolean bound;

    // 서비스에 대한 정보 
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = ISocketAidl.Stub.asInterface(iBinder);
            bound = true;

            // 지역 호선 정보를 얻기 위해서 서버와 통신을 시도한다.
            PST_GET_HOSUN();
        }

        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
        }
    };

    @Override
    protected void onDestroy() {
        // The service is unbound and the receiver unregistered before super.onDestroy runs. onCreate
        // always binds, so the binding is released even if it never connected or was lost.
        bound = false;
        unbindService(connection);

        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The tag is the line name text set in PST_GET_HOSUN_RECV.
            Object o = v.getTag();
             
            // 선택한 호선을 가져온다. 
            String line = "" + o;
            
            PST_GET_LINE(line);
            
            // posLine is stored for later screens. The request above uses the local value, so the
            // order of these two steps does not matter.
            DATA.posLine = line;
        }
    };
  
  private void PST_GET_HOSUN() {
      try {
          // 호선 정보를 얻기 위해서 서버와 통신을 시도한다.
          // 데이터를 이쁘게 Packeting한다.
          SendPacket pkt = new SendPacket();
          pkt.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_HOSUN);
          // Unlike SelectStation, the area is sent as an int, one more than DATA.getCity(). For
          // example, city 0 goes as 1.
          pkt.AddInt(DATA.getCity() + 1);	
          pkt.AddRowDelimiter();
          pkt.Commit();

          // A failure here is caught without a message, so no line buttons appear.
          service.DataSend(pkt, "SUBSELECTSTATION");
      } catch (Exception e) {
      }
  }
  private void PST_GET_HOSUN_RECV(RecvPacket rPacket) {
      // 지역 호선 정보를 표시한다. 
      String LINENUM[] = rPacket.COMMAND.split("" + (char) 0x18);
      
      // One button is made per line name, each tagged with its name and sharing mClickListener.
      // They are added to layout3.
      Button btnLine[] = new Button[LINENUM.length];
      
      LinearLayout ll = (LinearLayout) findViewById(R.id.layout3);
      LinearLayout ll2 = (LinearLayout) findViewById(R.id.layout4);
      
      for (int i = 0; i < LINENUM.length; i++) {
          LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            		  														  LinearLayout.LayoutParams.WRAP_CONTENT);

          btnLine[i] = new Button(this);
          btnLine[i].setText(LINENUM[i]);
          btnLine[i].setTag(LINENUM[i]);
          btnLine[i].setOnClickListener(mClickListener);    			
          // The size is in scaled pixels, the default unit of setTextSize.
          btnLine[i].setTextSize(30);

          // 테두리
          btnLine[i].setPadding(3,3,3,3);
          btnLine[i].setBackgroundColor(Color.rgb(0, 0, 0));
          btnLine[i].setTextColor(Color.rgb(255, 255, 255));

          ll.addView(btnLine[i], btnLayout);
      }	
  }    

  protected void onActivityResult(int requestCode, int resultCode,
		  						Intent data) 
  {
  	
  	// DEFINE.ACTIVITY_RESULT_USER_STATION_POS matches the request code used in PST_GET_LINE_RECV.
  	if (requestCode == DEFINE.ACTIVITY_RESULT_USER_STATION_POS) 
  	{
  		if (resultCode == RESULT_OK) 
  		{
  			String stationName = data.getStringExtra("STATIONNAME");
  			
  			// The literal text "null" counts as no choice, and the activity stays open.
  			if ("null".equals(stationName))
  			{
  				
  			}
  			else
  			{
  				// The chosen station name is copied onto the starting intent and returned with
  				// RESULT_OK.
  				Intent i = getIntent();

  				i.putExtra("STATIONNAME", data.getStringExtra("STATIONNAME"));
  				
  				setResult(RESULT_OK, i);
  				
  	        	// 이 창을 닫는다.					
  	      	  finish();
  			}
  		}
  	}
  	
  	super.onActivityResult(requestCode, resultCode, data);
  }

	private void PST_GET_LINE(String line)
	{
	    try 
	    {
	        // 각 호선에 대한 역정보를 얻기 위해 서버와 통신한다.
	    	// 데이터를 이쁘게 Packeting한다.
	    	SendPacket pkt = new SendPacket();
	    	pkt.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_STATION_NAME);
	    	pkt.AddInt(DATA.getCity() + 1);		// 지역
	    	pkt.AddString(line);		// 호선
	    	pkt.AddRowDelimiter();
	    	pkt.Commit();
	    	// Sub type PST_GET_STATION_NAME routes the reply to PST_GET_LINE_RECV through the
	    	// receiver.
	    	service.DataSend(pkt, "SUBSELECTSTATION");
	    } 
	    catch (Exception e) 
	    {
	    	Util.NotifyMessage(SelectStationNew.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
	    }
	}
	  
	private void PST_GET_LINE_RECV(RecvPacket rPacket)
	{
		// The 0x18-separated station names are passed to ListViewSearch under the key
		// "LINENUMBER", which here holds station names rather than a line number.
		stationList = rPacket.COMMAND.split(""+(char)0x18);
		
		Intent i = new Intent(this, ListViewSearch.class);

		i.putExtra("LINENUMBER", stationList);
		startActivityForResult(i, DEFINE.ACTIVITY_RESULT_USER_STATION_POS);    		  	
	}

	public class SocketRecv extends BroadcastReceiver
	{			
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("SUBSELECTSTATION"))
	        {
	            RecvPacket rPacket = intent.getExtras().getParcelable("DATA"); 

	            // Only sub types PST_GET_HOSUN and PST_GET_STATION_NAME are handled here. Any other reply is ignored.
	            switch(rPacket.SUB_TYPE)
	            {
            	  // [PT_REQUEST][PST_GET_HOSUN] 호선 정보를 요청했을 경우 올 수 있는 메시지
            	  case PROTOCOL.PST_GET_HOSUN:
				  PST_GET_HOSUN_RECV(rPacket);

				  break;

	              // [PT_REQUEST][PST_GET_STATION_NAME] 역 정보를 요청했을 경우 올 수 있는 메시지
	              case PROTOCOL.PST_GET_STATION_NAME:					  
					  PST_GET_LINE_RECV(rPacket);
					  break;     	            
	            }
	        }
		}
	}		
}
