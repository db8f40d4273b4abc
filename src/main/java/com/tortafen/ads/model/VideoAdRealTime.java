/*
 * A Gson-mapped real-time ad with the keys "adid", "url" and "multirate". It is the type that
 * AdsCallBack's skip, cancel and dismiss callbacks receive, and its setters let code fill one
 * without JSON.
 */
package com.tortafen.ads.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ad to show now: its id, and its address as a plain URL or a multi-rate one.
 */
public class VideoAdRealTime {

    @SerializedName("adid")
    private String adId;

    @SerializedName("url")
    private String url;

    @SerializedName("multirate")
    private String multiRate;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMultiRate() {
        return multiRate;
    }

    public void setMultiRate(String multiRate) {
        this.multiRate = multiRate;
    }
}
