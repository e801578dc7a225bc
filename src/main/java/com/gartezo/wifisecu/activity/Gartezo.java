/*
 * Application class that loads the native libraries in a fixed order and then initialises the IOTC
 * and AV layers. Both happen once per process, in Application.onCreate, before any activity
 * starts. It keeps a static reference for getInstance and the selected host id that TabActivity1
 * reads. It also holds an optional handler that dissMissDialog signals.
 */
package com.gartezo.wifisecu.activity;

import android.app.Application;
import android.os.Handler;

import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.IOTC_Method;

public class Gartezo extends Application{

	public static final int DISSMISS_DIALOG = 1;
	private static Gartezo app;
	private Handler dissHander;
	public String m_HostId = "";
	
	@Override 
	public void onCreate() {
		app = this;
		
		System.loadLibrary("IOTCAPIs");
		System.loadLibrary("AVAPIs");
		System.loadLibrary("JSocket");
		System.loadLibrary("avutil-54");
		System.loadLibrary("swresample-1");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swscale-3");
		System.loadLibrary("gartezo");
		IOTC_Method.getInstance().initIOTC();
		AV_Method.getTnstance().AVInitialize();
		super.onCreate();
	}
	
	public static Gartezo getInstance() {
		return app;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public void setDissMissHandler(Handler handler) {
		dissHander = handler;
	}
	
	/**
	 * Sends DISSMISS_DIALOG (1) to the most recently set handler, and does nothing if none was
	 * set.
	 */
	public void dissMissDialog() {
		if(dissHander != null) {
			dissHander.sendEmptyMessage(DISSMISS_DIALOG);
		}
	}
}
