/*
 * Holds one download's settings, filled by chained setters that each return this.
 * ThinDownloadManager reads the package-private fields directly when it runs the request.
 */
package com.tortafen.ads.utils.DownloadManager;

import android.net.Uri;

/**
 * One file to download: from where, to which file, how urgently, and who is told.
 */
public class DownloadRequest {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    final Uri mUri;
    /**
     * Its path is opened as a local file, so it has to be set before the request is added.
     */
    Uri mDestinationUri;
    Priority mPriority = Priority.NORMAL;
    DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    /**
     * When this is null, the manager posts no callbacks at all.
     */
    DownloadStatusListener mListener;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        mDestinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        mListener = listener;
        return this;
    }
}
