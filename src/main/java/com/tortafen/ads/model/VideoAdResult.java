/*
 * Reads the ad video list answer. WebResultAbstract's constructor, with isArray true, hands
 * output_data to parsingData(JSONArray), and Gson maps that array to VideoAd entries.
 */
package com.tortafen.ads.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad video list answer.
 */
public class VideoAdResult extends WebResultAbstract {

    /**
     * Null until parsing succeeds, and it stays null when output_data is missing or Gson rejects
     * it. It has no initializer, so the value set during the super constructor is not overwritten.
     */
    private ArrayList<VideoAd> mVideoAdList;

    public VideoAdResult(String jsonData) {
        super(jsonData, true);
    }

    public ArrayList<VideoAd> getVideoAdList() {
        return mVideoAdList;
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        try {
            mVideoAdList = new Gson().fromJson(jsonResult.toString(), new TypeToken<ArrayList<VideoAd>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
