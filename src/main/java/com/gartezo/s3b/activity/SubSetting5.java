/*
 * Lets the user change the password of the currently selected host and send it to that host by
 * SMS, then waits for the host's SMS reply. initData builds the views, a progress dialog and a
 * TaskManager whose begin and end callbacks show and hide that dialog, then fills the field from
 * the stored host. Pressing OK checks the text, saves it to the database and queues one SMS task.
 * While the activity is resumed, an inner receiver reads incoming SMS from the host number and
 * either moves the task queue on or stops it and shows the reply in a dialog.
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

public class SubSetting5 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener{
	
	TextView tv_title;
	EditText et_password;
	TaskManager taskManager;
	BSystemDB bdb;
	Command postCmd;
	ProgressDialog dialog;
	private Button back,back1;
	Setting5SMSreceiver rev=null;
    private static final int DIALOG_MSG = 1;
	/**
	 * Pressing back while the progress dialog is up stops the task queue; returning false leaves
	 * the key to the dialog's own handling, so the dialog can still close.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
			{
				taskManager.Stop();
			}
			return  false;
		}
	};
	/**
	 * Text of the last reply from the host, set just before showDialog so that onCreateDialog can
	 * put it into the message dialog.
	 */
	String m_ReviceMsg=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting5);
		initData();
	}

	void initData()
	{
		tv_title=(TextView)findViewById(R.id.tv_title);
		et_password=(EditText)findViewById(R.id.et_pwd);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		back=(Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		back1=(Button) findViewById(R.id.btn_back1);
		back1.setOnClickListener(this);
		dialog=new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.wait));
        dialog.setIndeterminate(false);
        dialog.setOnKeyListener(onKeyListener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
        });
        taskManager=new TaskManager(getApplicationContext());
        taskManager.SetOnBeginListener(this);
        taskManager.SetOnEndListener(this);
        postCmd=new Command(this);
        bdb=new BSystemDB(this);
        // bdb has to exist before this call, because getMHost loads the host record from it.
        SetPassword(getMHost());
	}
	
	void PostPassword(HostInfo host)
	{
		String str_PWD=et_password.getText().toString().trim();
		// Only 4 to 6 characters after trimming are accepted: " 12345 " trims to length 5 and is
		// sent, while "123" or "1234567" only shows a toast.
		if(str_PWD.length()<4|str_PWD.length()>6)
		{
			Toast.makeText(getApplicationContext(), R.string.rate, Toast.LENGTH_SHORT).show();
		}else
		{
			// The new password is written to the local host record before the SMS is queued, so
			// the database holds it even if no reply ever comes.
			host.setPassword(str_PWD);
			bdb.UpdateHost(host);
			// Each press of OK hands the task manager a fresh queue holding a single task.
			LinkedBlockingQueue<SmsTask> tasks=new LinkedBlockingQueue<SmsTask>();
			SmsTask task_password=taskManager.BulidTask(host.getHost_number(), 
					                              postCmd.CmdPassword(this,str_PWD));
			tasks.add(task_password);
			taskManager.AddTaskQueue(tasks);
			taskManager.Start();
		}
	}
	
	void SetPassword(HostInfo host)
	{
		// A host with no stored password shows the fallback text in the field.
		if(host.getPassword()!=null)
		{
			et_password.setText(host.getPassword());
		}else 
			et_password.setText("1234");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_back1) {
			finish();
		} else if (id == R.id.btn_ok) {
			PostPassword(getMHost());
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database and stops any queued SMS work when the activity goes away.
		if(bdb!=null)
			bdb.Close();
		if(taskManager!=null)
		taskManager.Stop();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The receiver exists only between onResume and onPause, so replies that arrive while the
		// screen is in the background are not handled here.
		initRevicer();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}
	
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(Setting5SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting5SMSreceiver.mACTION);
		rev = new Setting5SMSreceiver();
		registerReceiver(rev, itFilter);
	}
	
	private void uninitRevicer() {
		if(rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}
	}
	
	/*
	 * @bref 取得当前系统选中的主机
	 * */
	HostInfo getMHost()
	{
		// The selected host id is kept on the application object, and the full record is loaded
		// from bdb again on each call.
		Gartezo app=(Gartezo)getApplication();
		HostInfo host=bdb.QueryHostById(app.m_HostId);
		return host;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
			switch (id) {
		case DIALOG_MSG:
			// Dropping the managed dialog after it is prepared makes the next showDialog call
			// onCreateDialog again, so each reply shows its own text instead of a cached one.
			removeDialog(id);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
			switch (id) {
			case DIALOG_MSG:
				// With no reply text the method returns null and no dialog is built.
				if(m_ReviceMsg!=null){
					View view=LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
					TextView text_message=(TextView)view.findViewById(R.id.tv_message);
					text_message.setText(m_ReviceMsg);
					dialog=new AlertDialog.Builder(this)
							.setTitle(R.string.dialognotice)
				    		 .setView(view)
				    		 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Confirming the reply closes the whole screen; the
										// negative button only closes the dialog.
										finish();
									}
								}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}) .create();
				}
				break;
	        default:
			    break;
			}
		return dialog;
	}


	@Override
	public void OnEnd() {
		// Called through the end-listener registration in initData and hides the spinner.
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		// Called through the begin-listener registration in initData and shows the spinner, which
		// the back key can then use to stop the queue.
		dialog.show();
	}
	
	public class Setting5SMSreceiver extends BroadcastReceiver{
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
		
		@Override
		public void onReceive(Context ct, Intent it) {
			MySMS sms=null;
			// Both actions in the filter reach this receiver, but only SMS_RECEIVED is parsed.
			if(it.getAction().equals(mACTION))             
			{
				Bundle bundle = it.getExtras();             
				if(bundle!=null){     
					// Each entry of the "pdus" extra is one raw PDU; a long message can arrive as
					// several entries.
					Object[] myOBJpdus = (Object[])bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length]; 
					for (int i = 0; i < myOBJpdus.length; i++) {                 
						messages[i] = SmsMessage.createFromPdu((byte[])myOBJpdus[i]);  
					} 
					// the parts from the host are joined in order; parts from other numbers are skipped
					for (SmsMessage currentMessage : messages) {
						// Matching by suffix lets a sender shown with a country prefix still
						// match: "+001234" ends with a stored host number "1234".
						if(currentMessage.getDisplayOriginatingAddress().endsWith(getMHost().getHost_number()))
						{
							if (sms == null) {
								sms = new MySMS();
								sms.setMsg("");
							}
							sms.setNumber(currentMessage.getDisplayOriginatingAddress());
							sms.setMsg(sms.getMsg() + currentMessage.getDisplayMessageBody());
						}
					}
					DoWork(sms);
				}
			}
		}

		void DoWork(MySMS sms) {
			// If no part came from the host, sms stays null and the broadcast is ignored.
			if (sms != null) {
				// When DoLastTask returns true, the queue is stopped and the reply is shown;
				// otherwise Next is called to move the queue on.
				if (taskManager.DoLastTask()) {
					taskManager.Stop();
					m_ReviceMsg=sms.getMsg();
					showDialog(DIALOG_MSG);
				}else
				{
					taskManager.Next();
				}
			}
		}
	}
	
}
