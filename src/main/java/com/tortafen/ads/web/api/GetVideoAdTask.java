/*
 * Posts the "GetVideoAd" action with an empty input_datas list, because getData gives null.
 */
package com.tortafen.ads.web.api;

import android.content.Context;

import org.json.JSONException;

/**
 * Asks for the list of ad videos to download.
 */
public class GetVideoAdTask extends AdWebTask {

    public GetVideoAdTask(Context context, boolean showDialog, WebApiInterface callback) {
        super(context, showDialog, "GetVideoAd", callback);
    }

    @Override
    Object getData() throws JSONException {
        return null;
    }
}
