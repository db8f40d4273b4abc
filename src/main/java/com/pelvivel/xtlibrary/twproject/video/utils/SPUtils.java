/*
 * Reads and writes single values in a named shared-preferences file, with one setter and one
 * getter for each type; the string constants serve as key names. Setters write synchronously
 * through commit, and getters return a fixed default when the key is missing.
 */
package com.pelvivel.xtlibrary.twproject.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    public static String mCurrentAPath = "APATH";
    public static String mCurrentPath = "PATH";
    public static String mCurrentIndex = "INDEX";
    public static String mCurrentPos = "POS";
    public static String mShuffle = "SHUFFLE";
    public static String mRepeat = "REPEAT";


    public static void setStringPref(Context context, String tableName, String name, String value) {
        // Mode 0 is Context.MODE_PRIVATE. tableName picks the file, so the same key in two tables
        // holds two separate values.
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor stateEditor = state.edit();
        stateEditor.putString(name, value);
        // commit writes to disk on the calling thread before returning, unlike apply.
        stateEditor.commit();
    }

    public static String getStringPref(Context context, String tableName, String name) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        // A missing key gives null, so callers must check the result before use.
        String value = state.getString(name, null);
        return value;
    }

    public static void setBooleanPref(Context context, String tableName, String name, boolean value) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor stateEditor = state.edit();
        stateEditor.putBoolean(name, value);
        stateEditor.commit();
    }

    public static boolean getBooleanPref(Context context, String tableName, String name) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        // A missing key gives true, so a never-saved mShuffle reads as true.
        boolean value = state.getBoolean(name, true);
        return value;
    }

    public static void setIntPref(Context context, String tableName, String name, int value) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor stateEditor = state.edit();
        stateEditor.putInt(name, value);
        stateEditor.commit();
    }

    public static int getIntPref(Context context, String tableName, String name) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        // A missing key gives 0, the same as a stored 0, so the two cannot be told apart.
        int value = state.getInt(name, 0);
        return value;
    }

    public static void setLongPref(Context context, String tableName, String name, long value) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        SharedPreferences.Editor stateEditor = state.edit();
        stateEditor.putLong(name, value);
        stateEditor.commit();
    }

    public static Long getLongPref(Context context, String tableName, String name) {
        SharedPreferences state = context.getSharedPreferences(tableName, 0);
        // A missing key gives 0, and the primitive is boxed into the returned Long, which is never
        // null.
        long value = state.getLong(name, 0);
        return value;
    }

}
