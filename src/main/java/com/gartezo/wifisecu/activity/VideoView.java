/*
 * Plays live video and audio from a networked camera onto a SurfaceView and carries two-way talk
 * audio, all through one shared instance. Start and stop requests become tasks in a queue that one
 * worker thread runs in order. A start task opens the stream and spawns a video thread that feeds
 * received frames to a native decoder; putStream and drawBitmap then paint pixel data onto the
 * surface, with optional zoom and pan through sourceRect. Audio and talk threads poll, amplify and
 * pass 16-bit PCM between the camera channel, AudioTrack, AudioRecord and native codecs. Call
 * initVideo and initThread before startPlayMedia or stopPlayMedia, because those lock on the
 * worker thread.
 */
package com.gartezo.wifisecu.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.VideoUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoView {
	/**
	 * Shared instance, created by getTnstance on its first call.
	 */
	private static VideoView videoView;

	public static VideoView getTnstance() {
		if (videoView == null) {
			videoView = new VideoView();
		}
		return videoView;
	}

	/**
	 * Size of the last frame given to putStream, used by refreshScreen, zoomTo and movePic to map
	 * between screen and picture pixels.
	 */
	private int picWidth;
	private boolean alreadyHaveAudio;
	/**
	 * 播放第一帧的标志,如果第一帧来临,该标志值为true,否则为false
	 */
	private boolean alreadyShow;
	/**
	 * 检测第一帧的时间间隔(毫秒)
	 */
	private int checkFrameTime = 200;

	/**
	 * While true, both the video and the audio receive loops sleep in 100 ms steps instead of
	 * receiving.
	 */
	public static boolean getOrSetQuality = false;

	private Handler handler;
	/**
	 * 是否播放标志
	 */
	public boolean startThread = true;
	private int picHeight;
	/**
	 * Ends the worker loop after its current task; stopTask sets it and each new worker clears it
	 * when it starts running.
	 */
	private boolean mIsDestory = false;

	/**
	 * Read from the view in refreshPosition; they stay zero until the view has been laid out, and
	 * refreshScreen does nothing while either is zero.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	private SurfaceView surfaceView;
	private Bitmap bitmap;
	/**
	 * Wraps the last frame's data; drawBitmap rewinds it before each copy so it can redraw the
	 * same frame after a zoom or pan.
	 */
	private ByteBuffer byteBuffer = null;
	/**
	 * Null until refreshPosition sees a width of 320, 640 or 1280; zoomTo and movePic then change
	 * it in place to pick the visible part of the picture.
	 */
	private Rect sourceRect;
	private SurfaceHolder holder;
	private RectF targetRect = new RectF();
	/**
	 * Width of the last frame, read by refreshPosition to choose the picture's aspect and source
	 * size.
	 */
	private int widthPic;

	/**
	 * Always returns 0.
	 */
	public int getDecPort() {
		return 0;
	}

	/**
	 * The worker thread, which is also the lock guarding taskList and nowTask and the monitor the
	 * worker waits on.
	 */
	private Thread thread;
	/**
	 * Pending tasks; each producer clears it before adding, so only the newest request is kept.
	 */
	private List<TaskRunnable> taskList = new LinkedList<TaskRunnable>();
	/**
	 * Task the worker most recently took; it stays set after that task finishes, so it records
	 * whether the last action was a start or a stop.
	 */
	private TaskRunnable nowTask = null;

	private Camera currCamera;
	/**
	 * 检测第一帧定时器
	 */
	private Timer checkFrame;
	private TimerTask checkFrameTask;
	private Timer checkAudio;
	private TimerTask checkAudioTask;

	/**
	 * Sets the camera used later by talk, onDecAudio and the stop control message, then sizes the
	 * view for the current picture width.
	 */
	public void initVideo(Camera camera, SurfaceView mSurfaceView, Handler h) {
		currCamera = camera;
		handler = h;
		surfaceView = mSurfaceView;
		holder = surfaceView.getHolder();
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		refreshPosition();
	}

	/**
	 * Leaves currCamera unchanged, so talk and the stop control message use whichever camera was set
	 * before.
	 */
	public void initVideo(SurfaceView mSurfaceView, Handler h) {
		handler = h;
		surfaceView = mSurfaceView;
		holder = surfaceView.getHolder();
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		refreshPosition();
	}

	/**
	 * 竖屏重置图像位置
	 */
	public void refreshPosition() {
		// Width always fills the screen and height follows the picture's aspect: on a 1280-wide
		// screen, widthPic 640 gives 960 and widthPic 1280 gives 720. Any other width leaves the
		// height, sourceRect and HIGHVIDEO as they were.
		targetRect.right = Constants.screenWidth;
		if (widthPic == 320) {
			Constants.HIGHVIDEO = false;
			targetRect.bottom = Constants.screenWidth * 3 / 4;
			sourceRect = new Rect(0, 0, 320, 240);
		} else if (widthPic == 640) {
			Constants.HIGHVIDEO = false;
			targetRect.bottom = Constants.screenWidth * 3 / 4;
			sourceRect = new Rect(0, 0, 640, 480);
		} else if (widthPic == 1280) {
			Constants.HIGHVIDEO = true;
			targetRect.bottom = Constants.screenWidth * 9 / 16;
			sourceRect = new Rect(0, 0, 1280, 720);
		}
		Log.d("iii", "widthPic-->   " + widthPic);
		Log.d("iii", "targetRect.bottom-->   " + targetRect.bottom);
		if (sourceRect != null) {
			Log.d("iii",
					"sourceRect.right-->   " + sourceRect.right
							+ "   sourceRect.bottom--> " + sourceRect.bottom);
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = (int) targetRect.right;
		lp.height = (int) targetRect.bottom;
		surfaceView.setLayoutParams(lp);
		// getWidth returns the current laid-out size, not the size just requested, so these may
		// still hold the old size or zero until the next layout pass.
		surfaceWidth = surfaceView.getWidth();
		surfaceHeight = surfaceView.getHeight();

	}

	/**
	 * 横屏重置图像位置
	 */

	public void refreshPositionFullscreen() {
		// Landscape: the screen width becomes the height and the screen height the width;
		// sourceRect and the saved surface size are not changed.
		targetRect.bottom = Constants.screenWidth;
		targetRect.right = Constants.screenHeight;
		Log.d("iii", "^^^^^^^^^^^^^  targetRect.right:  " + targetRect.right
				+ "  targetRect.bottom:   " + targetRect.bottom);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.height = (int) targetRect.bottom;
		lp.width = (int) targetRect.right;
		surfaceView.setLayoutParams(lp);
	}

	/**
	 * No task yet or last was a stop: queue a start, or a stop if VIDEO_TIME_OUT is set. Last was
	 * a start for another camera: queue a stop of that camera then a start of this one. Same
	 * camera: after a timeout the flag is cleared and the stream restarted; otherwise a stop is
	 * queued, so calling again for the playing camera turns it off.
	 */
	public void startPlayMedia(Camera device) {
		synchronized (thread) {
			if (nowTask == null || nowTask instanceof StopTaskRunnable) {
				taskList.clear();
				Log.d("iii", "Start TaskRunnable--0->  ");
				if (!Constants.VIDEO_TIME_OUT) {
					taskList.add(new StartTaskRunnable(device));
				} else {
					taskList.add(new StopTaskRunnable(device));
				}
			} else if (nowTask instanceof StartTaskRunnable) {
				if (!nowTask.camera.getUid().equals(device.getUid())) {
					taskList.clear();
					taskList.add(new StopTaskRunnable(nowTask.camera));
					Log.d("iii", "StopTask StartTask--0->  ");
					taskList.add(new StartTaskRunnable(device));
				} else {
					taskList.clear();
					Log.d("iii",
							"Start TaskRunnable Constants.VIDEO_TIME_OUT- 00> "
									+ " " + Constants.VIDEO_TIME_OUT);
					if (Constants.VIDEO_TIME_OUT) {
						Constants.VIDEO_TIME_OUT = false;
						Log.d("iii", "Start TaskRunnable--1->  ");
						taskList.add(new StartTaskRunnable(nowTask.camera));
					} else {
						Log.d("iii", "Start StopTaskRunnable--1->  ");
						taskList.add(new StopTaskRunnable(nowTask.camera));
					}
				}
			}
			// The interrupt wakes the worker out of thread.wait(); the exception is caught and the
			// loop reads the queue again.
			thread.interrupt();
		}
	}

	/**
	 * A stop is queued only when the last task taken was a start.
	 */
	public void stopPlayMedia() {
		synchronized (thread) {
			if (nowTask != null && nowTask instanceof StartTaskRunnable) {
				taskList.clear();
				Log.d("iii", "StopTask stopPlayMedia--->  ");
				taskList.add(new StopTaskRunnable(nowTask.camera));
			}
			thread.interrupt();
		}

	}

	/**
	 * Also run by a stop task on the worker itself when GOTONEXT is set. Clearing nowTask makes
	 * the next startPlayMedia take its first branch; the stopped thread cannot be restarted, so
	 * initThread must run again before new tasks are processed.
	 */
	public void stopTask() {
		if (thread != null) {
			synchronized (thread) {
				mIsDestory = true;
				nowTask = null;
				taskList.clear();
				thread.interrupt();
			}
		}
	}

	/**
	 * Each call makes a new worker and replaces the thread field, which is also the lock the
	 * worker takes by name.
	 */
	public void initThread() {
		thread = new Thread() {
			@Override
			public void run() {
				mIsDestory = false;
				while (!mIsDestory) {
					// The emptiness check and the wait hold the lock separately; an interrupt sent
					// between them stays pending, so wait returns at once and the new task is not
					// missed.
					boolean empty = false;
					synchronized (thread) {
						empty = taskList.isEmpty();
					}
					if (empty) {
						// 没有任务，等待
						synchronized (thread) {
							try {
								thread.wait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						continue;
					}
					// The task runs outside the lock, so new requests can be queued while it runs.
					TaskRunnable task;
					synchronized (thread) {
						// 获取任务
						task = nowTask = taskList.remove(0);
					}
					// 执行任务
					task.run();
				}
			}
		};
		Log.d("iii", "thread start--->  ");
		thread.start();
	}

	/**
	 * Null until initThread has run.
	 */
	public Thread getThread() {
		if (thread != null) {
			return thread;
		} else {
			return null;
		}
	}

	/**
	 * Starts the first-frame check before opening the stream, and cancels it if the stream fails
	 * to open.
	 */
	private class StartTaskRunnable extends TaskRunnable {
		public StartTaskRunnable(Camera camera) {
			super(camera);
		}

		@Override
		public void run() {
			Log.d("iii", "start task  " + "camera--->  " + camera.getName());
			startCheckFirstFrame();
			if (!startLiveVideo(camera)) {
				stopCheckVideo();
			}
		}
	}

	/**
	 * Clears VIDEO_TIME_OUT so the next same-camera request is treated as a fresh start, then
	 * stops the video and audio threads.
	 */
	private class StopTaskRunnable extends TaskRunnable {
		public StopTaskRunnable(Camera camera) {
			super(camera);
		}

		@Override
		public void run() {
			Log.d("iii", "stop task  " + "camera--->  " + camera.getName());
			Constants.VIDEO_TIME_OUT = false;
			stopVideoAudioThread(camera);
			if (Constants.GOTONEXT) {
				stopTask();
			}
		}
	}

	private abstract class TaskRunnable implements Runnable {
		public Camera camera;

		public TaskRunnable(Camera camera) {
			this.camera = camera;
		}
	}

	/**
	 * startThread is set before the thread starts so its loop condition already holds; returns
	 * false without starting a thread when the stream request fails.
	 */
	public boolean startLiveVideo(Camera camera) {
		boolean bSuccess = true;
		if (AV_Method.getTnstance().startIpcamStream(camera)) {
			startThread = true;
			videoThread = new Thread(
					new VideoThread(camera.getAvChannel()),
					"Video Thread");
			videoThread.start();

		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Same pattern as startLiveVideo for the audio stream, with audioStartThread as the loop flag.
	 */
	public boolean startLiveAudio(Camera camera) {
		boolean bSuccess = true;
		if (AV_Method.getTnstance().startAudioStream(camera)) {
			audioStartThread = true;
			audioThread = new Thread(
					new AudioThread(camera.getAvChannel()),
					"Audio Thread");
			audioThread.start();

		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Clears audio already buffered on the channel before starting. The TalkThread constructor
	 * runs here on the caller's thread and creates the AudioRecord and the frame-info arrays that
	 * onDecAudio reads.
	 */
	public boolean startLiveTalk(Camera camera) {
		boolean bSuccess = true;

		if (AV_Method.getTnstance().startTalkStream(camera)) {
			AV_Method.avClientCleanAudioBuf(camera.avChannel);
			Log.d("iii", "talk thread start aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			recodeStartThread = true;
			talkThread = new Thread(new TalkThread(), "Talk Thread");
			talkThread.start();
			mPcmAudioBuffer = new StringBuffer();
		} else {
			bSuccess = false;
		}

		return bSuccess;
	}

	/**
	 * Waits until at least three audio frames are buffered, sleeping 120 ms between checks; a
	 * negative buffer count or an interrupt during that sleep ends the thread.
	 */
	public class AudioThread implements Runnable {

		int AUDIO_BUF_SIZE = 1024;
		int FRAME_INFO_SIZE = 16;

		int avChannel = -1;
		byte[] byDataPCM = new byte[AUDIO_BUF_SIZE];
		short[] sDataPCM = new short[AUDIO_BUF_SIZE];
		byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];
		byte[] frameInfo = new byte[FRAME_INFO_SIZE];
		byte[] online_num = new byte[1];

		public AudioThread(int avChannel) {
			this.avChannel = avChannel;
		}

		@Override
		public void run() {
			online_num[0] = 1;
			while (audioStartThread) {
				int ret = AVAPIs.avCheckAudioBuf(avChannel);
				if (ret < 0)
					break;
				if (ret < 3) {
					try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				int[] frameNumber = new int[1];
				// 画质切换期间暂停接收
				while (getOrSetQuality) {
					Log.i("iii", "in--getOrSetQuality-->out");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				ret = AVAPIs.avRecvAudioData(avChannel, audioBuffer,
						AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);

				// These three results stop the audio loop and post OPEN_TALK_FAILD; any other
				// negative result is ignored and the loop goes on.
				if (ret == -20015 || ret == -20016 || ret == AVAPIs.AV_ER_INVALID_SID) {
					audioStartThread = false;
					audioThread.interrupt();
					handler.sendMessage(handler.obtainMessage(CameraVideoView.OPEN_TALK_FAILD));
					break;
				} else if (ret >= 0) {
					// A non-negative result is the byte count handed to the native decoder.
					audioStartThread = true;
					alreadyHaveAudio = true;
					startAudioDecoder(audioBuffer, ret);
				}
			}
		}
	}

	private AudioTrack mAudioTrack;
	private byte[] mPcmAudio;
	private StringBuffer mPcmAudioBuffer;

	/**
	 * 初始化AudioTrack,为播放支持
	 * */

	public byte[] allocateAudioBuffer() {
		// Creates a streaming 8 kHz mono 16-bit track of the minimum buffer size and starts
		// playing at once, so later writes from audioReady play straight away; the returned array
		// has the same byte size.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSizeInBytes, AudioTrack.MODE_STREAM);
		mPcmAudio = new byte[bufferSizeInBytes];
		mAudioTrack.play();
		android.util.Log.i("ewd", "allocateAudioBuffer bufferSizeInBytes="
				+ bufferSizeInBytes);
		return mPcmAudio;
	}

	/**
	 * 放大解码后的pcm数据并写入AudioTrack播放
	 * */

	public void audioReady(byte[] data, int length) {
		// Changes the caller's array in place and writes all of it. Example: bytes 0x00, 0x50 read
		// as 20480, doubled to 40960, clamped to 32767, stored as 0xFF, 0x7F. With an odd length
		// the last byte is written unchanged; with no track the data is dropped.
		if (mAudioTrack != null) {
			int par = 2;
			// 16-bit little-endian samples, each doubled and clamped to the sample range
			for (int kk = 0; kk + 1 < length; kk += 2) {
				int sample = (short) ((data[kk] & 0xff) | (data[kk + 1] << 8)) * par;
				sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
				data[kk] = (byte) sample;
				data[kk + 1] = (byte) (sample >> 8);
			}
			mAudioTrack.write(data, 0, length);
		}

	}

	/**
	 * 获取解码完成后的原始数据
	 * */
	public void onDecFrame(byte[] data, int width, int height) {
		// An empty array is only logged; anything else is drawn as a frame.
		if (data.length == 0) {
			Log.i("iii", "date.length error");
		} else {
			putStream(data, width, height);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmapNull() {
		bitmap = null;
	}

	/**
	 * A new RGB_565 bitmap is made for each frame, so data must hold at least width × height × 2
	 * bytes or the pixel copy throws. Non-positive sizes clear alreadyShow and draw nothing.
	 */
	public void putStream(byte[] data, int width, int height) {
		if (width > 0 && height > 0) {
			picWidth = width;
			picHeight = height;
			widthPic = width;
			byteBuffer = ByteBuffer.wrap(data);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			drawBitmap();
			alreadyShow = true;
		}else {
			alreadyShow = false;
		}
	}

	private float zoom;

	/**
	 * 绘制bitmap
	 * */
	public void drawBitmap() {
		// The pixel copy moves the buffer position, hence the rewind. When the surface is not
		// ready lockCanvas returns null and the frame is skipped.
		if (bitmap != null) {
			byteBuffer.rewind();
			bitmap.copyPixelsFromBuffer(byteBuffer);
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				// zoomed in, only sourceRect of the picture is drawn
				canvas.drawBitmap(bitmap, isZoomIn ? sourceRect : null, targetRect, null);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void drawBlack() {
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			canvas.drawRGB(0, 0, 0);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Only incremented, once per onDecAudio call.
	 */
	static int decAudioCount = 0;

	/**
	 * 编码后的对讲音频按160字节分包发送,不足一包的部分留到下次
	 * */
	public void onDecAudio(byte[] data) throws UnsupportedEncodingException {
		// Joins the carried-over bytes with the new data and sends whole 160-byte packets.
		// Example: 50 cached plus 300 new is 350, giving two packets of bytes 0–319 and 30 bytes
		// kept for next time. Requires a TalkThread to have been built and the speak send channel
		// set.
		decAudioCount++;
		// Logs the array's identity string, not its contents.
		Log.i("iii", String.valueOf(data));
		byte[] mydata = new byte[cache.length + data.length];
		System.arraycopy(cache, 0, mydata, 0, cache.length);
		System.arraycopy(data, 0, mydata, cache.length, data.length);

		int time = mydata.length / 160;
		int lengMore = mydata.length % 160;
		cache = new byte[lengMore];
		System.arraycopy(mydata, time * 160, cache, 0, lengMore);
		Log.i("iii", "lengMore+---====-------" + lengMore);
		Log.i("iii", "data.length+---====-------" + data.length);
		for (int i = 0; i < time; i++) {
			byte[] senddata = new byte[160];
			System.arraycopy(mydata, i * 160, senddata, 0, 160);

			// A new frame header is built for each packet from fields that TalkThread sets, with
			// the current time cast to int.
			audioFrameInfo = AVIOCTRLDEFs.SFrameInfo
					.parseContent(
							(short) 139, flags,
							camIndex, audio_online_num[0],
							(int) System.currentTimeMillis());
			int talkret = AVAPIs
					.avSendAudioData(currCamera.getSpeakChannelSend(),
							senddata, senddata.length, audioFrameInfo,
							audioFrameInfo.length);
			Log.i("iii", "talkret=" + talkret);
		}

	}

	/**
	 * 绘制第一帧图像是否收到的检测函数
	 */
	public void startCheckFirstFrame() {
		// 停止已有的定时器
		if (checkFrame != null) {
			checkFrame.cancel();
		}
		if (checkFrameTask != null) {
			checkFrameTask.cancel();
		}

		// 重新构造定时器
		checkFrame = new Timer();
		checkFrameTask = new TimerTask() {
			@Override
			public void run() {
				if (alreadyShow) {
					Log.i("iii", "deviceShow--------deviceShow--deviceShow-----");
					handler.sendMessage(handler
							.obtainMessage(CameraVideoView.REFRESH_POSITION));
					stopCheckVideo();
				}
			}

		};
		checkFrame.scheduleAtFixedRate(checkFrameTask, 0, checkFrameTime);

	}

	/**
	 * Always returns true. The control message and buffer clean use the argument's channel, but
	 * run only when currCamera has been set.
	 */
	public boolean stopVideoAudioThread(Camera camera) {
		boolean bSuccess = true;
		stopVideoThread(camera);
		stopAudioThread();
		Log.i("iii", "stopThread  start  ");

		if (currCamera != null) {
			int stop = AVAPIs.avSendIOCtrl(camera.getAvChannel(), 767, new byte[8], 8);
            int cleanBuff = AVAPIs.avClientCleanBuf(camera.getAvChannel());
            Log.d("iii", "stop --->  "+ stop +"   cleanBuff -->  "+cleanBuff);
		}

		Log.i("iii", "stopThread  finish  ");
		return bSuccess;
	}

	/**
	 * The video loop exits at its next check of startThread, and the interrupt cuts short any
	 * sleep. Clearing alreadyShow makes the next first-frame check wait for a new frame.
	 */
	public void stopVideoThread(Camera camera) {
		Log.i("iii", "--->>>stopVideoThread !!!!!!!");
		
			startThread = false;
			alreadyShow = false;
			if (videoThread != null) {
				videoThread.interrupt();
			}
			stopCheckVideo();
		
		// STOP_VIDEO is posted one second after the stop.
		handler.sendMessageDelayed(handler.obtainMessage(CameraVideoView.STOP_VIDEO), 1000);
	}

	/**
	 * Clearing the flag ends the audio loop at its next check; the interrupt ends it during its
	 * 120 ms sleep.
	 */
	public void stopAudioThread() {
		audioStartThread = false;
		if (audioThread != null) {
			audioThread.interrupt();
		}
		stopCheckAudio();
	}

	/**
	 * Clearing recodeStartThread ends the talk read loop. The talk stream is closed only when a
	 * recorder existed, while SHUT_AUDIO_VIEW is posted in every case.
	 */
	public void stopTalkThread(Camera camera) {
		recodeStartThread = false;
		if (mAudioRecode != null) {
			// Only an initialized recorder is stopped. It is always released and cleared.
			if (mAudioRecode.getState() == AudioRecord.STATE_INITIALIZED) {
				mAudioRecode.stop();
			}
			mAudioRecode.release();
			mAudioRecode = null;
			if (!AV_Method.getTnstance().stopTalkStream(camera)) {
			}
		}
		if (talkThread != null) {
			talkThread.interrupt();
		}
		handler.sendMessage(handler.obtainMessage(CameraVideoView.SHUT_AUDIO_VIEW));
	}

	/**
	 * Also called from inside the timer task; when nothing is scheduled it does nothing.
	 */
	public void stopCheckVideo() {
		if (checkFrame != null) {
			checkFrame.cancel();
			checkFrame = null;
		}
		if (checkFrameTask != null) {
			checkFrameTask.cancel();
			checkFrameTask = null;
		}
	}

	public void stopCheckAudio() {
		if (checkAudio != null) {
			checkAudio.cancel();
			checkAudio = null;
		}
		if (checkAudioTask != null) {
			checkAudioTask.cancel();
			checkAudioTask = null;
		}
	}

	/**
	 * 播放调整
	 */
	public void refreshScreen() {
		int sw = surfaceWidth;
		int sh = surfaceHeight;

		int pw = picWidth;
		int ph = picHeight;

		if (sw != 0 && sh != 0 && pw != 0 && ph != 0) {
			double pic_ar = (double) pw / ph; // 图像宽高比
			double surface_ar = (double) sw / sh; // 图像框高比

			if (pw < sw) {
				if (surface_ar > pic_ar) {
					targetRect.bottom = sh;
					targetRect.right = sw;
					targetRect.top = 0;
					if (targetRect.right < sw) {
						targetRect.left = 0;
					}
				} else {
					targetRect.left = 0;
					targetRect.right = sw;
					targetRect.top = 0;
					targetRect.bottom = sw * ph / pw;
				}
			} else {
				if (surface_ar > pic_ar) {
					targetRect.bottom = sh;
					targetRect.right = sh * pw / ph;
					targetRect.top = 0;
					targetRect.left = 0;
				} else {
					targetRect.right = sw;
					targetRect.bottom = sw * ph / pw;
					targetRect.left = 0;
					targetRect.top = 0;
				}
			}
		}
	}

	/**
	 * 缩放,放大 、还原
	 * */

	public void onDoubleClick(MotionEvent e) {
		if (zoom < 1.0f) {
			if (zoom < 0.25f) {
				zoomTo(e, 0.6f);
				zoom = 0.6f;
				isZoomIn = true;
			} else if (zoom < 0.7f) {
				zoomTo(e, 0.35f);
				zoom = 2.0f;
				isZoomIn = true;
			}
		} else {
			zoomTo(e, 1.0f);
			zoom = 0.0f;
			isZoomIn = false;
		}
	}

	/**
	 * Maps the touch to picture pixels and keeps that point at the same fraction of the window.
	 * Example: picture 640×480 on a 1280×960 surface, touch at 640,480 gives point 320,240;
	 * multiple 0.6 gives a 384×288 window shifted by 128,96, so 128,96 to 512,384. Needs
	 * sourceRect set by refreshPosition.
	 */
	private void zoomTo(MotionEvent e, float multiple) {
		float pointX = e.getX() / surfaceWidth * picWidth;// 触屏点的位置(已转化为对应的照片的点)
		float pointY = e.getY() / surfaceHeight * picHeight;

		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = Math.round(picWidth * multiple);
		sourceRect.bottom = Math.round(picHeight * multiple);

		float midX = pointX * multiple;
		float midY = pointY * multiple;

		sourceRect.left += Math.round(pointX - midX);
		sourceRect.top += Math.round(pointY - midY);
		sourceRect.right += Math.round(pointX - midX);
		sourceRect.bottom += Math.round(pointY - midY);
		drawBitmap();
	}

	/**
	 * Converts a screen distance to picture pixels at the current zoom: on a 1280-wide surface
	 * with a 384-wide window, 100 screen pixels become 30.
	 */
	private float getRealX(float x) {
		return x / surfaceWidth
				* (sourceRect.right - sourceRect.left);
	}

	private float getRealY(float y) {
		return y / surfaceHeight
				* (sourceRect.bottom - sourceRect.top);
	}

	private PointF lastDownPoint;
	private boolean isZoomIn;

	/**
	 * Returns true when the drag was used to pan. onClick must have set lastDownPoint first, or
	 * movePic does nothing.
	 */
	public boolean onDrag(MotionEvent e) {
		if (isZoomIn) {
			PointF nowPoint = new PointF(getRealX(e.getX()),
					getRealY(e.getY()));
			movePic(nowPoint, lastDownPoint);
			lastDownPoint = nowPoint;
			return true;
		}
		return false;
	}

	public void onClick(MotionEvent e) {
		lastDownPoint = new PointF(getRealX(e.getX()),
				getRealY(e.getY()));
	}

	/**
	 * Moving the finger left or up shifts the window right or down, and the other way round,
	 * keeping its size and clamping it inside the picture. Example: picWidth 640, window 128–512,
	 * disX −200 gives 328–712, which is 72 past the edge, so it becomes 256–640.
	 */
	private void movePic(PointF now, PointF point) {
		if (lastDownPoint != null) {
			float disX = now.x - point.x;
			float disY = now.y - point.y;
			if (disX < 0) {
				if (sourceRect.right < picWidth) {
					sourceRect.left += Math.round(Math.abs(disX));
					sourceRect.right += Math.round(Math.abs(disX));
					if (sourceRect.right > picWidth) {
						sourceRect.left -= sourceRect.right
								- picWidth;
						sourceRect.right = picWidth;
					}
				}
			} else {
				if (sourceRect.left > 0) {
					sourceRect.left -= Math.round(Math.abs(disX));
					sourceRect.right -= Math.round(Math.abs(disX));
					if (sourceRect.left < 0) {
						sourceRect.right -= sourceRect.left;
						sourceRect.left = 0;
					}
				}
			}

			if (disY < 0) {
				if (sourceRect.bottom < picHeight) {
					sourceRect.top += Math.round(Math.abs(disY));
					sourceRect.bottom += Math.round(Math.abs(disY));
					if (sourceRect.bottom > picHeight) {
						sourceRect.top -= sourceRect.bottom
								- picHeight;
						sourceRect.bottom = picHeight;
					}
				}
			} else {
				if (sourceRect.top > 0) {
					sourceRect.top -= Math.round(Math.abs(disY));
					sourceRect.bottom -= Math.round(Math.abs(disY));
					if (sourceRect.top < 0) {
						sourceRect.bottom -= sourceRect.top;
						sourceRect.top = 0;
					}
				}
			}
			drawBitmap();
		}
	}

	private Thread videoThread;
	private byte[] cache = new byte[0];

	/**
	 * Runs while startThread is set and this thread is still the one in videoThread, so an older
	 * thread exits once a newer one replaces it.
	 */
	public class VideoThread implements Runnable {
		static final int FRAME_INFO_SIZE = 16;
		static final int VIDEO_BUF_SIZE = 100000;
		private int avIndex;

		/**
		 * @param avIndex
		 *            视频通道
		 */
		public VideoThread(int avIndex) {
			this.avIndex = avIndex;
		}

		@Override
		public void run() {
			Log.i("iii", "VideoThread-----------start------------------");

			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];

			int[] ActualFrameSize = new int[1];
			int[] ExpectedFrameSize = new int[1];
			int[] ActualFrameInfoSize = new int[1];
			initVideoDecoder();
			/**
			 * 播放
			 */
			while (startThread && videoThread == Thread.currentThread()) {
				int[] frameNumber = new int[1];
				// The buffer is zeroed before each receive.
				Arrays.fill(videoBuffer, (byte) 0);
				while (getOrSetQuality) {
					Log.i("iii", "in--getOrSetQuality-->out");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				int ret = AV_Method.avRecvFrameData2(avIndex, videoBuffer,
						VIDEO_BUF_SIZE, ActualFrameSize, ExpectedFrameSize,
						frameInfo, FRAME_INFO_SIZE, ActualFrameInfoSize,
						frameNumber);

				// An interrupt during this wait ends the thread.
				if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
					// 数据未就绪,稍后再取
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				} else if (ret == -20014) {
					Log.i("iii", "Can't resolved server's Domain name when connecting.(%d)");
				} else if (ret == -20013) {
					Log.i("iii", "[%s] Incomplete video frame number[%d]");
				} else if (ret == -20015 || ret == -20016 || ret == AVAPIs.AV_ER_INVALID_SID) {
					Log.i("iii", "reconnect in thread xx>>vvvvvvvvvvv");
					startThread = false;
					Constants.VIDEO_TIME_OUT = true;
					videoThread.interrupt();
					return;
				} else if (ret > 0) {
					startVideoDecoder(videoBuffer, ret);
					if (Constants.isRecord) {
						VideoUtil.saveRecordFile(videoBuffer, ret, frameInfo, handler);
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {

					}
				}
			}
		}
	}

	/**
	 * Implemented in native code; initVideoDecoder runs at the start of every video thread.
	 */
	public native int initVideoDecoder();

	public native int releaseVideoDecoder();

	public native int startAudioDecoder(byte[] data, int length);

	public native int startVideoDecoder(byte[] data, int length);

	private Thread audioThread;
	public boolean audioStartThread;

	/**
	 * 录音机
	 */
	private AudioRecord mAudioRecode;
	private Thread talkThread;
	private Thread talksendThread;
	/**
	 * 录音标志
	 */
	public boolean recodeStartThread;
	/**
	 * audioFrameInfo, audio_online_num, flags and camIndex are set by TalkThread and read by
	 * onDecAudio for each packet header.
	 */
	boolean senderAudio = false;
	byte[] audioFrameInfo;
	byte[] audio_online_num;
	byte flags;
	byte camIndex;

	/**
	 * The recorder and the read buffer are twenty times the minimum 8 kHz mono 16-bit buffer size.
	 */
	public class TalkThread implements Runnable {
		int bufferSize = 0;
		int FRAME_INFO_SIZE = 16;
		byte[] audioData;

		public TalkThread() {
			bufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			Log.i("iii", "--->>> talkthread bufferSize=" + bufferSize);
			mAudioRecode = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 20);
			audioData = new byte[bufferSize * 20];
			audio_online_num = new byte[1];
			audioFrameInfo = new byte[FRAME_INFO_SIZE];

		}

		@Override
		public void run() {
			AudioRecord recorder = mAudioRecode;
			// A missing or uninitialized recorder posts OPEN_TALK_FAILD without opening the speak
			// channel.
			if (recorder == null
					|| recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
				Log.i("iii", "STATE_UNINITIALIZED!!!!!!!!!!!!!!!!!!!");
				handler.sendMessage(handler.obtainMessage(CameraVideoView.OPEN_TALK_FAILD));
			} else {
				Log.i("iii", "talk--------avServStart" + " speakChannel: "
						+ currCamera.getSpeakChannel() + ",currCamera.getSessionId()="+currCamera.getSessionId());
				// avServStart is tried up to three times while it returns -20016 or AV_ER_TIMEOUT;
				// a non-negative result becomes the speak send channel.
				int ret = AVAPIs.avServStart(currCamera.getSessionId(), null,
						null, 5, 0, currCamera.getSpeakChannel());
				if ((ret == -20016)
						|| (ret == AVAPIs.AV_ER_TIMEOUT)) {
					ret = AVAPIs.avServStart(currCamera.getSessionId(), null,
							null, 5, 0, currCamera.getSpeakChannel());
				}
				if ((ret == -20016)
						|| (ret == AVAPIs.AV_ER_TIMEOUT)) {
					ret = AVAPIs.avServStart(currCamera.getSessionId(), null,
							null, 5, 0, currCamera.getSpeakChannel());
				}
				if (ret < 0) {
					handler.sendMessage(handler.obtainMessage(CameraVideoView.OPEN_TALK_FAILD));
					Log.i("iii", "talk--------ret: " + ret);
				} else {
					// Stored so onDecAudio sends packets on this channel.
					currCamera.setSpeakChannelSend(ret);

					Log.i("iii", "talk--------ret: " + ret);
					if (ret < 0) {
						handler.sendMessage(handler.obtainMessage(CameraVideoView.OPEN_TALK_FAILD));
					} else {
						handler.sendMessage(handler
								.obtainMessage(CameraVideoView.SHOW_AUDIO_VIEW));
						int recode = 0;
						// Header values are set before recording starts, so the first encoded
						// packet already has them.
						audio_online_num[0] = 1;
						camIndex = 0;
						flags = 2;
						recorder.startRecording();
						// Each read is amplified exactly as in audioReady, then passed to the
						// native encoder. The loop ends only when stopTalkThread clears
						// recodeStartThread.
						while (recodeStartThread) {
							recode = recorder.read(audioData, 0,
									bufferSize * 20);
							if (recode > 0) {

								for (int kk = 0; kk + 1 < recode; kk += 2) {
									int sample = (short) ((audioData[kk] & 0xff) | (audioData[kk + 1] << 8)) * 2;
									sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
									audioData[kk] = (byte) sample;
									audioData[kk + 1] = (byte) (sample >> 8);
								}
								startAudioEncode(audioData, recode);
							}
						}
					}
				}

			}
		}

	}

	public native int startAudioEncode(byte[] data, int length);

}
