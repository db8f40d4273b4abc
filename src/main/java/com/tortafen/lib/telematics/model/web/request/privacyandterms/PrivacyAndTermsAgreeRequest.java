/*
 * Holds a device's privacy-policy consent answer and serializes it as a POST body: input_code,
 * then a one-element input_datas array with Logtype, DeviceId, AppId, PrivacyVersion and Agree.
 * The constructor writes the inherited mPassCode directly from its input_code argument.
 */
package com.tortafen.lib.telematics.model.web.request.privacyandterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class PrivacyAndTermsAgreeRequest extends BaseWebPostData {

    /**
     * String flags for the agree argument; Agree is sent as a JSON string ("1" or "0"), not as a
     * number or boolean.
     */
    public final static String AGREE = "1";
    public final static String DISAGREE = "0";
    int mLogtype;
    String mDeviceId;
    String mAppId;
    String mPrivacyVersion;
    String mAgree;



    public PrivacyAndTermsAgreeRequest(String input_code, int logType, String deviceId,String showAppId, String privacyVersion, String agree) {
        this.mPassCode = input_code;
        this.mLogtype = logType;
        this.mDeviceId = deviceId;
        this.mAppId = showAppId;
        this.mPrivacyVersion = privacyVersion;
        this.mAgree = agree;
    }

    @Override
    public String getJsonResult(){

        String result = null;
        JSONStringer jsonText;

        try {
            jsonText = new JSONStringer();
            // The calls must nest in exactly this order; an unbalanced object/array sequence makes
            // JSONStringer throw, and the method then returns null.
            jsonText.object();
            jsonText.key("input_code").value( mPassCode );
            jsonText.key("input_datas");
            jsonText.array();

            jsonText.object();
            {
                // Logtype goes out as a JSON number; a null String field is written as JSON null
                // rather than dropped.
                jsonText.key("Logtype").value(mLogtype);
                jsonText.key("DeviceId").value( mDeviceId );
                jsonText.key("AppId").value( mAppId );
                jsonText.key("PrivacyVersion").value( mPrivacyVersion );
                jsonText.key("Agree").value( mAgree );
            }
            jsonText.endObject();

            jsonText.endArray();
            jsonText.endObject();

            result = jsonText.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
