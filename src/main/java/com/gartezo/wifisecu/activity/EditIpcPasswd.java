/*
 * Screen that changes the password stored on an IP camera. The camera is looked up by the list
 * position passed in the intent. Tapping OK runs a background task that connects a client and
 * sends the current and new password over the camera's AV channel. On success it stops the
 * channel, closes the session and writes the new password into the last user's saved camera list.
 * The eye button toggles whether the new password field shows plain text.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.gartezo.wifisecu.util.VideoUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;

import java.util.List;

public class EditIpcPasswd extends Activity implements View.OnClickListener {
	
	
	private ImageButton 	backButton;
	private ImageButton 	backButton1;
	private Camera 		    mCamera;
	private EditText		passwd;
	private EditText		newPasswd;
	private ImageButton		passwdShow;
	private Button	        editOk;
	private boolean         isShow = false;
	/**
	 * Index into the last user's camera list, read from the "position" extra with a default of 0.
	 * It is used both to load mCamera and to overwrite that same slot after a successful change.
	 */
	private int             position = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_ipc_passwd);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.ipc_edit_pass_back);
		backButton1 = (ImageButton) findViewById(R.id.ipc_edit_pass_back1);
		passwd = (EditText) findViewById(R.id.ipc_edittext1);
		newPasswd= (EditText) findViewById(R.id.ipc_edittext2);
		passwdShow = (ImageButton) findViewById(R.id.ipc_new_passwd_show);
		editOk = (Button) findViewById(R.id.edit_ipc_passwd_ok);
		position = this.getIntent().getIntExtra("position", 0);
		backButton.setOnClickListener(this);
		backButton1.setOnClickListener(this);
		passwdShow.setOnClickListener(this);
		editOk.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Loaded in onResume, which runs before any tap, so mCamera is already set when
		// setPassWord starts. It is loaded again each time the screen returns.
		mCamera = CameraUtil.getCameraFromPostion(this, position);
		super.onResume();
	}

	private void setPassWord(final String currPass, final String newPass){
			new AsyncTask<Void, Void, Boolean>(){
						private ProgressDialog dlg;
						@Override
						protected void onPreExecute() {
							dlg = new ProgressDialog(EditIpcPasswd.this);
							dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dlg.setIndeterminate(true);
							dlg.setCanceledOnTouchOutside(false);
							dlg.setCancelable(true);
							dlg.setMessage(getString(R.string.ipc_settings_wait));
							dlg.show();
							super.onPreExecute();
						}
						
						@Override
						protected Boolean doInBackground(Void... params) {
							// A negative result means the client didn't connect, so the task
							// reports failure without sending the change.
							int nRet = VideoUtil.initCameraClient(mCamera);
							if(nRet >= 0){
								byte[] dataRet = new byte[64];
								// dataRet receives the device's reply. Only its first byte is
								// logged, and success or failure comes from res alone.
								boolean res = AV_Method.getTnstance().setDevicePassword(mCamera.getAvChannel(), 
										currPass, newPass, dataRet);
								if(res){
									byte[] s = new byte[1];
									s[0] = dataRet[0];
									Log.i("iii", "setDevicePassword----> "+Packet.byteArrayToInt_Little(s));
								return true;	
								}else
									return false;
							}else{
								return false;
							}
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
							// onPostExecute runs on the UI thread, which is what allows the dialog
							// dismissal and the toasts here.
							dlg.dismiss();
							if(result){
								ToastUtil.showToast(EditIpcPasswd.this,R.string.ipc_settings_operate_success);
								// drop the current connection so the next one uses the new password
								if(mCamera.getAvChannel() >= 0){
									AVAPIs.avClientStop(mCamera.getAvChannel());
									// -1 marks no open channel, matching the >= 0 test above.
									mCamera.setAvChannel(-1);
								}
								if(mCamera.getSessionId() >= 0){
									IOTCAPIs.IOTC_Session_Close(mCamera.getSessionId());
								}
								mCamera.setPassword(newPass);
								UserInfo user = UserInfoUtil.getUserInfo(EditIpcPasswd.this, LoginActivity.LASTUSER);
								List<Camera> l = user.getCameraList();
								// Replaces the entry at position, so the saved list must still
								// have that index or set throws IndexOutOfBoundsException.
								l.set(position,mCamera);
								UserInfoUtil.saveUserInfo(EditIpcPasswd.this, LoginActivity.LASTUSER, user);
							}else{
								ToastUtil.showToast(EditIpcPasswd.this,R.string.ipc_settings_operate_fail);
							}
							
						}
				
			}.execute();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ipc_edit_pass_back:
			finish();
			break;
		case R.id.ipc_edit_pass_back1:
			finish();
			break;
		case R.id.ipc_new_passwd_show:
			if(!isShow){
				newPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwdShow.setImageResource(R.drawable.passwd_hide);
			}
			else{
				newPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwdShow.setImageResource(R.drawable.passwd_show);
			}
			isShow = !isShow;
			newPasswd.postInvalidate();
			break;
        case R.id.edit_ipc_passwd_ok:
		    String currPass = passwd.getText().toString();
			String newPass = newPasswd.getText().toString();
            // Only an empty new password is rejected here. The current password is sent as typed,
            // with no local check.
            if(newPass.length() == 0){
                ToastUtil.showToast(this,R.string.setting_new_passwd_error);
            }else{
		        setPassWord(currPass, newPass);
            }
			break;
		}
	}

}
