/*
 * Lists recorded videos from VideoUtil.getVideoFileList, showing each file's name, a duration read
 * from its first int and a cached jpg thumbnail. An edit mode held in isDelete is toggled by the
 * host activity's home_edit text or by a long press on a thumbnail. While edit mode is on, taps on
 * thumbnails flip per-row flags in boolList, which initList keeps index-aligned with mList. The
 * delete button removes each flagged file and its cache, reloads the list and installs a fresh
 * adapter, and backCall lets the host leave edit mode on back.
 */
package com.gartezo.wifisecu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.VideoRecordPlay;
import com.gartezo.wifisecu.interfacee.FragmentCallBack;
import com.gartezo.wifisecu.util.VideoUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements FragmentCallBack, View.OnClickListener {
	/**
	 * Edit mode; getView reads it on every redraw to decide whether delete marks can appear.
	 */
	private boolean isDelete = false;
	private VideoListAdapter adapter;
	private ListView mListView;
	/**
	 * Public and static, so the current list is reachable from outside the fragment; deleteVideo
	 * replaces it with a fresh load.
	 */
	public static List<String> mList;
	private TextView editText;
	private View deleteView;
	private View noVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list and adapter are built before any view exists, so onCreateView only attaches
		// them.
		mList = VideoUtil.getVideoFileList();
		adapter = new VideoListAdapter(getActivity(), mList);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_grid_fragment, container, false);
		noVideo=view.findViewById(R.id.ipc_no_video);
		mListView = (ListView) view.findViewById(R.id.video_gridView);
		deleteView = view.findViewById(R.id.ipc_delete_video);
		// home_edit is looked up in the host activity's layout, not in this fragment's view, so
		// the activity must contain it.
		editText = (TextView) getActivity().findViewById(R.id.home_edit);
		deleteView.setOnClickListener(this);
		editText.setOnClickListener(this);
		// The empty-list notice is only ever made visible, never hidden again, in this class.
		if (mList.size()==0) {
			noVideo.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(adapter);
		initList();
		return view;
	}
	/**
	 * One selection flag per entry of mList, matched by index.
	 */
	private List<Boolean> boolList = new ArrayList<Boolean>();
	private void initList()
	{
		boolList.clear();
		if(null == mList || mList.size() == 0)
		{
			return;
		}
		for (int i = 0; i<mList.size(); i++)
		{
			boolList.add(false);
		}
	}

	/**
	 * Flips the flag at position and redraws; position must be below boolList's size.
	 */
	private void itemClick(int position)
	{
		Log.i("itemClick", "itemClick position==" + position);
		if (boolList.get(position))
		{
			boolList.set(position, false);
		} else
		{
			boolList.set(position, true);
		}
		adapter.notifyDataSetChanged();
	}
	public class VideoListAdapter extends BaseAdapter {
		private List<String> mList;
		private Context mContext;
		private LayoutInflater mInflater;
		private RandomAccessFile accessFile;
		
		public VideoListAdapter(Context context, List<String> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_video_item, null);
				holder = new ViewHolder();
				holder.state = (ImageView) convertView.findViewById(R.id.video_state);
				holder.name = (TextView) convertView.findViewById(R.id.video_name);
				holder.time=(TextView)convertView.findViewById(R.id.video_time);
				holder.preView = (ImageView) convertView.findViewById(R.id.video_preview);
				holder.play = (ImageButton) convertView.findViewById(R.id.video_play);
				holder.delete = (ImageView) convertView.findViewById(R.id.video_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String showFileName = mList.get(position);

			// Drops the last six characters for display, so a name shorter than six characters
			// throws here, outside the try.
			holder.name.setText(showFileName.substring(0, showFileName.length() - 6));

			try {
				// the first int of the file is the recording duration
				accessFile=VideoUtil.getRandomAccessFile(mList.get(position));
				accessFile.seek(0);
				// RandomAccessFile.readInt reads four bytes big-endian; any failure in opening,
				// seeking or reading leaves the time blank.
				int recordTime=accessFile.readInt();
				holder.time.setText(VideoUtil.getTimeText(recordTime));
				accessFile.close();
			} catch (Exception e) {
				e.printStackTrace();
				holder.time.setText("");
			}
			String videoName=mList.get(position);
			// Keeps all but the last five characters and appends jpg, so abc.12345 becomes
			// abc.jpg; without a cached bitmap the default image is shown.
			String bit=videoName.substring(0, videoName.length()-5)+"jpg";
			Bitmap bitmap=VideoUtil.getVideoCache(bit);
			if (bitmap!=null) {
				holder.preView.setImageBitmap(bitmap);
			} else {
				holder.preView.setImageResource(R.drawable.video_default);
			}
			holder.preView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDelete) {
						itemClick(position);
					}
				}
			});
			holder.preView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press both toggles edit mode and flips this row's flag, so entering
					// edit mode this way pre-selects the pressed row.
					isDelete = !isDelete;
					Log.i("holder.preView", "isShowDelete ==" + isDelete);
					itemClick(position);
					if (isDelete) {
						deleteView.setVisibility(View.VISIBLE);
						editText.setText(R.string.ipc_photo_edit_cancel);
					} else {
						deleteView.setVisibility(View.GONE);
						editText.setText(R.string.ipc_photo_edit);
					}
					return true;
				}
			});

			// 显示删除按钮
			if (isDelete) {
				if (boolList.get(position)) {
					holder.delete.setVisibility(View.VISIBLE);
				} else {
					holder.delete.setVisibility(View.GONE);
				}
			} else {
				holder.delete.setVisibility(View.GONE);
			}

			holder.play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), VideoRecordPlay.class);
					// The row's index is passed as the position extra.
					intent.putExtra("position", position);
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView state;
			TextView name;
			TextView time;
			ImageView preView;
			ImageButton play;
			ImageView delete;
		}

	}

	@Override
	public boolean backCall() {
		// Returns true only when it left edit mode, telling the caller the back press was
		// consumed; the selection flags are kept.
		if (isDelete) {
			deleteView.setVisibility(View.GONE);
			editText.setText(R.string.ipc_photo_edit);
			isDelete = false;
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	private void deleteVideo() {
		for (int i = 0; i < boolList.size(); i++) {
			if (boolList.get(i)) {
				String name = mList.get(i);
				VideoUtil.deleteVideo(name);
				VideoUtil.deleteVideoCache(name);
			}
		}
		// Clearing empties the list object the old adapter also holds, before mList points at the
		// fresh load; initList then resets every flag to false, while edit mode and the delete
		// button stay as they were.
		mList.clear();
		mList = VideoUtil.getVideoFileList();
		if (mList.size()==0) {
			noVideo.setVisibility(View.VISIBLE);
		}
		adapter = new VideoListAdapter(getActivity(), mList);
		mListView.setAdapter(adapter);
		initList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ipc_delete_video:
			deleteVideo();
			break;
		case R.id.home_edit:
			isDelete = !isDelete;
			if (isDelete) {
				deleteView.setVisibility(View.VISIBLE);
				editText.setText(R.string.ipc_photo_edit_cancel);
			} else {
				deleteView.setVisibility(View.GONE);
				editText.setText(R.string.ipc_photo_edit);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
