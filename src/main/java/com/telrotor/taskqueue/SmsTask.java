package com.telrotor.taskqueue;

import android.content.Context;
import android.telephony.SmsManager;

import com.telrotor.utils.Log;

import java.util.ArrayList;

/*
 * 一条短信任务: 把 post_msg 发送到 host_number
 */
public class SmsTask {
	Context context;
	String host_number;
	String post_msg;
	TaskManager taskManager;

	public SmsTask(Context ct) {
		this.context = ct;
	}

	public void setHostNumber(String number) {
		this.host_number = number;
	}

	public void setPostMSG(String msg) {
		this.post_msg = msg;
	}

	public void SetHanlder(TaskManager manager) {
		this.taskManager = manager;
	}

	/*
	 * 发送短信, 过长时分条发送
	 */
	public void Start() {
		SmsManager sms = SmsManager.getDefault();
		// divided by the default SMS subscription's manager: the same split getDefault() makes,
		// without asking the SMS service which subscription is the default
		ArrayList<String> parts = SmsManager.getSmsManagerForSubscriptionId(
				SmsManager.getDefaultSmsSubscriptionId()).divideMessage(post_msg);
		if (parts.size() > 1) {
			sms.sendMultipartTextMessage(host_number, null, parts, null, null);
		} else {
			sms.sendTextMessage(host_number, null, post_msg, null, null);
		}
		Log.i("send to " + host_number + ": " + post_msg);
	}

	/*
	 * 停止任务, 可重复调用: the SMS was handed to SmsManager in Start, the reply is no longer awaited
	 */
	public void Stop() {
	}
}
