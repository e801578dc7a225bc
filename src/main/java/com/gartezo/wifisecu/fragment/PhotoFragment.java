/*
 * Shows saved snapshots from VideoUtil in a grid and lets the user mark and delete them. Normal
 * taps open ImageViewGallery at the tapped position. A long press or the host's edit text toggles
 * delete mode, in which taps flip per-photo flags kept in boolList in step with mList. The delete
 * view removes every flagged file, reloads the list and rebuilds the adapter, and backCall, from
 * FragmentCallBack, leaves delete mode on a back press.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.ImageViewGallery;
import com.gartezo.wifisecu.interfacee.FragmentCallBack;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener,FragmentCallBack {

	/**
	 * Public and static; replaced with a fresh list from VideoUtil.getSnapFileList in onCreate and
	 * after each delete.
	 */
	public static List<String> mList;
	private ImageListAdapter adapter;
	private GridView mGridView;
	
	private View deleteView,noPhoto;
	
	/**
	 * True while in delete mode; getView shows a photo's mark only while this is true and that
	 * photo's flag is set.
	 */
	private boolean isDelete = false;
	private TextView editText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mList = VideoUtil.getSnapFileList();
		adapter = new ImageListAdapter(getActivity(), mList);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_grid_fragment, container,
				false);
		mGridView = (GridView) v.findViewById(R.id.gridView);
		noPhoto = v.findViewById(R.id.ipc_no_photo);
		deleteView = v.findViewById(R.id.ipc_delete_photo);
		deleteView.setOnClickListener(this);
		// The edit text belongs to the host activity's layout, so it is found through
		// getActivity().
		editText = (TextView) getActivity().findViewById(R.id.home_edit);
		editText.setOnClickListener(this);
		if(mList.size()==0){
			noPhoto.setVisibility(View.VISIBLE);
		}
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		
		initList();
		return v;
	}

	/**
	 * One flag per entry of mList at the same index; initList resets every flag to false.
	 */
	private List<Boolean> boolList = new ArrayList<Boolean>();
	
	private void initList(){
		// With no photos the flags are left as they were.
		if(null==mList||mList.size()==0)
			return;
		boolList.clear();
		for(int i=0;i<mList.size();i++){
			boolList.add(i, false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		if (!isDelete) {

			Intent intent = new Intent();
			intent.setClass(getActivity(), ImageViewGallery.class);
			intent.putExtra("position", position);
			getActivity().startActivity(intent);
		} else {

			itemClick(v, position);
		}
	}
	
	private void itemClick(View v, int position) {
		Log.i("itemClick", "itemClick position==" + position);
		// Flips the flag for this position, then redraws so the delete mark follows it.
		if (boolList.get(position)) {
			boolList.set(position, false);
		} else {
			boolList.set(position, true);

		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v,
			int position, long id) {
		// A long press both toggles the mode and flips the pressed photo's flag, so entering
		// delete mode marks that photo at once.
		isDelete = !isDelete;
		Log.i("onItemLongClick", "isShowDelete ==" + isDelete);
		itemClick(v, position);
		
		if(isDelete){
			deleteView.setVisibility(View.VISIBLE);
			editText.setText(R.string.ipc_photo_edit_cancel);
		}else{
			deleteView.setVisibility(View.GONE);
			editText.setText(R.string.ipc_photo_edit);
		}
		return true;
	}
	
	private void deletePhoto(){
		// Files are deleted by name before the list is reloaded, so indices in boolList still
		// match mList during this loop.
		for (int i = 0; i < boolList.size(); i++) {
			if (boolList.get(i)) {
				String name = mList.get(i);
				VideoUtil.deletePhoto(name);
			}
		}
		
		// The old list is emptied and replaced, and a new adapter is set so the grid shows the
		// reloaded list; initList then resets the flags to the new size.
		mList.clear();
		mList = VideoUtil.getSnapFileList();
		if(mList.size()==0){
			noPhoto.setVisibility(View.VISIBLE);
		}
		
		
		adapter = new ImageListAdapter(getActivity(), mList);
		mGridView.setAdapter(adapter);
		initList();
	}
		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ipc_delete_photo:
			deletePhoto();
			break;
		case R.id.home_edit:
			// Unlike a long press, this toggle flips no flag, so it only shows or hides marks
			// already set.
			isDelete = !isDelete;
			if(isDelete){
				deleteView.setVisibility(View.VISIBLE);
				editText.setText(R.string.ipc_photo_edit_cancel);
			}else{
				deleteView.setVisibility(View.GONE);
				editText.setText(R.string.ipc_photo_edit);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	
	public class ImageListAdapter extends BaseAdapter {
		/**
		 * Holds the list it was built with; deletePhoto builds a new adapter instead of updating
		 * this reference.
		 */
		private List<String> mList;
		private Context mContext;

		public ImageListAdapter(Context context, List<String> list) {
			mContext = context;
			mList = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			if (null==convertView) {
				 holder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_photo_item, null);
				holder.imageView=(ImageView) convertView.findViewById(R.id.img);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each cell is one sixth of the screen height given by Constants.screenHeight.
				holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,Constants.screenHeight/6));

				holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_markView);
				convertView.setTag(holder);
			}else{
				 holder=(ViewHolder) convertView.getTag();
			}
			// a recycled view must show the bitmap of its new position
			Bitmap bitmap = VideoUtil.getSnapBitmap(mList.get(position));
			holder.imageView.setImageBitmap(bitmap);
			if(isDelete&&boolList.get(position)){
				holder.deleteView.setVisibility(View.VISIBLE);
			}else{
				holder.deleteView.setVisibility(View.GONE);
			}
            
			return convertView;
		}
		class ViewHolder{
			private  ImageView imageView;
			private  ImageView deleteView;
		}
	}

	@Override
	public boolean backCall() {
		// Returns true only when delete mode was on and has now been closed, telling the caller
		// the back press is handled; flags stay set but their marks are hidden.
		boolean isConsumed =false;
		if(isDelete){
			deleteView.setVisibility(View.GONE);
			editText.setText(R.string.ipc_photo_edit);
			isConsumed =true;
			isDelete = false;
			adapter.notifyDataSetChanged();
		}
		return isConsumed;
	}
}
