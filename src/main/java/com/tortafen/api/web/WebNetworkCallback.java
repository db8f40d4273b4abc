/*
 * Called on the main thread in onPostExecute, before the web callback's fail.
 */
package com.tortafen.api.web;

/**
 * Told when a web task finds no network and sends nothing.
 */
public interface WebNetworkCallback {
    void onNetworkFail();
}
