/*
 * show runs in onPreExecute and dismiss in onPostExecute, both on the main thread.
 */
package com.tortafen.api.web;

/**
 * The progress dialog a web task shows while it runs.
 */
public interface WebTaskDialogCallback {
    void show();

    void dismiss();
}
