/*
 * Lets the user search for or register a customer by name and by a phone number entered on an
 * on-screen keypad, talking to the server through the bound SocketService. Button handlers build
 * SendPacket requests and hand them to the service over its AIDL interface. Replies come back as
 * broadcasts with the action SUBCUSTOMERSEARCH, and the inner SocketRecv routes them by sub type.
 * InputNumber holds the digits typed so far, while tvTelephoneNumber shows them after
 * Util.PhoneFormat. The service is usable only after the binding started in onCreate connects, and
 * both the binding and the receiver are released in onDestroy.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SearchCustomer extends Activity {

	/**
	 * Null until onServiceConnected runs and again after a disconnect; a click in that window
	 * throws inside the handler's try and shows the connection-failure message.
	 */
	private ISocketAidl service;
	private boolean bound;
	private SocketRecv receiver;
	/**
	 * Only the keypad handlers change this, and they append only the digits 0 to 9, so it never
	 * contains formatting characters.
	 */
	private String InputNumber = ""; 
	
	EditText edtCustomerName = null;
	TextView tvTelephoneNumber = null;
	
	private ServiceConnection connection = new ServiceConnection() {
		//서비스 정상연결
		public void onServiceConnected(ComponentName name,
				 IBinder service) {
			
			// Wraps the raw binder in the generated AIDL proxy so DataSend can be called on it.
			SearchCustomer.this.service = ISocketAidl.Stub.asInterface(service);
			bound = true;
		}
		
		//서비스끊김
		public void onServiceDisconnected(ComponentName name) {
			SearchCustomer.this.service = null;
			bound = false;
		}
	};
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.searchcustomer);
        
        this.receiver = new SocketRecv();
        // On SDK_INT 31 or higher the receiver is registered with RECEIVER_NOT_EXPORTED, so it is
        // not exported to other apps; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 31) {
            registerReceiver(this.receiver, new IntentFilter("SUBCUSTOMERSEARCH"), RECEIVER_NOT_EXPORTED);
        } 
        else {
            registerReceiver(this.receiver, new IntentFilter("SUBCUSTOMERSEARCH"));			
        }   
    	
        edtCustomerName = (EditText)findViewById(R.id.edtCustomerName);
    	tvTelephoneNumber = (TextView)findViewById(R.id.tvTelephoneNumber);
		
		//고객검색
        Button btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
									
				    //패킷클래스생성
				    SendPacket packet = new SendPacket();
				    
				    // The search request puts "%" in front of both fields and strips "-" from the
				    // displayed phone text. For example, a display of "010-1234" with name "Kim"
				    // sends "%Kim" and "%0101234".
				    packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_SRHCUSTOMER_LIST);
				    packet.AddString("%"+edtCustomerName.getText().toString()); 			//고객명
				    packet.AddString("%"+tvTelephoneNumber.getText().toString().replace("-", "")); 	//전화번호
				    packet.AddRowDelimiter();
				    packet.Commit();
				  
				    // The second argument is the same action string the receiver filters on, so
				    // the reply to this request reaches SocketRecv.
				    service.DataSend(packet, "SUBCUSTOMERSEARCH");
				}catch(Exception ex)	{
					Log.d("Error","Search Customer");
					Util.NotifyMessage(SearchCustomer.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
				}
			}
        });
        
        //신규저장 버튼클릭
        Button btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try{									
				     SendPacket packet = new SendPacket();
					    
					 packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_INSERT_CUSTOMER);
					 // Unlike the search, the phone field is sent exactly as displayed, keeping
					 // any "-" characters, and the last two fields are sent as empty strings.
					 packet.AddString(edtCustomerName.getText().toString());  //고객명
					 packet.AddString(tvTelephoneNumber.getText().toString()); //전화번호
					 packet.AddString("");    										 //행정구
					 packet.AddString("");    										 //요청사항
					 packet.AddRowDelimiter();
					 packet.Commit();
					  
					 service.DataSend(packet, "SUBCUSTOMERSEARCH");
				}catch(Exception ex)	{
					Util.NotifyMessage(SearchCustomer.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
				}
				
			}
		});
        
        //닫기 버튼클릭
        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Returns the intent that launched this screen with the extra "Data" set to
				// "Message". Because the back key is consumed, this button is the only exit
				// handled on this screen.
				Intent resIntent = getIntent();
				resIntent.putExtra("Data", "Message");
				setResult(RESULT_OK, resIntent );
				finish();
			}
        });
        
        Button btnNumber1 = (Button)findViewById(R.id.btnNumber1);
        btnNumber1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SetNumber(1);
			}
		});
        
        Button btnNumber2 = (Button)findViewById(R.id.btnNumber2);
        btnNumber2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SetNumber(2);
			}
		});
        
        Button btnNumber3 = (Button)findViewById(R.id.btnNumber3);
        btnNumber3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SetNumber(3);
				
			}
		});
        
        Button btnNumber4 = (Button)findViewById(R.id.btnNumber4);
        btnNumber4.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SetNumber(4);
			}
		});
        
        Button btnNumber5 = (Button)findViewById(R.id.btnNumber5);
        btnNumber5.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SetNumber(5);
			}
		});
        
        Button btnNumber6 = (Button)findViewById(R.id.btnNumber6);
        btnNumber6.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				SetNumber(6);
 			}
 		});
        
        Button btnNumber7 = (Button)findViewById(R.id.btnNumber7);
        btnNumber7.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				SetNumber(7);
 			}
 		});
        
        Button btnNumber8 = (Button)findViewById(R.id.btnNumber8);
        btnNumber8.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				SetNumber(8);
 			}
 		});
        
        Button btnNumber9 = (Button)findViewById(R.id.btnNumber9);
        btnNumber9.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				SetNumber(9);
 				
 			}
 		});
        
        Button btnNumber0 = (Button)findViewById(R.id.btnNumber0);
        btnNumber0.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				SetNumber(0);
 			}
 		});
        
        Button btnNumberClear = (Button)findViewById(R.id.btnNumberClear);
        btnNumberClear.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				// Clears both the stored digits and the display directly, without going through
 				// PhoneFormat.
 				InputNumber = "";
 				tvTelephoneNumber.setText(InputNumber);
 			}
 		});
        
        Button btnNumberBack = (Button)findViewById(R.id.btnNumberBack);
        btnNumberBack.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				// Does nothing when no digits are left. Otherwise it drops the last digit and
 				// reformats the rest, e.g. "0101" becomes "010".
 				if (InputNumber.length() > 0) {
					InputNumber = InputNumber.substring(0, InputNumber.length() - 1);
					
			        tvTelephoneNumber.setText(Util.PhoneFormat(InputNumber));
				}
 				
 			}
 		});		
        
        // On a new instance bound still has its default of false here, so the bind is always
        // requested. BIND_AUTO_CREATE starts SocketService if it is not running.
        if(!bound) {
			bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
		}	
     
    }
    
    /**
     * Adds one keypad digit and redraws the formatted number. Input stops at 11 characters: with
     * "0101234567" (10 digits), pressing 8 gives 11, and any later press returns at once without
     * changing the display.
     */
    public void SetNumber(int inputValue) {
		if (InputNumber.length() >= 11)
			return;
					
		InputNumber += inputValue;
	
		//전화번호 포멧팅
        String PNumber = Util.PhoneFormat(InputNumber);        
		//텍스트박스 셋팅
		tvTelephoneNumber.setText(PNumber);		
	}
    
    /**
     * A PT_ERROR reply is shown as a message. Any other reply opens the customer list with the
     * whole packet.
     */
    public void PST_SRCHCUSTOMER_RECV(RecvPacket Data) {
    	 
    	//고객리스트가져오기
    	if (Data.TYPE == PROTOCOL.PT_ERROR) {
    		//오류 메시지 표시
    		Util.NotifyMessage(this,"고객검색",Data.GetRecvPacketMsg());		
		}
    	else {
    		//////////////////////////////////////////////////////////////////////
            //고객 리스트 리스트 화면,   /////////////////////////////////////////
            //////////////////////////////////////////////////////////////////////
    		Intent intent = new Intent(this, CustomerList.class);
            // Passes the entire reply packet to CustomerList, which reads the "DATA" extra to
            // build the list; this screen stays open behind it.
            intent.putExtra("DATA", Data);
    	    startActivity(intent);   
		}        
    }
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		//접속 연결끊기
		// onCreate always binds, so the connection is released even if it never connected or was lost.
		bound = false;
		unbindService(connection);
		
		//브로드케스트 연결끊기
		if(receiver != null)	unregisterReceiver(receiver);		
	}    
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
    	// The back key is swallowed on both key down and key up so the system never sees a full
    	// back press. Every other key falls through to the default handling.
    	switch(keyCode){
    	
        case KeyEvent.KEYCODE_BACK:
        	//뒤로가기키 금지
        	return true; 
        }
        
        return super.onKeyDown(keyCode, event);
    } 
		
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {	   
        
		switch(keyCode){    	
        case KeyEvent.KEYCODE_BACK:
        	//뒤로가기키 금지
        	return true; 
        }
        
        return super.onKeyUp(keyCode, event);
    } 
	
	//서비스에서 Broadcast로 처리되는 패킷 받기    
	public class SocketRecv extends BroadcastReceiver {
		@Override
		public void onReceive (Context context, Intent intent) {
			
			// Checks the action again even though the filter registers only this action.
			if(intent.getAction().equals("SUBCUSTOMERSEARCH"))	{
				
				Bundle extras = intent.getExtras();
				RecvPacket Data = extras.getParcelable("DATA");		
		
				// Replies are dispatched by SUB_TYPE: PST_SRHCUSTOMER_LIST answers the search request and PST_INSERT_CUSTOMER
				// answers the save request. Other sub types are ignored.
				switch (Data.SUB_TYPE)	{
				case PROTOCOL.PST_SRHCUSTOMER_LIST: 
					PST_SRCHCUSTOMER_RECV(Data);
					break;
												
				//고객정보 저장 
				case PROTOCOL.PST_INSERT_CUSTOMER: 
										
					// The reply to a save always opens a dialog, whatever the reply TYPE,
					// including PT_ERROR. It shows the searchmenu layout as its view and the
					// packet message as its text.
					LayoutInflater dialog = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
					
					View vDialog = dialog.inflate(R.layout.searchmenu, null); 
					
					new AlertDialog.Builder(SearchCustomer.this) 
							.setTitle("고객 저장") 
							.setView(vDialog) 
							.setMessage(Data.GetRecvPacketMsg())
							.setNeutralButton("확인", new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, 
										int which) {
									
									// Confirming the save dialog closes this screen without
									// calling setResult, unlike the Close button.
									finish();
								} 
							}) 
							.create() 
							.show();
					
					break;					
				}	
			}
			
		}
	}
}
