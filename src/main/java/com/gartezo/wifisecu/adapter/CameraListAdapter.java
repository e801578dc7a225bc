/*
 * Binds each camera in a shared list to one row in a list screen. Each row shows the camera's
 * name, its cached snapshot and its online state. Online flags live in IpcFragment.onLineLise and
 * are indexed by the same position as mList, so that list must be at least as long as mList. Rows
 * already marked online are drawn at once. Other rows start a session check through
 * refreshStatePic, which records its result back into the flags. All view changes go through
 * mHandler, so they run on the thread that built the adapter.
 */
package com.gartezo.wifisecu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.CameraVideoView;
import com.gartezo.wifisecu.activity.IpcSettings;
import com.gartezo.wifisecu.fragment.IpcFragment;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.IOTC_Method;
import com.gartezo.wifisecu.util.VideoUtil;

import java.util.List;

public class CameraListAdapter extends BaseAdapter {

	/**
	 * Message codes for mHandler. Each message carries the target view in msg.obj, and its code
	 * picks whether that view is enabled, disabled, or its loading animation is shown or hidden.
	 */
	private static final int STATE_ENABLE = 111;
	private static final int STATE_DISABLE = 222;
	private static final int LOAD_START = 333;
	private static final int LOAD_STOP = 444;

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Camera> mList;
	private Handler mHandler;

	public CameraListAdapter(Context context, List<Camera> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		// A Handler made with no arguments binds to the Looper of the constructing thread, so the
		// adapter must be built on a thread that has one, normally the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STATE_ENABLE:
					((ImageView) msg.obj).setEnabled(true);
					break;
				case STATE_DISABLE:
					((ImageView) msg.obj).setEnabled(false);
					break;
				// The cast requires the view's image to be an AnimationDrawable, which getView
				// guarantees by setting R.anim.loading_anim on every loading view.
				case LOAD_START:
					((ImageView) msg.obj).setVisibility(View.VISIBLE);
					AnimationDrawable anim = (AnimationDrawable) ((ImageView) msg.obj)
							.getDrawable();
					anim.start();
					break;
				case LOAD_STOP:
					((ImageView) msg.obj).setVisibility(View.GONE);
					AnimationDrawable anim1 = (AnimationDrawable) ((ImageView) msg.obj)
							.getDrawable();
					anim1.stop();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their child views cached in a ViewHolder tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.camera_item, null);
			holder = new ViewHolder();
			holder.state = (ImageView) convertView
					.findViewById(R.id.camera_state);
			holder.name = (TextView) convertView.findViewById(R.id.camera_name);
			holder.settings = (ImageView) convertView
					.findViewById(R.id.camera_settings);
			holder.settings1 = (ImageView) convertView
					.findViewById(R.id.camera_settings1);
			holder.preView = (ImageButton) convertView
					.findViewById(R.id.camera_preview);
			// The preview stays disabled until a status check or an online flag enables it.
			holder.preView.setEnabled(false);
			holder.icon = (ImageView) convertView.findViewById(R.id.camera_icon);
			holder.loading = (ImageView) convertView
					.findViewById(R.id.camera_loading);
			holder.loading.setImageResource(R.anim.loading_anim);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Camera mCamera = mList.get(position);
		holder.name.setText(mCamera.getName());

		// With no cached snapshot, the preview is cleared and the icon shown.
		Bitmap bitmap = VideoUtil.getCameraCache(mCamera.getUid());
		if (bitmap != null) {
			holder.preView.setImageBitmap(bitmap);
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.preView.setImageDrawable(null);
			holder.icon.setVisibility(View.VISIBLE);
		}

		final ImageView load = holder.loading;
		final ImageButton pre = holder.preView;
		final ImageView state = holder.state;
		holder.state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshStatePic(load, position, (ImageView) v, pre);
			}
		});
		// A row already known online takes this fast path: it is enabled immediately and no check
		// runs. Offline rows start a fresh thread and check each time they are bound, for example
		// on every scroll back into view.
		if (IpcFragment.onLineLise.get(position)) {
			holder.state.setImageResource(R.drawable.camera_item_online);
			mHandler.sendMessage(mHandler.obtainMessage(STATE_ENABLE,
					holder.preView));
			mHandler.sendMessage(mHandler.obtainMessage(LOAD_STOP,
					holder.loading));
			mHandler.sendMessage(mHandler.obtainMessage(STATE_ENABLE,
					holder.state));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					refreshStatePic(load, position, state, pre);
				}
			}).start();
		}

		// Only the row index is passed, so the opened screen must read the camera from a list with
		// the same ordering.
		holder.preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CameraVideoView.class);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});

		holder.settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, IpcSettings.class);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		holder.settings1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, IpcSettings.class);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 1.显示加载 2.disable预览图片 3.刷新在线状态图标
	 * @param loading 加载动画控件
	 * @param position ipcList数据位置
	 * @param stateImageView 显示在线状态图标的控件
	 * @param preImageView 显示预览图片的控件
	 */
	private void refreshStatePic(final ImageView loading,
			final int position, final ImageView stateImageView,
			final ImageView preImageView) {
		final AnimationDrawable drawable = (AnimationDrawable) loading
				.getDrawable();
		// Example for row 2: the spinner shows and the state icon is disabled. CheckSessionAlive
		// then runs on mList.get(2). If it returns true, the icon turns online, the preview is
		// enabled and onLineLise[2] becomes true, so the next bind of row 2 takes the fast path in
		// getView.
		new AsyncTask<Void, Void, Boolean>() {
			// onPreExecute runs on the thread that calls execute(), which may be the worker thread
			// from getView. That is why these changes are posted through mHandler.
			protected void onPreExecute() {
				mHandler.sendMessage(mHandler.obtainMessage(
						LOAD_START, loading));
				mHandler.sendMessage(mHandler.obtainMessage(
						STATE_DISABLE, stateImageView));
				super.onPreExecute();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				return IOTC_Method.getInstance()
						.CheckSessionAlive(mList.get(position));
			}

			protected void onPostExecute(Boolean result) {
				if (result) {
					stateImageView
							.setImageResource(R.drawable.camera_item_online);
					mHandler.sendMessage(mHandler.obtainMessage(
							STATE_ENABLE, preImageView));
					IpcFragment.onLineLise.set(position, true);
				} else {
					stateImageView
							.setImageResource(R.drawable.camera_item_offline);
					mHandler.sendMessage(mHandler.obtainMessage(
							STATE_DISABLE, preImageView));
					IpcFragment.onLineLise.set(position, false);
				}
				// The spinner stops and the state icon is re-enabled whatever the result, so the
				// row can be tapped to check again.
				mHandler.sendMessage(mHandler.obtainMessage(
						LOAD_STOP, loading));
				mHandler.sendMessage(mHandler.obtainMessage(
						STATE_ENABLE, stateImageView));
				super.onPostExecute(result);
			};
		}.execute();
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		ImageButton preView;
		ImageView settings;
		ImageView settings1;
		ImageView state;
		ImageView loading;
	}
}
