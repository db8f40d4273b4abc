/*
 * Static helpers over Android SharedPreferences, plus key constants for the saved path, alternate
 * path, index, position, shuffle, repeat and collection-list index. Each helper opens the named
 * preference file in MODE_PRIVATE. Setters write one value and call commit, which stores it
 * synchronously on the caller's thread. Getters return a fixed default when the key is absent.
 */
package com.pelvivel.xtlibrary.twproject.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

	/**
	 * sp存入的值和名的key
	 */
	public static String mCurrentPath = "PATH";
	/**
	 * These keys are not final, so reassigning one changes which entry every later read and write
	 * uses.
	 */
	public static String mCurrentAPath = "APATH";
	public static String mCurrentIndex = "INDEX";
	public static String mCurrentPos = "POS";
	public static String mShuffle = "SHUFFLE";
	public static String mRepeat = "REPEAT";
	public static String mCListIndex = "CLISTINDEX";

	// 存入字符串
	public static void setStringPref(Context context, String perference_name, String key, String value) {

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit returns a success flag, which is discarded here, so a failed write goes unnoticed
		// by the caller.
		editor.commit();
	}

	//获得存储值
	public static String getStringPref(Context context, String perference_name, String key) {

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		String result = sharedPreferences.getString(key, null);
		return result;
	}

	public static void setBooleanPref(Context context, String perference_name, String key, boolean myboolean) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, myboolean);
		editor.commit();
	}

	public static boolean getBooleanPref(Context context, String perference_name, String key){

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		// A missing key reads as true rather than false.
		boolean result = sharedPreferences.getBoolean(key, true);
		return result;
	}


	public static void setIntPref(Context context, String perference_name, String key, int i) {

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, i);
		editor.commit();
	}

	public static int getIntPref(Context context, String perference_name, String key) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		// A missing key reads as 0, so a stored 0 and an absent value look the same.
		int result = sharedPreferences.getInt(key, 0);
		return result;
	}

	public static void setLongPref(Context context, String perference_name, String key, long i) {

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, i);
		editor.commit();
	}

	/**
	 * The primitive long is autoboxed into a Long on return, and a missing key gives 0.
	 */
	public static Long getLongPref(Context context, String perference_name, String key) {

		long result;
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(perference_name,
						Context.MODE_PRIVATE);
		result = sharedPreferences.getLong(key, 0);
		return result;
	}


}
