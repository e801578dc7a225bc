/*
 * Serializable per-user record that UserInfoUtil writes with Java serialization into
 * SharedPreferences; its fields are public and are also reachable through accessors.
 */
package com.gartezo.wifisecu.util;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：user info
 */
public class UserInfo implements Serializable {

	/**
	 * Stored records must match this class's serialized form; if they don't, deserialization fails
	 * and UserInfoUtil.getUserInfo returns null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Serialized along with the record, so every Camera in the list must be serializable or
	 * saveUserInfo fails and returns false.
	 */
	public List<Camera> cameraList;// camera list
	public boolean isGestureEnable;//gesture is enable
	public String gestruePasswd;//gesture password
	public String passwd;
	public boolean issave;

	public List<Camera> getCameraList() {
		return cameraList;
	}

	public void setCameraList(List<Camera> cameraList) {
		this.cameraList = cameraList;
	}

	/**
	 * Returns the same field as isGestureEnable.
	 */
	public boolean getGestureEnable(){
		return isGestureEnable;
	}
	public boolean isGestureEnable() {
		return isGestureEnable;
	}

	public void setGestureEnable(boolean isGestureEnable) {
		this.isGestureEnable = isGestureEnable;
	}

	public String getGestruePasswd() {
		return gestruePasswd;
	}

	public void setGestruePasswd(String gestruePasswd) {
		this.gestruePasswd = gestruePasswd;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public boolean getIssave() {
		return issave;
	}

	public void setIssave(boolean issave) {
		this.issave = issave;
	}
}
