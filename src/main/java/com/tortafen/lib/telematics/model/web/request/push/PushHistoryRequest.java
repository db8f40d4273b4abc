/*
 * Serializes a push-history query: the inherited pass code under input_code, then a one-element
 * input_datas array with HardwareKey. The extra braces in getJsonResult mirror the JSON nesting
 * and have no effect on execution.
 */
package com.tortafen.lib.telematics.model.web.request.push;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class PushHistoryRequest extends BaseWebPostData {

    Context mContext;
    String mHardwareKey;

    public PushHistoryRequest(Context ctx, String hardwareKey) {
        this.mContext = ctx;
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
                        // A null hardware key is written as JSON null, not omitted.
                        jsonText.key("HardwareKey").value( mHardwareKey );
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

        // null if JSONStringer threw, so callers must check the result before posting it.
        return result;
    }
}
