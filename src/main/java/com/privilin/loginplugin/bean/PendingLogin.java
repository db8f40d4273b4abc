/*
 * A plain holder of a listener and a context, both null until set; getParams returns the listener.
 */
package com.privilin.loginplugin.bean;

import android.content.Context;

import com.privilin.loginplugin.callback.OnLoginListener;

/**
 * A login request kept while an image-and-text message shows; initialize runs it afterwards.
 */
public class PendingLogin {
	private OnLoginListener loginListener;
	private Context context;

	public OnLoginListener getParams() {
		return loginListener;
	}

	public Context getContext() {
		return context;
	}

	public void setLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
