/*
 * Reads back the "car_start" integer from the first object of the response array, using the same
 * field and parsing as GetAutoPaymentMethodResult.
 */
package com.tortafen.lib.telematics.model.web.reponse.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetAutoPaymentMethodResult extends BaseWebResponseData{

    private static final String TAG = SetAutoPaymentMethodResult.class.getSimpleName();

    int mAutoPaymentMethodType;
    public SetAutoPaymentMethodResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray _jsonResult) {
        try {
            JSONObject jsonResult = _jsonResult.getJSONObject(0);
            // An absent field gives 0. An empty array prints the exception and leaves the field at
            // its default of 0.
            mAutoPaymentMethodType = jsonResult.optInt("car_start", 0);

        } catch (JSONException e) { e.printStackTrace(); }
    }

    public int getAutoPaymentMethodType() { return mAutoPaymentMethodType; }
}
