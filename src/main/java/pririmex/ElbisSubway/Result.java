/*
 * Shows the success or failure of an operation from the RESULT, RESULTMSG and MONEY extras,
 * picking the background by whether RESULT is exactly "OK". Only the Close button ends the screen,
 * returning RESULT_OK for "OK" and RESULT_CANCELED otherwise, with the launching intent as data;
 * Back is swallowed.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Result extends Activity 
{
	String sResult = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent 		= getIntent();
		// Kept in a field because the Close listener checks it again; a missing extra leaves it
		// null, and compareTo then throws.
		sResult 			= intent.getStringExtra("RESULT");
		String sResultMsg	= intent.getStringExtra("RESULTMSG");		
		String sMoney		= intent.getStringExtra("MONEY");

		
		TextView tvResult = (TextView)findViewById(R.id.tvResult);
		if(sResult.compareTo("OK") == 0)
			tvResult.setBackgroundResource(R.drawable.resultsuccess);
		else
			tvResult.setBackgroundResource(R.drawable.resultfailed);
		
		((TextView)findViewById(R.id.tvResultMsg)).setText(sResultMsg);
		((TextView)findViewById(R.id.tvMoney)).setText(Util.MoneyFormat(sMoney) + " 원");
		
		Button btnClose 	= (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Intent intent = getIntent();
				
				// The match is case-sensitive, so "ok" counts as a failure.
				if(sResult.compareTo("OK") == 0)
					setResult(Activity.RESULT_OK, intent);
				else
					setResult(Activity.RESULT_CANCELED, intent);
				
				finish();	
			}
		});
		
	}
	
    /** 화면이 보이기 시작할때, 동작 (액티비티 생명주기 - 본 액티비티로 이동시 화면이 보일때) */
    @Override
    protected void onResume() {
       super.onResume();
      
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back is consumed on both key events, so the screen stays until Close is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		  if (keyCode == KeyEvent.KEYCODE_BACK) 
		  {
			  return true;
		  }
		  else 
		  {
			  return super.onKeyDown(keyCode, event);
		  }
	  }	
}
