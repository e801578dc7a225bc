/*
 * MainHost registers on TaskManager; its OnEnd dismisses the spinner.
 */
package com.telrotor.taskqueue;

public interface OnEndListener {
	void OnEnd();
}
