/*
 * Tests drive each host settings screen the way a user reaches it: MainHost opens, a tab is
 * chosen, a block is tapped and the screen it starts is built from the recorded intent. Values are
 * typed or set by dragging wheels, OK is pressed, and the body of the SMS sent to the host's
 * number is checked. The host's reply is then simulated as an incoming SMS broadcast, and the test
 * checks that it closes the wait dialog and appears in an alert. Reopening the screen confirms the
 * values were stored. Each test starts from one freshly added host and the default language.
 */
package com.gartezo.s3b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartezo.s3b.activity.MainHost;
import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.Gartezo;
import com.telrotor.Const.Const;
import com.telrotor.database.BSystemDB;
import com.telrotor.wheel.widget.WheelView;

import org.gartezo.language.LanguageUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The host settings screens, opened from MainHost's tabs as the user does. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {
	/**
	 * The host's phone number: every sent SMS must go to it, and every simulated reply comes from
	 * it.
	 */
	static final String NUMBER = "5551234";
	/**
	 * The application object. Its m_HostId tells the settings screens which stored host they edit.
	 */
	Gartezo app;

	@Before
	public void addHost() {
		app = (Gartezo) RuntimeEnvironment.getApplication();
		BSystemDB db = new BSystemDB(app);
		// The ID returned for the new row is turned into a String by concatenating it with "".
		app.m_HostId = db.AddHostInfo1("1", "Home", NUMBER) + "";
		db.Close();
		LanguageUtil.setLanguage_type(Const.PO_LANGUAGE);	// a fresh process: the default (Polish) labels
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();	// kept from earlier tests
	}

	/** MainHost, then block blockId of the tab with that tag: the screen it starts. */
	private Activity open(String tab, int blockId) throws Exception {
		// The "name" extra is the host name that MainHost shows as its title.
		MainHost host = Robolectric.buildActivity(MainHost.class,
				new Intent(app, MainHost.class).putExtra("name", "Home")).setup().get();
		host.findViewById(tab.equals("tab1") ? R.id.main_host_tab1 : R.id.main_host_tab2).performClick();
		// Lets the tab's fragment transaction run, so findFragmentByTag below finds the fragment
		// and its view.
		idle();
		// Robolectric does not launch the started activity. It only records the intent, which the
		// next lines read back.
		host.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(blockId).performClick();
		Intent it = shadowOf(host).getNextStartedActivity();
		// The target class comes from the intent's component, so a single helper serves every
		// block.
		Class<? extends Activity> c = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
		// The screen is built with the same intent, so it receives whatever extras MainHost put
		// in.
		Activity a = Robolectric.buildActivity(c, it).setup().get();
		idle();
		return a;
	}

	/**
	 * Runs the tasks queued on the main looper. Clicks and broadcasts post their work there, so
	 * asserts made before this would see nothing.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Text of the last single-part SMS. If nothing was sent, the params are null and this throws
	 * NullPointerException.
	 */
	private static String lastSent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	/**
	 * Sets the text directly, with no key events, so only what the screen reads from the field on
	 * save is exercised.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Save, check the wait dialog, answer from the host in two parts and check the whole reply is shown. */
	private static void saveAndReply(Activity a, String expectedBody) {
		a.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(NUMBER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(expectedBody, lastSent());
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// The reply arrives split as "Do" and "ne", and the alert below must show "Done", so the
		// parts have to be joined.
		reply(a, "Do", "ne");
		assertFalse(wait.isShowing());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("Done", ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
	}

	private static void reply(Activity a, String... parts) {
		// SmsTestUtil builds an SMS-received intent from NUMBER carrying the given parts. The
		// idle() that follows delivers it.
		a.sendBroadcast(SmsTestUtil.smsReceived(NUMBER, parts));
		idle();
	}

	/** Drags the wheel by dy pixels, slowly (no fling). */
	private static void drag(View v, float dy) {
		// The events are 1000 ms apart, so the pointer moves slowly and the wheel scrolls by the
		// distance alone rather than flinging.
		long t = SystemClock.uptimeMillis();
		// Starts at the vertical middle at a fixed x of 10. Only the change in y matters.
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	@Test
	public void zoneNamesAreSavedAndSent() throws Exception {
		Activity a = open("tab2", R.id.id1);
		type(a, R.id.et_zone1, "Door");
		type(a, R.id.et_zone9, "Garage");
		// All nine zones are sent, and the empty ones still appear as "Zone n:" lines.
		saveAndReply(a, "Nazwy stref:\nZone 1:Door\nZone 2:\nZone 3:\nZone 4:\nZone 5:\nZone 6:\nZone 7:\nZone 8:\nZone 9:Garage");
		a = open("tab2", R.id.id1);
		assertEquals("Garage", ((EditText) a.findViewById(R.id.et_zone9)).getText().toString());
	}

	@Test
	public void zoneNamesRules() throws Exception {
		Activity a = open("tab2", R.id.id1);
		type(a, R.id.et_zone3, "12345678901234567890123456");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.zonenotice), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		type(a, R.id.et_zone3, "");
		a.findViewById(R.id.btn_ok).performClick();
		// With every zone empty, the body sent is just "9".
		assertEquals("9", lastSent());
		// a batch ending with a part from another number still answers
		Intent batch = SmsTestUtil.smsReceived(NUMBER, "Saved");
		// The pdus extra is replaced by two parts, the last from another number. The reply from
		// NUMBER must still be shown alone.
		batch.putExtra("pdus", new Object[] { SmsTestUtil.pdu(NUMBER, "Saved"), SmsTestUtil.pdu("5559999", "Ad") });
		a.sendBroadcast(batch);
		idle();
		assertEquals("Saved", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void tagNamesAreSavedAndSent() throws Exception {
		Activity a = open("tab2", R.id.id3);
		type(a, R.id.et_item1, "Anna");
		type(a, R.id.et_item4, "Tom");
		// Tag lines are numbered "n." and each one ends in a newline, including the last.
		saveAndReply(a, "Zmien nazwy RFID:\n1.Anna\n2.\n3.\n4.Tom\n");
		a = open("tab2", R.id.id3);
		assertEquals("Tom", ((EditText) a.findViewById(R.id.et_item4)).getText().toString());
	}

	@Test
	public void delaysSetOnTheWheels() throws Exception {
		Activity a = open("tab2", R.id.id6);
		WheelView entry = (WheelView) a.findViewById(R.id.wv_delaytime);
		// The height is divided by five because five items are visible, so one item is height/5
		// pixels.
		int item = entry.getHeight() / 5;
		// Dragging up by three item heights moves from item 0 to item 3, shown as "3 seconds".
		drag(entry, -3 * item);
		assertEquals("3 seconds", ((TextView) a.findViewById(R.id.tv_delaytime)).getText().toString());
		// The exit wheel is already at item 0, so dragging down leaves it there and the body ends
		// with ":0".
		drag(a.findViewById(R.id.wv_exit), item);		// cannot go below the first item
		saveAndReply(a, "Opoznienie wejscie(0-300sec):3\nOpoznienie wyjscie(0-300sec):0");
		a = open("tab2", R.id.id6);
		assertEquals(3, ((WheelView) a.findViewById(R.id.wv_delaytime)).getCurrentItem());
		assertEquals("3 seconds", ((TextView) a.findViewById(R.id.tv_delaytime)).getText().toString());
	}

	@Test
	public void volumeAndRingTimeSetOnTheWheels() throws Exception {
		Activity a = open("tab2", R.id.id4);
		// A fresh host starts at High volume and 5 minutes of ring time.
		assertEquals("High", ((TextView) a.findViewById(R.id.tv_ringlevel)).getText().toString());
		assertEquals("5 minutes", ((TextView) a.findViewById(R.id.tv_ringtime)).getText().toString());
		WheelView volume = (WheelView) a.findViewById(R.id.wv_vlounm);
		// Dragging down one item moves volume from item 1 (High) to item 0 (Mute), which is sent
		// as 0.
		drag(volume, volume.getHeight() / 5);
		assertEquals("Mute", ((TextView) a.findViewById(R.id.tv_ringlevel)).getText().toString());
		saveAndReply(a, "Glosnosc syreny(0=Wyl,1=Wl):0\nTrwanie alarmu(1-9min):5");
		a = open("tab2", R.id.id4);
		assertEquals(0, ((WheelView) a.findViewById(R.id.wv_vlounm)).getCurrentItem());
	}

	@Test
	public void wheelFlingMovesSeveralItems() throws Exception {
		Activity a = open("tab2", R.id.id6);
		WheelView entry = (WheelView) a.findViewById(R.id.wv_delaytime);
		// This is the same per-item height as in the delay test.
		int item = entry.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		// The pointer moves from 4 items down to 2 items in 20 ms. That is only two items of
		// distance, but the speed makes it a fling, so the wheel passes item 2.
		entry.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 4 * item, 0));
		entry.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 3 * item, 0));
		entry.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 2 * item, 0));
		assertTrue(entry.getCurrentItem() > 2);
	}

	@Test
	public void hostPasswordIsSavedAndSent() throws Exception {
		Activity a = open("tab2", R.id.id2);
		// A three-digit password is refused with the rate toast.
		type(a, R.id.et_pwd, "123");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.rate), ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_pwd, "4321");
		saveAndReply(a, "Haslo rozbrojenia(4 cyfry):4321");
		a = open("tab2", R.id.id2);
		assertEquals("4321", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void hostLanguageChangesTheCommandLabels() throws Exception {
		Activity a = open("tab2", R.id.id5);
		// rdb12 starts checked, matching the language set in addHost.
		assertTrue(((RadioButton) a.findViewById(R.id.rdb12)).isChecked());
		((RadioButton) a.findViewById(R.id.rdb1)).setChecked(true);
		// Choosing rdb1 sends "0001" as the whole body.
		saveAndReply(a, "0001");
		a = open("tab2", R.id.id5);
		assertTrue(((RadioButton) a.findViewById(R.id.rdb1)).isChecked());
		a.findViewById(R.id.btn_back).performClick();
		// Back returns result code 1 with "add" set to true.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("add", false));
		a = open("tab2", R.id.id2);
		a.findViewById(R.id.btn_ok).performClick();
		// After the change the labels are English. The field was never typed into, yet "1234" is
		// sent.
		assertEquals("Disarm password(4 digits):1234", lastSent());
	}

	@Test
	public void phoneAndSmsNumbersAreBothSent() throws Exception {
		// Block id4 of the first tab holds the five numbers, each with a tel and an sms checkbox.
		Activity a = open("tab1", R.id.id4);
		type(a, R.id.et_num2, "600100200");
		((CheckBox) a.findViewById(R.id.cb_tel2)).setChecked(true);
		((CheckBox) a.findViewById(R.id.cb_sms2)).setChecked(true);
		a.findViewById(R.id.btn_ok).performClick();
		idle();
		// The SMS numbers command goes first. The phone numbers command waits for a reply.
		assertEquals("Numery SMS:\n1.\n2.600100200\n3.\n4.\n5.", lastSent());
		// back on the wait dialog stops the queue; an OK 10 s later is not cut short by the first
		// one's delayed start
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Ten seconds pass after back is pressed, so the first OK's delayed start is due ten
		// seconds after the second OK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		a.findViewById(R.id.btn_ok).performClick();
		idle();
		// The second OK starts over with the SMS numbers command.
		assertEquals("Numery SMS:\n1.\n2.600100200\n3.\n4.\n5.", lastSent());
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Eleven more seconds pass with no send, so the first queue's delayed start does not
		// restart anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		reply(a, "SMS ok");		// the reply to the first sends the second
		// Only the host's reply moves the queue on to the phone numbers command.
		assertEquals("Numery telefonu:\n1.\n2.600100200\n3.\n4.\n5.", lastSent());
		reply(a, "Numbers ok");
		assertEquals("Numbers ok", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString());
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Twenty-one seconds go by after the last reply without another send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));	// the delayed start finds nothing left
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		a = open("tab1", R.id.id4);
		// Reopening shows both the checkbox and the number were stored.
		assertTrue(((CheckBox) a.findViewById(R.id.cb_sms2)).isChecked());
		assertEquals("600100200", ((EditText) a.findViewById(R.id.et_num2)).getText().toString());
	}
}
