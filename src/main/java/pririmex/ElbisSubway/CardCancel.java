/*
 * Runs a card-payment cancel. It connects to a Bluetooth card reader, initialises it, reads the
 * card's track 2, takes a drawn signature and then sends the cancel to the server in two steps.
 * Reader events arrive on mHandler, which uses nState to move from LUCIE_DEV_ID to LUCIE_DEV_KEY
 * on connection, and to LUCIE_CARDREAD_READY once the reader answers the init. mHandler also runs
 * the connect timeout and the blinking title. Apply sends the first step through the bound socket
 * service. Its broadcast reply reaches SocketRecv, which runs the second step over CardSocket and
 * opens Result, whose outcome is passed back to this screen's caller.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CardCancel extends Activity
{
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Set in BTConnect to the reader class chosen by bDevice, stopped and replaced on every
	 * reconnect, and stopped again in onDestroy.
	 */
	private Bluetooth btService = null;			// 블루투스 서비스 객체

	private TextView tvTitle = null;			// 진행 상태 타이틀
	/**
	 * Collects the cancel request: sSeqNo from the intent, the card number and track 2 from the
	 * reader, and sVanCode and sUCode from the first server reply.
	 */
	private CardInfo info = new CardInfo();
	/**
	 * Signature bytes taken from signView when Apply is pressed, and sent with the second cancel
	 * step.
	 */
	private byte bSign[] = null;

	private SoundPool sp = null;				// 사운드 풀 객체 
	/**
	 * Sound id returned by SoundPool.load; it stays -1 until onCreate loads the card-read tone.
	 */
	private int nCardOk = -1;
	private int nCardOkStream = 0;		// 재생 중인 알림음의 스트림 ID
	/**
	 * The intent's TYPE extra: "E" selects BluetoothEB with no target device, and any other value
	 * selects BluetoothPririmex at the stored MAC address.
	 */
	private String bDevice = "";				// 블루투스 장비 구분
	/**
	 * Stays false until a card has been read, so the sign pad ignores touches before that.
	 */
	private boolean bSignEnable = false;
	/**
	 * Holds one of the LUCIE_ values; MESSAGE_READ acts only in LUCIE_DEV_KEY and
	 * LUCIE_CARDREAD_READY.
	 */
	private int nState;							// 블루투스 진행 단계 상태값 

	
	private SignView signView = null;
	

	// 블루투스 핸들러 메시지
	private final int MESSAGE_STATE_CHANGE			= DEFINE.BLUETOOTH_ACCEPT;
	private final int MESSAGE_CONNECTION_SUCCESS	= DEFINE.BLUETOOTH_CONNECT;
	private final int MESSAGE_READ					= DEFINE.BLUETOOTH_DATA_READ;
	private final int MAKE_CONNECTION_FAIL 			= DEFINE.BLUETOOTH_CONNECT_FAIL;
		
	// 루시 캣 진행 단계 값 
	private final int LUCIE_DEV_ID				= DEFINE.CARD_STATE_NONE;		// 카드 단말기와 연결
	private final int LUCIE_DEV_KEY				= DEFINE.CARD_STATE_SENDMONEY;		// 카드단말기 키값 전송
	private final int LUCIE_CARDREAD_READY		= DEFINE.CARD_STATE_CARDREADING;		// 카드 읽기 준비
	
	/**
	 * Local codes for the two title blink loops. They share one switch with the four Bluetooth
	 * codes above, so all six values must differ or the switch will not compile.
	 */
	private final int INIT_TITLE 				= 100;
	private final int READING_TITLE				= 200;
	
	/**
	 * Blink phases: true paints the colour on the next tick and false paints white, and each tick
	 * flips the flag.
	 */
	private boolean bInitTitle					= true;
	private boolean bReadingTitle				= true;
	
	/**
	 * Created on the activity's main thread, so reader callbacks, the 25 s timeout and the 500 ms
	 * blink ticks all update the views here one at a time.
	 */
	private final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MESSAGE_READ:	// Reader기에서 읽은 데이터

					// msg.arg1 is passed through to CardReading along with these raw bytes.
					byte bRead[] = (byte[])msg.obj;

					if(nState == LUCIE_DEV_KEY)		// 단말기 초기화 응답 대기중
					{
						// Only the reader's init answer moves the state on, and other bytes in
						// this phase are ignored. On success the connecting dialog closes, the
						// timeout is cancelled and the red blink gives way to the green one.
						if(btService.isInitDeivce(bRead) == true)
						{
	    					removeDialog(0);
	    					mHandler.removeMessages(MAKE_CONNECTION_FAIL);
	    					tvTitle.setText("☞ 먼저 카드를 읽어주세요.");
	    					mHandler.removeMessages(INIT_TITLE);
	    					mHandler.sendEmptyMessage(READING_TITLE);
	    					nState = LUCIE_CARDREAD_READY;
						}
					}

					else if(nState == LUCIE_CARDREAD_READY)	// 카드 읽기 상태
					{
						// The stored random number from DATA.UserInfo goes in with the raw bytes,
						// and the result is kept in info for the cancel request.
						info.sTrack2 = btService.CardReading(bRead, msg.arg1, DATA.UserInfo.cBTRandomNum);


						// A null read leaves nState at LUCIE_CARDREAD_READY and the reading prompt
						// blinking, so the next read from the reader is processed again.
						if(info.sTrack2 == null)
						{
							// 데이터가 잘못 들어옴 
							return; 
						}

						// The green blink stops once a card is read, and white is set because the
						// last tick may have left it green.
						mHandler.removeMessages(READING_TITLE);
						tvTitle.setText("☞ 서명 후 승인요청 하세요.");
						tvTitle.setBackgroundColor(Color.rgb(255, 255, 255));
						
						// The card number is track 2 up to its separator (15 or 16 digits), and
						// only its first and last 4 digits are shown.
						info.sCardNum = info.sTrack2.split("[^0-9]")[0];
							
						((TextView)findViewById(R.id.tvNum1)).setText(info.sCardNum.subSequence(0, 4));
						((TextView)findViewById(R.id.tvNum2)).setText("****");
						((TextView)findViewById(R.id.tvNum3)).setText("****");
						((TextView)findViewById(R.id.tvNum4)).setText(info.sCardNum.subSequence(info.sCardNum.length() - 4, info.sCardNum.length()));
						
						// Plays the card-read tone. The sign pad and the Apply button open only
						// after the masked card number is on screen.
						playSound();
						
						bSignEnable = true;
						
						((Button)findViewById(R.id.btnApply)).setEnabled(true);
	
						// Seven-byte buffer filled by EndReading. It is written only when
						// EndReading returns true, and a send failure is only logged because the
						// card data is already held.
						byte bWr[] = new byte[7];

						try
						{
							if(btService.EndReading(bWr) == true)
								btService.write(bWr);
						}catch (Exception e) {Log.d("Send", "Bluetooth = Send Error");}

						
						
					}
					
					
					break;
					
				// 단말기 연결 성공
				case MESSAGE_CONNECTION_SUCCESS:

					// The reader's reply to the key and packet sent below is handled in
					// MESSAGE_READ under this state.
					nState = LUCIE_DEV_KEY;
					
					byte bWrite[] = new byte[256];
					try
					{
						// SetUniqueKey fills bWrite with a fixed key string, which is sent only on
						// success. SetPacket then refills the same buffer, and that buffer is sent
						// either way.
						if(btService.SetUniqueKey(bWrite, "111111111111") == true)
							btService.write(bWrite);
						
						btService.SetPacket(bWrite, "0");
						btService.write(bWrite);
						
					}catch (Exception e) {Log.d("Send", "Bluetooth = Send Error");}

					break;
					
				
				case MAKE_CONNECTION_FAIL:
					
					
			    	// Reached when neither the accept message nor the init reply cancelled the 25
			    	// s timer. Yes restarts BTConnect with a fresh dialog and timer, and No
			    	// returns RESULT_CANCELED.
			    	AlertDialog.Builder ad = new AlertDialog.Builder(CardCancel.this);
					ad.setTitle("연결 실패");
					ad.setMessage("블루투스 연결에 실패했습니다.\n재시도 하시겠습니까?");
					
					ad.setPositiveButton("예", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							BTConnect();
						}
					});
					
					ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = getIntent();
							setResult(RESULT_CANCELED, intent);
							finish();
						}
					});
					
					ad.create().show();
					
					
					break;
					
				case MESSAGE_STATE_CHANGE:
					
					// Closes the connecting dialog, cancels the timeout and starts the red blink
					// that prompts the rider to connect the reader.
					removeDialog(0);
					mHandler.removeMessages(MAKE_CONNECTION_FAIL);
					mHandler.sendEmptyMessage(INIT_TITLE);
					tvTitle.setText("☞ 카드 단말기를 연결해주세요.");
					
					break;
					
				case INIT_TITLE:
					
	    			// Example: ticks at 0, 500 and 1000 ms paint red, white, red, so one full
	    			// blink takes a second. The loop runs until removeMessages or onDestroy clears
	    			// it.
	    			if(bInitTitle == true)
	    				tvTitle.setBackgroundColor(Color.rgb(255, 0, 0));
	    			else 
	    				tvTitle.setBackgroundColor(Color.rgb(255, 255, 255));
	    			
	    			bInitTitle = !bInitTitle;
					mHandler.sendEmptyMessageDelayed(INIT_TITLE, 500);

					
					
					break;
					
					
				case READING_TITLE:

	    			// Same 500 ms toggle as INIT_TITLE but in green, and it stops once a card is
	    			// read.
	    			if(bReadingTitle == true)
	    				tvTitle.setBackgroundColor(Color.rgb(0, 255, 0));
	    			else 
	    				tvTitle.setBackgroundColor(Color.rgb(255, 255, 255));

	    			bReadingTitle = !bReadingTitle;
					mHandler.sendEmptyMessageDelayed(READING_TITLE, 500);
					
					
					break;
			}
			
		}
	};
	
	/**
	 * Sends the first cancel step through the bound socket service; the reply comes back as a
	 * "SUBCARDCANCEL" broadcast to SocketRecv. If nothing could be sent, the waiting dialog closes
	 * and the rider is told.
	 */
	private void PST_CARD_INFO_SEND(String sType, String sCardNum, String SeqNo)
	{
		try
		{
			SendPacket packet = new SendPacket();
			
			// Commit closes the packet after the type and the three string fields are added,
			// before it goes to the service.
			packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CARD_INFO);	// 카드취소 패킷 구성 
			packet.AddString(sType);
			packet.AddString(sCardNum);
			packet.AddString(SeqNo);
			packet.Commit();
			
			// service is set only in onServiceConnected. Before that it is null, this call throws,
			// and the catch reports the server failure.
			service.DataSend(packet, "SUBCARDCANCEL");	
		}
		
		catch(Exception e)
		{
			removeDialog(1);
			Util.NotifyMessage(CardCancel.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}
	}
	
	
	private void PST_CARD_INFO_RECV(RecvPacket packet)
	{
		String[] COMMAND_DATA = packet.COMMAND.split("\u0018");
		
		info.sVanCode = COMMAND_DATA[0];
		info.sUCode = COMMAND_DATA[3];
		
		// 서버에 취소승인 요청 
		PST_CARD_COMPLETE_CANCLE_PDA_SEND();
	}
	
	
	/**
	 * Second step: sends the cancel with the signature; dialog 1 is closed either way, and only
	 * sub type PST_CARD_COMPLETE_CANCLE_PDA opens Result.
	 */
	public void PST_CARD_COMPLETE_CANCLE_PDA_SEND()
	{
		tvTitle.setText("☞ 결제 취소 요청 중입니다....");
		
		CardSocket cardSocket = new CardSocket(this, info.sVanCode);
		 
		RecvPacket packet = new RecvPacket();
		
		// CardSocket is built with the VAN code from the first reply. This call sends info and
		// bSign and fills packet in place; on false only the dialog closes, and the title keeps
		// the request message.
		if(cardSocket.PacketSend_CardCancelApply(packet, info, bSign) == true)
		{
			removeDialog(1);
			
			String[] COMMAND_DATA = packet.COMMAND.split("\u0018");
			
			if(packet.SUB_TYPE == DEFINE.PST_CARD_COMPLETE_CANCLE_PDA)
			{
			    Intent intent = new Intent(CardCancel.this, Result.class);
			    
			    intent.putExtra("RESULT", COMMAND_DATA[0]);
			    intent.putExtra("RESULTMSG", COMMAND_DATA[1]);
			    // MONEY is fixed at "0" for a cancel.
			    intent.putExtra("MONEY", "0");
			    
			    // Request code DLG_RESULT is matched in onActivityResult, which passes Result's outcome
			    // back to this screen's caller.
			    startActivityForResult(intent, DEFINE.DLG_RESULT);
			}
		}
		
		else
			removeDialog(1);
		
	}
	
	
	
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardcancel);
        
        // The screen stays on while it waits on the reader, the signature and the server.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        tvTitle = (TextView)findViewById(R.id.tvTitle);

        Intent intent = getIntent();
        
        // SEQNO is sent as the third field of the first cancel step.
        info.sSeqNo = intent.getStringExtra("SEQNO");
        bDevice = intent.getStringExtra("TYPE");
        
        signView = (SignView)findViewById(R.id.tvSign);
        signView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				
				// Touches before a card is read are ignored, and returning false leaves each event
				// to SignView's own handling.
				if(bSignEnable == false)
					return false;
				
				float x = event.getX();
				float y = event.getY();
				
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						// DOWN starts a new stroke at the touch point and MOVE extends it; other
						// actions draw nothing.
						signView.SignStart(x, y);
						break;
						
					case MotionEvent.ACTION_MOVE:
						signView.SignDraw(x, y);
						break;
				}
			
				return false;
			}
		});


        // At most one stream, on the music stream; load returns the sound id that playSound uses.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        nCardOk = sp.load(this, R.raw.cardok, 1);

        ((Button)findViewById(R.id.btnClear)).setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				signView.Clear();
			}
		});


        ((Button)findViewById(R.id.btnApply)).setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Apply needs a drawn signature. Dialog 1 then waits for the server, and bSign is
				// captured before the send because the second step uses it.
				if(signView.isSignDraw() == false)
				{
					Util.NotifyMessage(CardCancel.this, "알림", "사인 후 승인 요청 하세요.");
					return;
				}
					
				showDialog(1);
				
				bSign = signView.GetCardSignData();
				
				// Sends type "D", the first six digits of the card number and the SEQNO from the
				// intent.
				PST_CARD_INFO_SEND("D", info.sCardNum.subSequence(0, 6) + "", info.sSeqNo);
				
			}
		});
        
        ((Button)findViewById(R.id.btnClose)).setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Close and the dialog buttons are the ways out, because the back key is
				// swallowed.
				Intent intent = getIntent();
				setResult(RESULT_CANCELED, intent);
				finish();
				
			}
		});
        

		// bound is false on a fresh screen, so the socket service is bound here and service is set
		// once it connects.
		if(bound == false)
			bindService(new Intent(CardCancel.this, SocketService.class), connection, Context.BIND_AUTO_CREATE);

		receiver = new SocketRecv();
		
        // Newer platforms get RECEIVER_NOT_EXPORTED, so only this app's broadcasts reach
        // SocketRecv.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			registerReceiver(receiver,  new IntentFilter("SUBCARDCANCEL"), Context.RECEIVER_NOT_EXPORTED);
		}
		else
			registerReceiver(receiver,  new IntentFilter("SUBCARDCANCEL"));

		
        // Discovery is cancelled because a running scan slows Bluetooth connections.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();

		// The reader connection starts as soon as the screen opens.
		BTConnect();
    }
    
    @Override
	protected void onResume() 
	{
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		// The connect timeout and both title blink loops end with the screen
		mHandler.removeCallbacksAndMessages(null);

		// Stops the card-read tone if it is still playing, then frees the pool.
		sp.stop(nCardOkStream);
		sp.release();
		
		if(btService != null)
		{
	        btService.stop();
	        btService = null;
		}
		
		// onCreate always binds, so the binding is released even if it never connected or was lost
		bound = false;
		unbindService(connection);
		
		if(receiver != null)
		{
			unregisterReceiver(receiver);
		}

	}
	
    /**
     * Handles socket replies for this screen; only sub type PST_CARD_INFO continues the cancel.
     */
    public class SocketRecv extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Replies with any other sub type are dropped, and dialog 1 stays up.
			if(intent.getAction().equals("SUBCARDCANCEL"))
			{
				Bundle bundle = intent.getExtras();
				
				// The reply packet travels as a Parcelable under DATA.
				RecvPacket packet = bundle.getParcelable("DATA");
				
				if(packet.SUB_TYPE == PROTOCOL.PST_CARD_INFO)
				{
					PST_CARD_INFO_RECV(packet);
				}
			}
		}
    }
    
    private ISocketAidl service;
    private SocketRecv receiver;
    
	private boolean bound;
	
	/**
	 * service is null until the first connect and again after a disconnect; PST_CARD_INFO_SEND
	 * turns that into its failure message.
	 */
	private ServiceConnection connection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder binder) 
		{
			service = ISocketAidl.Stub.asInterface(binder);
			bound = true;
		}
		
		public void onServiceDisconnected(ComponentName className)
		{
			service = null;
			bound = false;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Id 0 is the reader-connect wait and id 1 the server-reply wait; any other id gets no
		// dialog.
		switch(id)
		{
			case 0:
				
				return CreateDialog("카드 단말기 연결중...");
				
				
			case 1:
				
				return CreateDialog("취소 요청 응답 대기중...");
				
		}
		
		return null;
	}
	
	public Dialog CreateDialog(String sTitle)
	{
		// The back key is consumed on both press and release, so the spinner closes only through
		// removeDialog.
		ProgressDialog dialog = new ProgressDialog(this)
		{
			public boolean onKeyDown(int keyCode, KeyEvent event) 
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				
				return super.onKeyDown(keyCode, event);
			}
			
			public boolean onKeyUp(int keyCode, KeyEvent event) 
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
					return true;

				return super.onKeyUp(keyCode, event);
			}
		};
		
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(sTitle);
		
		return dialog;
	}
	
	public void BTConnect()
	{
		// Dialog 0 shows at once. It is closed on the failure branches here, or later by the
		// accept message or the init reply.
		showDialog(0);
		
		// 연결 시도전 이미 연결이 되어있다면 스레드를 중지한다.
		if(btService != null) 
		{
			btService.stop();
			btService = null;
		}  

		// Without an adapter the screen finishes with no result set, so the caller sees the
		// default RESULT_CANCELED. A disabled adapter shows a notice that finishes the screen on
		// OK.
		if (mBluetoothAdapter == null) 
		{	
			removeDialog(0);
			Toast.makeText(this, "블루투스를 사용할수 없는 기종입니다.", Toast.LENGTH_LONG).show();
			finish();
			
		} 

		// 블루투스 아답타가 실행되지 않았다면 종료 안내 후 화면을 닫는다.
		else if (!mBluetoothAdapter.isEnabled()) 
		{
	        removeDialog(0);
	        
	    	AlertDialog.Builder ad =  new AlertDialog.Builder(CardCancel.this);
			ad.setTitle("연결 실패");
			ad.setMessage("블루투스가 실행되지 않았습니다.\n실행후 재시도 하세요.");
			ad.setNeutralButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			
			ad.create().show();	
		
		} 

		else 
		{

			nState = LUCIE_DEV_ID;
			BluetoothDevice device = null;
			
			// BluetoothEB gets a null device and true; BluetoothPririmex gets the device at
			// DATA.UserInfo.cBTMacAddr and false.
			if(bDevice.compareTo("E") == 0)
				btService = new BluetoothEB(mHandler, true);
			
			else
			{
				btService = new BluetoothPririmex(mHandler, false);
				device = mBluetoothAdapter.getRemoteDevice(DATA.UserInfo.cBTMacAddr);
			}
			
			btService.DeviceConnect(device);
			
			// 25초 이내 연결안되면 에러 처리
			mHandler.removeMessages(MAKE_CONNECTION_FAIL);
			// removeMessages runs first so that a retry does not leave two timers pending.
			mHandler.sendEmptyMessageDelayed(MAKE_CONNECTION_FAIL, 25000);
		} 

	}

	public void playSound()
	{
		try
		{
			// Left and right volume 1, priority 0, no loop, normal rate. The stream id is kept so
			// onDestroy can stop it.
			nCardOkStream = sp.play(nCardOk, 1, 1, 0, 0, 1); 
		}
		
		 catch (Exception e) { Log.d("ERROR", "Play Sound Error"); }	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		
		// This screen then closes with that same result code and its own starting intent.
		if(requestCode == DEFINE.DLG_RESULT)
		{
			setResult(resultCode, getIntent());
			finish();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		
		// The back key is ignored here as well as in the dialogs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;

		return super.onKeyUp(keyCode, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;

		return super.onKeyDown(keyCode, event);
	}
}
