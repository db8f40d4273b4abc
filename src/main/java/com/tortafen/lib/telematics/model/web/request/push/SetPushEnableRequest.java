/*
 * Serializes push notification preferences for a device: the token, on/off switches for car start
 * and car tracking, and the hardware key. These go inside input_datas as a one-element array,
 * after the inherited pass code.
 */
package com.tortafen.lib.telematics.model.web.request.push;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class SetPushEnableRequest extends BaseWebPostData {

    String mToken;
    boolean mCarStart;
    boolean mCarTracking;
    String mHardwareKey;

    /**
     * The boolean parameters share the field names, so the this. prefix on the assignments below
     * is what stores them into the fields.
     */
    public SetPushEnableRequest(String token, boolean mCarStart,
                                boolean mCarTracking, String hardwareKey) {
        this.mToken = token;
        this.mCarStart = mCarStart;
        this.mCarTracking = mCarTracking;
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
                        jsonText.key("token").value( mToken );
                        // Booleans are written as JSON true/false, e.g. car start on and tracking
                        // off gives "car_start":true,"car_tracking":false.
                        jsonText.key("car_start").value(mCarStart );
                        jsonText.key("car_tracking").value(mCarTracking );
                        jsonText.key("HardwareKey").value( mHardwareKey );

                    }
                    jsonText.endObject();
                }
                jsonText.endArray();
            }
            jsonText.endObject();

            // On any JSONException this line is skipped and null is returned.
            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
