/*
 * Lets the user choose a ring volume (Mute or High) and a ring time of 1 to 9 minutes for the host
 * whose id the application object holds, and sends both to that host as one SMS. initData builds
 * the wheels and loads the host record through BSystemDB to set them. On OK, PostRing stores the
 * values on the record, joins the two command texts and queues them as one TaskManager task; the
 * begin and end callbacks show and hide a spinner. While the screen is resumed, the SMS receiver
 * collects replies from the host number, and either advances the queue or stops it and shows the
 * reply in a dialog.
 */
package com.gartezo.s3b.activity;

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
import android.widget.Button;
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
import com.telrotor.wheel.widget.OnWheelChangedListener;
import com.telrotor.wheel.widget.WheelView;
import com.telrotor.wheel.widget.adapters.ArrayWheelAdapter;
import com.telrotor.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class SubSetting4 extends Activity implements View.OnClickListener,
		OnBeginListener, OnEndListener {

	/**
	 * Joins the parts of an incoming SMS whose sender address ends with the selected host's
	 * number, and passes the joined text to DoWork.
	 */
	public class Setting4SMSreceiver extends BroadcastReceiver {

		/**
		 * This action is added to the filter, but onReceive acts only on the SMS action, so
		 * broadcasts carrying this one are ignored.
		 */
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";

		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context ct, Intent it) {
			if (it.getAction().equals(mACTION)) {
				Bundle bundle = it.getExtras();
				if (bundle != null) {
					// Each entry in "pdus" is one raw segment; parsing all of them lets a long
					// reply be rebuilt in order.
					Object[] myOBJpdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					MySMS sms = null;
					for (SmsMessage currentMessage : messages) {
						// The suffix test lets "+44123456" match a stored "123456". getMHost()
						// runs a database query for every segment.
						if(currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number())){
							// sms stays null when no segment comes from the host, so DoWork does
							// nothing for unrelated messages.
							if (sms == null) {
								sms = new MySMS();
								sms.setMsg("");
							}
							sms.setNumber(currentMessage
									.getDisplayOriginatingAddress());
							sms.setMsg(sms.getMsg() + currentMessage.getDisplayMessageBody());
						}
						
					}
					DoWork(sms);
				}
			}
		}

		/**
		 * When DoLastTask() reports true, the queue is stopped and the reply is shown in
		 * DIALOG_MSG. Otherwise Next() moves the queue on by one step for this reply.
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
	 * Null while unregistered; initRevicer sets it and uninitRevicer clears it.
	 */
	Setting4SMSreceiver rev = null;
	BSystemDB bdb;
	TaskManager taskManager;
	Command postCmd;
	ProgressDialog dialog;
	TextView title;
	TextView volume;
	TextView time;
	TextView tv_volunm;
	TextView tv_ringtime;
	WheelView wv_volumn;
	WheelView wv_ringtime;
	/**
	 * Back pressed on the spinner stops the task queue. Returning false keeps the dialog's default
	 * back handling.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				taskManager.Stop();
			} 
			return false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting4);
		initData();
	}

	/**
	 * bdb is created before the final SetRing(getMHost()) call because getMHost queries through
	 * it.
	 */
	void initData() {
		title = (TextView) findViewById(R.id.tv_title);
		volume = (TextView) findViewById(R.id.volume);
		time = (TextView) findViewById(R.id.time);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		
		back1 = (Button) findViewById(R.id.btn_back1);
		back1.setOnClickListener(this);
		
	
		tv_volunm = (TextView) findViewById(R.id.tv_ringlevel);
		tv_ringtime = (TextView) findViewById(R.id.tv_ringtime);
		wv_volumn = (WheelView) findViewById(R.id.wv_vlounm);
		wv_ringtime = (WheelView) findViewById(R.id.wv_ringtime);

		// Wheel index 0 is Mute and index 1 is High; getVolumnStr and the stored volume value use
		// these same indexes.
		String[] items = { getString(R.string.Mute), getString(R.string.High) };
		wv_volumn.setViewAdapter(new ArrayWheelAdapter<String>(this, items));
		OnWheelChangedListener volumnWheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_volunm.setText(getVolumnStr(wv_volumn.getCurrentItem()));
			}
		};
		wv_volumn.addChangingListener(volumnWheelListener);

		// The range starts at 1, so the wheel index is one less than the minutes: index 4 means 5
		// minutes. PostRing adds 1 and SetRing subtracts 1 to convert between the two.
		wv_ringtime.setViewAdapter(new NumericWheelAdapter(this, 1, 9));
		OnWheelChangedListener ringtimewheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_ringtime.setText(getRingtimeStr(wv_ringtime.getCurrentItem()));
			}
		};
		wv_ringtime.addChangingListener(ringtimewheelListener);

		// The spinner is shown by OnStart and dismissed by OnEnd when TaskManager calls back.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);// 设置进度条是否不明确
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		postCmd = new Command(this);
		bdb = new BSystemDB(this);
		SetRing(getMHost());
	}

	/**
	 * Saves the chosen values on the host record first, then builds one message from the two
	 * command texts and starts sending it to the host number.
	 */
	void PostRing(HostInfo host) {

		String str_volumn = String.valueOf(wv_volumn.getCurrentItem());
		// Converts the index to minutes: index 0 becomes "1" and index 8 becomes "9".
		String str_ringtime = String.valueOf(wv_ringtime.getCurrentItem() + 1);

		if (str_ringtime.equals(""))
			return;
		host.setVolunm(str_volumn);
		host.setRingtime(str_ringtime);
		bdb.UpdateHost(host);

		StringBuffer sb = new StringBuffer();
		String volumn = postCmd.CmdVolumn_FR(this, str_volumn);
		String ringtime = postCmd.CmdRingtime_FR(this, str_ringtime);
		// A newline joins the volume and ring time commands, so they go out as a single SMS task.
		sb.append(volumn + "\n");
		sb.append(ringtime);
		System.out.println("volumn:" + sb.toString());

		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();

		SmsTask task_volumn = taskManager.BulidTask(host.getHost_number(),
				sb.toString());
		list.add(task_volumn);
		taskManager.AddTaskQueue(list);
		taskManager.Start();
	}

	/**
	 * A null volume defaults to index 1 (High), and a null ring time defaults to index 4 (5
	 * minutes). Non-numeric stored strings make Integer.parseInt throw NumberFormatException.
	 */
	void SetRing(HostInfo host) {
		if (host.getVolunm() != null) {
			int volumn = Integer.parseInt(host.getVolunm());
			tv_volunm.setText(getVolumnStr(volumn));
			wv_volumn.setCurrentItem(volumn);
		} else {
			tv_volunm.setText(getVolumnStr(1));
			wv_volumn.setCurrentItem(1);
		}
		if (host.getRingtime() != null) {
			int ringtime = Integer.parseInt(host.getRingtime());
			// The stored value is in minutes, so 1 is subtracted to get the wheel index: a stored
			// "3" selects index 2.
			tv_ringtime.setText(getRingtimeStr(ringtime - 1));
			wv_ringtime.setCurrentItem(ringtime - 1);
		} else {
			tv_ringtime.setText(getRingtimeStr(4));
			wv_ringtime.setCurrentItem(4);
		}
	}

	private Button back;
	private Button back1;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		
		case R.id.btn_back1:
			finish();
			break;

		case R.id.btn_ok:
			PostRing(getMHost());
			break;

		default:
			break;
		}
	}

	/**
	 * Closes the database and stops any pending task before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (bdb != null)
			bdb.Close();
		if (taskManager != null)
			taskManager.Stop();
		super.onDestroy();
	}

	/**
	 * Maps a wheel index to its label. Any index other than 0 or 1, such as a stored "2", yields
	 * an empty string.
	 */
	String getVolumnStr(int i) {
		String vol = "";
		switch (i) {
		case 0:
			vol = getString(R.string.Mute);
			break;

		case 1:
			vol = getString(R.string.High);
			break;
		}
		return vol;
	}

	/**
	 * Takes a wheel index, not minutes: index 0 gives "1 " plus Minute, and index 4 gives "5 "
	 * plus Minutes.
	 */
	String getRingtimeStr(int i) {
		if (i < 1) {
			return String.valueOf(i + 1) + " " + getString(R.string.Minute);
		} else {
			return String.valueOf(i + 1) + " " + getString(R.string.Minutes);
		}
	}

	/**
	 * Returns the language code of the current resource configuration's locale.
	 */
	String getLoacl() {
		Configuration config = getResources().getConfiguration(); // 获得设置对象
		Locale currentLocale = config.locale;
		return currentLocale.getLanguage();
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

	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(
				Setting4SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting4SMSreceiver.mACTION);
		rev = new Setting4SMSreceiver();
		registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}

	/**
	 * Fetches the host row for the application's m_HostId with a fresh query on each call.
	 */
	HostInfo getMHost()
	{
		Gartezo app = (Gartezo)getApplication();
		HostInfo host = bdb.QueryHostById(app.m_HostId);
		return host;
	}
	private static final int DIALOG_MSG = 1;
	/**
	 * Set by DoWork before showDialog; while it is null, onCreateDialog returns no dialog.
	 */
	String m_ReviceMsg = null;
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_MSG:
			// Removing the managed dialog drops the cached instance, so each later showDialog
			// rebuilds it with the latest m_ReviceMsg.
			super.removeDialog(id);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MSG:
			if (m_ReviceMsg != null) {
				View textView = LayoutInflater.from(this).inflate(
						R.layout.dialog_message, null);
				TextView text_message = (TextView) textView
						.findViewById(R.id.tv_message);
				text_message.setText(m_ReviceMsg);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialognotice).setView(textView)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK finishes the settings screen; Cancel only closes the
										// dialog.
										finish();
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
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
		// Task manager end callback; hides the spinner.
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		// Task manager begin callback; shows the spinner.
		dialog.show();
	}			
}
