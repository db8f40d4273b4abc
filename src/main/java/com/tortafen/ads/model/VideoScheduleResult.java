/*
 * Turns a web response whose payload is a JSON array into a list of VideoSchedule objects using
 * Gson. The raw text and true go to WebResultAbstract. Only the JSONArray variant of parsingData
 * does any work; the JSONObject variant is empty.
 */
package com.tortafen.ads.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoScheduleResult extends WebResultAbstract {

    private ArrayList<VideoSchedule> mVideoScheduleList;

    public VideoScheduleResult(String jsonData) {
        super(jsonData, true);
    }

    /**
     * Null until parsingData(JSONArray) has run.
     */
    public ArrayList<VideoSchedule> getVideoScheduleList() {
        return this.mVideoScheduleList;
    }

    @Override
    public void parsingData(JSONObject jsonResult) {

    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        try {
            // Set before parsing, so if a JsonSyntaxException is caught the list stays empty
            // rather than null.
            mVideoScheduleList = new ArrayList<VideoSchedule>();
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<VideoSchedule>>(){}.getType();
            mVideoScheduleList = gson.fromJson(jsonResult.toString(), listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
