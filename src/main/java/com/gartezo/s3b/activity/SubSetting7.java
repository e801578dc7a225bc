/*
 * Lets the user pick the language of the currently selected host, stores that choice and sends a
 * language command to the host by SMS. initData wires the radio buttons, a progress dialog and a
 * TaskManager whose begin and end callbacks show and hide that dialog, then checks the button that
 * matches the stored language. Pressing OK saves the chosen language to the host record, to
 * LanguageUtil and to a preference, and queues one SMS task. While the activity is resumed, an
 * inner receiver collects SMS parts from the host number and either moves the queue on or stops it
 * and shows the reply.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.Gartezo;
import com.telrotor.Const.Const;
import com.telrotor.beans.HostInfo;
import com.telrotor.beans.MySMS;
import com.telrotor.data.TelroTorPreference;
import com.telrotor.database.BSystemDB;
import com.telrotor.smscmd.Command;
import com.telrotor.smscmd.Command.Language;
import com.telrotor.taskqueue.OnBeginListener;
import com.telrotor.taskqueue.OnEndListener;
import com.telrotor.taskqueue.SmsTask;
import com.telrotor.taskqueue.TaskManager;

import java.util.concurrent.LinkedBlockingQueue;

import org.gartezo.language.LanguageUtil;

public class SubSetting7 extends Activity implements View.OnClickListener,OnBeginListener,OnEndListener,RadioGroup.OnCheckedChangeListener{
	
	TextView tv_title;
	Button btn_back,btn_back1;
	RadioGroup rGroup;
	RadioButton rdb_Enligsh,rdb_Slovak,rdb_Czech,rdb_Polish,rdb_Hungarian,rdb_Romaniya;
	TaskManager taskManager;
	BSystemDB bdb;
	ProgressDialog dialog;
	Setting7SMSreceiver rev=null;
	private static final int update=0x64;
    private static final int  DIALOG_MSG = 1;
	/**
	 * Pressing back while the progress dialog is up stops the task queue; returning false still
	 * lets the dialog handle the key itself.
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
	 * Text of the last reply from the host, set right before showDialog so that onCreateDialog can
	 * display it.
	 */
	String m_ReviceMsg=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting7);
		initData();
		// The result with the "add" flag set to true is set at creation, so the caller receives
		// RESULT_Add however this screen is closed.
		Intent it = getIntent();
		Bundle bundle  = new Bundle();
		bundle.putBoolean("add", true);
		it.putExtras(bundle);
		setResult(HostList.RESULT_Add, it);
	}

	void initData()
	{
		tv_title=(TextView)findViewById(R.id.tv_title);
		rGroup=(RadioGroup)findViewById(R.id.grouplanguage);
		// Each field must stay paired with its layout id here, because SetLanguage and
		// PostLanguage reach the buttons only through these fields.
		rdb_Enligsh=(RadioButton)findViewById(R.id.rdb1);
		rdb_Czech=(RadioButton)findViewById(R.id.rdb15);
		rdb_Polish=(RadioButton)findViewById(R.id.rdb12);
		rdb_Hungarian=(RadioButton)findViewById(R.id.rdb13);
		rdb_Slovak=(RadioButton)findViewById(R.id.rdb14);
		rdb_Romaniya=(RadioButton)findViewById(R.id.rdb16);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back1=(Button) findViewById(R.id.btn_back1);
		btn_back1.setOnClickListener(this);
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
        bdb=new BSystemDB(this);
        // bdb is created just above because getMHost queries it to load the host.
        SetLanguage(getMHost());
	}
	 void PostLanguage(HostInfo host) {
			// Each press of OK builds a fresh queue that holds at most one task.
			LinkedBlockingQueue<SmsTask> tasks=new LinkedBlockingQueue<SmsTask>();
			SmsTask task_language=null;
		  // The checks are separate ifs; inside one radio group only one button is checked, so one
		  // block runs, and if none is checked task_language stays null and no SMS is sent.
		  if(rdb_Enligsh.isChecked())
		  {
		    // Each branch does the same three things for its own language: stores the Language
		    // name on the host record, sets the matching type constant on LanguageUtil and builds
		    // the SMS with Command.SetLanguage.
		    host.setLanguage(Language.English.toString());
		    bdb.UpdateHost(host);
		    LanguageUtil.setLanguage_type(Const.US_LANGUAGE);
		    task_language=taskManager.BulidTask(host.getHost_number(), 
			       Command.SetLanguage(Language.English));
		  } 
		  if(rdb_Polish.isChecked())
		  {
			    LanguageUtil.setLanguage_type(Const.PO_LANGUAGE);
			    host.setLanguage(Language.Polish.toString());
			    bdb.UpdateHost(host);
				task_language=taskManager.BulidTask(host.getHost_number(), 
					       Command.SetLanguage(Language.Polish));
		  } 
		  if(rdb_Czech.isChecked())
		  {
			    LanguageUtil.setLanguage_type(Const.CS_LANGUAGE);
			    host.setLanguage(Language.Czech.toString());
			    bdb.UpdateHost(host);
				task_language=taskManager.BulidTask(host.getHost_number(), 
					       Command.SetLanguage(Language.Czech));
		  } 
		  if(rdb_Hungarian.isChecked())
		  {
			  	LanguageUtil.setLanguage_type(Const.HU_LANGUAGE);
			    host.setLanguage(Language.Hungarian.toString());
			    bdb.UpdateHost(host);
				task_language=taskManager.BulidTask(host.getHost_number(), 
					       Command.SetLanguage(Language.Hungarian));
		  } 
		  if(rdb_Slovak.isChecked())
		  {
			    LanguageUtil.setLanguage_type(Const.SL_LANGUAGE);
			    host.setLanguage(Language.Slovak.toString());
			    bdb.UpdateHost(host);
				task_language=taskManager.BulidTask(host.getHost_number(), 
					       Command.SetLanguage(Language.Slovak));
		  } 
		  if(rdb_Romaniya.isChecked())
		  {
			    LanguageUtil.setLanguage_type(Const.RO_LANGUAGE);
			    host.setLanguage(Language.Romaniya.toString());
			    bdb.UpdateHost(host);
				task_language=taskManager.BulidTask(host.getHost_number(), 
					       Command.SetLanguage(Language.Romaniya));
		  } 
		  
		  // The current LanguageUtil type is saved as a decimal string under LANGUAGE_TYPE; this
		  // also runs when no button is checked, and then the type left from before is saved.
		  TelroTorPreference.save(this, Const.LANGUAGE, Const.LANGUAGE_TYPE, 
					   (LanguageUtil.getLanguage_type()+""));
		  // Runs only after the new type has been set on LanguageUtil and written to the
		  // preference.
		  LanguageUtil.getLanguage(this);
		  // A task is queued and Start is called only when a branch above built one.
		  if(task_language!=null)
		  {
			tasks.add(task_language);
			taskManager.AddTaskQueue(tasks);
			taskManager.Start(); 
		  } 
	 }

	void SetLanguage(HostInfo host)
	{
		// A missing language, or one that matches none of the six names, falls back to checking
		// the Polish button.
		if(host.getLanguage()!=null)
		{
			String language=host.getLanguage();
			// Stored strings are compared with Language.toString(), the same form PostLanguage
			// writes, so the two methods must keep using it.
			if(language.equals(Language.English.toString()))
			{
				rdb_Enligsh.setChecked(true);
			}else if(language.equals(Language.Polish.toString())){
				rdb_Polish.setChecked(true);
			}else if(language.equals(Language.Czech.toString())){
				rdb_Czech.setChecked(true);
			}else if(language.equals(Language.Hungarian.toString())){
				rdb_Hungarian.setChecked(true);
			}else if(language.equals(Language.Slovak.toString())){
				rdb_Slovak.setChecked(true);
			}else if(language.equals(Language.Romaniya.toString())){
				rdb_Romaniya.setChecked(true);
			}else{
				rdb_Polish.setChecked(true);
			}
		}else {
			rdb_Polish.setChecked(true);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_back1) {
			finish();
		} else if (id == R.id.btn_ok) {
			PostLanguage(getMHost());
		}
	}
	@Override
	protected void onDestroy() {
		// Closes the database and stops any queued SMS work when the activity is destroyed.
		if(bdb!=null)
			bdb.Close();
		if(taskManager!=null)
		taskManager.Stop();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// The receiver is registered only while the screen is in the foreground and is removed
		// again in onPause.
		initRevicer();
		super.onResume();
	}
	@Override
	protected void onPause() {
		uninitRevicer();
		super.onPause();
	}
	private void initRevicer() {
		IntentFilter itFilter = new IntentFilter(Setting7SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting7SMSreceiver.mACTION);
		rev = new Setting7SMSreceiver();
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
		// The selected host id is held on the application object, and the full record is loaded
		// from bdb again on each call.
		Gartezo app=(Gartezo)getApplication();
		HostInfo host=bdb.QueryHostById(app.m_HostId);
		return host;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
			switch (id) {
		case DIALOG_MSG:
			// Removing the managed dialog after it is prepared forces a new build on the next
			// showDialog, so a later reply does not show stale text.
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
				// With no reply text, null is returned and no dialog is built.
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
										// Confirming the reply closes the screen; the negative
										// button only dismisses the dialog.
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
		// Reached through the end-listener registration in initData and hides the spinner.
		dialog.dismiss();
	}
	@Override
	public void OnStart() {
		// Reached through the begin-listener registration in initData and shows the spinner.
		dialog.show();
	}
	public class Setting7SMSreceiver extends BroadcastReceiver{
		public static final String BroadcastReceiver = "com.ssg.broadcast.SMSreceiver";
		private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
		
		@Override
		public void onReceive(Context ct, Intent it) {
			MySMS sms=null;
			// The filter also lets the custom action through, but only SMS_RECEIVED is parsed
			// here.
			if(it.getAction().equals(mACTION))             
			{
				Bundle bundle = it.getExtras();             
				if(bundle!=null){     
					// The "pdus" extra holds one raw PDU per part, so a long reply can come as
					// several parts that are joined below.
					Object[] myOBJpdus = (Object[])bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length]; 
					for (int i = 0; i < myOBJpdus.length; i++) {                 
						messages[i] = SmsMessage.createFromPdu((byte[])myOBJpdus[i]);  
					} 
					// the parts from the host are joined in order; parts from other numbers are skipped
					for (SmsMessage currentMessage : messages) {
						// Suffix matching accepts a sender written with a prefix, such as
						// "+001234" against a stored host number "1234".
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
			// A broadcast with no part from the host leaves sms null and changes nothing.
			if (sms != null) {
				// If DoLastTask returns true, the queue is stopped and the reply text is shown;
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
	/**
	 * The selection is read only when OK is pressed, in PostLanguage, so nothing is done on each
	 * change.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
}
