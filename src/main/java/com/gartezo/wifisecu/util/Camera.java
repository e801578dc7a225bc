/*
 * Serializable holder for one camera's connection data. VideoUtil.initCameraClient reads the
 * channel and saves the whole object once the client has started.
 */
package com.gartezo.wifisecu.util;

import java.io.Serializable;

/**
 * One camera of the user's list.
 */
public class Camera implements Serializable {

	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String password;
	private String ip;
	private int sessionId;
	/**
	 * Public as well as having accessors; initCameraClient returns this value, and a negative
	 * value marks a failed start.
	 */
	public int avChannel;
	private int speakChannel;
	private int speakChannelSend;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getAvChannel() {
		return avChannel;
	}

	public void setAvChannel(int avChannel) {
		this.avChannel = avChannel;
	}

	public int getSpeakChannel() {
		return speakChannel;
	}

	public void setSpeakChannel(int speakChannel) {
		this.speakChannel = speakChannel;
	}

	public int getSpeakChannelSend() {
		return speakChannelSend;
	}

	public void setSpeakChannelSend(int speakChannelSend) {
		this.speakChannelSend = speakChannelSend;
	}
}
