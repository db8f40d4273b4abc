/*
 * AdWebTask calls this on the main thread with the response body text.
 */
package com.tortafen.ads.web.api;

/**
 * Gets the ad service's answer, or null when the request failed.
 */
public interface WebApiInterface {
    void onResultDone(String result);
}
