package pririmex.ElbisSubway;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

/**
 * Hosts three tabs, each running its own activity; DayReport3 is the third.
 */
public class DayReportTab extends TabActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 탭 호스트를 가져옴
		TabHost tabHost = getTabHost();
		
		// 아래 구문으로 하나의 탭을 등록하도록 함.
		tabHost.addTab(tabHost.newTabSpec("적립금/상세")
				.setIndicator("적립금/상세")
				.setContent(new Intent(DayReportTab.this, DayReport.class)));

		// 아래 구문으로 하나의 탭을 등록하도록 함.
		tabHost.addTab(tabHost.newTabSpec("입/출금내역")
				.setIndicator("입/출금내역")
				.setContent(new Intent(DayReportTab.this, DayReport2.class)));

		// 아래 구문으로 하나의 탭을 등록하도록 함.
		tabHost.addTab(tabHost.newTabSpec("수행내역").setIndicator("수행내역")
				.setContent(new Intent(DayReportTab.this, DayReport3.class)));
		
		// Each tab is a tenth of the display height, so a display 1920 pixels high gives 192; if
		// anything throws, 60 pixels is used.
		try{
			//탭 버튼 높이 조절
			tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = this.getLcdSIzeHeight()/10;
			tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = this.getLcdSIzeHeight()/10;
			tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = this.getLcdSIzeHeight()/10;
		}catch(Exception err){
			tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 60;
			tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 60;
			tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 60;
		}
	}
	
	public int getLcdSIzeHeight(){
		// Height in pixels of the default display.
		return ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();		
	}
	
    
}
