/*
 * Exercises the main screen's camera list and the four ways to add a camera: manual entry, LAN
 * search, WiFi setup and QR scan, each through Robolectric-built activities. setUp writes a device
 * properties file listing three camera UIDs, points the tutk.devices system property at it and
 * reinitialises IOTC. It then waits for leftover online checks on AsyncTask's serial executor and
 * stores an empty UserInfo for tom as LASTUSER. Tests reach each add screen from the home_add
 * popup through fromPopup or scanFromPopup. Background work is awaited with waitFor, and stored
 * cameras are read back through cameras().
 */
package com.gartezo.wifisecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.IpcManAdd;
import com.gartezo.wifisecu.activity.IpcWifiAdd;
import com.gartezo.wifisecu.activity.LanSearchActivity;
import com.gartezo.wifisecu.activity.LanSearchAdd;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.ScanQRActivity;
import com.gartezo.wifisecu.activity.TelroTorActivity;
import com.gartezo.wifisecu.fragment.IpcFragment;
import com.gartezo.wifisecu.util.AES;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Camera list with online state, and the four ways to add a camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddTest {
	/**
	 * These three 20-character UIDs are written to the device file. FRONT and GARDEN are written
	 * with admin and GARAGE with 888888, the same values the tests later enter as passwords.
	 */
	private static final String FRONT = "ABCD1234EFGH5678IJKL";
	private static final String GARDEN = "MNOP9012QRST3456UVWX";
	private static final String GARAGE = "YZAB7890CDEF1234GHIJ";

	private Application app;
	private ActivityController<TelroTorActivity> main;
	/**
	 * Path of the device file from setUp, kept so the WiFi test can point tutk.devices back at it
	 * after swapping in an empty file.
	 */
	private String devices;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// This local variable hides the field of the same name; the field only receives its path
		// below.
		File devices = File.createTempFile("devices", ".properties");
		devices.deleteOnExit();
		Files.write(devices.toPath(), (FRONT + "=admin,Front door\n" + GARDEN + "=admin,Garden\n"
				+ GARAGE + "=888888,Garage\n").getBytes());
		System.setProperty("tutk.devices", devices.getPath());
		this.devices = devices.getPath();
		// Called after the property is set, the same order the WiFi test keeps when it swaps
		// device files.
		IOTCAPIs.IOTC_Initialize2(0);
		// online checks that list rows of an earlier test left running end (onPostExecute sets
		// onLineLise) before that state is reset
		FutureTask<Void> earlier = new FutureTask<>(() -> null);
		// A no-op task on the serial executor completes only after every task queued before it.
		// get() therefore returns once the earlier rows' checks have run, or throws
		// TimeoutException after 20 s. The idle that follows delivers their onPostExecute on the
		// main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(earlier);
		earlier.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		IpcFragment.onLineLise = null;
		// logged in as LoginActivity leaves it: LASTUSER set, the user's info stored under it
		LoginActivity.LASTUSER = "tom";
		// cameras() stays null from here until an add succeeds, as the QR share test asserts.
		UserInfoUtil.saveUserInfo(app, "tom", new UserInfo());
	}

	@Test
	public void manualAddListsCamerasWithOnlineState() throws Exception {
		// With no cameras stored, the add_ipc_view placeholder is shown; after two adds and a
		// pause/resume it is gone.
		main = Robolectric.buildActivity(TelroTorActivity.class).setup();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.add_ipc_view).getVisibility());

		addManually(FRONT, "Front");
		// This UID is not in the device file, so its row is expected to end up offline with
		// preview disabled.
		addManually("AAAAAAAAAAAAAAAAAAAA", "Lost");
		// The test relies on pause/resume to make the main screen show the newly stored cameras.
		main.pause().resume();

		assertEquals(View.GONE, main.get().findViewById(R.id.add_ipc_view).getVisibility());
		ListView list = main.get().findViewById(R.id.ipc_list);
		// the state icon is empty until the row's online check has set it
		waitFor(() -> list.getChildCount() == 2 && checked(list.getChildAt(0)) && checked(list.getChildAt(1)));
		assertRow(list.getChildAt(0), "Front", R.drawable.camera_item_online, true);
		assertRow(list.getChildAt(1), "Lost", R.drawable.camera_item_offline, false);
	}

	@Test
	public void manualAddRefusesEmptyFieldsAndDuplicateUid() {
		// Starts from an empty, non-null camera list so the count can be asserted as 1 at the end.
		UserInfo info = new UserInfo();
		info.setCameraList(new java.util.LinkedList<>());
		UserInfoUtil.saveUserInfo(app, "tom", info);
		IpcManAdd add = Robolectric.setupActivity(IpcManAdd.class);
		// With every field empty the toast is wifi_ssid_passwd_error; with a UID and password but
		// no name, it is setting_new_passwd_error.
		add.findViewById(R.id.man_add_bt).performClick();
		assertEquals(app.getString(R.string.wifi_ssid_passwd_error), ShadowToast.getTextOfLatestToast());
		setText(add, R.id.add_man_uid, FRONT);
		setText(add, R.id.add_man_passwd, "admin");
		add.findViewById(R.id.man_add_bt).performClick();
		assertEquals(app.getString(R.string.setting_new_passwd_error), ShadowToast.getTextOfLatestToast());
		setText(add, R.id.add_man_name, "Front");
		add.findViewById(R.id.man_add_bt).performClick();
		assertTrue(add.isFinishing());

		IpcManAdd again = Robolectric.setupActivity(IpcManAdd.class);
		// The lower-cased UID still counts as the same camera. The screen stays open and only one
		// camera ends up stored.
		setText(again, R.id.add_man_uid, FRONT.toLowerCase());
		setText(again, R.id.add_man_passwd, "admin");
		setText(again, R.id.add_man_name, "Twice");
		again.findViewById(R.id.man_add_bt).performClick();
		assertEquals(app.getString(R.string.add_uid_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertEquals(1, cameras().size());
	}

	@Test
	public void lanSearchListsCamerasMarksAddedOneAndAdds() throws Exception {
		main = Robolectric.buildActivity(TelroTorActivity.class).setup();
		addManually(FRONT, "Front");
		// LAN search is opened after FRONT is stored, so that row can be marked as already added.
		LanSearchActivity lan = Robolectric.buildActivity(LanSearchActivity.class, fromPopup(R.id.add_lan_image))
				.setup().get();
		ListView list = lan.findViewById(R.id.ipc_lan_list);
		// Three rows appear: the three UIDs of the device file, each reported at 127.0.0.1.
		waitFor(() -> list.getChildCount() == 3);
		// The header shows 2 of 3, matching the two cameras found that are not yet stored, since
		// FRONT already is.
		String found = app.getString(R.string.ipc_settings_search_device) + "(2/3)";
		assertEquals(found, ((TextView) lan.findViewById(R.id.lan_search_text)).getText().toString());
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();	// the rows are drawn again
		shadowOf(Looper.getMainLooper()).idle();
		// The header must still read 2/3 after the rows are redrawn.
		assertEquals(found, ((TextView) lan.findViewById(R.id.lan_search_text)).getText().toString());
		String[] uids = {FRONT, GARDEN, GARAGE};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(uids[i], ((TextView) row.findViewById(R.id.lan_search_uid)).getText().toString());
			assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.lan_search_ip)).getText().toString());
			// Row 0, FRONT, shows lan_search_camera_off; the rows not yet added show
			// lan_search_camera_on.
			assertEquals(i == 0 ? R.drawable.lan_search_camera_off : R.drawable.lan_search_camera_on,
					drawableOf(row.findViewById(R.id.lan_search_state)));
		}
		// Clicking the already added camera only toasts ipc_settings_search_exist and starts
		// nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(app.getString(R.string.ipc_settings_search_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lan).getNextStartedActivity());

		// Clicking GARAGE starts LanSearchAdd with its UID already filled in.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(lan).getNextStartedActivity();
		LanSearchAdd add = Robolectric.buildActivity(LanSearchAdd.class, next).setup().get();
		assertEquals(GARAGE, ((TextView) add.findViewById(R.id.add_lan_uid)).getText().toString());
		setText(add, R.id.add_lan_name, "Garage");
		setText(add, R.id.add_lan_passwd, "888888");
		add.findViewById(R.id.lan_add_bt).performClick();
		assertTrue(add.isFinishing());

		// Back on the main screen, the list holds FRONT and then Garage, in the order they were
		// added.
		main.pause().resume();
		ListView cams = main.get().findViewById(R.id.ipc_list);
		waitFor(() -> cams.getChildCount() == 2);
		assertEquals("Garage", ((TextView) cams.getChildAt(1).findViewById(R.id.camera_name)).getText().toString());
	}

	@Test
	public void wifiAddAddsTheAnnouncedCamera() throws Exception {
		// Two scan results, one WPA2 and one open, fill the WiFi list; the first is preselected
		// into the SSID field.
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		ScanResult cafe = new ScanResult();
		cafe.SSID = "Cafe";
		cafe.capabilities = "[ESS]";
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home, cafe));
		main = Robolectric.buildActivity(TelroTorActivity.class).setup();
		IpcWifiAdd wifi = Robolectric.buildActivity(IpcWifiAdd.class, fromPopup(R.id.add_wifi_image)).setup().get();
		ListView list = wifi.findViewById(R.id.wifi_list);
		waitFor(() -> list.getChildCount() == 2);

		// no camera answers: cancelling the wait frees the port for the next try
		System.setProperty("tutk.devices", File.createTempFile("none", ".properties").getPath());
		// With the empty device file now read, no camera answers, so the add dialog keeps waiting
		// until it is cancelled.
		IOTCAPIs.IOTC_Initialize2(0);
		setText(wifi, R.id.add_wifi_passwd, "secret");
		wifi.findViewById(R.id.wifi_add).performClick();
		// The listener runs on a background thread the test has no handle to, so listening() finds
		// it through thread stacks.
		waitFor(CameraAddTest::listening);
		ShadowDialog.getLatestDialog().findViewById(R.id.ipc_add_cancel).performClick();
		waitFor(() -> !listening());
		// Binding port 8888 succeeds only if the cancelled listener released it; otherwise a
		// BindException fails the test.
		new DatagramSocket(8888).close();
		// Restores the three-camera file so that the next attempt gets an answer.
		System.setProperty("tutk.devices", devices);
		IOTCAPIs.IOTC_Initialize2(0);

		assertEquals("HomeNet", ((EditText) wifi.findViewById(R.id.add_wifi_ssid)).getText().toString());
		// Clicking the second row replaces the SSID field's text with Cafe.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("Cafe", ((EditText) wifi.findViewById(R.id.add_wifi_ssid)).getText().toString());

		setText(wifi, R.id.add_wifi_passwd, "secret");
		wifi.findViewById(R.id.wifi_add).performClick();
		// Waits until a camera is stored and the result dialog shows its OK button; the stored
		// camera is expected to be FRONT.
		waitFor(() -> cameras() != null && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ipc_add_ok) != null);
		assertEquals(FRONT, cameras().get(0).getUid());
		assertEquals(app.getString(R.string.add_result_success),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ipc_add_result)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ipc_add_ok).performClick();
		assertTrue(wifi.isFinishing());
	}

	@Test
	public void qrFrameWithUidOpensManualAddFilled() throws Exception {
		main = Robolectric.buildActivity(TelroTorActivity.class).setup();
		// The QR screen is started for a result. The test builds it from that same intent and
		// later hands its result back to the main screen.
		ShadowActivity.IntentForResult scan = scanFromPopup();
		ScanQRActivity qr = Robolectric.buildActivity(ScanQRActivity.class, scan.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) qr.findViewById(R.id.scan_qr_preview))
				.getFakeSurfaceHolder();
		// Robolectric's surface holder does not fire its callbacks, so surfaceCreated is called on
		// each one here, before the camera field is read.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(qr, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame decodes to nothing and leaves the screen open; a frame carrying GARDEN's
		// QR code finishes it with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(qr.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(GARDEN, size.width, size.height));
		assertTrue(qr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());

		// Passing the result to the main screen makes it start IpcManAdd with the scanned UID in
		// the UID field.
		shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
		IpcManAdd add = Robolectric.buildActivity(IpcManAdd.class, shadowOf(main.get()).getNextStartedActivity())
				.setup().get();
		assertEquals(GARDEN, ((EditText) add.findViewById(R.id.add_man_uid)).getText().toString());
	}

	@Test
	public void qrShareTextAddsCameraForNewUserAndExpiredIsRefused() {
		main = Robolectric.buildActivity(TelroTorActivity.class).setup();
		ShadowActivity.IntentForResult scan = scanFromPopup();
		// A code that decrypts to a UID and password with no time stamp is refused with
		// add_result_failed, and nothing is stored.
		shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", AES.encrypt(GARAGE + "_888888")));
		assertEquals(app.getString(R.string.add_result_failed), ShadowToast.getTextOfLatestToast());
		assertNull(cameras());

		scan = scanFromPopup();
		shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", shareText(GARAGE, 3 * 3600 * 1000L)));
		assertEquals(app.getString(R.string.add_result_qr_error), ShadowToast.getTextOfLatestToast());
		assertNull(cameras());

		scan = scanFromPopup();
		shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", shareText(GARAGE, 60 * 1000L)));
		assertEquals(app.getString(R.string.add_result_success), ShadowToast.getTextOfLatestToast());
		// The shared camera is stored under the name shareIpc, with the password the code carried.
		assertEquals("shareIpc", cameras().get(0).getName());
		assertEquals("888888", cameras().get(0).getPassword());
		main.pause().resume();
		ListView cams = main.get().findViewById(R.id.ipc_list);
		// The list is visible after resume, now that a camera exists.
		assertEquals(View.VISIBLE, cams.getVisibility());
	}

	/** The share text as IpcSettings makes it, stamped ageMs ago. */
	private static String shareText(String uid, long ageMs) {
		// The fixed GMT+5:00 zone keeps the stamp independent of the machine's zone. For example,
		// ageMs 60000 stamps one minute before now, and the result is encrypted as
		// uid_888888_stamp.
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+5:00"));
		return AES.encrypt(uid + "_888888_" + f.format(new Date(System.currentTimeMillis() - ageMs)));
	}

	/** An NV21 preview frame showing a QR code of text (blank for null). */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for example,
		// 640x480 gives 307200 + 153600 = 460800. Filling with 128 leaves the chroma neutral.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// QRCodeWriter scales the code to w by h. Only the luma plane is written, with dark
		// modules as 0 and light as 255, so null text leaves a plain white frame.
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				nv21[y * w + x] = (byte) (m != null && m.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	/**
	 * Requires main to be set up. Opens the home_add popup, clicks the chosen entry and returns
	 * the intent the main screen started, for the caller to build the target activity from.
	 */
	private Intent fromPopup(int id) {
		main.get().findViewById(R.id.home_add).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		return shadowOf(main.get()).getNextStartedActivity();
	}

	private ShadowActivity.IntentForResult scanFromPopup() {
		main.get().findViewById(R.id.home_add).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_qr_image)
				.performClick();
		// The QR entry starts its screen for a result, so the intent is read from the for-result
		// queue. Checking the target here makes a wrong entry fail early.
		ShadowActivity.IntentForResult scan = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(ScanQRActivity.class.getName(), scan.intent.getComponent().getClassName());
		return scan;
	}

	private void addManually(String uid, String name) {
		IpcManAdd add = Robolectric.buildActivity(IpcManAdd.class, fromPopup(R.id.add_manual_image)).setup().get();
		setText(add, R.id.add_man_uid, uid);
		setText(add, R.id.add_man_name, name);
		setText(add, R.id.add_man_passwd, "admin");
		add.findViewById(R.id.man_add_bt).performClick();
		// Each manual add must succeed, so callers can rely on the camera being stored.
		assertEquals(app.getString(R.string.add_result_success), ShadowToast.getTextOfLatestToast());
	}

	private List<com.gartezo.wifisecu.util.Camera> cameras() {
		// Reads tom's stored info again on every call; the camera list can be null when none has
		// been stored.
		return UserInfoUtil.getUserInfo(app, "tom").getCameraList();
	}

	private void assertRow(View row, String name, int stateIcon, boolean previewEnabled) {
		assertEquals(name, ((TextView) row.findViewById(R.id.camera_name)).getText().toString());
		assertEquals(stateIcon, drawableOf(row.findViewById(R.id.camera_state)));
		assertEquals(previewEnabled, row.findViewById(R.id.camera_preview).isEnabled());
	}

	/** The WiFi add screen's UDP listener waits in receive for the camera on port 8888. */
	private static boolean listening() {
		// A thread matches only when its own live stack has both a frame in IpcWifiAdd$UdpHelper
		// and a frame named receive, so a receive on some other thread does not count.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().isAlive()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("IpcWifiAdd$UdpHelper"))
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("receive")));
	}

	private static boolean checked(View row) {
		// A row counts as checked once its state icon has a drawable and the loading view is no
		// longer shown.
		return ((ImageView) row.findViewById(R.id.camera_state)).getDrawable() != null
				&& !row.findViewById(R.id.camera_loading).isShown();
	}

	private static int drawableOf(View image) {
		// Returns the resource id the drawable was created from, so icons can be compared as
		// R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times, each time sleeping 20 ms and advancing the main looper by 20 ms,
		// about 5 s in all. The sleep lets background threads progress, and the looper advance
		// delivers what they post. The final check turns a timeout into an assertion failure.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}
}
