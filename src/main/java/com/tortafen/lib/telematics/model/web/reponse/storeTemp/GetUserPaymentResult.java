/*
 * Parses the first object of the response array into a user id, an integer "data" value and a
 * "C_data" string, each read back by a getter.
 */
package com.tortafen.lib.telematics.model.web.reponse.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserPaymentResult extends BaseWebResponseData{

    private static final String TAG = GetUserPaymentResult.class.getSimpleName();

    int mUserId;
    String mC_data;
    int mData;

    public GetUserPaymentResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray _jsonResult) {
        try {
            JSONObject jsonResult = _jsonResult.getJSONObject(0);
            mUserId = jsonResult.optInt("UserId", 0);
            mData = jsonResult.optInt("data", 0);
            // optString gives an empty string for an absent key and the integers default to 0. If
            // element 0 cannot be read, all three keep their field defaults, leaving the string
            // null.
            mC_data = jsonResult.optString("C_data");

        } catch (JSONException e) { e.printStackTrace(); }
    }

    public int getUserId() { return mUserId; }
    public String getC_data() { return mC_data; }
    public int getData() { return mData; }
}
