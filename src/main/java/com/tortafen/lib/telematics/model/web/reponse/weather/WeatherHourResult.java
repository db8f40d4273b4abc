/*
 * Holds per-hour values read as strings from one JSON object. parsingJsonArray builds one instance
 * per object in an array, and only the state id has a getter.
 */
package com.tortafen.lib.telematics.model.web.reponse.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHourResult{

    String mState;
    String mStateId;
    String mRain;
    String mCi;
    String mYear;
    public WeatherHourResult(JSONObject jsonData) {
        parsingData(jsonData);
    }

    public void parsingData(JSONObject jsonEachHour) {

        // optString returns an empty string for a missing key, so a constructed instance gives a
        // non-null state id.
        mStateId=jsonEachHour.optString("stateId");
        mRain=jsonEachHour.optString("rain");
        // The value comes from the key "cit".
        mCi=jsonEachHour.optString("cit");
    }

    public static ArrayList<WeatherHourResult> parsingJsonArray(JSONArray jsonEachHours){
        ArrayList<WeatherHourResult> weatherHourResults=new ArrayList<>();
        // Elements that fail getJSONObject are printed and dropped, so the result can be shorter
        // than the input.
        for (int i=0;i<jsonEachHours.length();i++){
            try {
                JSONObject jsonHour=jsonEachHours.getJSONObject(i);
                weatherHourResults.add(new WeatherHourResult(jsonHour));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return weatherHourResults;

    }

    public String getStateId(){
        return mStateId;
    }
}
