/*
 * Response wrapper whose array body is never read: parsingData is empty, so only state kept by the
 * base class exists.
 */
package com.tortafen.lib.telematics.model.web.reponse.storeTemp;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class CreateUserPaymentResult extends BaseWebResponseData{

    private static final String TAG = CreateUserPaymentResult.class.getSimpleName();

    public CreateUserPaymentResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray _jsonResult) { }
}
