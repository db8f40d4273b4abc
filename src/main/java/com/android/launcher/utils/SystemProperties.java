/*
 * Sends both lookups to the platform's android.os.SystemProperties, so this package reads
 * properties under one class name.
 */
package com.android.launcher.utils;

/**
 * The device's system properties; "" or the given default when one is not set.
 */
public class SystemProperties {
	public static String get(String key) {
		return android.os.SystemProperties.get(key);
	}

	public static String get(String key, String def) {
		return android.os.SystemProperties.get(key, def);
	}
}
