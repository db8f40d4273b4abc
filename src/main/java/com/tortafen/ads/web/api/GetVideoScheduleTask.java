/*
 * Posts the "GetVideoSchedule" action with no data. getData returns null, so input_datas is sent
 * as an empty list.
 */
package com.tortafen.ads.web.api;

import android.content.Context;

import org.json.JSONException;

/**
 * Asks for the days' ad schedules.
 */
public class GetVideoScheduleTask extends AdWebTask {

    public GetVideoScheduleTask(Context context, boolean showDialog, WebApiInterface callback) {
        super(context, showDialog, "GetVideoSchedule", callback);
    }

    @Override
    Object getData() throws JSONException {
        return null;
    }
}
