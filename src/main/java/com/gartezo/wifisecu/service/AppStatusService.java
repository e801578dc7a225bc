/*
 * Once started, this service runs a background thread that checks every second whether the app's
 * own process is at foreground importance, until the service is destroyed. onStartCommand caches
 * the ActivityManager and package name that isAppOnForeground reads, so that method depends on
 * onStartCommand having run first. The volatile isStop flag is shared between onDestroy, which
 * sets it, and the polling thread, which reads it to end its loop.
 */
package com.gartezo.wifisecu.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class AppStatusService extends Service{
	private ActivityManager activityManager;
    private String packageName;
    private static final String TAG = "AppStatusService";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Volatile so the polling thread sees the write from onDestroy; since the thread sleeps one
	 * second per pass, it exits within about a second of destruction.
	 */
	private volatile boolean isStop = false;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = getPackageName();
        System.out.println("run service");
        // Every onStartCommand call starts another thread; all of them poll the same isStop flag
        // and stop together.
        new Thread(){
        	boolean isHome = false;
			@Override
			public void run() {
				try {
					while (!isStop) {
						Thread.sleep(1000);

						if (!isAppOnForeground()) { // 如果退出去了
							isHome = true;
							continue;
						}
						if (isHome) {
							isHome = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }.start();
		// Returns the superclass's default start mode rather than choosing one here.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
     * APP是否处于前台唤醒状态
     * 
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        	// Matches only a process whose name equals the package name, so a secondary process
        	// named like "package:suffix" never counts.
        	if (appProcess.processName.equals(packageName)
        			&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // IMPORTANCE_FOREGROUND：此进程正在前台运行
                return true;
            }
        }
        return false;
    }
	@Override
	public void onDestroy() {
		isStop = true;
		super.onDestroy();
	}
}
