/*
 * Wraps the result of a voucher-use call without keeping any parsed data. parsingData returns
 * without reading anything, whatever the array holds.
 */
package com.tortafen.lib.telematics.model.web.reponse.market;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class UseProjectVoucherResult extends BaseWebResponseData {
    private static final String TAG = "GetPlusServiceList";

    public UseProjectVoucherResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {

        if (jsonResult == null || jsonResult.length() == 0)
            return;
    }
}
