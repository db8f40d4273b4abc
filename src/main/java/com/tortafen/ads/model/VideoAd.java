/*
 * One Gson-mapped entry of the ad video list that VideoAdResult reads, using the JSON keys "adid",
 * "url" and "count".
 */
package com.tortafen.ads.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ad video: its id, where to download it, how many plays it has, and the download id it
 * got from the download manager.
 */
public class VideoAd {

    @SerializedName("adid")
    private String adId;

    @SerializedName("url")
    private String url;

    @SerializedName("count")
    private int count;

    /**
     * Transient, so Gson neither reads nor writes it. It starts at 0 and changes only through
     * setDownloadId.
     */
    private transient int downloadId;

    public String getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
