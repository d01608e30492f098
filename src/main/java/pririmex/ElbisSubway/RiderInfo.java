/*
 * Displays rider account details that arrive as one delimited string in the DATA extra, colouring
 * each insurance field rgb(51,172,59) when its value is "가입" and rgb(237,85,61) otherwise. The
 * device's line number is shown when the SMS field is "N"; for any other value the verification
 * button is blanked and disabled. The buttons close the screen with RESULT_OK, open
 * AgreementMainDlgActivity with SETTING true, or open the dialer for the call-center number.
 * Unlike the other key handling in this app, Back here finishes on key-up with RESULT_OK, while
 * key-down is consumed.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RiderInfo extends Activity
{
	// 라이더 정보
	// 1:콜센터,2:콜센터전화번호,3:아이디,
	// 4:신용등급,5:취소건,6:배송보험가입여부,
	// 7:무사고보험가입여부,8:가상계좌,
	// 9:SMS인증여부(N:미인증),10:추가보험가입여부
	private String[] riderStatus;
	/**
	 * Stays empty when getLine1Number returns null.
	 */
	private String PhoneNumber = "";  
	/**
	 * Holds field 2 so that the call-center button can dial it later.
	 */
	private String sCallCenter = "";
	
	TextView tvCallcenterName;
	TextView tvUserID;
	TextView tvCreditRating;
	TextView tvCancelCnt;
	TextView tvShipmentInsurance;
	TextView tvAccidentInsurance;
	TextView tvAccount;
	TextView tvSMSConf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.riderinfo);
		
		Intent intent = getIntent();
		
		// Indices follow the numbered list above, and element 0 is never read. Index 10 is read,
		// so at least 11 elements are needed; empty trailing fields are kept.
		riderStatus = intent.getStringExtra("DATA").split("\u0018", -1); 
		tvUserID 				= (TextView) findViewById(R.id.q_tvUserID);
		tvCreditRating 			= (TextView) findViewById(R.id.q_tvCreditRating);
		tvCancelCnt 			= (TextView) findViewById(R.id.q_tvCancelCnt);
		tvShipmentInsurance 	= (TextView) findViewById(R.id.q_tvShipmentInsurance);
		tvAccidentInsurance 	= (TextView) findViewById(R.id.q_tvAccidentInsurance);
		tvAccount 				= (TextView) findViewById(R.id.q_tvAccount);
		tvSMSConf 				= (TextView) findViewById(R.id.q_tvSMSConf);
		tvCallcenterName		= (TextView) findViewById(R.id.q_tvCallcenterName);
		
		sCallCenter 		= riderStatus[2];
		tvCallcenterName.setText(riderStatus[1]);
		tvUserID.setText(riderStatus[3]);
		tvCreditRating.setText(riderStatus[4]);
		tvCancelCnt.setText(riderStatus[5]);
		tvShipmentInsurance.setText(riderStatus[6]);
		int nBlue = Color.rgb(51,172,59);
		
		// Only an exact match colours the field green; any other value, including an empty field,
		// is shown in red.
		if(riderStatus[6].compareTo("가입") == 0)
			tvShipmentInsurance.setTextColor(nBlue);
		else
		{
			tvShipmentInsurance.setTextColor(Color.rgb(237,85,61));
		}
		
		tvAccidentInsurance.setText(riderStatus[7]);
		
		if(riderStatus[7].compareTo("가입") == 0)
			tvAccidentInsurance.setTextColor(nBlue);
		else
		{
			tvAccidentInsurance.setTextColor(Color.rgb(237,85,61));			
		}		

		tvAccount.setText(riderStatus[8]);
		
		TextView tvAddInsurance = (TextView) findViewById(R.id.q_tvAddInsurance);

		if(riderStatus[10].compareTo("가입") == 0)
			tvAddInsurance.setTextColor(nBlue);
		else
		{
			tvAddInsurance.setTextColor(Color.rgb(237,85,61));			
		}		
		
		tvAddInsurance.setText(riderStatus[10]);

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The result can be null, and only that case is handled before trimming.
		String sPhone	= telephonyManager.getLine1Number();
		
		if(sPhone != null)
		{
			sPhone = sPhone.trim();
			// Rewrites the country prefix to a leading zero: "+821012345678" becomes
			// "01012345678". Every occurrence of "+82" in the string is replaced.
			PhoneNumber = sPhone.replace("+82", "0");
		}
		
		// Only exactly "N" counts as unverified; any other value, including empty, shows the
		// completed text.
		if(riderStatus[9].compareTo("N") == 0)
		{
			tvSMSConf.setText(PhoneNumber);
		}
		else
		{
			tvSMSConf.setText("인증완료");
			
			Button btnSmsConf = (Button) findViewById(R.id.q_btnSmsConf);
			// The button stays visible but has no background or text, and it is disabled so taps
			// do nothing.
			btnSmsConf.setBackgroundDrawable(null);
			btnSmsConf.setText("");
			btnSmsConf.setVisibility(View.VISIBLE);
			btnSmsConf.setEnabled(false);
		}
		
		Button q_button1 = (Button) findViewById(R.id.q_button1);
		q_button1.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent 	= getIntent();
				setResult(RESULT_OK, intent);
				finish();    // 화면 종료				
			}
		});
		
		Button RiderInfoAgree 	= (Button) findViewById(R.id.q_RiderInfoAgree);
		RiderInfoAgree.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(RiderInfo.this, AgreementMainDlgActivity.class);
				intent.putExtra("SETTING", true);
				startActivity(intent);
			}
		});
		
		Button btnCallCenter 	= (Button) findViewById(R.id.q_btnCallCenter);
		btnCallCenter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Numbers shorter than seven characters, including an empty field, count as
				// absent. The DIAL action only opens the dialer and does not place the call.
				if (sCallCenter.length() < 7) return;// 전화번호가 없으면 return
				Uri uri 	= Uri.parse("tel:" + sCallCenter);
				Intent intent = new Intent("android.intent.action.DIAL", uri);
				startActivity(intent);
			}
		});
		
		tvAccount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows the full field 8 in a message titled "가상계좌", since the label may not fit
				// the whole value.
				Util.NotifyMessage(RiderInfo.this, "가상계좌", riderStatus[8]);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back closes the screen on key-up with the same result as q_button1.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intent 	= getIntent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		else
			return super.onKeyUp(keyCode,event);
	}

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		  // Key-down is consumed so that the default Back handling does not finish the activity
		  // before onKeyUp sets the result.
		  if (keyCode == KeyEvent.KEYCODE_BACK) 
		  {
			  return true;
		  }
		  else 
		  {
			  return super.onKeyDown(keyCode, event);
		  }
	  }
	  
	  @Override 
	  protected void onDestroy()
	  {
		  super.onDestroy();
	  }
	  
}
