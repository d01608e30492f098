/*
 * Shows one board post received as a RecvPacket extra named "DATA". Its COMMAND string is split on
 * the 0x18 character, and fields 1 to 4 fill the subject, writer, date and content. The content
 * goes into a non-focusable EditText with carriage returns removed. Back key presses are consumed,
 * so the screen is left through the close button, which returns RESULT_OK with the original
 * intent.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CBoardDetail extends Activity {

	/**
	 * Consuming both the down and the up events of the back key keeps the default handling from
	 * finishing the activity.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{			
			return true;			
		}
			
		return super.onKeyUp(keyCode, event);		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			return true;			
		}
			
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.boarddetail);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent nIntent = getIntent();
		RecvPacket nData = nIntent.getParcelableExtra("DATA");				
		String strData = nData.COMMAND;
		
		
		// COMMAND must hold at least five fields, or the indexing below throws; field 0 is not
		// shown.
		String szData[] = strData.split("\u0018");
		
		TextView tvSubject = (TextView)findViewById(R.id.tvSubject);
		TextView tvWriter = (TextView)findViewById(R.id.tvWriter);
		TextView tvDate = (TextView)findViewById(R.id.tvDate);
		
		tvSubject.setText(szData[1]);
		tvWriter.setText(szData[2]);
		tvDate.setText(szData[3]);
		szData[4] = szData[4].replace("\r", "");
		EditText edtContent = (EditText)findViewById(R.id.edtContent);
		edtContent.setText(szData[4]);
		// Made non-focusable so the content cannot be edited.
		edtContent.setFocusable(false);
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent nIntent = getIntent();
				setResult(RESULT_OK, nIntent);
				finish();
			}
		});
		
		
		
	}
}
