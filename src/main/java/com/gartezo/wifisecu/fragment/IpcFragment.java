/*
 * Shows the signed-in user's saved cameras in a list, or an empty-state view when there are none,
 * and lets the user add a camera. onResume reloads the user info stored under
 * LoginActivity.LASTUSER, pads the shared onLineLise flags, rebuilds the adapter and restores the
 * scroll spot that the scroll listener saved. Both add views open a full-screen popup whose
 * buttons start the Wi-Fi, manual, LAN-search or QR add screens, and the QR screen answers in
 * onActivityResult with request code 2. A scanned code is either a bare 20-character uid handed to
 * IpcManAdd, or an AES-encrypted uid_password_time string that adds a camera directly if its
 * timestamp is recent.
 */
package com.gartezo.wifisecu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.IpcManAdd;
import com.gartezo.wifisecu.activity.IpcWifiAdd;
import com.gartezo.wifisecu.activity.LanSearchActivity;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.activity.ScanQRActivity;
import com.gartezo.wifisecu.activity.VideoView;
import com.gartezo.wifisecu.adapter.CameraListAdapter;
import com.gartezo.wifisecu.util.AES;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class IpcFragment extends Fragment implements View.OnClickListener {

	private View add_ipc;
	private ImageButton addImage;
	private PopupWindow pop;
	private ImageButton wifiImage,manualImage,lanImage,qrImage,cancelImage;
	private ListView ipcListView;
	private CameraListAdapter adapter;
	private List<Camera> list;
	private UserInfo info;
	/**
	 * Shared across instances; initList grows it with false entries until it has at least as many
	 * entries as the camera list, and never shrinks it.
	 */
	public static List<Boolean> onLineLise=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_ipc, container, false);
		add_ipc = v.findViewById(R.id.add_ipc_view);
		// The add button lives in the host activity's layout, not in this fragment's view, so it
		// is looked up through getActivity().
		addImage = (ImageButton) getActivity().findViewById(R.id.home_add);
		ipcListView =(ListView) v.findViewById(R.id.ipc_list);
		add_ipc.setOnClickListener(this);
		addImage.setOnClickListener(this);
		ipcListView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Remembers the first visible row and its pixel offset only when scrolling stops,
				// so onResume can put the list back at the same spot.
				if(scrollState==SCROLL_STATE_IDLE&&ipcListView!=null){
					selectPosition=ipcListView.getFirstVisiblePosition();
					View itemView=ipcListView.getChildAt(0);
					// With no child view the offset falls back to 0.
					selectY=(itemView==null?0:itemView.getTop());
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		return v;
	}
	
	
	private void initList(){
		if(null==list||list.size()==0)
			return;
		// The first call builds the list with one false per camera; later calls only append false
		// entries for cameras added since, leaving existing flags untouched. Example: 2 flags and
		// 3 cameras appends one false at index 2.
		if(null==onLineLise){
			onLineLise = new ArrayList<Boolean>();
			onLineLise.clear();
			for(int i=0;i<list.size();i++){
				onLineLise.add(i, false);
			}
		}else{
			if(onLineLise.size()<list.size()){
				for(int i=onLineLise.size();i<list.size();i++){
					onLineLise.add(i, false);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume so cameras added by the add screens show up when the user comes
		// back.
		info = UserInfoUtil.getUserInfo(getActivity(), LoginActivity.LASTUSER);
		if(null!=info){
			list = info.getCameraList();
		}
	
		Log.i("iii", "ipcfragment onresume info = "+info);
		if(list!=null&&list.size()!=0){
			Log.i("iii", "ipcfragment onresume list.size = "+list.size());
			initList();
			add_ipc.setVisibility(View.GONE);
			ipcListView.setVisibility(View.VISIBLE);
			adapter=new CameraListAdapter(getActivity(), list);
			ipcListView.setAdapter(adapter);
			// selectPosition and selectY are static, so the saved position survives the new
			// IpcFragment instance that the side menu creates on each selection.
			ipcListView.setSelectionFromTop(selectPosition, selectY);
			// Calls initThread on VideoView.getTnstance() when it has no thread or its thread has
			// stopped.
			if(null==VideoView.getTnstance().getThread()||
					!VideoView.getTnstance().getThread().isAlive()){
				Log.i("iii", "thread--is not   alive.    ");
				VideoView.getTnstance().initThread();
			}
			
		}else{
			add_ipc.setVisibility(View.VISIBLE);
			ipcListView.setVisibility(View.GONE);
			Log.i("iii", "ipcfragment onresume null");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_ipc_view:
		case R.id.home_add:
			// A new popup and new button references are built on every tap of either add view, and
			// the option buttons share this same listener.
			View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.fuck_you, null);
			wifiImage = (ImageButton) contentView.findViewById(R.id.add_wifi_image);
			manualImage = (ImageButton) contentView.findViewById(R.id.add_manual_image);
			lanImage = (ImageButton) contentView.findViewById(R.id.add_lan_image);
			qrImage = (ImageButton) contentView.findViewById(R.id.add_qr_image);
			cancelImage = (ImageButton) contentView.findViewById(R.id.add_cancel);
			wifiImage.setOnClickListener(this);
			manualImage.setOnClickListener(this);
			lanImage.setOnClickListener(this);
			qrImage.setOnClickListener(this);
			cancelImage.setOnClickListener(this);
			// Covers the whole screen with a transparent background; setFocusable(true) lets the
			// popup take key events such as back.
			pop=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setTouchable(true);
			pop.setBackgroundDrawable(new ColorDrawable(0));
			pop.update();
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.add_wifi_image:
			// pop is set whenever this runs, since these buttons only exist inside a popup built
			// by the add case above.
			if(pop.isShowing())
				pop.dismiss();
			startActivity(new Intent(getActivity(),IpcWifiAdd.class));
			break;
		case R.id.add_manual_image:
			if(pop.isShowing())
				pop.dismiss();
			startActivity(new Intent(getActivity(),IpcManAdd.class));
			break;
		case R.id.add_lan_image:
			if(pop.isShowing())
				pop.dismiss();
			startActivity(new Intent(getActivity(),LanSearchActivity.class));
			break;
		case R.id.add_qr_image:
			if(pop.isShowing())
				pop.dismiss();
			// Request code 2 is the one matched in onActivityResult.
			startActivityForResult(new Intent(getActivity(),ScanQRActivity.class), 2);
			break;
		case R.id.add_cancel:
			if(pop.isShowing())
				pop.dismiss();
			break;
		
		default:
			break;
		}
	}

	private static int selectPosition=0;
	private static int   selectY=0;
	
	
	private String day;
	private String hour;
	private String minute;
	private String sec;
	private String year;
	private String month;
	private String uid;
	private String passwd;
	private String timeString;
	/**
	 * Splits a "dd/MM/yyyy HH:mm:ss" time string into its fields.
	 * @param url
	 */
	private void splitTime(String url){
		if(null==url||url.length()==0)
			return;
		String[] str = url.split("/| |\\:");
		// The fields keep their old values unless the string splits into exactly six parts on '/',
		// space or ':'.
		if(null!=str&&str.length==6){
			day = str[0];
			month = str[1];
			year = str[2];
			hour = str[3];
			minute = str[4];
			sec = str[5];
		}
	}
	
	/**
	 * Expects "uid_password_time". With any other number of parts, timeString stays null.
	 */
	private void splitUrl(String url){
		timeString = null;
		if(null==url||url.length()==0)
			return;
		// A password containing '_' gives four or more parts and so counts as a failed split.
		String[] str = url.split("\\_");
		if(null!=str&&str.length==3){
			uid = str[0];
			passwd = str[1];
			timeString = str[2];
			Log.i("iii", "uid =" + uid + ", timestring=" + timeString);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case 2:
			// Decode the result success
			if (Activity.RESULT_OK == resultCode) {
				Bundle b = data.getExtras();
				String str = b.getString("result");
				
				if(null==str || str.length()==0)
					return;

				// A 20-character result is taken as an unencrypted uid and opens the manual add
				// screen prefilled with it; anything else is decrypted.
				if(str.length()==20){
					//no pwd, plain uid
					Bundle bundle = new Bundle();
					bundle.putString("uid", str);
					Intent i=new Intent(getActivity(),IpcManAdd.class);
					i.putExtras(bundle);
				    startActivity(i);
				    return;
				}
				// A null result from AES.decrypt ends handling with no toast.
				String decStr = AES.decrypt(str);
				Log.i("iii", "onActivityResult urlString-->>>"+str+",lenth="+str.length());
				if(null != decStr){
					try {
						splitUrl(decStr);
						// Failures that use break still reach super.onActivityResult below, while
						// the return statements skip it.
						if(null == timeString){
							ToastUtil.showToast(getActivity(), R.string.add_result_failed);
							break;
						}
						// The code's time is parsed in the device's default zone; the current time
						// is formatted as wall-clock time in GMT+5:00 and parsed back in that same
						// default zone, so both dates compare GMT+5:00 wall-clock readings.
						SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						
						Date getDate = dateformat.parse(timeString);
						Calendar c = Calendar.getInstance();
						
						SimpleDateFormat g = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						g.setTimeZone(TimeZone.getTimeZone("GMT+5:00"));
						String str1 = g.format(c.getTime());
						Date getDate1 = dateformat.parse(str1);
						
						// Example: a code stamped 90 minutes earlier gives l = 5,400,000 ms, day 0
						// and hour 1, and is accepted; a gap of 2 hours or more gives hour 2 or
						// more, and one of 24 hours or more gives day 1 or more, and both are
						// rejected.
						long l = getDate1.getTime() - getDate.getTime();
						long day = l / (1000 * 60 * 60 * 24);
						long hour = (l % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
						
						if(day !=0||hour>=2){
							ToastUtil.showToast(getActivity(), R.string.add_result_qr_error);
							break;
						}
						
						// A uid already in the list is refused, and nothing is saved.
						if (UserInfoUtil.isUidExist(list, uid)) {
							ToastUtil.showToast(getActivity(), R.string.add_uid_exist);
							return;
						}
						Camera ipc = new Camera();
						ipc.setUid(uid);
						ipc.setName("shareIpc");
						ipc.setPassword(passwd);
						ipc.setSessionId(-51);
						ipc.setAvChannel(-51);
						// Appended to the in-memory list (a new one for a user with no camera yet),
						// then the whole user info is saved under LASTUSER.
						if(list==null){
							list=new LinkedList<Camera>();
						}
						list.add(ipc);
						info.setCameraList(list);
						UserInfoUtil.saveUserInfo(getActivity(), LoginActivity.LASTUSER, info);
						ToastUtil.showToast(getActivity(), R.string.add_result_success);
					} catch (ParseException e) {
						ToastUtil.showToast(getActivity(), R.string.add_result_failed);
						e.printStackTrace();
					}
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
