/*
 * Runs one request as an AsyncTask. The chained setters install optional callbacks, and the
 * callbacks must be set before execute because onPreExecute reads them. doInBackground checks
 * connectivity, runs the agent and records mNetworkFail. onPostExecute reads that flag to pick the
 * callbacks, always dismissing the dialog first.
 */
package com.tortafen.api.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Runs the agent callback in the background when the network is up, then reports to the web
 * callback: a null result or an exception is a failure. Without a network the request is not
 * sent and the network callback is told instead.
 */
public class BaseWebAsyncTask<E> extends AsyncTask<Void, Void, E> {

    protected Context mContext;
    private final WebAgentCallback<E> mWebAgentCallback;
    private WebCallback<E> mWebCallback;
    private WebNetworkCallback mWebNetworkCallback;
    private WebTaskDialogCallback mWebTaskDialogCallback;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes the write visible to
     * the main thread.
     */
    private boolean mNetworkFail;

    public BaseWebAsyncTask(Context context, WebAgentCallback<E> webAgentCallback) {
        mContext = context;
        mWebAgentCallback = webAgentCallback;
    }

    public BaseWebAsyncTask<E> setWebCallback(WebCallback<E> webCallback) {
        mWebCallback = webCallback;
        return this;
    }

    public BaseWebAsyncTask<E> setWebNetworkCallback(WebNetworkCallback webNetworkCallback) {
        mWebNetworkCallback = webNetworkCallback;
        return this;
    }

    public BaseWebAsyncTask<E> setWebTaskDialogCallback(WebTaskDialogCallback webTaskDialogCallback) {
        mWebTaskDialogCallback = webTaskDialogCallback;
        return this;
    }

    public WebAgentCallback<E> getWebAgentCallback() {
        return mWebAgentCallback;
    }

    public WebCallback<E> getWebCallback() {
        return mWebCallback;
    }

    public WebNetworkCallback getWebNetworkCallback() {
        return mWebNetworkCallback;
    }

    @Override
    protected void onPreExecute() {
        if (mWebTaskDialogCallback != null) {
            // The dialog is shown before the web callback's onPreExecute runs.
            mWebTaskDialogCallback.show();
        }
        if (mWebCallback != null) {
            mWebCallback.onPreExecute();
        }
    }

    @Override
    protected E doInBackground(Void... params) {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as a
        // failure.
        mNetworkFail = info == null || !info.isConnected();
        if (mNetworkFail) {
            return null;
        }
        try {
            // A null returned by the agent and a thrown exception both reach onPostExecute as
            // null, so the two can't be told apart there.
            return mWebAgentCallback.getWebAgentResult();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(E result) {
        if (mWebTaskDialogCallback != null) {
            mWebTaskDialogCallback.dismiss();
        }
        if (mNetworkFail && mWebNetworkCallback != null) {
            // Runs before the web callback, so without a network onNetworkFail comes first and
            // then onResultFail.
            mWebNetworkCallback.onNetworkFail();
        }
        if (mWebCallback != null) {
            if (result != null) {
                mWebCallback.onResultSucceed(result);
            } else {
                mWebCallback.onResultFail();
            }
            // Called after success or failure, but only when a web callback is set.
            mWebCallback.onResultFinal();
        }
    }
}
