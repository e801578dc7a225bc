/*
 * Builds the settings screen: the current user name comes from LoginActivity.LASTUSER when the
 * view is created, and one onClick handles taps on the rename, password and logout rows. Renaming
 * goes through a dialog whose OK button stays disabled while its text field is empty. A confirmed
 * name that differs from LASTUSER, ignoring case, is handed to UserInfoUtil.changeUser and shown
 * in the label. The password row opens EditPasswdActivity, and logout finishes the host activity
 * before calling UserInfoUtil.logout.
 */
package com.gartezo.wifisecu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.EditPasswdActivity;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfoUtil;

public class SettingsFragment extends Fragment implements View.OnClickListener{
	private View info_user,gesture,info_pass,logout;
	private TextView userText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_settings, container, false);
		info_user=view.findViewById(R.id.settings_edit_user);
		userText=(TextView)view.findViewById(R.id.settings_user_name);
		info_pass=view.findViewById(R.id.settings_edit_pass);
		logout=view.findViewById(R.id.settings_logout);
		info_user.setOnClickListener(this);
		info_pass.setOnClickListener(this);
		logout.setOnClickListener(this);
		// The label is filled once here; after that it changes only through the rename dialog's OK
		// handler.
		userText.setText(LoginActivity.LASTUSER);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.settings_edit_user:
			showDialog(getActivity());
			break;
		case R.id.settings_edit_pass:
			Intent intent=new Intent(getActivity(),EditPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_logout:
			// The host activity is finished first, and then that same activity is passed to logout
			// together with false.
			getActivity().finish();
			UserInfoUtil.logout(getActivity(), false);
			break;
		default:
			break;
		}
	}
	private void showDialog(Context mContext){
		LayoutInflater mInflate= LayoutInflater.from(mContext);
		View myDialogView=mInflate.inflate(R.layout.edit_user_dialog, null);
		final Dialog dialog =new Dialog(mContext);
		// The dialog is shown before its content and size are set; the window is then sized to 90%
		// of Constants.screenWidth by 45% of Constants.screenHeight, so a width of 1080 yields
		// (int)972.0, that is 972 pixels.
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(myDialogView);
		dialog.getWindow().setLayout((int)(Constants.screenWidth*0.9), (int)(Constants.screenHeight*0.45));
		final TextView ok=(TextView)myDialogView.findViewById(R.id.edit_user_ok);
		// The field starts empty, so OK starts disabled and dark; the watcher below keeps this in
		// step with the text.
		ok.setEnabled(false);
		ok.setTextColor(getResources().getColor(R.color.dark));
		TextView cancel=(TextView)myDialogView.findViewById(R.id.edit_user_cancel);
		final EditText mEditText=(EditText)myDialogView.findViewById(R.id.edit_username_edittext);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("lbq","s="+s+",lenth="+s.length()+",start="+start+",before="+before+",count="+count);
				// Any non-empty text, even a single space, enables OK in red; clearing the field
				// disables it again.
				if (s.length()==0) {
					ok.setEnabled(false);
					ok.setTextColor(getResources().getColor(R.color.dark));
				}else {
					ok.setEnabled(true);
					ok.setTextColor(getResources().getColor(R.color.red));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String newUser=mEditText.getText().toString();
				// The comparison ignores case, so typing admin while the current user is Admin
				// only shows the same-name toast and changes nothing.
				if (newUser.equalsIgnoreCase(LoginActivity.LASTUSER)) {
					ToastUtil.showToast(getActivity(), R.string.setting_user_equals);
				}else {
					UserInfoUtil.changeUser(getActivity(), LoginActivity.LASTUSER, newUser);
					userText.setText(newUser);
					ToastUtil.showToast(getActivity(), R.string.setting_edit_user_success);
				}
			}
		});
	}
}
