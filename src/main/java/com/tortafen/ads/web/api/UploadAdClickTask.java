/*
 * Posts the "UploadAdClick" action with one impression. Gson writes it with the keys adid, did and
 * time, and AdWebTask wraps it in a one-element list.
 */
package com.tortafen.ads.web.api;

import android.content.Context;

import com.google.gson.Gson;
import com.tortafen.ads.model.AdImpression;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the service that the user clicked the ad.
 */
public class UploadAdClickTask extends AdWebTask {

    private final AdImpression mAdImpression;

    public UploadAdClickTask(Context context, boolean showDialog, AdImpression adImpression, WebApiInterface callback) {
        super(context, showDialog, "UploadAdClick", callback);
        mAdImpression = adImpression;
    }

    @Override
    Object getData() throws JSONException {
        // Read back as a JSONObject so that AdWebTask wraps it instead of sending an empty list.
        return new JSONObject(new Gson().toJson(mAdImpression));
    }
}
