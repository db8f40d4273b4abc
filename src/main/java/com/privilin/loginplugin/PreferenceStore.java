/*
 * A lazily created singleton holding a list in memory; saveUserInfo keeps it ordered and getToken
 * reads its head.
 */
package com.privilin.loginplugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in users of this process, the latest first; the token sent with requests is the
 * latest user's.
 */
public class PreferenceStore {
	private static PreferenceStore instance;
	private List userInfoList;

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	public PreferenceStore getStore() {
		return this;
	}

	public List getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(List list) {
		// The caller's list itself is kept, so later saves change that list.
		userInfoList = list;
	}

	public void saveUserInfo(ZHUserInfo user) {
		if (userInfoList == null) {
			userInfoList = new ArrayList();
		}
		// Removing first moves a repeat save to the front: saving B into [A, B] gives [B, A], not
		// a duplicate.
		userInfoList.remove(user);
		userInfoList.add(0, user);
	}

	public String getToken() {
		// With no list or an empty one, the token is an empty string.
		return userInfoList == null || userInfoList.isEmpty() ? "" : ((ZHUserInfo) userInfoList.get(0)).loginToken;
	}

	public void save() {
	}
}
