/*
 * Lists the station names from the "LINENUMBER" extra and narrows them as the user types, keeping
 * a name when its Jaso.DiviceHangul form starts with that of the typed text. Tapping a station
 * stores it in DATA.posStation and sends a PST_GET_SUBWAY_EXIT request through the bound socket
 * service, naming "SUBSELECTSTATION" as the reply action. SocketRecv receives that broadcast,
 * parses the exits into listStation and opens a dialog with one button per exit. Tapping an exit
 * stores its label and coordinates in DATA and finishes with RESULT_OK. The service binding and
 * the receiver are set up in onCreate and released in onDestroy.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewSearch extends Activity {

    /**
     * Null until onServiceConnected runs and again after the service disconnects.
     */
    private ISocketAidl service;
    private boolean bound;

    EditText 			etSearcher;
	String[] 			stringLine			= null;
	/**
	 * Points to the same array as stringLine (see CopyList) and is what the filter walks.
	 */
	String[] 			stringLineTemp		= null;

    Intent 				intent				= null;

    Handler 			mHandler			= new Handler();

    ListView			StationList;

    /**
     * Backs m_adapter and is refilled in place, so a click position always indexes the rows
     * currently shown.
     */
    private ArrayList<String> 		m_custList 			= null;
    private ArrayList<String> 		m_searchingList 	= null;
	private ListAdapter 			m_adapter;
	private String					searchKeyword;

	/**
	 * Filled from the latest exit reply; its indexes match the button tags set in DisplayExit.
	 */
	LISTSTATION[]		listStation		= null;
	AlertDialog 		exitDialog;

    private SocketRecv receiver;

    //region [ 린서비스와 액티비티 간의 연결과 끊김을 관리 하기 위한 Connection. ]
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISocketAidl.Stub.asInterface(binder);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
        }
    };
    //endregion

    //region [ Listener ]
    private TextWatcher mTextListener = new TextWatcher() {
    	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
        	try {
        		String[] mList = null;

        		searchKeyword = s.toString();
	        	ArrayList<String> filterArrayList = new ArrayList<String>();

        		if(searchKeyword==null || searchKeyword=="") {
        			mList = stringLine;
        		} else {
		            // Each name is kept when its converted form begins with the converted keyword,
		            // e.g. a converted keyword of length 3 is compared with the first 3 characters
		            // of each converted name.
		            for(int i=0; i<stringLineTemp.length; i++){
			            String temp = Jaso.DiviceHangul(stringLineTemp[i]);
			            String key = Jaso.DiviceHangul(searchKeyword);
			            key = key.substring(0, key.length());
			            // 검색어보다 짧은 역명은 일치할 수 없다
			            if(temp.length() < key.length()) {
			            	continue;
			            }
			            // Takes a prefix of the name exactly as long as the key, so compareTo
			            // returns 0 only on a full prefix match.
			            String names = temp.substring(0, key.length());

			            int result = key.compareTo(names);
				        if(result==0) {
		                    filterArrayList.add(stringLineTemp[i]);
				        }
		            }

		            // Copies the matches into an array in the order of stringLineTemp.
		            mList = new String[filterArrayList.size()];
		            for(int j=0; j<filterArrayList.size(); j++){
		            	mList[j]=filterArrayList.get(j);
		            }
        		}
	            // Any exception is only printed, and then the rows shown do not change.
	            DisplayStationList(mList);

            } catch (Exception e) {
				e.printStackTrace();
			}
        }
        public void afterTextChanged(Editable s){}
    };
    //endregion

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listviewsearch);

        receiver = new SocketRecv();
        // On S and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps do not reach it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            registerReceiver(receiver, new IntentFilter("SUBSELECTSTATION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("SUBSELECTSTATION"));
        }

        // BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
        // service can still be null when the first station is tapped.
        if (!bound) {
            this.bindService(new Intent(this, SocketService.class), connection, Context.BIND_AUTO_CREATE);
        }
		
		intent   		= getIntent();
				
		//-- Data Get
		stringLine = intent.getStringArrayExtra("LINENUMBER");
			
		StationList = (ListView) findViewById(R.id.StationList);
		
		etSearcher = (EditText) findViewById(R.id.etSearcher);
		etSearcher.addTextChangedListener( mTextListener );
		
		//-- 리스트뷰의 아이템클릭에 대한 리스너 설정
		StationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes m_custList, which holds the filtered rows and not the full
				// line list.
				ListViewSearch.this.ReturnStationName(m_custList.get(position).toString());
			}

		});
		
		// Must run before any text change, since the filter reads stringLineTemp.
		CopyList();
	
		DisplayStationList(stringLine);
	}

	/* 선택한 역정보를 저장하고 해당 역의 출구 정보를 요청한다. */
	private void ReturnStationName(String posStation)
	{
		// Stored before PST_GET_EXIT, which reads DATA.posStation into the request.
		DATA.posStation = posStation;
		PST_GET_EXIT();
	}

	private void DisplayStationList(String[] filterstring) {

		String[] str = filterstring;

		// The adapter is created once around m_custList; later calls only refill that same list.
		if(m_custList==null) {
			m_custList 			= new ArrayList<String>();
			m_adapter 			= new ListAdapter(ListViewSearch.this, R.layout.listviewsearch, m_custList);
		}

		StationList.setAdapter(m_adapter);

		// Clearing first keeps rows from a previous filter from mixing with the new ones.
		if(!m_custList.isEmpty()) {
			m_custList.clear();
		}

        for (int i = 0; i < str.length; i++) {
        	m_custList.add(str[i]);
        }
		// The list view learns of the new rows only after they are in the list.
		m_adapter.notifyDataSetChanged();
	}

	private void CopyList() {
		stringLineTemp = stringLine;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

        // onCreate always binds, so the binding is released even if it never connected or was lost.
        bound = false;
        unbindService(connection);

        if(receiver!=null) {
            unregisterReceiver(receiver);
        }

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//region [ 나가는 곳의 정보를 요청한다. ]
	private void PST_GET_EXIT() {
		try {
            SendPacket sPacket = new SendPacket();
			// The reply to this request must carry SUB_TYPE PST_GET_SUBWAY_EXIT to be routed to
			// PST_GET_SUBWAY_EXIT_RECV.
			sPacket.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_GET_SUBWAY_EXIT);

			// The city is sent one higher than DATA.getCity() returns, e.g. 0 is sent as 1,
			// followed by the line and station strings.
			sPacket.AddInt(DATA.getCity()+1);
			sPacket.AddString(DATA.posLine);
			sPacket.AddString(DATA.posStation);
			sPacket.AddRowDelimiter();
	        sPacket.Commit();

            // If the service is not connected yet, service is null and the rider is told.
            service.DataSend(sPacket, "SUBSELECTSTATION");

		} catch(Exception e) {
			Util.NotifyMessage(ListViewSearch.this, "알림", "서버 연결에 실패했습니다.\n재연결 해주세요");
		}
	}	
	//endregion

    //region [ 출구가 있는 곳의 정보를 받아 그 정보를 실제 화면에 삽입한다. ]
    private void PST_GET_SUBWAY_EXIT_RECV(RecvPacket dPacket) {
		String[] inputToken = dPacket.COMMAND.split("##\u0018");
		listStation = new LISTSTATION[inputToken.length];

		for(int i=0; i<inputToken.length; i++) {

			String[] subToken = inputToken[i].split("\u0018");
			// A record without exit, lon and lat (no exits at all) ends the list here.
			if(subToken.length < 3) {
				// The null entry tells DisplayExit where to stop; listStation slots from here on
				// stay null.
				inputToken[i] = null;
				break;
			}

			listStation[i] = new LISTSTATION();

			listStation[i].StationName = subToken[0];
			listStation[i].StationLon = subToken[1];
			listStation[i].StationLat = subToken[2];
		}

		DisplayExit(inputToken);
    }
    //endregion

    //region [ 리스너 ]
	private View.OnClickListener mExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the record index i set in DisplayExit, turned into a number by way of its
            // string form.
            Object obj = view.getTag();

    		exitDialog.dismiss();

            try {
            	// setPos is set first; if either coordinate fails to parse it is reset to false
            	// with both positions 0, while posExit may already hold the new label.
            	DATA.setPos = true;
            	DATA.posExit = listStation[Integer.parseInt(""+obj)].StationName;
            	DATA.POSX = Integer.parseInt(listStation[Integer.parseInt(""+obj)].StationLon);
            	DATA.POSY = Integer.parseInt(listStation[Integer.parseInt(""+obj)].StationLat);

            } catch(Exception e) {
            	DATA.setPos = false;
            	DATA.POSX = 0;
            	DATA.POSY = 0;
            }

			// Results travel through the static DATA fields; the intent sent back is the one that
			// started this activity.
			Intent intentResult = getIntent();
	    	setResult(RESULT_OK, intentResult);
			finish();
        }
    };
	//endregion

    private void DisplayExit(String[] inputToken) {
		Button[] 	buttons;

    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View layout = ((LayoutInflater) getSystemService(
    			  Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selectstation, null);
        LinearLayout layoutParent = (LinearLayout) layout.findViewById(R.id.linearLayout2);
        ViewGroup.LayoutParams llayoutParent = layoutParent.getLayoutParams();
        // Makes the dialog content 50 pixels narrower than the screen.
        llayoutParent.width = displayMetrics.widthPixels - 50;

    	// Sized to the record count, so slots after a null record stay empty.
    	buttons = new Button[inputToken.length];
        LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.linearLayout2);

		for(int i=0; i<inputToken.length;i++) {

		    LinearLayout.LayoutParams llayoutButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		    		LinearLayout.LayoutParams.WRAP_CONTENT);

	    	// Stops at the first record PST_GET_SUBWAY_EXIT_RECV marked null.
	    	if(inputToken[i]==null)	break;

            buttons[i] = new Button(this);
            buttons[i].setText(listStation[i].StationName+" 번 출구");

            // The index tag is what mExitListener uses to find the matching listStation entry.
            buttons[i].setTag(i);
            buttons[i].setOnClickListener(mExitListener);
		    buttons[i].setTextSize(30);
		    buttons[i].setBackgroundColor(Color.rgb(0, 0, 0));
		    buttons[i].setTextColor(Color.rgb(255, 255, 255));

			// [ 동적으로 생성한 버튼을 미리 준비한 리니어레이아웃에 삽입한다.
            layout2.addView(buttons[i], llayoutButton);

    	}



    	AlertDialog.Builder builder = new AlertDialog.Builder(ListViewSearch.this);
    	builder.setTitle("출구 선택");
    	builder.setView(layout);
    	// Cancel only closes the dialog; the activity stays open so another station can be picked.
    	builder.setNeutralButton("취소", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
    	});

    	exitDialog = builder.create();
    	exitDialog.show();

	}

	//region [ 리스트 아답터 클래스 ]
	private class ListAdapter extends ArrayAdapter<String> {

		/**
		 * Replaced in the constructor by the caller's list, which is m_custList here.
		 */
		private ArrayList<String> items = new ArrayList<String>();

		public ListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		
		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.stationname, null);
			}
	        
	        String item;
	       
	        // A position past the end of items shows an empty string.
	        if(position < items.size())	{
	        	item = items.get(position);
	        } else {
	        	item = new String();
	        }
	        
	        if(item != null) {
				TextView tv = (TextView) v.findViewById(R.id.textView1);
				tv.setText(item);				
	        }
	        	        
			return v;
		}   
	}
	//endregion

    public class SocketRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command=intent.getAction();

            // Only broadcasts for this action reach the receiver, since it was registered with
            // that filter.
            if(command.equals("SUBSELECTSTATION")) {
                Bundle bundle = intent.getExtras();
                // The service puts the reply packet under the "DATA" extra.
                RecvPacket dPacket = bundle.getParcelable("DATA");
                // Only SUB_TYPE PST_GET_SUBWAY_EXIT is handled; other replies on this action are ignored.
                if(dPacket.SUB_TYPE == PROTOCOL.PST_GET_SUBWAY_EXIT) {
                    PST_GET_SUBWAY_EXIT_RECV(dPacket);
                }
            }

        }
    }

}
