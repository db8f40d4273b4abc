/*
 * Null-tolerant readers for org.json objects that return a fallback instead of throwing when a key
 * is absent or holds JSON null.
 */
package com.tortafen.api.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApi {

    /**
     * True only when the key exists and its value is not JSON null.
     */
    public static boolean checkObjNotEmpty(JSONObject jsonObj, String jsonKey) {
        return jsonObj.has(jsonKey) && !jsonObj.isNull(jsonKey);
    }

    public static String getJsonString(JSONObject jsonResult, String jsonKey) throws JSONException {
        return checkObjNotEmpty(jsonResult, jsonKey) ? jsonResult.getString(jsonKey) : null;
    }

    public static Boolean getJsonBoolean(JSONObject jsonResult, String jsonKey) throws JSONException {
        return checkObjNotEmpty(jsonResult, jsonKey) ? jsonResult.getBoolean(jsonKey) : null;
    }

    public static Long getJsonLong(JSONObject jsonResult, String jsonKey) throws JSONException {
        return checkObjNotEmpty(jsonResult, jsonKey) ? jsonResult.getLong(jsonKey) : null;
    }

    /**
     * Returns -1 for a missing or null key, so a stored -1 cannot be told apart from absence.
     */
    public static int getJsonInt(JSONObject jsonResult, String jsonKey) throws JSONException {
        return checkObjNotEmpty(jsonResult, jsonKey) ? jsonResult.getInt(jsonKey) : -1;
    }
}
