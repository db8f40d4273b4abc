/*
 * Reads the launcher build and device identity values from system properties through
 * SystemProperties.get, which gives an empty string for a property that is not set.
 */
package com.android.launcher.utils;

/**
 * What the reports say about this device and launcher build, from the device's properties.
 */
public class ConfigUtils {
	public static String getClientVersion() {
		return SystemProperties.get("ro.droid4x.version");
	}

	public static String getChannelId() {
		return SystemProperties.get("ro.droid4x.channel");
	}

	/** The device id. */
	public static String getSystemDid() {
		return SystemProperties.get("ro.serialno");
	}
}
