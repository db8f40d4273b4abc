/*
 * Serializes a privacy-and-terms check query: input_code, then a one-element input_datas array
 * holding Logtype and DeviceId, with the pass code supplied through the constructor.
 */
package com.tortafen.lib.telematics.model.web.request.privacyandterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class PrivacyAndTermsCheckRequest extends BaseWebPostData {

    /**
     * Declared here, so it hides any field of the same name in BaseWebPostData; the constructor
     * and getJsonResult both read and write this one.
     */
    String mPassCode;
    int mLogtype;
    String mDeviceId;

    public PrivacyAndTermsCheckRequest(String input_code, int logType, String deviceId) {
        this.mPassCode = input_code;
        this.mLogtype = logType;
        this.mDeviceId = deviceId;
    }

    @Override
    public String getJsonResult(){

        String result = null;
        JSONStringer jsonText;

        try {
            jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value( mPassCode );
            jsonText.key("input_datas");
            jsonText.array();

            jsonText.object();
            {
                jsonText.key("Logtype").value(mLogtype);
                jsonText.key("DeviceId").value( mDeviceId );
            }
            jsonText.endObject();

            jsonText.endArray();
            jsonText.endObject();

            // Reached only if every nesting call succeeded; otherwise result stays null and null
            // is returned.
            result = jsonText.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
