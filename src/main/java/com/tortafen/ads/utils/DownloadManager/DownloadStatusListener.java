/*
 * Callbacks that ThinDownloadManager posts to the main thread. Progress is a percent from 0 to
 * 100, or 0 while the total size is unknown.
 */
package com.tortafen.ads.utils.DownloadManager;

/**
 * Told how a download goes, by the id the manager gave it.
 */
public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
