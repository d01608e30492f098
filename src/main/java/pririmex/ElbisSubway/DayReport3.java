package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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

public class DayReport3 extends Activity 
{
	private ISocketAidl service;
	private boolean bound;  // service binding check
	private SendPacket sPacket = null;
	private SocketRecv receiver;
	
	SocketService socket;
	
	TextView tvStartDate;
	TextView tvEndDate;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayreport3);
		
		// The receiver is registered on the application context, so onDestroy must unregister it
		// on that same context.
		receiver = new SocketRecv();
		if(android.os.Build.VERSION.SDK_INT >= 31) {
			// On API 31 and later it is registered not exported: the service's broadcasts name this
			// package, and other apps' broadcasts do not reach it.
			getApplicationContext().registerReceiver(receiver, new android.content.IntentFilter("SUBDAYREPORT3"), Context.RECEIVER_NOT_EXPORTED);	
		}else {
			getApplicationContext().registerReceiver(receiver, new android.content.IntentFilter("SUBDAYREPORT3"));
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		tvStartDate = (TextView)findViewById(R.id.tvStartDate);
		tvStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DEFINE.DIALOG_SHOW_DAY_DIALOG);
			}
		});
		tvEndDate = (TextView)findViewById(R.id.tvEndDate);
		tvEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		updateStartDayDisplay();
		updateEndDayDisplay();
		
		ListView lv = (ListView) findViewById(R.id.history_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	
	        	
	        }
	     });
		
		
		
		m_custList = new ArrayList<classDayWork>();		    
		this.m_adapter = new ListAdapter(this, R.layout.dayreport3list, m_custList);
		lv.setAdapter(this.m_adapter);
		
		// bound becomes true only in onServiceConnected, so the service is unusable until that
		// callback runs.
		if(!bound) {
			getApplicationContext().bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
		}
		
		Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InitDayReport3();
			}
		});
		
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// onCreate always binds, so the binding is released even if it never connected or was lost.
		bound = false;
		getApplicationContext().unbindService(connection);

		sPacket = null;

		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
		}
	}

	private void InitDayReport3()
	{
		// Old results are cleared before the new request, so rows from an earlier search never mix
		// with the reply.
		m_adapter.clear();
		
		try
	    {
			sPacket = new SendPacket();
			// The sub type PST_RIDER_DAYWORK set here is what SocketRecv later checks to route the reply.
			sPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_RIDER_DAYWORK);
			String strYear = mYear + "";
			String strMonth = "";
			String strDay   = "";
			// Calendar months are 0-based, so add 1 and pad to two digits; month index 2 and day 5
			// give "0305" after the year.
			if(mMonth + 1 < 10)
			{
				strMonth = "0" + (mMonth + 1);
			}else
			{
				strMonth = (mMonth+1) + "";
			}

			if(mDay < 10)
			{
				strDay = "0" + mDay;
			}else
			{
				strDay = "" + mDay;
			}
			
			String sDate = strYear + strMonth + strDay;
			String eDate = mYear + ""+ Util.pad(mMonth+1) + "" + Util.pad(mDay) + ""; 
			sPacket.AddString(sDate);
			sPacket.AddString(eDate);
			sPacket.AddRowDelimiter();
			sPacket.Commit();

			// The reply comes back as a broadcast with the action "SUBDAYREPORT3", which
			// SocketRecv filters on. If search is pressed before onServiceConnected, service is
			// null and the user is told the request failed.
			service.DataSend(sPacket, "SUBDAYREPORT3");
	    } catch (Exception e) {
			Log.d("Error", "InitDayReport3");
			Util.NotifyMessage(DayReport3.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
	    }
	}
	
	private void PST_RIDER_DAYWORK_RECV(RecvPacket packet)
	{
		// Type PT_ERROR is the reply used when no rows match the requested date.
		if (packet.TYPE == PROTOCOL.PT_ERROR) 
		{
			// 일치 자료 없는 경우
			Util.NotifyMessage(DayReport3.this, "알림", "해당 날짜의 항목이 없습니다. 날짜를 변경하세요");
		} else {
			// Fields are separated by char 24, and each record is a flat run of eight fields in
			// the order read below.
			String[] comm = packet.COMMAND.split((char) (24) + "", -1);

			// A leftover of fewer than eight fields, such as the row delimiter, is skipped.
			for (int i = 0; i + 7 < comm.length; i += 8)
			{
				classDayWork temp = new classDayWork();
				
				temp.OrderDate = comm[i];
				temp.AllocateTime = comm[i + 1];
				temp.StartDong = comm[i + 2];
				temp.EndDong = comm[i + 3];
				temp.Payment = comm[i + 4];
				temp.Total = comm[i + 5];
				temp.CName = comm[i + 6];
				temp.ccTelno = comm[i + 7];
				// Raw fields are stored first, then OrderDate, Total and Payment are replaced by
				// their display forms.
				temp.OrderDate = DATA.SetDate(temp.OrderDate);
				temp.Total = DATA.SetCommar(temp.Total);
				temp.Payment = DATA.SetPayment(temp.Payment);
				
				this.m_adapter.add(temp);
			}

		}
	}

	public class SocketRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("SUBDAYREPORT3")) {
				Bundle extras = intent.getExtras();
				RecvPacket packet = extras.getParcelable("DATA");
				
				// Only sub type PST_RIDER_DAYWORK is handled, which matches the second argument of AddType in
				// the request.
				if(packet.SUB_TYPE == PROTOCOL.PST_RIDER_DAYWORK)
				{
					PST_RIDER_DAYWORK_RECV(packet);
				}
			}
		}
	}

	private ArrayList<classDayWork> m_custList = null;
	private ListAdapter m_adapter;

	private class ListAdapter extends ArrayAdapter<classDayWork> {

		private ArrayList<classDayWork> items = new ArrayList<classDayWork>();

		public ListAdapter(Context context, int textViewResourceId, ArrayList<classDayWork> objects) {
			super(context, textViewResourceId, objects);
			// This keeps the same list the adapter was given, so add and clear through the adapter
			// show up here too.
			items = objects;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		public View getView(int position, View convertView, ViewGroup paramViewGroup) {
			
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dayreport3list, null);
				}
			
			classDayWork temp = null;
			// A position past the list end gets a blank row instead of an exception.
			if (position < items.size()) {
				temp = items.get(position);
			} else {
				temp = new classDayWork();
				
			}

			if (temp != null) {
				TextView OrderDate = (TextView) v.findViewById(R.id.TextView02);
				TextView AllocateTime = (TextView) v.findViewById(R.id.TextView04);
				TextView StartDong = (TextView) v.findViewById(R.id.TextView06);
				TextView EndDong = (TextView) v.findViewById(R.id.TextView08);
				TextView Total = (TextView) v.findViewById(R.id.TextView10);
				TextView CName = (TextView) v.findViewById(R.id.TextView12);
				TextView ccTelno = (TextView) v.findViewById(R.id.TextView14);
				TextView Payment = (TextView) v.findViewById(R.id.TextView16);

				OrderDate.setText(temp.OrderDate);
				AllocateTime.setText(temp.AllocateTime);
				StartDong.setText(temp.StartDong);
				EndDong.setText(temp.EndDong);
				Total.setText(temp.Total);
				CName.setText(temp.CName);
				ccTelno.setText(temp.ccTelno);
				Payment.setText(temp.Payment);
			}
			
			v.setMinimumHeight(10);

			return v;
		}
	}
	
	private int mYear;
	private int mMonth;
	private int mDay;

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() 
	{
		// A picked date changes the shared fields, which drive both the request and the displays,
		// so both displays are refreshed.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDayDisplay();
			updateEndDayDisplay();
		}
	};
	
	private void updateStartDayDisplay() {
		tvStartDate.setText(
	            new StringBuilder()
	                    .append(mYear).append("-")
	                    .append(Util.pad(mMonth + 1)).append("-") // Month is 0 based so add 1
	                    .append(Util.pad(mDay)));
	}
	private void updateEndDayDisplay() {
		tvEndDate.setText(
	            new StringBuilder()
	                    .append(mYear).append("-")
	                    .append(Util.pad(mMonth + 1)).append("-") // Month is 0 based so add 1
	                    .append(Util.pad(mDay)));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
		case DEFINE.DIALOG_SHOW_DAY_DIALOG:
			// Id DIALOG_SHOW_DAY_DIALOG comes from the start date click; any other id gets no dialog.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		
		return null;
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISocketAidl.Stub.asInterface(binder);
			bound = true;
		}

		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
			bound = false;
		}
	};
}
