/*
 * Covers the settings screens reached from the main screen's second camera row: setting choices,
 * failure reporting, QR sharing, renaming, password change, version and SD formatting, date, time
 * and zone, and deletion. setUp writes a two-camera device file, points tutk.devices at it and
 * initialises IOTC through IOTC_Method. It then stores user alice with both cameras as the last
 * user. openSettings builds the main screen, clicks the row's settings control and waits for the
 * camera to be read. Each following screen is built from the intent the previous one started,
 * mostly via next. waitFor alternates looper idling with sleeps for work done off the main thread.
 */
package com.gartezo.wifisecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.EditIpcPasswd;
import com.gartezo.wifisecu.activity.IpcDeviceInfo;
import com.gartezo.wifisecu.activity.IpcSettings;
import com.gartezo.wifisecu.activity.IpcTimeSettings;
import com.gartezo.wifisecu.activity.IpcTimeZones;
import com.gartezo.wifisecu.activity.IpcVersion;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.TelroTorActivity;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.IOTC_Method;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.gartezo.wifisecu.util.VideoUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.IOTC.AVAPIs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Camera settings on the second of two cameras, opened from the camera list. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * UIDs that are written to the device file and stored as alice's cameras: Porch at position 0
	 * and Garage at position 1.
	 */
	private static final String UID0 = "SETTINGS0000000CAM00", UID1 = "SETTINGS0000000CAM01";
	private Application app;
	private ActivityController<TelroTorActivity> home;

	@Before
	public void setUp() throws Exception {
		File devices = File.createTempFile("devices", ".properties");
		Files.write(devices.toPath(), (UID0 + "=pw0,Porch\n" + UID1 + "=pw1,Garage\n").getBytes());
		System.setProperty("tutk.devices", devices.getPath());
		IOTC_Method.getInstance().initIOTC();
		app = RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.setCameraList(new ArrayList<>(Arrays.asList(camera(UID0, "Porch", "pw0"), camera(UID1, "Garage", "pw1"))));
		login("alice", info);
	}

	/**
	 * Builds a camera entry as stored in UserInfo, with the session id and AV channel preset to
	 * -51.
	 */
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
	 * Stores info under user with the password secret, and records that user both as
	 * LoginActivity.LASTUSER and through saveLastUser. The QR test calls this again to switch from
	 * alice to bob.
	 */
	private void login(String user, UserInfo info) {
		info.setPasswd("secret");
		LoginActivity.LASTUSER = user;
		UserInfoUtil.saveUserInfo(app, user, info);
		UserInfoUtil.saveLastUser(app, user);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s in all; each check comes after the main looper has
		// been idled.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private ListView cameraList() {
		return home.get().findViewById(R.id.ipc_list);
	}

	/**
	 * Gets the row from the adapter rather than from the list's children, so it does not depend on
	 * the ListView having laid out its rows.
	 */
	private String listedName(int position) {
		ListView list = cameraList();
		return text(list.getAdapter().getView(position, null, list), R.id.camera_name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The camera list row's settings control, then the settings screen once it has read the camera. */
	private IpcSettings openSettings(int position) throws Exception {
		home = Robolectric.buildActivity(TelroTorActivity.class).setup();
		ListView list = cameraList();
		// Builds the row through the adapter, as listedName does, and clicks its settings control.
		list.getAdapter().getView(position, null, list).findViewById(R.id.camera_settings).performClick();
		IpcSettings s = Robolectric.buildActivity(IpcSettings.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		// The record text stays empty until the screen has read the camera, so waiting for it
		// means the read has finished.
		waitFor(() -> !text(s, R.id.ipc_settings_record_text).isEmpty());
		return s;
	}

	/**
	 * Asserts the started class before building it, so a wrong navigation fails here rather than
	 * later in a view lookup.
	 */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Opens a setting's popup, picks one entry, waits for the popup to close, then checks the
	 * success toast and the text shown in shownId.
	 */
	private void choose(IpcSettings s, int row, int button, int shownRes, int shownId) throws Exception {
		s.findViewById(row).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(button).performClick();
		waitFor(() -> !pop.isShowing());
		assertEquals(app.getString(R.string.ipc_settings_operate_success), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(shownRes), text(s, shownId));
	}

	@Test
	public void settingsShowTheCameraAndKeepWhatIsSet() throws Exception {
		IpcSettings s = openSettings(1);
		assertEquals("Garage", text(s, R.id.ipc_settings_name));
		assertEquals("Normal", text(s, R.id.ipc_settings_overturn_text));
		assertEquals("Medium", text(s, R.id.ipc_settings_motion_text));
		assertEquals("Full-time recording", text(s, R.id.ipc_settings_record_text));
		choose(s, R.id.ipc_settings_overturn, R.id.overturn_vertical, R.string.ipc_settings_overturn_vertical, R.id.ipc_settings_overturn_text);
		choose(s, R.id.ipc_settings_motion, R.id.motion_high, R.string.ipc_settings_motion_high, R.id.ipc_settings_motion_text);
		choose(s, R.id.ipc_settings_record, R.id.record_alarm, R.string.ipc_settings_record_alarm, R.id.ipc_settings_record_text);
		s.finish();

		// Reopening with the same intent reads the camera again, so the values shown come from the
		// camera rather than from the old screen.
		IpcSettings again = Robolectric.buildActivity(IpcSettings.class, s.getIntent()).setup().get();
		waitFor(() -> "Alarm recording".equals(text(again, R.id.ipc_settings_record_text)));
		assertEquals("Flip vertically", text(again, R.id.ipc_settings_overturn_text));
		assertEquals("High", text(again, R.id.ipc_settings_motion_text));
	}

	@Test
	public void failedSetCallsAreReportedAsFailures() throws Exception {
		IpcSettings s = openSettings(1);
		s.findViewById(R.id.ipc_settings_versions).performClick();
		IpcVersion v = next(s, IpcVersion.class);
		waitFor(() -> !text(v, R.id.model_text).isEmpty());
		// Stops the AV channel held in the settings screen's private camera field. After this,
		// each set call must be reported as a failure and the values shown must stay as they were.
		AVAPIs.avClientStop(((Camera) ReflectionHelpers.getField(s, "camera")).getAvChannel());	// the camera drops the channel
		String fail = app.getString(R.string.ipc_settings_operate_fail);
		s.findViewById(R.id.ipc_settings_motion).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.motion_high).performClick();
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Medium", text(s, R.id.ipc_settings_motion_text));
		// Clearing toasts between steps keeps waitFor from matching the previous failure toast.
		ShadowToast.reset();
		s.findViewById(R.id.ipc_settings_record).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.record_alarm).performClick();
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Full-time recording", text(s, R.id.ipc_settings_record_text));
		ShadowToast.reset();
		v.findViewById(R.id.format_sd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.format_ok).performClick();
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void qrCodeSharesTheCameraWithAnotherUser() throws Exception {
		IpcSettings s = openSettings(1);
		s.findViewById(R.id.ipc_settings_code).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(UID1, text(d, R.id.qr_code_uid));
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells the reader the image is just the code, so it need not search for it.
		String share = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

		UserInfo bob = new UserInfo();
		bob.setCameraList(new ArrayList<Camera>());
		// Switches to bob, whose camera list is empty, before the main screen is built.
		login("bob", bob);
		home = Robolectric.buildActivity(TelroTorActivity.class).setup();
		// Delivers the decoded share text straight to the content_frame fragment's
		// onActivityResult, without going through the QR screen.
		home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("result", share));
		// Position 0 of the current user's list, now bob's, holds UID1 with the password pw1
		// carried in the share.
		Camera shared = CameraUtil.getCameraFromPostion(app, 0);
		assertEquals(UID1, shared.getUid());
		assertEquals("pw1", shared.getPassword());
	}

	@Test
	public void deviceInfoRenamesAndChangesThePasswordOfTheOpenedCamera() throws Exception {
		IpcSettings s = openSettings(1);
		s.findViewById(R.id.ipc_settings_info).performClick();
		IpcDeviceInfo info = next(s, IpcDeviceInfo.class);
		assertEquals("Garage", text(info, R.id.settings_user));
		info.findViewById(R.id.ipc_settings_edit_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_ipcname_edittext)).setText("Garden");
		d.findViewById(R.id.edit_ipc_name_ok).performClick();
		assertEquals("Garden", text(info, R.id.settings_user));
		// The new name shows on the list after the main screen resumes.
		home.pause().resume();
		assertEquals("Garden", listedName(1));

		info.findViewById(R.id.ipc_settings_edit_passwd).performClick();
		EditIpcPasswd p = next(info, EditIpcPasswd.class);
		((EditText) p.findViewById(R.id.ipc_edittext1)).setText("pw1");
		((EditText) p.findViewById(R.id.ipc_edittext2)).setText("new1");
		p.findViewById(R.id.edit_ipc_passwd_ok).performClick();
		waitFor(() -> app.getString(R.string.ipc_settings_operate_success).equals(ShadowToast.getTextOfLatestToast()));
		// Only position 1 changes; Porch keeps pw0.
		assertEquals("pw0", CameraUtil.getCameraFromPostion(app, 0).getPassword());
		Camera changed = CameraUtil.getCameraFromPostion(app, 1);
		assertEquals("new1", changed.getPassword());
		// The test takes a non-negative result as the camera accepting a client start with the new
		// password, beyond the stored list changing.
		assertTrue(VideoUtil.initCameraClient(changed) >= 0);
	}

	@Test
	public void versionScreenShowsTheCameraAndFormatsItsCard() throws Exception {
		IpcSettings s = openSettings(1);
		s.findViewById(R.id.ipc_settings_versions).performClick();
		IpcVersion v = next(s, IpcVersion.class);
		waitFor(() -> !text(v, R.id.model_text).isEmpty());
		assertEquals("IPC-S3", text(v, R.id.model_text));
		assertEquals("V1.2.7", text(v, R.id.version_text));
		assertEquals("32", text(v, R.id.total_capacity_text));
		assertEquals("27", text(v, R.id.free_capacity_text));

		v.findViewById(R.id.format_sd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.format_ok).performClick();
		waitFor(() -> app.getString(R.string.ipc_settings_operate_success).equals(ShadowToast.getTextOfLatestToast()));
		ActivityController<IpcVersion> again = Robolectric.buildActivity(IpcVersion.class, v.getIntent()).setup();
		// A reopened version screen must eventually show free capacity equal to total capacity.
		waitFor(() -> text(again.get(), R.id.free_capacity_text).equals(text(again.get(), R.id.total_capacity_text)));
	}

	private static void pickZone(IpcTimeSettings t, String zone) {
		t.findViewById(R.id.ipc_settings_time_zones).performClick();
		Intent request = shadowOf(t).getNextStartedActivity();
		IpcTimeZones zones = Robolectric.buildActivity(IpcTimeZones.class, request).setup().get();
		ListView list = zones.findViewById(R.id.time_zones_list);
		int i = 0;
		// Walks the adapter's items until one equals zone, so the zone must be present in the
		// list.
		while (!zone.equals(list.getAdapter().getItem(i))) {
			i++;
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Hands the zone screen's result back to the time screen by hand, since the two were built
		// separately.
		shadowOf(t).receiveResult(request, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
	}

	@Test
	public void timeScreenReadsSetsAndSynchronisesTheCameraTime() throws Exception {
		IpcSettings s = openSettings(1);
		s.findViewById(R.id.ipc_settings_time).performClick();
		Intent timeIntent = shadowOf(s).getNextStartedActivity();
		IpcTimeSettings t = Robolectric.buildActivity(IpcTimeSettings.class, timeIntent).setup().get();
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, hence +1; for example, 6 May 2021 formats as 2021-05-06.
		String today = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		waitFor(() -> !text(t, R.id.ipc_settings_date_text).isEmpty());
		assertEquals(today, text(t, R.id.ipc_settings_date_text));
		assertEquals("GMT+8", text(t, R.id.ipc_settings_zones_text));

		t.findViewById(R.id.ipc_settings_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate also takes a zero-based month, so 4 is May, matching the 2021-05-06 read back
		// below.
		date.updateDate(2021, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		t.findViewById(R.id.ipc_settings_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(3, 4);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pickZone(t, "GMT-5");
		assertEquals("GMT-5", text(t, R.id.ipc_settings_zones_text));
		t.findViewById(R.id.time_settings_save).performClick();
		waitFor(() -> app.getString(R.string.ipc_settings_operate_success).equals(ShadowToast.getTextOfLatestToast()));

		IpcTimeSettings back = Robolectric.buildActivity(IpcTimeSettings.class, timeIntent).setup().get();
		waitFor(() -> "GMT-5".equals(text(back, R.id.ipc_settings_zones_text)));
		assertEquals("2021-05-06", text(back, R.id.ipc_settings_date_text));
		// Only the hour and minute were set, so the seconds are not compared.
		assertTrue(text(back, R.id.ipc_settings_time_text).startsWith("03:04:"));

		// Synchronise sets the shown date back to today's, and after saving, the zone read back is
		// still GMT-5.
		back.findViewById(R.id.ipc_settings_synchronize).performClick();
		assertEquals(today, text(back, R.id.ipc_settings_date_text));
		ShadowToast.reset();
		back.findViewById(R.id.time_settings_save).performClick();
		// Any toast at all counts as the save having finished.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		IpcTimeSettings synced = Robolectric.buildActivity(IpcTimeSettings.class, timeIntent).setup().get();
		waitFor(() -> today.equals(text(synced, R.id.ipc_settings_date_text)));
		assertEquals("GMT-5", text(synced, R.id.ipc_settings_zones_text));
	}

	@Test
	public void deleteRemovesTheCameraFromTheList() throws Exception {
		IpcSettings s = openSettings(1);
		s.findViewById(R.id.ipc_settings_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertTrue(s.isFinishing());
		home.pause().resume();
		// After the delete is confirmed, only Porch remains in the list.
		assertEquals(1, cameraList().getAdapter().getCount());
		assertEquals("Porch", listedName(0));
	}
}
