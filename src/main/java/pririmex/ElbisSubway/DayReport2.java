/*
 * Shows a list of one rider's in and out money for a picked date. onCreate registers SocketRecv on
 * the application context, binds to SocketService and shows today's date; the connection only
 * stores the service interface. The Search button calls InitDayReport2, which clears the list and
 * sends a PST_INOUT_REPORT request with the chosen date as both start and end, tagged
 * "SUBDAYREPORT2". The reply broadcast reaches PST_INOUT_REPORT_RECV, which turns each six-field
 * row into a classRiderInOut with a running balance and adds it to the adapter.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class DayReport2 extends Activity {
	private ISocketAidl service;
	private boolean bound;
	private SocketRecv receiver;
	private SendPacket sPacket ;
	SocketService socket ;
	
    /**
     * mYear, mMonth and mDay are shared by the date display, the picker dialog and the request.
     * mMonth keeps Calendar's 0-based month, so March is 2.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    TextView tvStartDate;
    TextView tvEndDate;
    
    private ListAdapter m_adapter;
    /**
     * This list backs m_adapter, so the adapter's add and clear change it directly.
     */
    private ArrayList<classRiderInOut> m_custList = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayreport2);
		receiver = new SocketRecv();
        if (Build.VERSION.SDK_INT >= 31) {
            // Registered on the application context, so onDestroy must unregister through that
            // same context.
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SUBDAYREPORT2"), RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(receiver, new IntentFilter("SUBDAYREPORT2"));
        }

		// Keeps the screen on while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		// get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
        //set up click listeners
        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showDialog calls onCreateDialog with this id, which builds a DatePickerDialog
                // wired to mDateSetListener.
                showDialog(DATE_DIALOG_ID);
            }
        });
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        // The end date has no picker of its own; it changes only through mDateSetListener,
        // together with the start date.
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        
        // display the current date
        updateStartDayDisplay();
        updateEndDayDisplay();
        
        
        
		ListView listView = (ListView)findViewById(R.id.in_out_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view,
        		int position, long id) {
    	    }
        });
        
        m_custList = new ArrayList<classRiderInOut>();
        m_adapter = new ListAdapter(this, R.layout.dayreport2list, m_custList);
        listView.setAdapter(m_adapter);
        
		// bound is false on a fresh instance, so the service is bound on every creation.
		if(bound==false){
			getApplicationContext().bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
		}

        
		Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				InitDayReport2();
			}
		});
		
		
        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// onCreate always binds, so the binding is released even if it never connected or was lost
		bound=false;
		getApplicationContext().unbindService(connection);
		sPacket=null;
		if(receiver!=null)
			getApplicationContext().unregisterReceiver(receiver);
	}
	
	/**
	 * Unlike DayReport, nothing is sent on connect. A search before this runs hits a null service
	 * inside InitDayReport2's try, and the user is told the request failed.
	 */
	private ServiceConnection connection = new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder service) {
			try{
				DayReport2.this.service=ISocketAidl.Stub.asInterface(service);
				DayReport2.this.bound=true;
			} catch(Exception err){
					
			}
		}
		
		public void onServiceDisconnected(ComponentName name) {
			DayReport2.this.service=null;
			DayReport2.this.bound=false;
		}
	};
	
	private void InitDayReport2()
	{
		// Clearing first means that a failed send or an error reply leaves the list empty instead
		// of showing the previous search.
		m_adapter.clear();

		
		try{

			// request the rider in/out report
			sPacket = new SendPacket();
			sPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_INOUT_REPORT);

			String inputStartDate = "";
			String inputEndDate = "";

			// Builds the year followed by a two-digit month and day with no separators: month
			// index 2 and day 7 append "0307".
			inputStartDate += mYear;
					
			if (mMonth + 1 < 10)
				inputStartDate += "0" + (mMonth + 1);
			else
				inputStartDate += (mMonth + 1);
					
			if (mDay < 10)
				inputStartDate += "0" + mDay;
			else
				inputStartDate += mDay;

			sPacket.AddString(inputStartDate);
					
			// Both strings come from the same fields, so the start and end dates are always equal.
			inputEndDate += mYear;
			inputEndDate += Util.pad(mMonth + 1);
			inputEndDate += Util.pad(mDay);
			sPacket.AddString(inputEndDate);

			// The row delimiter goes after the two dates and before Commit.
			sPacket.AddRowDelimiter();
			sPacket.Commit();
			
			service.DataSend(sPacket, "SUBDAYREPORT2");
		}catch(Exception err)
		{
			Log.d("Error", "InitDayReport2");
			Util.NotifyMessage(this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}		
		
		
	}
    /**
     * The display uses dashes between the parts, unlike the undelimited form sent in the request.
     */
    private void updateStartDayDisplay() {
        tvStartDate.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(mYear).append("-")
                    .append(Util.pad(mMonth + 1)).append("-")
                    .append(Util.pad(mDay)));
    }
    
    private void updateEndDayDisplay() {
        tvEndDate.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                        .append(mYear).append("-")
                        .append(Util.pad(mMonth + 1)).append("-")
                        .append(Util.pad(mDay)));
        }
    
    /**
     * A picked date replaces mYear, mMonth and mDay, which the next search reads as both its start
     * and its end date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateStartDayDisplay();
                updateEndDayDisplay();
            }
        };

    static final int DATE_DIALOG_ID = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, seeded from the current date fields; any other id
        // returns null.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
		return null;
    }    
    
	
    /**
     * A TYPE of PT_ERROR means no rows for the date: the user is told, and the list stays empty from
     * the earlier clear.
     */
    private void PST_INOUT_REPORT_RECV(RecvPacket packet)
    {
    	
    		// empty list for the chosen date
    		if(packet.TYPE==PROTOCOL.PT_ERROR)
    		{
    			Util.NotifyMessage(this, "알림", "해당 날짜의 항목이 없습니다. 날짜를 변경하세요");
    			return;
    		}
			// Limit -1 keeps trailing empty fields, so a row whose last field is empty still
			// counts as six fields.
			String[] splitBuffer = packet.COMMAND.split("\u0018", -1);
			int nItemCount = 0;
			String preMoney="";
						
			// Each row is six consecutive fields. A leftover of fewer than six fields, such as the
			// row delimiter, is skipped.
			for(int i=0; i+5<splitBuffer.length; i+=6)
			{
				classRiderInOut cRiderInOut = new classRiderInOut();
				
				cRiderInOut.OrderDate = splitBuffer[i];
				cRiderInOut.OrderDay = splitBuffer[i+1];
				cRiderInOut.InputMoney = splitBuffer[i+2];
				cRiderInOut.OutputMoney = splitBuffer[i+3];
				cRiderInOut.Total = splitBuffer[i+4];
				cRiderInOut.Comment = splitBuffer[i+5];
				
				// The first row's Total is taken from the server as the opening balance. Each
				// later row's server Total is replaced by the previous balance plus its input
				// minus its output: an opening 1000, then input 500 and output 200, gives 1300.
				if(nItemCount==0){
					preMoney= cRiderInOut.Total;
				}
				else
				{
					// preMoney keeps the unformatted number, because parseInt cannot read the
					// comma-formatted strings that SetCommar produces below.
					preMoney = (Integer.parseInt(preMoney) + Integer.parseInt( cRiderInOut.InputMoney) - Integer.parseInt(cRiderInOut.OutputMoney)) + "";
					cRiderInOut.Total = preMoney;
				}
				
				// Formatting happens only after the balance is computed, for the same reason.
				cRiderInOut.OrderDate = DATA.SetDate(cRiderInOut.OrderDate);
				cRiderInOut.OrderDay = DATA.SetDateTime(cRiderInOut.OrderDay);
				cRiderInOut.InputMoney = DATA.SetCommar(cRiderInOut.InputMoney);
				cRiderInOut.OutputMoney = DATA.SetCommar(cRiderInOut.OutputMoney);
				cRiderInOut.Total = DATA.SetCommar(cRiderInOut.Total);
				
				m_adapter.add(cRiderInOut);
				nItemCount++;
			}
			
    }
		
	private class ListAdapter extends ArrayAdapter<classRiderInOut> {
		/**
		 * After construction this is the same list the superclass holds, so rows added through the
		 * adapter appear here.
		 */
		private ArrayList<classRiderInOut> items = new ArrayList<classRiderInOut>();
	

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<classRiderInOut> list) {
			super(context, textViewResourceId, list);
			this.items = list;
		}
		
		public int getCount() {
	        return super.getCount(); 
	    }

		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dayreport2list,null);
			}
			classRiderInOut p;
			// A position past the end of the list gets an empty classRiderInOut, which shows blank
			// fields.
			if (position < items.size())
				p = items.get(position);
			else
				p = new classRiderInOut();
			
			if (p != null) {
				
				TextView tvOrderDate = (TextView) v.findViewById(R.id.TextView02);
				TextView tvOrderDay = (TextView) v.findViewById(R.id.TextView04);				
				TextView tvInputMoney = (TextView) v.findViewById(R.id.TextView06);				
				TextView tvOutputMoney = (TextView) v.findViewById(R.id.TextView08);				
				TextView tvTotal = (TextView) v.findViewById(R.id.TextView10);				
				TextView tvComment = (TextView) v.findViewById(R.id.TextView12);				
				
				tvOrderDate.setText(p.OrderDate);
				tvOrderDay.setText(p.OrderDay);
				tvInputMoney.setText(p.InputMoney);
				tvOutputMoney.setText(p.OutputMoney);
				tvTotal.setText(p.Total);
				tvComment.setText(p.Comment);
				
			}
			v.setMinimumHeight(10);
			return v;
		}
	}
	
	/**
	 * Because it is registered on the application context, it keeps receiving until onDestroy
	 * unregisters it.
	 */
	public class SocketRecv extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(arg1.getAction().equals("SUBDAYREPORT2"))
			{
				Bundle b = arg1.getExtras();				
				RecvPacket recvPacket = b.getParcelable("DATA");

				// Only replies with sub type PST_INOUT_REPORT are handled, matching AddType(PT_REQUEST, PST_INOUT_REPORT) in the
				// request.
				if(recvPacket.SUB_TYPE==PROTOCOL.PST_INOUT_REPORT)
					PST_INOUT_REPORT_RECV(recvPacket);
			}
		}
	}
	
}
