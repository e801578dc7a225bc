/*
 * Screen that changes the app login password kept in the last user's saved info. On relogin it
 * checks the typed current password against the stored one. It then rejects a new password that is
 * empty or equal to the old one, saves the new password and shows a success toast. The eye button
 * toggles plain-text display of the new password field.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;

public class EditPasswdActivity extends Activity implements View.OnClickListener {
	
	
	private ImageButton 	back;
	private ImageButton 	back1;
	private EditText		passText1;
	private EditText		passText2;
	private ImageButton		passShow;
	private Button       	relogin;
	private boolean         isShow = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_passwd);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.edit_pass_back);
		back1 = (ImageButton) findViewById(R.id.edit_pass_back1);
		passShow = (ImageButton) findViewById(R.id.new_passwd_show);
		passText1 = (EditText) findViewById(R.id.edittext1);
		passText2 = (EditText) findViewById(R.id.edittext2);
		relogin = (Button) findViewById(R.id.relogin);
		
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		passShow.setOnClickListener(this);
		relogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.edit_pass_back:
			finish();
			break;
		case R.id.edit_pass_back1:
			finish();
			break;
		case R.id.new_passwd_show:
			if(!isShow){
				passText2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passShow.setImageResource(R.drawable.passwd_hide);
			}
			else{
				passText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passShow.setImageResource(R.drawable.passwd_show);
			}
			isShow = !isShow;
			passText2.postInvalidate();
			break;
		case R.id.relogin:
					String currPass = passText1.getText().toString();
					UserInfo user = UserInfoUtil.getUserInfo(EditPasswdActivity.this, LoginActivity.LASTUSER);
					// equalsIgnoreCase makes this check ignore case: a stored "Abc1" is accepted
					// when "abc1" is typed.
					if(!currPass.equalsIgnoreCase(user.getPasswd())){
						ToastUtil.showToast(EditPasswdActivity.this,R.string.setting_curr_passwd_error);
						return ;
					}
					String newPass = passText2.getText().toString();
					// The same case-insensitive test applies here: a new "ABC1" over a stored
					// "abc1" is rejected as unchanged.
					if(newPass.length() == 0 || newPass.equalsIgnoreCase(user.getPasswd())){
						ToastUtil.showToast(EditPasswdActivity.this,R.string.setting_new_passwd_error);
						return ;		
					}
					// The screen stays open after saving; only the two back buttons finish it.
					user.setPasswd(newPass);
					UserInfoUtil.saveUserInfo(EditPasswdActivity.this, LoginActivity.LASTUSER, user);			
					ToastUtil.showToast(EditPasswdActivity.this,R.string.setting_login_success);

			
			break;
		}
	}

}
