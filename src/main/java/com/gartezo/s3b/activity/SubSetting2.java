/*
 * Lets the user edit four short texts of the chosen host, saves them to the database and sends
 * them to the host as one SMS, then waits for the reply. initData loads the host through getMHost,
 * fills the fields and wires a TaskManager whose OnStart and OnEnd callbacks show and hide a
 * spinner. PostITEMS validates the texts, stores them and queues the message. While the activity
 * is resumed, Setting2SMSreceiver collects texts from the host's number. DoWork then either
 * advances the task manager, or stops it and shows the reply in a dialog whose OK button closes
 * the screen.
 */
package com.gartezo.s3b.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.concurrent.LinkedBlockingQueue;

import org.gartezo.language.LanguageUtil;

public class SubSetting2 extends Activity implements
		View.OnClickListener, OnBeginListener, OnEndListener {
	/**
	 * Id used with showDialog, onCreateDialog and onPrepareDialog for the reply dialog.
	 */
	private static final int DIALOG_MSG = 1;
	private TextView tv_title;
	private Button back;
	private Button back1;
	ProgressDialog dialog;
	EditText et_item1;
	EditText et_item2;
	EditText et_item3;
	EditText et_item4;

	Command postCmd;
	BSystemDB bdb;
	TaskManager taskManager;
	/**
	 * Receiver that is non-null only between onResume and onPause.
	 */
	Setting2SMSreceiver rev = null;
	
	/**
	 * Back on the spinner stops the task manager; returning false still lets the dialog handle the
	 * key as usual.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (KeyEvent.KEYCODE_BACK == keyCode
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				taskManager.Stop();
			}
			return false;
		}
	};

	/**
	 * Reply text that DoWork sets before showDialog and onCreateDialog reads.
	 */
	String m_ReviceMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting2);
		initData();
	}

	void initData() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		et_item1 = (EditText) findViewById(R.id.et_item1);
		et_item2 = (EditText) findViewById(R.id.et_item2);
		et_item3 = (EditText) findViewById(R.id.et_item3);
		et_item4 = (EditText) findViewById(R.id.et_item4);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		back1 = (Button) findViewById(R.id.btn_back1);
		back1.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// The activity's OnStart and OnEnd show and hide the spinner as the manager runs.
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		postCmd = new Command(this);
		bdb = new BSystemDB(this);

		// Must run after bdb is created above, because getMHost queries it.
		SetITEMS(getMHost());
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@SuppressLint("NewApi")
	void PostITEMS(HostInfo host) {
		String str_item1 = et_item1.getText().toString().trim();
		String str_item2 = et_item2.getText().toString().trim();
		String str_item3 = et_item3.getText().toString().trim();
		String str_item4 = et_item4.getText().toString().trim();
		// Every length is checked: a 21-character text shows the notice and nothing is saved or
		// sent, while 20 characters pass.
		if ((str_item1.length() > 20) | (str_item2.length() > 20)
				| (str_item3.length() > 20) | (str_item4.length() > 20)) {
			Toast.makeText(getApplicationContext(), R.string.comment,
					Toast.LENGTH_SHORT).show();
		} else {

			host.setItem1(str_item1);
			host.setItem2(str_item2);
			host.setItem3(str_item3);
			host.setItem4(str_item4);

			// Saved before sending, so the texts persist even if the task is stopped or no reply
			// comes.
			bdb.UpdateHost(host);

			// Called with this activity before the header getter below is read; keep that order.
			LanguageUtil.getLanguage(this);

			String cmd1 = "";
			String cmd2 = "";
			String cmd3 = "";
			String cmd4 = "";
			StringBuffer sb = new StringBuffer();
			// Layout: the localized header and a newline, then the four commands back to back with
			// no separator. Unlike the zone screen, this message is sent even when all four texts
			// are empty.
			sb.append(LanguageUtil
					.getCmd_change_rfidsms() + "\n");
			cmd1 = postCmd.CmdChangeRFIDSMS1_FR(str_item1);
			sb.append(cmd1);
			cmd2 = postCmd.CmdChangeRFIDSMS2_FR(str_item2);
			sb.append(cmd2);
			cmd3 = postCmd.CmdChangeRFIDSMS3_FR(str_item3);
			sb.append(cmd3);
			cmd4 = postCmd.CmdChangeRFIDSMS4_FR(str_item4);
			sb.append(cmd4);

			LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
			// The whole text goes out as a single task.
			SmsTask task_items = taskManager.BulidTask(host.getHost_number(),
					sb.toString());

			list.add(task_items);
			System.out.println("------------>" + sb.toString());
			taskManager.AddTaskQueue(list);
			taskManager.Start();
		}
	}

	/**
	 * Fills the fields from the stored host; a null text leaves its field unchanged.
	 */
	void SetITEMS(HostInfo host) {
		if (host.getItem1() != null) {
			et_item1.setText(host.getItem1());
		}
		if (host.getItem2() != null) {
			et_item2.setText(host.getItem2());
		}
		if (host.getItem3() != null) {
			et_item3.setText(host.getItem3());
		}
		if (host.getItem4() != null) {
			et_item4.setText(host.getItem4());
		}

	}

	@Override
	protected void onDestroy() {
		// Closes the database and stops any pending sends when the screen is destroyed.
		if (bdb != null) {
			bdb.Close();
		}
		if (taskManager != null) {
			taskManager.Stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both back buttons close the screen. OK posts using a host freshly loaded by getMHost.
		if (v.getId() == R.id.btn_back) {
			this.finish();
		} else if (v.getId() == R.id.btn_back1) {
			this.finish();
		} else if (v.getId() == R.id.btn_ok) {
			PostITEMS(getMHost());
		}
	}

	/**
	 * Returns the language code of the current resources' locale, for example "fr" for French.
	 */
	String getLoacl() {
		Configuration config = getResources().getConfiguration();
		String language = config.locale.getLanguage();
		return language;
	}

	@Override
	protected void onResume() {
		initRevicer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	/**
	 * Listens for both the custom action and SMS_RECEIVED, but onReceive acts only on
	 * SMS_RECEIVED.
	 */
	private void initRevicer() {

		IntentFilter itFilter = new IntentFilter(
				Setting2SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting2SMSreceiver.mACTION);
		rev = new Setting2SMSreceiver();
		registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}

	}

	/**
	 * Queries the host whose id the Gartezo application object holds; nothing is cached on the
	 * activity.
	 */
	HostInfo getMHost() {
		Gartezo app = (Gartezo) getApplication();
		HostInfo host = bdb.QueryHostById(app.m_HostId);
		return host;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DIALOG_MSG:
			removeDialog(DIALOG_MSG);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mydialog = null;
		AlertDialog.Builder builder;

		LayoutInflater inflater = LayoutInflater.from(this);

		switch (id) {

		case DIALOG_MSG:

			if (m_ReviceMsg != null) {
				View dialogView = inflater.inflate(R.layout.dialog_message,
						null);
				TextView text_message = (TextView) dialogView
						.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);
				builder = new AlertDialog.Builder(this)
						.setTitle(R.string.dialognotice)
						.setView(dialogView)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK closes the screen; Cancel only dismisses the dialog.
										SubSetting2.this.finish();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								});
				mydialog = builder.create();
			}
			break;

		default:
			break;
		}

		return mydialog;
	}

	@Override
	public void OnEnd() {
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}
	
	/**
	 * Inner receiver with access to the enclosing activity's taskManager, getMHost and showDialog.
	 */
	public class Setting2SMSreceiver extends BroadcastReceiver {
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		// 系统短信接收的Action名称
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		/**
		 * 接收短信
		 * 
		 * @param ct
		 * @param it
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
		 *      android.content.Intent)
		 */
		@Override
		public void onReceive(Context ct, Intent it) {
			if (it.getAction().equals(mACTION)) {
				Bundle bundle = it.getExtras(); // 通过Bundle获取信息
				if (bundle != null) { // 接收到的短信不为空，执行以下步骤
					Object[] myOBJpdus = (Object[]) bundle.get("pdus"); // 提取短信消息，获取短信内容
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					MySMS sms = null;
					for (SmsMessage currentMessage : messages) {
						// Keeps only parts whose sender ends with the host number, so +15551234
						// matches 5551234. The host is looked up again for each part.
						if (currentMessage.getDisplayOriginatingAddress()
								.endsWith(getMHost().getHost_number())) {
							if (sms == null) {
								sms = new MySMS();
								sms.setMsg("");
							}
							sms.setNumber(currentMessage
									.getDisplayOriginatingAddress());
							// Matching bodies are joined in PDU order. With no match, sms stays
							// null and DoWork ignores it.
							sms.setMsg(sms.getMsg() + currentMessage.getDisplayMessageBody());
						}
					}
					DoWork(sms);
				}
			}
		}

		/**
		 * When DoLastTask reports true, the manager is stopped and the reply is shown in the
		 * dialog; otherwise Next moves on to the following task.
		 */
		void DoWork(MySMS sms) {

			if (sms != null) {
				if (taskManager.DoLastTask()) {
					taskManager.Stop();

					m_ReviceMsg = sms.getMsg();
					showDialog(DIALOG_MSG);
				} else {
					taskManager.Next();
				}
			}
		}

	}
}
