/*
 * Reads, edits and writes back the date, time and whole-hour time zone of one camera, chosen by
 * the "position" intent extra. On create, getTimeZone opens a client with
 * VideoUtil.initCameraClient and asks AV_Method for the device time into a 1024-byte buffer, then
 * decodes it into the year to zone fields and shows them. The date and time pickers, the sync
 * button (phone clock) and the IpcTimeZones result each overwrite some of those fields. Save sends
 * the current field values to the camera with setTimeZone on a background task and closes the
 * screen.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.VideoUtil;
import com.tutk.IOTC.Packet;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class IpcTimeSettings extends Activity implements OnClickListener{
	private ImageButton back;
	private ImageButton back1;
	private TextView dateTextView;
	private TextView timeTextView;
	private TextView zonesTextView;
	private TextView saveTime;
	private View dateView;
	private View timeView;
	private View zonesView;
	private Button synchronizeBt;
	
	/**
	 * Scratch calendar for the pickers and the sync button; each reset it to the current time
	 * before setting only their own fields.
	 */
	private Calendar c = null;
	private int month;
	private int day;
	private int year;
	private int hour;
	private int minute;
	private int sec;
	/**
	 * Whole-hour offset from GMT; stays 8 until the device answers or when the picked zone string
	 * cannot be split.
	 */
	private int zone = 8;
	private int position;
	private Camera camera = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ipc_time_settings);
		initView();
		// Runs after initView because the task uses camera and the text views it sets up.
		getTimeZone();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		back = (ImageButton)findViewById(R.id.time_settings_back);
		back1 = (ImageButton)findViewById(R.id.time_settings_back1);
		dateTextView = (TextView)findViewById(R.id.ipc_settings_date_text);
		timeTextView = (TextView)findViewById(R.id.ipc_settings_time_text);
		zonesTextView = (TextView)findViewById(R.id.ipc_settings_zones_text);
		saveTime = (TextView)findViewById(R.id.time_settings_save);
		dateView = findViewById(R.id.ipc_settings_date);
		timeView = findViewById(R.id.ipc_settings_time);
		zonesView = findViewById(R.id.ipc_settings_time_zones);
		synchronizeBt = (Button)findViewById(R.id.ipc_settings_synchronize);
		
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		saveTime.setOnClickListener(this);
		dateView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		zonesView.setOnClickListener(this);
		synchronizeBt.setOnClickListener(this);
		
		c = Calendar.getInstance(); 
		position = getIntent().getIntExtra("position", 0);
		camera = CameraUtil.getCameraFromPostion(this, position);
	}
	
	private void updateText(){
		dateTextView.setText(new StringBuilder().append(year).append("-").append(editString(month)).append("-").append(editString(day)).toString());
		timeTextView.setText(new StringBuilder().append(editString(hour)).append(":").append(editString(minute)).append(":").append(editString(sec)).toString());
		// Only a positive zone needs an explicit "+"; a negative one carries its own sign, e.g. -5
		// shows "GMT-5", and 0 shows "GMT0".
		if(zone>0){
			zonesTextView.setText("GMT+"+zone);
		}else{
			zonesTextView.setText("GMT"+zone);
		}
	}
	private String editString(int t){
		// Pads single digits, e.g. 7 becomes "07" while 12 stays "12".
		return t<10 ? "0"+String.valueOf(t): String.valueOf(t);
	}
	
	private byte[] subBytes(byte[] src, int begin, int count) {
		// Copies count bytes starting at begin; begin + count must not exceed src.length or the
		// loop throws ArrayIndexOutOfBoundsException.
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}
	
	private void getTimeZone(){
		// Filled by the background call and read in onPostExecute, which runs on the UI thread
		// only after doInBackground has returned.
		final byte[] reserved = new byte[1024];
		
		// Runs on a new cached thread pool instead of AsyncTask's default serial executor, so it
		// does not queue behind other tasks.
		new AsyncTask<Void, Void, Boolean>() {
			private ProgressDialog dlg;

			@Override
			protected void onPreExecute() {
				dlg = new ProgressDialog(IpcTimeSettings.this);
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.setIndeterminate(true);
				dlg.setCanceledOnTouchOutside(false);
				// Back can dismiss the spinner but a touch outside cannot; dismissing it does not
				// stop the task.
				dlg.setCancelable(true);
				dlg.setMessage(getString(R.string.ipc_settings_wait));
				dlg.show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
					int msg = VideoUtil.initCameraClient(camera);
					// A negative result from opening the client skips the query and ends in the
					// failure toast.
					if(msg<0){
						return false;
					}
				return AV_Method.getTnstance().getTimeZone(camera,reserved);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				dlg.dismiss();
				if (result){
					// little-endian ints from offset 36; the zone byte is stored with an offset of 13
					year = Packet.byteArrayToInt_Little(subBytes(reserved, 36, 4));
				    month = Packet.byteArrayToInt_Little(subBytes(reserved, 40, 4));
				    day = Packet.byteArrayToInt_Little(subBytes(reserved, 44, 4));
				    hour = Packet.byteArrayToInt_Little(subBytes(reserved, 48, 4));
				    minute = Packet.byteArrayToInt_Little(subBytes(reserved, 52, 4));
				    sec = Packet.byteArrayToInt_Little(subBytes(reserved, 56, 4));
				    zone = Packet.byteArrayToInt_Little(subBytes(reserved, 60, 1)) - 13;
				    // The text views are only updated after a successful read; on failure they
				    // keep the layout's text and the fields keep 0 and zone 8.
				    updateText();
					Log.i("iii", "year="+year+",month="+month+",day="+day+",hour="+hour+",minute="+minute+",sec="+sec+",zone="+zone);
				}else{
					ToastUtil.showToast(IpcTimeSettings.this, R.string.ipc_settings_operate_fail);
				}
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	private void setDeviceTime(){
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
					int msg = VideoUtil.initCameraClient(camera);
					if(msg<0){
						return false;
					}
				// Sends whatever the fields hold now, on the channel stored in camera.
				return AV_Method.getTnstance().setTimeZone(camera, camera.getAvChannel(), 2, year, month, day, hour, minute, sec, zone);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if (result){
					ToastUtil.showToast(IpcTimeSettings.this, R.string.ipc_settings_operate_success);
				}else{
					ToastUtil.showToast(IpcTimeSettings.this, R.string.ipc_settings_operate_fail);
				}
			}
			
		}.execute();
	}
	private void synchronizeTime(){
		// Copies the phone clock; Calendar.MONTH is 0-based, so March gives 2 and month becomes 3.
		// zone is not changed, and the phone's short zone name is only logged.
		c.setTimeInMillis(System.currentTimeMillis());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		sec = c.get(Calendar.SECOND);
		dateTextView.setText(new StringBuilder().append(year).append("-").append(editString(month)).append("-").append(editString(day)).toString());
		timeTextView.setText(new StringBuilder().append(editString(hour)).append(":").append(editString(minute)).append(":").append(editString(sec)).toString());
		String  timezone  = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		Log.i("iii", "timezone-->>"+timezone);
	}
	private  void showDateDialog(){
	    new DatePickerDialog(IpcTimeSettings.this, DatePickerDialog.THEME_HOLO_LIGHT,new OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int yearTime,int monthOfYear, int dayOfMonth){
            	// The calendar is reset to now before the picked date is applied; month is stored
            	// 1-based like the device value.
            	c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.YEAR,yearTime);
                c.set(Calendar.MONTH,monthOfYear);
                c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                year = c.get(Calendar.YEAR);
    			month = c.get(Calendar.MONTH)+1;
    			day = c.get(Calendar.DAY_OF_MONTH);
    			dateTextView.setText(new StringBuilder().append(year).append("-").append(editString(month)).append("-").append(editString(day)).toString());
            }
        },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
	 }
	private  void showTimeDialog(){
	    new TimePickerDialog(IpcTimeSettings.this, TimePickerDialog.THEME_HOLO_LIGHT,new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteTime){
            	c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.HOUR_OF_DAY,hourOfDay);
                c.set(Calendar.MINUTE,minuteTime);
                // Seconds and milliseconds are zeroed, so a picked time always sends sec as 0.
                c.set(Calendar.SECOND,0);
                c.set(Calendar.MILLISECOND,0);
                hour = c.get(Calendar.HOUR_OF_DAY);
    			minute = c.get(Calendar.MINUTE);
    			sec = c.get(Calendar.SECOND);
                timeTextView.setText(new StringBuilder().append(editString(hour)).append(":").append(editString(minute)).append(":").append(editString(sec)).toString());
                 
            }
        } ,c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true).show();
	 }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.time_settings_back) {
			finish();
		} else if (id == R.id.time_settings_back1) {
			finish();
		} else if (id == R.id.ipc_settings_synchronize) {
			synchronizeTime();
		} else if (id == R.id.ipc_settings_date) {
			showDateDialog();
		} else if (id == R.id.ipc_settings_time) {
			showTimeDialog();
		} else if (id == R.id.ipc_settings_time_zones) {
			Intent intent = new Intent(this, IpcTimeZones.class);
			// Request code 111 is matched in onActivityResult to read the chosen zone.
			startActivityForResult(intent, 111);
		} else if (id == R.id.time_settings_save) {
			setDeviceTime();
			// setDeviceTime only starts the task, so the screen closes before the camera answers.
			finish();
		}
	}
	
	private String splitString(String myString){
		// Null or empty becomes "GMT+8"; otherwise the text must split around "GMT" into exactly
		// two parts, e.g. "GMT+5:30" gives ["", "+5:30"] and is kept, while "UTC" gives one part
		// and becomes "GMT+8".
		if(myString == null  || (myString!=null && myString.length()==0)){
			myString = "GMT+8";
		}else{
			String[] time = myString.split("GMT");
			if(time == null || time.length!=2){
				myString = "GMT+8";
			}
		}
		return  myString;
	}
	
	private String splitZones(String myString){
		if(myString == null  || (myString!=null && myString.length()==0)){
			myString = "8";
		}else{
			// Tries the "+" first: "GMT+5:30" gives "5:30"; "GMT-3" has no "+" and falls through
			// to the "GMT" split, giving "-3".
			String[] time = myString.split("\\+");
			if(time!=null && time.length==2){
				myString = time[1];
			}else{
				time = myString.split("GMT");
				if(time == null || time.length!=2){
					myString = "8";
				}else{
					myString = time[1];
				}
			}
		}
		return  myString;
	}
	
	// keeps only the hour part of an "h:mm" offset
	private String splitTime(String myString){
		if(myString == null  || (myString!=null && myString.length()==0)){
			myString = "8";
		}else{
			// "5:30" gives "5", so minutes are dropped; a value with two colons splits into three
			// parts and becomes "8".
			String[] time = myString.split("\\:");
			if(time == null || time.length!=2){
				myString = "8";
			}else{
				myString = time[0];
			}
		}
		return  myString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 111:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				scanResult = splitString(scanResult);
				zonesTextView.setText(scanResult);
				// Example: "GMT+5:30" is shown as is, splitZones gives "5:30", parseInt fails,
				// splitTime gives "5", so zone is 5; "GMT-3" parses straight to -3.
				String temp = splitZones(scanResult);
				try{
					zone = Integer.parseInt(temp);
				}catch(Exception e){
					zone = Integer.parseInt(splitTime(temp));
				}
				Log.i("iii", "int zone ="+zone);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
