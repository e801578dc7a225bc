/*
 * Collects a UID, name and password for a new camera and appends it to the stored camera list of
 * LoginActivity.LASTUSER. The UID can be prefilled from a "uid" intent extra or from the "result"
 * returned by ScanQRActivity; in both cases the value is used only when it is exactly 20
 * characters long. Adding checks the fields, loads the stored user info, rejects a UID that is
 * already in the list, saves the new Camera and closes the screen.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class IpcManAdd extends Activity implements OnClickListener {
	/**
	 * Request code for ScanQRActivity, matched again in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private EditText uidText;
	private EditText nameText;
	private EditText passwdText;
	private ImageButton scan;
	private Button addBt;
	private ImageButton back;
	private ImageButton back1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ipc_add_man);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		uidText = (EditText) findViewById(R.id.add_man_uid);
		nameText = (EditText) findViewById(R.id.add_man_name);
		passwdText = (EditText) findViewById(R.id.add_man_passwd);
		scan = (ImageButton) findViewById(R.id.scan_image);
		addBt = (Button)findViewById(R.id.man_add_bt);
		back = (ImageButton) findViewById(R.id.man_add_back);
		back1 = (ImageButton) findViewById(R.id.man_add_back1);

		scan.setOnClickListener(this);
		addBt.setOnClickListener(this);
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras(); 
		// The extras are optional; a UID of any length other than 20 is ignored and the field
		// stays empty for typing.
		if(bundle!= null){
			String uid = bundle.getString("uid"); 
			if(uid!= null && uid.length()==20)uidText.setText(uid);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.scan_image) {
			Intent i = new Intent();
			i.setClass(this, ScanQRActivity.class);
			startActivityForResult(i, SCANNIN_GREQUEST_CODE);
		} else if (id == R.id.man_add_bt) {
			// UID and password are checked before the name, and each case shows its own toast.
			if(uidText.getText().length()==0 || passwdText.getText().length()==0){
				ToastUtil.showToast(this, R.string.wifi_ssid_passwd_error);
			}else if(nameText.getText().length() == 0){
				ToastUtil.showToast(this, R.string.setting_new_passwd_error);
			}else{
				UserInfo userInfo = UserInfoUtil.getUserInfo(this,LoginActivity.LASTUSER);
				// Without stored user info nothing is saved and the screen stays open; only a log
				// line is written.
				if(userInfo == null){
					Log.i("info", "info null!!!!!!!");
				}else{
					List<Camera> cameraList = userInfo.getCameraList();
					// A null list means no cameras yet, so there is nothing to compare against and
					// the duplicate check is skipped.
					if(cameraList == null){
						cameraList = new LinkedList<Camera>();
					}else if(UserInfoUtil.isUidExist(cameraList, uidText.getText().toString())){
						ToastUtil.showToast(this, R.string.add_uid_exist);
						return;
					}
					Camera camera = new Camera();
					camera.setUid(uidText.getText().toString());
					camera.setName(nameText.getText().toString());
					camera.setPassword(passwdText.getText().toString());
					camera.setSessionId(-51);
					camera.setAvChannel(-51);
					cameraList.add(camera);
					// Needed when the list was just created, since that list is not yet attached
					// to userInfo.
					userInfo.setCameraList(cameraList);
					UserInfoUtil.saveUserInfo(this, LoginActivity.LASTUSER, userInfo);
					ToastUtil.showToast(this, R.string.add_result_success);
					finish();
				}	
			}
		} else if (id == R.id.man_add_back) {
			finish();
		} else if (id == R.id.man_add_back1) {
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", "SCANNIN_GREQUEST_CODE!!!!!!!!!!!!!");
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Extras are read only on RESULT_OK; a scanned value that is not 20 characters, e.g.
			// 19, leaves the UID field unchanged.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				if(scanResult!= null && scanResult.length()==20)uidText.setText(scanResult);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
