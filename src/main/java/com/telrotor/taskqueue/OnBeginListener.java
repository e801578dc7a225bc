/*
 * MainHost registers on TaskManager; its OnStart shows the wait spinner.
 */
package com.telrotor.taskqueue;

public interface OnBeginListener {
	void OnStart();
}
