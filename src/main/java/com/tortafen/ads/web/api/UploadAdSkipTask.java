/*
 * Posts the "UploadAdSkip" action with {"adid": id} as the only entry in input_datas.
 */
package com.tortafen.ads.web.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the service that the user skipped the ad.
 */
public class UploadAdSkipTask extends AdWebTask {

    private final String mAdId;

    public UploadAdSkipTask(Context context, boolean showDialog, String adid, WebApiInterface callback) {
        super(context, showDialog, "UploadAdSkip", callback);
        mAdId = adid;
    }

    @Override
    Object getData() throws JSONException {
        return new JSONObject().put("adid", mAdId);
    }
}
