/*
 * Supplies device and install data for requests; getChannelId ignores the context and returns the
 * same empty value every time.
 */
package com.privilin.payPlugin.utils;

import android.content.Context;

/**
 * Device and install data sent with the SDK's requests.
 */
public class DeviceUtils {
	/** The app's sales channel; this program names none. */
	public static String getChannelId(Context context) {
		return "";
	}
}
