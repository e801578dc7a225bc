/*
 * Adapts a list of scanned WiFi networks to list rows, each showing the SSID. The row's connected
 * marker is shown only when its SSID equals the SSID given at construction.
 */
package com.gartezo.wifisecu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.AccessPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the WiFi list in IpcWifiAdd; the connected network is marked.
 */
public class AccessPointAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Fixed at construction; it is not refreshed when the list is replaced.
	 */
	private String mConnectedSSID;
	private List<AccessPoint> mList = new ArrayList<AccessPoint>();

	public AccessPointAdapter(Context context, String connectedSSID) {
		mInflater = LayoutInflater.from(context);
		mConnectedSSID = connectedSSID;
	}

	/**
	 * Keeps the given list itself as the backing list and redraws the rows.
	 */
	public void updateAccessPoints(List<AccessPoint> list) {
		mList = list;
		notifyDataSetChanged();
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
		// Inflates a row only when there is no recycled one; a recycled row has both of its views
		// set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.access_point_item, parent, false);
		}
		AccessPoint point = mList.get(position);
		((TextView) convertView.findViewById(R.id.access_point_ssid)).setText(point.getSsid());
		// Exact, case-sensitive match; any other SSID hides the marker with GONE, so a recycled
		// row never keeps an old mark.
		convertView.findViewById(R.id.access_point_connected).setVisibility(
				point.getSsid().equals(mConnectedSSID) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
