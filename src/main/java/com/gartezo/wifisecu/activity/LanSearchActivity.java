/*
 * Searches the local network for cameras on a background task through IOTC_Method's mLanSearch and
 * lists what it finds. Each camera is marked as saved or new by checking its uid against the
 * camera list of the user named by LoginActivity.LASTUSER. onCreate starts the first search and
 * the search text starts another one. onPostExecute switches between the empty view and the result
 * list and installs a LanCameraAdapter, whose constructor loads saveList and counts the unsaved
 * cameras. Tapping a row opens LanSearchAdd with that camera's uid, unless the uid is already
 * saved.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.IOTC_Method;
import com.gartezo.wifisecu.util.ToastUtil;
import com.gartezo.wifisecu.util.UserInfo;
import com.gartezo.wifisecu.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class LanSearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View nullView;
	private View resultView;
	private TextView mTextView;
	private TextView searchText;
	/**
	 * Holds the latest search result; the worker thread replaces it with the list returned by
	 * mLanSearch.
	 */
	private ArrayList<Camera> localCamera=new ArrayList<Camera>();
	/**
	 * The list the adapter shows and onItemClick indexes into. It is set only in the
	 * LanCameraAdapter constructor, so it stays unset until a search has returned at least one
	 * camera.
	 */
	private List<Camera> lanList;
	/**
	 * Cameras already saved for the current user. It is reloaded only when user info is found, so
	 * otherwise it keeps its previous value.
	 */
	private List<Camera> saveList;
	private LayoutInflater mInflater;
	private Context mContext;
	private ListView mListView;
	private ImageButton backButton;
	private ImageButton backButton1;
	/**
	 * Number of found cameras whose uid is not in saveList. For example, 3 found with 1 saved
	 * gives count 2, all 3 and a header of "(2/3)".
	 */
	private int count=0;
	/**
	 * Size of the last non-empty search result, shown as the denominator in the header.
	 */
	private int all=0;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.lan_search_activity);
		initView();
		searchCamera();
		super.onCreate(savedInstanceState);
	}

	/** 创建一个方法去实例化每一个控件*/
	private void initView(){
		this.nullView=findViewById(R.id.lan_search_view);
		this.resultView=findViewById(R.id.lan_search_result);
		this.mListView=(ListView)findViewById(R.id.ipc_lan_list);
		this.mTextView=(TextView)findViewById(R.id.lan_search_text);
		this.backButton=(ImageButton)findViewById(R.id.lan_search_back);
		this.backButton1=(ImageButton)findViewById(R.id.lan_search_back1);
		this.searchText=(TextView)findViewById(R.id.ipc_settings_search_text);
		this.backButton.setOnClickListener(this);
		this.backButton1.setOnClickListener(this);
		this.searchText.setOnClickListener(this);
	}
	
	/** 创建一个方法监听onResume()*/
	protected void onResume() {
		super.onResume();
	}
	
	/** 创建一个方法去调用IOTC部分去搜索设备*/
	private void searchCamera(){  
		// Reset first so a repeated search does not add onto the previous tally, because the
		// adapter constructor only adds to count.
		count=0;
		new AsyncTask<Void, Void, ArrayList<Camera>>() {
			ProgressDialog dlg;
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread: a spinner dialog that the back key can dismiss but an
				// outside touch cannot.
				dlg = new ProgressDialog(LanSearchActivity.this);
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.setIndeterminate(true);
				dlg.setCanceledOnTouchOutside(false);
				dlg.setCancelable(true);
				dlg.setMessage(getString(R.string.ipc_settings_wait));
				dlg.show();
				super.onPreExecute();
			}
			/*
			 * (non-Jsdoc)
			 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
			 */
			@Override
			protected ArrayList<Camera> doInBackground(Void... params) {
				try {
					// Short pause before searching; if the sleep is interrupted, the search still
					// runs.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Runs on the worker thread. The returned list is cast to ArrayList and kept in
				// localCamera as well as returned.
				localCamera = (ArrayList<Camera>) IOTC_Method.getInstance().mLanSearch();
				return localCamera;
			}
			
			@Override
			protected void onPostExecute(ArrayList<Camera> result) {
				// The dialog is dismissed whatever the outcome, including a null result.
				dlg.dismiss();
				// A null result changes neither view and shows no toast.
				if(result!=null){
				Log.i("iii", "localCamera  size   "+localCamera.size());
				if(result.size()>0){
					// all is set before the adapter is built, so the header shows this search's
					// total.
					all=result.size();
					nullView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					// Each search builds a new adapter, which replaces lanList and saveList and
					// adds to count.
					LanCameraAdapter adapter=new LanCameraAdapter(LanSearchActivity.this, result);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(LanSearchActivity.this);
				}
				else{
					ToastUtil.showToast(LanSearchActivity.this, R.string.ipc_settings_operate_fail);
					nullView.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.GONE);
				} 
			}
		}
		}.execute();
	}

	/** 创建一个方法去设置点击事件*/
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.lan_search_back) {//返回
			finish();
		} else if (id == R.id.lan_search_back1) {//返回
			finish();
		} else if (id == R.id.ipc_settings_search_text) {//重新搜索
			searchCamera();
		}
	}

	/** 创建一个方法去获取当前搜索到的每一条信息*/
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes lanList, the same list the adapter displays.
		Camera mCamera=lanList.get(position);
		// A saved uid only shows a toast; any other uid opens LanSearchAdd, which reads it from
		// the "uid" extra.
		if(UserInfoUtil.isUidExist(saveList, mCamera.getUid())){
			ToastUtil.showToast(LanSearchActivity.this, R.string.ipc_settings_search_exist);
		}
		else{
			Intent intent=new Intent();
			intent.setClass(LanSearchActivity.this, LanSearchAdd.class);
			intent.putExtra("uid", mCamera.getUid());
			startActivity(intent);
		}
	}
	
	/**
	 * @Description:适配器一个内部类Lan搜索CameraAdapter
	 * 
	 */
	private class LanCameraAdapter extends BaseAdapter{
		/**
		 * The constructor writes the activity's own fields rather than fields of the adapter.
		 */
		private LanCameraAdapter(Context context,List<Camera> arrayList) {
			mContext=context;
			lanList=arrayList;
			mInflater=LayoutInflater.from(mContext);
			UserInfo user=UserInfoUtil.getUserInfo(LanSearchActivity.this, LoginActivity.LASTUSER);
			if(user!=null){
				saveList=user.getCameraList();
			}
			// Each unsaved camera adds one to count, so a uid that appears twice in the result is
			// counted twice.
			for(Camera camera:arrayList){
				if(!UserInfoUtil.isUidExist(saveList, camera.getUid())){
					count=count+1;
				}
			}
		}
		
		/*
		 * (non-Jsdoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return lanList.size();
		}

		/*
		 * (non-Jsdoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return lanList.get(position);
		}

		/*
		 * (non-Jsdoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/*
		 * (non-Jsdoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder=null;
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.lan_search_item, null);
				holder=new ViewHolder();
				holder.state=(ImageView)convertView.findViewById(R.id.lan_search_state);
				holder.uid=(TextView)convertView.findViewById(R.id.lan_search_uid);
				holder.ip=(TextView)convertView.findViewById(R.id.lan_search_ip);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			Camera mCamera=lanList.get(position);
			
			// Saved cameras get the off icon and new ones get the on icon.
			if(UserInfoUtil.isUidExist(saveList, mCamera.getUid())){
				holder.state.setImageResource(R.drawable.lan_search_camera_off);
			}
			else{
				holder.state.setImageResource(R.drawable.lan_search_camera_on);
				// Rewritten with the same count/all values each time an unsaved row is bound. If
				// every found camera is already saved, the header text is never set.
				mTextView.setText(getResources().getString(R.string.ipc_settings_search_device)+"("+count+"/"+all+")");
			}
			holder.ip.setText(mCamera.getIp());
			holder.uid.setText(mCamera.getUid());
			
			return convertView;
		}
		
		/*创建一个内部类LAN搜索ViewHolder方法去实例化对应的每一个控件*/
		private class ViewHolder {
			ImageView state;//LAN搜索state
			TextView uid;//LAN搜索uid
			TextView ip;//LAN搜索ip
		}	
	}
}
