/*
 * Stores the context it is given as is; it takes no application context.
 */
package com.privilin.loginplugin.cache;

import android.content.Context;

/**
 * The device data sent with a region login request ("devInfo").
 */
public class CacheStore {
	private final Context context;

	public CacheStore(Context context) {
		this.context = context;
	}
}
