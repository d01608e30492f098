/*
 * Lets the user edit the display settings held in DATA and saves them to the default shared
 * preferences through setRegistry. The city spinner keeps only the LINE_SEOUL entry, and picking
 * MAP_DAUM without its package installed falls back to MAP_NO_MAP and offers the store page.
 * Confirming MAP_INAVIAIR with no stored SETMAP flag leads through chained dialogs: serial entry,
 * saving the flag and serial, then an offer to download a plugin package that AccumulateTask saves
 * to external storage and hands to the package installer. The back key is swallowed, so only the
 * buttons and dialogs close the screen.
 */
package pririmex.ElbisSubway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Option extends Activity {

	private ProgressDialog mProgress;
	private int mValue;
	SharedPreferences OptionFile;
	DisplayMetrics dm;
	private String inSerail;

	/**
	 * Returning true on both the down and up events keeps the back key from reaching the default
	 * Activity handling, which would otherwise finish the screen without a result.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		Spinner s = (Spinner) findViewById(R.id.spFontSize);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.FontSize, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setPrompt("폰트사이즈를 선택하세요. \n(취소:뒤로가기)");
		s.setPadding(15, 0, 0, 0);

		Spinner sp = (Spinner) findViewById(R.id.spSelectCity);
		ArrayAdapter<CharSequence> adapterCity = ArrayAdapter.createFromResource(this, R.array.StringCity, android.R.layout.simple_spinner_item);
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapterCity);
		sp.setPrompt("지역을 선택하세요.\n(취소:뒤로가기)");
		sp.setPadding(15, 0, 0, 0);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any city other than LINE_SEOUL is rejected: the user is told, and the spinner is
				// set back, which fires this listener again with LINE_SEOUL and so stops there.
				if(!(position == DEFINE.LINE_SEOUL)){
					Util.NotifyMessage(Option.this, "알림", "현재 지원되지 않는 지역입니다");
					Spinner spCity = (Spinner)findViewById(R.id.spSelectCity);
					spCity.setSelection(DEFINE.LINE_SEOUL);				
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		Spinner sp1 = (Spinner) findViewById(R.id.spSelectMap);
		ArrayAdapter<CharSequence> adapterMap = ArrayAdapter.createFromResource(this, R.array.StringMap, android.R.layout.simple_spinner_item);
		adapterMap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(adapterMap);
		sp1.setPrompt("맵 타입을 선택하세요.\n(취소:뒤로가기)");
		sp1.setPadding(15, 0, 0, 0);
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only MAP_DAUM is checked; it needs an external map package, so if that is
				// missing the selection falls back to MAP_NO_MAP before the install prompt
				// appears.
				if(position == DEFINE.MAP_ROUSEN){

				} else if(position == DEFINE.MAP_DAUM){
					if(!existDaumApp()){
						Spinner spDaum = (Spinner)findViewById(R.id.spSelectMap);
						spDaum.setSelection(DEFINE.MAP_NO_MAP);				
						//다운 받을수 있게한다.
						InstallDaumAppDialog();					
					}			
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The default shared preferences hold both the settings written by setRegistry and the
		// SETMAP flag and serial that the OK button and setInaviRegistry use.
		OptionFile = PreferenceManager.getDefaultSharedPreferences(this);

		//화면 크기를 얻자
		dm = new DisplayMetrics();
		// The screen width is kept in dm so the default button can reset both order width values
		// to the full display width in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Button btnSetDefault = (Button)findViewById(R.id.btnSetDefault);
		btnSetDefault.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Resets every value setRegistry persists, then saves and closes with RESULT_OK;
				// bFirstTime is set only in DATA, since setRegistry does not write it.
				DATA.nFontSize = 4;
				DATA.bViewDis = true;
				DATA.bViewEnd = true;
				DATA.bViewCarKind = true;
				DATA.bViewMoney = true;
				DATA.setCity(DEFINE.LINE_SEOUL);
				DATA.nMapType = DEFINE.MAP_NO_MAP;
				DATA.widthIncrease = 50;
				DATA.OrderTitleWidth = dm.widthPixels;				
				DATA.OrderWidth = dm.widthPixels;

				DATA.bFirstTime = true;

				setRegistry();
				Toast.makeText(Option.this, "기본설정을 적용했습니다.", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}

		});

		Button btnOK = (Button)findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The font size, city and map type are stored as spinner positions, so DATA holds
				// indices into the FontSize, StringCity and StringMap arrays; reordering an array
				// changes what a saved value means.
				Spinner spFontSize = (Spinner)findViewById(R.id.spFontSize);
				CheckBox chkShowDistance = (CheckBox)findViewById(R.id.chkShowDistance);
				CheckBox chkShowEnd = (CheckBox)findViewById(R.id.chkShowDest);
				CheckBox chkShowCarKind = (CheckBox)findViewById(R.id.chkShowCarKind);
				CheckBox chkShowMoney = (CheckBox)findViewById(R.id.chkShowMoney);
				Spinner spSelectCity = (Spinner)findViewById(R.id.spSelectCity);
				Spinner spSelectMap =  (Spinner)findViewById(R.id.spSelectMap);

				//전역변수에 셋팅
				DATA.nFontSize = spFontSize.getSelectedItemPosition();
				DATA.bViewDis = chkShowDistance.isChecked();
				DATA.bViewEnd = chkShowEnd.isChecked();
				DATA.bViewCarKind = chkShowCarKind.isChecked();
				DATA.bViewMoney = chkShowMoney.isChecked();
				DATA.setCity(spSelectCity.getSelectedItemPosition());
				DATA.nMapType = spSelectMap.getSelectedItemPosition();

				// Settings are saved before the map check, so they persist even if the serial
				// dialog that follows is cancelled.
				setRegistry();
				//아이나비 아닌곳은 재시작 후 적용
				if(spSelectMap.getSelectedItemPosition() == DEFINE.MAP_INAVIAIR){
					// SETMAP true means a serial was already saved by setInaviRegistry, so the
					// screen closes at once; otherwise the serial dialog opens and the screen
					// stays open.
					if(!OptionFile.getBoolean("SETMAP", false)){
						//아이나비 맵이고 셋팅이 안되있을때 다시 입력 메시지 들간다.
						InaviAuth();
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} else { //다른맵이면 그냥 적용하고 재시작
					new AlertDialog.Builder(Option.this).setTitle("알림")
					.setMessage("맵 설정은 프로그램 종료 후 적용 됩니다")
					.setNeutralButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// SETMAP is cleared whenever another map type is confirmed, so
							// switching back to MAP_INAVIAIR later asks for the serial again.
							SharedPreferences.Editor editor = OptionFile.edit();
							editor.putBoolean("SETMAP", false);
							editor.commit();

							setResult(RESULT_OK);
							finish();						
						}
					}).create().show();
				}
			}

		});

		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContent();
	}

	/**
	 * Copies DATA into the widgets; it runs after the spinner listeners are attached, so a
	 * restored city or map selection also passes through their checks.
	 */
	public void setContent(){
		Spinner spFontSize = (Spinner)findViewById(R.id.spFontSize);
		CheckBox chkShowDistance = (CheckBox)findViewById(R.id.chkShowDistance);
		CheckBox chkShowCarKind = (CheckBox)findViewById(R.id.chkShowCarKind);
		CheckBox chkShowEnd = (CheckBox)findViewById(R.id.chkShowDest);
		CheckBox chkShowMoney = (CheckBox)findViewById(R.id.chkShowMoney);
		Spinner spSelectCity = (Spinner)findViewById(R.id.spSelectCity);
		Spinner spSelectMap =  (Spinner)findViewById(R.id.spSelectMap);

		spFontSize.setSelection(DATA.nFontSize);
		chkShowDistance.setChecked(DATA.bViewDis);
		chkShowCarKind.setChecked(DATA.bViewCarKind);
		chkShowEnd.setChecked(DATA.bViewEnd);
		chkShowMoney.setChecked(DATA.bViewMoney);
		spSelectCity.setSelection(DATA.getCity());
		spSelectMap.setSelection(DATA.nMapType);
	}

	/**
	 * Writes every setting in one editor and commits synchronously; the city index goes under the
	 * key MapType and the map type under MapType2, so any reader of these values must use those
	 * keys.
	 */
	public void setRegistry(){
		SharedPreferences.Editor editor = OptionFile.edit();
		editor.putInt("FontSize", DATA.nFontSize);
		editor.putBoolean("ViewDistance", DATA.bViewDis);
		editor.putBoolean("ViewEnd", DATA.bViewEnd);
		editor.putBoolean("ViewCarKind", DATA.bViewCarKind);	
		editor.putBoolean("ViewMoney", DATA.bViewMoney);
		editor.putInt("MapType", DATA.getCity());
		editor.putInt("MapType2", DATA.nMapType);
		editor.putInt("ORDERWIDTH",DATA.OrderWidth);
		editor.putInt("ORDERTITLEWIDTH",DATA.OrderTitleWidth);
		editor.putInt("SeekBarDef",DATA.widthIncrease);
		editor.commit();
	}

	//아이나비 시리얼 입력 다이얼로그
	private void InaviAuth(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View inaviView = inflater.inflate(R.layout.inaviserial, null);

		new AlertDialog.Builder(Option.this).setTitle("아이나비 인증")         
		.setView(inaviView)
		.setPositiveButton("저장", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {							
				EditText etSerial = (EditText)inaviView.findViewById(R.id.etSerial);
				// The serial is stored exactly as typed; an empty entry is saved too and still
				// sets SETMAP.
				inSerail = etSerial.getText().toString();
				setInaviRegistry();
			}
		})
		.setNeutralButton("아이나비 구매", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the purchase page in a browser while this screen stays open, so OK has to
				// be pressed again to enter the serial.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.inavilink.com"));
				startActivity(intent);
			}
		}). setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	//아이나비 등록에서 저장을 누르면요
	private void setInaviRegistry(){
		// SETMAP and the serial are committed together, then a notice is shown whose confirmation
		// leads on to the plugin download offer.
		SharedPreferences.Editor editor = OptionFile.edit();
		editor.putBoolean("SETMAP", true);
		editor.putString("INAVISERIAL", inSerail);									
		editor.commit();

		new AlertDialog.Builder(Option.this).setTitle("알림")
		.setMessage("아이나비 설정이 완료 되었습니다.\r\n프로그램 재시작 후 적용 됩니다")
		.setNeutralButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				DisplayInaviSolutionDownload();
			}
		}).create().show();
	}


	//아이나비 연동 파일 다운로드 여부를 묻는다
	private void DisplayInaviSolutionDownload(){
		new AlertDialog.Builder(Option.this).setTitle("아이나비 연동 파일")
		.setMessage("아이나비를 사용하기 위해서는 연동 파일 다운로드 및 설치가 필요합니다\r\n다운로드 하시겠습니까?")
		.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// An earlier copy of the package in the external storage root is deleted
					// first, so the installer is only handed a file written by this download.
					File desDir = Environment.getExternalStorageDirectory();
					File file = new File(desDir, "INAVIAIR_ALO_SolutionPlugIn_V2.8_B8.apk");
					if(file.isFile()){
						file.delete();
					}
					new AccumulateTask("http://download.example/iNaviSolution/INAVIAIR_ALO_SolutionPlugIn_V2.8_B8.apk",
							"INAVIAIR_ALO_SolutionPlugIn_V2.8_B8.apk").execute(100);
				} catch(Exception e) {
					Util.NotifyMessage(Option.this, "알림", ""+e);
				}
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Declining the download closes the screen without setting a result, so the caller
				// sees RESULT_CANCELED even though the settings were already saved.
				finish();
			}		
		}).create().show();
	}

	//진행정보 업데이트
	public void updateProgress(int totalread, int filesize){
		// For example 512 of 2048 bytes read gives 51200 / 2048 = 25 percent; integer division
		// rounds down.
		if(filesize > 0)	// -1: 서버가 길이를 알리지 않음
			mProgress.setProgress(totalread*100 / filesize);		
	}

	/**
	 * Downloads one file to the external storage root on a background thread, drives the progress
	 * dialog from the byte count, and after a complete download opens the package installer for
	 * it; a negative result marks failure.
	 */
	class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
		String strUrl, strFilName;
		protected AccumulateTask(String strURL, String strFileName) {
			this.strUrl = strURL;
			this.strFilName = strFileName;
		}
		@Override
		protected void onPreExecute(){
			// mValue is reset here and raised to 1 in doInBackground, so the download branch there
			// runs for each new task.
			Option.this.mValue = 0;				
			Option.this.mProgress = new ProgressDialog(Option.this);
			Option.this.mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			Option.this.mProgress.setTitle("업데이트");				
			Option.this.mProgress.setMessage("다운로드중입니다...\n다운로드가  완료되면 열기 또는 설치 버튼을 눌러 설치해주세요.");

			// The dialog cannot be dismissed by the back key; its cancel button cancels the task
			// with interruption and closes the whole screen.
			Option.this.mProgress.setCancelable(false);
			Option.this.mProgress.setProgress(0);	
			Option.this.mProgress.setButton("취소", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					AccumulateTask.this.cancel(true);
					Option.this.finish();					
				}});

			Option.this.mProgress.show();
		}

		@Override
		protected Integer doInBackground(Integer... values) {
			Option.this.mValue++;
			
			int totalSize = -1;
			boolean bDownloaded = false;	// 다 받은 파일만 설치한다
			if(Option.this.mValue <= 100) {
				try {
					URL url = new URL(strUrl);
					HttpURLConnection ucon = (HttpURLConnection)url.openConnection();
					ucon.setRequestMethod("GET");
					ucon.setDoInput(true);
					ucon.connect();

					File desDir = Environment.getExternalStorageDirectory();
					File file = new File(desDir, strFilName);
					// 읽다가 실패해도 파일, 스트림, 연결을 닫는다
					try (FileOutputStream fos = new FileOutputStream(file);
						 InputStream is = ucon.getInputStream()) {
						// getContentLength returns -1 when the server sends no length;
						// updateProgress then skips updates, and the file counts as complete once
						// the stream ends.
						totalSize = ucon.getContentLength();
						int downloadedSize = 0;     
						byte [] buffer = new byte[1024];
						int bufferLength = 0;
						// Bytes are written as they arrive and counted, so downloadedSize equals
						// the bytes written to the file when the stream ends.
						while ( (bufferLength = is.read(buffer)) > 0 ) {
							//read(buffer)함수는 읽어온 데이터에 따라 마지막으로 읽어온 데이터만큼 데이터버퍼를 채움
							fos.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;
							updateProgress(downloadedSize, totalSize);							
						}
						// For example a 1000-byte length with only 800 bytes read leaves
						// bDownloaded false, so the task returns -1 and no installer is opened.
						bDownloaded = totalSize < 0 || downloadedSize == totalSize;
					} finally {
						ucon.disconnect();
					}
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}            		
			}
			publishProgress(Option.this.mValue);     
			mProgress.dismiss();
			// Any exception caught above also leaves bDownloaded false, so those paths return -1
			// as well.
			if(!bDownloaded)
				return -1;	// onPostExecute에서 알린다

			final File desDir = Environment.getExternalStorageDirectory();
			File file = new File(desDir, strFilName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);

			return mValue;
		}

		protected void onProgressUpdate(Integer... progress) {
			mProgress.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			removeDialog(0);
			if(result < 0)
				Util.NotifyMessage(Option.this, "알림", "다운로드에 실패했습니다.\n재시도 해주세요");
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Asks PackageManager for the external map package; NameNotFoundException leaves info null, so
	 * the method returns false only when the package is not installed.
	 */
	private boolean existDaumApp(){
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try{
			info = manager.getPackageInfo("net.daum.android.map", PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {	}
		return (info != null) ? true:false;
	}

	// 다음 지도 다이얼로그 . 
	private void InstallDaumAppDialog(){
		new AlertDialog.Builder(Option.this).setTitle("지도 없음")
		.setMessage("다음 앱이 없습니다. 설치 페이지로 이동 하시겠습니까?")
		.setPositiveButton("예", new DialogInterface.OnClickListener() {
			// Dismisses this prompt before the explanation dialog from openPage, whose
			// confirmation opens the store page.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openPage();							
			}})
			.setNegativeButton("취소", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}}).create().show();
	}

	private void openPage(){
		new AlertDialog.Builder(Option.this).setTitle("다음 지도")
		.setMessage("지도 설치 후 맵 설정을 다시 해 주시기 바랍니다")
		.setNeutralButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=net.daum.android.map"));
				// NEW_TASK starts the store page in its own task rather than on top of this
				// screen's stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);					
			}
		}).create().show();
	}
}
