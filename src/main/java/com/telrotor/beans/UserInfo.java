/*
 * Holds a user's int id and name; the accessors do no checking.
 */
package com.telrotor.beans;

/**
 * One row of the user_info table.
 */
public class UserInfo {
	private int userid;
	private String username;
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
