/*
 * Records one ad play as a Gson-serialised object with the JSON keys "adid", "did" and "time";
 * setAdImpression fills all three in one call.
 */
package com.tortafen.ads.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tortafen.ads.utils.UtilityApi;

/**
 * One play of an ad: which ad, on which device, and when (epoch ms). Kept as JSON until uploaded.
 */
public class AdImpression {

    @SerializedName("adid")
    private String adId;

    @SerializedName("did")
    private String deviceId;

    @SerializedName("time")
    private long time;

    public void setAdImpression(Context context, String adid) {
        adId = adid;
        // The device id comes from UtilityApi.getIMSI and is sent under "did".
        deviceId = UtilityApi.getIMSI(context);
        time = System.currentTimeMillis();
    }
}
