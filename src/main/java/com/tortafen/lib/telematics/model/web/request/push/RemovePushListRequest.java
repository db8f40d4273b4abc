/*
 * Serializes a request to remove one push-list entry, identified by hardware key and track id,
 * into input_code plus a one-element input_datas array.
 */
package com.tortafen.lib.telematics.model.web.request.push;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class RemovePushListRequest extends BaseWebPostData {

    Context mContext;
    String mHardwareKey;
    long mTrackid;

    /**
     * The parameters named mContext and mTrackid shadow the fields, so the this. prefix is
     * required on the assignments; without it the fields would stay null and 0.
     */
    public RemovePushListRequest(Context mContext, String hardwareKey,long mTrackid) {
        this.mContext = mContext;
        this.mHardwareKey = hardwareKey;
        this.mTrackid = mTrackid;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        JSONStringer jsonText;

        try {
            jsonText = new JSONStringer();
            jsonText.object();
            {
                jsonText.key("input_code").value( mPassCode );
                jsonText.key("input_datas");

                jsonText.array();
                {
                    jsonText.object();
                    {
                        jsonText.key("HardwareKey").value( mHardwareKey );
                        // trackid is written as a JSON integer taken straight from the long, e.g.
                        // 123456789012 stays 123456789012 with no narrowing.
                        jsonText.key("trackid").value( mTrackid );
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

        // Returns null when serialization fails.
        return result;
    }
}
