package com.telrotor.beans;

/**
 * A received SMS: sender number and body.
 */
public class MySMS {
	private String number;
	private String msg;
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
