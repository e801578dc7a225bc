/*
 * Lets the user pick a delay time and an exit time, each 0 to 300 seconds on a wheel, for the host
 * whose id the application object holds, and sends both values to that host as one SMS. initData
 * loads the host record through BSystemDB and sets the wheels from it. On OK, PostDelaytime saves
 * the values to the record, joins the two command texts and hands them to TaskManager as a single
 * task; the begin and end callbacks show and hide a spinner. While the screen is resumed, the SMS
 * receiver collects replies from the host number, and either advances the queue or stops it and
 * shows the reply in a dialog.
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
import com.telrotor.wheel.widget.adapters.NumericWheelAdapter;

import java.util.concurrent.LinkedBlockingQueue;

/**延时时间和退出时间设置*/
public class SubSetting3 extends Activity implements View.OnClickListener , OnBeginListener, OnEndListener{
	
	/**
	 * Joins the parts of an incoming SMS whose sender address ends with the selected host's
	 * number, and passes the joined text to DoWork.
	 */
	public class Setting3SMSreceiver extends BroadcastReceiver {
		
		/**
		 * This action is added to the filter next to the SMS action, but onReceive acts only on
		 * the SMS action, so broadcasts with this action have no effect.
		 */
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";

		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context ct, Intent it) {
			if (it.getAction().equals(mACTION)) {
				Bundle bundle = it.getExtras();
				if (bundle != null) {
					// "pdus" holds one raw PDU per segment of a long message; each is parsed so
					// the segments can be joined in order below.
					Object[] myOBJpdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					MySMS sms = null;
					for (SmsMessage currentMessage : messages) {
						// The suffix match lets a sender shown with a country prefix match a
						// stored number without it: "+44123456" ends with "123456". getMHost()
						// queries the database again for each segment.
						if(currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number()))
						{
							// sms stays null when no segment comes from the host, and DoWork then
							// does nothing.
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
		 * When DoLastTask() reports true, the queue is stopped and the reply text is shown in
		 * DIALOG_MSG. Otherwise Next() moves the queue on, so each matching reply advances the
		 * task sequence by one step.
		 */
		void DoWork(MySMS sms) {
			if (sms != null) {
				if (taskManager.DoLastTask()) {
					taskManager.Stop();
					m_ReviceMsg = sms.getMsg();
					showDialog(DIALOG_MSG );
				} else {
					taskManager.Next();
				}
			}
		}

	}	

	/**
	 * Null while no receiver is registered; initRevicer sets it and uninitRevicer clears it.
	 */
	Setting3SMSreceiver rev = null;
	BSystemDB bdb;
	TaskManager taskManager;
	Command postCmd;
	ProgressDialog dialog;
	WheelView wv_delaytime;
	WheelView wv_exittime;
	TextView tv_delaytime;
	TextView tv_exittime;	
	/**
	 * Back pressed on the spinner stops the task queue. Returning false leaves the key unconsumed,
	 * so the dialog's own back handling still runs.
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
		setContentView(R.layout.activity_sub_setting3);
		initData();
	}

	/**
	 * bdb must be created before the closing SetDelaytime(getMHost()) call, because getMHost reads
	 * through bdb.
	 */
	void initData()
	{
		findViewById(R.id.btn_ok).setOnClickListener(this);	
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		back1 = (Button) findViewById(R.id.btn_back1);
		back1.setOnClickListener(this);
		
		tv_delaytime = (TextView) findViewById(R.id.tv_delaytime);
		tv_exittime = (TextView) findViewById(R.id.tv_exit);

		wv_delaytime = (WheelView) findViewById(R.id.wv_delaytime);
		// The range starts at 0, so the wheel index equals the seconds: index 45 means 45 seconds.
		// Both PostDelaytime and SetDelaytime rely on this.
		wv_delaytime.setViewAdapter(new NumericWheelAdapter(this, 0, 300));
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_delaytime.setText(getDelaytimeStr(wv_delaytime.getCurrentItem()));
			}
		};
		wv_delaytime.addChangingListener(wheelListener);		
		wv_exittime = (WheelView) findViewById(R.id.wv_exit);
		wv_exittime.setViewAdapter(new NumericWheelAdapter(this, 0, 300));		
		OnWheelChangedListener wheelListener_exit = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tv_exittime.setText(getExittimeStr(wv_exittime.getCurrentItem()));
			}
		};
		wv_exittime.addChangingListener(wheelListener_exit);		
		
		// The spinner is shown by OnStart and dismissed by OnEnd when the task manager calls back.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait));
		dialog.setIndeterminate(false);//设置进度条是否不明确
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
		SetDelaytime(getMHost());
	}
	
	/**
	 * Takes both values straight from the wheel indexes, stores them on the host record, then
	 * queues one SMS task to the host number and starts sending.
	 */
	void PostDelaytime(HostInfo host)
	{
		String str_Delaytime = String.valueOf(wv_delaytime.getCurrentItem());
		String str_Exittime = String.valueOf(wv_exittime.getCurrentItem());
		
		if( str_Delaytime.equals("") || str_Exittime.equals(""))
			return;
		StringBuffer sb = new StringBuffer();
		String str_delay = postCmd.CmdDelaytime(this, str_Delaytime);
		String str_exit = postCmd.CmdExittime(this, str_Exittime);
		// A newline joins the two command texts, so both settings travel in a single message.
		sb.append(str_delay+"\n");
		sb.append(str_exit);

		// Stored as decimal strings, which SetDelaytime later parses back into wheel positions.
		host.setDelaytime(str_Delaytime);
		host.setExittime(str_Exittime);
		bdb.UpdateHost(host);
		
		System.out.println("延时和退出:" + sb.toString()); 
		System.out.println("延时和退出:" + sb.length()); 	
		LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();	
		SmsTask task_items = taskManager.BulidTask(host.getHost_number(),sb.toString());
		list.add(task_items);
		taskManager.AddTaskQueue(list);	
		taskManager.Start();
	}
	
	/**
	 * A null stored value falls back to 0. A non-numeric stored string makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	void SetDelaytime(HostInfo host)
	{
		if(host.getDelaytime()!=null){
			int delaytime = Integer.parseInt(host.getDelaytime());
			tv_delaytime.setText(getDelaytimeStr(delaytime));
			wv_delaytime.setCurrentItem(delaytime);	
		}else{
			tv_delaytime.setText(getDelaytimeStr(0));
			wv_delaytime.setCurrentItem(0);
		}
		if(host.getExittime()!= null){
			int exittime = Integer.parseInt(host.getExittime());
			tv_exittime.setText(getExittimeStr(exittime));	
			wv_exittime.setCurrentItem(exittime);	
		}else{
			tv_exittime.setText(getExittimeStr(0));	
			wv_exittime.setCurrentItem(0);	
		}	
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database and stops any running task before the activity goes away.
		if(bdb!=null)
			bdb.Close();
		if(taskManager!=null)
			taskManager.Stop();
		super.onDestroy();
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
			PostDelaytime(getMHost());
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the singular unit for 0 and 1 and the plural unit from 2 up: 1 gives "1 " plus Second,
	 * 2 gives "2 " plus Seconds.
	 */
	String getDelaytimeStr(int i) {
		if(i <= 1)
			return String.valueOf(i) + " " + getString(R.string.Second) ;
		else
			return String.valueOf(i) + " " + getString(R.string.Seconds) ;
	}	
	
	String getExittimeStr(int i) {
		if(i <= 1)
			return String.valueOf(i) + " " + getString(R.string.Second) ;
		else
			return String.valueOf(i) + " " + getString(R.string.Seconds) ;
	}	

	@Override
	protected void onResume() {
		// The receiver is registered only between onResume and onPause, so replies that arrive
		// while the screen is in the background are not handled here.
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
				Setting3SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting3SMSreceiver.mACTION);
		rev = new Setting3SMSreceiver();
		registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}	
	
	/**
	 * Looks up the host row by the application's m_HostId with a fresh query on each call.
	 */
	HostInfo getMHost()
	{
		Gartezo app = (Gartezo)getApplication();
		HostInfo host = bdb.QueryHostById(app.m_HostId);
		return host;
	}	
	
	private static final int DIALOG_MSG = 1;
	/**
	 * Set by DoWork just before showDialog; onCreateDialog builds no dialog while this is null.
	 */
	String m_ReviceMsg = null;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_MSG:
			// Dropping the managed dialog here means the next showDialog builds a new one through
			// onCreateDialog, showing the current m_ReviceMsg instead of an old reply.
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
						.setTitle(R.string.dialognotice)
						.setView(textView)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK closes the whole settings screen; the Cancel button
										// only closes the dialog.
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
		// Called by TaskManager when sending ends; hides the spinner.
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		// Called by TaskManager when sending begins; shows the spinner, whose back key stops the
		// queue.
		dialog.show();
	}		
}
