/*
 * Posts the "GetVideoAdRealTime" action with no data. getData returns null, so input_datas goes
 * out as an empty list.
 */
package com.tortafen.ads.web.api;

import android.content.Context;

import org.json.JSONException;

/**
 * Asks for the boot-up ad to show now.
 */
public class GetVideoAdRealTimeTask extends AdWebTask {

    public GetVideoAdRealTimeTask(Context context, boolean showDialog, WebApiInterface callback) {
        super(context, showDialog, "GetVideoAdRealTime", callback);
    }

    @Override
    Object getData() throws JSONException {
        return null;
    }
}
