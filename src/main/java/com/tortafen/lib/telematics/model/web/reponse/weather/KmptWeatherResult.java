/*
 * Reads the "ID" and "SituationID" integers from one JSON object when constructed; only the
 * situation id is exposed, through getStateId.
 */
package com.tortafen.lib.telematics.model.web.reponse.weather;

import org.json.JSONObject;

public class KmptWeatherResult {

    int mId;
    int mSituationId;
    public KmptWeatherResult(JSONObject jsonData) {
        parsingData(jsonData);
    }

    public void parsingData(JSONObject jsonEachHour) {
        // optInt yields 0 for a missing key.
        mId = jsonEachHour.optInt("ID");
        mSituationId=jsonEachHour.optInt("SituationID");

    }

    public int getStateId(){
        return mSituationId;
    }
}
