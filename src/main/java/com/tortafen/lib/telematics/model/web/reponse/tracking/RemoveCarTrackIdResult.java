/*
 * Response wrapper that reads nothing from the array body: parsingData is empty, so only state
 * kept by the base class exists.
 */
package com.tortafen.lib.telematics.model.web.reponse.tracking;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

public class RemoveCarTrackIdResult extends BaseWebResponseData {
    public RemoveCarTrackIdResult(String data) {
        super(data);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        //目前不需要解析
    }
}
