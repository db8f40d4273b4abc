/*
 * Keeps the array that parsingData receives by reference. It is stored as given, with no copy and
 * no parsing into separate items.
 */
package com.tortafen.lib.telematics.model.web.reponse.news;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The car news answer; keeps the news items of output_data.
 */
public class CarNewsResponseResult extends BaseWebResponseData {

    private JSONArray mNews;

    public CarNewsResponseResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        mNews = jsonArray;
    }
}
