/*
 * Shows each snapshot file name from the list as one gallery item that fills the gallery, scaled
 * to fit. The bitmap is loaded from the "photo" folder each time an item is bound.
 */
package com.gartezo.wifisecu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gartezo.wifisecu.util.VideoUtil;

import java.util.List;

/**
 * One full-screen snapshot per gallery item, by file name.
 */
public class ImageGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public ImageGalleryAdapter(Context context, List<String> list) {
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
		// Reuses the recycled view only when it is an ImageView; otherwise a new one is created.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Decodes the file on every bind; a missing or unreadable file gives a null bitmap, so the
		// item shows nothing.
		imageView.setImageBitmap(VideoUtil.getSnapBitmap(mList.get(position)));
		return imageView;
	}
}
