/*
 * Serializes a request to remove all reserved entries for a hardware key as input_code plus a
 * one-element input_datas array.
 */
package com.tortafen.lib.telematics.model.web.request.reserve;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReservedRemoveAllRequest extends BaseWebPostData {
    int mUserId;
    String mHardwareKey;

    /**
     * The user id defaults to 0 here; the two-argument constructor sets it explicitly.
     */
    public ReservedRemoveAllRequest(String hardwareKey){
        this.mUserId = 0;
        this.mHardwareKey = hardwareKey;
    }
    public ReservedRemoveAllRequest(int userId, String hardwareKey) {
        this.mUserId = userId;
        this.mHardwareKey = hardwareKey;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        JSONStringer jsonText;
        try {
            jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas");

            jsonText.array();

            {
                jsonText.object();

                // The object holds a single key, e.g. [{"HardwareKey":"K1"}].
                jsonText.key("HardwareKey").value(mHardwareKey);

                jsonText.endObject();
            }

            jsonText.endArray();
            jsonText.endObject();

            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null when serialization failed.
        return result;
    }
}
