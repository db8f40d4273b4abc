/*
 * Serializes a request to delete one reserved entry, identified by hardware key, row id and
 * integer latitude and longitude, as input_code plus a one-element input_datas array.
 */
package com.tortafen.lib.telematics.model.web.request.reserve;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReservedDeleteRequest extends BaseWebPostData {

    String mHardwareKey;
    int mRowId;
    int mLat;
    int mLon;

    /**
     * ReservedInsertRequest scales double coordinates by 1,000,000, but this constructor takes
     * integers and sends them unchanged.
     */
    public ReservedDeleteRequest(String hardwareKey, int rowId, int lat, int lon) {
        this.mHardwareKey = hardwareKey;
        this.mRowId = rowId;
        this.mLat = lat;
        this.mLon = lon;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        JSONStringer jsonText;

        try {
            jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas");

            jsonText.array();

            {

                jsonText.object();

                // All four keys go into one object, and key order in the text follows the call
                // order.
                jsonText.key("HardwareKey").value(mHardwareKey);
                jsonText.key("RowId").value(mRowId);
                jsonText.key("Lat").value(mLat);
                jsonText.key("Lon").value(mLon);

                jsonText.endObject();
            }

            jsonText.endArray();
            jsonText.endObject();

            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null when serialization failed.
        return result;
    }

}
