/*
 * Fixed limits that ThinDownloadManager reads for every request: the timeout in ms and the number
 * of attempts after the first.
 */
package com.tortafen.ads.utils.DownloadManager;

/**
 * Retry rules of a download: a 5 s timeout and one retry.
 */
public class DefaultRetryPolicy {
    public final int timeoutMs = 5000;
    public final int maxRetries = 1;
}
