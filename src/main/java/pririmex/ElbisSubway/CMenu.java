/*
 * Runs the menu screen and talks to the server through SocketService, which it binds to in
 * onCreate and reaches through the AIDL interface once connected. Requests go out through
 * DataSend, and the replies come back as "SUBCHECKOFF" broadcasts to SocketRecv. Other buttons
 * open screens or finish with RESULT_OK or RESULT_CANCELED for the caller. When bIsBluetoothPda is
 * "E", the options menu picks a reader, and BtInit connects it with a 30-second timeout that the
 * handler settles. onDestroy tears down the binding, receiver, reader link and timeout that
 * onCreate and BtInit set up.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

public class CMenu extends Activity {
	

	/**
	 * Null on devices without Bluetooth, so BtInit checks it before any other adapter call.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * The current reader session; BtInit stops and replaces it, so at most one session is held at
	 * a time.
	 */
	private Bluetooth btService = null;
	private Handler mHandlerDelayedIntent;

	
	/**
	 * Set and cleared by the connection callbacks; it is false on a new instance, so the bind in
	 * onCreate goes ahead.
	 */
	private boolean bound;

	/////////////////////////////  서비스 추가 부분 start
    private ISocketAidl iSocketAidl_;

    /**
     * iSocketAidl_ stays null until onServiceConnected runs. A send before that throws inside the
     * callers' catch blocks, so nothing goes out and the rider is told.
     */
    private ServiceConnection connection =
            new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder iBinder) {
                    iSocketAidl_ = ISocketAidl.Stub.asInterface(iBinder);
                    bound = true;
                }

                public void onServiceDisconnected(ComponentName className) {
                    iSocketAidl_ = null;
                    bound = false;
                }
            };
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// 서비스 바인딩 해제. onCreate always binds, so this runs even if it never connected or
    	// was lost.
    	bound = false;
    	// Pairs with the bindService call in onCreate.
    	unbindService(connection);
    	// 단말기 연결과 연결 제한 시간도 화면과 함께 끝난다.
    	if (btService != null) {
    		btService.stop();
    		btService = null;
    	}
    	// Drops a pending timeout so the handler cannot show a failure notice for a destroyed
    	// screen.
    	handler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
    	// 서비스 리시버 해제.
    	if( receiver != null ) {
    		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive
    		// the activity.
    		unregisterReceiver(receiver);
    	}
    }
	/////////////////////////////  서비스 추가 부분 end
	
    private SocketRecv receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (!bound) {
		    Intent intent = new Intent(CMenu.this, SocketService.class);
		    bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	      // Registered during creation, before any button can send a request, so replies to these
	      // requests have a listener.
	      receiver = new SocketRecv();
	      // SDK 버젼을 체크해서 S 이상에서는 RECEIVER_NOT_EXPORTED 의 속성을 설정해준다.
	      if (Build.VERSION.SDK_INT >= 31) {
	          // On API 31 and up the receiver must declare an export flag, and this one only takes
	          // broadcasts sent from inside the app.
	          registerReceiver(receiver, new IntentFilter("SUBCHECKOFF"), Context.RECEIVER_NOT_EXPORTED);
	      }else {
	          registerReceiver(receiver, new IntentFilter("SUBCHECKOFF"));
	      }
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		TextView tMsg = (TextView)findViewById(R.id.androidVer);
		tMsg.setText("엘비스 Ver. " + DEFINE.GALEXYVERSION + " ( 1.41 )");

		// 일보 
		Button btnDayReport = (Button)findViewById(R.id.btnDayReport);
		btnDayReport.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				Intent intent = new Intent(CMenu.this, DayReportTab.class);
				startActivity( intent );
			}
		});
		
		// 퇴근
		Button btnFinishWork =(Button)findViewById(R.id.btnFinishWork);
		btnFinishWork.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				final View searchView = inflater.inflate(R.layout.searchmenu, null);
				 new AlertDialog.Builder(CMenu.this)  
				 .setMessage("퇴근 요청을 하시겠습니까?")
				 .setView( searchView )
				 .setPositiveButton("예", new DialogInterface.OnClickListener(){  
					 public void onClick(DialogInterface dialog, int whichButton){ 
						 try {								
							SendPacket oSendPacket = new SendPacket();
							// Clock-off packet: request header, one empty string field, then the
							// row delimiter; Commit must come after all fields and before
							// DataSend.
							oSendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CLOSING);
							oSendPacket.AddString( "" );
							oSendPacket.AddRowDelimiter();
							oSendPacket.Commit();
							// The second argument is the same action string as the IntentFilter
							// registered in onCreate.
							iSocketAidl_.DataSend( oSendPacket, "SUBCHECKOFF" );
								} catch (Exception e) {
									// Any exception lands here, including a remote failure from
									// the service, not only the null interface.
									Util.NotifyMessage(CMenu.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
								}						 
					 }	
				 })           	 
				 .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton){  
					 }
				 })             	 
				 .create().show();
			}
		});
		
		// 음성알림 버젼 
		Button btnVoiceChatVer = (Button)findViewById(R.id.btnVoiceChatVer);
		btnVoiceChatVer.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				GetRiderInfo();
			}
		});				
		
		// 전화번호 조회 
		Button btnSearchCustomer = (Button)findViewById(R.id.btnSearchCustomer);
		btnSearchCustomer.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				Intent intent = new Intent(CMenu.this, SearchCustomer.class);
				startActivity( intent );
			}
		});
		
		// 지도
		Button btnShowMap =(Button)findViewById(R.id.btnShowMap);
		btnShowMap.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				Util.NotifyMessage(CMenu.this,"알림","게시판 준비중 입니다");
			}
		});
		// Disabled and greyed out, so the listener above does not run while the button stays
		// disabled.
		btnShowMap.setEnabled( false );
		btnShowMap.setBackgroundResource(R.drawable.ordersel_off);
		
		//	환경설정 
		Button btnOption =(Button)findViewById(R.id.btnOption);
		btnOption.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				Intent intent = new Intent(CMenu.this, Option.class);
				// Request code 1234 is matched in onActivityResult, which closes this menu when
				// Option returns RESULT_OK.
				startActivityForResult(intent, 1234);
			}
		});	
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// RESULT_OK with the launching intent tells the caller the menu was closed; the
				// exit button below sends RESULT_CANCELED instead.
				Intent intent=getIntent();
				intent.putExtra("Data", "Message");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// 프로그램 종료
		Button btnExit = (Button)findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				 new AlertDialog.Builder(CMenu.this)  
				 .setMessage("프로그램을 종료하시겠습니까?")
				 .setPositiveButton("예", new DialogInterface.OnClickListener(){  
					 public void onClick(DialogInterface dialog, int whichButton){  
						 Intent intent=getIntent();
						 // RESULT_CANCELED is how the caller tells a program exit apart from a
						 // plain menu close.
						 setResult(RESULT_CANCELED, intent);
						 finish();
					 }
				 })             	 
				 .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton){  
					 }
				 })             	 
				 .create().show();
			}
		});
		
		

		// Volume 컨트롤
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int iVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int iMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		SeekBar control = (SeekBar)findViewById(R.id.sbSound);
		// The bar's range matches the music stream, e.g. max 15 and current 7 shows the thumb at 7
		// of 15.
		control.setMax( iMaxVolume );
		control.setProgress( iVolume );
		// The listener is attached after setProgress, so the starting value is not written back to
		// the stream.
		control.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				// Flags 0 changes the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);				
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
		
	}
	
	/** 
	* 기사 음성알림 버젼 정보요청
	* @description  SendPacket를 구성하여 송신한다.
	* @return void
	*/
	private void GetRiderInfo() {
		try {
			SendPacket oSendPacket = new SendPacket();
			// Same request header as clock-off but with no string field, only the delimiter.
			oSendPacket.AddType( PROTOCOL.PT_REQUEST, PROTOCOL.PST_RIDER_INFO );
			oSendPacket.AddRowDelimiter();
			oSendPacket.Commit();
			iSocketAidl_.DataSend( oSendPacket, "SUBCHECKOFF" );
				} catch (Exception e) {
					Util.NotifyMessage(CMenu.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
				}		
	}

	/** 
	* 기사 음성알림 버젼 정보요청
	* @description  서버에서 수신 받은 패킷을 전달한다.
	* @return void
	*/
	private void GetRiderInfoRecv( String cData ) {
		// The reply's COMMAND text is handed over unchanged as extra "DATA".
		Intent intent = new Intent( CMenu.this, RiderInfo.class ); 
		intent.putExtra("DATA", cData);
		startActivity( intent );		
	}

	
	// 서브액티비티에서 넘어오는 데이터 처리   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 is accepted and ignored.
		if( requestCode == 1000 ){
		}
		else if( requestCode == 1234 ){
			if( resultCode == RESULT_OK ){
				// Passes Option's OK up to this menu's caller and closes the menu.
				setResult( RESULT_OK );
				finish();
			}
		}
		else if( requestCode == DEFINE.DLG_DEVICE_INIT ){
			// Request DLG_DEVICE_INIT comes from DeviceListActivity, started by the scan menu item.
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				if (address != null) {
					// Only a non-null address starts a connection attempt.
					BtInit(address);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	  // 데이터 수신 받아서 이곳에서 처리
    public class SocketRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Any SUB_TYPE other than PST_RIDER_INFO is treated as the result of the clock-off request.
            if (intent.getAction().equals("SUBCHECKOFF")) {
                // The reply packet travels as a parcelable under the key "DATA".
                RecvPacket oRecvPacket = extras.getParcelable("DATA");
				  // 기사 음성알림 버젼 결과 
				if( oRecvPacket.SUB_TYPE == PROTOCOL.PST_RIDER_INFO ){
					GetRiderInfoRecv( oRecvPacket.COMMAND );
				}
				else {
	                // The server's message is shown whatever the error code is.
	                Util.NotifyMessage(CMenu.this, "퇴근요청 결과", oRecvPacket.GetRecvPacketMsg());
		               // Only error code PE_CLOSE sets the punch-out flag. Other codes just show the
		               // message.
		               if( oRecvPacket.ERROR == PROTOCOL.PE_CLOSE ){
		                	DATA.setPunchOut(true);
		                }
				}

            }
        }
    }    
 
	// Back키눌렀을때 종료처리 막기 
	public boolean onKeyUp(int keyCode, KeyEvent msg){
		// Back is consumed on both key up and key down, so the default finish never runs; the menu
		// closes only through the close and exit buttons.
		if( keyCode == KeyEvent.KEYCODE_BACK ) return true;
		return super.onKeyUp(keyCode, msg);
	}
    public boolean onKeyDown(int keyCode, KeyEvent msg){
		if( keyCode == KeyEvent.KEYCODE_BACK ) return true;
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// For any value other than "E" the menu is not shown, so scanning is not available.
		if (DATA.UserInfo.bIsBluetoothPda.compareTo("E") != 0)
			return false;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.scan: {
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			// The chosen device comes back in onActivityResult under DLG_DEVICE_INIT.
			startActivityForResult(serverIntent, DEFINE.DLG_DEVICE_INIT);
			return true;
		}

		}
		// Items not handled here return false.
		return false;
	}

	public void BtInit(String address) {
		// Shows the spinner from onCreateDialog with id 0. Each early return removes it, and
		// otherwise the handler removes it on success or timeout.
		showDialog(0);

		// Any earlier session is stopped first so a reconnect does not leave two links open.
		if (btService != null) {
			btService.stop();
			btService = null;
		}
		BluetoothDevice device;

		if (mBluetoothAdapter == null) {
			removeDialog(0);
			Toast.makeText(this, "블루투스를 사용할수 없는 기종입니다.", Toast.LENGTH_LONG).show();
			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			removeDialog(0);

			AlertDialog dialog;
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("연결 실패");
			ab.setMessage("블루투스가 실행되지 않았습니다.\n실행후 재시도 하세요."); // 메세지 내용 입력
			ab.setNeutralButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = ab.create();
			dialog.show();
		} else {
			// "E" selects BluetoothEB built with true; any other value selects BluetoothPririmex
			// built with false. Both report back to the same handler.
			if (DATA.UserInfo.bIsBluetoothPda.compareTo("E") == 0) {
				btService = new BluetoothEB(handler, true);
			} else {
				btService = new BluetoothPririmex(handler, false);
			}
			// The address comes from DeviceListActivity through onActivityResult.
			device = mBluetoothAdapter.getRemoteDevice(address);
			btService.connect(device);
			// Clearing any pending message BLUETOOTH_CONNECT_FAIL first leaves a single 30000 ms timeout for this
			// attempt.
			handler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
			handler.sendEmptyMessageDelayed(DEFINE.BLUETOOTH_CONNECT_FAIL, 30000);
		}
	}
	
	// 0: BtInit's dialog while the reader connects
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0, the connecting spinner, is built here; any other id gets null.
		if (id != 0)
			return null;
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("카드 단말기 연결중...");
		return dialog;
	}

	/**
	 * Passed to both Bluetooth classes in BtInit. It is created with the activity, so its messages
	 * are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message BLUETOOTH_INIT cancels the pending timeout, so a failure notice cannot follow a success.
			case DEFINE.BLUETOOTH_INIT: {
				// removeDialog also drops the cached dialog, so the next showDialog(0) builds a
				// fresh one.
				removeDialog(0);
				handler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
				Util.NotifyMessage(CMenu.this, "연결 성공", "단말기와 연결되었습니다.");
			}
				break;
			// Message BLUETOOTH_CONNECT_FAIL is the 30-second timeout posted by BtInit.
			case DEFINE.BLUETOOTH_CONNECT_FAIL:
				removeDialog(0);
				Util.NotifyMessage(CMenu.this, "연결 실패", "단말기의 상태를 확인하세요");
				break;
			}
		};
	};
}
