/*
 * Posts the "UploadAdImpression" action with the stored impression cache, which must be JSON array
 * text; it becomes input_datas as it stands.
 */
package com.tortafen.ads.web.api;

import android.content.Context;

import com.tortafen.ads.utils.SettingsManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Uploads the stored list of ad plays.
 */
public class UploadAdImpressionTask extends AdWebTask {

    public UploadAdImpressionTask(Context context, boolean showDialog, WebApiInterface callback) {
        super(context, showDialog, "UploadAdImpression", callback);
    }

    @Override
    Object getData() throws JSONException {
        // Unreadable cache text throws JSONException, which AdWebTask turns into a null result.
        return new JSONArray(SettingsManager.AdCache.getAdImpressionCache(mContext));
    }
}
