/*
 * Reads one integer, the "car_start" field of the first object in the response array, and exposes
 * it through getAutoPaymentMethodType.
 */
package com.tortafen.lib.telematics.model.web.reponse.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAutoPaymentMethodResult extends BaseWebResponseData{

    private static final String TAG = GetAutoPaymentMethodResult.class.getSimpleName();

    int mAutoPaymentMethodType;
    public GetAutoPaymentMethodResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray _jsonResult) {
        try {
            JSONObject jsonResult = _jsonResult.getJSONObject(0);
            // A missing field yields 0. If the array is empty or element 0 is not an object, the
            // exception is printed and the field keeps its default of 0.
            mAutoPaymentMethodType = jsonResult.optInt("car_start", 0);
        } catch (JSONException e) { e.printStackTrace(); }
    }

    public int getAutoPaymentMethodType() { return mAutoPaymentMethodType; }
}
