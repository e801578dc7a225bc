/*
 * Shows the name of one saved camera, picked by the "position" intent extra, and lets the user
 * rename it in a dialog or open the password editor for it. initView loads the camera at that
 * index through CameraUtil. The rename dialog writes the new name back by replacing the element at
 * the same index in the camera list that UserInfoUtil stores for LoginActivity.LASTUSER. The
 * position therefore has to index that same stored list for the rename to land on the right
 * camera.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.CameraUtil;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;

import java.util.List;

public class IpcDeviceInfo extends Activity implements OnClickListener {
	private TextView userText;
	private ImageButton back;
	private ImageButton back1;
	private View name;
	private View passwd;
	private Camera camera;
	/**
	 * Index of the camera in the stored list, 0 when the intent has no "position" extra; used to
	 * load the camera, to overwrite its list entry on rename, and passed on to EditIpcPasswd.
	 */
	private int position =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ipc_device_info);
		// initView looks views up with findViewById, so the content view must already be set.
		initView();
		super.onCreate(savedInstanceState);
	}
	private void initView() {
		back = (ImageButton) findViewById(R.id.ipc_info_back);
		back1 = (ImageButton) findViewById(R.id.ipc_info_back1);
		name = findViewById(R.id.ipc_settings_edit_name);
		passwd = findViewById(R.id.ipc_settings_edit_passwd);
		userText = (TextView)findViewById(R.id.settings_user);
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		name.setOnClickListener(this);
		passwd.setOnClickListener(this);
		position = getIntent().getIntExtra("position", 0);
		// The camera is read from storage once here; later renames update this object and the
		// stored copy together.
		camera = CameraUtil.getCameraFromPostion(this, position);
		userText.setText(camera.getName());
	}
	private void showDialog(Context mContext) {
		// Inflated without a parent because the dialog's size is set on its window below, not by
		// layout params.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.edit_ipc_name_dialog, null);
		final Dialog builder = new Dialog(this);
		builder.show();
		// ColorDrawable(0) is fully transparent, so only the inflated layout's own background
		// shows.
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
		builder.setContentView(layout);
		// Sized from the cached screen metrics, e.g. 1080x1920 gives a 972x864 dialog.
		builder.getWindow().setLayout((int)(Constants.screenWidth*0.9), (int)(Constants.screenHeight*0.45));
		final TextView ok = (TextView) layout.findViewById(R.id.edit_ipc_name_ok);
		TextView cancel = (TextView) layout.findViewById(R.id.edit_ipc_name_cancel);
		final EditText mEditText = (EditText)layout.findViewById(R.id.edit_ipcname_edittext);
		mEditText.setText(camera.getName());
		// Puts the cursor after the prefilled name.
		mEditText.setSelection(camera.getName().length());
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("lbq", "s="+s+",lenth="+s.length()+",start="+start+",before="+before+",count="+count);
				// An empty field disables OK and greys it, so an empty name cannot be saved; until
				// the first edit OK keeps whatever state the layout gives it.
				if(s.length()==0){
					ok.setEnabled(false);
					ok.setTextColor(getResources().getColor(R.color.dark));
				}else{
					ok.setEnabled(true);
					ok.setTextColor(getResources().getColor(R.color.red));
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
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
				String newName = mEditText.getText().toString();
				// The comparison ignores case, so changing "cam" to "CAM" counts as no change and
				// nothing is saved.
				if(!newName.equalsIgnoreCase(camera.getName())){
					camera.setName(newName);
					// User info is re-read from storage, the entry at position is replaced and the
					// whole object is saved back, so the stored list must still hold this camera
					// at that index.
					UserInfo userInfo = UserInfoUtil.getUserInfo(IpcDeviceInfo.this,LoginActivity.LASTUSER);
					List<Camera> cameraList = userInfo.getCameraList();
					cameraList.set(position, camera);
					UserInfoUtil.saveUserInfo(IpcDeviceInfo.this,LoginActivity.LASTUSER,userInfo);
					userText.setText(newName);
					ToastUtil.showToast(IpcDeviceInfo.this, R.string.setting_edit_user_success);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Both back buttons just close the screen.
		int id = v.getId();
		if (id == R.id.ipc_info_back) {
			finish();
		} else if (id == R.id.ipc_info_back1) {
			finish();
		} else if (id == R.id.ipc_settings_edit_name) {
			showDialog(this);
		} else if (id == R.id.ipc_settings_edit_passwd) {
			// The same position is passed so the password screen edits the same camera.
			startActivity(new Intent(this,EditIpcPasswd.class).putExtra("position", position));
		}
	}
}
