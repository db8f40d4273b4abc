/*
 * Reads a pass code and a message out of a server reply. The JSONArray parser takes the first
 * element's "code" and "msg" keys, and the JSONObject parser is empty. The local constructor hands
 * the superclass a fixed minimal reply, then overwrites the error code, pass code and message
 * through initWithLocalData.
 */
package com.tortafen.account.model;

import com.tortafen.account.web.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassCodeResult extends WebResultAbstract {

    public static final String JSON_KEY_CODE = "code";
    public static final String JSON_KEY_MSG = "msg";

    private static final String TAG = "PassCodeResult";

    private String mMsg;
    private String mPassCode;

    public PassCodeResult(String jsonData) {
        super(jsonData, true);
    }

    public PassCodeResult(JSONObject jsonData) {
        super(jsonData, true);
    }

    /** 初始化本地端Result，將resultCode及passCode進行處理 */
    public PassCodeResult(int outputCode, String passCode) {
        // The literal gives the superclass a reply it can parse. The fields set by
        // initWithLocalData, called next, replace whatever that parse produced.
        super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}", true);
        initWithLocalData(outputCode,passCode);
    }

    public void initWithLocalData(int outputCode, String passCode) {
        // mErrorCode belongs to the superclass. The message is reset to empty.
        mErrorCode = outputCode;
        mPassCode = passCode;
        mMsg = "";
    }

    @Override
    public void parsingData(JSONObject jsonResult) {

    }

    @Override
    public void parsingData(JSONArray _jsonResult) {

        if (_jsonResult != null) {
            try {
                JSONObject jsonResult = _jsonResult.getJSONObject(0);
                // Each key is read only if checkObjNotEmpty passes. Otherwise the field keeps its
                // earlier value, which is null if never set.
                if (checkObjNotEmpty(jsonResult, JSON_KEY_CODE)) {
                    mPassCode = jsonResult.getString(JSON_KEY_CODE);
                }

                if (checkObjNotEmpty(jsonResult, JSON_KEY_MSG)) {
                    mMsg = jsonResult.getString(JSON_KEY_MSG);
                }

            } catch (JSONException e) {
                // If the first element is not an object, for example the plain string "fail", its
                // string form becomes the message. An empty array throws again here; that is
                // caught and printed.
                try {
                    mMsg = _jsonResult.get(0).toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

        }
    }

    public String getMsg() {
        return mMsg;
    }

    public String getPassCode() {
        return mPassCode;
    }

    /**
     * Builds a local result with output code 1, the same code the fixed reply carries.
     */
    public static PassCodeResult newInstanceByPassCode(String passCode) {
        return new PassCodeResult(1, passCode);
    }
}
