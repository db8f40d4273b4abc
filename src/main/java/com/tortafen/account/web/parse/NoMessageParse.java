/*
 * Handles an answer whose data is ignored: both parsingData overrides do nothing, so only what the
 * api library's base class reads from the JSON is kept. The data is declared as an array.
 */
package com.tortafen.account.web.parse;

import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer that carries only its result code and message.
 */
public class NoMessageParse extends WebResultAbstract {

    public NoMessageParse(String jsonData) {
        super(jsonData, true);
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
