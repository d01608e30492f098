/*
 * Lets the user key in a phone number on a ten-digit pad and returns it to the caller without
 * dashes. Digits build up in InputNumber, capped at 11, and each change redraws tvPhoneNumber
 * through Util.PhoneFormat. Apply answers RESULT_OK and Close answers RESULT_CANCELED. Both put
 * the view's current text, with every "-" removed, into the PHONENUMBER extra of the starting
 * intent.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CardPhoneInput extends Activity
{
	
	/**
	 * Holds raw digits only. It starts empty even though the view first shows the passed-in
	 * number, so the first digit pressed replaces that number on screen.
	 */
	private String InputNumber = "";

	TextView tvPhoneNumber;
	
	Button btnNum0;
	Button btnNum1;
	Button btnNum2;
	Button btnNum3;
	Button btnNum4;
	Button btnNum5;
	Button btnNum6;
	Button btnNum7;
	Button btnNum8;
	Button btnNum9;
	
	Button btnClear;
	Button btnReset;
	Button btnRequest;
	Button btnClose;
	
	
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardphoneinput);
        
        tvPhoneNumber = (TextView)findViewById(R.id.tvPhone);
        
        btnNum0 = (Button) findViewById(R.id.btnNum0);
        btnNum1 = (Button) findViewById(R.id.btnNum1);
        btnNum2 = (Button) findViewById(R.id.btnNum2);
        btnNum3 = (Button) findViewById(R.id.btnNum3);
        btnNum4 = (Button) findViewById(R.id.btnNum4);
        btnNum5 = (Button) findViewById(R.id.btnNum5);
        btnNum6 = (Button) findViewById(R.id.btnNum6);
        btnNum7 = (Button) findViewById(R.id.btnNum7);
        btnNum8 = (Button) findViewById(R.id.btnNum8);
        btnNum9 = (Button) findViewById(R.id.btnNum9);

        btnClear = (Button) findViewById(R.id.btnClear);
        
        btnReset = (Button) findViewById(R.id.btnReset);
        
        btnRequest = (Button) findViewById(R.id.btnApply);
        
        btnClose = (Button) findViewById(R.id.btnClose);
        
        
        btnNum0.setOnClickListener(mClickListener);
        btnNum1.setOnClickListener(mClickListener);
        btnNum2.setOnClickListener(mClickListener);
        btnNum3.setOnClickListener(mClickListener);
        btnNum4.setOnClickListener(mClickListener);
        btnNum5.setOnClickListener(mClickListener);
        btnNum6.setOnClickListener(mClickListener);
        btnNum7.setOnClickListener(mClickListener);
        btnNum8.setOnClickListener(mClickListener);
        btnNum9.setOnClickListener(mClickListener);
        
        btnClear.setOnClickListener(mClickListener);
        btnReset.setOnClickListener(mClickListener);
        
        btnRequest.setOnClickListener(mClickListener);
        
        btnClose.setOnClickListener(mClickListener);

        
        Intent intent = getIntent();

        // The starting number is only displayed. Apply with no key pressed returns it as shown,
        // minus dashes.
        tvPhoneNumber.setText(Util.PhoneFormat(intent.getStringExtra("PHONENUMBER")));
        
    }
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}

	/**
	 * One listener serves every button and tells them apart by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			
			switch(v.getId())
			{
				case R.id.btnApply:
					
					Intent intent = getIntent();
					intent.putExtra("PHONENUMBER", tvPhoneNumber.getText().toString().replace("-", ""));
					setResult(RESULT_OK, intent);
					finish();

					break;

					
				case R.id.btnNum0:
					SetNumber(0);
					
					break;
							
						
				case R.id.btnNum1:
					SetNumber(1);
					
					break;
							
						
				case R.id.btnNum2:
					SetNumber(2);
					
					break;
							
							
				case R.id.btnNum3:
					SetNumber(3);
					
					break;
										
						
				case R.id.btnNum4:
					SetNumber(4);
					
					break;
										
							
				case R.id.btnNum5:
					SetNumber(5);
					
					break;
							
						
				case R.id.btnNum6:
					SetNumber(6);
					
					break;
							
							
				case R.id.btnNum7:
					SetNumber(7);
					
					break;
							
						
				case R.id.btnNum8:
					SetNumber(8);
					
					break;
							
							
				case R.id.btnNum9:
					SetNumber(9);
					
					break;
							
							
				case R.id.btnClear:
					
					// Backspace: with nothing typed it does nothing, so a passed-in number still
					// on screen stays.
					if(InputNumber.length() > 0)
					{
						InputNumber = InputNumber.substring(0, InputNumber.length()-1);
						tvPhoneNumber.setText(Util.PhoneFormat(InputNumber));
					}
					
					break;

					
				case R.id.btnReset:
					
					// Reset shows the empty string directly instead of passing it through
					// PhoneFormat.
					InputNumber = "";
					tvPhoneNumber.setText(InputNumber);
					
					break;
					
					
				case R.id.btnClose:
					
					Intent intent1 = getIntent();
					// Close also returns the number on screen, but with RESULT_CANCELED.
					intent1.putExtra("PHONENUMBER", tvPhoneNumber.getText().toString().replace("-", ""));

					setResult(RESULT_CANCELED, intent1);
					finish();
					
					break;
			}
			
			
		}
	}; 
	
	public void SetNumber(int Number)
	{
		// Example: once "12345678901" holds 11 digits, further presses are ignored. Shorter input
		// gets the digit appended as text, so "123" plus 4 gives "1234".
		if(InputNumber.length() >= 11)
			return;
		
		InputNumber += Number;
		tvPhoneNumber.setText(Util.PhoneFormat(InputNumber));
	}

}
