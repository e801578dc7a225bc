/*
 * Tests the alarm-host flows of a logged-in user, who is set up by saving a UserInfo and setting
 * LoginActivity.LASTUSER, with another user's host already stored. The host list is opened from
 * TelroTorActivity and refreshed by pausing and resuming it. Add, edit and delete run through
 * HostAdd, EditorHost and the long-press dialog. Opening a host starts MainHost, whose mode blocks
 * send "1", "2" or "0" by SMS, recolour themselves and store the mode. Other tests cover multipart
 * sending through TaskManager, command labels for language types 0 to 10, and MyTableLayout's
 * options menu.
 */
package com.gartezo.s3b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.s3b.activity.EditorHost;
import com.gartezo.s3b.activity.HostAdd;
import com.gartezo.s3b.activity.MainHost;
import com.gartezo.s3b.activity.MyTableLayout;
import com.gartezo.s3b.activity.SubSetting7;
import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.TelroTorActivity;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.telrotor.data.TelroTorPreference;
import com.telrotor.database.BSystemDB;
import com.telrotor.smscmd.Command;
import com.telrotor.taskqueue.SmsTask;
import com.telrotor.taskqueue.TaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;

/** Alarm hosts: list, add, edit, delete, open (arm / stay / disarm by SMS), table screen. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
	/**
	 * Background of the selected mode block. Unselected blocks are Color.WHITE.
	 */
	static final int CHECKED = Color.rgb(205, 236, 250);
	Application app;
	/**
	 * Kept so tests can pause and resume the list screen, which reloads the list.
	 */
	ActivityController<TelroTorActivity> mainC;
	TelroTorActivity main;
	ListView list;

	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();	// as RegisterAitivity saves a user and LoginActivity logs in
		info.setPasswd("pw");
		info.setIssave(true);
		UserInfoUtil.saveUserInfo(app, "alice", info);
		// The hosts listed are the ones stored for this user.
		LoginActivity.LASTUSER = "alice";
		// Bob's number 5559999 is later refused for alice's new host.
		new BSystemDB(app).AddHostInfo1("bob", "Office", "5559999");	// another user's host
	}

	void openHostList() {
		mainC = Robolectric.buildActivity(TelroTorActivity.class).setup();
		main = mainC.get();
		main.findViewById(R.id.home_telrotor).performClick();
		idle();
		list = (ListView) main.findViewById(R.id.lv_host);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh row view from the adapter and returns "name/number".
	 */
	String row(int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tv_hostname)).getText() + "/"
				+ ((TextView) v.findViewById(R.id.tv_hostNumber)).getText();
	}

	void longPress(int i) {
		// The listener is called directly with a null view and id 0. idle() then lets the dialog
		// show.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
		idle();
	}

	void addHost(String name, String number) {
		main.findViewById(R.id.home_add).performClick();
		// The activity is started for result, but the result is never delivered, so callers resume
		// the list to see the new host.
		Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
		HostAdd add = Robolectric.buildActivity(HostAdd.class, it).setup().get();
		((EditText) add.findViewById(R.id.et_hostname)).setText(name);
		((EditText) add.findViewById(R.id.et_hostnum)).setText(number);
		add.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void addEditDeleteHost() {
		openHostList();
		// Only alice's hosts count, so bob's does not show.
		assertEquals(0, list.getAdapter().getCount());	// bob's host is not alice's

		main.findViewById(R.id.home_add).performClick();
		HostAdd add = Robolectric.buildActivity(HostAdd.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// Empty name gives enterhost, then empty number gives enterhostno. The number check runs
		// only once a name is present.
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals(app.getString(R.string.enterhost), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_hostname)).setText("Home");
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals(app.getString(R.string.enterhostno), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_hostnum)).setText("5559999");
		// An existing number is refused even though it belongs to another user's host.
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals(app.getString(R.string.hostnoexists), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.et_hostnum)).setText("5551234");
		add.findViewById(R.id.btn_ok).performClick();
		Intent lang = shadowOf(add).getNextStartedActivity();
		assertEquals(SubSetting7.class.getName(), lang.getComponent().getClassName());
		// Success starts the language screen SubSetting7 and finishes HostAdd.
		assertTrue(add.isFinishing());
		Robolectric.buildActivity(SubSetting7.class, lang).setup();	// the language screen opens

		mainC.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Home/5551234", row(0));

		longPress(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_user_ok).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<EditorHost> ec = Robolectric.buildActivity(EditorHost.class, edit.intent).setup();
		EditorHost ed = ec.get();
		assertEquals("Home", ((EditText) ed.findViewById(R.id.editorhost_hostname)).getText().toString());
		((EditText) ed.findViewById(R.id.editorhost_hostname)).setText("Cottage");
		((EditText) ed.findViewById(R.id.editorhost_hostnum)).setText("5554321");
		ed.findViewById(R.id.editorhost_btn_ok).performClick();
		// Robolectric does not deliver results by itself, so EditorHost's result is handed to the
		// list by hand.
		shadowOf(main).receiveResult(edit.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
		ec.pause().stop().destroy();
		assertEquals("Cottage/5554321", row(0));

		longPress(0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.Delete_Host_Btn).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(d.isShowing());
		mainC.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	static int color(View v) {
		// The cast throws if the background is not a plain colour.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void openHostArmStayDisarm() {
		openHostList();
		addHost("Home", "5551234");
		mainC.pause().resume();
		list.performItemClick(null, 0, 0);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(MainHost.class.getName(), it.getComponent().getClassName());

		ActivityController<MainHost> mc = Robolectric.buildActivity(MainHost.class, it).setup();
		MainHost host = mc.get();
		assertEquals("Home", ((TextView) host.findViewById(R.id.main_host_title)).getText().toString());
		View tab1 = host.getSupportFragmentManager().findFragmentByTag("tab1").getView();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		tab1.findViewById(R.id.id1).performClick();
		idle();
		assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("1", sms.getLastSentTextMessageParams().getText());
		assertEquals(CHECKED, color(tab1.findViewById(R.id.id1)));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// A message from another number leaves the wait dialog open.
		host.sendBroadcast(SmsTestUtil.smsReceived("5550000", "spam"));	// not the host: still waiting
		idle();
		assertTrue(wait.isShowing());
		host.sendBroadcast(SmsTestUtil.smsReceived("5551234", "System armed"));
		idle();
		assertFalse(wait.isShowing());
		TextView reply = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
		assertEquals("System armed", reply.getText().toString());
		mc.pause().stop().destroy();

		// reopening shows the stored mode
		host = Robolectric.buildActivity(MainHost.class, it).setup().get();
		// A fresh MainHost marks block id1 again, so the armed mode was stored.
		tab1 = host.getSupportFragmentManager().findFragmentByTag("tab1").getView();
		assertEquals(CHECKED, color(tab1.findViewById(R.id.id1)));

		tab1.findViewById(R.id.id2).performClick();
		assertEquals("2", sms.getLastSentTextMessageParams().getText());
		// "Stay" stores Command.Athome() as the host's mode.
		assertEquals(Command.Athome(), new BSystemDB(app).QueryHostByNumber("5551234").getAthome());
		tab1.findViewById(R.id.id3).performClick();
		assertEquals("0", sms.getLastSentTextMessageParams().getText());
		assertEquals(CHECKED, color(tab1.findViewById(R.id.id3)));
		// Disarming moves the highlight from id1 to id3 and stores Command.Disarming().
		assertEquals(Color.WHITE, color(tab1.findViewById(R.id.id1)));
		assertEquals(Command.Disarming(), new BSystemDB(app).QueryHostByNumber("5551234").getAthome());
	}

	@Test
	public void longCommandGoesAsSeveralParts() {
		TaskManager tm = new TaskManager(app);
		LinkedBlockingQueue<SmsTask> q = new LinkedBlockingQueue<SmsTask>();
		StringBuilder body = new StringBuilder();
		// Ten words of 6 characters plus thirty of 7 make 270 characters, enough to need a
		// multipart message.
		for (int i = 0; i < 40; i++) body.append("Zone").append(i).append(' ');
		q.add(tm.BulidTask("5551234", body.toString()));
		tm.AddTaskQueue(q);
		tm.Start();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("5551234", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The parts joined back together equal the body, so splitting lost nothing.
		assertEquals(body.toString(), String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
		tm.Stop();
		// A second Stop must not throw.
		tm.Stop();	// the settings screens stop again in onDestroy
	}

	@Test
	public void commandLabelsInEachLanguage() {
		Command cmd = new Command(app);
		for (int type = 0; type <= 10; type++) {
			// The language type is saved as a string under "Language_Lable"/"languagetype", and
			// CmdPassword reads it from there.
			TelroTorPreference.save(app, "Language_Lable", "languagetype", type + "");
			String body = cmd.CmdPassword(app, "1234");
			// A null label concatenated into the body would make it start with "null".
			assertFalse(type + ": " + body, body.startsWith("null"));
			if (type == 0) assertEquals("Disarm password(4 digits):1234", body);
		}
	}

	@Test
	public void tableScreenHasOptionsMenu() {
		MyTableLayout t = Robolectric.buildActivity(MyTableLayout.class).setup().get();
		// The menu is built here and passed in by hand.
		Menu menu = new RoboMenu(t);	// Robolectric does not build the options panel by itself
		assertTrue(t.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
	}
}
