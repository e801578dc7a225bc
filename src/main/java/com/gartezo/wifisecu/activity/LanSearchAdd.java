/*
 * A form that saves a camera found on the LAN into the current user's camera list. The uid arrives
 * in the "uid" extra and is shown in a disabled field, and the user types a name and a password.
 * The add button appends a new Camera to the list of the user named by LoginActivity.LASTUSER,
 * saves that user's info and closes the screen.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;

import java.util.LinkedList;
import java.util.List;

public class LanSearchAdd extends Activity implements View.OnClickListener{

	private EditText uidText;
	private EditText nameText;
	private EditText passwdText;
	private Button addBt;
	private ImageButton back;//返回
	private ImageButton back1;//返回
	private String uid;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ipc_add_lan);
		initView();
		super.onCreate(savedInstanceState);
	}

	/*实例化每一个控件*/
	private void initView(){
		this.uidText=(EditText)findViewById(R.id.add_lan_uid);
		this.nameText=(EditText)findViewById(R.id.add_lan_name);
		this.passwdText=(EditText)findViewById(R.id.add_lan_passwd);
		this.addBt=(Button)findViewById(R.id.lan_add_bt);
		this.back=(ImageButton)findViewById(R.id.lan_add_back);
		this.back1=(ImageButton)findViewById(R.id.lan_add_back1);
		// The uid field cannot be edited, so the uid that gets saved is exactly the one passed in
		// the intent.
		this.uidText.setEnabled(false);
		this.addBt.setOnClickListener(this);
		this.back.setOnClickListener(this);
		this.back1.setOnClickListener(this);
		this.uid=getIntent().getStringExtra("uid");
		this.uidText.setText(uid);
		this.nameText.requestFocus();
	}

	/*设置点击事件*/
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.lan_add_back) {//返回
			finish();
		} else if (id == R.id.lan_add_back1) {//返回
			finish();
		} else if (id == R.id.lan_add_bt) {//添加
			
			// The uid and password are checked first, then the name. Each check shows its own
			// toast and nothing is saved.
			if(uidText.getText().length()==0||passwdText.getText().length()==0){
				ToastUtil.showToast(LanSearchAdd.this, R.string.wifi_ssid_passwd_error);
			}
			else if(nameText.getText().length()==0){
				ToastUtil.showToast(LanSearchAdd.this, R.string.setting_new_passwd_error);
			}
			else{
				UserInfo info=UserInfoUtil.getUserInfo(LanSearchAdd.this, LoginActivity.LASTUSER);
			    // When no user info is found, the failure is only logged and the screen stays open
			    // with nothing saved.
			    if(info==null){
			    	 Log.i("info","info null!!!!!!!");
			    }
			    else{
			    	List<Camera> list=info.getCameraList();
			    	if(list==null){
			    		// A user who has no camera list yet gets a new, empty LinkedList.
			    		list=new LinkedList<Camera>();
			    	}
			    	Camera mCamera=new Camera();
			    	mCamera.setUid(uidText.getText().toString());
			    	mCamera.setName(nameText.getText().toString());
			    	mCamera.setPassword(passwdText.getText().toString());
			    	mCamera.setSessionId(-51);
			    	mCamera.setAvChannel(-51);
			    	// No duplicate check is done here; LanSearchActivity opens this screen only
			    	// for uids that are not already saved.
			    	list.add(mCamera);
			    	info.setCameraList(list);
			    	// The whole UserInfo is written back under the LASTUSER key before the success
			    	// toast and finish.
			    	UserInfoUtil.saveUserInfo(LanSearchAdd.this, LoginActivity.LASTUSER, info);
			    	ToastUtil.showToast(LanSearchAdd.this, R.string.add_result_success);
			    	finish();
			    }
			}
		}
	}
}
