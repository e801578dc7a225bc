package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.fragment.IpcFragment;
import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.IOTC_Method;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.gartezo.wifisecu.util.VideoUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Packet;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

public class CameraVideoView extends Activity implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener {

	public static final int REFRESH_POSITION = 0;
	public static final int SHUT_LOADING = 1;
	public static final int STOP_RECORD = 2;
	public static final int UPDATE_RECORD = 3;
	public static final int OPEN_TALK_FAILD = 4;
	public static final int STOP_VIDEO = 5;
	public static final int UPDATE_AUDIO_SIZE = 6;
	public static final int SHOW_AUDIO_VIEW = 7;
	public static final int SHUT_AUDIO_VIEW = 8;
	public static final int SHOW_SNAP_VIEW = 9;
	public static final int SHUT_SNAP_VIEW = 10;
	public static final int GET_VIDEO_QUALITY = 11;
	public static final int PLAY_LEFT = 12;
	public static final int PLAY_RIGHT = 13;

	private Activity mContext;
	private TextView ipcName, recordTime, qualityBt;
	private ImageButton backButton, backButton1, takePhoto, monitor, record, leftVideo, pauseVideo, rightVideo;
	private ImageView recordView, snapView, defaultImg, loading;
	private View talkView, titleView;
	private SurfaceView mSurfaceView;
	private PopupWindow pop;
	private TextView highView, normalView, flowView;
	private View qualityView;
	private Handler handler;
	private Camera currCamera;
	private AnimationDrawable loadingAnim;

	private int position = 0;
	private boolean isMonitor = false;
	private boolean isTalk = false;
	private boolean isPlay = false;
	private int currentQuality = -1;
	private int selectedQuality = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ipc_video_view_new);
		initView();
		// 防止客户端休眠
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mContext = this;
		mSurfaceView = (SurfaceView) findViewById(R.id.surface);
		ipcName = (TextView) findViewById(R.id.video_name);
		takePhoto = (ImageButton) findViewById(R.id.ipc_take_photo);
		monitor = (ImageButton) findViewById(R.id.ipc_monitor);
		record = (ImageButton) findViewById(R.id.ipc_record_video);
		qualityBt = (TextView) findViewById(R.id.video_quality);
		backButton = (ImageButton) findViewById(R.id.video_back);
		backButton1 = (ImageButton) findViewById(R.id.imageButton2);
		recordView = (ImageView) findViewById(R.id.ipc_talk_img);
		snapView = (ImageView) findViewById(R.id.ipc_snap_default);
		defaultImg = (ImageView) findViewById(R.id.ipc_back_default);
		leftVideo = (ImageButton) findViewById(R.id.left_video);
		talkView = (View) findViewById(R.id.talkView);
		pauseVideo = (ImageButton) findViewById(R.id.play_pause_video);
		rightVideo = (ImageButton) findViewById(R.id.right_video);
		loading = (ImageView) findViewById(R.id.loading);
		loading.setImageResource(R.anim.loading_anim);
		loadingAnim = (AnimationDrawable) loading.getDrawable();
		titleView = findViewById(R.id.video_title);
		recordTime = (TextView) findViewById(R.id.ipc_record_text);

		takePhoto.setOnClickListener(this);
		monitor.setOnClickListener(this);
		record.setOnClickListener(this);
		qualityBt.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backButton1.setOnClickListener(this);
		talkView.setOnLongClickListener(this);
		talkView.setOnTouchListener(this);
		leftVideo.setOnClickListener(this);
		pauseVideo.setOnClickListener(this);
		rightVideo.setOnClickListener(this);
		pauseVideo.setEnabled(false);

		position = getIntent().getIntExtra("position", 0);
		Log.i("lbq", "position======" + position);
		currCamera = CameraUtil.getCameraFromPostion(this, position);
		ipcName.setText(currCamera.getName());

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_RECORD:
					recordTime.setText(VideoUtil.getTimeText((int) ((Long) msg.obj - Constants.startTime) / 1000));
					recordTime.setTextColor(getResources().getColor(R.color.red));
					break;
				case OPEN_TALK_FAILD:
					ToastUtil.showToast(CameraVideoView.this, R.string.ipc_open_talkback_fail);
					break;
				case UPDATE_AUDIO_SIZE:
					updateRecordView(msg.arg1);
					break;
				case SHOW_AUDIO_VIEW:
					recordView.setVisibility(View.VISIBLE);
					recordView.bringToFront();
					break;
				case SHUT_AUDIO_VIEW:
					recordView.setVisibility(View.GONE);
					break;
				case SHOW_SNAP_VIEW:
					snapView.setVisibility(View.VISIBLE);
					snapView.bringToFront();
					break;
				case SHUT_SNAP_VIEW:
					snapView.setVisibility(View.GONE);
					break;
				case GET_VIDEO_QUALITY:
					getVideoQuality(currCamera);
					break;
				case STOP_RECORD:
					if (Constants.recordFile != null) {
						long time = Constants.frameTime - Constants.startTime;
						Log.i("stopRecord", "--->>>time=" + time / 1000);
						try {
							Constants.recordFile.seek(0);
							Constants.recordFile.writeInt((int) time / 1000);
							Constants.recordFile.close();
							ToastUtil.showToast(CameraVideoView.this, R.string.ipc_video_save_ok);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Constants.startTime = 0;
						Constants.frameTime = 0;
						recordTime.setText(R.string.home_video);
						recordTime.setTextColor(getResources().getColor(R.color.dark));
					}
					break;
				case PLAY_LEFT:
				case PLAY_RIGHT:
					currCamera = CameraUtil.getCameraFromPostion(CameraVideoView.this, position);
					ipcName.setText(currCamera.getName());
					VideoView.getTnstance().initVideo(currCamera, mSurfaceView, handler);
					playCamera(currCamera);
					break;
				case STOP_VIDEO:
					VideoView.getTnstance().releaseVideoDecoder();
					VideoView.getTnstance().drawBlack();
					break;
				case REFRESH_POSITION:
					VideoView.getTnstance().refreshPosition();
					stopLoad();
					isPlay = true;
					pauseVideo.setEnabled(true);
					handler.sendEmptyMessageDelayed(GET_VIDEO_QUALITY, 500);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void updateRecordView(int size) {
		if (size < 2000) {
			recordView.setImageResource(R.drawable.record_audio1);
		} else if (size < 2500) {
			recordView.setImageResource(R.drawable.record_audio2);
		} else if (size < 3000) {
			recordView.setImageResource(R.drawable.record_audio3);
		} else {
			recordView.setImageResource(R.drawable.record_audio4);
		}
	}

	private void passwdErrorDialog()// ///////////////////////// 密码验证失败
	{
		View view = LayoutInflater.from(CameraVideoView.this).inflate(R.layout.ipc_passwd_error_dialog, null);
		final Dialog dialog = new Dialog(CameraVideoView.this);
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
		dialog.getWindow().setLayout((int) (Constants.screenWidth * 0.9), (int) (Constants.screenHeight * 0.4));
		TextView ok = (TextView) view.findViewById(R.id.ipc_new_passwd_ok);
		TextView cancel = (TextView) view.findViewById(R.id.ipc_new_passwd_cancel);
		final EditText mEditText = (EditText) view.findViewById(R.id.ipc_new_passwd_edittext);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0 || s.toString().equals(currCamera.getPassword())) {
					ok.setEnabled(false);
					ok.setTextColor(getResources().getColor(R.color.dark));
				} else {
					ok.setEnabled(true);
					ok.setTextColor(getResources().getColor(R.color.red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				currCamera.setPassword(mEditText.getText().toString());
				UserInfo info = UserInfoUtil.getUserInfo(CameraVideoView.this, LoginActivity.LASTUSER);
				List<Camera> list = info.getCameraList();
				list.set(position, currCamera);
				UserInfoUtil.saveUserInfo(CameraVideoView.this, LoginActivity.LASTUSER, info);
				playCamera(currCamera);
			}
		});
	}

	private void stopLoad() {
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
		loading.setVisibility(View.GONE);
		defaultImg.setVisibility(View.INVISIBLE);
	}

	public void playCamera(final Camera camera)// ///////////////////////////////// 开始播放视频
	{
		loading.setVisibility(View.VISIBLE);
		loadingAnim.start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (IOTC_Method.getInstance().CheckSessionAlive(camera)) {
					if (AV_Method.getTnstance().initClientStart(camera)) {
						VideoView.getTnstance().startPlayMedia(camera);
					} else {
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (camera.getAvChannel() == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
									passwdErrorDialog();
								} else {
									ToastUtil.showToast(mContext, R.string.ipc_play_error);
									IpcFragment.onLineLise.set(position, false);
									stopLoad();
									finish();
								}
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		VideoView.getTnstance().initVideo(currCamera, mSurfaceView, handler);
		playCamera(currCamera);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Bitmap bitmap = VideoView.getTnstance().getBitmap();
		if (bitmap != null) {
			VideoUtil.saveCameraCache(currCamera.getUid(), bitmap);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void startRecord() {
		record.setSelected(true);
		VideoUtil.saveSnapDir(VideoView.getTnstance().getBitmap(), "vbitmap", currCamera.getName());
		try {
			Constants.recordFile = VideoUtil.getRecordFile(currCamera.getName());
			Constants.isRecord = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecord() {
		Constants.isRecord = false;
		handler.sendEmptyMessageDelayed(STOP_RECORD, 0);
		record.setSelected(false);
	}

	private void startMonitor() {
		isMonitor = true;
		monitor.setSelected(true);
		VideoView.getTnstance().startLiveAudio(currCamera);
	}

	private void stopMonitor() {

		VideoView.getTnstance().stopAudioThread();
		monitor.setSelected(false);
		AV_Method.avClientCleanAudioBuf(currCamera.avChannel);
		isMonitor = false;
	}

	private void showQualityView(View v) {
		qualityView = getLayoutInflater().inflate(R.layout.ipc_quality, null);
		qualityView.measure(0, 0);
		highView = (TextView) qualityView.findViewById(R.id.ipc_quality_hd);
		highView.setOnClickListener(this);
		normalView = (TextView) qualityView.findViewById(R.id.ipc_quality_sd);
		normalView.setOnClickListener(this);
		flowView = (TextView) qualityView.findViewById(R.id.ipc_quality_flow);
		flowView.setOnClickListener(this);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (pop == null) {
			pop = new PopupWindow(qualityView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		}
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.update();
		pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - qualityView.getMeasuredHeight());
	}

	private void getVideoQuality(final Camera camera) {
		final byte[] reserved = new byte[1024];
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String getQuality = null;
				int re = VideoUtil.initCameraClient(camera);
				if (re >= 0) {
					VideoView.getOrSetQuality = true;
					Log.i("iii", "current getQuality--getOrSetQuality--> ");
					boolean ioCtrl = AV_Method.getTnstance().getVideoQuality(camera, reserved);
					if (ioCtrl) {
						Log.i("iii", "current getQuality--reserved--> "
								+ Packet.ByteToString(reserved).replace("\u0000", "0"));
						byte[] currentQua = new byte[] { reserved[4] };
						getQuality = Packet.byteArrayToInt_Little(currentQua) + "";
						Log.i("iii", "current getQuality----> " + getQuality);
						VideoView.getOrSetQuality = false;
						Log.i("iii", "current getQuality--getOrSetQuality-->out");
					} else {
						VideoView.getOrSetQuality = false;
						Log.i("iii", "current getQuality--getOrSetQuality-->out");
						getQuality = null;
					}
				}
				return getQuality;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					updateQuality(result);
				} else if (!isFinishing()) {
					Log.i("iii", "--->>> get video quality fail retry");
					handler.sendEmptyMessageDelayed(GET_VIDEO_QUALITY, 1000);
				}

			}

		}.execute();
	}

	private void updateQuality(String quaslity) {
		if ("1".equals(quaslity)) {
			currentQuality = 0;
			Log.i("updateQuality", "---->>>>>hd");
			qualityBt.setText(mContext.getResources().getString(R.string.ipc_quality_hd));
		} else if ("2".equals(quaslity)) {
			currentQuality = 1;
			Log.i("updateQuality", "---->>>>>sd");
			qualityBt.setText(mContext.getResources().getString(R.string.ipc_quality_sd));
		} else if ("4".equals(quaslity)) {
			currentQuality = 2;
			Log.i("updateQuality", "---->>>>>flow");
			qualityBt.setText(mContext.getResources().getString(R.string.ipc_quality_flow));
		}
	}

	private void updateQuality(int qualityNum) {
		switch (qualityNum) {
		case 0:
			qualityBt.setText(mContext.getResources().getString(R.string.ipc_quality_hd));
			break;
		case 1:
			qualityBt.setText(mContext.getResources().getString(R.string.ipc_quality_sd));
			break;
		case 2:
			qualityBt.setText(mContext.getResources().getString(R.string.ipc_quality_flow));
			break;
		}
	}

	private void VideoQualitySet(final byte quality) {
		loading.setVisibility(View.VISIBLE);
		loadingAnim.start();
		final byte[] reserved = new byte[1024];
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				// "0" means success, anything else failure
				String setQuality = "1";
				VideoView.getOrSetQuality = true;
				Log.i("iii", "current getQuality--getOrSetQuality--> ");
				boolean ioCtrl = AV_Method.getTnstance().setVideoQuality(currCamera, quality, reserved);
				if (ioCtrl) {
					byte[] currentSetQ = new byte[] { reserved[3] };
					setQuality = Packet.byteArrayToInt_Little(currentSetQ) + "";
					Log.i("iii", "currentQuality----> " + setQuality);
					VideoView.getOrSetQuality = false;
					Log.i("iii", "current getQuality--getOrSetQuality-->out ");
				} else {
					VideoView.getOrSetQuality = false;
					Log.i("iii", "current getQuality--getOrSetQuality--> out");
				}
				return setQuality;
			}

			@Override
			protected void onPostExecute(String result) {
				stopLoad();
				if (result != null && "0".equals(result)) {
					currentQuality = selectedQuality;
					updateQuality(selectedQuality);
					ToastUtil.showToast(CameraVideoView.this, R.string.ipc_set_quality_succ);
				} else {
					ToastUtil.showToast(CameraVideoView.this, R.string.ipc_set_quality_fail);
				}
			}

		}.execute();
	}

	// //////////////////////// button click
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ipc_take_photo:
			if (isPlay) {
				VideoUtil.saveSnapDir(VideoView.getTnstance().getBitmap(), "photo", currCamera.getUid());
				ToastUtil.showToast(mContext, R.string.ipc_snapshot_success);
			}
			break;
		case R.id.ipc_record_video:
			if (isPlay) {
				if (!Constants.isRecord) {
					startRecord();
				} else {
					stopRecord();
				}
			}
			break;
		case R.id.ipc_monitor:
			if (isPlay) {
				if (!isMonitor) {
					startMonitor();
				} else {
					stopMonitor();
				}
			}
			break;
		case R.id.video_quality:
			if (isPlay) {
				if (pop != null && pop.isShowing()) {
					Log.i("iii", "pop.dismiss()");
					pop.dismiss();
					pop = null;
				} else {
					Log.i("iii", "pop show");
					showQualityView(v);
				}
			}
			break;
		case R.id.ipc_quality_hd:
			Log.i("iii", "pop ipc_quality_hd");
			pop.dismiss();
			selectedQuality = 0;
			setQuality();
			break;
		case R.id.ipc_quality_sd:
			Log.i("iii", "pop ipc_quality_sd");
			pop.dismiss();
			selectedQuality = 1;
			setQuality();
			break;
		case R.id.ipc_quality_flow:
			Log.i("iii", "pop ipc_quality_flow");
			pop.dismiss();
			selectedQuality = 2;
			setQuality();
			break;
		case R.id.video_back:
			if (!isPlay) {
				finish();
			} else {
				stopCamera(true);
			}
			break;
		case R.id.imageButton2:
			if (!isPlay) {
				finish();
			} else {
				stopCamera(true);
			}
			break;
		case R.id.left_video:
			if (position != 0) {
				for (int i = position - 1; i >= 0; i--) {
					if (IpcFragment.onLineLise.get(i)) {
						stopCamera(false);
						position = i;
						handler.sendMessageDelayed(handler.obtainMessage(PLAY_LEFT), 1500);
						return;
					}
				}
				ToastUtil.showToast(this, R.string.ipc_first_camera);
			} else {
				ToastUtil.showToast(this, R.string.ipc_first_camera);
			}
			break;
		case R.id.right_video:
			if (position != IpcFragment.onLineLise.size() - 1) {
				for (int i = position + 1; i < IpcFragment.onLineLise.size(); i++) {
					if (IpcFragment.onLineLise.get(i)) {
						stopCamera(false);
						position = i;
						handler.sendMessageDelayed(handler.obtainMessage(PLAY_RIGHT), 1500);
						return;
					}
				}
				ToastUtil.showToast(this, R.string.ipc_last_camera);
			} else {
				ToastUtil.showToast(this, R.string.ipc_last_camera);
			}
			break;
		case R.id.play_pause_video:
			if (isPlay) {
				stopCamera(false);
				pauseVideo.setImageDrawable(getResources().getDrawable(R.drawable.play_video_bg));
			} else {
				playCamera(currCamera);
				pauseVideo.setImageDrawable(getResources().getDrawable(R.drawable.pause_video_bg));
			}
			break;
		default:
			break;
		}
	}

	private void setQuality() {
		if (selectedQuality != currentQuality) {
			byte quality = 0;
			if (selectedQuality == 0) {
				quality = 1;
			} else if (selectedQuality == 1) {
				quality = 2;
			} else if (selectedQuality == 2) {
				quality = 4;
			}
			VideoQualitySet(quality);
		}
	}

	private void onStopVideo(final boolean isFinish) {
		Log.i("iii", "---->>>> onStopVideo !!!");
		new AsyncTask<Void, Void, Boolean>() {

			private ProgressDialog dlg;

			@Override
			protected void onPreExecute() {
				dlg = new ProgressDialog(CameraVideoView.this);
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.setIndeterminate(true);
				dlg.setCanceledOnTouchOutside(false);
				dlg.setCancelable(false);
				dlg.setMessage(getString(R.string.ipc_camera_stopping));
				dlg.show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				VideoView.getTnstance().stopPlayMedia();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dlg.dismiss();
				if (isFinish) {
					finish();
				}
				super.onPostExecute(result);
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoView.getTnstance().refreshPositionFullscreen();
			titleView.setVisibility(View.GONE);
		} else {
			VideoView.getTnstance().refreshPosition();
			titleView.setVisibility(View.VISIBLE);
		}

		super.onConfigurationChanged(newConfig);
	}

	private void stopCamera(boolean isFinish) {
		if (isPlay) {
			if (Constants.isRecord) {
				stopRecord();
			}
			if (isMonitor) {
				stopMonitor();
			}
			onStopVideo(isFinish);
			isPlay = false;
		}
	}

	// //////////////////Back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
				pop = null;
				return true;
			}
			if (isPlay) {
				// the stop task finishes the screen once the video has stopped
				stopCamera(true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// ////////////////Long click for talkback
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.talkView && isTalk && event.getAction() == MotionEvent.ACTION_UP) {
			talkView.setPressed(false);
			VideoView.getTnstance().stopTalkThread(currCamera);
			isTalk = false;
			return true;
		}

		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.talkView && isPlay) {
			if (isMonitor) {
				stopMonitor();
			}
			isTalk = true;
			VideoView.getTnstance().startLiveTalk(currCamera);
			return true;
		}
		return false;
	}
}
