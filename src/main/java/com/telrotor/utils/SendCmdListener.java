package com.telrotor.utils;

import com.gartezo.s3b.activity.MainHost;

/**
 * Implemented by the activity that hosts TabActivity1; sends the chosen mode to the host.
 */
public interface SendCmdListener {
	void onSendCmdListener(MainHost.MainHostCmd cmd);
}
