/*
 * Holder for one user's id, name, password, phone and sign text. Every field starts null and has a
 * setter but no getter.
 */
package com.LansaLix.plugins.MLPay.Ali.model;

/**
 * 用户信息
 */
public class User {
	private String id;
	private String userName;
	private String pwd;
	private String phone;
	private String signText;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSignText(String signText) {
		this.signText = signText;
	}
}
