/*
 * Shows the order, added, tax and total amounts passed in the starting intent, captures a
 * signature drawn on the SignView, and returns it to the caller. Confirm is refused until
 * something has been drawn; after that it puts the signature bytes under "SIGN" in the starting
 * intent and finishes with RESULT_OK. Cancel finishes without setting a result, so the caller sees
 * RESULT_CANCELED. The back key is swallowed on both press and release, so the buttons are the
 * only way out.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CardSign extends Activity {
    private SignView  signView = null; //사인뷰
	private byte[] bSign = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cardsign);

        // 화면ON 유지
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();

        String orderMoney 	= intent.getStringExtra("ORDERMONEY");
        String addMoney   	= intent.getStringExtra("ADDMONEY");
        String bugaseMoney	= intent.getStringExtra("BUGASE");
        String sumMoney   	= intent.getStringExtra("SUMMONEY");
		intent.getStringExtra("PHONENUMBER");

        signView = (SignView)findViewById(R.id.tvSign);

		// 이벤트핸들러를 등록한다.
        signView.setOnTouchListener(new View.OnTouchListener() {
			// 펜이 화면을 터치하면 호출된다.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				int action = event.getAction();

				// A press starts a stroke at the touch point and each move continues it through
				// SignView; lifts and all other actions are ignored here.
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						signView.SignStart(x, y);
						break;

					case MotionEvent.ACTION_MOVE:
						signView.SignDraw(x, y);
						break;

					default:
						break;
				}
                return false;
            }
        });

        TextView tvOrderMoney = (TextView) findViewById(R.id.tvOrderMoney);
        // Each amount is formatted by Util.MoneyFormat and shown with the won unit suffix.
        tvOrderMoney.setText(Util.MoneyFormat(orderMoney) + " 원");
        TextView tvAddMoney = (TextView) findViewById(R.id.tvAddMoney);
        tvAddMoney.setText(Util.MoneyFormat(addMoney) + " 원");
        TextView tvBugaseMoney = (TextView) findViewById(R.id.tvBugase);
        tvBugaseMoney.setText(Util.MoneyFormat(bugaseMoney) + " 원");
        TextView tvSumMoney = (TextView) findViewById(R.id.tvSumMoney);
        tvSumMoney.setText(Util.MoneyFormat(sumMoney) + " 원");

		// 리셋버튼에 대한 이벤트
        Button btnReset = (Button) findViewById(R.id.btnClear);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				signView.Clear();
            }
        });

        // 확인버튼에 대한 이벤트
        Button btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signature data is read only once SignView reports that a stroke exists, so an
                // empty pad shows a notice and leaves the screen open.
                if (signView.isSignDraw() == false) {
					Util.NotifyMessage(CardSign.this, "알림", "사인 후 승인 요청 하세요.");
                    return;
                }

                bSign = signView.GetCardSignData();
				
				// The starting intent is reused as the result, so the amount extras go back to the
				// caller along with the signature.
				Intent intent = getIntent();
				
				intent.putExtra("SIGN", bSign);
				setResult(RESULT_OK, intent);
				finish();
            }
        });

		// 취소버튼에 대한 이벤트
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;		//뒤로가기 키를 막는다.
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;		//뒤로가기 키를 막는다.
		}
		return super.onKeyDown(keyCode, event);
	}
}
