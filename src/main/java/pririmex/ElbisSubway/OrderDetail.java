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
import android.net.Uri;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;

public class OrderDetail extends Activity{
	/**
	 * Stays null until onServiceConnected and becomes null again on disconnect; each send
	 * dereferences it inside a try block.
	 */
	private ISocketAidl service;
	/**
	 * Set only by the connection callbacks; a new instance starts false, so onCreate binds on
	 * every creation.
	 */
	private boolean bound;

	/*
	 * 주문상세 관련 버튼 및 텍스트뷰 리스트 
	 */
 	private Button btnComplete;
	private Button btnModify;
	private Button btnPickup;
	private Button btnStartSign;
	private Button btnDestSign;
	private Button btnRunCancel;
	
	private Button btnCard;
	private Button btnCash;
	private Button btnSendInfo;
	private TextView callcenter;
	/**
	 * Guards the card branch of mClickListener: while it is true a further card click returns at
	 * once.
	 */
	boolean bPushedCard = false;
	
	/**
	 * Records which location request was last sent: 0 for the customer, 1 for the start point, 2
	 * for the destination.
	 */
	private int cmdStatus = -1;
	
 	Timer BaechaTimer;
 	private String[] RoutingLeastTime, RoutingLeastTrans;

	/**
	 * Holds whichever of the sign dialog or the fare-modify dialog was created last; reply
	 * handlers and dialog buttons cancel and dismiss it through this field.
	 */
	private AlertDialog adStart;
	private AlertDialog adEnd;
	
	private ArrayList<CLIENTDETAIL> ClientData = new ArrayList<CLIENTDETAIL>();
	private SignView signView = null;
		
	/**
	 * Replaced by the signature bytes in SignDlg before an upload starts; the one-byte initial
	 * array only exists until then.
	 */
	private byte []imageStore ={0}; 
	/**
	 * Upload progress: 0 after the PST_SIGN_SAVE_START request, and equal to imageStore.length
	 * once the image packet has gone out, which makes the next PST_SIGN_SAVE reply send
	 * PST_SIGN_SAVE_END.
	 */
	private int imageIndex = 0;
	/**
	 * "S" for the start point or "E" for the destination, set by the button that opened the
	 * action; the PST_UPDATE_SIGN reply handler reads it to choose between the pickup notice and
	 * completion.
	 */
	private String sPosition = "";
	/**
	 * Built in SignDlg and reused after PST_SIGN_SAVE_END as the path sent in PST_UPDATE_SIGN.
	 */
	private String sFileName = "";

	/**
	 * Zero-based spinner positions and fare text from the last submitted modify dialog;
	 * PST_UPDATE_PAY_SEND sends them and the PST_UPDATE_PAY reply relabels the screen from them.
	 */
	private int nPrevDivideSel = 0;
	private int nPrevCarSel    = 0;
	private String sPrevMoney  = "0";
	/**
	 * Gates the complete and pickup buttons when DATA.UserInfo.isSignComplete is on.
	 */
	private boolean bSignComplete = false;
	/**
	 * Number the call-center label dials; filled from field 24 by SetContent.
	 */
	private String outgoingCallcenter = "";
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is consumed on both key down and key up, so the hardware key never finishes the
		// screen; the close button and server replies are the ways out.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}	
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
 
		// onCreate always binds, so the binding is released even if it never connected or was
		// lost. The receiver is registered in onCreate, so it is non-null here.
		bound = false;
		unbindService(connection);
		// 단말기 연결과 연결 제한 시간도 화면과 함께 끝난다.
		if(btService != null) {
			btService.stop();
			btService = null;
		}
		// Drops a pending reader timeout so BLUETOOTH_CONNECT_FAIL is not handled after the screen
		// is gone.
		handler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
		
		if(receiver != null)
			unregisterReceiver(receiver);
	}
	
 	/**
 	 * Null on devices without Bluetooth; BtInit checks for that before connecting.
 	 */
 	private BluetoothAdapter	mBluetoothAdapter = null;
 	/**
 	 * At most one reader connection is kept: BtInit stops the previous one before creating a new
 	 * one.
 	 */
 	private Bluetooth 			btService = null;
 	/**
 	 * Route endpoints for the map link. SetContent sets them from fields 14 and 17, then overrides
 	 * them from fields 25 and 26.
 	 */
 	private String				startPos = "";
 	private String				destPos  = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        // Keeps the display on while the detail is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// Binding is asynchronous. Until onServiceConnected runs, service is null, and every send
		// below throws inside its try and is dropped; a completion tells the rider.
		if ( !bound ) {
            Intent intent = new Intent(this, SocketService.class);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
         }
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        	
		callcenter = (TextView)findViewById(R.id.tvCenter);
		btnComplete = (Button)findViewById(R.id.btnComplete);
		btnModify = (Button)findViewById(R.id.btnModify);
		btnPickup = (Button)findViewById(R.id.btnPickUp);
		btnStartSign = (Button)findViewById(R.id.btnStartSign);
		btnDestSign = (Button)findViewById(R.id.btnDestSign);
		btnCard = (Button)findViewById(R.id.btnCard);
		btnCash = (Button)findViewById(R.id.btnCash);
		btnRunCancel = (Button)findViewById(R.id.btnRunCancel);
		btnSendInfo = (Button)findViewById(R.id.btnSendInfo);
		
		callcenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty or short number (under 7 characters) does nothing, which covers records
				// where field 24 was never read.
				if(outgoingCallcenter.length() < 7)
					return;
				
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				Uri uri = Uri.parse("tel:" +  outgoingCallcenter);  
				Intent it = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(it);                
				
			}
		});
		
		RecvPacket packet = getIntent().getParcelableExtra("SUBORDERDETAIL");
		OrderDetailData = packet.COMMAND.split("\u0018",-1);		
	    SetContent(OrderDetailData);

		btnComplete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// When sign confirmation is on, completion needs a start signature first. That
				// comes from field 20 being "Y" or from a PST_UPDATE_SIGN reply to a start-side request.
				if(DATA.UserInfo.isSignComplete == true && bSignComplete == false){	// 인수확인 사용시 실행.
					Toast.makeText(OrderDetail.this, "출발지 사인이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 카드 결재 여부 확인
				if(OrderDetailData.length > 23) {    
					// Field 23 "1" with a pay kind (field 7) other than "카드" blocks completion
					// until a card payment is made; the length check keeps shorter records from
					// throwing here.
					if(OrderDetailData[23].compareTo("1") == 0 && OrderDetailData[7].compareTo("카드") != 0) {
						Util.NotifyMessage(OrderDetail.this, "알림", "카드 오더는 카드 결재 후 완료 처리를 할 수 있습니다.");
						return;
					}	
				}	

				PST_ORDER_COMPLETE_SEND();
			}
		});
		
		// 출발지 사인사용 여부 처리(사인없이 완료 금지)
		if(DATA.UserInfo.isSignComplete == true) {
			// With sign confirmation on, the complete button starts disabled and greyed out.
			btnComplete.setEnabled(false);
			btnComplete.setBackgroundResource(R.drawable.ordersel_off);
		}		
		
		btnRunCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PST_RUN_CANCEL();
			}
		});
		
		if(DATA.UserInfo.RunCancel == false){
			btnRunCancel.setBackgroundResource(R.drawable.ordersel_off);
			btnRunCancel.setClickable(false);
			// View.INVISIBLE, so the button keeps its space in the layout.
			btnRunCancel.setVisibility(View.INVISIBLE);
		}
		
		btnModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 카드결제 및 현금결제 완료된 오더는 수정 불가
				if(OrderDetailData[23] != null && OrderDetailData[23].length() > 0) {
					try {
						int nCardPay = Integer.parseInt(OrderDetailData[23]);
						// Values other than 1 and 3, including 0 or 2, fall through to ModifyDlg.
						if(nCardPay == 1 || nCardPay == 3) {
							Util.NotifyMessage(OrderDetail.this, "알림", "카드결제및 현금결제 완료된 오더는 수정할 수 없습니다.");	
							return;
						}
					}
					catch(Exception e) { }
				}
				
				ModifyDlg();
			}
		});
		
		// The modify button is hidden unless fare repair is enabled (value 1).
		if(DATA.getRepairMoney() != 1)
			btnModify.setVisibility(View.INVISIBLE);
        
		((Button)findViewById(R.id.btnJukyoDetail)).setOnClickListener(new View.OnClickListener() {	// 적요보기
			 public void onClick(View v) {
				 // Shows the whole memo field, which the tvJukyo label may show only in part.
				 Util.NotifyMessage(OrderDetail.this, "적요상세", OrderDetailData[9]);
			 }
		});
		((Button)findViewById(R.id.btnCustPosition)).setOnClickListener(new View.OnClickListener() { // 손님위치
			 public void onClick(View v) {
				 try {
					// Location request type PST_D_ORDER_DETAIL3 carries order number, kind ("1" customer, "2"
					// start, "3" destination), then two strings. The reply is handled the same way
					// for every kind.
					cmdStatus = 0;

					SendPacket packet = new SendPacket();
					packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_ORDER_DETAIL3);
					packet.AddString(OrderDetailData[0]);
					packet.AddString("1");
					// The customer request carries field 10 and a single space, while the start
					// and destination requests carry "0" and fields 15 or 18.
					packet.AddString(OrderDetailData[10]);
					packet.AddString(" ");
					packet.AddRowDelimiter();
					packet.Commit();
					service.DataSend(packet, "SUBORDERDETAIL");					
				 } catch (Exception e) { }
			 }
		});
		((Button)findViewById(R.id.btnPickUp)).setOnClickListener(new View.OnClickListener() {	// 픽업완료
			 public void onClick(View v) {
				
				if(DATA.UserInfo.isSignComplete == true && bSignComplete == false){	// 인수확인 사용시 실행.
					Toast.makeText(OrderDetail.this, "출발지 사인이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Pickup is a PST_UPDATE_SIGN sign update with position "S" and an empty file path.
				sPosition = "S";
				PST_UPDATE_SIGN_SEND("");
			 }
		});
		((Button)findViewById(R.id.btnStartPosition)).setOnClickListener(new View.OnClickListener() { // 출발지위치
			 public void onClick(View v) {
				try {
					cmdStatus = 1;
					
					SendPacket packet = new SendPacket();
 					packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_ORDER_DETAIL3);
 					packet.AddString(OrderDetailData[0]);
 					packet.AddString("2");
  					packet.AddString("0");
 					packet.AddString(OrderDetailData[15]);
 					packet.AddRowDelimiter();
 					packet.Commit();

					service.DataSend(packet, "SUBORDERDETAIL");				
				 } catch (Exception e) { }
			 }
		});
		((Button)findViewById(R.id.btnStartSign)).setOnClickListener(new View.OnClickListener() { // 출발지서명
			 public void onClick(View v) {
				 
				// Set before the dialog opens so that the upload file name and the later
				// PST_UPDATE_SIGN both carry "S".
				sPosition = "S";
				SignDlg();
			 }
		});
		
		((Button)findViewById(R.id.btnDestPosition)).setOnClickListener(new View.OnClickListener() { // 도착지위치
			 public void onClick(View v) {
				 try {
					cmdStatus = 2;
					
					SendPacket packet = new SendPacket();
 					packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_ORDER_DETAIL3);
 					packet.AddString(OrderDetailData[0]);
 					packet.AddString("3");
  					packet.AddString("0");
 					packet.AddString(OrderDetailData[18]);
 					packet.AddRowDelimiter();
 					packet.Commit();

					service.DataSend(packet, "SUBORDERDETAIL");				
				 } catch (Exception e) { }
			 }
		});
		((Button)findViewById(R.id.btnDestSign)).setOnClickListener(new View.OnClickListener() { // 도착지서명
			 public void onClick(View v) {
				
				// With "E", a successful PST_UPDATE_SIGN reply goes straight on to
				// PST_ORDER_COMPLETE_SEND.
				sPosition = "E";
				SignDlg();	
			 }
		});
		((Button)findViewById(R.id.btnClose)).setOnClickListener(mClickListener);
		btnCard.setOnClickListener(mClickListener);
		btnCash.setOnClickListener(mClickListener);
		btnSendInfo.setOnClickListener(mClickListener);
		// GONE, unlike INVISIBLE, gives up the button's space in the layout.
		btnSendInfo.setVisibility(View.GONE);
		
		receiver = new SocketRecv();
		// On these API levels the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it.
		if(Build.VERSION.SDK_INT >= 31) // Android 12 : API 31
			registerReceiver(receiver, new IntentFilter("SUBORDERDETAIL"), Context.RECEIVER_NOT_EXPORTED);
		else 
			registerReceiver(receiver, new IntentFilter("SUBORDERDETAIL"));
	}
	
	private SocketRecv receiver;
	
	/**
	 * Receives every reply the socket service broadcasts under "SUBORDERDETAIL"; each case reacts
	 * to one request sent from this screen.
	 */
	public class SocketRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent SocketIntent) {
			String broadAction = SocketIntent.getAction();
			
			// The filter registers only this action, so the check matches every broadcast this
			// receiver gets.
			if(broadAction.equals("SUBORDERDETAIL")) {		
				RecvPacket recvPacket 	= SocketIntent.getExtras().getParcelable("DATA");
				switch(recvPacket.SUB_TYPE) {
					case PROTOCOL.PST_ORDER_COMPLETE:
						Exit(0);
					break;
					
					case PROTOCOL.PST_ALLOC_CANCEL:
						Exit(1);
					break;
				   
					case PROTOCOL.PST_D_ORDER_DETAIL2: {	// 주문 상세 갱신
							// Like the parse in onCreate, empty trailing fields are kept.
							OrderDetailData = recvPacket.COMMAND.split("\u0018", -1);
							SetContent(OrderDetailData);
						}
						break;
					   
					case PROTOCOL.PST_D_ORDER_DETAIL3:	// 위치 조회 결과
						PST_D_ORDER_DETAIL3_RECV(recvPacket);
					   break;
				
					case PROTOCOL.PST_UPDATE_SIGN: 	// 사인/픽업 결과
					    // TYPE PT_ERROR on a PST_UPDATE_SIGN reply is ignored without any message.
					    if(recvPacket.TYPE == PROTOCOL.PT_ERROR) {
					    	return;
					    }
					  	// Start side: shows the pickup notice and unlocks completion. Destination
					  	// side: completes the order directly.
					  	if(sPosition.compareTo("S") == 0) {
					  		new AlertDialog.Builder(context)
						    .setTitle("픽업완료").setMessage("픽업을 완료 하였습니다.")
						    .setNeutralButton("확인", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int whichButton) {
						    	// sPosition is read again when the button is pressed, so the
						    	// notice completes the order only if a destination action changed
						    	// it to "E" while the notice was open.
						    	if(sPosition.compareTo("E") == 0)
						    		PST_ORDER_COMPLETE_SEND();
						      }
						    }).create().show();
						    // Stays true until the next SetContent, which recomputes it from field
						    // 20.
						    bSignComplete = true;
						}
					  	else if(sPosition.compareTo("E") == 0){
					  		// Destination sign upload or destination pickup: a successful update
					  		// is followed by completion with no further prompt.
					  		PST_ORDER_COMPLETE_SEND();
					  	}
						break;	
						
					case PROTOCOL.PST_UPDATE_PAY:	// 요금 변경 결과
						// The server's message is shown for every reply type, success or error.
						Util.NotifyMessage(OrderDetail.this, "알림", recvPacket.GetRecvPacketMsg());
						
						String moneyKind = "";
						String carKind = "";
						
						// Only TYPE PT_OK relabels the screen. The saved indexes follow the spinner
						// order in ModifyDlg, and an index outside that order leaves the label
						// empty.
						if(recvPacket.TYPE == PROTOCOL.PT_OK) {
							   if(nPrevDivideSel == 0)   
								  moneyKind = "선불";
							   else if(nPrevDivideSel == 1)   
									  moneyKind = "착불";
							   else if(nPrevDivideSel == 2)   
								   	  moneyKind = "신용";
							   else if(nPrevDivideSel == 3)   
								   	  moneyKind = "송금";
							   else if(nPrevDivideSel == 4)   
								   	  moneyKind = "미수";
							   else if(nPrevDivideSel == 5)   
								   	  moneyKind = "카드";
							   
							   if(nPrevCarSel == 0)	   
								  carKind = "오토";
							   else if(nPrevCarSel == 1)   
								  carKind = "다마스";
							   else if(nPrevCarSel == 2)   
								   carKind = "트럭";
							   else if(nPrevCarSel == 3)   
								   carKind = "밴";			
							   
							   TextView txtView = null;
							   txtView = (TextView)findViewById(R.id.tvCar);
							   txtView.setText(carKind);
							   
							   txtView = (TextView)findViewById(R.id.tvMoney);
							   if(setMoneyColor(moneyKind))
								   txtView.setTextColor(Color.rgb(255,0,0));
							   // For example, "착불" with fare "15000" displays as "착불(15000)".
							   txtView.setText(moneyKind+"("+sPrevMoney+")");
						}
						// Here adStart is the modify dialog opened by ModifyDlg, closed whether or
						// not the change succeeded.
						adStart.cancel();
						adStart.dismiss();

						break;
					
					// Re-enables close and asks for a fresh detail (PST_D_ORDER_DETAIL2), whose reply goes through
					// SetContent.
					case PROTOCOL.PST_ORDER_CONFIRM:
						// A confirmation relabels the complete button, enables close, and asks for
						// a refreshed record.
						btnComplete.setText("완료처리");
						((Button)findViewById(R.id.btnClose)).setEnabled(true);
						PST_D_ORDER_DETAIL();
						
						break;
					case PROTOCOL.PST_RUN_CANCEL: {	// 운행 취소 결과
							// Without -1, trailing empty fields are dropped. Field 1 is the
							// result: "0" closes the screen, "1" and "2" report failure, and any
							// other value does nothing.
							String RecvMsg[] = recvPacket.COMMAND.split("\u0018");
							
							if(RecvMsg[1].compareTo("0") == 0){
								CloseDetail();
							}
							else if(RecvMsg[1].compareTo("1") == 0){
								Util.NotifyMessage(OrderDetail.this, "알림", "취소 실패 했습니다.");
							}
							else if(RecvMsg[1].compareTo("2") == 0){
								Util.NotifyMessage(OrderDetail.this, "알림", "취소 실패 했습니다. 시간 초과");
							}
						}
						break;
						
					case PROTOCOL.PST_SIGN_SAVE_END:	// 서명 업로드 완료
						// Closes the sign dialog once the server has accepted the whole file, then
						// records the sign with the uploaded file name.
						adStart.cancel();
						adStart.dismiss();
						// A start-side sign then shows the pickup notice in the PST_UPDATE_SIGN
						// case, and a destination-side sign completes the order.
						PST_UPDATE_SIGN_SEND(sFileName);
						break;
						
					// Upload handshake: PST_SIGN_SAVE_START (file name) → PST_SIGN_SAVE reply → whole image sent as one PST_SIGN_SAVE
					// → PST_SIGN_SAVE reply → PST_SIGN_SAVE_END → PST_SIGN_SAVE_END reply → PST_UPDATE_SIGN with the file name. For example, with a
					// 5000-byte image, the first PST_SIGN_SAVE reply sees index 0 and sends all 5000 bytes.
					// The next reply sees 5000 == 5000 and sends PST_SIGN_SAVE_END.
					case PROTOCOL.PST_SIGN_SAVE: 	// 서명 업로드
						if(recvPacket.TYPE == PROTOCOL.PT_ERROR) {
					    	Util.NotifyMessage(OrderDetail.this, "알림", "업로드 실패하였습니다. 재 시도해 주세요");
					    	return;
					    }
						
						// If building or sending the PST_SIGN_SAVE_END throws, control falls through and the
						// image is sent again.
						if(imageIndex == imageStore.length) {
							// Reached on the second PST_SIGN_SAVE reply, after the image has been
							// sent.
							try {
								SendPacket packet = new SendPacket();
								packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_SIGN_SAVE_END);
								packet.MemCpy("");
								packet.AddRowDelimiter();
								packet.Commit();
									
								service.DataSend(packet, "SUBORDERDETAIL");
								return;
							}
							catch(Exception e) { }
						}
							
						try {
							// Set before sending, so the reply to this packet takes the end branch
							// above.
							imageIndex = imageStore.length;
							SendPacket packet = new SendPacket();
				    		packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_SIGN_SAVE);
				    		// The whole signature goes in one packet; nothing here splits it.
				    		packet.Commit(imageStore);
				    			
				    		service.DataSend(packet, "SUBORDERDETAIL");
						} catch (Exception e) { }
						break;
				}
			}
		}
	}
	 	
	/**
	 * Both the completion reply (type 0) and the allocation-cancel reply (type 1) close the screen
	 * through this method.
	 */
	public void Exit(int type) {
		Intent intent = getIntent();
		
		// Only type 1 (reply PST_ALLOC_CANCEL) returns the order number to the caller. Both types return
		// RESULT_OK on the launching intent.
		if(type == 1)
			intent.putExtra("ORDERNUM", OrderDetailData[0]);
		
		setResult(RESULT_OK, intent);
		finish(); 
	}
	
	/**
	 * Sends the order number, sPosition and a path. Pickup passes an empty path; a finished upload
	 * passes sFileName.
	 */
	public void PST_UPDATE_SIGN_SEND(String sPath) {
		try {
			SendPacket packet = new SendPacket();
			packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_UPDATE_SIGN);
			packet.AddString(OrderDetailData[0]);
			packet.AddString(sPosition);
			packet.AddString(sPath);
			packet.AddRowDelimiter();
			packet.Commit();
				
			service.DataSend(packet, "SUBORDERDETAIL");
		} catch (Exception e) { }	
	}
	
	/**
	 * Only sends the request; the PST_ORDER_COMPLETE reply is what finishes the screen, through
	 * Exit(0).
	 */
	public void PST_ORDER_COMPLETE_SEND() {
		try {
			SendPacket packet = new SendPacket();
    		packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_ORDER_COMPLETE);
    		packet.AddString(OrderDetailData[0]);
    		packet.AddRowDelimiter();
    		packet.Commit();
    			
    		service.DataSend(packet, "SUBORDERDETAIL");
		} catch (Exception e) {
			Util.NotifyMessage(OrderDetail.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}	
	}
	
	/**
	 * Nothing is sent unless the rider confirms. The PST_RUN_CANCEL reply decides whether the
	 * screen closes.
	 */
	public void PST_RUN_CANCEL() {
		new AlertDialog.Builder(OrderDetail.this)
		.setMessage("취소 하시겠습니까?")
		.setPositiveButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					SendPacket packet = new SendPacket();
					packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_RUN_CANCEL); 
					packet.AddString(OrderDetailData[0]);
					// The configured cancel-time value goes with the order number; the server's
					// result code reports a timeout as "2".
					packet.AddString(DATA.UserInfo.RunCancelTime);
					packet.AddRowDelimiter();
					packet.Commit();
		
					service.DataSend(packet, "SUBORDERDETAIL");					
				} catch (Exception e) { }
			}}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		}).create().show();
	}
	
	/**
	 * Sends the values ModifyDlg stored just before calling this; the reply case PST_UPDATE_PAY
	 * relabels from the same fields.
	 */
	public void PST_UPDATE_PAY_SEND() {
		try {
			
			SendPacket packet = new SendPacket();
			packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_UPDATE_PAY);
			packet.AddString(OrderDetailData[0]);
			packet.AddString(sPrevMoney);
			// The protocol is one-based: spinner position 1 (착불) is sent as 2, and car position 0
			// (오토) as 1.
			packet.AddInt(nPrevDivideSel+1);
			packet.AddInt(nPrevCarSel+1);
			packet.AddRowDelimiter();
			packet.Commit();
				
			service.DataSend(packet, "SUBORDERDETAIL");
		} catch (Exception e) { }	
	}
	
	/**
	 * Used when a run cancel succeeds; returns RESULT_OK with the launching intent unchanged.
	 */
	public void CloseDetail() {
		setResult(RESULT_OK, getIntent());
		finish();
	}
	
	/**
	 * Current order record. The fields read here: 0 order number, 1 status code, 2 center, 3-6
	 * labels, 7 pay kind, 8 fare, 9 memo, 11 customer position, 13-14 and 16-17 start and
	 * destination, 20 sign flag, 22 send money, 23 payment state, 24 call center, 25-26
	 * coordinates, 27-28 stations.
	 */
	String []OrderDetailData;
	/**
	 * Shared by the close, card, cash and send-info buttons; dispatches on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnClose:
				setResult(RESULT_OK, getIntent());
				finish(); 
				break;
				
			case R.id.btnCard:
			{	
 				// Every PDA type except "E" needs a registered reader; a stored MAC address
 				// shorter than 8 characters counts as none.
 				if(DATA.UserInfo.bIsBluetoothPda.compareTo("E") != 0
						&& DATA.UserInfo.cBTMacAddr.length() < 8){
					Util.NotifyMessage(OrderDetail.this, "알림", "등록 된 카드 단말기가 없습니다.\r\n등록 후 사용하세요");
					return;
				}
				
				// Together with the next two statements, the flag makes a repeated click return
				// while this branch is running.
				if(bPushedCard)
					return;
				
				if(!bPushedCard)
					bPushedCard = true;
				
				// The label chooses the flow, and SetContent sets it from field 23: "카드 승인" starts
				// approval and anything else opens cancellation.
				if(btnCard.getText().toString().compareTo("카드 승인") == 0) {
					// Field 23 "1" or "3" means payment is already done, so approval is refused.
					if(OrderDetailData[23].compareTo("1") == 0 || OrderDetailData[23].compareTo("3") == 0) {
						Util.NotifyMessage(OrderDetail.this, "알림", "카드 결재 및 현금 결재 완료 된 오더입니다.");
						return;
					}
					Intent i = new Intent(OrderDetail.this, Card.class);
					i.putExtra("SEQNO", OrderDetailData[0]);
					i.putExtra("DATA", OrderDetailData[8]);
					i.putExtra("TYPE", DATA.UserInfo.bIsBluetoothPda);
					startActivityForResult(i, DEFINE.RESULT_CARD);
				}
				else {
					Intent i = new Intent(OrderDetail.this, CardCancel.class);
					i.putExtra("SEQNO", OrderDetailData[0]);
					i.putExtra("TYPE", DATA.UserInfo.bIsBluetoothPda);
					startActivityForResult(i, DEFINE.RESULT_CARD_CANCEL);
				}
				
				// Both activities are started for a result, and onActivityResult refreshes the
				// record when they return.
				bPushedCard = false;
			}
			break;
				
			case R.id.btnCash:
			{	
				// 이미 카드결재, 현금결재 완료된 오더인지 확인
				if(OrderDetailData[23].compareTo("1") == 0 || OrderDetailData[23].compareTo("3") == 0) {
					Util.NotifyMessage(OrderDetail.this, "알림", "카드 결재 및 현금 결재 완료 된 오더입니다.");
					return;
				}
				
				if(OrderDetailData[23].compareTo("1") != 0 && OrderDetailData[23].compareTo("3") != 0) {
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.searchmenu, null);    
					new AlertDialog.Builder(OrderDetail.this)
								.setTitle("알림")
								.setMessage("현금 영수증을 발행하시겠습니까?")
								.setView(layout)
					        	.setPositiveButton("예", new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog, int whichButton) {
										Intent i = new Intent(OrderDetail.this, CashReceipt.class);
										// The receipt screen gets the fare (field 8) and the order
										// number, and its result triggers a refresh.
										i.putExtra("MONEY", OrderDetailData[8]);
										i.putExtra("SEQNO", OrderDetailData[0]);
										startActivityForResult(i, DEFINE.RESULT_CASH);	
									}
								}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();	
				}
				else
					Util.NotifyMessage(OrderDetail.this, "알림", "카드 결재 및 현금 결재 완료 된 오더입니다.");					
			}
				break;
				
			// Sends the order number with PST_CONN_ORDER_INFO; this case has no reply handler in
			// SocketRecv, so the reply is not acted on here.
			case R.id.btnSendInfo:
				 try {
					    
						SendPacket packet = new SendPacket();
						packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_CONN_ORDER_INFO);
						packet.AddString(OrderDetailData[0]);
						packet.AddRowDelimiter();
						packet.Commit();

						service.DataSend(packet, "SUBORDERDETAIL");				
					} catch (Exception e) { }
				
				break;
			}
		}
	};
	
	/**
	 * Asks for a refreshed record. The PST_D_ORDER_DETAIL2 reply replaces OrderDetailData and runs
	 * SetContent again.
	 */
	private void PST_D_ORDER_DETAIL() {
		try {
			SendPacket packet = new SendPacket();
    		packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_ORDER_DETAIL2);
    		packet.AddString(OrderDetailData[0]);
    		packet.AddRowDelimiter();
    		packet.Commit();
    			
    		service.DataSend(packet, "SUBORDERDETAIL");
		} catch (Exception e) { }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Card approval, cash receipt and card cancel all refresh the detail, whatever
		// the result code.
		switch(requestCode) {
			case DEFINE.RESULT_CARD:
			case DEFINE.RESULT_CASH:
			case DEFINE.RESULT_CARD_CANCEL:
				 PST_D_ORDER_DETAIL();
				 break;
			// The device list is opened from the options menu. A chosen address starts BtInit,
			// while a cancelled pick or a missing address does nothing.
			case DEFINE.DLG_DEVICE_INIT:	// 블루투스 장치 선택
			{
				if(resultCode == RESULT_OK)
				{
		    		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	    			if(address != null) {
	    				BtInit(address);	
			    	}
				}
			}
		}
	}
	TextView tvStartStation;
	TextView tvDestStation;
	
	/**
	 * Only checks that the reply has at least two fields; the whole packet goes to CustomerDetail,
	 * which shows it for customer, start or destination requests alike.
	 */
	private void PST_D_ORDER_DETAIL3_RECV(RecvPacket recvPacket) {
		String 	CustomerData[];
		
		CustomerData 		= recvPacket.COMMAND.split("\u0018", -1); 
		if(CustomerData.length < 2)
			return;
		
		Intent intent = new Intent(this, CustomerDetail.class);
		intent.putExtra("DATA", recvPacket);
		startActivity(intent);
	}
	
	
	/**
	 * Status codes: "11" is 배차, "12" is 배송, "30" is 완료, "40" is 취소. Anything else shows "Error".
	 */
	private String setStatus(String getStatus) {
		if(getStatus.compareTo("11") == 0)
			return "배차";
		
		if(getStatus.compareTo("12") == 0)
			return "배송";
		
		if(getStatus.compareTo("30") == 0)
			return "완료";
		
		if(getStatus.compareTo("40") == 0)
			return "취소";
		
		return "Error";
	}
	
	/**
	 * True for the four deferred or non-cash pay kinds, which callers then draw in red.
	 */
	private boolean setMoneyColor(String getStatus) {
		if(getStatus.compareTo("신용") == 0
				|| getStatus.compareTo("송금") == 0
				|| getStatus.compareTo("미수") == 0
				|| getStatus.compareTo("카드") == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Fills the labels and button states from a parsed record. Indexes up to 24 and 27-28 are read
	 * directly, so a record needs at least 29 fields; 25 and 26 are read inside try blocks.
	 */
	public void SetContent(String []Data) {	  
		  TextView txtView = null;
		  txtView = (TextView)findViewById(R.id.tvCenter);
		  txtView.setText(Data[2]);
		  txtView = (TextView)findViewById(R.id.tvStatus);
		  txtView.setText(setStatus(Data[1]));
		  txtView = (TextView)findViewById(R.id.tvMileage);
		  txtView.setText(Data[3]);
		  txtView = (TextView)findViewById(R.id.tvCar);
		  txtView.setText(Data[4]);
		  txtView = (TextView)findViewById(R.id.tvSendMoney);
		  txtView.setText(Data[22]);
		  // Any send-money value other than "0" is drawn in red.
		  if(Data[22].compareTo("0") != 0)
			  txtView.setTextColor(Color.rgb(255,0,0));
		  txtView = (TextView)findViewById(R.id.tvMoney);
		  if(setMoneyColor(Data[7]))
			  txtView.setTextColor(Color.rgb(255,0,0));
		  txtView.setText(Data[7]+"("+Data[8]+")");
		  txtView = (TextView)findViewById(R.id.tvDivision);
		  if(Data[6].compareTo("긴급") == 0)
			  txtView.setTextColor(Color.rgb(255,0,0));
		  txtView.setText(Data[6]);
		  txtView = (TextView)findViewById(R.id.tvForm);
		  txtView.setText(Data[5]);		  
		  txtView = (TextView)findViewById(R.id.tvJukyo);
		  txtView.setText(Data[9]);
		  txtView = (TextView)findViewById(R.id.tvCustPosition);
		  txtView.setText(Data[11]);		  
		  txtView = (TextView)findViewById(R.id.tvStart);
		  txtView.setText(Data[13]+" / "+Data[14]);
		  startPos = Data[14];
 		  txtView = (TextView)findViewById(R.id.tvDest);
		  txtView.setText(Data[16]+" / "+Data[17]);		  
		  destPos = Data[17];
		  
		  // Recomputed on every refresh, so this overrides a true set earlier by a PST_UPDATE_SIGN reply.
		  if(Data[20].compareTo("Y") == 0)
			  bSignComplete = true;
		  else
			  bSignComplete = false;
		
		  // Status "30" disables every order action; close and the location buttons stay usable.
		  if(Data[1].compareTo("30") == 0) {
			  btnComplete.setEnabled(false);
			  btnModify.setEnabled(false);
			  btnPickup.setEnabled(false);
			  btnStartSign.setEnabled(false);
			  btnDestSign.setEnabled(false);
			  btnRunCancel.setEnabled(false);
		  }
		  
		  // Field 24 is read only for records longer than 25 fields whose status is not "30";
		  // otherwise the last stored number stays.
		  if(Data[1].compareTo("30") != 0)
			  if(Data.length > 25)
				  outgoingCallcenter = Data[24];
		  
		  // 신용, 송금 and 미수 disable both payment buttons, 카드 allows only card, and other kinds allow
		  // both. The block after this disables both buttons anyway.
		  if(Data[7].compareTo("신용") == 0 || Data[7].compareTo("송금") == 0 || Data[7].compareTo("미수") == 0) {
			  btnCard.setEnabled(false);
			  btnCash.setEnabled(false);
		  }
		  else if(Data[7].compareTo("카드") == 0) {
			  btnCard.setEnabled(true);
			  btnCash.setEnabled(false);
		  }
		  else {
			  btnCash.setEnabled(true);
			  btnCard.setEnabled(true);
		  }
		  
		  // 카드 결재 여부 확인
		  if(Data[23].compareTo("1") == 0)
			  btnCard.setText("카드 취소");
		  else
			  btnCard.setText("카드 승인");

		  // A field shorter than 2 characters blanks the endpoint, overriding field 14. For
		  // example "0" gives "", and the route click then falls back to the station label.
		  try {
			  if(Data[25].length() < 2) 
				  startPos = "";
			  else
				  startPos = Data[25];
		  }
		  catch(Exception e) {	}
		  
		  try {
			  if(Data[26].length() < 2) 
				  destPos  = "";
			  else
				  destPos  = Data[26];
		  }
		  catch(Exception e) {	}
		  
		  if(Data[27] != null) {
			  tvStartStation = (TextView)findViewById(R.id.tvStartStation);
			  // A single space marks "no nearby station"; any other value is shown with "역"
			  // appended.
			  if(Data[27].compareTo(" ") == 0)
				  tvStartStation.setText("인근 역이 없습니다");
			  else
				  tvStartStation.setText(Data[27]+"역") ;
		  }
		  
		  if(Data[28] != null) {
			  tvDestStation = (TextView)findViewById(R.id.tvDestStation);
			  if(Data[28].compareTo(" ") == 0)
				  tvDestStation.setText("인근 역이 없습니다");
			  else
				  tvDestStation.setText(Data[28]+"역") ;
		  }
		 
		  // When card use is off, both payment buttons are disabled and greyed out; the block that
		  // follows does the same for every user.
		  if(!DATA.UserInfo.bUseCard)
		  {
			btnCard.setEnabled(false);
 			btnCard.setBackgroundResource(R.drawable.ordersel_off);
			btnCash.setEnabled(false);
 			btnCash.setBackgroundResource(R.drawable.ordersel_off);
		  }
		  
		  // 카드, 현금 사용 막음.
		  btnCard.setEnabled(false);
		  btnCard.setBackgroundResource(R.drawable.ordersel_off);
		  btnCash.setEnabled(false);
		  btnCash.setBackgroundResource(R.drawable.ordersel_off);
		  
		  ((TextView)findViewById(R.id.tvRouteStartToDest)).setOnClickListener(new View.OnClickListener() {	// 출발도착이동경로 
			  // The listener is attached again on each refresh. It reads startPos, destPos and the
			  // station labels when clicked, so it uses the latest record.
			  public void onClick(View v) {
				
				  // With DATA.setPos false, coordinates are preferred and an empty one falls back
				  // to its station label. With true, only the station labels are used, and a "no
				  // station" label stops the route.
				  if(!DATA.setPos)
				  {
					  if(startPos.compareTo("") == 0)
						  startPos = tvStartStation.getText().toString();
	
					  if(destPos.compareTo("") == 0)
						  destPos  = tvDestStation.getText().toString();
					
					  if(startPos.compareTo("") == 0) {
						  Util.NotifyMessage(OrderDetail.this, "알림", "역 좌표가 존재하지 않습니다");
						return;
					}
					
					if(destPos.compareTo("") == 0) {
						Util.NotifyMessage(OrderDetail.this, "알림", "역 좌표가 존재하지 않습니다");
						return;
					}
					
					// Opens a driving-directions URL with saddr and daddr in whatever app handles
					// it.
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+startPos+"&daddr="+destPos+"&z=15&hl=ko") ;
					Intent it = new Intent(android.content.Intent.ACTION_VIEW, uri);
					startActivity(it);
				 }
				 else {
					 if(tvStartStation.getText().toString().compareTo("인근 역이 없습니다") == 0 
						|| tvDestStation.getText().toString().compareTo("인근 역이 없습니다") == 0) {
						Util.NotifyMessage(OrderDetail.this, "알림", "역 좌표가 존재하지 않습니다");
						return;
					}
					
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+tvStartStation.getText()+"&daddr="+tvDestStation.getText()+"&z=15&hl=ko") ;
					Intent it = new Intent(android.content.Intent.ACTION_VIEW, uri);
					startActivity(it);
				 }
			  }
		  });
		}
	
	// 서명대화상자 처리 ////////////////////////////////////////////////////////////
	public void SignDlg() {
		// Builds the signature dialog in adStart. Saving starts the upload handshake handled in
		// SocketRecv; the pickup button records a sign with no file.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.sign, null);    
		
		signView = (SignView)layout.findViewById(R.id.tvSign);
		// Integer division comes first: a 1280-pixel display gives 1280/5 = 256, times 2 = 512
		// pixels.
		signView.getLayoutParams().height = (getWindowManager().getDefaultDisplay().getHeight()/5)*2; 
		signView.setOnTouchListener(new View.OnTouchListener() {
			 public boolean onTouch(View view, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				
				switch (event.getAction()) {
				 case MotionEvent.ACTION_DOWN:
					signView.SignStart(x,y);
				break;
				
				case MotionEvent.ACTION_UP:
					break;
				
				case MotionEvent.ACTION_MOVE:
					signView.SignDraw(x,y);
				}
				return false;
			}
		});
		
		LinearLayout lLyt=(LinearLayout)layout.findViewById(R.id.LinearLayout02);
		lLyt.getLayoutParams().height = 100;
		Button btnSignSave=(Button)layout.findViewById(R.id.btnSignSave);
		btnSignSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Pressing save with nothing drawn does nothing.
				if(!signView.isSignDraw())
					return;
					
				new AlertDialog.Builder(OrderDetail.this)
				.setMessage("저장하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					
					// File name is position + order number + ".jpg", for example "S12345.jpg".
					// imageIndex is reset before the PST_SIGN_SAVE_START request so the first PST_SIGN_SAVE reply sends the
					// image.
					sFileName = sPosition+OrderDetailData[0].toString()+".jpg";
					// These bytes replace imageStore and are sent in a single PST_SIGN_SAVE packet
					// after the server replies to the start request.
					imageStore = signView.GetSignData();
					try {
						
		    			imageIndex = 0;
		    			SendPacket packet = new SendPacket();
			    		packet.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_SIGN_SAVE_START);
			    		packet.AddString(sFileName);
			    		packet.AddRowDelimiter();
			    		packet.Commit();
			    			
			    		service.DataSend(packet, "SUBORDERDETAIL");
					} catch (Exception e) { }	
					
					}}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
				}).create().show();
			}
		});
		
		Button btnSignClear=(Button)layout.findViewById(R.id.btnClear);
		btnSignClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				signView.Clear();
			}
		});
		
		Button btnClose=(Button)layout.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adStart.cancel();
				adStart.dismiss();
			}
		});
		 
		// Sends a PST_UPDATE_SIGN with the current sPosition and no file. From the destination dialog ("E"),
		// the reply also triggers completion.
		Button btnPickUp=(Button)layout.findViewById(R.id.btnPickUp);
		btnPickUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PST_UPDATE_SIGN_SEND("");
				adStart.cancel();
				adStart.dismiss();
			}
		});
	
		adStart = new AlertDialog.Builder(OrderDetail.this).setView(layout).create();
		adStart.show();
	}
	///////////////////////////////////////////////////////////////////////////////////////
	
	EditText     edtMoney    = null;
	Spinner      cbMoneyKind = null;
	Spinner      cbCarKind   = null;
	/**
	 * Opens the fare dialog with the spinners preset from fields 7 and 8 and the car kind from
	 * field 4. A changed value is submitted through PST_UPDATE_PAY_SEND, and adStart is closed by
	 * the reply.
	 */
	public void ModifyDlg() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.repair_money, null);    
		
		// Spinner positions are derived from the current text. Unknown values fall back to 0.
		// These orders must match R.array.MoneyKind and R.array.CarKind, and the PST_UPDATE_PAY reply
		// handler.
		nPrevDivideSel = 0;
		nPrevCarSel = 0;
		
		// 선불, 착불, 신용, 송금, 미수, 카드 리스트(0~5)
		if(OrderDetailData[7].compareTo("선불") == 0)
			nPrevDivideSel = 0;
		else if(OrderDetailData[7].compareTo("착불") == 0)
			nPrevDivideSel = 1;
		else if(OrderDetailData[7].compareTo("신용") == 0)
			nPrevDivideSel = 2;
		else if(OrderDetailData[7].compareTo("송금") == 0)
			nPrevDivideSel = 3;
		else if(OrderDetailData[7].compareTo("미수") == 0)
			nPrevDivideSel = 4;
		else if(OrderDetailData[7].compareTo("카드") == 0)
			nPrevDivideSel = 5;
		else 
			nPrevDivideSel = 0;
		
		// 오토, 다마스, 트럭, 밴 리스트(0~3)
		if(OrderDetailData[4].compareTo("오토") == 0)
			nPrevCarSel = 0;
		else if(OrderDetailData[4].compareTo("다마스") == 0)
			nPrevCarSel = 1;
		else if(OrderDetailData[4].compareTo("트럭") == 0)
			nPrevCarSel = 2;
		else if(OrderDetailData[4].compareTo("밴") == 0)
			nPrevCarSel = 3;
		else 
			nPrevCarSel = 0;
		
		
		// Prefilled with the current fare, so leaving it unchanged counts as no change.
		edtMoney    = (EditText)layout.findViewById(R.id.edtMoney);
		edtMoney.setText(OrderDetailData[8]);
		   
		cbMoneyKind = (Spinner)layout.findViewById(R.id.cbMoneyKind);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource( 
		this, R.array.MoneyKind, android.R.layout.simple_spinner_item); 
		adapter1.setDropDownViewResource( 
				android.R.layout.simple_spinner_dropdown_item); 

		cbMoneyKind.setAdapter(adapter1);
		// Preselects the current pay kind; for example "미수" gives position 4.
		cbMoneyKind.setSelection(nPrevDivideSel);
		cbMoneyKind.setPrompt("요금제를 선택하세요. \n(취소:뒤로가기)");
		cbMoneyKind.setPadding(15, 0, 0, 0); 
		cbCarKind   = (Spinner)layout.findViewById(R.id.cbCarKind);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource( 
		this, R.array.CarKind, android.R.layout.simple_spinner_item); 
		adapter2.setDropDownViewResource( 
				android.R.layout.simple_spinner_dropdown_item); 
		cbCarKind.setAdapter(adapter2);
		cbCarKind.setSelection(nPrevCarSel);
		cbCarKind.setPrompt("차종을 선택하세요. \n(취소:뒤로가기)");
		cbCarKind.setPadding(15, 0, 0, 0); 
		
		// The dialog's own modify button submits the change; the screen's button keeps opening the
		// dialog after the payment-state check.
		((Button)layout.findViewById(R.id.btnModify)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				int nTempDivideSel = cbMoneyKind.getSelectedItemPosition();
				int nTempCarSel = cbCarKind.getSelectedItemPosition();
				String sTempPayMoney = edtMoney.getText().toString();
				
				// The fare is compared as text, so "15000" and "015000" count as different.
				if(sTempPayMoney.compareTo(OrderDetailData[8]) == 0 
						&& nPrevDivideSel == nTempDivideSel 
						&& nPrevCarSel == nTempCarSel) {
					new AlertDialog.Builder(OrderDetail.this)
					.setTitle("요금 변경")
					.setMessage("변경 사항이 없습니다.")
					.setNeutralButton("확인", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int whichButton) {
							adStart.cancel();
							adStart.dismiss();
					      }
					}).create().show();
					return;
				}
				else {
					// Saved before sending so the PST_UPDATE_PAY reply can relabel the screen from these
					// values.
					sPrevMoney = sTempPayMoney;
					nPrevDivideSel = nTempDivideSel;
					nPrevCarSel = nTempCarSel;
					PST_UPDATE_PAY_SEND();
				}
			}
		});
		
		Button btnCancel=(Button)layout.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adStart.cancel();
				adStart.dismiss();
			}
		});
		
		
		LinearLayout lLyt=(LinearLayout)layout.findViewById(R.id.LRepairMoney);
		// The dialog content is fixed at 400 by 400 pixels, whatever the screen size.
		lLyt.getLayoutParams().height = 400;
		lLyt.getLayoutParams().width = 400;

		adStart = new AlertDialog.Builder(OrderDetail.this).setView(layout).create();
		adStart.show();
	}
	
	//////////////////////////////////////////////////////////////////////////
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder boundService ) {
			service = ISocketAidl.Stub.asInterface(boundService);
			bound = true;
		}
 
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			bound = false;
		}
	};	  
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The reader menu appears only for PDA type "E"; other types get no options menu.
		if(DATA.UserInfo.bIsBluetoothPda.compareTo("E") != 0){
			return false;
		}	
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
	    return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case R.id.scan:
			{
				// The chosen device comes back in onActivityResult under DLG_DEVICE_INIT.
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, DEFINE.DLG_DEVICE_INIT);
			}
			return true;
		}
		return false;  
	}
	
	// 0: BtInit's dialog while the reader connects
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id != 0)
			return null;
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("카드 단말기 연결중...");
		return dialog;
	}

	/**
	 * Receives connection results from the reader object (BtInit passes it in) and the delayed
	 * timeout that BtInit posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// BLUETOOTH_INIT means connected. It cancels the pending 30-second timeout (BLUETOOTH_CONNECT_FAIL).
			case DEFINE.BLUETOOTH_INIT:
				removeDialog(0);
				handler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
				Util.NotifyMessage(OrderDetail.this, "연결 성공", "단말기와 연결되었습니다.");
				break;
				
			case DEFINE.BLUETOOTH_CONNECT_FAIL:
				removeDialog(0);
				Util.NotifyMessage(OrderDetail.this,  "연결 실패",  "단말기의 상태를 확인하세요");
				break;
			}
		}
	};
	
	/**
	 * Replaces any reader connection with a new one to the given address and shows a progress
	 * dialog until the handler gets success or the timeout.
	 */
	public void BtInit(String address)			// Android Bluetooth 아답터 초기화
 	{
 	    // Shown before the checks, so each early return removes it again.
 	    showDialog(0);
 		
 		if(btService != null) {
 			btService.stop();
 			btService = null;
 		}
 		
 		// If the adapter is null, then Bluetooth is not supported
         if (mBluetoothAdapter == null) {
         	removeDialog(0);
             Toast.makeText(this, "블루투스를 사용할수 없는 기종입니다.", Toast.LENGTH_LONG).show();
             return;
         }
     	
         if (!mBluetoothAdapter.isEnabled()) {
         	removeDialog(0);
         	new AlertDialog.Builder(this)
		      .setTitle("연결 실패")
		      .setMessage("블루투스가 실행되지 않았습니다.\n실행후 재시도 하세요.")
		      .setNeutralButton("확인", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		      }}).create().show();
         	return;
         }
         else {
        	 // PDA type "E" gets one reader class with true and every other type the other class
        	 // with false; both report through the same handler.
        	 if(DATA.UserInfo.bIsBluetoothPda.compareTo("E") == 0)
         		 btService  = new BluetoothEB(handler, true);
         	 else
         		 btService  = new BluetoothPririmex(handler, false);
        	 
        	 // getRemoteDevice builds a device object from the address; the connection result
        	 // arrives later through the handler.
        	 BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        	 btService.connect(device);
        	 
         	 // Re-arms a single timeout. If message BLUETOOTH_INIT does not arrive within 30000 ms, message BLUETOOTH_CONNECT_FAIL
         	 // reports failure.
         	 handler.removeMessages(DEFINE.BLUETOOTH_CONNECT_FAIL);
     	 	 handler.sendEmptyMessageDelayed(DEFINE.BLUETOOTH_CONNECT_FAIL, 30000);
         }
 	}
	
	/**
	 * Asks whether to issue a cash receipt and, on "예", opens CashReceipt with the fare and order
	 * number under RESULT_CASH, whose result refreshes the record.
	 */
	private void RequestCashReceipt() {
		new AlertDialog.Builder(OrderDetail.this).setTitle("알림").setMessage("현금영수증을 발행하시겠습니까?")
        .setPositiveButton("예", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(OrderDetail.this, CashReceipt.class);
					i.putExtra("MONEY", OrderDetailData[8]);
		     		i.putExtra("SEQNO", OrderDetailData[0]);
				    startActivityForResult(i, DEFINE.RESULT_CASH);	
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}
}
