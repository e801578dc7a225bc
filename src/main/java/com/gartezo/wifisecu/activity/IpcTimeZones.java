/*
 * Shows a list of time zone strings read from a string-array resource and returns the one the user
 * taps to the calling activity. initView wires two back buttons that only finish, loads the array
 * into the data field, and binds it through the inner adapter. The item click handler puts the
 * chosen string under the "result" key of a Bundle, sets RESULT_OK and finishes. The adapter and
 * the click listener both index the same data list by position, so it is filled before setAdapter
 * is called.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;

import java.util.ArrayList;
import java.util.List;

public class IpcTimeZones extends Activity{
	private ListView mListView;
	private ImageButton back;
	private ImageButton back1;
	/**
	 * Filled once by getTimeZones in initView; the adapter's count, its rows and the returned
	 * result all read from it by position.
	 */
	private List<String> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.time_zones_activity);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		back = (ImageButton) findViewById(R.id.time_zones_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		back1 = (ImageButton) findViewById(R.id.time_zones_back1);
		back1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.time_zones_list);
		data = getTimeZones(this);
		mListView.setAdapter(new MyAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes data directly, and a caller that started this screen
				// for a result reads the string from the "result" extra.
				String result = data.get(position);
				Intent mIntent = new Intent();  
				Bundle bundle = new Bundle();
                bundle.putString("result", result);
		    	mIntent.putExtras(bundle);
		    	setResult(RESULT_OK, mIntent);
		        finish();
			}
		});
	}
	
	/**
	 * get time zones info
	 */
    private List<String> getTimeZones(Context context){ 
    	// Copies the resource array into a mutable list in resource order; an empty array gives an
    	// empty list and an empty ListView.
    	List<String> data = new ArrayList<String>();
		String[] resource = context.getResources().getStringArray(R.array.time_area);
		for (String res:resource) {
			data.add(res);
		}
		return data;
    }
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater = getLayoutInflater();
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its TextView cached in a ViewHolder tag only when no recycled
			// view is passed in; recycled rows take the holder back from their tag, so the tag is
			// set before the view is returned.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.time_zones_item,null);
				holder.timeZone = (TextView) convertView
						.findViewById(R.id.time_zones_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.timeZone.setText(data.get(position));
			return convertView;
		}
		
		private class ViewHolder {
			public TextView timeZone;
		}
		
	}
}
