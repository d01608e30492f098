/*
 * Shows a money report for one rider screen. On creation it binds to SocketService, and once
 * connected it sends a single PST_D_CALCULATION2 request tagged with the action
 * "SUBMONEYREPORTTAB1". The reply comes back as a broadcast with that same action to SocketRecv,
 * which hands it to PST_SUBWAY_MONEY_RECV to fill the text views from the reply's fields. The Back
 * key is swallowed, so the screen closes only through the Close button.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DayReport extends Activity {
	/**
	 * Null until onServiceConnected runs and again after a disconnect.
	 */
	private ISocketAidl service;
	private boolean bound;
	private SocketRecv receiver;
	DisplayMetrics dm;
	
	
	/**
	 * Back is consumed on both key down and key up, so the system never finishes the activity from
	 * it; every other key goes to the default handling.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
    		return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
    		return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// onCreate always binds, so the binding is released even if it never connected or was
		// lost. The unbind uses the application context because the bind did too.
		bound=false;
		getApplicationContext().unbindService(connection);
		
		// The receiver was registered on the activity itself, not on the application context, so
		// it is unregistered here the same way.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayreport);
		
		dm = new DisplayMetrics();
		

		// A fresh instance starts with bound false, so this binds on every creation;
		// BIND_AUTO_CREATE starts the service if it is not already running.
		if(bound==false){
			getApplicationContext().bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
		}
		
		Button btnRequest = (Button)findViewById(R.id.btnRequest);
		btnRequest.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(DayReport.this, GetRiderAccount.class);
				startActivity(intent);
			}
		});
		
		// Only the exact value "N" disables the button and swaps its background; any other value
		// leaves it clickable.
		if(DATA.UserInfo.requestAccount.compareTo("N")==0)
		{
			btnRequest.setEnabled(false);
			btnRequest.setBackgroundResource(R.drawable.ordersel_off);
		}
		
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent intent = getIntent();
				// The intent that launched this screen is handed back unchanged as the result
				// data.
				DayReport.this.setResult(RESULT_OK, intent);
				DayReport.this.finish();
			}
		});
		
		receiver = new SocketRecv();
        // On SDK 31 and up the receiver is registered with RECEIVER_NOT_EXPORTED, so it takes no
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 31) {
            registerReceiver(receiver, new IntentFilter("SUBMONEYREPORTTAB1"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("SUBMONEYREPORTTAB1"));
        }
	}

	/**
	 * The report is requested only here, so it loads once per connection; any exception while
	 * sending is caught and ignored, and the fields then stay as the layout set them.
	 */
	private ServiceConnection connection = new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			try{
				DayReport.this.service=ISocketAidl.Stub.asInterface(service);
				DayReport.this.bound=true;

				// request the subway money report
				SendPacket sPacket = new SendPacket();
				sPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_D_CALCULATION2);
				sPacket.Commit();
				// The action string is what routes the reply back to SocketRecv, whose filter uses
				// the same name.
				DayReport.this.service.DataSend(sPacket, "SUBMONEYREPORTTAB1");
			} catch(Exception err){
					
			}
		}
		
		public void onServiceDisconnected(ComponentName name) {
			DayReport.this.service=null;
			DayReport.this.bound=false;
		}
	};
	
	public class SocketRecv extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if(arg1.getAction().equals("SUBMONEYREPORTTAB1"))
			{
				Bundle b = arg1.getExtras();				
				RecvPacket recvPacket = b.getParcelable("DATA");

		        // Only replies with sub type PST_D_CALCULATION2 are handled, matching AddType(PT_REQUEST, PST_D_CALCULATION2) in the
		        // request.
		        if(recvPacket.SUB_TYPE==PROTOCOL.PST_D_CALCULATION2)
		        	PST_SUBWAY_MONEY_RECV(recvPacket);
			}
		}
	}
	
	
	private void PST_SUBWAY_MONEY_RECV(RecvPacket packet)
	{
		String strTemp = "";

		String strSubwayData[] = null;
		strSubwayData = packet.COMMAND.split("\u0018", -1);

		TextView tvDayMoneyResult = (TextView)findViewById(R.id.tvDayMoneyResult); 
		TextView tvSendMoneyResult = (TextView)findViewById(R.id.tvSendMoneyResult); 
		TextView tvCurrentMoneyResult = (TextView)findViewById(R.id.tvCurrentMoneyResult); 
		TextView tvTotalIncomeAmountRight = (TextView)findViewById(R.id.tvTotalIncomeAmountRight); 
		TextView tvCashCount = (TextView)findViewById(R.id.tvCashCount); 
		TextView tvCash = (TextView)findViewById(R.id.tvCash); 
		TextView tvCreditCount = (TextView)findViewById(R.id.tvCreditCount); 
		TextView tvCredit = (TextView)findViewById(R.id.tvCredit); 
		TextView tvTotalCount = (TextView)findViewById(R.id.tvTotalCount); 
		TextView tvTotal = (TextView)findViewById(R.id.tvTotal); 
		TextView tvAttendanceMoney = (TextView)findViewById(R.id.tvAttendanceMoney); 
		TextView tvCallMoney = (TextView)findViewById(R.id.tvCallMoney); 
		TextView tvCancelMoney = (TextView)findViewById(R.id.tvCancelMoney); 
		
		// These three views have generic ids; they receive fields 13, 14 and 15.
		TextView tvReportState = (TextView)findViewById(R.id.TextView07); 
		TextView tvLimitReportAmount = (TextView)findViewById(R.id.TextView12); 
		TextView tvApplyTerm = (TextView)findViewById(R.id.TextView24); 
		
		tvDayMoneyResult.setText(Util.MoneyFormat(strSubwayData[0])); 
		tvSendMoneyResult.setText(Util.MoneyFormat(strSubwayData[1]));
		tvCurrentMoneyResult.setText(Util.MoneyFormat(strSubwayData[2])); 
		// Field 12 is read out of order here, before fields 3 to 11.
		tvTotalIncomeAmountRight.setText(Util.MoneyFormat(strSubwayData[12]));
		// Count fields also pass through Util.MoneyFormat, like the amounts.
		tvCashCount.setText(Util.MoneyFormat(strSubwayData[3])); 
		tvCash.setText(Util.MoneyFormat(strSubwayData[4]));
		tvCreditCount.setText(Util.MoneyFormat(strSubwayData[5]));
		tvCredit.setText(Util.MoneyFormat(strSubwayData[6]));  
		tvTotalCount.setText(Util.MoneyFormat(strSubwayData[7]));  
		tvTotal.setText(Util.MoneyFormat(strSubwayData[8]));  
		tvAttendanceMoney.setText(Util.MoneyFormat(strSubwayData[9]));  
		tvCallMoney.setText(Util.MoneyFormat(strSubwayData[10]));  
		tvCancelMoney.setText(Util.MoneyFormat(strSubwayData[11]));  
						
		// Field 13 is a state code: "R", "Y" and "N" each select their own status message, and any
		// other value, including an empty field, shows the fallback message.
		strTemp = strSubwayData[13];
		if(strTemp.compareTo("R")==0)
			tvReportState.setText("이체 전송 중 입니다");
		else if(strTemp.compareTo("Y")==0)
			tvReportState.setText("이체 완료 되었습니다");
		else if(strTemp.compareTo("N")==0)
			tvReportState.setText("이체 취소 또는 실패하였습니다");
		else 
			tvReportState.setText("이체 정보가 없습니다");
		
		tvLimitReportAmount.setText(Util.MoneyFormat(strSubwayData[14]));  
		tvApplyTerm.setText(Util.MoneyFormat(strSubwayData[15]));  		

	}

}
