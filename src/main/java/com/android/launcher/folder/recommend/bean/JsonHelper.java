/*
 * Turns a loosely typed JSON value into a JSONArray or JSONObject: the same instance is returned
 * when it already has that type, it is parsed when it is a non-empty String, and otherwise a new
 * empty container is returned, so neither method returns null.
 */
package com.android.launcher.folder.recommend.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static JSONArray toJsonArray(Object value) {
        JSONArray array;
        if (value instanceof JSONArray) {
            array = (JSONArray) value;
        } else {
            boolean isString = value instanceof String;
            array = null;
            if (isString) {
                String text = (String) value;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        // Text that is not an array, such as "{}", throws JSONException here and
                        // ends as an empty array; any other type, such as an Integer or null,
                        // skips parsing entirely.
                        array = new JSONArray(text);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject toJsonObject(Object value) {
        JSONObject object;
        if (value instanceof JSONObject) {
            object = (JSONObject) value;
        } else {
            boolean isString = value instanceof String;
            object = null;
            if (isString) {
                String text = (String) value;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        object = new JSONObject(text);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return object == null ? new JSONObject() : object;
    }
}
