/*
 * Runs the screen for one alarm host: it shows the two tab fragments, sends the mode chosen on the
 * first tab to the host by SMS, and shows the host's SMS reply. When a mode is chosen,
 * onSendCmdListener builds the command string, stores it on the host row and queues one SmsTask.
 * TaskManager then calls OnStart, which shows the wait spinner, and OnEnd, which dismisses it.
 * While the activity is resumed, MainHostSMSreceiver watches incoming SMS from the host's number
 * and either finishes the queue and shows the reply or moves the queue on. Pressing back on the
 * spinner stops the queue.
 */
package com.gartezo.s3b.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.Gartezo;
import com.telrotor.beans.HostInfo;
import com.telrotor.beans.MySMS;
import com.telrotor.database.BSystemDB;
import com.telrotor.smscmd.Command;
import com.telrotor.taskqueue.OnBeginListener;
import com.telrotor.taskqueue.OnEndListener;
import com.telrotor.taskqueue.SmsTask;
import com.telrotor.taskqueue.TaskManager;
import com.telrotor.utils.SendCmdListener;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The host chosen in HostList (Gartezo.m_HostId, extra "name"): TabActivity1 (arm / stay / disarm)
 * and TabActivity2 (settings) as two tabs.
 */
public class MainHost extends FragmentActivity implements View.OnClickListener, SendCmdListener, OnBeginListener, OnEndListener {

	/**
	 * The three modes TabActivity1 can ask for; onSendCmdListener maps each one to a single
	 * Command string.
	 */
	public enum MainHostCmd { Arm, Stay, Disarm }

	/**
	 * Kept so onClick can swap which fragment is visible; after the activity is recreated they are
	 * looked up again by their tags "tab1" and "tab2".
	 */
	Fragment tab1, tab2;
	BSystemDB bdb;
	TaskManager taskManager;
	ProgressDialog dialog;
	/**
	 * Non-null only between onResume and onPause, so replies that arrive while the screen is
	 * paused are not handled here.
	 */
	MainHostSMSreceiver rev = null;

	/**
	 * Back pressed on the spinner stops the task queue; returning false leaves the dialog's own
	 * back handling in place.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				taskManager.Stop();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_host);
		((TextView) findViewById(R.id.main_host_title)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.main_host_back).setOnClickListener(this);
		findViewById(R.id.main_host_tab1).setOnClickListener(this);
		findViewById(R.id.main_host_tab2).setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		// On first creation both fragments are added to the same container with tab2 hidden, so
		// switching tabs is only hide/show; after recreation the fragment manager has restored
		// them, and adding them again would stack duplicates.
		if (savedInstanceState == null) {
			tab1 = new TabActivity1();
			tab2 = new TabActivity2();
			fm.beginTransaction().add(R.id.main_host_content, tab1, "tab1")
					.add(R.id.main_host_content, tab2, "tab2").hide(tab2).commit();
		} else {
			tab1 = fm.findFragmentByTag("tab1");
			tab2 = fm.findFragmentByTag("tab2");
		}

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);
		// This activity is both the begin and the end listener, which ties the spinner's show and
		// dismiss to the queue's run.
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		bdb = new BSystemDB(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.main_host_back) {
			finish();
		} else if (id == R.id.main_host_tab1) {
			getSupportFragmentManager().beginTransaction().hide(tab2).show(tab1).commit();
		} else if (id == R.id.main_host_tab2) {
			getSupportFragmentManager().beginTransaction().hide(tab1).show(tab2).commit();
		}
	}

	/*
	 * 布防/在家/撤防: 保存到 ATHOME 并发送到主机
	 */
	@Override
	public void onSendCmdListener(MainHostCmd cmd) {
		// Any mode other than Arm or Stay falls through to the disarm command.
		String post_msg;
		if (cmd == MainHostCmd.Arm) {
			post_msg = Command.Arming();
		} else if (cmd == MainHostCmd.Stay) {
			post_msg = Command.Athome();
		} else {
			post_msg = Command.Disarming();
		}
		HostInfo host = getMHost();
		// The command for every mode is written to the athome field and saved before it is sent.
		host.setAthome(post_msg);
		bdb.UpdateHost(host);
		// A queue holding a single task; Start sends it and the receiver later decides between
		// Stop and Next.
		LinkedBlockingQueue<SmsTask> tasks = new LinkedBlockingQueue<SmsTask>();
		tasks.add(taskManager.BulidTask(host.getHost_number(), post_msg));
		taskManager.AddTaskQueue(tasks);
		taskManager.Start();
	}

	@Override
	protected void onResume() {
		// Listens for incoming SMS only while this screen is in front.
		IntentFilter itFilter = new IntentFilter(MainHostSMSreceiver.mACTION);
		rev = new MainHostSMSreceiver();
		registerReceiver(rev, itFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared after unregistering so a later pause cannot unregister the same receiver twice.
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bdb != null)
			bdb.Close();
		if (taskManager != null)
			taskManager.Stop();
		super.onDestroy();
	}

	/**
	 * Reads the row fresh from the database on each call, using the host id held by the
	 * application object.
	 */
	HostInfo getMHost() {
		Gartezo app = (Gartezo) getApplication();
		return bdb.QueryHostById(app.m_HostId);
	}

	/**
	 * Shows the reply text in a notice dialog whose OK button only closes it.
	 */
	void ShowReply(String msg) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
		((TextView) view.findViewById(R.id.tv_message)).setText(msg);
		new AlertDialog.Builder(this).setTitle(R.string.dialognotice).setView(view)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}

	@Override
	public void OnEnd() {
		dialog.dismiss();
	}

	/**
	 * Inner (non-static) so it can reach taskManager, getMHost and ShowReply of the running
	 * activity.
	 */
	public class MainHostSMSreceiver extends BroadcastReceiver {
		static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context ct, Intent it) {
			Bundle bundle = it.getExtras();
			if (bundle == null)
				return;
			Object[] pdus = (Object[]) bundle.get("pdus");
			MySMS sms = null;
			// the parts from the host are joined in order; parts from other numbers are skipped
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				// Sender matching uses endsWith, so a stored number "5550100" matches a sender
				// shown as "+15550100".
				if (message.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number())) {
					if (sms == null) {
						sms = new MySMS();
						sms.setMsg("");
					}
					sms.setNumber(message.getDisplayOriginatingAddress());
					sms.setMsg(sms.getMsg() + message.getDisplayMessageBody());
				}
			}
			// Only messages from the host count as a reply: on the last task the queue stops and
			// the joined text is shown, otherwise the next task runs.
			if (sms != null) {
				if (taskManager.DoLastTask()) {
					taskManager.Stop();
					ShowReply(sms.getMsg());
				} else {
					taskManager.Next();
				}
			}
		}
	}
}
