/*
 * Shows the string array from the "LINENUMBER" extra as a plain list and, on a tap, returns the
 * row position as a string in the "SETSTATION" extra with RESULT_OK. While the list scrolls, a
 * floating text view shows the first character of the top visible row and is hidden again 3
 * seconds after the last scroll event. That view is attached to the window by a runnable posted
 * from onCreate, and mReady keeps the scroll handler off until then and while the activity is
 * paused. The view is only hidden on pause and is detached from the window in onDestroy.
 */
package pririmex.ElbisSubway;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ListLineNumber extends ListActivity {

	String[] stringStation 	= null;

	private TextView mDialogText;
	private boolean mShowing;
	private boolean mReady;
	/**
	 * Starts at MIN_VALUE so the first letter seen always counts as a change.
	 */
	private char mPrevLetter = Character.MIN_VALUE;
	private WindowManager mWindowManager;
	/**
	 * A single instance, so removeCallbacks can cancel the hide that is already pending.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Intent intent = getIntent();

		//-- Data Get
		stringStation = intent.getStringArrayExtra("LINENUMBER");

		//-- 임의적으로 사용할 리스트 아답터 (시스템에서 기본 제공하는 리스트 아답터)
		ArrayAdapter<String> adapter;
		// The same array is indexed in onScroll, so the adapter rows and stringStation must stay
		// in step.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stringStation);

		//-- 리스트 아답터 붙여부여주자
		setListAdapter(adapter);

		//-- 리스트 아답터 부착하면 내부에서 ListView를 자동으로 생성한다 이렇게 생성한 리스트뷰 참조 얻기
		ListView list = getListView();

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Skipped until the posted runnable has attached mDialogText, and again after
				// onPause.
				if(mReady==true) {
	                // Takes the first character of the top visible row, e.g. a top row "Seoul"
	                // gives 'S'.
	                char selectLetter = stringStation[firstVisibleItem].charAt(0);
	                // Reveals the overlay only when it is hidden and the letter changed; the text
	                // itself is updated on every scroll event.
	                if(!mShowing && selectLetter != mPrevLetter) {
	                    mShowing = true;
	                    mDialogText.setVisibility(View.VISIBLE);
	                }
	                mDialogText.setText(((Character)selectLetter).toString());
	                // Each scroll event cancels the pending hide and schedules a new one, so the
	                // overlay disappears 3 seconds after scrolling stops.
	                mHandler.removeCallbacks(mRemoveWindow);
	                mHandler.postDelayed(mRemoveWindow, 3000);
	                mPrevLetter = selectLetter;
	            }

			}
		});

		//-- 리스트뷰의 아이템클릭에 대한 리스너 설정
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentResult = getIntent();
				// The position is sent as text, e.g. a tap on the third row returns "2".
				intentResult.putExtra("SETSTATION",""+position);
		    	setResult(RESULT_OK,intentResult);
				finish();
			}
		});


		LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogText = (TextView)inflate.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // Posted, so it runs on the main thread after onCreate has returned; it also sets mReady,
        // which opens the scroll handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;

                // Not focusable and not touchable, so the overlay never takes input meant for the
                // list.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);

            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReady = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the overlay but leaves it attached; a hide still pending in mHandler only repeats
		// this.
		removeWindow();
		mReady = false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
        // Detaches the overlay that the posted runnable added to the window.
        mWindowManager.removeView(mDialogText);
		mReady = false;
	}

	/**
	 * Changes visibility only when the overlay is showing and clears mShowing so the next letter
	 * change can show it again.
	 */
	private void removeWindow() {
	    if(mShowing) {
	        mShowing = false;
	        mDialogText.setVisibility(View.INVISIBLE);
	    }
	}

	private final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }

}
