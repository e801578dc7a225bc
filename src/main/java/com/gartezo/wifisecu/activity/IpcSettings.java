/*
 * Shows and changes the settings of one stored camera, chosen by the "position" index from the
 * starting intent. On creation it connects to the camera in the background and reads the video
 * orientation, then the motion detection sensitivity, then the record mode. Each task starts the
 * next from its onPostExecute, so the reads never overlap and all use the AV channel opened by the
 * first. Tapping a row can open a bottom popup whose buttons send a new value and update the row
 * text on success. Other rows show an encrypted QR code of the camera's credentials, delete the
 * camera from the saved user list, or start another settings screen.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.AES;
import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.QrCodeUtil;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.gartezo.wifisecu.util.VideoUtil;
import com.google.zxing.WriterException;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class IpcSettings extends Activity implements OnClickListener{
	private ImageButton settingsBack;
	private ImageButton settingsBack1;
	/**
	 * Rows of the settings list; initView wires each of them to this activity's onClick, which
	 * tells them apart by view id.
	 */
	private View device_info, qr_code, motion_detection,
			 record_mode, device_overturn, device_versions, time_calibration, delete_device;
	private TextView ipcName;
	private TextView overturnText, motionText;
	/**
	 * Holds only the QR dialog, so its OK button can dismiss it and clear the reference; the
	 * delete dialog lives in a local variable instead.
	 */
	private Dialog mDialog;
	private TextView ipcUid;
	private TextView ipcDialogOk;
	private ImageView ipcQrImage;
	private LayoutInflater mInflater;
	/**
	 * The popup shown by popViewShow, or null. closePopView both dismisses it and clears it, so
	 * its null check turns later calls into no-ops.
	 */
	private PopupWindow pop;
	private TextView recordText;
	/**
	 * Read by initView from the "position" intent extra, defaulting to 0. The same index is used
	 * to load the camera and to delete it, and it is passed on to the info and time screens.
	 */
	private int position=0;  //摄像头的位置
	/**
	 * Last reply values as decimal strings, written by the background tasks; getOrien stays null
	 * until the first orientation read succeeds.
	 */
	private String getOrien, setOrien;
	private String getMotion, setMotion;
	private String getRecord, setRecord;
	/**
	 * Replaced by a freshly loaded copy in both onCreate and onResume; the query and set tasks,
	 * other than the orientation read, use whatever this field holds when they run.
	 */
	private Camera camera = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView has to run before the camera lookup below because it is what reads position
		// from the intent.
		setContentView(R.layout.ipc_settings);
		initView();
		mInflater = LayoutInflater.from(this);
		Log.i("iii", "ipcsetting onCreate!!!!!");
		camera = CameraUtil.getCameraFromPostion(this, position);
		ipcName.setText(camera.getName());//设置设备名称
		// Starts the three chained reads once per creation; onResume only reloads the camera and
		// name and does not repeat them.
		getVideoOrien();
		super.onCreate(savedInstanceState);
	}
	private void initView(){
		settingsBack = (ImageButton) findViewById(R.id.ipc_settings_back);
		settingsBack1 = (ImageButton) findViewById(R.id.ipc_settings_back1);
		device_info = findViewById(R.id.ipc_settings_info);
		qr_code = findViewById(R.id.ipc_settings_code);
		motion_detection = findViewById(R.id.ipc_settings_motion);
		record_mode = findViewById(R.id.ipc_settings_record);
		device_overturn = findViewById(R.id.ipc_settings_overturn);
		device_versions = findViewById(R.id.ipc_settings_versions);
		time_calibration=findViewById(R.id.ipc_settings_time);
		delete_device = findViewById(R.id.ipc_settings_delete);
		ipcName = (TextView) findViewById(R.id.ipc_settings_name);
		overturnText = (TextView) findViewById(R.id.ipc_settings_overturn_text);
		motionText = (TextView) findViewById(R.id.ipc_settings_motion_text);
		recordText = (TextView) findViewById(R.id.ipc_settings_record_text);
		position=getIntent().getIntExtra("position", 0);
		settingsBack.setOnClickListener(this);
		settingsBack1.setOnClickListener(this);
		device_info.setOnClickListener(this);
		qr_code.setOnClickListener(this);
		motion_detection.setOnClickListener(this);
		record_mode.setOnClickListener(this);
		device_overturn.setOnClickListener(this);
		device_versions.setOnClickListener(this);
		time_calibration.setOnClickListener(this);
		delete_device.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		Log.i("iii", "fuck onResume");
		// Also runs right after onCreate, so at start the camera is loaded twice; on later returns
		// it re-reads the stored list so the name row shows the saved name.
		camera = CameraUtil.getCameraFromPostion(this, position);
		ipcName.setText(camera.getName());
		super.onResume();
	}
	
	/**
	 * Builds "<uid>_<password>_<time>" and returns AES.encrypt of it, which qrDialogShow turns
	 * into the QR image.
	 */
	private String getQrString(Camera mCamera) {
		Calendar c=Calendar.getInstance();
		SimpleDateFormat dateformat=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");//获取当前时间
		// The time is always written in the fixed GMT+5:00 offset, to the second, whatever the
		// device time zone is.
		dateformat.setTimeZone(TimeZone.getTimeZone("GMT+5:00"));
		String nowTime=dateformat.format(c.getTime());
		Log.i("iii", "nowTime--->>" + nowTime.toString());
		String str = mCamera.getUid() + "_" + mCamera.getPassword() + "_" + nowTime;
		return AES.encrypt(str);
	}
	
	private void qrDialogShow() {
		View view = LayoutInflater.from(this).inflate(R.layout.qr_code_dialog, null);

		ipcUid = (TextView) view.findViewById(R.id.qr_code_uid);
		ipcUid.setText(camera.getUid());
		ipcDialogOk = (TextView) view.findViewById(R.id.qr_code_ok);
		ipcDialogOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		ipcQrImage = (ImageView) view.findViewById(R.id.qr_code_image);
		try {
			// The QR bitmap is requested at size 1000. If encoding throws WriterException, only
			// the stack trace is printed and the dialog still opens with an empty image.
			Bitmap mBitmap = QrCodeUtil.createQRCode(getQrString(camera), 1000);
			ipcQrImage.setImageBitmap(mBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		mDialog = new Dialog(this);
		// The dialog is shown before its content and size are set. Its window is then made
		// transparent (color 0) and sized to 90% of the width and 65% of the height stored in
		// Constants; for example, 1080 by 1920 gives 972 by 1248 after the int casts.
		mDialog.show();
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		mDialog.setContentView(view);
		mDialog.getWindow().setLayout((int)(Constants.screenWidth * 0.9), (int)(Constants.screenHeight * 0.65));
		mDialog.setCanceledOnTouchOutside(true);
	}
	
	//获取视频方向
		private void getVideoOrien() {
			// Reply buffer for the orientation request; only byte 4 of it is read after a
			// successful call. This task runs on a new cached thread pool made per call, while the
			// later queries and set tasks use plain execute().
			final byte[] reserved = new byte[1024];
			// This task opens the camera connection. When it finishes, it starts the motion
			// detection query, which then starts the record mode query, so they run in sequence.
			new AsyncTask<Void, Void, String>() {
				// The spinner covers the orientation read only. Because it is cancelable, back
				// hides it but does not stop the task, and onPostExecute still dismisses it and
				// continues the chain.
				private ProgressDialog dlg;
				// onResume can put a new copy from the stored list in IpcSettings.this.camera while
				// this task connects, so the task keeps the camera it was started with.
				private final Camera camera = IpcSettings.this.camera;
				@Override
				protected void onPreExecute() {
					dlg = new ProgressDialog(IpcSettings.this);
					dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dlg.setIndeterminate(true);
					dlg.setCanceledOnTouchOutside(false);
					dlg.setCancelable(true);
					dlg.setMessage(getString(R.string.ipc_settings_wait));
					dlg.show();
					super.onPreExecute();
				}
				
				@Override
				protected String doInBackground(Void... params) {
					// A negative channel means the connection failed. Then nothing is sent and the
					// method returns the getOrien field, which is still null on the first run, so
					// the failure toast appears.
					int channel = VideoUtil.initCameraClient(camera);
						if(channel >= 0){
							camera.setAvChannel(channel);
							boolean res = AV_Method.getTnstance().getVideoOrien(camera, reserved);
							if (!res) {
								Log.i("iii", "initCameraClient error!!!!");
								return null;
							}
							// Byte 4 is wrapped alone in a one-byte array and decoded with
							// Packet.byteArrayToInt_Little; updateOrien then matches the resulting
							// text against "0" to "3".
							byte[] orien = new byte[]{reserved[4]};
							getOrien = String.valueOf(Packet.byteArrayToInt_Little(orien));
							Log.i("iii", "current getMotionDetect----> " + getOrien);
						}
					return getOrien;
				}
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						updateOrien(result);
					}else{
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_getting_data_fail);
					}
					// The motion and record mode queries start whether or not the orientation query
					// worked, and they run after the spinner has been dismissed, on the channel
					// opened here.
					IpcSettings.this.camera.setAvChannel(camera.getAvChannel());
					getMotionDetect();
					dlg.dismiss();
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	/**
	 * Maps 0 to normal, 1 to vertical flip, 2 to horizontal mirror and 3 to both on the overturn
	 * row; any other value leaves the row text as it was.
	 */
	private void updateOrien(String orien) {
		if ("0".equals(orien)) {
			Log.i("iii", "current Orien  NORMAL");
			overturnText.setText(getResources().getString(R.string.ipc_settings_overturn_normal));
			return;
		}
		
		if ("1".equals(orien)) {
			Log.i("iii", "current Orien  FLIP");
			overturnText.setText(getResources().getString(R.string.ipc_settings_overturn_vertical));
			return;
		}
		
		if ("2".equals(orien)) {
			Log.i("iii", "current Orien  MIRROR");
			overturnText.setText(getResources().getString(R.string.ipc_settings_overturn_horizontal));
			return;
		}
		
		if ("3".equals(orien)) {
			Log.i("iii", "current Orien  FLIP_MIRROR");
			overturnText.setText(getResources().getString(R.string.ipc_settings_overturn_all));
			return;
		}
	}
	
	//获取移动侦测
		private void getMotionDetect() {
			// Eight-byte reply buffer; as with orientation, only byte 4 is decoded.
			final byte[] reserved = new byte[8];
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Uses the activity's camera field, whose AV channel the orientation task
					// copied in before it started this task.
					boolean res = AV_Method.getTnstance().getMotionDetect(camera, reserved);			
					if (res) {
						byte[] motion = new byte[]{reserved[4]};
						getMotion = String.valueOf(Packet.byteArrayToInt_Little(motion));
						Log.i("iii", "current getMotionDetect----> " + getMotion);
						return getMotion;
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						updateMotion(result);
						Log.i("iii", "current motion  --->>>" + result);
					}					
					// The record mode read starts even when this read failed. It is the last step
					// of the chain, so nothing follows it.
					getRecordModel();
				}
			}.execute();
		}
		// 更新移动侦测显示
		private void updateMotion(String motion) {
			// The string always comes from String.valueOf of an int, so parsing here cannot fail.
			// Buckets: 0 is off, 1 to 25 low, 26 to 50 medium, 51 to 75 high, above 75 highest.
			// For example, 25 gives low, 50 medium and 100 highest. Negative values land in low
			// because they pass the first below-26 check.
			int motionInt = Integer.parseInt(motion);
			Log.i("iii", "current motion  =======" + motionInt);
			if (motionInt == 0) {
				motionText.setText(getResources().getString(R.string.ipc_settings_motion_close));
				return;
			}

			if (motionInt < 26) {
				motionText.setText(getResources().getString(R.string.ipc_settings_motion_low));
				return;
			}
			if (motionInt < 51) {
				motionText.setText(getResources().getString(R.string.ipc_settings_motion_medium));
				return;
			}
			if (motionInt < 76) {
				motionText.setText(getResources().getString(R.string.ipc_settings_motion_high));
				return;
			}
			// Every value that reaches this point is above 75, so this check always holds.
			if (motionInt > 75) {
				motionText.setText(getResources().getString(R.string.ipc_settings_motion_highest));
				return;
			}
		}

		/**
		 * 获取录像模式
		 */
		private void getRecordModel() {
			// 1024-byte reply buffer for the record mode request, of which only byte 4 is read.
			final byte[] reserved = new byte[1024];
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					boolean res = AV_Method.getTnstance().getRecordModel(camera, reserved);			
					if (res) {
						byte[] model = new byte[]{reserved[4]};
						getRecord = String.valueOf(Packet.byteArrayToInt_Little(model));
						Log.i("iii", "current getRecordModel----> " + getRecord);
						return getRecord;
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// On failure nothing is shown and the row keeps the text from its layout; no
					// further query follows.
					if (result != null) {
						updateRecord(result);
						Log.i("iii", "current record  --->>>" + result);
					}	
				}
			}.execute();
		}
		// 更新录像模式
		private void updateRecord(String record) {
			// 0 reuses the motion "close" string for the off state, 1 means record all and 2 means
			// record on alarm; other values change nothing.
			if ("0".equals(record)) {
				recordText.setText(getResources().getString(R.string.ipc_settings_motion_close));
				return;
			}
			if ("1".equals(record)) {
				recordText.setText(getResources().getString(R.string.ipc_settings_record_all));
				return;
			}
			if ("2".equals(record)) {
				recordText.setText(getResources().getString(R.string.ipc_settings_record_alarm));
				return;
			}
		}
		//视频翻转
		private void VideoOrienSet(final byte orien){
			final byte[] reserved = new byte[8];
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Defaults to "1" so that a failed call reads as failure below, since only an
					// exact reply of "0" counts as success for orientation.
					String setResult = "1";
					boolean res = AV_Method.getTnstance().setVideoOrien(camera, orien, reserved);
					if (res) {
						byte[] model = new byte[]{reserved[4]};
						setOrien = String.valueOf(Packet.byteArrayToInt_Little(model));
						Log.i("iii", "currentModule----> " + setOrien);
						setResult = setOrien;
					}
					return setResult;
				}
				@Override
				protected void onPostExecute(String result) {
					Log.i("lbq", "orien == " + result);
					// On success the row shows the orientation that was requested, not one read
					// back from the camera. Either way the popup is closed before the toast.
					if (result != null && "0".equals(result)) {
						closePopView();
						updateOrien(String.valueOf(orien));
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_success);
					}else{
						closePopView();
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_fail);
					}
				}}.execute();
		}
		
		//移动侦测开关
		private void MotionDetectSet(final byte motion){
			final byte[] reserved = new byte[8];
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					// Defaults to "-1" so that a failed call fails the check below; unlike
					// orientation, any reply value of zero or more counts as success here.
					String setResult  = "-1";
					boolean res = AV_Method.getTnstance().setMotionDetect(camera, motion, reserved);
					if(res){
						byte[] model = new byte[] { reserved[4] };
						setMotion = String.valueOf(Packet.byteArrayToInt_Little(model));
						Log.i("iii", "currentMotionDetect----> " + setMotion);
						setResult = setMotion;
					}
					return setResult;
				}
				@Override
				protected void onPostExecute(String result) {
					if (result != null && (Integer.parseInt(result)>=0)) {
						closePopView();
						// Shows the requested level rather than a re-read one; for example,
						// sending 50 makes updateMotion pick medium.
						updateMotion(String.valueOf(motion));
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_success);
					}else{
						closePopView();
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_fail);
					}
				}}.execute();
		}
		private void RecordModelSet(final byte model){
			final byte[] reserved = new byte[8];
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					// Same scheme as motion: "-1" marks a failed call, and any non-negative reply
					// is taken as success.
					String setResult  = "-1";
					boolean res = AV_Method.getTnstance().setRecordModel(camera, model, reserved);
					if(res){
						byte[] record = new byte[] { reserved[4] };
						setRecord = String.valueOf(Packet.byteArrayToInt_Little(record));
						Log.i("iii", "currentRecord----> " + setRecord);
						setResult = setRecord;
					}
					return setResult;
				}
				@Override
				protected void onPostExecute(String result) {
					if (result != null && (Integer.parseInt(result)>=0)) {
						closePopView();
						// Shows the requested mode; for example, sending 2 sets the row to the
						// alarm recording text.
						updateRecord(String.valueOf(model));
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_success);
					}else{
						closePopView();
						ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_fail);
					}
				}}.execute();
		}
	
	/**
	 * Inflates the given layout into a full-width popup at the bottom of the screen and binds its
	 * buttons by which of the three layouts was passed. parent only gives showAtLocation a window
	 * to attach to.
	 */
	private void popViewShow(final View parent, int viewId) {
		View inflaterView = mInflater.inflate(viewId, null);
		// The last constructor argument makes the popup focusable, which lets the key listener
		// below receive the back key.
		pop = new PopupWindow(inflaterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.pop_style);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.update();
		pop.showAtLocation(parent,  Gravity.BOTTOM, 0, 0);
		inflaterView.setFocusable(true);
		inflaterView.setFocusableInTouchMode(true);
		// Any touch that reaches the root view, meaning one not taken by a button, closes the
		// popup. Returning false leaves the event unconsumed.
		inflaterView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("iii", "inflaterView onTouch");
				closePopView();
				return false;
			}
		}); 
		inflaterView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming back here closes only the popup, so the same key press does not also
				// finish the activity.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					closePopView();
					return true;
				}
				return false;
			}
		});
		
		// Dims by setting the whole activity window's alpha to 0.5. Only closePopView sets it back
		// to 1, so every path that ends the popup has to go through closePopView.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		// show motion detection
		if (viewId == R.layout.motion_detection_dialog) {	
			// The values sent are 0, 25, 50, 75 and 100.
			Button motionClose = (Button) inflaterView.findViewById(R.id.motion_close);
			motionClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MotionDetectSet((byte) 0);
				}
			});
			
			Button motionLow = (Button) inflaterView.findViewById(R.id.motion_low);
			motionLow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MotionDetectSet((byte) 25);
				}
			});
			
			Button motionMedium = (Button) inflaterView.findViewById(R.id.motion_medium);
			motionMedium.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MotionDetectSet((byte) 50);
				}
			});
			
			Button motionHigh = (Button) inflaterView.findViewById(R.id.motion_high);
			motionHigh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MotionDetectSet((byte) 75);
				}
			});
			
			Button motionHighest = (Button) inflaterView.findViewById(R.id.motion_highest);
			motionHighest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MotionDetectSet((byte) 100);
				}
			});
			
			// Cancel closes the popup without sending anything to the camera.
			Button motionCancel = (Button) inflaterView.findViewById(R.id.motion_cancel);
			motionCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopView();
				}
			});
		} 
		
		// show device overturn
		else if (viewId == R.layout.device_overturn_dialog) {
			// The values 0 to 3 sent by these buttons match the cases in updateOrien.
			Button overNormal = (Button) inflaterView.findViewById(R.id.overturn_normal);
			overNormal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoOrienSet((byte) 0);
				}
			});
			
			Button overFlip = (Button) inflaterView.findViewById(R.id.overturn_vertical);
			overFlip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoOrienSet((byte) 1);
				}
			});
			
			Button overMirror = (Button) inflaterView.findViewById(R.id.overturn_horizontal);
			overMirror.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoOrienSet((byte) 2);
				}
			});

			Button flipMirror = (Button) inflaterView.findViewById(R.id.overturn_vertical_horizontal);
			flipMirror.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoOrienSet((byte) 3);
				}
			});
			
			Button overCancel = (Button) inflaterView.findViewById(R.id.overturn_cancel);
			overCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopView();
				}
			});
		} 
		
		// show record mode dialog
		else if (viewId == R.layout.record_mode_dialog) {
			// The values 0 to 2 sent by these buttons match the cases in updateRecord.
			Button recordClose = (Button) inflaterView.findViewById(R.id.record_close);
			recordClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordModelSet((byte) 0);
				}
			});
			
			Button recordAll = (Button) inflaterView.findViewById(R.id.record_all);
			recordAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordModelSet((byte) 1);
				}
			});
			
			Button recordAlarm = (Button) inflaterView.findViewById(R.id.record_alarm);
			recordAlarm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordModelSet((byte) 2);
				}
			});

			Button recordCancel = (Button) inflaterView.findViewById(R.id.record_cancel);
			recordCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopView();
				}
			});
		}
	}

	private void closePopView() {
		// Alpha is restored only when a popup was showing, so a set task that finishes after the
		// user already closed the popup changes nothing.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);
		}
	}
	
	/**
	 * Removes the entry at position from the last logged-in user's saved camera list, saves the
	 * list back and closes this screen. If no user info is found, nothing happens: no toast, and
	 * the screen stays open.
	 */
	private void deleteCamera() {
		UserInfo userInfo = UserInfoUtil.getUserInfo(IpcSettings.this, LoginActivity.LASTUSER);
		if (userInfo != null) {
			List<Camera> cameraList = userInfo.getCameraList();
			// This is the same index used to load camera, so it removes the camera shown here only
			// while the saved list keeps the order it had when the screen opened.
			cameraList.remove(position);
			userInfo.setCameraList(cameraList);
			UserInfoUtil.saveUserInfo(IpcSettings.this, LoginActivity.LASTUSER, userInfo);
			ToastUtil.showToast(IpcSettings.this, R.string.ipc_settings_operate_success);
			finish();
		}
	}
	
	/**
	 * mContext only supplies the inflater; the dialog itself is built on this activity and sized
	 * to 90% of the width and 40% of the height.
	 */
	private void showDeleteDialog(final Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.delete_ipc_dialog, null);
		final Dialog dialog = new Dialog(IpcSettings.this);
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		dialog.setContentView(view);
		dialog.getWindow().setLayout((int)(Constants.screenWidth * 0.9), (int)(Constants.screenHeight * 0.4));
		TextView ok = (TextView) view.findViewById(R.id.delete_ok);
		TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first because deleteCamera may finish the activity.
				dialog.dismiss();
				deleteCamera();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the view id of the rows bound in initView; both back buttons just finish.
		int id = v.getId();
		if (id == R.id.ipc_settings_back) {
			finish();
		} else if (id == R.id.ipc_settings_back1) {
			finish();
		} else if (id == R.id.ipc_settings_info) {
			Intent intent = new Intent(this, IpcDeviceInfo.class);
			// The info and time screens receive only the index, not the camera object.
			intent.putExtra("position", position);
			startActivity(intent);
		} else if (id == R.id.ipc_settings_code) {
			qrDialogShow();
		} else if (id == R.id.ipc_settings_motion) {
			popViewShow(v, R.layout.motion_detection_dialog);
		} else if (id == R.id.ipc_settings_record) {
			popViewShow(v, R.layout.record_mode_dialog);
		} else if (id == R.id.ipc_settings_overturn) {
			popViewShow(v, R.layout.device_overturn_dialog);
		} else if (id == R.id.ipc_settings_versions) {
			Intent intent = new Intent(IpcSettings.this, IpcVersion.class);
			Bundle bundle = new Bundle();
			// The version screen instead gets the camera as a Serializable extra, carrying
			// whatever AV channel this field holds at the time of the click; the log line prints
			// that channel.
			bundle.putSerializable("camera", camera);
			Log.i("iii", "------------>>>>>>> " +  camera.getAvChannel());
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.ipc_settings_time) {
			Intent intent = new Intent(this, IpcTimeSettings.class);
			intent.putExtra("position", position);
			startActivity(intent);
		} else if (id == R.id.ipc_settings_delete) {
			showDeleteDialog(this);
		}
	}
}
