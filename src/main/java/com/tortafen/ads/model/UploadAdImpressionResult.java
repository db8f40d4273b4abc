/*
 * Wraps the answer to an impression upload. Both parse hooks ignore output_data, so only the
 * output code is kept.
 */
package com.tortafen.ads.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer read only for its output code.
 */
public class UploadAdImpressionResult extends WebResultAbstract {

    public UploadAdImpressionResult(String jsonData) {
        super(jsonData, true);
    }

    @Override
    public void parsingData(JSONObject jsonResult) {
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
