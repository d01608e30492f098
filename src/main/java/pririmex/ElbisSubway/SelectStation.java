/*
 * Walks the user from a region through a line and a station to a station exit. It talks to the
 * server through the bound SocketService and takes every reply on the SocketRecv broadcast
 * receiver. Each step sends a PT_REQUEST packet, and the reply's sub type picks the *_RECV method
 * that opens the next screen: the NullPannel line picker, then a dialog of fourteen
 * initial-consonant buttons, then a dialog of station names, then a dialog of exits. Choices are
 * kept in shared DATA fields that later requests read back, so the steps must run in this order.
 * Picking an exit stores its coordinates and finishes with RESULT_OK.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SelectStation extends Activity {
    /**
     * The three dialogs are kept as fields so the click listeners can dismiss whichever one is
     * showing.
     */
    AlertDialog wordDialog,stationDialog,exitDialog;
    Button btnSeoul, btnDJ, btnDG, btnPS;
    
    String chooseLine;
    
    /**
     * Each array holds a reply split on the 0x18 separator: line names, station names and exit
     * records. sExit is also read by DisplayExit, where a null entry marks the end of the exit
     * list.
     */
    String[] sHosun, sLine, sExit;
    
    /**
     * listStation[i] holds the name, lon and lat of the exit in sExit[i]. mExitListener finds it
     * by the index stored in each exit button's tag.
     */
    LISTSTATION[] listStation;
    
    private SocketRecv receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selstate);
    
        // 수신자 등록
  		receiver = new SocketRecv();
  	  // From Android S on, the receiver is registered with RECEIVER_NOT_EXPORTED so it is not
  	  // exported to other apps. Its action is the same string passed to every DataSend call below,
  	  // which is how server replies arrive here.
  	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          registerReceiver(receiver , new IntentFilter("SUBSELECTSTATION"), Context.RECEIVER_NOT_EXPORTED);
        }
        else{
          registerReceiver(receiver , new IntentFilter("SUBSELECTSTATION"));
        }
  	    
        btnSeoul = (Button) findViewById(R.id.btnSO);
        btnDJ = (Button) findViewById(R.id.btnDJ);
        btnDG = (Button) findViewById(R.id.btnDG);
        btnPS = (Button) findViewById(R.id.btnPS);
        
        // All four region buttons share mClickListener, which tells them apart by view id.
        btnSeoul.setOnClickListener(mClickListener);
        btnDJ.setOnClickListener(mClickListener);
        btnDG.setOnClickListener(mClickListener);
        btnPS.setOnClickListener(mClickListener);
        
        // 서비스 바인딩
        if(!bound)
          bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onDestroy() 
    {
    		super.onDestroy();
    		
        // onCreate always binds, so the binding is released even if it never connected or was
        // lost.
        bound = false;
        unbindService(connection);
        
        if (receiver != null)
        {
          unregisterReceiver(receiver);
        }
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) 
            {
                case R.id.btnSO:
                	// Seoul is area "1". posArea is read again by PST_GET_LINE and PST_GET_EXIT,
                	// so it is set here before the chain starts.
                	DATA.posArea = "1";
                	
                	// 지역 호선 정보를 얻기 위해서 서버와 통신을 시도한다.
                	PST_GET_HOSUN();	
                    break;
                	
                // The other three regions only show a notice and send nothing to the server.
                case R.id.btnDJ:
                case R.id.btnDG:
                case R.id.btnPS:
                	Util.NotifyMessage(SelectStation.this, "알림", "현재 미지원 지역입니다");
                	break;
            }
        }
    };
    
	/**
	 * service is set only once onServiceConnected has run. If a request method runs before that,
	 * calling DataSend on null throws and lands in that method's catch block.
	 */
	private ISocketAidl service;
    /**
     * bound starts false, so each new instance binds in onCreate, and onDestroy clears it again.
     */
    private boolean bound;
    // 서비스에 대한 정보 
    private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			service = ISocketAidl.Stub.asInterface(iBinder);
			bound = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
			bound = false;
		}
	};  
  
    
    
    /**
     * 지역 호선 정보를 얻을 때 사용됩니다.
     * 
     */
    private void PST_GET_HOSUN() 
    {
        try 
        {
            // 호선 정보를 얻기 위해서 서버와 통신을 시도한다.
        	// 데이터를 이쁘게 Packeting한다.
        	SendPacket pkt = new SendPacket();
        	// Main type PT_REQUEST with sub type PST_GET_HOSUN. The reply's SUB_TYPE carries the same PST_GET_HOSUN, which is
        	// how SocketRecv routes it to PST_GET_HOSUN_RECV.
        	pkt.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_HOSUN);
        	// The area goes as a string field, then a row delimiter ends the row, and Commit is
        	// called after the last field and before the packet is sent.
        	pkt.AddString(DATA.posArea);
        	pkt.AddRowDelimiter();
        	pkt.Commit();
        
        	// The second argument is the same action string the receiver listens for.
        	service.DataSend(pkt, "SUBSELECTSTATION");
        } 
        catch (Exception e) 
        {
        	// Any failure here, including a service that is not connected yet, shows a reconnect
        	// notice and opens no picker.
        	Util.NotifyMessage(SelectStation.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
        }
    }

    private void PST_GET_HOSUN_RECV(RecvPacket rPacket)
    {
    	// 지역 호선 정보를 얻는다.
    	sHosun = rPacket.COMMAND.split(""+(char)0x18);
    	
    	Intent i = new Intent(SelectStation.this, NullPannel.class);
    	i.putExtra("HOSUN", sHosun);
    	// The request code DEFINE.DLG_SELECT_LINE must match the check in onActivityResult.
    	startActivityForResult(i, DEFINE.DLG_SELECT_LINE);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);

    	if (requestCode == DEFINE.DLG_SELECT_LINE && data != null) 
    	{
    		// resultCode is not examined. The line number is read from whatever intent NullPannel
    		// returns; a picker left with back returns none and changes nothing.
    		DATA.posLine = data.getStringExtra("LINENUMBER");
    		
    		PST_GET_LINE();
    	}
    }

    private void PST_GET_LINE()
    {
        try 
        {
            // 각 호선에 대한 역정보를 얻기 위해 서버와 통신한다.
        	// 데이터를 이쁘게 Packeting한다.
        	SendPacket pkt = new SendPacket();
        	// Sub type PST_GET_STATION_NAME routes the reply to PST_GET_LINE_RECV. Area and line
        	// both come from DATA, so posLine must already be set by onActivityResult.
        	pkt.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_STATION_NAME);
        	pkt.AddString(DATA.posArea);	// 지역
        	pkt.AddString(DATA.posLine);	// 호선
        	pkt.AddRowDelimiter();
        	pkt.Commit();
        	// If this throws, the empty catch below drops the error without a message, no reply
        	// comes and no consonant dialog opens.
        	service.DataSend(pkt, "SUBSELECTSTATION");
        } 
        catch (Exception e) 
        {}
    	
    }

    /**
     * Sorts the station names into DATA.station, one row per initial-consonant key, then opens the
     * consonant dialog.
     */
    private void PST_GET_LINE_RECV(RecvPacket rPacket)
    {
      sLine = rPacket.COMMAND.split(""+(char)0x18);

      // 역정보를 처리한다.
      // 가, 나, 다, 라, 마, 바, 사, 아, 자, 차, 카, 타, 파, 하 를 나누어서 처리한다.
      DATA.station = new String[14][sLine.length];
      
      // index picks the row, 0 to 13 in the order 가 to 하. line is the column within the current
      // run of names that share one key.
      int index = 0;
      int line = 0;		// 역을 초성별로 나누기 위한 수
      // preChar starts as the key for 가, so a list that begins with 가-group names starts counting
      // columns at 0 without a reset.
      char preChar = Util.GetChosung("가");
      
      for (int i = 0; i < sLine.length; i++) {
        try {
          char Char = Util.GetChosung(sLine[i]);
          // line restarts at 0 whenever a name's key differs from the previous name's, so each run
          // of names with the same key is written from column 0. For example, keys 가, 가, 나 fill
          // station[0][0], station[0][1] and station[1][0].
          if (preChar != Char) {
            line = 0;
            preChar = Util.GetChosung(sLine[i]);
          }
          
          // Each branch compares against the key Util.GetChosung gives for one of the fourteen
          // base syllables. A name that matches none is not stored, yet line still advances.
          if (Util.GetChosung(sLine[i]) == Util.GetChosung("가")) {
            index = 0;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("나")) {
            index = 1;
            DATA.station[index][line] = sLine[i];                
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("다")) {
            index = 2;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("라")) {
            index = 3;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("마")) {
            index = 4;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("바")) {
            index = 5;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("사")) {
            index = 6;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("아")) {
            index = 7;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("자")) {
            index = 8;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("차")) {
            index = 9;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("카")) {
            index = 10;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("타")) {
            index = 11;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("파")) {
            index = 12;
            DATA.station[index][line] = sLine[i];
          } else if (Util.GetChosung(sLine[i]) == Util.GetChosung("하")) {
            index = 13;
            DATA.station[index][line] = sLine[i];
          }
          
          line++;
        } catch (Exception e) {
          // Any exception from GetChosung or the array write stops the loop. Names stored so far
          // are kept and the dialog still opens.
          Toast.makeText(SelectStation.this, "짜르다 실패", Toast.LENGTH_SHORT).show();
          break;
        }                    
        
      }
      
      DisplayWordPannel();
    }

    /**
     * 역 가나다라 창을 보여준다.
     */
    private void DisplayWordPannel() 
    {
    	// The display metrics are read so the inflated layout can be sized to the screen width.
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// layout inflater를 사용하여 view를 생성한다.
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(R.layout.selectword, null);
  
    	LinearLayout llSelectStation = (LinearLayout) v.findViewById(R.id.linearLayout2);	
    	ViewGroup.LayoutParams layoutParams = llSelectStation.getLayoutParams();

    	// The content is 50 pixels narrower than the screen. For example, a display 1080 pixels
    	// wide gives 1030.
    	layoutParams.width = metrics.widthPixels - 50;

    	Button btn1 = (Button)v.findViewById(R.id.button1);
    	Button btn2 = (Button)v.findViewById(R.id.button2);
    	Button btn3 = (Button)v.findViewById(R.id.button3);
    	Button btn4 = (Button)v.findViewById(R.id.button4);
    	Button btn5 = (Button)v.findViewById(R.id.button5);
    	Button btn6 = (Button)v.findViewById(R.id.button6);
    	Button btn7 = (Button)v.findViewById(R.id.button7);
    	Button btn8 = (Button)v.findViewById(R.id.button8);
    	Button btn9 = (Button)v.findViewById(R.id.button9);
    	Button btn10 = (Button)v.findViewById(R.id.button10);
    	Button btn11 = (Button)v.findViewById(R.id.button11);
    	Button btn12 = (Button)v.findViewById(R.id.button12);
    	Button btn13 = (Button)v.findViewById(R.id.button13);
    	Button btn14 = (Button)v.findViewById(R.id.button14);

    	// All fourteen buttons share mClickInflater, which maps button1 to button14 onto rows 0 to
    	// 13 of DATA.station.
    	btn1.setOnClickListener(mClickInflater);
    	btn2.setOnClickListener(mClickInflater);
    	btn3.setOnClickListener(mClickInflater);
    	btn4.setOnClickListener(mClickInflater);
    	btn5.setOnClickListener(mClickInflater);
    	btn6.setOnClickListener(mClickInflater);
    	btn7.setOnClickListener(mClickInflater);
    	btn8.setOnClickListener(mClickInflater);
    	btn9.setOnClickListener(mClickInflater);
    	btn10.setOnClickListener(mClickInflater);
    	btn11.setOnClickListener(mClickInflater);
    	btn12.setOnClickListener(mClickInflater);
    	btn13.setOnClickListener(mClickInflater);
    	btn14.setOnClickListener(mClickInflater);

    	// The cancel button's listener is empty, so cancelling just closes the dialog and sends
    	// nothing.
    	wordDialog = new AlertDialog.Builder(this).setTitle("역 선택")
        .setView(v)
        .setNeutralButton("취소", 
        				 new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {}})
        .create();    	
  		
    	wordDialog.show();    	    	    	
    }

    private View.OnClickListener mClickInflater = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            switch (v.getId()) 
            {
                case R.id.button1:
                	DisplayStation(0);
                    break;
                	
                case R.id.button2:
                	DisplayStation(1);
                    break;
                	
                case R.id.button3:
                	DisplayStation(2);
                    break;
                	
                case R.id.button4:
                	DisplayStation(3);
                    break;
                	
                case R.id.button5:
                	DisplayStation(4);
                    break;

                case R.id.button6:
                	DisplayStation(5);
                    break;

                case R.id.button7:
                	DisplayStation(6);
                    break;
                    
                case R.id.button8:
                	DisplayStation(7);
                    break;
                    
                case R.id.button9:
                	DisplayStation(8);
                    break;
                    
                case R.id.button10:
                	DisplayStation(9);
                    break;
                    
                case R.id.button11:
                	DisplayStation(10);
                    break;
                    
                case R.id.button12:
                	DisplayStation(11);
                    break;
                    
                case R.id.button13:
                	DisplayStation(12);
                    break;
                    
                case R.id.button14:
                	DisplayStation(13);
                    break;
            }
            	
            // The consonant dialog is dismissed after DisplayStation has built and shown the
            // station dialog, whichever button was pressed.
            wordDialog.dismiss();
        }
    };
    
    private View.OnClickListener mStationListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	// The tag is the plain station name set in DisplayStation, without the "역" suffix
        	// shown on the button.
        	Object station = v.getTag();								// 선택하는 역 이름을 가져온다.
        	
        	// posStation must be set before PST_GET_EXIT, which sends it with the area and line.
        	DATA.posStation = "" + station;	//선택한 역 이름
        	
        	stationDialog.dismiss();
        	
        	// 해당 역에 대한 출구 정보를 얻기 위해 서버와 통신한다.
        	PST_GET_EXIT();			
        }
    };

    
    /**
     * Lists the stations of one consonant row as buttons, using the same width rule as the
     * consonant dialog, and shows them in stationDialog.
     */
    private void DisplayStation(int word) 
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// layout inflater를 사용하여 view를 생성한다.
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(R.layout.selectstation, null);
  
    	LinearLayout llSelectStation = (LinearLayout) v.findViewById(R.id.linearLayout2);	
    	ViewGroup.LayoutParams layoutParams = llSelectStation.getLayoutParams();

    	layoutParams.width = metrics.widthPixels - 50;
    	
    	// Each row is as long as the whole station list, so the button array is sized to match and
    	// most of its slots stay unused.
    	Button[] btnStation = new Button[DATA.station[word].length];
    	
    	LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout2);    	    	    	
    	
    	for (int i = 0; i < DATA.station[word].length; i++)
    	{
      	LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		
      	// The first null slot ends the row. A row with no names gives an empty dialog that has
      	// only the cancel button.
      	if (DATA.station[word][i] == null)
      	{
      		break;
      	}
      	
    		btnStation[i] = new Button(this);
    		
    		btnStation[i].setText(DATA.station[word][i] + "역");
    		// The bare name goes in the tag so mStationListener can store it in DATA.posStation.
    		btnStation[i].setTag(DATA.station[word][i]);
    		btnStation[i].setOnClickListener(mStationListener);
    		
    		ll.addView(btnStation[i], btnLayout);    		
    	}


    	stationDialog = new AlertDialog.Builder(this).setTitle("역 선택")
		        .setView(v)
		        .setNeutralButton("취소", 
		        				 new DialogInterface.OnClickListener() {
		        						public void onClick(DialogInterface dialog, int which) {}})
		        .create();    	
		  		
		stationDialog.show();    	
    }

    private void PST_GET_EXIT()
    {
        try 
        {
            // 출구 정보를 얻기 위해 서버와 통신한다.
        	// 데이터를 이쁘게 Packeting한다.
        	SendPacket pkt = new SendPacket();
        	// Area, line and station all come from DATA. The reply's sub type PST_GET_SUBWAY_EXIT
        	// routes it to PST_GET_SUBWAY_EXIT_RECV.
        	pkt.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_SUBWAY_EXIT);
        	pkt.AddString(DATA.posArea);	// 지역
        	pkt.AddString(DATA.posLine);	// 호선
        	pkt.AddString(DATA.posStation);	// 역
        	pkt.AddRowDelimiter();
        	pkt.Commit();
        	// As in PST_GET_LINE, a failure here is caught without a message and no exit dialog
        	// appears.
        	service.DataSend(pkt, "SUBSELECTSTATION");
        } 
        catch (Exception e) 
        {}    	
    }
    
    private void PST_GET_SUBWAY_EXIT_RECV(RecvPacket rPacket)
    {
    	// 해당 역에 대한 출구 정보를 얻는다.
    	sExit = rPacket.COMMAND.split("##"+(char)0x18);
        
    	// Records are separated by "##" followed by 0x18, and fields within a record by 0x18
    	// alone. A two-record reply, for example, gives sExit of length 2, each record splitting
    	// into name, lon and lat.
    	listStation = new LISTSTATION[sExit.length];    	
    	
    	for (int i = 0; i < sExit.length; i++)
    	{
    		String[] s = sExit[i].split(""+(char)0x18);
    		// A record without exit, lon and lat (no exits at all) ends the list here.
    		if (s.length < 3)
    		{
    			// Nulling sExit[i] marks the end of the list for DisplayExit, which stops at the
    			// first null. The listStation entries from here on stay null.
    			sExit[i] = null;
    			break;
    		}
    	
    		listStation[i] = new LISTSTATION();
    		
    		listStation[i].StationName = s[0];
    		listStation[i].StationLon = s[1];
    		listStation[i].StationLat = s[2];
    	}
    	
    	DisplayExit();    	
    }    
    
    private void DisplayExit() 
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// layout inflater를 사용하여 view를 생성한다.
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(R.layout.selectstation, null);
  
    	LinearLayout llSelectStation = (LinearLayout) v.findViewById(R.id.linearLayout2);	
    	ViewGroup.LayoutParams layoutParams = llSelectStation.getLayoutParams();

    	layoutParams.width = metrics.widthPixels - 50;
    	
    	// The buttons follow sExit index for index, so every button index i also indexes
    	// listStation.
    	Button[] btnExit = new Button[sExit.length];
    	
    	LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout2);    	    	    	
    	
    	for (int i = 0; i < sExit.length; i++)
    	{
      	LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		
      	// A null here is the end marker set in PST_GET_SUBWAY_EXIT_RECV. The exits after it are
      	// not shown.
      	if (sExit[i] == null)
      	{
      		break;
      	}
      	
    		btnExit[i] = new Button(this);

    		btnExit[i].setText(listStation[i].StationName + " 번 출구");
    		// The tag is the boxed index i, which mExitListener turns back into a number to look
    		// up listStation.
    		btnExit[i].setTag(i);
    		btnExit[i].setOnClickListener(mExitListener);

    		ll.addView(btnExit[i], btnLayout);    		
    	}


        exitDialog = new AlertDialog.Builder(this).setTitle("출구 선택")
                .setView(v)
                .setNeutralButton("취소",
                                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}})
                .create();

                exitDialog.show();    	
    }    

    
    private View.OnClickListener mExitListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	Object station = v.getTag();								// 선택한 출구의 인덱스를 가져온다.
        	
        	exitDialog.dismiss();

    		try
    		{
    			// setPos is raised first and lowered in the catch, so it stays true only if both
    			// coordinates parse. posExit may already be set when a parse fails.
    			DATA.setPos = true;
    			
    			DATA.posExit = listStation[Integer.parseInt(""+station)].StationName;
    			
        		// Lon and lat arrive as text and must be whole numbers. For example, "127" parses,
        		// while "127.5" throws and sends control to the catch below.
        		DATA.POSX = Integer.parseInt(listStation[Integer.parseInt(""+station)].StationLon);
        		DATA.POSY = Integer.parseInt(listStation[Integer.parseInt(""+station)].StationLat);
    		}
    		catch (Exception ex)
    		{
    			// On failure, both coordinates are reset to 0 together with the flag.
    			DATA.setPos = false;
    			
    			DATA.POSX = 0;
    			DATA.POSY = 0;
    		}
        	// The result is RESULT_OK even when the coordinates failed to parse, and only
        	// DATA.setPos tells the two cases apart. The starting intent is returned as the result
        	// data.
        	Intent intent = getIntent();
      	  setResult(RESULT_OK, intent);
        	
          	// 이 창을 닫는다.					
      	  finish();
        }
    };    
    
    /**
     * 서버로 부터 온 콜백함수 받는 수신자 
     */
    public class SocketRecv extends BroadcastReceiver
  	{			
  	  /**
  	   * The receiver is registered without a handler, so this runs on the main thread, and each
  	   * *_RECV method can build dialogs or start activities directly.
  	   */
  	  @Override
  	  public void onReceive(Context context, Intent intent)
  	  {
  		  if (intent.getAction().equals("SUBSELECTSTATION"))
  		  {
  			  // The sub type echoes the request's sub type (PST_GET_HOSUN, PST_GET_STATION_NAME or PST_GET_SUBWAY_EXIT). Any other sub type
  			  // is ignored.
  			  RecvPacket rPacket = intent.getExtras().getParcelable("DATA"); 
  			  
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
  					
  				// [PT_REQUEST][PST_GET_SUBWAY_EXIT] 출구 정보를 요청했을 경우 올 수 있는 메시지
  				  case PROTOCOL.PST_GET_SUBWAY_EXIT:
  					  PST_GET_SUBWAY_EXIT_RECV(rPacket);
  					  break;
  		  						  						
  				  default:
  		  				break;
  			  }
  		  }
  	  }
  	}    
}
