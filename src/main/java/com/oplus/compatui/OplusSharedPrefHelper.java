/*
 * Static helpers over one private SharedPreferences file, plus per-id overloads that use a
 * separate file named by appending the id. One helper writes into system settings instead. Every
 * method first checks for a null context or resolver and an empty key. On that check, getters
 * return the default, containsKey returns false, and writers do nothing. Writes use apply, so they
 * are queued asynchronously and report no success or failure.
 */
package com.oplus.compatui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

public class OplusSharedPrefHelper{
    /**
     * Base file name. The id overloads append the integer, so id 3 uses a file named with the base
     * name followed by 3.
     */
    private static final String PREFS_NAME = "oplus_compact_prefs";
    public static final String KEY_APPS_RATIO_CHANGED = "compact_ratio_changed_apps";

    public static boolean getBoolean(Context context, String key, boolean defValue){
        if(context != null && !TextUtils.isEmpty(key)){
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
        }
        return defValue;
    }

    public static void putBoolean(Context context, String key, boolean value){
        if(context != null && !TextUtils.isEmpty(key)){
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Writes to the system settings table rather than the private file. This needs the
     * write-settings permission, and the boolean result of the settings call is discarded.
     */
    public static void putContentIntoSettingProvider(ContentResolver contentResolver, String key, String value){
        if(contentResolver != null && !TextUtils.isEmpty(key)){
            Settings.System.putString(contentResolver, key, value);
        }
    }

    public static int getInt(Context context, String key, int defValue){
        if(context != null && !TextUtils.isEmpty(key)){
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
        }
        return defValue;
    }

    public static String getString(Context context, String key, String defValue){
        if(context != null && !TextUtils.isEmpty(key)){
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
        }
        return defValue;
    }

    public static void putInt(Context context, String key, int value){
        if(context != null && !TextUtils.isEmpty(key)){
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void putString(Context context, String key, String value){
        if(context != null && !TextUtils.isEmpty(key)){
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Reports whether the key exists at all, which lets callers tell a stored default-like value
     * apart from an absent one.
     */
    public static boolean containsKey(Context context, String key){
        if(context != null && !TextUtils.isEmpty(key)){
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(key);
        }
        return false;
    }

    /**
     * Reads from the per-id file, so the same key holds a separate value for each id, with no
     * fallback to the base file.
     */
    public static boolean getBoolean(Context context, String key, int id, boolean defValue){
        if(context != null && !TextUtils.isEmpty(key)){
            return context.getSharedPreferences(PREFS_NAME + id, Context.MODE_PRIVATE).getBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * Writes only to the per-id file; the base file's value for the same key is left unchanged.
     */
    public static void putBoolean(Context context, String key, int id, boolean value){
        if(context != null && !TextUtils.isEmpty(key)){
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME + id, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }
}
