/*
 * Fragment showing three mode tiles and one extra tile for the current alarm host. Tapping a mode
 * tile forwards an Arm, Stay or Disarm command to the hosting activity through SendCmdListener,
 * and moves a light-blue highlight onto that tile. onAttach captures the listener. onCreate opens
 * the BSystemDB that onCreateView reads to pick the starting highlight from the host's stored
 * value, and onDestroy closes it. checkedIndex records which mode tile is highlighted.
 */
package com.gartezo.s3b.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.Gartezo;
import com.telrotor.beans.HostInfo;
import com.telrotor.database.BSystemDB;
import com.telrotor.smscmd.Command;
import com.telrotor.utils.SendCmdListener;

public class TabActivity1 extends Fragment implements View.OnClickListener ,View.OnTouchListener{
	
	/**
	 * Tiles id1 to id4 in activity_tab1. The first three carry the mode highlight, and the fourth
	 * opens SubSetting8.
	 */
	RelativeLayout rl_arm,rl_athome,rl_disarm,rl_levemsg;
	TextView tv_arm,tv_athome,tv_disarm,tv_duijiang,tv_liuyan;
	ImageView    iv_arm,iv_athome,iv_disarm,iv_liuyan,iv_duijiang;
	String TAG = "S3Alarm";
	SendCmdListener onclick;
	/**
	 * 1 means the arm tile is highlighted, 2 the athome tile and 3 the disarm tile; it starts at
	 * 0.
	 */
	int checkedIndex;
	BSystemDB bdb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
		// Kept open for the fragment's whole life because onCreateView queries it; onDestroy
		// closes it.
		bdb = new BSystemDB(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_tab1, container, false);	
		
		
		rl_arm = (RelativeLayout)v.findViewById(R.id.id1);
		rl_athome = (RelativeLayout)v.findViewById(R.id.id2);
		rl_disarm = (RelativeLayout)v.findViewById(R.id.id3);
		rl_levemsg = (RelativeLayout)v.findViewById(R.id.id4);
		tv_arm = (TextView)v.findViewById(R.id.tv_arm);
		tv_athome = (TextView)v.findViewById(R.id.tv_athome);
		tv_disarm =(TextView)v.findViewById(R.id.tv_disarm);
		tv_liuyan =(TextView)v.findViewById(R.id.tv_liuyan);
		tv_duijiang =(TextView)v.findViewById(R.id.tv_duijiang);
		iv_arm = (ImageView)v.findViewById(R.id.iv_arm);
		iv_athome = (ImageView)v.findViewById(R.id.iv_athome);
		iv_disarm = (ImageView)v.findViewById(R.id.iv_disarm);
		iv_liuyan = (ImageView)v.findViewById(R.id.iv_liuyan);
		iv_duijiang = (ImageView)v.findViewById(R.id.iv_duijiang);
		
		
		rl_arm.setOnClickListener(this);
		rl_arm.setOnTouchListener(this);
		rl_athome.setOnClickListener(this);
		rl_athome.setOnTouchListener(this);
		rl_disarm.setOnClickListener(this);
		rl_disarm.setOnTouchListener(this);
		rl_levemsg.setOnClickListener(this);
		rl_levemsg.setOnTouchListener(this);
		// The application class must be Gartezo. m_HostId picks the host row whose stored value
		// sets the initial highlight.
		Gartezo app = (Gartezo) getActivity().getApplication();
		// hi is used below without a null check, so the query must return a row for this id.
		HostInfo hi = bdb.QueryHostById(app.m_HostId);
		// highlight the block matching the host's stored arming state
		if(null != hi.getAthome()){
			// If the stored value matches none of the three commands, no tile is highlighted and
			// checkedIndex is left as it was.
			if(hi.getAthome().equals(Command.Arming())){
				SetArmBlockChecked();
				checkedIndex = 1;
			}
			else if(hi.getAthome().equals(Command.Athome())){
				SetAthomeBlockChecked();
				checkedIndex = 2;
			}
			else if(hi.getAthome().equals(Command.Disarming())){
				SetDisarmBlockChecked();
				checkedIndex = 3;
			}
		}
		return v;
		
	}

	@Override
	public void onClick(View v) {
		// A null listener stops every tap, the id4 tile included, because this check runs before
		// the switch.
		if(null == onclick)
			return;
			
		switch(v.getId()){
		case R.id.id1:
			// The command is sent first. Then the other two tiles are reset to white before this
			// one is marked, so exactly one mode tile is highlighted. For example, tapping arm
			// while stay is checked turns the athome tile white, the arm tile blue, and sets
			// checkedIndex from 2 to 1.
			onclick.onSendCmdListener(MainHost.MainHostCmd.Arm);
			
			SetAthomeBlockNormal();
			SetDisarmBlockNormal();
			SetArmBlockChecked();
			checkedIndex = 1;
			break;
			
		case R.id.id2:
			onclick.onSendCmdListener(MainHost.MainHostCmd.Stay);
			SetArmBlockNormal();
			SetDisarmBlockNormal();
			SetAthomeBlockChecked();
			checkedIndex = 2;
			break;
		case R.id.id3:
			onclick.onSendCmdListener(MainHost.MainHostCmd.Disarm);
			SetArmBlockNormal();
			SetAthomeBlockNormal();
			SetDisarmBlockChecked();
			checkedIndex = 3;
			break;
		case R.id.id4:
		{
		    // id4 only opens SubSetting8. It sends no command and leaves the highlight and
		    // checkedIndex unchanged.
		    Intent it5 = new Intent(getActivity(), SubSetting8.class);
			startActivity(it5);
		}
		break;
		
		}
		
	}
	@Override
	public void onDestroy() {
		
		// Setting bdb to null after Close means a repeated call skips Close.
		if(bdb != null) {
			bdb.Close();
			bdb = null;
		}
		
		super.onDestroy();
	}
	/**
	 * Checked tiles get light blue rgb(205, 236, 250), and normal tiles get white rgb(255, 255,
	 * 255).
	 */
	void SetArmBlockChecked(){
		rl_arm.setBackgroundColor(Color.rgb(205, 236, 250));
	}
	void SetArmBlockNormal(){
		rl_arm.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	void SetAthomeBlockChecked(){
		rl_athome.setBackgroundColor(Color.rgb(205, 236, 250));
	}
	void SetAthomeBlockNormal(){
		rl_athome.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	void SetDisarmBlockChecked(){
		rl_disarm.setBackgroundColor(Color.rgb(205, 236, 250));
	}
	void SetDisarmBlockNormal(){
		rl_disarm.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	void SetLevemsgBlockChecked(){
		rl_levemsg.setBackgroundColor(Color.rgb(205, 236, 250));
	}
	void SetLevemsgBlockNormal(){
		rl_levemsg.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	/**
	 * These two swap the drawable on iv_duijiang instead of setting a layout background colour.
	 */
	void SetTalkBlockChecked(){
		iv_duijiang.setBackgroundResource(R.drawable.block_duijiang_press);
	}
	void SetTalkBlockNormal(){
		iv_duijiang.setBackgroundResource(R.drawable.a81);
	}
	@Override
	public void onAttach(Activity activity) 
	{
		try
		{
			// If the host activity doesn't implement SendCmdListener, the cast throws
			// ClassCastException. The catch then leaves onclick null, so onClick ignores every
			// tap.
			onclick = (SendCmdListener)activity;
		}
		catch(Exception e)
		{
			onclick = null;
		}
		super.onAttach(activity);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every branch only inspects the action and breaks. Returning false leaves the event
		// unconsumed, so the click listener still receives the tap.
		switch(v.getId()){
		case R.id.id1:
			if(checkedIndex != 1){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
			}
			break;
		case R.id.id2:
			if(checkedIndex != 2){	
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
			}
			break;
		case R.id.id3:
			if(checkedIndex != 3){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
			}
			break;
		}
		return false;
	}
	
	
}
