/*
 * Shows the rider's account figures and lets the rider ask for a transfer of funds, or cancel one.
 * onCreate registers a receiver for "GETRIDERACCOUNT" broadcasts and binds SocketService; when the
 * binding connects, the activity asks for the account details. Every request goes through
 * service.DataSend with that same tag, and SocketRecv sends each reply to a handler chosen by its
 * SUB_TYPE. In "C" mode a confirmed transfer first runs a chain: name check, then URL check, then
 * saving the check result, and only then the real-time transfer. Two fields are shared across
 * these calls: isTranslating blocks duplicate transfers, and sBankCode carries the bank code from
 * the account reply into the verification packets.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GetRiderAccount extends Activity{
	EditText etAccTransReq;
	TextView tvAccno;
	TextView tvAccName;
	TextView tvAccCard;
	TextView tvAccBank;
	TextView tvAccLimit;
	TextView tvAccRemain;
	TextView etAccReserve;
	TextView tvAccTrans;
	Button btnRequest;
	Button btnRequestCancel;
	Button btnClose;

	boolean isTranslating = false; //이체 요청 중 여부
	/**
	 * Holds field 6 of the latest account reply and stays empty until that reply arrives, so the
	 * verification packets need the account to be loaded first.
	 */
	private String sBankCode = "";
	
	private SocketRecv receiver;
	/**
	 * Set only while the service is connected; when it is null, each send throws inside its try
	 * block, and that exception is caught there.
	 */
	private ISocketAidl service;
	private boolean bound = false;

	//서비스 연결 관련
	private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {
        	// asInterface wraps the raw binder so the activity can call DataSend on it.
        	service = ISocketAidl.Stub.asInterface(iservice);
            bound = true;

            // Each (re)connection triggers a fresh account request, so the screen loads its data
            // here and not in onCreate.
            PST_SEND_GET_RIDER_ACC();
        }
        public void onServiceDisconnected(ComponentName arg0) {
        	// After a disconnect, sends fail and are handled by each method's catch block: the
        	// transfer methods reset the flag and show an error, while the others stay silent.
        	service = null;
            bound = false;
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getrideracc);
		
		//데이터 수신용 브로드케스트 레시버 등록
		//1. 수신을 위한 리시버를 등록합니다.
		receiver = new SocketRecv();
		//2. 리시버를 등록하고, 리시버가 받을 intent를 서비스로부터 정의합니다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// On Android S and later the receiver is registered as not exported, so only
			// broadcasts from this app reach it.
			registerReceiver(receiver, new IntentFilter("GETRIDERACCOUNT"), Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, new IntentFilter("GETRIDERACCOUNT"));
		}

		// BIND_AUTO_CREATE starts SocketService if needed, and onServiceConnected then sends the
		// first request.
		if(!bound)
			bindService(new Intent(GetRiderAccount.this, SocketService.class), connection, BIND_AUTO_CREATE);		
		
		//추가적으로 인플레이트 할 요소들 가져오기 
		tvAccno = (TextView)findViewById(R.id.tvAccno);
		tvAccName = (TextView)findViewById(R.id.tvAccName);
		tvAccCard = (TextView)findViewById(R.id.tvAccCardno);
		tvAccBank = (TextView)findViewById(R.id.tvAccBank);
		tvAccLimit = (TextView)findViewById(R.id.tvAccLimit);
		tvAccRemain = (TextView)findViewById(R.id.tvAccRemain);
		
		etAccTransReq = (EditText) findViewById(R.id.etAccTransReq);
		etAccReserve = (TextView)findViewById(R.id.tvAccReserve);
		tvAccTrans = (TextView)findViewById(R.id.tvAccTrans);
		
		btnRequest = (Button) findViewById(R.id.btnRequest);
		btnRequestCancel = (Button) findViewById(R.id.btnRequestCancel);
		btnClose = (Button) findViewById(R.id.btnClose);
		
		btnRequest.setOnClickListener(mClickListener);
		btnRequestCancel.setOnClickListener(mClickListener);
		btnClose.setOnClickListener(mClickListener);		

		// In "C" (real-time) mode, the reserve and transfer rows get new titles, and the cancel
		// button and LinearLayout12 are hidden, because a real-time transfer cannot be cancelled.
		if(DATA.UserInfo.requestAccount.compareTo("C") == 0)
		{
			//실시간 계좌이체 인터페이스로 변경한다.
			TextView tvAccReserveTitle = (TextView)findViewById(R.id.tvAccReserveTitle);
			TextView tvAccTransTitle = (TextView)findViewById(R.id.tvAccTransTitle);
			
			tvAccReserveTitle.setText("이체 가능 금액");
			tvAccTransTitle.setText("정산 기간일");
			
			LinearLayout LinearLayout12 = (LinearLayout)findViewById(R.id.LinearLayout12);
			btnRequestCancel.setVisibility(View.GONE);
			LinearLayout12.setVisibility(View.GONE);
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate; the receiver and the binding live exactly as
		// long as the activity.
		unregisterReceiver(receiver);
		unbindService(connection);
	}

	//계좌 정보 요청 보냄
	private void PST_SEND_GET_RIDER_ACC()
	{
		// Every result handler ends by calling this method, so this is where the in-progress flag
		// is cleared once a reply arrives; a transfer that could not be sent clears it itself. Any
		// new request path must come back here, or the transfer button stays dead.
		isTranslating = false;
		// A failure here is swallowed, so no reply comes back, the screen is not refreshed and no
		// message is shown.
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_RIDER_ACC);
			sendPacket.Commit();
			// The tag matches the action the receiver filters on, so the reply arrives back in
			// SocketRecv.
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {}
	}
	
	//계좌 정보수신결과 받음
	private void PST_REQUEST_GET_RIDER_ACC_RECV(RecvPacket recvPacket)
	{
		String[] strAccInfo = recvPacket.COMMAND.split("\u0018");
		
		if(strAccInfo.length < 8)
		{
			Util.NotifyMessage(GetRiderAccount.this, "알림", "계좌 정보가 맞지 않습니다\r\n다시 시도해 주세요");
			return;
		}		
		
		//계좌전표 인플레이트 할 정보기입
		tvAccno.setText(strAccInfo[0]);
		tvAccName.setText(strAccInfo[1]);
		tvAccCard.setText(strAccInfo[2]);
		tvAccBank.setText(strAccInfo[3]);
			
		// Amounts may arrive as decimals: they are parsed as float, truncated to int, then
		// formatted, so "1234.9" is shown as 1,234.
		tvAccLimit.setText(Util.MoneyFormat(""+(int)Float.parseFloat(strAccInfo[4])) + "원");
		tvAccRemain.setText(Util.MoneyFormat(""+(int)Float.parseFloat(strAccInfo[5].toString())) + "원");

		// The transferable amount is field 5 minus field 4, minus a fixed 200. For example, 35000
		// - 10000 - 200 = 24800, and a negative result is shown as 0.
		int nReserveNum = (int)Float.parseFloat(strAccInfo[5].toString()) - (int)Float.parseFloat(strAccInfo[4]);
		nReserveNum -= 200; //이체 가능 금액에서 200원 차감
		String sReserveNum = "";

		sReserveNum = "" +  (nReserveNum >= 0 ? nReserveNum :0)  ;

		sBankCode = strAccInfo[6];

		// Moves the cursor to the end of whatever the entry field already holds.
		etAccTransReq.setSelection(etAccTransReq.getText().toString().length());
		etAccReserve.setText(Util.MoneyFormat(sReserveNum) + "원");
		
		tvAccTrans.setText(strAccInfo[7]);
	}

	//계좌이체 요청 보냄
	private void PST_SEND_REQUEST_MONEY()
	{
		// Commas are removed first, so "1,500" is checked as 1500. An empty field counts as 0 and
		// is rejected below.
		String sTransferMoney  = etAccTransReq.getText().toString();
		sTransferMoney = sTransferMoney.replaceAll(",", "");

		//1원 미만 체크로직 (빈 칸은 0원)
		int nTransferMoney = sTransferMoney.length() == 0 ? 0 : (int)Float.parseFloat(sTransferMoney);

		// Fractions are truncated before this test, so "0.5" becomes 0 and is refused.
		if(nTransferMoney <1)
		{
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "0원 이하는 출금하실 수 없습니다");
			return ; //취소
		}

		//이체 요청 중인지 체크
		if(isTranslating)
		{
			Util.NotifyMessage(GetRiderAccount.this, "알림", "요청 중 입니다");
			return;
		}
		// Set before sending; from here on only a reply that reaches PST_SEND_GET_RIDER_ACC, or
		// the catch block, clears it.
		isTranslating = true;
		
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_INSERT_RIDER_TRANSFER_ACCOUNT);
			// The comma-free text is sent as typed, not the truncated integer used for the check.
			sendPacket.AddString(sTransferMoney);
			sendPacket.Commit();
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {
			// Nothing went out, so no reply will clear the flag
			isTranslating = false;
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}
	}

	//계좌이체 요청보냄(실시간 지하철기사)
	private void PST_SEND_REQUEST_MONEY_REALTIME()
	{
		String sTransferMoney  = etAccTransReq.getText().toString();
		sTransferMoney = sTransferMoney.replaceAll(",", "");

		//1원 미만 체크로직 (빈 칸은 0원)
		int nTransferMoney = sTransferMoney.length() == 0 ? 0 : (int)Float.parseFloat(sTransferMoney);

		if(nTransferMoney <1)
		{
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "0원 이하는 출금하실 수 없습니다");
			return ; //취소
		}
		if(isTranslating)
		{
			Util.NotifyMessage(GetRiderAccount.this, "알림", "요청 중 입니다");
			return;
		}
		isTranslating = true; //이체 요청중
		// The request time is recorded before the send, so it is set even if the send then fails.
		DATA.SetRealTimeAccountRequestTime();
		
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_INSERT_RIDER_REALTIME_TRANSFER_ACCOUNT);
			sendPacket.AddString(sTransferMoney);
			sendPacket.AddString("지하철기사");
			sendPacket.Commit();
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {
			isTranslating = false;
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}
	}

	//실명인증 통신 하기 전 실명인증 이름-계좌번호 확인 요청
	private void PST_GET_BANKCODE_NAME_CHECK_SEND()
	{
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_BANKCODE_NAME_CHECK);
			// Account number and name are read back from the views the account reply filled, so
			// they are empty if that reply never arrived.
			sendPacket.AddString(sBankCode);
			sendPacket.AddString(tvAccno.getText().toString());
			sendPacket.AddString(tvAccName.getText().toString());
			sendPacket.Commit();
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}
	}

	//실명인증 이름-계좌번호 확인 후 결과 처리
	private void PST_GET_BANKCODE_NAME_CHECK_RECV(RecvPacket recvPacket)
	{
		// Only the first field, and the field count in the "0" case, decide which path follows.
		String[] strBankNameCheck = recvPacket.COMMAND.split("\u0018");

		// Only a "0000" first field skips verification and transfers at once. Both the "0" case
		// with exactly two fields and every other reply go through the URL check (PST_GET_BANKCODE_NAME_URL_CHK).
		if((strBankNameCheck[0].compareTo("0") == 0) && (strBankNameCheck.length == 2))
		{
			//실명인증 url 통신으로 확인
			PST_GET_BANKCODE_NAME_URL_CHK_SEND();//실명인증 url 통신
		}
		else
		{
			if(strBankNameCheck[0].compareTo("0000") == 0)
			{
				// This is the only route in this handler that goes straight to the transfer; the
				// flag is set inside that method.
				PST_SEND_REQUEST_MONEY_REALTIME(); //이체 요청
			}
			else
			{
				//실명인증 url 통신으로 확인
				PST_GET_BANKCODE_NAME_URL_CHK_SEND();//실명인증 url 통신
			}
		}
	}

	//실명인증 url 통신 요청
	private void PST_GET_BANKCODE_NAME_URL_CHK_SEND()
	{
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_BANKCODE_NAME_URL_CHK);
			sendPacket.AddString(sBankCode);
			sendPacket.AddString(tvAccno.getText().toString());
			sendPacket.AddString(tvAccName.getText().toString());
			// The fourth field is a fixed "3".
			sendPacket.AddString("3");
			sendPacket.Commit();
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {}
	}

	//실명인증 정보 저장 결과 처리
	private void PST_INSERT_BANKCODE_NAME_LIST_RECV(RecvPacket recvPacket)
	{
		String[] strBankRecv = recvPacket.COMMAND.split("\u0018");

		// Saving the verification is the last step of the real-time chain; "0" releases the
		// transfer, and any other value is shown to the rider as the failure text.
		if(strBankRecv[0].compareTo("0") == 0)
		{
			PST_SEND_REQUEST_MONEY_REALTIME();//이체 요청 보냄
		}
		else
		{
			Util.NotifyMessage(this, "실명인증 저장실패", strBankRecv[0]);
		}
	}

	//실명인증 성공시 해당 기사 정보 저장 요청
	private void PST_INSERT_BANKCODE_NAME_LIST_SEND(String sandBankNumber, String strAccCardMessage)
	{
		// The fields sent are bank code, account number, name and bank name from the views, then
		// the account number and result code returned by the URL check, and finally an empty
		// field.
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_INSERT_BANKCODE_NAME_LIST);
			sendPacket.AddString(sBankCode);
			sendPacket.AddString(tvAccno.getText().toString());
			sendPacket.AddString(tvAccName.getText().toString());
			sendPacket.AddString(tvAccBank.getText().toString());
			sendPacket.AddString(sandBankNumber);
			sendPacket.AddString(strAccCardMessage);
			sendPacket.AddString("");
			sendPacket.Commit();
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {}
	}

	//실명인증 url 통신 결과 확인 후 실명인증 정상적으로 확인 됐으면 저장 요청
	private void PST_GET_BANKCODE_NAME_URL_CHK_RECV(RecvPacket recvPacket)
	{
		// Field 1 holds the verification result and field 0 the account number returned with it.
		// Field 0 is also what the rider sees when the check fails.
		String[] strBankNmaeURLChkResult = recvPacket.COMMAND.split("\u0018");

		//계좌번호, 실명인증결과
		if(strBankNmaeURLChkResult[1].compareTo("0000") == 0)
		{
			// Passes both fields on unchanged; since this branch runs only when field 1 is "0000",
			// the stored result is always "0000".
			PST_INSERT_BANKCODE_NAME_LIST_SEND(strBankNmaeURLChkResult[0], strBankNmaeURLChkResult[1]);
		}
		else
		{
			Util.NotifyMessage(this, "실명인증 실패", strBankNmaeURLChkResult[0]);
		}

		String sandBankNumber = strBankNmaeURLChkResult[0];
	}

	//이체 취소 요청 보냄
	private void PST_SEND_REQUEST_CANCEL()
	{
		try
		{
			SendPacket sendPacket = new SendPacket();
			sendPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_INSERT_RIDER_TRANSFER_ACCOUNT_CANCEL);
			// The cancel packet carries a fixed "0".
			sendPacket.AddString("0");
			sendPacket.Commit();
			service.DataSend(sendPacket, "GETRIDERACCOUNT");
		}
		catch (Exception e) {}
	}
	
	//취소 결과
	private void PST_REQUEST_CANCEL_RECV(RecvPacket recvPacket)
	{
		String[] strAccInfo = recvPacket.COMMAND.split("\u0018");
		// "0" means cancelled and "2" means the nightly settlement window; any other value counts
		// as a failure. All three cases still refresh the account.
		if(strAccInfo[0].compareTo("0") == 0)
		{
			Util.NotifyMessage(GetRiderAccount.this, "이체 취소 성공", "이체 취소 하였습니다");
		}
		else if(strAccInfo[0].compareTo("2") == 0)
		{
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "시스템 정산 시간입니다\r\n오전 2:30 이후로 해주시기 바랍니다");
		}
		else
		{
			Util.NotifyMessage(GetRiderAccount.this, "취소 오류", "이체 취소 실패 하였습니다");
		}
		PST_SEND_GET_RIDER_ACC(); //내 계좌 정보요청
	}
	
	//계좌이체 요청 결과
	private void PST_REQUEST_MONEY_RECV(RecvPacket recvPacket)
	{
		String[] strAccInfo = recvPacket.COMMAND.split("\u0018");

		// Codes "1" to "9" each map to one error message, and any other code is reported as an
		// accepted next-day transfer.
		if(strAccInfo[0].compareTo("1") ==0)
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "계좌 번호가 없습니다");
		else if(strAccInfo[0].compareTo("2") ==0)
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "예금주가 없습니다");
		else if(strAccInfo[0].compareTo("3") ==0) 
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "카드 번호가 잘 못 되었습니다");
		else if(strAccInfo[0].compareTo("4") ==0) 
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "주민번호가 없습니다");
		else if(strAccInfo[0].compareTo("5") ==0)
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "적립금이 부족합니다");
		else if(strAccInfo[0].compareTo("6") ==0) 
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "콜센터 적립금이 부족합니다");
		else if(strAccInfo[0].compareTo("7") ==0) 
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "한도 금액을 넘었습니다");
		else if(strAccInfo[0].compareTo("8") ==0) 
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "이미 이체 중 입니다");
		else if(strAccInfo[0].compareTo("9") ==0)
			Util.NotifyMessage(GetRiderAccount.this, "이체 오류", "시스템 정산 시간입니다\r\n오전 2:30 이후로 해주시기 바랍니다");
		else
		{
			Util.NotifyMessage(GetRiderAccount.this, "이체 요청 완료", "이체 요청하였습니다\r\n명일 이체 완료 됩니다");
		}
		
		// Refreshing here also clears isTranslating, which re-enables the transfer button.
		PST_SEND_GET_RIDER_ACC(); //내 계좌 정보요청
	}

	//실시간 기사 이체요청상태
	private void PST_REQUEST_REALTIME_MONEY_RECV(RecvPacket recvPacket)
	{
		String[] strTransferMoney = recvPacket.COMMAND.split("\u0018");

		// The server's first field is shown as it arrives, with no code mapping.
		Util.NotifyMessage(GetRiderAccount.this, "이체 결과", strTransferMoney[0]);

		PST_SEND_GET_RIDER_ACC(); //내 계좌 정보요청
	}
	
	/**
	 * One listener serves all three buttons and tells them apart by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch(v.getId())
        	{
         		case R.id.btnRequest:
         			ShowPopUp();
         			break;
         			
         		case R.id.btnRequestCancel:
         			PST_SEND_REQUEST_CANCEL();
         			break;
         			
				case R.id.btnClose:
					finish();
					break;
        	}
        }
    };

	private void ShowPopUp()
	{
    	// While a transfer is pending, the tap is ignored without any message.
    	if(isTranslating) return;
    	
    	//팝업 생성
		AlertDialog.Builder mDlgAlert;		
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The inflated searchmenu layout becomes the dialog body, shown above the buttons.
		View layout = inflater.inflate(R.layout.searchmenu, null);
		mDlgAlert = new AlertDialog.Builder(GetRiderAccount.this);
    	
		// In real-time mode confirming starts the name check (PST_GET_BANKCODE_NAME_CHECK) instead of sending the transfer
		// directly.
		if(DATA.UserInfo.requestAccount.compareTo("C") == 0)
		{
			 // The summary shows the amount after MoneyFormat, but the amount that is sent is read
			 // from the field again when a send method runs.
			 mDlgAlert.setTitle("이체 확인")
	                  .setView(layout)
	                  .setMessage("계좌번호\t\t" + tvAccno.getText().toString() +"\r\n예금주\t\t\t" + tvAccName.getText().toString() + "\r\n이체금액\t\t" + Util.MoneyFormat(etAccTransReq.getText().toString().replaceAll(",", "")) + "\r\n이체 하시겠습니까?\r\n\r\n실시간 계좌 이체는 취소 할 수 없습니다")
	                  .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	
	                    	  PST_GET_BANKCODE_NAME_CHECK_SEND(); //실명인증 확인 요청 보냄
	                      }
	                  })
	                  .setNegativeButton("취소", new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {}
	                  })
	                  .setCancelable(false)
	                  .create()
	                  .show();
		}
		else
		{
	  		mDlgAlert.setTitle("이체 확인")
	                 .setView(layout)
	                 .setMessage("계좌번호\t\t" + tvAccno.getText().toString() +"\r\n예금주\t\t\t" + tvAccName.getText().toString() + "\r\n이체금액\t\t" + Util.MoneyFormat(etAccTransReq.getText().toString().replaceAll(",", "")) + "\r\n이체 하시겠습니까?")
	                 .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int which) {
	
	                   	  // In normal mode confirming sends the transfer at once, with no name
	                   	  // verification.
	                   	  PST_SEND_REQUEST_MONEY(); //이체 요청 보냄
	                     }
	                 })
	                 .setNegativeButton("취소", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int which) {}
	                 })
	                 .setCancelable(false)
	                 .create()
	                 .show();
		}
	}	

	//데이터 수신 브로드케스트 수신자 
	//서버로부터 수신된 데이터를 처리합니다. 
	public class SocketRecv extends BroadcastReceiver {
		/**
		 * Handles server replies the service broadcasts to this activity: it reads the RecvPacket
		 * from the "DATA" extra and runs the handler for its SUB_TYPE. Any SUB_TYPE not listed is
		 * ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("GETRIDERACCOUNT")) {
				//데이터 수신처리를 합니다. 
				Bundle bun = intent.getExtras();
				RecvPacket recvPacket = bun.getParcelable("DATA");
				switch(recvPacket.SUB_TYPE) {
					case PROTOCOL.PST_GET_RIDER_ACC: PST_REQUEST_GET_RIDER_ACC_RECV(recvPacket); break;
					case PROTOCOL.PST_INSERT_RIDER_TRANSFER_ACCOUNT: PST_REQUEST_MONEY_RECV(recvPacket); break;
					case PROTOCOL.PST_INSERT_RIDER_TRANSFER_ACCOUNT_CANCEL: PST_REQUEST_CANCEL_RECV(recvPacket); break;
					case PROTOCOL.PST_INSERT_RIDER_REALTIME_TRANSFER_ACCOUNT: PST_REQUEST_REALTIME_MONEY_RECV(recvPacket); break; //실시간 이체

					// These three cases carry the real-time verification chain in the order check,
					// URL check, save. Each reply's handler sends the next request.
					case PROTOCOL.PST_GET_BANKCODE_NAME_CHECK: PST_GET_BANKCODE_NAME_CHECK_RECV(recvPacket); break; //기존 등록된 기사 확인
					case PROTOCOL.PST_INSERT_BANKCODE_NAME_LIST: PST_INSERT_BANKCODE_NAME_LIST_RECV(recvPacket); break; //실명인증 정보 저장 결과
					case PROTOCOL.PST_GET_BANKCODE_NAME_URL_CHK: PST_GET_BANKCODE_NAME_URL_CHK_RECV(recvPacket); break; //실명인증 url 확인 결과
				}
			}
		}
	}	
}
