package com.android.launcher2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @des : Shared util
 */
public class SharedPreferencesUtil {


    private static final String TAG = "SharedPreferencesUtil";
    private static final String SHARED_NAME = "tw_config";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * static inner class single instance
     * Holder
     *
     * @return Util
     */
    public static SharedPreferencesUtil getInstance() {
        return SharedHolder.UTIL;
    }


    /**
     * init
     *
     * @param context APP's Context
     */
    public void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // A single editor is shared by every write, and each operation commits synchronously.
        mEditor = mSharedPreferences.edit();
    }


    /**
     * set SharedPreferences Params
     *
     * @param key    params key
     * @param object params value
     */
    public void setParams(String key, Object object) {

        String type = object.getClass().getSimpleName();
        switch (type) {
            case "String":
                mEditor.putString(key, (String) object);
                break;
            case "Integer":
                mEditor.putInt(key, (Integer) object);
                break;
            case "Boolean":
                mEditor.putBoolean(key, (Boolean) object);
                break;
            case "Float":
                mEditor.putFloat(key, (Float) object);
                break;
            case "Long":
                mEditor.putLong(key, (Long) object);
                break;
            default:
                break;
        }
        mEditor.commit();
    }

    /**
     * get SharedPreferences Params
     *
     * @param key          params key
     * @param defaultValue default values, gain the type by the value
     * @return params value
     */
    public Object getParams(String key, Object defaultValue) {
        Object result = null;
        String type = defaultValue.getClass().getSimpleName();

        switch (type) {
            case "String":
                result = mSharedPreferences.getString(key, (String) defaultValue);
                break;
            case "Integer":
                result = mSharedPreferences.getInt(key, (Integer) defaultValue);
                break;
            case "Boolean":
                result = mSharedPreferences.getBoolean(key, (Boolean) defaultValue);
                break;
            case "Float":
                result = mSharedPreferences.getFloat(key, (Float) defaultValue);
                break;
            case "Long":
                result = mSharedPreferences.getLong(key, (Long) defaultValue);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * whether there are params
     *
     * @param key params key
     * @return Boolean
     */
    public boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    /**
     * remove params by key
     *
     * @param key params key
     */
    public void remove(String key) {
        mEditor.remove(key).commit();
    }

    /**
     * clear params.
     */
    public void clear() {
        mEditor.clear().commit();
    }

    /**
     * Value type
     */
    private static final String TYPE_INTEGER = "Integer";
    private static final String TYPE_LONG = "Long";
    private static final String TYPE_BOOLEAN = "Boolean";
    private static final String TYPE_FLOAT = "Float";
    private static final String TYPE_STRING = "String";

    /**
     * static inner class single instance
     */
    private static class SharedHolder {
        private final static SharedPreferencesUtil UTIL = new SharedPreferencesUtil();
    }
}
