/*
 * Holds the saved download and play-quota state of one video ad, mapped to JSON keys through Gson
 * annotations. The download fields record the byte counts and the progress. The count field limits
 * how many more plays are allowed, and reduceCount lowers it by one. checkCanPlay combines the
 * completion flag, the count and whether the video file exists on disk to decide if the ad may be
 * played.
 */
package com.tortafen.ads.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tortafen.ads.utils.DataDirectoryHelper;
import com.tortafen.ads.utils.UtilityApi;

import java.io.File;

public class VideoAdStatus {

    private static final String TAG = "VideoAdStatus";

    @SerializedName("adid")
    private String adid;

    @SerializedName("downloadId")
    private int downloadId;

    @SerializedName("totalBytes")
    private long totalBytes;

    @SerializedName("downlaodedBytes")
    private long downlaodedBytes;

    @SerializedName("progress")
    private int progress;

    @SerializedName("downloadComplete")
    private boolean downloadComplete = false;

    @SerializedName("filePath")
    private String filePath;

    /**
     * A value of -1 means no limit. checkCanPlay accepts -1, and reduceCount never changes it
     * because it only decrements values above zero.
     */
    @SerializedName("count")
    private int count;

    public String getAdId() {
        return this.adid;
    }

    public void setAdId(String adid) {
        this.adid = adid;
    }

    public int getDownloadId() {
        return this.downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownlaodedBytes() {
        return this.downlaodedBytes;
    }

    public void setDownlaodedBytes(long downlaodedBytes) {
        this.downlaodedBytes = downlaodedBytes;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getDownloadComplete() {
        return this.downloadComplete;
    }

    public void setDownloadComplete(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Stops at zero. A count of 3 goes 2, 1, 0 and then stays 0.
     */
    public void reduceCount() {
        if(this.count > 0) {
            this.count--;
        }
    }

    /**
     * Returns true only when the download is complete, the count is positive or -1, and the file
     * exists. A count of 0 blocks play even when the file is present.
     */
    public boolean checkCanPlay(Context ctx) {
        boolean isPlay = false;
        if(this.downloadComplete && (this.count > 0 || this.count == -1)) {
            File sourceFile = null;
            if(UtilityApi.checkStringNotEmpty(this.filePath)) {
                sourceFile = new File(this.filePath);
            } else {
                // Used when no filePath was stored: the ad folder string is joined directly with
                // the id and ".mp4". getADPath also creates that folder on first use.
                sourceFile = new File(DataDirectoryHelper.getADPath(ctx) + this.adid + ".mp4");
            }

            if(sourceFile != null && sourceFile.exists()) {
                isPlay = true;
            }
        }
        return isPlay;
    }

}
