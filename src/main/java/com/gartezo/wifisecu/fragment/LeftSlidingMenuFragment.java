/*
 * Builds the side menu: five clickable rows plus a label showing the app's version name. A tap on
 * a row creates a new fragment for that row and pairs it with the matching TelroTorActivity
 * position constant. switchFragment then forwards both to the host activity, which swaps the main
 * content.
 */
package com.gartezo.wifisecu.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.s3b.activity.HostList;
import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.TelroTorActivity;

/**
 * Side menu with five items; each one replaces the main content with a freshly created fragment
 * through the host TelroTorActivity.
 */
public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener{

	private View item_telrotor;
	private View item_ipc;
	private View item_photo;
	private View item_help;
	private View item_settings;
	private TextView version;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_left_fragment, container, false);
		item_telrotor=v.findViewById(R.id.home_telrotor);
		item_ipc=v.findViewById(R.id.home_ipc);
		item_photo=v.findViewById(R.id.home_photo);
		item_help = v.findViewById(R.id.home_help);
		item_settings = v.findViewById(R.id.home_setting);
		
		version = (TextView) v.findViewById(R.id.telrotor_version);
		
		item_telrotor.setOnClickListener(this);
		item_ipc.setOnClickListener(this);
		item_photo.setOnClickListener(this);
		item_help.setOnClickListener(this);
		item_settings.setOnClickListener(this);
		
		// Must run after version is looked up above, since it writes into that TextView.
		getVersionText();
		
		return v;
	}

	
	/**
	 * Reads the versionName of this app's own package from PackageManager and shows it prefixed
	 * with "V"; if the lookup throws NameNotFoundException the label keeps its layout text.
	 */
	private void getVersionText(){
		try {
			String versionPackage = getActivity().getPackageName();
			String versionName = getActivity().getPackageManager().getPackageInfo(versionPackage, 0).versionName;
			version.setText("V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The host must be TelroTorActivity; any other activity throws ClassCastException here.
	 */
	public void switchFragment(Fragment fragment,int position) {
		
		TelroTorActivity ms=(TelroTorActivity) getActivity();
		ms.switchContent(fragment,position);
	}


	@Override
	public void onClick(View v) {
		// Stays null for an unhandled view id, so no switch happens below.
		Fragment fragment=null;
		int position=0;
		switch (v.getId()) {
		case R.id.home_telrotor:
			// Each case clears the selected state of the four other rows; the tapped row's own
			// state is not changed here.
			item_ipc.setSelected(false);
			item_photo.setSelected(false);
			item_help.setSelected(false);
			item_settings.setSelected(false);
			// A new fragment instance is made on every tap, so only static fields, such as
			// IpcFragment's saved scroll spot, carry over between selections.
			fragment =new HostList();
			position=TelroTorActivity.TELROTOR;
			break;

		case R.id.home_ipc:
			item_telrotor.setSelected(false);
			item_photo.setSelected(false);
			item_help.setSelected(false);
			item_settings.setSelected(false);	
			fragment =new IpcFragment();
			position=TelroTorActivity.IPC;
			break;

		case R.id.home_photo:
			item_telrotor.setSelected(false);
			item_ipc.setSelected(false);
			item_help.setSelected(false);
			item_settings.setSelected(false);
			fragment =new PhotoFragment();
			position=TelroTorActivity.PHOTO;
			break;
			
		case R.id.home_help:
			item_telrotor.setSelected(false);
			item_ipc.setSelected(false);
			item_photo.setSelected(false);
			item_settings.setSelected(false);
			fragment =new HelpFragment();
			position=TelroTorActivity.HELP;
			break;
			
		case R.id.home_setting:
			item_telrotor.setSelected(false);
			item_ipc.setSelected(false);
			item_photo.setSelected(false);
			item_help.setSelected(false);
			fragment =new SettingsFragment();
			position=TelroTorActivity.SETTINGS;
			break;

		default:
			break;
		}
		if(null!=fragment)
			switchFragment(fragment,position);
	}
	
	
	
}
