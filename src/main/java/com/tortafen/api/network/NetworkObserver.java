/*
 * Defers a web request until an Observable fires. The observer is registered first; on its first
 * update it unregisters itself and starts a fresh WebAsyncTask wired with the callbacks gathered
 * earlier. Callbacks must be set through the setters before that notification arrives, because
 * they are copied into the task only at that moment.
 */
package com.tortafen.api.network;

import android.content.Context;

import com.tortafen.api.web.BaseWebAsyncTask;
import com.tortafen.api.web.WebAgentCallback;
import com.tortafen.api.web.WebAsyncTask;
import com.tortafen.api.web.WebCallback;
import com.tortafen.api.web.WebNetworkCallback;
import com.tortafen.api.web.WebTaskDialogCallback;

import java.util.Observable;
import java.util.Observer;

public class NetworkObserver<E> implements Observer {

    private Context mContext;
    private WebAgentCallback<E> mWebAgentCallback;
    private WebCallback<E> mWebCallback;
    private WebNetworkCallback mWebNetWorkCallback;
    private WebTaskDialogCallback mWebTaskDialogCallback;
    private BaseWebAsyncTask mBaseWebAsyncTask;

    /**
     * Leaves the context and agent callback null, so update only unregisters and starts no task.
     */
    public NetworkObserver() {
        super();
    }

    public NetworkObserver(Context context, WebAgentCallback<E> webAgentCallback) {
        this.mContext = context;
        this.mWebAgentCallback = webAgentCallback;
    }

    public void setWebCallback(WebCallback<E> webResultCallback) {
        mWebCallback = webResultCallback;
    }

    public void setWebNetworkCallback(WebNetworkCallback webNetworkCallback) {
        mWebNetWorkCallback = webNetworkCallback;
    }

    public void setWebTaskDialogCallback(WebTaskDialogCallback webTaskDialogCallback) {
        mWebTaskDialogCallback = webTaskDialogCallback;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Removing itself first makes this a one-shot observer: a later notification from the same
        // Observable will not start a second task.
        observable.deleteObserver(this);
        if (mContext != null && mWebAgentCallback != null) {
            // A new task is created on each run and only when both constructor arguments were
            // given; a null context or agent callback skips the request.
            mBaseWebAsyncTask = new WebAsyncTask<E>(mContext, mWebAgentCallback);
            mBaseWebAsyncTask.setWebCallback(mWebCallback);
            mBaseWebAsyncTask.setWebNetworkCallback(mWebNetWorkCallback);
            mBaseWebAsyncTask.setWebTaskDialogCallback(mWebTaskDialogCallback);

            if (mBaseWebAsyncTask != null) {
                mBaseWebAsyncTask.execute();
            }
        }
    }

}
