/*
 * Serializes a push-registration body that pairs a push token with a hardware key: input_code from
 * the inherited pass code, then input_datas as a one-element array holding token and HardwareKey.
 */
package com.tortafen.lib.telematics.model.web.request.push;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class PushSettingsRequest extends BaseWebPostData {

    String mToken;
    String mHardwareKey;

    public PushSettingsRequest(String token, String hardwareKey) {
        this.mToken = token;
        this.mHardwareKey = hardwareKey;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        JSONStringer jsonText;

        try {

            jsonText = new JSONStringer();
            jsonText.object();
            {
                jsonText.key("input_code").value(mPassCode);
                jsonText.key("input_datas");

                jsonText.array();
                {
                    jsonText.object();
                    {
                        // Key casing is mixed (lowercase token, camel-case HardwareKey), and JSON
                        // keys are case-sensitive, so renaming either changes what the server
                        // receives.
                        jsonText.key("token").value( mToken );
                        jsonText.key("HardwareKey").value( mHardwareKey );
                    }
                    jsonText.endObject();
                }
                jsonText.endArray();
            }
            jsonText.endObject();

            // toString yields the complete text only because every object and array above was
            // closed; on a JSONException the method returns null.
            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
