/*
 * Login screen that checks the entered name and password against the UserInfo stored through
 * UserInfoUtil and, on success, opens TelroTorActivity. onResume fills in the last logged-in user
 * and, when that user chose to save it, the password. The static LASTUSER holds the key that the
 * other activities use to load and save the current user's cameras. It is updated when the last
 * user is restored and again on a successful login.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;

/**
 * @ClassName: LoginActivity
 * @Description:登录的activity
 */
public class LoginActivity extends Activity implements View.OnFocusChangeListener,View.OnClickListener{

	private static String TAG="LoginActivity";
	private ImageView userImage;//用户名标签
	private EditText userText;//用户登录输入框
	private View userLayout;//用户登录布局
	private ImageButton userDel;//删除所输入的用户名
	private ImageView passwdImage;//密码标签
	private EditText passwdText;//密码输入框
	private View passLayout;//密码登录布局
	private ImageButton passShow;//是否显示密码
	private ImageButton registerBut;//注册
	private ImageButton savePass;//件保持用户密码
	private Button login;//登录
	private TextView registerText;//注册用户
	private boolean isShow=false;//是否显示密码
	private boolean isSave=true;//是否保持密码
	private Context mContext;
	/**
	 * Static and shared. It stays "user" until setUserPass finds a last user or a login succeeds.
	 */
	public static String LASTUSER="user";//用户名
	private UserInfo info;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_activity);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onResume() {
		// The prefill runs on every resume, so coming back from registration reloads the last
		// user.
		Log.i(TAG, "onResume.......");
		setUserPass();
		super.onResume();
	}


	/*实例化每一个控件并且设置监听事件*/
	private void initView(){
		 // The application context is used for toasts and for all UserInfoUtil lookups.
		 mContext=getApplicationContext();
		userImage=(ImageView)findViewById(R.id.login_username);
		passwdImage=(ImageView)findViewById(R.id.login_passwd);
		userText=(EditText)findViewById(R.id.login_username_edittext);
		passwdText=(EditText)findViewById(R.id.login_passwd_edittext);
		userDel=(ImageButton)findViewById(R.id.login_username_del);
		passShow=(ImageButton)findViewById(R.id.login_passwd_show);
		registerBut=(ImageButton)findViewById(R.id.register_image);
		savePass=(ImageButton)findViewById(R.id.login_cb);
		login=(Button)findViewById(R.id.login);
		registerText=(TextView)findViewById(R.id.register_text);
		userLayout=findViewById(R.id.userLayout);
		passLayout=findViewById(R.id.passLayout);
		userText.setOnFocusChangeListener(this);
		passwdText.setOnFocusChangeListener(this);
		userDel.setOnClickListener(this);
		passShow.setOnClickListener(this);
		registerBut.setOnClickListener(this);
		savePass.setOnClickListener(this);
		login.setOnClickListener(this);
		registerText.setOnClickListener(this);
		
		// The password layout starts disabled; onFocusChange enables it when the password field
		// gains focus.
		passLayout.setEnabled(false);
	}
	
	/*获取上一次登录用户及用户密码*/
	@SuppressWarnings("deprecation")
	private void setUserPass(){
		Log.i(TAG, "setUserPass.......");
		String user=UserInfoUtil.getLastUser(mContext); //获取users信息
		// With no stored last user, the fields and LASTUSER are left unchanged.
		if(user.length()==0){
			Log.i(TAG, "user length error!!!");
			return;
		}
		else{
			LASTUSER=user;
			info=UserInfoUtil.getUserInfo(mContext, user);
			Log.i(TAG, "user info --->>>"+info);
			userText.setText(user);
			// The password is filled in only when the stored info has issave set. Otherwise the
			// save toggle is turned off, so the next login stores issave false unless the user
			// turns it back on.
			if(info!=null && info.getIssave()){
				passwdText.setText(info.getPasswd());
				savePass.setSelected(true);
				isSave=true;
			}
			else{
				savePass.setSelected(false);
				isSave=false;
			}
		}
	}

	/*设置监听事件*/
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.login) {//登录
			// Both inputs are trimmed before they are checked and before they are saved.
			String user=userText.getText().toString().trim();
			String pass=passwdText.getText().toString().trim();
			if(user.length()==0||pass.length()==0){
				ToastUtil.showToast(mContext, R.string.passwd_empty);
			}
			else{
				
				// An unknown user gets name_or_password_error. A known user whose info loads as
				// null gets no message at all.
				if(UserInfoUtil.isKeyExist(getApplicationContext(), user)){
					info=UserInfoUtil.getUserInfo(mContext, user);
					if(info!=null){
						// The password is compared ignoring letter case, so "Abc" matches a stored
						// "abc".
						if(!pass.equalsIgnoreCase(info.getPasswd())){
							ToastUtil.showToast(mContext, R.string.passwd_error);
						}
						else{
							com.telrotor.utils.Log.i("this is a test and username="+user);
							// On a match, the trimmed password and the current isSave are stored
							// and the user is recorded as the last user. finish runs after
							// starting the main screen, so back does not return here.
							LoginActivity.LASTUSER=user;//登录成功，保存该用户名和密码信息
							info.setPasswd(pass);
							info.setIssave(isSave);
							UserInfoUtil.saveUserInfo(mContext, user, info);
							UserInfoUtil.saveLastUser(getApplicationContext(), user);
							startActivity(new Intent(this,TelroTorActivity.class));
							finish();
						}
					}
				}
				else{
					ToastUtil.showToast(mContext, R.string.name_or_password_error);
				}
			}
		} else if (id == R.id.login_username_del) {//删除所输入的用户名
			userText.setText("");
		} else if (id == R.id.login_passwd_show) {//显示密码
			if(!isShow){
				passwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passShow.setImageResource(R.drawable.passwd_hide);
			}
			else{
				passwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passShow.setImageResource(R.drawable.passwd_show);
			}
			// The flag flips after the opposite display mode is applied; the icon shows the action
			// available on the next tap.
			isShow=isShow?false:true;
			passwdText.postInvalidate();
		} else if (id == R.id.login_cb) {//保存密码
			// The toggle is only persisted by the next successful login.
			isSave=isSave?false:true;
			savePass.setSelected(isSave);
		} else if (id == R.id.register_text || id == R.id.register_image) {//注册
			startActivity(new Intent(this,RegisterAitivity.class));
		}
	}

	/*设置焦点变化事件*/
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field's icon and its layout's enabled state follow the field's focus.
		int id=v.getId();
		if (id == R.id.login_username_edittext) {
			if(hasFocus){
				userImage.setImageResource(R.drawable.user_select);
				userLayout.setEnabled(true);
			}
			else{
				userImage.setImageResource(R.drawable.user_default);
				userLayout.setEnabled(false);
			}
		} else if (id == R.id.login_passwd_edittext) {
			if(hasFocus){
				passwdImage.setImageResource(R.drawable.passwd_select);
				passLayout.setEnabled(true);
			}
			else{
				passwdImage.setImageResource(R.drawable.passwd_default);
				passLayout.setEnabled(false);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
