/*
 * Holds a login token, user id and user name in one shared instance that getInstance creates
 * lazily. getInstance is synchronized, so concurrent first calls get the same object. The fields
 * are public, so callers can also change them without the setters.
 */
package com.privilin.loginplugin;

import java.io.Serializable;

public class ZHPayUserInfo implements Serializable{
	private static final long serialVersionUID = -711004391635952653L;
	public String loginToken;
	public String userId;
	public String userName;
	
	private static ZHPayUserInfo instance = null;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ZHPayUserInfo() {

	}

	public static synchronized ZHPayUserInfo getInstance() {
		if (instance == null) {
			instance = new ZHPayUserInfo();
		}
		return instance;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
