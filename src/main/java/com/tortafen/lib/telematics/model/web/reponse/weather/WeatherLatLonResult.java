/*
 * Reads city, town and hourly weather from the first object of the response array. The hour
 * entries are handed to WeatherHourResult.parsingJsonArray, and the results are exposed through
 * getters.
 */
package com.tortafen.lib.telematics.model.web.reponse.weather;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLatLonResult extends BaseWebResponseData {

    String mCity;
    String mTown;

    ArrayList<WeatherHourResult> mWeatherHours;
    public WeatherLatLonResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        // A null array leaves every field null.
        if (jsonResult!=null){
            try {
                // Only element 0 is read and later elements are ignored. An empty array throws
                // here; the exception is printed and the fields stay unset.
                JSONObject jsonCityTown=jsonResult.getJSONObject(0);
                mCity=jsonCityTown.optString("city");
                mTown=jsonCityTown.optString("town");
                // optJSONArray yields null when "hour" is absent or is not an array.
                JSONArray jsonEachHours=jsonCityTown.optJSONArray("hour");
                mWeatherHours=WeatherHourResult.parsingJsonArray(jsonEachHours);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    public String getCity(){
        return mCity;
    }

    public ArrayList<WeatherHourResult> getWeatherHourResults() {
        return mWeatherHours;
    }
}
