/*
 * Reads a real-time ad answer with isArray true. Both parse hooks are empty, so afterwards only
 * getOutputCode holds anything.
 */
package com.tortafen.ads.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer read only for its output code.
 */
public class GetVideoAdRealTimeResult extends WebResultAbstract {

    public GetVideoAdRealTimeResult(String jsonData) {
        super(jsonData, true);
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
