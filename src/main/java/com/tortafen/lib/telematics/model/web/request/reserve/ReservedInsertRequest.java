/*
 * Serializes a new reserved place, with name, coordinates, city, town, address, ubcode and
 * favType, as input_code plus a one-element input_datas array. Coordinates arrive as doubles and
 * are stored as ints scaled by one million.
 */
package com.tortafen.lib.telematics.model.web.request.reserve;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReservedInsertRequest extends BaseWebPostData {
    String mHardwareKey;
    String mPoiName;
    int mLat;
    int mLon;
    String mCity;
    String mTown;
    String mAddress;
    String mUbcode;
    int mFavType;


    public ReservedInsertRequest(
            String hardwareKey,
            String poiName,
            double lat,
            double lon,
            String city,
            String town,
            String address,
            String ubcode,
            int favType) {

        this.mHardwareKey = hardwareKey;
        this.mPoiName = poiName;
        // Multiplying by 1,000,000 keeps six decimal places, and the int cast truncates toward
        // zero, e.g. 121.5 becomes 121500000 and -0.0000015 becomes -1. If floating-point error
        // puts the product just below a whole number, one unit is lost. Values whose magnitude
        // exceeds 2147.483647 fall outside int range, and the cast clamps them to
        // Integer.MAX_VALUE or Integer.MIN_VALUE.
        this.mLat = ((int) (lat * 1000000));
        this.mLon = ((int) (lon * 1000000));
        this.mCity = city;
        this.mTown = town;
        this.mAddress = address;
        this.mUbcode = ubcode;
        this.mFavType = favType;
    }

    @Override
    public String getJsonResult()  {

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
                jsonText.key("HardwareKey").value(mHardwareKey);
                jsonText.key("PoiName").value(mPoiName);
                // Lat and Lon go out as the scaled integers, not the original doubles.
                jsonText.key("Lat").value(mLat);
                jsonText.key("Lon").value(mLon);
                jsonText.key("city").value(mCity);
                jsonText.key("town").value(mTown);
                jsonText.key("address").value(mAddress);
                jsonText.key("ubcode").value(mUbcode);
                jsonText.key("favType").value(mFavType);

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
