/*
 * Main screen with a sliding left menu and a content frame whose fragment is swapped among the
 * IPC, photo, video and other pages. onCreate builds the menu and loads IpcFragment, binds the
 * header controls, records the screen size in Constants, and starts AppStatusService when the
 * current user has gesture lock enabled with a password. onDestroy stops that service.
 * switchContent replaces the content fragment and uses one of the int constants to choose which
 * header controls show. currentFragment tracks the shown page so that onKeyDown lets the photo and
 * video pages handle keys first.
 */
package com.gartezo.wifisecu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.fragment.IpcFragment;
import com.gartezo.wifisecu.fragment.LeftSlidingMenuFragment;
import com.gartezo.wifisecu.fragment.PhotoFragment;
import com.gartezo.wifisecu.fragment.VideoFragment;
import com.gartezo.wifisecu.interfacee.FragmentCallBack;
import com.gartezo.wifisecu.service.AppStatusService;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class TelroTorActivity extends SlidingFragmentActivity implements View.OnClickListener{
	
	 /**
	  * Page ids passed to switchContent to pick the header layout; any other value leaves the
	  * header as it is.
	  */
	 public static final int TELROTOR = 0;//0
	 public static final int IPC = 1;//1
	 public static final int PHOTO = 2;//2
	 public static final int HELP=3;//3
	 public static final int SETTINGS=4;//4
	    
	 private SlidingMenu leftSlidingMenu;//滑动菜单
	 /**
	  * Updated on every fragment swap and read by onKeyDown.
	  */
	 private Fragment currentFragment;//显示视图
	 private ImageButton left;//左侧菜单
	 private TextView title;//标头
	 private ImageButton add;//添加设备
	 private TextView editText;//编辑
	 private Button photoButton;//照片按钮
	 private Button videoButton;//视频按钮
	 private Fragment leftFrag;//左侧菜单
	 private View photoVideo;//照片视频布局
	
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.home_left) {//左侧菜单
			leftSlidingMenu.showMenu();
		} else if (id == R.id.home_video_fragment) {//选中视频
			// Selecting video colours the video button red and the photo button white, the reverse
			// of the photo branch.
			videoButton.setTextColor(getResources().getColor(R.color.red));
			videoButton.setBackgroundResource(R.drawable.video_default);
			photoButton.setTextColor(getResources().getColor(R.color.white));
			photoButton.setBackgroundResource(R.drawable.photo_select);
			// A new fragment instance is created on each tap, so the page the user leaves is not
			// reused.
			currentFragment=new VideoFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,currentFragment).commit();
			editText.setText(R.string.ipc_photo_edit);//默认点击编辑
		} else if (id == R.id.home_photo_fragment) {//选中照片
			videoButton.setTextColor(getResources().getColor(R.color.white));
			videoButton.setBackgroundResource(R.drawable.video_select);
			photoButton.setTextColor(getResources().getColor(R.color.red));
			photoButton.setBackgroundResource(R.drawable.photo_default);
			currentFragment=new PhotoFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,currentFragment).commit();
			editText.setText(R.string.ipc_photo_edit);//默认点击编辑
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the menu and view setup, because both look up views and
		// frame ids in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.max_smart_home);
		initLeftRightSlidingMenu();//初始化左侧菜单
		initView();//初始化控件
		initService();//初始化服务
	}

	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	/*初始化控件*/
	private void initView(){
		left=(ImageButton)findViewById(R.id.home_left);
		add=(ImageButton)findViewById(R.id.home_add);
		title=(TextView)findViewById(R.id.home_text);
		title.setText(R.string.left_item_ipc);
		editText=(TextView)findViewById(R.id.home_edit);
		photoVideo=findViewById(R.id.home_photo_video);//照片视频
		photoButton=(Button)findViewById(R.id.home_photo_fragment);//照片
		videoButton=(Button)findViewById(R.id.home_video_fragment);//视频
		photoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		left.setOnClickListener(this);
		add.setOnClickListener(this);//添加设备
		
		//获得屏幕height与width
		@SuppressWarnings("deprecation")
		WindowManager wm = (WindowManager) this  
		        .getSystemService(Context.WINDOW_SERVICE);  
		// The default display's size is stored in the static Constants fields for other code to
		// read.
		Constants.screenHeight=wm.getDefaultDisplay().getHeight();  
		Constants.screenWidth=wm.getDefaultDisplay().getWidth();
	}
	
	 /*初始化服务*/
	private void initService(){
		UserInfo info=UserInfoUtil.getUserInfo(this, LoginActivity.LASTUSER);
		// The service starts only when user info exists, gesture lock is enabled and a gesture
		// password is present.
		if(info!=null&&info.getGestureEnable()&&info.getGestruePasswd()!=null){
			startService(new Intent(this,AppStatusService.class));
		}
	}

	 /*初始化控制菜单*/
	private void initLeftRightSlidingMenu() {
	      // IpcFragment is the first page, matching the title initView sets to left_item_ipc.
	      currentFragment = new IpcFragment();
	        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
	        setBehindContentView(R.layout.main_left_layout);  
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager().beginTransaction();
		leftFrag = new LeftSlidingMenuFragment();
		leftFragementTransaction.replace(R.id.main_left_fragment, leftFrag);
		leftFragementTransaction.commit();
				
		// customize the SlidingMenu
		leftSlidingMenu = getSlidingMenu();
		leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftSlidingMenu.setFadeDegree(0.35f);//边缘亮度
		leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);//向右滑动
		leftSlidingMenu.setShadowDrawable(R.drawable.shadow);
		leftSlidingMenu.setFadeEnabled(true);		
		leftSlidingMenu.setBehindScrollScale(0.333f);
		leftSlidingMenu.setBehindOffset(400);
		
		//设置回调接口
		leftSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the menu canvas from 0.75 when closed to 1.0 when fully open, around its
				// centre. For example, percentOpen 0.5 gives 0.5*0.25+0.75 = 0.875.
				float scale = (float) (percentOpen*0.25 + 0.75);//缩放
				canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);//设置滑动位置
			}
		});
	}
	 
	 
	/*给MenuList添加功能*/
	 public void switchContent(Fragment fragment,int id){
	        // The content fragment is replaced before showContent closes the menu. The id switch
	        // only changes header visibility and text.
	        currentFragment = fragment;
	        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	        getSlidingMenu().showContent();//显示内容
	        switch (id) {
			case TELROTOR://开发平台--IPC--照片  
				title.setVisibility(View.VISIBLE);
				photoVideo.setVisibility(View.GONE);
				title.setText(R.string.left_item_telrotor);
				add.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				break;
			case IPC://Ipc
				title.setVisibility(View.VISIBLE);
				photoVideo.setVisibility(View.GONE);
				title.setText(R.string.left_item_ipc);
				add.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				
				break;
			case PHOTO://照片视频--编辑
				// The photo page hides the title and the add button and shows the edit label. The
				// buttons are reset to the photo-selected style, as in the photo branch of
				// onClick.
				title.setVisibility(View.GONE);
				photoVideo.setVisibility(View.VISIBLE);
				add.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				videoButton.setTextColor(getResources().getColor(R.color.white));
				videoButton.setBackgroundResource(R.drawable.video_select);
				photoButton.setTextColor(getResources().getColor(R.color.red));
				photoButton.setBackgroundResource(R.drawable.photo_default);
				break;
			case HELP:
				title.setVisibility(View.VISIBLE);
				photoVideo.setVisibility(View.GONE);
				title.setText(R.string.left_item_help);
				add.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
				break;
			case SETTINGS:
				title.setVisibility(View.VISIBLE);
				photoVideo.setVisibility(View.GONE);
				title.setText(R.string.left_item_setting);
				add.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
	    }
	 
	
	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether or not initService started the service.
		stopService(new Intent(this,AppStatusService.class));
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for every id, so showDialog creates no dialog.
		return null;
	}

	/* (non-Jsdoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For photo and video pages, every key goes to backCall first, and a true result consumes
		// the key. Otherwise the default handling runs. The cast requires both fragment classes to
		// implement FragmentCallBack.
		if( currentFragment instanceof PhotoFragment||currentFragment instanceof VideoFragment){
			if(((FragmentCallBack)currentFragment).backCall()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
