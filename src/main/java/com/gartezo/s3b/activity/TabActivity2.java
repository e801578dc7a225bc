/*
 * Fragment of six tiles, id1 to id6, each opening its own settings screen: id1 opens SubSetting1,
 * id2 SubSetting5, id3 SubSetting2, id4 SubSetting4, id5 SubSetting7 and id6 SubSetting3. It holds
 * no state and sends no commands. onCreateView wires every tile to onClick.
 */
package com.gartezo.s3b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;

public class TabActivity2 extends Fragment implements View.OnClickListener{
	private TextView tv1, tv2, tv4,tv6;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_tab2, container, false);	
			
		v.findViewById(R.id.id1).setOnClickListener(this);
		v.findViewById(R.id.id2).setOnClickListener(this);
		v.findViewById(R.id.id3).setOnClickListener(this);
		v.findViewById(R.id.id4).setOnClickListener(this);
		v.findViewById(R.id.id5).setOnClickListener(this);
		v.findViewById(R.id.id6).setOnClickListener(this);
		
		return v;
		
	}

	@Override
	public void onClick(View v) {
		// Tile ids and target screen numbers don't follow the same order, so changing a layout id
		// means checking this mapping. Each tap starts a new activity from the host activity's
		// context.
		switch(v.getId()){
		case R.id.id1:
			Intent it1 = new Intent(getActivity(),SubSetting1.class);
			startActivity(it1);
			break;
		case R.id.id2:
			Intent it2 = new Intent(getActivity(), SubSetting5.class);
			startActivity(it2);
			break;
		case R.id.id3:
			Intent it3 = new Intent(getActivity(), SubSetting2.class);
			startActivity(it3);
			break;
		case R.id.id4:
			Intent it4 = new Intent(getActivity(), SubSetting4.class);
			startActivity(it4);
			break;
		case R.id.id5:
			Intent it5 = new Intent(getActivity(), SubSetting7.class);
			startActivity(it5);
			break;
		case R.id.id6:
			Intent it6 = new Intent(getActivity(),SubSetting3.class);
			startActivity(it6);
			break;
			
		}
		
	}
}
