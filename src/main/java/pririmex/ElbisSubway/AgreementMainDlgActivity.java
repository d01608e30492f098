/*
 * Shows a terms dialog in which the user must tick three required checkboxes before the confirm
 * button returns RESULT_OK to the caller. When it is started with the boolean extra "SETTING" set
 * to true, the checkboxes, the "all" row and the confirm button are hidden, and the app-terms row
 * and a close button are shown, so the screen only lets the user read the terms. Each underlined
 * text view opens its terms page through GetAgreement. onCheckedChanged keeps the "all" box in
 * step with the three individual boxes. onBackPressed needs two presses within two seconds to
 * cancel, except in settings mode.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AgreementMainDlgActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox ckAllAgreement, ckAgreement1, ckAgreement2, ckAgreement3;
	private Button btnAgreement, btnClose;

	private TextView tvAgreement3, tvAgreement1, tvAgreement2, tvAppAgreement;

	private LinearLayout llAppAgreement, llAllAgree;

	/**
	 * True when launched with the "SETTING" extra; it picks the read-only layout in onCreate and
	 * the single-press exit in onBackPressed.
	 */
	private boolean settingController;
	/**
	 * Time in milliseconds of the last back press that showed the guide; starting at 0 means the
	 * first press always shows it.
	 */
	private long backKeyPressedTime = 0;
	/**
	 * Guide toast kept by showGuide so the confirming back press can cancel it.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.agreementmaindlg);
		
		// Stops the window behind this dialog-style activity from being dimmed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		
		ckAllAgreement = (CheckBox)findViewById(R.id.ckAllAgreement);
		ckAgreement1 = (CheckBox)findViewById(R.id.ckAgreement1);
		ckAgreement2 = (CheckBox)findViewById(R.id.ckAgreement2);
		ckAgreement3 = (CheckBox)findViewById(R.id.ckAgreement3);
		btnAgreement = (Button)findViewById(R.id.btnAgreement);
		btnClose = (Button)findViewById(R.id.btn_close);
		llAppAgreement = (LinearLayout) findViewById(R.id.ll_app_agreement);
		llAllAgree = (LinearLayout) findViewById(R.id.ll_all_agree);

		tvAppAgreement = (TextView)findViewById(R.id.tvAppAgreement);
		tvAgreement1 = (TextView)findViewById(R.id.tvAgreement1);
		tvAgreement2 = (TextView)findViewById(R.id.tvAgreement2);
		tvAgreement3 = (TextView)findViewById(R.id.tvAgreement3);
		
		// Defaults to false, so a plain launch shows the full agreement form.
		settingController = getIntent().getBooleanExtra("SETTING", false);
		if (settingController) {
			ckAllAgreement.setVisibility(View.GONE);
			ckAgreement1.setVisibility(View.GONE);
			ckAgreement2.setVisibility(View.GONE);
			ckAgreement3.setVisibility(View.GONE);
			btnAgreement.setVisibility(View.GONE);

			llAllAgree.setVisibility(View.GONE);
			llAppAgreement.setVisibility(View.VISIBLE);

			btnClose.setVisibility(View.VISIBLE);
		}
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		// Reads the label already set in the layout and wraps it in <u> tags, so it renders
		// underlined as a link.
		tvAgreement1.setText(Html.fromHtml("<u>" + tvAgreement1.getText() + "</u>"));
		tvAgreement1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetAgreement("http://terms.example/updateInfo/Agreement2.html");
			}
		});			
	
		tvAgreement2.setText(Html.fromHtml("<u>" + tvAgreement2.getText() + "</u>"));
		tvAgreement2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetAgreement("http://terms.example/updateInfo/Agreement3.html");
			}
		});	
	
		tvAgreement3.setText(Html.fromHtml("<u>" + tvAgreement3.getText() + "</u>"));
		tvAgreement3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetAgreement("http://terms.example/updateInfo/Agreement1.html");
			}
		});

		tvAppAgreement.setText(Html.fromHtml("<u>" + tvAppAgreement.getText() + "</u>"));
		tvAppAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetAgreement("http://terms.example/updateInfo/AppAgreement/TruckApp.html");
			}
		});
		
		// All four checkboxes share this activity as listener, and onCheckedChanged tells them
		// apart by view id.
		ckAgreement1.setOnCheckedChangeListener(this);
		ckAgreement2.setOnCheckedChangeListener(this);
		ckAgreement3.setOnCheckedChangeListener(this);
		ckAllAgreement.setOnCheckedChangeListener(this);

		
		btnAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the three individual boxes are tested and the "all" box is ignored, so each
				// required box must itself be ticked.
				if (!(ckAgreement1.isChecked() && ckAgreement2.isChecked() &&
						ckAgreement3.isChecked()))
				{
					Toast.makeText(AgreementMainDlgActivity.this, "필수 약관에 동의하셔야 합니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				// RESULT_OK is set only here; a back-press exit sets RESULT_CANCELED and the close
				// button sets no result.
				setResult(RESULT_OK);
				finish();
			}
		});
		
	}

	/**
	 * Keeps the "all" box and the three individual boxes in step; the setChecked calls made here
	 * can re-enter this method for the box they change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch( buttonView.getId() ){
		case R.id.ckAllAgreement:
			if(isChecked == true){
				if(!ckAgreement1.isChecked())
					ckAgreement1.setChecked(isChecked);
				if(!ckAgreement2.isChecked())
					ckAgreement2.setChecked(isChecked);
				if(!ckAgreement3.isChecked())
					ckAgreement3.setChecked(isChecked);				
			}
			else {
				// Unticking "all" clears the three boxes only when the user pressed it directly.
				// If an individual box was unticked, its case below sets "all" to false while
				// "all" is not pressed, so the other boxes keep their state. Example: boxes 1 to 3
				// are ticked and the user unticks box 2; "all" becomes false, and boxes 1 and 3
				// stay ticked.
				if (ckAllAgreement.isPressed()) {
					ckAgreement1.setChecked(isChecked);
					ckAgreement2.setChecked(isChecked);
					ckAgreement3.setChecked(isChecked);
				}
			}
			break;

		case R.id.ckAgreement1:	
			// "all" becomes true only when all three boxes are ticked, and false as soon as any
			// one is not; the next two cases apply the same rule.
			if(!ckAgreement1.isChecked() || !ckAgreement2.isChecked() || !ckAgreement3.isChecked()){
				ckAllAgreement.setChecked(false);
			}
			else {
				ckAllAgreement.setChecked(true);
			}
			break;
		case R.id.ckAgreement2:	
			if(!ckAgreement1.isChecked() || !ckAgreement2.isChecked() || !ckAgreement3.isChecked()){
				ckAllAgreement.setChecked(false);
			}
			else {
				ckAllAgreement.setChecked(true);
			}
			break;
		case R.id.ckAgreement3:
			if(!ckAgreement1.isChecked() || !ckAgreement2.isChecked() || !ckAgreement3.isChecked()){
				ckAllAgreement.setChecked(false);
			}
			else {
				ckAllAgreement.setChecked(true);
			}						
			break;

		}
	}
	
    @Override
    public void onBackPressed() {
    	// In settings mode nothing is waiting for agreement, so a single press closes the screen
    	// without setting a result.
    	if (settingController) {
    		finish();
    		return;
    	}
    	
        // 2초 안에 한 번 더 누르면 종료
    	if(System.currentTimeMillis() > backKeyPressedTime + 2000){
            // Taken on the first press, or on any press more than 2000 ms after the last one.
            // Example: a press at t=10000 shows the guide; a press at t=11500 (not after 12000)
            // closes the screen, while one at t=12500 shows the guide again and restarts the
            // timer.
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
    		return;
    	}

    	if(System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            // Returns the launching intent with RESULT_CANCELED so the caller can tell the user
            // declined.
            setResult(RESULT_CANCELED, getIntent());
    		finish(); 
    		// The guide toast is still on screen here, and it is set because reaching this branch
    		// needs an earlier press that ran showGuide.
    		toast.cancel();
        }
    }    
    
    /**
     * Makes a new toast on each call and stores it for onBackPressed to cancel.
     */
    public void showGuide() {
    	toast = Toast.makeText(this, "약관을 동의 하셔야 어플을 실행할 수 있습니다. \n '뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
    	toast.show();
    }  
    
    /**
     * Hands the URL to whichever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void GetAgreement(String strUrlPath)
    {
		Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrlPath));		
		startActivity(nIntent);		
    }
}
