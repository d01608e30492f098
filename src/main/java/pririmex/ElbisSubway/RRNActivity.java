/*
 * Shows a name and a masked number passed in the intent extras. OK returns `RESULT_OK` with the
 * same intent, and Back is ignored.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RRNActivity extends Activity {

    public static final String NAME = "NAME";
    public static final String RRN  = "RRN";

    TextView tvName;
    TextView tvRrnFirst;
    TextView tvRrnSecond;
    LinearLayout llOk;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rrn);

        tvName           = (TextView) findViewById(R.id.tv_name);
        tvRrnFirst       = (TextView) findViewById(R.id.tv_rrn_first);
        tvRrnSecond      = (TextView) findViewById(R.id.tv_rrn_second);
        llOk             = (LinearLayout) findViewById(R.id.ok);

        intent = getIntent();
        try {
            String intentRRN = getIntent().getStringExtra(RRN);
            tvName.setText(intent.getStringExtra(NAME));
            // Needs at least 7 characters. For example, "1234567890123" shows "123456" here and
            // "7●●●●●●" below. A null or shorter value throws, and the name has already been set.
            tvRrnFirst.setText(intentRRN.substring(0 , 6));
            tvRrnSecond.setText(intentRRN.substring(6 , 7) + "●●●●●●");
        } catch (Exception e) {
            e.printStackTrace();
        }

        llOk.setOnClickListener(v -> {
            // The incoming intent is returned as the result data, so the caller gets its own
            // extras back.
            setResult(RESULT_OK, intent);
            finish();
        });

    }

    /**
     * With Back ignored, OK is the only way out of this screen.
     */
    @Override
    public void onBackPressed() {
        // Override 하여 별도의 작업을 하지 않음.
    }

}
