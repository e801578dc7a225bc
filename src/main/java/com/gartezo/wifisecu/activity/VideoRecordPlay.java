/*
 * Plays a recorded video file, picked from VideoFragment.mList by the intent's position, on a
 * SurfaceView through the VideoView instance from getTnstance. A DecoderVideoThread reads the file
 * as one int total followed by records of an int length, that many frame bytes and a long stamp,
 * feeds each frame to the decoder and paces frames by the stamps. It posts total time, progress
 * and end of file to a Handler on the main thread, which also releases the decoder and switches
 * files after delays for previous and next. Lifecycle callbacks pause, resume or start the thread,
 * and taps toggle the overlay panels.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.fragment.VideoFragment;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.VideoUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoRecordPlay extends Activity implements View.OnClickListener{
	
	private SurfaceView mSurfaceView;
	private DecoderVideoThread decordThread;
	private RandomAccessFile videoFile;
	private ProgressBar bar;
	/**
	 * Header total, written by the decoder thread; it is shown as seconds and is the divisor for
	 * the progress bar.
	 */
	private int all = 0;
	private boolean isHide = false;
	private ImageButton snapButton;
	private ImageButton preButton;
	private ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton backButton;
	private ImageButton backButton1;
	private TextView nameText;
	private TextView currTime;
	private TextView allTime;
	private String fileName;
	private View videoTitle;
	private View videoControl;
	private View videoInfo;
	/**
	 * Index into VideoFragment.mList of the playing file; only the PRE_VIDEO and NEXT_VIDEO
	 * messages change it, after the bounds checks in onClick.
	 */
	private int position ;
	private Handler handler;
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.video_snap_bt) {
			Bitmap bitmap = VideoView.getTnstance().getBitmap();
			VideoUtil.saveSnapDir(bitmap, "photo", fileName);
			ToastUtil.showToast(this, R.string.ipc_snapshot_success);
		} else if (id == R.id.video_pre_bt) {
			// The first file has position 0, so 0 - 1 < 0 stops at the start.
			if(position-1 < 0){
				ToastUtil.showToast(this, R.string.ipc_first_video);
			}else{
				// The running thread is paused, interrupted and dropped, and its file closed so
				// its next read throws and run ends. STOP_VIDEO then releases the decoder after
				// 500 ms, and PRE_VIDEO opens the previous file and starts a new thread at 1000
				// ms, so the release comes before the new start.
				try {
					decordThread.onPause();
					decordThread.interrupt();
					decordThread = null;
					videoFile.close();
					videoFile = null;
					handler.sendMessageDelayed(handler.obtainMessage(STOP_VIDEO), 500);
					handler.sendMessageDelayed(handler.obtainMessage(PRE_VIDEO), 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.video_play_bt) {
			// Nothing happens until onResume has started a thread. A finished thread is replaced
			// by a new one that plays the rewound file from its start; a live one toggles between
			// paused and running.
			if(decordThread != null){
				if(!decordThread.isAlive()){
					decordThread = new DecoderVideoThread();
					decordThread.start();
					playButton.setBackgroundResource(R.drawable.video_pause_bt);
				}else{
					if(!decordThread.isPause()){
						decordThread.onPause();
						playButton.setBackgroundResource(R.drawable.video_play_bt);
					}else{
						decordThread.onResume();
						playButton.setBackgroundResource(R.drawable.video_pause_bt);
					}
				}
				
			}
		} else if (id == R.id.video_next_bt) {
			int lenth = VideoFragment.mList.size();
			Log.i("run", "lenth===" +lenth+",position="+position);
			// With 5 files the last index is 4, so at position 4 the test 5 > 4 shows the
			// last-video message instead of advancing.
			if(position+1 > lenth-1 ){
				ToastUtil.showToast(this, R.string.ipc_last_video);
			}else{
				try {
					decordThread.onPause();
					decordThread.interrupt();
					decordThread = null;
					videoFile.close();
					videoFile = null;
					handler.sendMessageDelayed(handler.obtainMessage(STOP_VIDEO), 500);
					handler.sendMessageDelayed(handler.obtainMessage(NEXT_VIDEO), 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.video_back) {
			finish();
		} else if (id == R.id.video_back1) {
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.video_record_play);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		initView();
		// This must follow initView, which creates the handler passed here and finds the surface.
		VideoView.getTnstance().initVideo(mSurfaceView,handler);
		
		super.onCreate(savedInstanceState);
	}
	/**
	 * Opens the file at that index through VideoUtil and seeks to 0, where run reads the header.
	 * If opening throws, the failure is only logged and videoFile keeps its earlier value.
	 */
	private void getVideoFile(int position){
		fileName = VideoFragment.mList.get(position);
		Log.i("getVideoFile", "fileName---->>>"+fileName);
		nameText.setText(fileName);
		try {
			videoFile = VideoUtil.getRandomAccessFile(fileName);
			videoFile.seek(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Message codes for the handler below: the decoder thread sends UPDATE_TEXT, UPDATE_RECORD and
	 * UPDATE_PLAY, and onClick sends STOP_VIDEO, PRE_VIDEO and NEXT_VIDEO.
	 */
	static final int REFRESH_POSITION = 0;
	static final int UPDATE_RECORD = 1;
	static final int UPDATE_PLAY = 2;
	static final int UPDATE_TEXT = 3;
	static final int STOP_VIDEO = 4;
	static final int PRE_VIDEO = 5;
	static final int NEXT_VIDEO = 6;
	private void initView() {
		videoTitle = findViewById(R.id.video_title);
		videoControl = findViewById(R.id.video_control);
		videoInfo = findViewById(R.id.video_info);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
		snapButton = (ImageButton) findViewById(R.id.video_snap_bt);
		snapButton.setOnClickListener(this);
		preButton = (ImageButton) findViewById(R.id.video_pre_bt);
		preButton.setOnClickListener(this);
		playButton = (ImageButton) findViewById(R.id.video_play_bt);
		playButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.video_next_bt);
		nextButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.video_back);
		backButton.setOnClickListener(this);
		backButton1 = (ImageButton) findViewById(R.id.video_back1);
		backButton1.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.video_name);
		currTime = (TextView) findViewById(R.id.video_curr_time);
		allTime = (TextView) findViewById(R.id.video_all_time);
		bar = (ProgressBar) findViewById(R.id.video_play_bar);
		position = getIntent().getIntExtra("position", 0);
		getVideoFile(position);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				switch (msg.what) {
				case REFRESH_POSITION:
 					VideoView.getTnstance().refreshPositionFullscreen();
					break;
				case UPDATE_RECORD:
					long recordTime = (Long) msg.obj;
					// The stamp is divided by 1000 for the clock text; with all = 60 and a stamp
					// of 30000, the bar gets 0.1 * 30000 / 60 = 50.
					currTime.setText(VideoUtil.getTimeText((int)recordTime/1000));
					bar.setProgress((int)(0.1*recordTime/all));
					break;
				case UPDATE_PLAY:
					// At end of file the decoder is released after 500 ms and the file is rewound,
					// so the next thread started by a play tap reads the header again; the
					// one-second sleep runs on the main thread.
					handler.sendMessageDelayed(handler.obtainMessage(STOP_VIDEO), 500);
					try {
						videoFile.seek(0);
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					playButton.setBackgroundResource(R.drawable.video_play_bt);
					
					break;
				case UPDATE_TEXT:
					int totalSeconds = (Integer) msg.obj;
					allTime.setText(VideoUtil.getTimeText(totalSeconds));
					break;
				case STOP_VIDEO:
					VideoView.getTnstance().releaseVideoDecoder();
					break;
				case PRE_VIDEO:
					Log.i("run", "video_pre_bt222222222222");
					// The position moves only here, after the old thread has been stopped and its
					// file closed.
					getVideoFile(--position);
					decordThread = new DecoderVideoThread();
					decordThread.start();
					playButton.setBackgroundResource(R.drawable.video_pause_bt);
					break;
				case NEXT_VIDEO:
					Log.i("run", "video_next_bt222222222222");
					getVideoFile(++position);
					decordThread = new DecoderVideoThread();
					decordThread.start();
					playButton.setBackgroundResource(R.drawable.video_pause_bt);
					break;
				}
			  super.handleMessage(msg);
			}

		};
	}
	
	@Override
	protected void onResume() {
		Log.i("VideoRecordPlay","onResume...");
		// a paused decoder goes on; while previous or next loads a file, that starts one
		if (decordThread != null && decordThread.isAlive()) {
			decordThread.onResume();
		} else if (videoFile != null) {
			decordThread = new DecoderVideoThread();
			decordThread.start();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i("VideoRecordPlay","onPause...");
		// The thread stops only at its next frame boundary, where pauseThread checks the flag.
		if (decordThread != null) {
			decordThread.onPause();
		}
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("VideoRecordPlay","onDestroy...");
		handler.removeCallbacksAndMessages(null);
		if(videoFile != null){
			try {
				videoFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// the closed file ends a paused decoder once it wakes
		if (decordThread != null) {
			decordThread.interrupt();
		}
		super.onDestroy(); 
	}

	class DecoderVideoThread extends Thread {

		private Object mPauseLock;
		private boolean mPauseFlag; // 控制线程的暂停和恢复

		public DecoderVideoThread() {
			super();
			mPauseLock = new Object();
			mPauseFlag = false;
		}

		public boolean isPause(){
			return mPauseFlag;
		}
		public void onPause() {
			// 调用此方法使得线程暂停
			synchronized (mPauseLock) {
				mPauseFlag = true;
			}
		}

		public void onResume() {
			// 此方法使得线程恢复操作
			synchronized (mPauseLock) {
				mPauseFlag = false;
				mPauseLock.notifyAll(); // 唤醒在mPuaseLock上等待的线程
			}
		}

		/**
		 * Called before each frame with the gap between the last two stamps: for stamps 1000 and
		 * 1040 it sleeps 10 ms, and a gap of 30 or less gives no sleep. The sleep holds
		 * mPauseLock, so onPause and onResume block until it ends. An interrupt during the sleep
		 * or the wait is only logged, and the loop goes on.
		 */
		private void pauseThread(long sleepTime) {
			synchronized (mPauseLock) {
				try {
					if (sleepTime > 30)
						Thread.sleep(sleepTime - 30);
					if(mPauseFlag)
						mPauseLock.wait(); // 等待mPuaseLock
				} catch (Exception e) {
					Log.v("thread", "fails");
				}
			}

		}

		public void run() {
			long baseTime = 0L;
			long stamp = 0L;
			VideoView.getTnstance().startCheckFirstFrame();
			try {
				// The header int comes before the frame records; it is also sent as UPDATE_TEXT
				// for the total time label.
				all = videoFile.readInt();
				Log.i("run", "video_next_bt all = "+all);
				Message mess = handler.obtainMessage(UPDATE_TEXT, all);
				handler.sendMessage(mess);
				VideoView.getTnstance().initVideoDecoder();
				// The loop ends when the pointer reaches the file length. A truncated record, or a
				// read after the file is closed, throws and ends run through the catch without
				// sending UPDATE_PLAY.
				while (videoFile.getFilePointer() < videoFile.length()) {
					// The first pass passes 0 - 0, and the second passes the first stamp measured
					// from zero.
					pauseThread(stamp-baseTime);
					int length = videoFile.readInt();
					byte[] data = new byte[length];
					videoFile.readFully(data);
					VideoView.getTnstance().startVideoDecoder(data, length);
					// baseTime keeps the previous stamp before the new one is read, so the next
					// pauseThread call gets their difference.
					baseTime = stamp;
					stamp = videoFile.readLong();
					Message message = handler.obtainMessage(UPDATE_RECORD, stamp);
					handler.sendMessage(message);
				}
				handler.sendMessage(handler.obtainMessage(UPDATE_PLAY));
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setViewHide(){
		isHide = true;
		videoTitle.setVisibility(View.GONE);
		videoControl.setVisibility(View.GONE);
		videoInfo.setVisibility(View.GONE);
	}
	
	private void setViewShow(){
		isHide = false;
		videoTitle.setVisibility(View.VISIBLE);
		videoControl.setVisibility(View.VISIBLE);
		videoInfo.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Each finger lift hides or shows the title, control and info panels together, and isHide
		// records which state is showing.
		if(action == MotionEvent.ACTION_UP){
			if(!isHide){
				setViewHide();
			}else
				setViewShow();
			
		}
		return super.onTouchEvent(event);
	}
}
