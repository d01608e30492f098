/*
 * Shows a phone number and a message taken from intent extras and lets the user either call the
 * number or cancel. The call button keeps only the digits of the number, starts an ACTION_CALL
 * intent and finishes; cancel finishes with RESULT_CANCELED. The back button is ignored, so those
 * two buttons are the only way out.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class NiceCallDialogActivity extends Activity
{
	TextView tvCancel;
	TextView tvCall;
	TextView tvPhoneNumber;
	TextView tvMessage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.nice_call_dialog);
	    
	    tvCancel = (TextView)findViewById(R.id.tv_cancel);
		tvPhoneNumber = (TextView)findViewById(R.id.tv_phone_number);
		tvMessage = (TextView)findViewById(R.id.tv_message);
		tvCall = (TextView)findViewById(R.id.tv_call);
	    
    	Intent intent = getIntent();

    	tvPhoneNumber.setText(intent.getStringExtra("phoneNumber"));
		tvMessage.setText(intent.getStringExtra("message"));
		// The message scrolls inside its view, and the scrollbar stays visible instead of fading.
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		tvMessage.setScrollBarFadeDuration(0);
		tvMessage.setScrollbarFadingEnabled(false);

		tvCall.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				btnCall();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
		    	setResult(RESULT_CANCELED, getIntent());
		        finish();
			}
		});

	}
	
	private void btnCall() {
		Intent intent = getIntent();
	   	try
    	{
    		// Strips every non-digit, e.g. "02-123-4567" becomes "021234567"; a missing extra or a
    		// refused call permission throws, the error is printed and the screen stays open.
    		String numOnly = intent.getStringExtra("phoneNumber").replaceAll("[^0-9]", "");
    		Intent sintent = new Intent(
	                 Intent.ACTION_CALL,
	                 Uri.parse("tel:"+ numOnly));
    		startActivity(sintent);
    		finish();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	@Override
	public void onBackPressed() {
		// 백버튼을 무시한다
	}
}
