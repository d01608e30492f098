/*
 * Collects a phone or corporate number for a cash receipt and runs a two-step request. Apply sends
 * a PST_CASH_INFO request with the sequence number through the bound SocketService. The reply
 * arrives as a "SUBCASH" broadcast, and its fields fill the shared CardInfo with the VAN code,
 * u-code and SMS number. That info, the amount and the typed number then go straight to the card
 * server over a CardSocket, and a matching reply opens the Result screen. Whatever result code
 * Result returns is passed to this screen's caller before it closes.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class CashReceipt extends Activity {
	/* Use Member *******************/
	private SocketRecv receiver = null;
	
	/**
	 * Holds the digits typed on the keypad, with no separators; SetNumber caps it at 11, and Apply
	 * sends nothing until it reaches 7.
	 */
	private String sPhoneNum = "";
	
	/**
	 * Shared request data: the amount and sequence number come from the intent, the receipt kind
	 * from the spinner, and the VAN code, u-code and SMS number from the PST_CASH_INFO reply.
	 */
	private CardInfo info = new CardInfo();
	
	private String sMoney = ""; //결과 화면에 넘길 금액
	/********************************/	
	
	/** BindService 처리용 부분 **/
    private ISocketAidl service = null;
    /**
     * Set only from the connection callbacks, so it stays false until the service has actually
     * connected.
     */
    private boolean bound = false;
	
	/** BindService시 
	*	ISocketAIDL 받아옴.  **/
    private ServiceConnection connection = new ServiceConnection() {
       @Override
       public void onServiceConnected(ComponentName name, IBinder binder) {
           // The service stub becomes usable only here, which happens after bindService returns. A
           // send attempted before this finds service null; the resulting exception is caught in
           // PST_CASH_INFO_SEND, which shows the failure notice.
           service = ISocketAidl.Stub.asInterface(binder);
           bound = true;
       }

       @Override
       public void onServiceDisconnected(ComponentName name) {
           service = null;
           bound = false;
       }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashphoneinput);

		// 화면ON 유지
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		sMoney = intent.getStringExtra("MONEY");
		info.sAddMoney = sMoney;
		info.sSeqNo = intent.getStringExtra("SEQNO");
		
		TextView tvtitle = (TextView)findViewById(R.id.tvcashnumtitle);
		tvtitle.setText("핸드폰 번호를 입력 해주세요.");
		
		Spinner sp = (Spinner)findViewById(R.id.cbSort);
		ArrayAdapter<CharSequence> ad1 = ArrayAdapter.createFromResource(this, R.array.CashType,
							android.R.layout.simple_spinner_item);
		
		ad1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		sp.setAdapter(ad1);
		sp.setSelection(0);
		sp.setPrompt("결제 방법 선택\n(취소:뒤로가기)");
		sp.setPadding(40, 0, 0, 0);		
			
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
					
				// The spinner position is stored one-based as text: the first entry gives "1" and
				// the phone number prompt, and any other gives, for example, "2" and the corporate
				// number prompt.
				info.sGBN = "" + (position + 1);
				
				TextView tvtitle = (TextView)findViewById(R.id.tvcashnumtitle);
				if(info.sGBN.compareTo("1") == 0){
					tvtitle.setText("핸드폰 번호를 입력 해주세요.");	
				} else{
					tvtitle.setText("법인  번호를 입력 해주세요.");					
				}
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}); 
				
		/** 0 **/
		Button btnNum0 = (Button)findViewById(R.id.btnNum0);
		btnNum0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(0);
			}
		});
		
		/** 1 **/
		Button btnNum1 = (Button)findViewById(R.id.btnNum1);
		btnNum1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(1);
			}
		});

		/** 2 **/
		Button btnNum2 = (Button)findViewById(R.id.btnNum2);
		btnNum2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(2);
			}
		});

		/** 3 **/
		Button btnNum3 = (Button)findViewById(R.id.btnNum3);
		btnNum3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(3);
			}
		});

		/** 4 **/
		Button btnNum4 = (Button)findViewById(R.id.btnNum4);
		btnNum4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(4);
			}
		});

		/** 5 **/
		Button btnNum5 = (Button)findViewById(R.id.btnNum5);
		btnNum5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(5);
			}
		});

		/** 6 **/
		Button btnNum6 = (Button)findViewById(R.id.btnNum6);
		btnNum6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(6);
			}
		});
		
		/** 7 **/
		Button btnNum7 = (Button)findViewById(R.id.btnNum7);
		btnNum7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(7);
			}
		});

		/** 8 **/
		Button btnNum8 = (Button)findViewById(R.id.btnNum8);
		btnNum8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(8);
			}
		});

		/** 9 **/
		Button btnNum9 = (Button)findViewById(R.id.btnNum9);
		btnNum9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetNumber(9);
			}
		});

		/** C (Clear) **/
		Button btnNumClear = (Button)findViewById(R.id.btnClear);
		btnNumClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(sPhoneNum.length() > 0) {
					// Clear drops the last digit and shows the rest through Util.PhoneFormat; it
					// does nothing when the number is empty.
					sPhoneNum = sPhoneNum.substring(0, sPhoneNum.length()-1);
					
					String sTel = Util.PhoneFormat(sPhoneNum);
					
					TextView tvfield = (TextView)findViewById(R.id.tvPhone);
					tvfield.setText(sTel);
				}
			}
		});

		/** R (Reset) **/
		Button btnNumReset = (Button)findViewById(R.id.btnReset);
		btnNumReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sPhoneNum = "";

				TextView tvfield = (TextView)findViewById(R.id.tvPhone);
				tvfield.setText(sPhoneNum);
			}
		});

		/** 적용 **/
		Button btnNumApply = (Button)findViewById(R.id.btnApply);
		btnNumApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fewer than seven digits is refused with a notice that matches the selected
				// receipt kind; for example, "0101234" (7 digits) passes.
				if(sPhoneNum.length() < 7) {
					if(info.sGBN.compareTo("1") == 0){
						Util.NotifyMessage(CashReceipt.this, "알림","핸드폰 번호를 7자리 이상 입력 해주세요.");
					} else{
						Util.NotifyMessage(CashReceipt.this, "알림","법인  번호를 7자리 이상 입력 해주세요.");					
					}
					return;
				}

				// Dialog 0 is the spinner built by onCreateDialog. It stays up until the card
				// server reply is handled or a send fails, and it ignores the back key.
				showDialog(0);
				PST_CASH_INFO_SEND("C", "", info.sSeqNo);
			}
		});

		Button btnNumClose = (Button)findViewById(R.id.btnClose);
		btnNumClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close returns RESULT_CANCELED with the starting intent and sends no request.
				Intent intent = getIntent();
				setResult(RESULT_CANCELED, intent);
				
				CashReceipt.this.finish();
			}
		});
		
        // bound is still false during onCreate, so binding always starts here; the connection
        // object fills in service later.
        if(bound == false) {
            Intent intentSocket = new Intent(this, SocketService.class);
            bindService(intentSocket, connection,  Context.BIND_AUTO_CREATE);
        }
		
		/* Service에서 데이터가 들어왔을때, 받기위해 등록한다 */
		receiver = new SocketRecv();
		// From Android 12 on, the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			registerReceiver(receiver, new IntentFilter("SUBCASH") , Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, new IntentFilter("SUBCASH"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

/*****************************************************************/
	/*
		현금영수증
	*/
	private void PST_CASH_INFO_SEND(String strType, String strCash, String srtSeqNo) {
		try{
       	 	SendPacket sPacket = new SendPacket();
			
        	// Request fields in order are type "C", an empty cash string and the sequence number.
        	// The reply is expected as a "SUBCASH" broadcast, handled by SocketRecv.
        	sPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CASH_INFO);
			sPacket.AddString(strType);
			sPacket.AddString(strCash);
			sPacket.AddString(srtSeqNo);
			sPacket.Commit();
			
			service.DataSend(sPacket, "SUBCASH");
		}catch(Exception e){
			// 보내지 못하면 응답이 오지 않는다
			removeDialog(0);
			Util.NotifyMessage(CashReceipt.this, "알림","서버접속에 실패햇습니다.\n" + "재시도 해주세요.");
		}
	}
	
	private void PST_CASH_INFO_RECV(RecvPacket rPacket) {
		// The reply command is split on 0x18 separators. Fields 0, 3 and 4 give the VAN code,
		// u-code and SMS number; fields 1 and 2 are not used here.
		String[] sRec = (rPacket.COMMAND).split("\u0018");
		info.sVanCode  = sRec[0];
		info.sUCode  = sRec[3];
		info.sSMSPhoneNumber = sRec[4];
		
		PST_CASH_REQUEST_PDA_SEND();
	}
	
	public void PST_CASH_REQUEST_PDA_SEND() {
		// CardSocket picks its port from the VAN code (above 100 uses 50100, otherwise 50000) and
		// performs connect, send, receive and disconnect within this one call.
		CardSocket socket = new CardSocket(CashReceipt.this, info.sVanCode);
		RecvPacket pack = new RecvPacket();
		boolean bRet = socket.PacketSend_CashApply(pack, info, sPhoneNum);
			
		if(bRet == true) {
			removeDialog(0);
		
			// On success, the first two 0x18-separated reply fields are the result code and
			// message that Result shows, along with the original amount.
			String[] sRec = (pack.COMMAND).split("\u0018");
			
			// A reply with any other subtype only closes the progress dialog and leaves this
			// screen open.
			if(pack.SUB_TYPE == DEFINE.PST_CASH_REQUEST_PDA){
				Intent itn = new Intent(CashReceipt.this, Result.class);
				itn.putExtra("RESULT", sRec[0]);
				itn.putExtra("RESULTMSG", sRec[1]);
				itn.putExtra("MONEY", sMoney);
				startActivityForResult(itn, DEFINE.DLG_RESULT);
			}
		} else {
			removeDialog(0);
			
			Util.NotifyMessage(CashReceipt.this, "알림","서버접속에 실패햇습니다.\n" + "재시도 해주세요.");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//BindService 해제한다. (연결 전이거나 끊긴 뒤라도)
		bound = false;
		// Unbinding runs whether or not the service ever connected, and the receiver registered in
		// onCreate is removed with it.
		unbindService(connection);
		
		if(receiver != null)
			unregisterReceiver(receiver);
	}
	
	/** 숫자를 구현한다. */
	public void SetNumber(int n) {
		// Digits past the eleventh are ignored. Unlike Clear, the field here shows the raw digits
		// without phone formatting.
		if(sPhoneNum.length() >= 11) {
			return;
		}

		sPhoneNum += n;

		TextView tvfield = (TextView)findViewById(R.id.tvPhone);
		tvfield.setText(sPhoneNum);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Whatever code Result finished with is handed back to this screen's caller with the
		// starting intent, and this screen closes too.
		Intent intent = getIntent();
		setResult(resultCode, intent);
		
		finish();
	}
	
/******************************************************************/
	/* Progress Dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 0:
			return CreateDialog("정보 수신중...");
		}

		return null;
	}

	/* Create Dialog. */
	public ProgressDialog CreateDialog(String strMessage) {
		ProgressDialog dialog = new ProgressDialog(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The progress dialog swallows the back key on press and release, so it cannot be
				// dismissed while a request is pending.
				if(keyCode == KeyEvent.KEYCODE_BACK) return true;
				return super.onKeyDown(keyCode, event);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) return true;
				return super.onKeyUp(keyCode, event);
			}
		};

		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(strMessage);
		return dialog;
	}

/*****************************************************************/
	// Activity이 활성화 되었을때, 데이터가 들어오면 처리한다.
	public class SocketRecv extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "SUBCASH" broadcasts carrying a RecvPacket under "DATA" are handled, and among
			// them only the PST_CASH_INFO subtype; other subtypes are dropped.
			if(intent.getAction().equals("SUBCASH")) {
				RecvPacket rPacket = intent.getExtras().getParcelable("DATA");
				
				switch(rPacket.SUB_TYPE) {
				case PROTOCOL.PST_CASH_INFO:
					PST_CASH_INFO_RECV(rPacket);
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;		//뒤로가기 키를 막는다.
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;		//뒤로가기 키를 막는다.
		}
		return super.onKeyDown(keyCode, event);
	}
}
