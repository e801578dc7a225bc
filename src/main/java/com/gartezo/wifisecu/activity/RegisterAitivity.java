/*
 * Registers a new account from a user name and password, both trimmed and required to be
 * non-empty, and refuses a name that UserInfoUtil already holds. A new name gets a fresh UserInfo,
 * is saved as the last user, is added to BSystemDB if that table lacks it, and then the screen
 * closes. The eye button switches the password field between masked and plain text.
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
import com.telrotor.database.BSystemDB;

public class RegisterAitivity extends Activity implements View.OnClickListener{
	
	public static final String TAG = "RegisterAitivity";
	private EditText userText;
	private EditText passText;
	private ImageButton passShow;
	private ImageButton userDel;
	private ImageButton back;
	private ImageButton back1;
	private Button register;
	/**
	 * True while the password shows as plain text; it starts false to match the masked field, and
	 * the eye icon is swapped in step with it.
	 */
	private boolean isShow = false;
	private BSystemDB db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_activity);
		initView();
		super.onCreate(savedInstanceState);
	}
	

	private void initView() {
		db = new BSystemDB(this.getApplicationContext());
		back = (ImageButton) findViewById(R.id.register_back);
		back1 = (ImageButton) findViewById(R.id.register_back1);
		userDel = (ImageButton) findViewById(R.id.register_username_del);
		passShow = (ImageButton) findViewById(R.id.register_passwd_show);
		userText = (EditText) findViewById(R.id.register_username_edittext);
		passText = (EditText) findViewById(R.id.register_passwd_edittext);
		register= (Button) findViewById(R.id.register);
		
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		userDel.setOnClickListener(this);
		passShow.setOnClickListener(this);
		register.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.register_back) {
			finish();
		} else if (id == R.id.register_back1) {
			finish();
		} else if (id == R.id.register_username_del) {
			userText.setText("");
		} else if (id == R.id.register_passwd_show) {
			// HideReturnsTransformationMethod shows the characters unmasked, so the icon switches
			// to the hide image; the else branch restores masking and the show image.
			if (!isShow) {
				passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passShow.setImageResource(R.drawable.passwd_hide);
			} else {
				passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passShow.setImageResource(R.drawable.passwd_show);
			}
			isShow = !isShow;
			passText.postInvalidate();
		} else if (id == R.id.register) {
		String user = userText.getText().toString().trim();
		String pass = passText.getText().toString().trim();
		
		// Because of the trim, input made only of spaces counts as empty; the user check runs
		// first, so when both fields are empty only the user message shows.
		if(user.length()==0){
			ToastUtil.showToast(this.getApplicationContext(), R.string.user_empty);
		}else if(pass.length()==0){
			ToastUtil.showToast(this.getApplicationContext(), R.string.passwd_empty);
		}else{
			if(UserInfoUtil.isKeyExist(this.getApplicationContext(), user)){
				ToastUtil.showToast(this, R.string.user_is_register);
			}else{
				// A new account starts with saving on, no gesture password, gesture unlock off and
				// no camera list.
				UserInfo info = new UserInfo();
				info.setPasswd(pass);
				info.setIssave(true);
				info.setGestruePasswd("");
				info.setGestureEnable(false);
				info.setCameraList(null);
				UserInfoUtil.saveUserInfo(this.getApplicationContext(), user, info);
				UserInfoUtil.saveLastUser(this.getApplicationContext(), user);
				// These re-read the same fields as user and pass, so they hold the same trimmed
				// values; a database row is added only when none exists for that name.
				String name = userText.getText().toString().trim();
	    		String passWord = passText.getText().toString().trim();
	    		if(db.getUserInfo(name) == null){
		    		db.AddUserInfo(name,passWord);
	    		}
	    		ToastUtil.showToast(this.getApplicationContext(), R.string.register_success);
	    		finish();
				
			}
		}
		
		}
	}
}
