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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Card extends Activity {
    private BluetoothAdapter	mBluetoothAdapter 	= null;				// 블루투스 
    private Bluetooth			btService			= null;				// 단말기 통신 객체
	
    private TextView 			tvTitle 			= null;				// Title 
    private CardInfo			info				= new CardInfo();	// 카드 결제요청에 필요한 정보(카드번호, 순번 등)
	private byte[]				bSign				= null;				// 결제 전문 보낼때 첨부되는 전자서명 정보 
	
	private SoundPool	sp			= null;							// 알림음을 재생할 객체
	private int			nCardOk		= -1;							// 알림음이 로드된 ID
	private int			nCardOkStream = 0;							// 재생 중인 알림음의 스트림 ID
	
	private String		bDevice		= "N";							// E: BluetoothEB 사용, 그 외: BluetoothPririmex 사용
	private String		sMoney		= "";        				   	// 결제금액
	private String		sSumMoney	= "0";        					// 합계금액 (결제금액 + 부가세)
	
    private SocketRecv receiver;
    private ISocketAidl service;
    private boolean bound;
    private int nState;												// CARD_STATE_NONE: 연결 시도, CARD_STATE_SENDMONEY: 단말기 초기화 대기, CARD_STATE_CARDREADING: 카드 읽기 대기

    private final int INIT_TITLE					= 100;				// 단말기 연결 안내 Title을 깜박이게 하는 메시지
    private final int READING_TITLE      			= 200;				// 카드 읽기 안내 Title을 깜박이게 하는 메시지

    private boolean bInitTitle		= true;
    private boolean bReadingTitle	= true;
    /////////////////////////////////////////////////////////////////////////////
    private void PST_CARD_INFO_SEND(String sgubun, String sCardNum, String sSeqNo) {
        try {
            SendPacket packet = new SendPacket();

            packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CARD_INFO);
            packet.AddString(sgubun);                          //A:카드 승인
            packet.AddString(sCardNum);
            packet.AddString(sSeqNo);
            packet.Commit();

            // The "SUBCARD" tag matches the receiver filter, and the reply with sub type PST_CARD_INFO comes
            // back through SocketRecv. If nothing could be sent, the rider is told.
            service.DataSend(packet, "SUBCARD");
        } catch (Exception e) {
            Util.NotifyMessage(this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
        }
    }
    /////////////////////////////////////////////////////////////////////////////
    // 카드 결제에 필요한 정보들
    // 서버로 카드 정보를 보냈을때 수신되는 메시지
    // 이 메시지를 이용하여 서명 화면을 띄움
    /////////////////////////////////////////////////////////////////////////////
    private void PST_CARD_INFO_RECV(RecvPacket packet) {
        String[] strtmp = packet.COMMAND.split("\u0018");

        info.sVanCode 		= strtmp[0];    //밴코드
        info.sUCode			= strtmp[3];    //업체코드
        info.sSMSPhoneNumber= strtmp[4];
        info.sAddMoney	= strtmp[5];

        Intent intent = new Intent(this, CardSign.class);
        intent.putExtra("ORDERMONEY", 	strtmp[5]);
        intent.putExtra("ADDMONEY", 	"");
        intent.putExtra("BUGASE",   	strtmp[2]);
        intent.putExtra("SUMMONEY", 	sSumMoney);
        
        // Request code DLG_SIGN returns to onActivityResult with the signature bytes in "SIGN".
        startActivityForResult(intent, DEFINE.DLG_SIGN);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Activity가 시작됬을때 실행하는 메소드 
    // 프로그램에서 사용할 변수나 단말기 정보를 보여주고 ,사운드 로딩 등을 담당하는 부분
    /////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card);
        
        // 화면이 자동으로 꺼지지 않도록 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        
        // 이전 화면에서 전달한 결제 정보를 저장 
        Intent intent = getIntent();
        info.sSeqNo = intent.getStringExtra("SEQNO"); //순번
        bDevice		= intent.getStringExtra("TYPE");
		sMoney		= intent.getStringExtra("DATA");
		
		// 전달받은 결제 정보를 화면에 표시 
		((TextView)findViewById(R.id.tvOrderMoney)).setText(Util.MoneyFormat(sMoney) + " 원");
		((TextView)findViewById(R.id.tvBugase)).setText(Util.MoneyFormat("0") + " 원");
		
		// The VAT term is fixed at zero, so the sum equals the payment amount. For example,
		// "15000" gives "15000".
		sSumMoney	= "" + (Util.ParseInt(sMoney, 0) + Util.ParseInt("0", 0));
		((TextView)findViewById(R.id.tvSumMoney)).setText(Util.MoneyFormat(sSumMoney) + " 원");
		
		// 카드 읽기 알림음을 준비
		sp 			= new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads the sound asynchronously. The returned ID is what playSound passes to
		// play.
		nCardOk 	= sp.load(this, R.raw.cardok, 1);
		
    	Button btn = (Button) findViewById(R.id.btnApply);
    	btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Only the first six digits of the card number go to the server. The button is
                // enabled only after a card read has set sCardNum.
                PST_CARD_INFO_SEND("A", info.sCardNum.substring(0, 6), info.sSeqNo);  //카드승인요청
			}
    	});
    	
    	Button btnClose = (Button)findViewById(R.id.btnClose); 
    	btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
    	});
    	
        if(!bound) {
            Intent serviceIntent = new Intent(Card.this, SocketService.class);
            bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
        receiver = new SocketRecv();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On S and newer, the receiver is registered as not exported, so only this app's
            // broadcasts reach it.
            registerReceiver(receiver, new IntentFilter("SUBCARD"),RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver, new IntentFilter("SUBCARD"));
        }
    	
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();	// 블루투스 어댑터
		// Discovery is stopped because an active scan slows down the connection attempt that
		// follows. Without an adapter BTConnect says the phone has no Bluetooth.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery(); 					// 블루투스 검색 중지 
		
		BTConnect();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both blink messages reschedule themselves every 500 ms. They must be removed, or they
		// keep touching the view after destroy; so must the connection timeout's notice.
		mHandler.removeMessages(INIT_TITLE);
		mHandler.removeMessages(READING_TITLE);
		mHandler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
		
		// The stream is stopped before release, because the pool cannot be used after release.
		sp.stop(nCardOkStream);
		sp.release();
		
        if (btService != null) 
        {
        	btService.stop();
        	btService = null;
        }

        // onCreate always binds, so the binding is released even if it never connected or was lost.
        bound = false;
        unbindService(connection);

        if (receiver != null){
            unregisterReceiver(receiver);
        }
	} 
	
	/////////////////////////////////////////////////////////////////////////////
    // 팝업창을 생성하는 부분
    /////////////////////////////////////////////////////////////////////////////
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = CreateDialog("카드 단말기 연결중...");
			break;
		case 1:
			dialog = CreateDialog("정보 수신중...");
			break;
		}
		return dialog;
	}
	
	public ProgressDialog CreateDialog(String sMsg) {
		ProgressDialog dialog = new ProgressDialog(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return super.onKeyDown(keyCode, event);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return super.onKeyUp(keyCode, event);
			}
		};

		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(sMsg);

		return dialog;
	}
	/////////////////////////////////////////////////////////////////////////////
    // 메인 스레드의 Handler. 
    // 블루투스 접속, 수신, 발송시 신호를 받는 메소드로 사용 
    /////////////////////////////////////////////////////////////////////////////
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DEFINE.BLUETOOTH_ACCEPT:		// 단말기 연결 안내
            	removeDialog(0);
            	// The terminal is asking to be connected, so the connection timeout is cancelled
            	// and the red blink starts.
            	mHandler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
            	mHandler.sendEmptyMessage(INIT_TITLE);
            	tvTitle.setText("☞ 카드 단말기를 연결해주세요.");
            	break;
            case DEFINE.BLUETOOTH_CONNECT:		// 단말기 연결됨
            	nState	= DEFINE.CARD_STATE_SENDMONEY;
            	byte[] data	= new byte[256];
            	
            	try {
            		// 블루투스 환경 설정 
            		if (btService.SetUniqueKey(data, "111111111111")) {
            			btService.write(data);
            		}
            		
            		// 최종 결제 금액 설정 
            		btService.SetPacket(data, sSumMoney);
            		btService.write(data);
            	}
            	catch(Exception e) {
            		Log.d("Send", "Bluetooth = Send Error");
            	}
            	break;
            case DEFINE.BLUETOOTH_DATA_READ:		// 단말기로부터 데이터 수신
            	byte[] recvData = (byte[])msg.obj;
            	
            	// Data is read as the device-ready reply only in state CARD_STATE_SENDMONEY and as card data only in
            	// state CARD_STATE_CARDREADING. It is ignored in state CARD_STATE_NONE.
            	if (nState == DEFINE.CARD_STATE_SENDMONEY) {
            		if (btService.isInitDeivce(recvData)) {
            			removeDialog(0);
            			mHandler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
            			tvTitle.setText("☞ 먼저 카드를 읽어주세요.");
            			mHandler.removeMessages(INIT_TITLE);
            			mHandler.sendEmptyMessage(READING_TITLE);
            			nState	= DEFINE.CARD_STATE_CARDREADING;
            		}
            	}
            	else if (nState == DEFINE.CARD_STATE_CARDREADING) {
            		// A null result means the data was not a usable read. The state stays CARD_STATE_CARDREADING and the
            		// reading prompt stays, so the next data from the terminal is tried again.
            		info.sTrack2 = btService.CardReading(recvData, msg.arg1, DATA.UserInfo.cBTRandomNum);
            		if(info.sTrack2 == null)
            			return;

            		mHandler.removeMessages(READING_TITLE);
            		tvTitle.setText("☞ 서명 후 승인요청 하세요.");
            		tvTitle.setBackgroundColor(Color.rgb(255, 255, 255));

            		// The card number is track 2 up to its separator (15 or 16 digits). Only the
            		// first and last four digits are shown.
            		info.sCardNum = info.sTrack2.split("[^0-9]")[0];
            		((TextView)findViewById(R.id.tvNum1)).setText(info.sCardNum.subSequence(0, 4));
            		((TextView)findViewById(R.id.tvNum2)).setText("****");
            		((TextView)findViewById(R.id.tvNum3)).setText("****");
            		((TextView)findViewById(R.id.tvNum4)).setText(info.sCardNum.subSequence(info.sCardNum.length() - 4, info.sCardNum.length()));
            		playSound();

            		((Button)findViewById(R.id.btnApply)).setEnabled(true);

            		// This 7-byte buffer receives the end-of-reading command. It is written only
            		// when EndReading returns true.
            		byte[] bData	= new byte[7];

            		try {
            			if (btService.EndReading(bData)) {
            				btService.write(bData);
            			}
            		}
            		catch(Exception e) {
            			Log.d("Send", "Bluetooth = Send Error");
            		}
            	}
            	break;
            case DEFINE.BLUETOOTH_CONNECT_FAIL:		// 연결 제한 시간 초과
            	BTConnectionFail();
            	break;
			case 5:
				Intent intentCard = new Intent(Card.this, CardPhoneInput.class);
				intentCard.putExtra("PHONENUMBER", info.sSMSPhoneNumber);
				startActivityForResult(intentCard, DEFINE.DLG_PHONE_INPUT);
        		
				break;
            case INIT_TITLE:
            	if (bInitTitle)
            		tvTitle.setBackgroundColor(Color.rgb(255, 0, 0));
            	else
            		tvTitle.setBackgroundColor(Color.rgb(255, 255, 255));
            	// Alternates red and white on each 500 ms tick until the message is removed.
            	bInitTitle = !bInitTitle;
            	mHandler.sendEmptyMessageDelayed(INIT_TITLE, 500);
            	break;
            case READING_TITLE :
            	if (bReadingTitle)
            		tvTitle.setBackgroundColor(Color.rgb(0, 255, 0));
            	else
            		tvTitle.setBackgroundColor(Color.rgb(255, 255, 255));
            	// Alternates green and white on each 500 ms tick until a card read removes it.
            	bReadingTitle = !bReadingTitle;
            	mHandler.sendEmptyMessageDelayed(READING_TITLE, 500);
            	break;
            }
        }
    };
    ///////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////
    // KEYPAD 이벤트 처리 
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event) { 
    	// Back is ignored on this screen. It is left only through the close button or the dialogs.
    	if(keyCode == KeyEvent.KEYCODE_BACK)      
    	{        
    		return true;
    	} 
    	else
    		return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){ 
    	if(keyCode == KeyEvent.KEYCODE_BACK)      
    	{        
    		return true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
    }
    ///////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////
    // 블루투스 단말기에 접속
    ///////////////////////////////////////////////////////////////////////////////////
    public void BTConnect() {
    	// Dialog 0 stays up while connecting. Every failure branch removes it before showing its
    	// own message.
    	showDialog(0);
    	
		// Stops any earlier terminal object, so a retry from BTConnectionFail does not leave two
		// connections open.
		if (btService != null) {
			btService.stop();
			btService = null;
		}

    	if (mBluetoothAdapter == null) {
    		removeDialog(0);
        	Toast.makeText(this, "블루투스를 사용할수 없는 기종입니다.", Toast.LENGTH_LONG).show(); 
	        finish();
    	}
    	else if (!mBluetoothAdapter.isEnabled()){ 
    		removeDialog(0);
    		new AlertDialog.Builder(this)
            .setTitle("연결 실패")
            .setMessage("블루투스가 실행되지 않았습니다.\n실행후 재시도 하세요.").setNeutralButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
    			    	finish();
                    }
                }
            )
            .create()
            .show();
    	}
    	else {
    		nState	= DEFINE.CARD_STATE_NONE;
    		BluetoothDevice device	= null;
    		
    		// "E" selects BluetoothEB and passes a null device. Any other value uses
    		// BluetoothPririmex with the stored MAC address.
    		if (bDevice.compareTo("E") == 0)
    			btService	= new BluetoothEB(mHandler, true);
    		else {
    			btService = new BluetoothPririmex(mHandler, false);

    			// Get the BluetoothDevice object
    			device = mBluetoothAdapter.getRemoteDevice(DATA.UserInfo.cBTMacAddr);
    		}
    		
    		// Attempt to connect to the device
    		btService.DeviceConnect(device);
    		
    		mHandler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
    		// 20000 + 5000 = 25000 ms. Message BLUETOOTH_CONNECT_FAIL fires BTConnectionFail unless case BLUETOOTH_ACCEPT or the
    		// device-ready reply in case BLUETOOTH_DATA_READ removes it first.
    		mHandler.sendEmptyMessageDelayed(DEFINE.BLUETOOTH_CONNECT_FAIL, 20000 + 5000); // 25초 동안 접속이 안되면, 사용자에게 재접속 메시지를 보냄 
    	}
    }
    ///////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////
    // 카드 읽기 알림음 재생
    ///////////////////////////////////////////////////////////////////////////////////
    public void playSound() {
		try {
			nCardOkStream = sp.play(nCardOk, 1, 1, 0, 0, 1);
		}
		catch(Exception e) {
			Log.d("ERROR", "Play Sound Error");
		}
    }
    
    ///////////////////////////////////////////////////////////////////////////////////
    // 서명, 전화번호 입력, 결과 화면에서 돌아왔을때 처리하는 부분
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The result screen's code is passed straight up, whether OK or canceled, and this screen
    	// then closes.
    	if (requestCode == DEFINE.DLG_RESULT) {            // 결과 화면에서 돌아옴 
    		setResult(resultCode, getIntent());
    		finish();
    	}
    	else if ((resultCode == Activity.RESULT_OK) && (requestCode == DEFINE.DLG_SIGN)) { // 서명창에서 호출되어 서명 이미지 받아옴 
    		bSign 	= data.getByteArrayExtra("SIGN");
    		
    		showDialog(1);
    		// The 500 ms delay lets dialog 1 show before message 5 opens the phone number screen
    		// with request code DLG_PHONE_INPUT.
    		mHandler.sendEmptyMessageDelayed(5, 500);
    	}
    	else if((resultCode == Activity.RESULT_OK) && (requestCode == DEFINE.DLG_PHONE_INPUT)) {
    		info.sSMSPhoneNumber = data.getStringExtra("PHONENUMBER");
    		RequestCard();
    	}
    	else if((resultCode == Activity.RESULT_CANCELED) && (requestCode == DEFINE.DLG_PHONE_INPUT)) {
    		// Canceling the phone input removes the dialog opened for the signature result and
    		// returns to the wait-for-approval prompt.
    		removeDialog(1);
        	tvTitle.setText("☞ 서명 후 승인요청 하세요.");
    	}
    }
    ///////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////
    // 서버로결제 정보를 발송하는 메소드 
    ///////////////////////////////////////////////////////////////////////////////////
    private void RequestCard() {
    	tvTitle.setText("☞ 결제 요청 중입니다....");
		
    	CardSocket socket	= new CardSocket(this, info.sVanCode);
    	RecvPacket packet	= new RecvPacket();
    	
    	if (socket.PacketSend_CardApply(packet, info, bSign)) {
    		// 전송 성공, 결과 처리 
    		removeDialog(1);
    		String[] data	= packet.COMMAND.split("\u0018");
    		
    		// Only sub type PST_CARD_REQUEST_PDA opens the result screen. Any other reply removes the dialog and
    		// changes nothing else.
    		if (packet.SUB_TYPE == DEFINE.PST_CARD_REQUEST_PDA) {
    			Intent intentResult = new Intent(this, Result.class);
    			intentResult.putExtra("RESULT", data[0]);
    			intentResult.putExtra("RESULTMSG", data[1]);
    			intentResult.putExtra("MONEY", sSumMoney);
    			
    			startActivityForResult(intentResult, DEFINE.DLG_RESULT);
    		}
    	}
    	else {
    		// 전송 실패 
    		removeDialog(1);
    		Util.NotifyMessage(this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
        	tvTitle.setText("☞ 서명 후 승인요청 하세요.");
    	}
    }
    ///////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////
    // 블루투스 연결에 실패하면, 알림을 보내고 재연결 여부를 묻는 메소드 
    ///////////////////////////////////////////////////////////////////////////////////
    private void BTConnectionFail() {
    	new AlertDialog.Builder(this)
        .setTitle("연결 실패")
        .setMessage("블루투스 연결에 실패했습니다.\n재시도 하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	BTConnect();
                }
            }
        ).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
            }
        })
        .create()
        .show();
    }

    public class SocketRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "SUBCARD" action is handled, and only the PST_CARD_INFO reply to PST_CARD_INFO_SEND.
            if (intent.getAction().equals("SUBCARD")) {
                RecvPacket data = intent.getExtras().getParcelable("DATA");

                if (data.SUB_TYPE == PROTOCOL.PST_CARD_INFO)           //카드정보전송 응답
                    PST_CARD_INFO_RECV(data);
            }
        }
    }

    //소켓서비스 바인딩
    private ServiceConnection connection = new ServiceConnection(){
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = ISocketAidl.Stub.asInterface(binder);
            bound = true;
        }
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            bound = false;
        }
    };
}
