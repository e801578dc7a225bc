/*
 * When the device is unlocked, looks up the activity at the top of the running task and compares
 * its package and class names against this app's login and registration screens.
 */
package com.gartezo.wifisecu.broadcast;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class PresentReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// 获取一个List集合，集合中只装了一个元素RunningTaskInfo对象，RunningTaskInfo对象中封装了包含栈顶Activity在内的一些信息
			List<RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			ComponentName topActivity = taskInfo.get(0).topActivity;
			// The condition holds when the top activity is from another package, is the login
			// screen, or is any screen other than the registration screen. Only the registration
			// screen of this package fails it.
			if (!topActivity.getPackageName().equalsIgnoreCase("com.gartezo.wifisecu")
					|| topActivity.getClassName().equalsIgnoreCase(
									"com.gartezo.wifisecu.activity.LoginActivity")
					|| !topActivity.getClassName().equalsIgnoreCase(
									"com.gartezo.wifisecu.activity.RegisterAitivity")) {
				
			}
		}
	}

}
