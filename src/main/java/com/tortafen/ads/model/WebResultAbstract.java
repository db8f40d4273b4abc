/*
 * Base class for ad service answers. A constructor parses the top object, stores output_code and
 * routes output_data to one of the two parsingData hooks that subclasses fill in. Parsing runs
 * inside the constructor, so a subclass's own field initializers run after its hook and overwrite
 * anything the hook stored in those fields.
 */
package com.tortafen.ads.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad service answer: {"output_code": n, "output_data": [...] or {...}}. The code stays -2
 * when the answer cannot be read. With isArray the data goes to parsingData(JSONArray), an
 * object being wrapped in an array; else to parsingData(JSONObject).
 */
public abstract class WebResultAbstract {

    /**
     * Also stays -2 for null or unreadable text and for a missing or non-numeric output_code.
     */
    protected int mOutputCode = -2;

    public WebResultAbstract() {
    }

    public WebResultAbstract(String jsonData, boolean isArray) {
        try {
            parse(new JSONObject(jsonData), isArray);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public WebResultAbstract(JSONObject jsonData, boolean isArray) {
        if (jsonData != null) {
            parse(jsonData, isArray);
        }
    }

    private void parse(JSONObject jsonTop, boolean isArray) {
        mOutputCode = jsonTop.optInt("output_code", -2);
        JSONArray array = jsonTop.optJSONArray("output_data");
        JSONObject object = jsonTop.optJSONObject("output_data");
        if (isArray) {
            // Example: {"output_code":1,"output_data":{"adid":"a"}} with isArray reaches
            // parsingData as [{"adid":"a"}]. With isArray false, an array in output_data reaches
            // neither hook.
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

    /** False both when the key is absent and when it maps to JSON null. */
    public static boolean checkObjNotEmpty(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }

    public int getOutputCode() {
        return mOutputCode;
    }
}
