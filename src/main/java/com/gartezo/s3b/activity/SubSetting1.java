/*
 * Lets the user name nine zones of the host chosen in the application object, saves the names to
 * the database, sends them to the host by SMS and waits for its reply. initData loads the host
 * through getMHost, fills the fields, and wires a TaskManager whose OnStart and OnEnd callbacks
 * show and hide a spinner. PostZone checks the lengths, updates the host row and queues one SMS
 * task. While the activity is resumed, Setting1SMSreceiver gathers texts from the host's number.
 * DoWork then either advances the task manager, or stops it and shows the reply in a dialog that
 * can close the screen.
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

public class SubSetting1 extends Activity implements
		View.OnClickListener,OnBeginListener, OnEndListener {
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog for the reply
	 * dialog.
	 */
	private static final int DIALOG_MSG = 1;
	private Button back;
	private Button back1;
	/**
	 * Spinner that OnStart shows and OnEnd dismisses while the task manager sends.
	 */
	ProgressDialog dialog;
	EditText et_zone1;
	EditText et_zone2;
	EditText et_zone3;
	EditText et_zone4;
	EditText et_zone5;
	EditText et_zone6;
	EditText et_zone7;
	EditText et_zone8;
	EditText et_zone9;
	Command postCmd;
	BSystemDB bdb;

	TaskManager taskManager;
	/**
	 * Receiver that onResume sets and onPause clears, so replies are handled only while the
	 * activity is in the foreground.
	 */
	Setting1SMSreceiver rev = null;
	
	/**
	 * Pressing Back while the spinner is up stops the task manager, so no further task is sent.
	 */
	private DialogInterface.OnKeyListener onKeyListener=new DialogInterface.OnKeyListener() {
        
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {  
              taskManager.Stop();
            }  
            // Returning false leaves the key to the dialog's default handling, which can still
            // cancel the spinner.
            return false;
        }
    };
    /**
     * Reply text from the host. DoWork sets it just before showDialog, and onCreateDialog reads it
     * to build the dialog.
     */
    String m_ReviceMsg=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting1);
		initData();
	}
	
	void initData(){
		et_zone1 = (EditText) findViewById(R.id.et_zone1);
		et_zone2 = (EditText) findViewById(R.id.et_zone2);
		et_zone3 = (EditText) findViewById(R.id.et_zone3);
		et_zone4 = (EditText) findViewById(R.id.et_zone4);
		et_zone5 = (EditText) findViewById(R.id.et_zone5);
		et_zone6 = (EditText) findViewById(R.id.et_zone6);
		et_zone7 = (EditText) findViewById(R.id.et_zone7);
		et_zone8 = (EditText) findViewById(R.id.et_zone8);
		et_zone9 = (EditText) findViewById(R.id.et_zone9);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		back1 = (Button) findViewById(R.id.btn_back1);
		back1.setOnClickListener(this);
		
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(  getString(R.string.wait));
		dialog.setIndeterminate(false);
		dialog.setOnKeyListener(onKeyListener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});

		// The activity receives the begin and end callbacks, and those callbacks drive the
		// spinner.
		taskManager = new TaskManager(getApplicationContext());
		taskManager.SetOnBeginListener(this);
		taskManager.SetOnEndListener(this);
		postCmd = new Command(getApplicationContext());
		bdb = new BSystemDB(getApplicationContext());
		// Must come after the BSystemDB is created on the line above, because getMHost queries
		// bdb.
		SetZone(getMHost());
		
		// Keeps the screen awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			PostZone(getMHost());
			break;
		case R.id.btn_back:
		case R.id.btn_back1:
			this.finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	void PostZone(HostInfo host) {
		String str_zone1 = et_zone1.getText().toString().trim();
		String str_zone2 = et_zone2.getText().toString().trim();
		String str_zone3 = et_zone3.getText().toString().trim();
		String str_zone4 = et_zone4.getText().toString().trim();
		String str_zone5 = et_zone5.getText().toString().trim();
		String str_zone6 = et_zone6.getText().toString().trim();
		String str_zone7 = et_zone7.getText().toString().trim();
		String str_zone8 = et_zone8.getText().toString().trim();
		String str_zone9 = et_zone9.getText().toString().trim();
		// The non-short-circuit | checks every length. A 26-character name shows the notice and
		// nothing is saved or sent, while a 25-character name passes.
		if ((str_zone1.length() > 25) | (str_zone2.length() > 25)
				| (str_zone3.length() > 25) | (str_zone4.length() > 25)
				| (str_zone5.length() > 25) | (str_zone6.length() > 25)
				| (str_zone7.length() > 25) | (str_zone8.length() > 25)
				| (str_zone9.length() > 25)) {
			Toast.makeText(getApplicationContext(), R.string.zonenotice,
					Toast.LENGTH_SHORT).show();
		} else {
			host.setZone1(str_zone1);
			host.setZone2(str_zone2);
			host.setZone3(str_zone3);
			host.setZone4(str_zone4);
			host.setZone5(str_zone5);
			host.setZone6(str_zone6);
			host.setZone7(str_zone7);
			host.setZone8(str_zone8);
			host.setZone9(str_zone9);
			// The database is updated before sending, so the names stay saved even if no reply
			// arrives or Back stops the task.
			bdb.UpdateHost(host);

			LinkedBlockingQueue<SmsTask> list = new LinkedBlockingQueue<SmsTask>();

			// When every field is empty, the bare command "9" is sent instead of the zone list.
			if (str_zone1.trim().isEmpty() && str_zone2.trim().isEmpty()
					&& str_zone3.trim().isEmpty() && str_zone4.trim().isEmpty()
					&& str_zone5.trim().isEmpty() && str_zone6.trim().isEmpty()
					&& str_zone7.trim().isEmpty() && str_zone8.trim().isEmpty()
					&& str_zone9.trim().isEmpty()) {
				SmsTask task_zone1 = taskManager.BulidTask(
						host.getHost_number(), "9");
				list.add(task_zone1);
				taskManager.AddTaskQueue(list);
				taskManager.Start();
			} else {
				// Called with this activity before the header getter below is read; keep that
				// order.
				LanguageUtil.getLanguage(this);
				
				// Message layout: the localized header, then one line per zone command from 1 to
				// 9, each after a newline. Empty names still get their own line.
				StringBuffer sb = new StringBuffer();
				sb.append(LanguageUtil.getCmd_change_zones());
				String cmd1 = postCmd.CmdZone1(str_zone1);
				sb.append("\n" + cmd1);
				String cmd2 = postCmd.CmdZone2(str_zone2);
				sb.append("\n" + cmd2);
				String cmd3 = postCmd.CmdZone3(str_zone3);
				sb.append("\n" + cmd3);
				String cmd4 = postCmd.CmdZone4(str_zone4);
				sb.append("\n" + cmd4);
				String cmd5 = postCmd.CmdZone5(str_zone5);
				sb.append("\n" + cmd5);
				String cmd6 = postCmd.CmdZone6(str_zone6);
				sb.append("\n" + cmd6);
				String cmd7 = postCmd.CmdZone7(str_zone7);
				sb.append("\n" + cmd7);
				String cmd8 = postCmd.CmdZone8(str_zone8);
				sb.append("\n" + cmd8);
				String cmd9 = postCmd.CmdZone9(str_zone9);
				sb.append("\n" + cmd9);

				// All nine zone lines go into one task and one message, not one message per zone.
				SmsTask task_zone1 = taskManager.BulidTask(
						host.getHost_number(), sb.toString());
				
				System.out.println(sb.toString());
				
				list.add(task_zone1);
				taskManager.AddTaskQueue(list);
				taskManager.Start();
			}
		}
	}
	
	private void start(){
		
	}

	/**
	 * Copies stored names into the fields; a null name leaves its field as laid out.
	 */
	void SetZone(HostInfo host) {
		if (host.getZone1() != null) {
			et_zone1.setText(host.getZone1());
		}
		if (host.getZone2() != null) {
			et_zone2.setText(host.getZone2());
		}
		if (host.getZone3() != null) {
			et_zone3.setText(host.getZone3());
		}
		if (host.getZone4() != null) {
			et_zone4.setText(host.getZone4());
		}
		if (host.getZone5() != null) {
			et_zone5.setText(host.getZone5());
		}
		if (host.getZone6() != null) {
			et_zone6.setText(host.getZone6());
		}
		if (host.getZone7() != null) {
			et_zone7.setText(host.getZone7());
		}
		if (host.getZone8() != null) {
			et_zone8.setText(host.getZone8());
		}
		if (host.getZone9() != null) {
			et_zone9.setText(host.getZone9());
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
	public void OnEnd() {
		dialog.dismiss();
	}

	@Override
	public void OnStart() {
		dialog.show();
	}
	
	/**
	 * The filter accepts both the custom action and the platform SMS_RECEIVED action, but
	 * onReceive acts only on the latter.
	 */
	private void initRevicer() {
		
		IntentFilter itFilter = new IntentFilter(
				Setting1SMSreceiver.BroadcastReceiver);
		itFilter.addAction(Setting1SMSreceiver.mACTION);
		rev = new Setting1SMSreceiver();
		registerReceiver(rev, itFilter);
	}

	private void uninitRevicer() {
		if (rev != null) {
			unregisterReceiver(rev);
			rev = null;
		}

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
	 * Inner, non-static receiver, so it can reach taskManager, getMHost and showDialog of the
	 * enclosing activity.
	 */
	public class Setting1SMSreceiver extends BroadcastReceiver {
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
					// One PDU per message part; a long text arrives as several parts, in order.
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					MySMS sms = null;
					for (SmsMessage currentMessage : messages) {
						// Matches the sender by suffix: with host number 5551234, a sender shown
						// as +15551234 matches. getMHost queries the database again for each part.
						if (currentMessage.getDisplayOriginatingAddress()
								.endsWith(getMHost().getHost_number())) {
							if (sms == null) {
								sms = new MySMS();
								sms.setMsg("");
							}
							sms.setNumber(currentMessage
									.getDisplayOriginatingAddress());
							// Bodies of matching parts are joined in PDU order. If no part
							// matches, sms stays null and DoWork does nothing.
							sms.setMsg(sms.getMsg() + currentMessage.getDisplayMessageBody());
						}
					}
					DoWork(sms);
				}
			}
		}

		/**
		 * Acts only on a reply from the host. When DoLastTask reports true, the manager is stopped
		 * and the reply text is shown; otherwise Next moves on to the following task.
		 */
		void DoWork(MySMS sms) {
			
			if (sms != null) {
				if (taskManager.DoLastTask()) {
					taskManager.Stop();
                    m_ReviceMsg=sms.getMsg();
                       showDialog(DIALOG_MSG);  
				} else {
					taskManager.Next();
				}
			}
		}

	}
	/**
	 * Looks up the host whose id the Gartezo application object holds. It is called at each use,
	 * so the activity keeps no host of its own.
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
        AlertDialog.Builder builder ;  
       
        LayoutInflater inflater = LayoutInflater.from(this);  
          
        switch (id) {  
       
        case DIALOG_MSG:  
             
            if(m_ReviceMsg!=null){  
                  View dialogView = inflater.inflate(R.layout.dialog_message,  
                          null);  
                  TextView text_message=(TextView)dialogView.findViewById(R.id.tv_message);
                  text_message.setText(m_ReviceMsg);
                  builder = new AlertDialog.Builder(SubSetting1.this)  
                          .setTitle(R.string.dialognotice)  
                          .setView(dialogView)  
                          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
                          @Override  
                          public void onClick(DialogInterface dialog, int whichButton) {    
                        	  // OK closes the settings screen; Cancel only dismisses the dialog
                        	  // and leaves the screen open.
                        	  SubSetting1.this.finish();
                          }  
                          }).setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {  
                          @Override  
                          public void onClick(DialogInterface dialog, int whichButton) {   
                         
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

}
