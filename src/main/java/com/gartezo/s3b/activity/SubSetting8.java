/*
 * Lets the user edit five numbers stored for a host, each with a tel flag and an SMS flag, and
 * sends them to the host by SMS. On create, the values in BSystemDB fill the form. The OK button
 * writes the form back to the database, builds up to two command texts with Command, and queues
 * them on a TaskManager whose begin and end callbacks show and hide a spinner. A receiver,
 * registered only between onResume and onPause, collects the host's reply SMS, advances the queue
 * and, on the final step, shows the reply in a dialog. The host record is read from the database
 * again whenever it is needed, keyed by the application's m_HostId.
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
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.util.concurrent.LinkedBlockingQueue;

public class SubSetting8 extends Activity implements View.OnClickListener,
		OnBeginListener, OnEndListener {
	TextView tv_title;
	ProgressDialog dialog;
	Button btn_OK;
	Button btn_Back;
	Button btn_Back1;
	EditText et_num1;
	EditText et_num2;
	EditText et_num3;
	EditText et_num4;
	EditText et_num5;
	CheckBox cb_tel1;
	CheckBox cb_tel2;
	CheckBox cb_tel3;
	CheckBox cb_tel4;
	CheckBox cb_tel5;
	CheckBox cb_sms1;
	CheckBox cb_sms2;
	CheckBox cb_sms3;
	CheckBox cb_sms4;
	CheckBox cb_sms5;
	BSystemDB bdb;
	TaskManager taskManager;
	/**
	 * Non-null only while registered; uninitRevicer checks it so a second pause does not
	 * unregister the same receiver twice.
	 */
	Setting8SMSreceiver rev = null;
	/**
	 * Id passed to showDialog by DoWork and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_MSG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sub_setting8);
		initData();
	}

	void initData() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		et_num1 = (EditText) findViewById(R.id.et_num1);
		et_num2 = (EditText) findViewById(R.id.et_num2);
		et_num3 = (EditText) findViewById(R.id.et_num3);
		et_num4 = (EditText) findViewById(R.id.et_num4);
		et_num5 = (EditText) findViewById(R.id.et_num5);

		cb_tel1 = (CheckBox) findViewById(R.id.cb_tel1);
		cb_tel2 = (CheckBox) findViewById(R.id.cb_tel2);
		cb_tel3 = (CheckBox) findViewById(R.id.cb_tel3);
		cb_tel4 = (CheckBox) findViewById(R.id.cb_tel4);
		cb_tel5 = (CheckBox) findViewById(R.id.cb_tel5);

		cb_sms1 = (CheckBox) findViewById(R.id.cb_sms1);
		cb_sms2 = (CheckBox) findViewById(R.id.cb_sms2);
		cb_sms3 = (CheckBox) findViewById(R.id.cb_sms3);
		cb_sms4 = (CheckBox) findViewById(R.id.cb_sms4);
		cb_sms5 = (CheckBox) findViewById(R.id.cb_sms5);

		btn_OK = (Button) findViewById(R.id.btn_ok);
		btn_Back = (Button) findViewById(R.id.btn_back);
		btn_Back1 = (Button) findViewById(R.id.btn_back1);

		btn_OK.setOnClickListener(this);
		btn_Back.setOnClickListener(this);
		btn_Back1.setOnClickListener(this);
		
		// Emptying a field makes its two checkboxes unclickable and unticks them, so a slot
		// without a number cannot keep a flag; fields 2 to 5 repeat this rule. It also fires for
		// the setText calls in SetNumber.
		et_num1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = et_num1.getText().toString();
				int len = mText.length();
				if(len > 0){
					cb_tel1.setClickable(true);
					cb_sms1.setClickable(true);
				}else{
					cb_tel1.setClickable(false);
					cb_sms1.setClickable(false);
					cb_tel1.setChecked(false);
					cb_sms1.setChecked(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		et_num2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = et_num2.getText().toString();
				int len = mText.length();
				if(len > 0){
					cb_tel2.setClickable(true);
					cb_sms2.setClickable(true);
				}else{
					cb_tel2.setClickable(false);
					cb_sms2.setClickable(false);
					cb_tel2.setChecked(false);
					cb_sms2.setChecked(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_num3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = et_num3.getText().toString();
				int len = mText.length();
				if(len > 0){
					cb_tel3.setClickable(true);
					cb_sms3.setClickable(true);
				}else{
					cb_tel3.setClickable(false);
					cb_sms3.setClickable(false);
					cb_tel3.setChecked(false);
					cb_sms3.setChecked(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		et_num4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = et_num4.getText().toString();
				int len = mText.length();
				if(len > 0){
					cb_tel4.setClickable(true);
					cb_sms4.setClickable(true);
				}else{
					cb_tel4.setClickable(false);
					cb_sms4.setClickable(false);
					cb_tel4.setChecked(false);
					cb_sms4.setChecked(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_num5.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = et_num5.getText().toString();
				int len = mText.length();
				if(len > 0){
					cb_tel5.setClickable(true);
					cb_sms5.setClickable(true);
				}else{
					cb_tel5.setClickable(false);
					cb_sms5.setClickable(false);
					cb_tel5.setChecked(false);
					cb_sms5.setChecked(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Shown by OnStart and hidden by OnEnd as the task queue runs; the back key on it goes
		// through onKeyListener.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

			}
		});
		// Both listeners are set here, before any Start call, so the first queue run already
		// drives the spinner.
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);

		// Must be created before getMHost, which queries through bdb.
		bdb = new BSystemDB(this);

		SetNumber(getMHost());
	}

	/**
	 * A null value leaves its widget untouched; for the flags, any value other than "1" unticks
	 * the box.
	 */
	void SetNumber(HostInfo host) {
		if (host.getNumber1() != null) {
			et_num1.setText(host.getNumber1());
		}

		if (host.getNumber2() != null) {
			et_num2.setText(host.getNumber2());
		}

		if (host.getNumber3() != null) {
			et_num3.setText(host.getNumber3());
		}

		if (host.getNumber4() != null) {
			et_num4.setText(host.getNumber4());
		}

		if (host.getNumber5() != null) {
			et_num5.setText(host.getNumber5());
		}

		// Flags are applied after all numbers are set, so the watcher clearing boxes for an empty
		// number cannot undo a stored flag.
		if (host.getISNUM1() != null) {
			if (host.getISNUM1().equals("1")) {
				cb_tel1.setChecked(true);
			} else {
				cb_tel1.setChecked(false);
			}
		}

		if (host.getISNUM2() != null) {
			if (host.getISNUM2().equals("1")) {
				cb_tel2.setChecked(true);
			} else {
				cb_tel2.setChecked(false);
			}
		}

		if (host.getISNUM3() != null) {
			if (host.getISNUM3().equals("1")) {
				cb_tel3.setChecked(true);
			} else {
				cb_tel3.setChecked(false);
			}
		}

		if (host.getISNUM4() != null) {
			if (host.getISNUM4().equals("1")) {
				cb_tel4.setChecked(true);
			} else {
				cb_tel4.setChecked(false);
			}
		}
		if (host.getISNUM5() != null) {
			if (host.getISNUM5().equals("1")) {
				cb_tel5.setChecked(true);
			} else {
				cb_tel5.setChecked(false);
			}
		}

		if (host.getISMES1() != null) {
			if (host.getISMES1().equals("1")) {
				cb_sms1.setChecked(true);
			} else {
				cb_sms1.setChecked(false);
			}
		}
		if (host.getISMES2() != null) {
			if (host.getISMES2().equals("1")) {
				cb_sms2.setChecked(true);
			} else {
				cb_sms2.setChecked(false);
			}
		}
		if (host.getISMES3() != null) {
			if (host.getISMES3().equals("1")) {
				cb_sms3.setChecked(true);
			} else {
				cb_sms3.setChecked(false);
			}
		}
		if (host.getISMES4() != null) {
			if (host.getISMES4().equals("1")) {
				cb_sms4.setChecked(true);
			} else {
				cb_sms4.setChecked(false);
			}
		}
		if (host.getISMES5() != null) {
			if (host.getISMES5().equals("1")) {
				cb_sms5.setChecked(true);
			} else {
				cb_sms5.setChecked(false);
			}
		}

	}

	/**
	 * Saves the form and then sends it; the database is updated even if no command is built or the
	 * host never replies.
	 */
	@SuppressLint("NewApi")
	void PostNumber(HostInfo host) {
		
		// Numbers are trimmed, so "  123 " is both stored and sent as "123".
		String str_Number1 = et_num1.getText().toString().trim();
		String str_Number2 = et_num2.getText().toString().trim();
		String str_Number3 = et_num3.getText().toString().trim();
		String str_Number4 = et_num4.getText().toString().trim();
		String str_Number5 = et_num5.getText().toString().trim();
		host.setNumber1(str_Number1);
		host.setNumber2(str_Number2);
		host.setNumber3(str_Number3);
		host.setNumber4(str_Number4);
		host.setNumber5(str_Number5);

		// An empty number stores "0" for both of its flags, whatever the boxes show.
		if(!str_Number1.equals("")){
			
			if (cb_tel1.isChecked()) {
				host.setISNUM1("1");
			} else {
				host.setISNUM1("0");
			}

			if (cb_sms1.isChecked()) {
				host.setISMES1("1");
			} else {
				host.setISMES1("0");
			}
		}else{
			host.setISNUM1("0");
			host.setISMES1("0");
		}

		if(!str_Number2.equals("")){
			if (cb_tel2.isChecked()) {
				host.setISNUM2("1");
			} else {
				host.setISNUM2("0");
			}

			if (cb_sms2.isChecked()) {
				host.setISMES2("1");
			} else {
				host.setISMES2("0");
			}
		}else{
			host.setISNUM2("0");
			host.setISMES2("0");
		}

		if(!str_Number3.equals("")){
			if (cb_tel3.isChecked()) {
				host.setISNUM3("1");
			} else {
				host.setISNUM3("0");
			}

			if (cb_sms3.isChecked()) {
				host.setISMES3("1");
			} else {
				host.setISMES3("0");
			}
		}else{
			host.setISNUM3("0");
			host.setISMES3("0");
		}

		if(!str_Number4.equals("")){
			if (cb_tel4.isChecked()) {
				host.setISNUM4("1");
			} else {
				host.setISNUM4("0");
			}

			if (cb_sms4.isChecked()) {
				host.setISMES4("1");
			} else {
				host.setISMES4("0");
			}
		}else{
			host.setISNUM4("0");
			host.setISMES4("0");
		}

		if(!str_Number5.equals("")){
			if (cb_tel5.isChecked()) {
				host.setISNUM5("1");
			} else {
				host.setISNUM5("0");
			}

			if (cb_sms5.isChecked()) {
				host.setISMES5("1");
			} else {
				host.setISMES5("0");
			}
		}else{
			host.setISNUM5("0");
			host.setISMES5("0");
		}
		
		bdb.UpdateHost(host);
		// Unticked slots stay "", so Command always receives all five positions, with blanks where
		// a box is off.
		String postNumber1 = "";
		String postNumber2 = "";
		String postNumber3 = "";
		String postNumber4 = "";
		String postNumber5 = "";

		String postSME1 = "";
		String postSME2 = "";
		String postSME3 = "";
		String postSME4 = "";
		String postSME5 = "";

		String smsMsg = "";
		String telMsg = "";
		if (cb_tel1.isChecked()) {
			postNumber1 = str_Number1;
		}
		if (cb_tel2.isChecked()) {
			postNumber2 = str_Number2;
		}
		if (cb_tel3.isChecked()) {
			postNumber3 = str_Number3;
		}
		if (cb_tel4.isChecked()) {
			postNumber4 = str_Number4;
		}
		if (cb_tel5.isChecked()) {
			postNumber5 = str_Number5;
		}

		// The tel command is built only if at least one tel box is ticked. For example, if only
		// cb_tel3 is ticked, the call is StoreTEL(this, "", "", number3, "", ""). Otherwise telMsg
		// stays "" and no tel task is queued.
		if (cb_tel1.isChecked() || cb_tel2.isChecked() || cb_tel3.isChecked()
				|| cb_tel4.isChecked() || cb_tel5.isChecked()) {
			telMsg = Command.StoreTEL(this, postNumber1, postNumber2,
					postNumber3, postNumber4, postNumber5);
		}

		if (cb_sms1.isChecked()) {
			postSME1 = str_Number1;
		}
		if (cb_sms2.isChecked()) {
			postSME2 = str_Number2;
		}
		if (cb_sms3.isChecked()) {
			postSME3 = str_Number3;
		}
		if (cb_sms4.isChecked()) {
			postSME4 = str_Number4;
		}
		if (cb_sms5.isChecked()) {
			postSME5 = str_Number5;
		}
		// Same rule for the SMS command: with no SMS box ticked, smsMsg stays "" and no SMS task
		// is queued.
		if (cb_sms1.isChecked() || cb_sms2.isChecked() || cb_sms3.isChecked()
				|| cb_sms4.isChecked() || cb_sms5.isChecked()) {
			smsMsg = Command.StoreSMS(this, postSME1, postSME2, postSME3,
					postSME4, postSME5);

		}

		// One queue instance carries both commands, the SMS task first, and is started once both
		// are queued, so the host's reply to the first sends the next (DoWork). A task queued after
		// the start would be cleared unsent by the Stop on that reply.
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();
		if (!smsMsg.isEmpty()) {
			
			SmsTask task_sms = taskManager.BulidTask(host.getHost_number(),
					smsMsg);
			list.add(task_sms);
			System.out.println("volumn:"+task_sms);
			System.out.println("------>task_sms已发送");
		}
		
		if (!telMsg.isEmpty()) {
			SmsTask task_tel = taskManager.BulidTask(host.getHost_number(),
					telMsg);
			list.add(task_tel);
			// The queue is started again after delay (20 × 1000 = 20,000 ms): a call-list task
			// still queued then (the first command not answered yet) is sent. OnEnd cancels it.
			restartHandler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
					taskManager.Start();
					System.out.println("------>task_tel已发送");
			    }
			}, delay);
			
			
		}
		// If both commands are empty, an empty queue is still added and Start is still called.
		taskManager.AddTaskQueue(list);
		taskManager.Start();

	}

	@Override
	public void onClick(View v) {
		// Both back buttons only close the screen; nothing on the form is saved unless OK was
		// pressed.
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:

			finish();
			break;
		case R.id.btn_back1:

			finish();
			break;
			
		case R.id.btn_ok:

			// A fresh host record is read, so PostNumber writes over the current database row
			// rather than the one loaded in onCreate.
			PostNumber(getMHost());
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Closes the database and stops the queue, so no task keeps sending after the screen is
		// gone.
		if (bdb != null) {
			bdb.Close();
		}
		if (taskManager != null) {
			taskManager.Stop();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Registered on resume and removed on pause, so replies that arrive while the screen is
		// not in front are not seen here.
		initRevicer();
		super.onResume();

	}

	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}

	private void initRevicer() {
		// The filter holds two actions, but onReceive acts only on SMS_RECEIVED; broadcasts with
		// the other action are ignored.
		IntentFilter itFilter = new IntentFilter(Setting8SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting8SMSreceiver.mACTION);
		rev = new Setting8SMSreceiver();
		registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}

	public class Setting8SMSreceiver extends BroadcastReceiver {

		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";

		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		// SMS过来的时触发
		@Override
		public void onReceive(Context ct, Intent it) {
			// 如果接收到短信
			if (it.getAction().equals(mACTION)) {

				Bundle bundle = it.getExtras();
				if (bundle != null) {
					Object[] myOBJpdus = (Object[]) bundle.get("pdus");

					// One SmsMessage is built per PDU, since a long text can arrive as several
					// parts in a single broadcast.
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];

					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					MySMS sms = null;
					// The parts from the host are joined in order; parts from other numbers are skipped.
					for (SmsMessage currentMessage : messages) {
						// The match is a suffix match. A sender shown as "+15551234" matches a
						// stored host number "5551234"; an exact comparison would fail on the
						// added prefix.
						if (currentMessage.getDisplayOriginatingAddress()
								.endsWith(getMHost().getHost_number())) {

							if (sms == null) {
								sms = new MySMS();
								sms.setMsg("");
							}
							sms.setNumber(currentMessage
									.getDisplayOriginatingAddress());
							sms.setMsg(sms.getMsg() + currentMessage.getDisplayMessageBody());
						}
					}
					// sms stays null when no part came from the host, and DoWork then does
					// nothing, leaving the queue waiting.
					DoWork(sms);
				}

			}

		}

		/**
		 * Each reply from the host advances the queue. When DoLastTask returns true, the queue is
		 * stopped and the reply text is kept and shown in the message dialog; otherwise Next sends
		 * the following task.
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

	/**
	 * Reads the host row again on every call, keyed by the id held in the application object; it
	 * needs bdb to be open.
	 */
	HostInfo getMHost() {
		Gartezo app = (Gartezo) getApplication();
		HostInfo host = bdb.QueryHostById(app.m_HostId);
		return host;
	}
	/**
	 * Drops the message dialog from the activity's managed dialogs, so the next showDialog builds
	 * a new one with the latest reply text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DIALOG_MSG:
			removeDialog(id);
			break;

		default:
			break;
		}

	}

	/**
	 * Set by DoWork just before showDialog; onCreateDialog reads it.
	 */
	String m_ReviceMsg = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MSG:

			// With no reply text, no dialog is built and null is returned.
			if (m_ReviceMsg != null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				final View dialogView = inflater.inflate(
						R.layout.dialog_message, null);
				TextView text_message = (TextView) dialogView
						.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialognotice)
						.setView(dialogView)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// OK on the reply dialog closes the whole settings screen;
										// Cancel closes only the dialog.
										finish();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
			}
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	public void OnEnd() {
		// Removing every pending callback cancels the delayed Start, so a finished queue is not
		// restarted.
		restartHandler.removeCallbacksAndMessages(null);
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		// Called by the task manager when a queue run begins.
		dialog.show();
	}

	// Back key on the progress dialog stops the pending task queue
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keycode,
				KeyEvent evcent) {
			switch (keycode) {

			// The queue is stopped once per back press, not again on release.
			case KeyEvent.KEYCODE_BACK:
				if (evcent.getAction() == KeyEvent.ACTION_DOWN) {

					taskManager.Stop();
				}

				break;

			}

			// Returning false leaves the back key to the dialog's own handling as well, so it can
			// still close after the queue is stopped.
			return false;
		}

	};
	/**
	 * Delay before the second Start posted in PostNumber: 20 × 1000 = 20,000 ms.
	 */
	private int delay = 20*1000;
	/**
	 * Created with the activity on the main thread, so the delayed Start runs on the UI thread.
	 */
	private Handler restartHandler = new Handler();
}
