/*
 * Robolectric tests of the live view with two cameras, plus the fixture and helpers that
 * GalleryTest imports. setUpCameras increments a run counter to make fresh UIDs, writes the
 * devices file and points the tutk.devices property at it, initializes IOTC, saves a logged-in
 * user holding both cameras, and builds the home activity. openLive waits for a list row to come
 * online and builds CameraVideoView from the intent its preview starts. Frames and audio arrive on
 * other threads, so checks go through waitFor, which advances both the main looper and real time.
 * Picture checks read the bitmap held by VideoView's singleton; audio checks decode mu-law with
 * ulaw and compare the result with the tones.
 */
package com.gartezo.wifisecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.CameraVideoView;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.TelroTorActivity;
import com.gartezo.wifisecu.activity.VideoView;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.IOTC_Method;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.gartezo.wifisecu.util.VideoUtil;
import com.tutk.IOTC.SimCameras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Live view, opened from the camera list of two online cameras. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/** New UIDs for each test, so no test meets a stream an earlier one left running. */
	static String uid0, uid1;
	/**
	 * Counts setUpCameras calls for the whole JVM; run 3 gives "LIVE00000003CAMERA00" and
	 * "LIVE00000003CAMERA01".
	 */
	static int run;
	/**
	 * Reset by every setUpCameras call and read statically by GalleryTest.
	 */
	static Application app;
	static ActivityController<TelroTorActivity> home;

	@Before
	public void setUp() throws Exception {
		// The stored password of camera 1 matches its device password here.
		setUpCameras("pw1");
	}

	/** Two cameras in the stand-in, both stored for a logged-in user; camera 1 with this password. */
	static void setUpCameras(String storedPassword1) throws Exception {
		run++;
		uid0 = String.format("LIVE%08dCAMERA00", run);
		uid1 = String.format("LIVE%08dCAMERA01", run);
		File devices = File.createTempFile("devices", ".properties");
		// Each line maps a UID to "password,name": camera 0 is pw0/Porch and camera 1 is
		// pw1/Garage. The password stored for the user can differ, as in the wrong-password test.
		Files.write(devices.toPath(), (uid0 + "=pw0,Porch\n" + uid1 + "=pw1,Garage\n").getBytes());
		// Set before initIOTC, and with a new file each call, so each run's UIDs are the ones
		// listed.
		System.setProperty("tutk.devices", devices.getPath());
		IOTC_Method.getInstance().initIOTC();
		app = RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.setCameraList(new ArrayList<>(Arrays.asList(camera(uid0, "Porch", "pw0"), camera(uid1, "Garage", storedPassword1))));
		info.setPasswd("secret");
		// Both the static last user and the saved last user are set, so the home screen opens as
		// alice without going through login.
		LoginActivity.LASTUSER = "alice";
		UserInfoUtil.saveUserInfo(app, "alice", info);
		UserInfoUtil.saveLastUser(app, "alice");
		// Built after the user is saved, so its camera list shows Porch and Garage.
		home = Robolectric.buildActivity(TelroTorActivity.class).setup();
	}

	private static Camera camera(String uid, String name, String password) {
		Camera c = new Camera();
		c.setUid(uid);
		c.setName(name);
		c.setPassword(password);
		c.setSessionId(-51);
		c.setAvChannel(-51);
		return c;
	}

	/**
	 * Checks before each round and runs at most 100 rounds, each advancing the main looper clock
	 * by 50 ms and sleeping 50 ms so other threads can progress; after about 5 s the final assert
	 * fails. A condition that is already true returns without idling.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Turns a list position into a child index by subtracting the first visible position;
	 * getChildAt gives null for a row that is not laid out, which openLive checks for.
	 */
	static View row(int position) {
		ListView list = home.get().findViewById(R.id.ipc_list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the list row's preview once the camera shows online; the live view as it starts. */
	static ActivityController<CameraVideoView> openLive(int position) throws Exception {
		// An enabled preview is taken to mean the camera is online and can be opened.
		waitFor(() -> row(position) != null && row(position).findViewById(R.id.camera_preview).isEnabled());
		row(position).findViewById(R.id.camera_preview).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(CameraVideoView.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraVideoView.class, intent).setup();
	}

	static Bitmap picture() {
		return VideoView.getTnstance().getBitmap();
	}

	/**
	 * Playing needs all three: the play/pause button enabled, a picture decoded, and the loading
	 * view gone.
	 */
	static boolean playing(Activity live) {
		return live.findViewById(R.id.play_pause_video).isEnabled() && picture() != null
				&& live.findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	/** Colours along the first row of the picture. */
	static Set<Integer> colours(Bitmap b) {
		// Distinct ARGB values of row 0; the two cameras are told apart this way, and Garage's row
		// has exactly 2.
		Set<Integer> set = new HashSet<>();
		for (int x = 0; x < b.getWidth(); x++) {
			set.add(b.getPixel(x, 0));
		}
		return set;
	}

	/** A later frame whose first row differs: the picture moves. */
	static boolean newFrameSince(Bitmap old) {
		Bitmap now = picture();
		// The same width is required, so a picture at another quality does not count as a new
		// frame.
		return now != null && now.getWidth() == old.getWidth() && !Arrays.equals(row0(now), row0(old));
	}

	static int[] row0(Bitmap b) {
		int[] row = new int[b.getWidth()];
		// Stride equal to the width, reading one row starting at (0, 0).
		b.getPixels(row, 0, b.getWidth(), 0, 0, b.getWidth(), 1);
		return row;
	}

	/** G.711 mu-law byte to its 16-bit sample. */
	static int ulaw(byte b) {
		// Complements the byte, then bits 0 to 3 form the mantissa, bits 4 to 6 the exponent and
		// bit 7 the sign. For 0xFF, u is 0 and t is 132, giving 0. For 0x00, u is 0xFF and t is
		// 252 << 7 = 32256, and the set sign gives 132 - 32256 = -32124.
		int u = ~b & 0xff;
		int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	/** The microphone's sample i: a 500 Hz tone of amplitude 100. */
	static short mic(int i) {
		// The period is 16 samples, so 500 Hz means 8000 samples a second; i = 4 gives sin(π/2),
		// which is 100.
		return (short) Math.round(100 * Math.sin(2 * Math.PI * i / 16));
	}

	/** Back from the live view: the stream stops, the screen closes, the list comes back. */
	static void close(ActivityController<CameraVideoView> live) throws Exception {
		// Only the back button is tapped; the lifecycle is run down once the screen finishes, and
		// the home screen is resumed so its list refreshes.
		live.get().findViewById(R.id.video_back).performClick();
		waitFor(() -> live.get().isFinishing());
		live.pause().stop().destroy();
		home.pause().resume();
	}

	@Test
	public void liveViewPlaysPausesSwitchesCamerasAndSetsQuality() throws Exception {
		ActivityController<CameraVideoView> controller = openLive(0);
		CameraVideoView live = controller.get();
		waitFor(() -> playing(live));
		assertEquals("Porch", text(live, R.id.video_name));
		Bitmap first = picture();
		assertEquals(640, first.getWidth());
		assertEquals(480, first.getHeight());
		waitFor(() -> newFrameSince(first));
		// A new live view starts at SD quality.
		waitFor(() -> "SD".equals(text(live, R.id.video_quality)));

		// On the first camera, left does not switch and only shows a toast.
		live.findViewById(R.id.left_video).performClick();
		assertEquals(app.getString(R.string.ipc_first_camera), ShadowToast.getTextOfLatestToast());

		live.findViewById(R.id.video_quality).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ipc_quality_hd).performClick();
		waitFor(() -> "HD".equals(text(live, R.id.video_quality)));
		assertEquals(app.getString(R.string.ipc_set_quality_succ), ShadowToast.getTextOfLatestToast());
		// HD gives 1280x720 pictures, against the SD 640x480.
		waitFor(() -> picture().getWidth() == 1280 && picture().getHeight() == 720);

		live.findViewById(R.id.play_pause_video).performClick();
		// Pausing shows a dialog; the check starts once it has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Bitmap paused = picture();
		Thread.sleep(400);
		// Identity, not equality: while paused the singleton keeps the very same bitmap object.
		assertTrue(paused == picture());
		live.findViewById(R.id.play_pause_video).performClick();
		waitFor(() -> playing(live) && newFrameSince(paused));

		Set<Integer> porch = colours(picture());
		live.findViewById(R.id.right_video).performClick();
		// Switching to Garage goes back to a 640-wide picture and shows its own two-colour first
		// row.
		waitFor(() -> "Garage".equals(text(live, R.id.video_name)) && playing(live) && !colours(picture()).equals(porch)
				&& colours(picture()).size() == 2 && picture().getWidth() == 640);
		live.findViewById(R.id.right_video).performClick();
		assertEquals(app.getString(R.string.ipc_last_camera), ShadowToast.getTextOfLatestToast());

		close(controller);
		// After closing, a cached picture exists for camera 1, the last one viewed.
		assertNotNull(VideoUtil.getCameraCache(uid1));
		// Once the list is back, row 1's camera_icon must be hidden.
		waitFor(() -> row(1) != null && row(1).findViewById(R.id.camera_icon).getVisibility() == View.GONE);
	}

	@Test
	public void wrongStoredPasswordAsksForANewOneThenPlays() throws Exception {
		// Calling it again replaces the setUp fixture and increments run, so camera 1 gets new
		// UIDs with a stored password that the device does not accept.
		setUpCameras("old-password");
		ActivityController<CameraVideoView> controller = openLive(1);
		CameraVideoView live = controller.get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ipc_new_passwd_edittext) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ipc_new_passwd_edittext)).setText("pw1");
		dialog.findViewById(R.id.ipc_new_passwd_ok).performClick();
		waitFor(() -> playing(live));
		// Entering the right password also stores it for camera position 1.
		assertEquals("pw1", CameraUtil.getCameraFromPostion(app, 1).getPassword());
		close(controller);
	}

	@Test
	public void listenPlaysCameraAudioAndTalkSendsTheMicrophone() throws Exception {
		ActivityController<CameraVideoView> controller = openLive(0);
		CameraVideoView live = controller.get();
		waitFor(() -> playing(live));

		List<byte[]> played = new CopyOnWriteArrayList<>();
		// Collects every buffer written to any AudioTrack while listening.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
		ShadowAudioTrack.addAudioDataListener(listener);
		live.findViewById(R.id.ipc_monitor).performClick();
		waitFor(() -> {
			// Waits until the view's own track plays and its playback head has moved, so some
			// audio has gone through.
			AudioTrack track = ReflectionHelpers.getField(VideoView.getTnstance(), "mAudioTrack");
			return track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
					&& track.getPlaybackHeadPosition() > 0;
		});
		ShadowAudioTrack.removeAudioDataListener(listener);
		// each played sample is twice a sample of the camera's tone
		byte[] tone = ReflectionHelpers.callStaticMethod(SimCameras.class, "audio", ReflectionHelpers.ClassParameter.from(long.class, 0L));
		Set<Integer> doubled = new HashSet<>();
		for (byte b : tone) {
			doubled.add(2 * ulaw(b));
		}
		assertFalse(played.isEmpty());
		for (byte[] pcm : played) {
			for (int i = 0; i + 1 < pcm.length; i += 2) {
				// Each 16-bit little-endian sample must be twice some decoded tone sample.
				assertTrue(doubled.contains((int) (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
			}
		}

		// the microphone gives 20 ms (160 samples) a read, which makes one 160-byte packet
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				SystemClock.sleep(20);
				int n = Math.min(size, 320);
				for (int i = 0; i < n / 2; i++) {
					data[offset + 2 * i] = (byte) mic(i);
					data[offset + 2 * i + 1] = (byte) (mic(i) >> 8);
				}
				return n;
			}
		});
		View talk = live.findViewById(R.id.talkView);
		assertTrue(talk.performLongClick());
		// Polls until the camera has received talk bytes; the last packet must be 160 mu-law
		// bytes.
		waitFor(() -> SimCameras.talkBytes(uid0) > 0);
		byte[] sent = SimCameras.lastTalk(uid0);
		assertEquals(160, sent.length);
		for (int i = 0; i < sent.length; i++) {
			// Mu-law quantization allows an error of up to 16 against the doubled mic sample.
			assertEquals(2 * mic(i), ulaw(sent[i]), 16);	// the sample doubled
		}
		ShadowLooper.idleMainLooper();
		// The talk indicator only changes once the main looper runs.
		assertEquals(View.VISIBLE, live.findViewById(R.id.ipc_talk_img).getVisibility());
		long now = SystemClock.uptimeMillis();
		// Lifting the finger ends talking: the indicator hides and the recording thread flag
		// clears.
		talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, live.findViewById(R.id.ipc_talk_img).getVisibility());
		assertFalse(VideoView.getTnstance().recodeStartThread);
		// Resets the audio source so it does not carry over into later tests.
		ShadowAudioRecord.clearSource();

		// A full back press, down and then up.
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(live.isFinishing());	// the stop task closes the screen once the stream has stopped
		waitFor(() -> live.isFinishing());
		controller.pause().stop().destroy();
		home.pause().resume();
	}
}
