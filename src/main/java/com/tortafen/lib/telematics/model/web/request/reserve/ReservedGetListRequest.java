/*
 * Serializes a request for the reserved list of a hardware key: input_code from the inherited pass
 * code, then a one-element input_datas array with UserId and HardwareKey.
 */
package com.tortafen.lib.telematics.model.web.request.reserve;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReservedGetListRequest extends BaseWebPostData {
    String mHardwareKey;

    public ReservedGetListRequest(String hardwareKey) {
        this.mHardwareKey = hardwareKey;
    }

    /**
     * Starts at 0 and the constructor does not set it, so the body carries "UserId":0 unless this
     * package-visible field is assigned before getJsonResult.
     */
    int mUserId = 0;

    @Override
    public String getJsonResult() {
        String result = null;
        JSONStringer jsonText;
        try {
            jsonText = new JSONStringer();
            {
                jsonText.object();
                jsonText.key("input_code").value(mPassCode);
                jsonText.key("input_datas");
                {
                    jsonText.array();
                    {
                        // The braces here do not match the JSON nesting, but the object/endObject
                        // and array/endArray calls still pair up in order, which is all
                        // JSONStringer checks.
                        jsonText.object();
                        jsonText.key("UserId").value(mUserId);
                        jsonText.key("HardwareKey").value(mHardwareKey);
                    }
                    jsonText.endObject();
                }
                jsonText.endArray();
            }
            jsonText.endObject();

            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // null when serialization failed.
        return result;
    }
}
