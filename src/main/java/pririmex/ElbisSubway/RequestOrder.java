/*
 * Shows either an incoming order's start, end and amount for the driver to accept or decline, or
 * an attendance-waiting panel when the ATTENDANCE extra is true, and reports the choice back to
 * the caller. OK returns the OrderIndex it received and Cancel returns -1; both set RESULT_OK, so
 * the caller can tell them apart only by the index. When DATA.USINGMAPVIEW is set, each button
 * also brings a map screen to the front before finishing. The Back key is swallowed, so only the
 * two buttons close the screen.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestOrder extends Activity 
{
	DisplayMetrics dm;
	int		OrderIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baecha);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		dm 	= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		
		// 출양대기..
		
		Intent intent 	= getIntent();
		boolean bAttendance = intent.getBooleanExtra("ATTENDANCE", false);
		
		if(bAttendance)
		{
			((LinearLayout)findViewById(R.id.AttendanceLayout)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.OrderLayout)).setVisibility(View.INVISIBLE);
		}
		else
		{
			((LinearLayout)findViewById(R.id.AttendanceLayout)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.OrderLayout)).setVisibility(View.VISIBLE);
		
			TextView tvStart 	= (TextView)findViewById(R.id.tvStart);
			TextView tvEnd 		= (TextView)findViewById(R.id.tvEnd);
			TextView tvCarKind 	= (TextView)findViewById(R.id.tvCarKind);
			
			
			tvStart.setText(intent.getStringExtra("START") +", "  +intent.getStringExtra("STARTSIGUN"));
			tvEnd.setText(intent.getStringExtra("END") +", "  +intent.getStringExtra("ENDSIGUN"));
			// ORDERMONEY arrives in thousands and is scaled up, so "3.5" becomes 3500.0 and
			// Util.MoneyFormat receives "3500.0". A missing or non-numeric extra makes parseFloat
			// throw.
			float fOrderMoney = Float.parseFloat(intent.getStringExtra("ORDERMONEY"))*1000.f;
			tvCarKind.setText(Util.MoneyFormat("" + fOrderMoney) + "원");
		}
		
		// Read in both layouts; an absent extra gives -1, the same value Cancel sends back.
		OrderIndex 		= intent.getIntExtra("OrderIndex", -1);
		
		
		Button btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
			if(DATA.USINGMAPVIEW)
			{
				Intent intent = new Intent(RequestOrder.this, ElbisSubway.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			
			// The launching intent is reused as the result, so every extra it arrived with goes
			// back along with OrderIndex.
			Intent intent = getIntent();
			intent.putExtra("OrderIndex", OrderIndex);
			setResult(RESULT_OK, intent);
			
			finish();
			}
		});
		
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		// Only one button is enlarged to a quarter of the screen height, chosen by the DATA flags;
		// on a 1920-pixel-tall display it gets 480 pixels.
		if(DATA.isUnitedKorea() || DATA.isWoori() || DATA.isMP())
			btnCancel.getLayoutParams().height = dm.heightPixels/4;
		else
			btnOk.getLayoutParams().height = dm.heightPixels/4;

		btnCancel.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
			if(DATA.USINGMAPVIEW)
			{
				// Cancel brings OrderMapView forward, whereas OK brings ElbisSubway forward.
				Intent intent = new Intent(RequestOrder.this, OrderMapView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			
			Intent intent = getIntent();
			intent.putExtra("OrderIndex", -1);
			setResult(RESULT_OK, intent);

			finish();	
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back is consumed on both key-down and key-up, so it does nothing here.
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
