/*
 * Parses one rescue-service entry from a JSONObject into text fields: id, name, telephone, URL,
 * type, note and logo URL. A null object raises IllegalArgumentException. The getters return name,
 * URL, telephone, note and logo through UtilityApi.adjustNull.
 */
package com.tortafen.lib.telematics.model.rescue;

import com.tortafen.api.utility.UtilityApi;

import org.json.JSONObject;

public class RescueInfo {

    String mId;
    String mName;
    String mTelephone;
    String mUrl;
    String mType;
    String mNote;
    String mLogoUrl;

    public RescueInfo(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) throw new IllegalArgumentException("JsonObject is null.");

        // Each key has an explicit empty-string fallback, so a missing key stores "" rather than
        // null.
        mId = jsonObject.optString("id", "");
        mName = jsonObject.optString("name", "");
        mTelephone = jsonObject.optString("tel", "");
        mUrl = jsonObject.optString("url", "");
        mType = jsonObject.optString("type", "");
        mNote = jsonObject.optString("note", "");
        mLogoUrl = jsonObject.optString("logo", "");
    }

    /**
     * The title comes from the JSON "name" key.
     */
    public String getTitle() {
        return UtilityApi.adjustNull(mName);
    }

    public String getUrl() {
        return UtilityApi.adjustNull(mUrl);
    }

    public String getTelephoneNumber() {
        return UtilityApi.adjustNull(mTelephone);
    }

    public String getNote() {
        return UtilityApi.adjustNull(mNote);
    }

    public String getLogoUrl() {
        return UtilityApi.adjustNull(mLogoUrl);
    }

}
