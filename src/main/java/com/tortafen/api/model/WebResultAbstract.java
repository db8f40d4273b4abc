/*
 * Base class of the web service answers. A constructor keeps the raw text, then parse reads the
 * code and message and hands output_data to one of two subclass hooks. Because parsing happens in
 * the constructor, a subclass's own field initializers run after its hook and overwrite anything
 * the hook stored in those fields.
 */
package com.tortafen.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web service answer: {"output_code": n, "output_msg": "...", "output_data": [...] or {...}}.
 * The code stays -2 when the answer cannot be read. With isArray the data goes to
 * parsingData(JSONArray), an object being wrapped in an array; else to parsingData(JSONObject).
 */
public abstract class WebResultAbstract {

    public static final String JSON_KEY_OUTPUT_CODE = "output_code";
    public static final String JSON_KEY_OUTPUT_DATA = "output_data";
    public static final String JSON_KEY_OUTPUT_MSG = "output_msg";

    /**
     * Stays -2 for null or unreadable text and for a missing or non-numeric output_code, and
     * isSuccessful is then false.
     */
    protected int mErrorCode = -2;
    protected String mErrorMsg = "";
    /**
     * Null when the object constructor receives null. The string constructor keeps the text as
     * given, even when it cannot be read.
     */
    protected String mOriginJsonString;

    public WebResultAbstract(String jsonData, boolean isArray) {
        mOriginJsonString = jsonData;
        try {
            parse(new JSONObject(jsonData), isArray);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public WebResultAbstract(JSONObject jsonData, boolean isArray) {
        if (jsonData != null) {
            mOriginJsonString = jsonData.toString();
            parse(jsonData, isArray);
        }
    }

    private void parse(JSONObject jsonTop, boolean isArray) {
        mErrorCode = jsonTop.optInt(JSON_KEY_OUTPUT_CODE, -2);
        // optString gives "" when the message is missing.
        mErrorMsg = jsonTop.optString(JSON_KEY_OUTPUT_MSG);
        JSONArray array = jsonTop.optJSONArray(JSON_KEY_OUTPUT_DATA);
        JSONObject object = jsonTop.optJSONObject(JSON_KEY_OUTPUT_DATA);
        if (isArray) {
            // Example: {"output_code":1,"output_data":{"id":2}} with isArray gives
            // parsingData([{"id":2}]). With isArray false, an array in output_data reaches neither
            // hook.
            if (array == null && object != null) {
                array = new JSONArray().put(object);
            }
            if (array != null) {
                parsingData(array);
            }
        } else if (object != null) {
            parsingData(object);
        }
    }

    public abstract void parsingData(JSONObject jsonResult);

    public abstract void parsingData(JSONArray jsonResult);

    public int getResultCode() {
        return mErrorCode;
    }

    /** Output code 1 is success. */
    public boolean isSuccessful() {
        return mErrorCode == 1;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getOriginJsonString() {
        return mOriginJsonString;
    }

    /** False both when the key is absent and when it maps to JSON null. */
    public static boolean checkObjNotEmpty(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }
}
