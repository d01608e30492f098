/*
 * Turns the string array passed in the HOSUN extra into one button per entry, spread over two
 * columns, and returns the tapped entry to the caller as the LINENUMBER extra with RESULT_OK;
 * onCreate builds the buttons and one shared listener reads back each button's tag.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

//전달받은 호선 목록을 버튼으로 보여주고 선택한 호선을 돌려준다
public class NullPannel extends Activity {
	int i;
	Button[] buttonView;
	//버튼 클릭 이벤트 
	private Button.OnClickListener mClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object selectTag = v.getTag();
			// The launching intent is reused as the result, so its original extras travel back
			// alongside LINENUMBER.
			Intent intent = getIntent();
			intent.putExtra("LINENUMBER", ""+selectTag);
			setResult(RESULT_OK, intent);			
			finish();			
		}
	};            

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nullpannel);

		Intent intent = getIntent();
		String [] button_list_array  =intent.getStringArrayExtra("HOSUN");

		buttonView = new Button[button_list_array.length];

		LinearLayout layout1 = (LinearLayout)findViewById(R.id.layout3);
		LinearLayout layout2 = (LinearLayout)findViewById(R.id.layout4);



		for (i = 0; i < button_list_array.length; i++) {	
			LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			buttonView[i] = new Button(this);
			buttonView[i].setText(button_list_array[i]);
			buttonView[i].setTag(button_list_array[i]);
			buttonView[i].setOnClickListener(mClickListener);
			// Even indices fill the left column and odd ones the right; for example entries A, B,
			// C put A and C in layout3 and B in layout4.
			if(i % 2 == 0){
				layout1.addView(buttonView[i], paramButton);
			} else {
				layout2.addView(buttonView[i], paramButton);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
