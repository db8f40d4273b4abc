/*
 * Narrows the base class's setters so that chained calls keep the WebAsyncTask type. It also adds
 * helpers to drop the dialog or the network handler, to show a ProgressDialog, and to retry
 * through the shared NETWORK_BACK observable.
 */
package com.tortafen.api.web;

import android.app.ProgressDialog;
import android.content.Context;

import com.tortafen.api.network.NetworkObserver;

import java.util.Observable;

/**
 * A web task with chained setters and a default progress dialog and network handler.
 */
public class WebAsyncTask<E> extends BaseWebAsyncTask<E> {

    /** Told when the network is back; each task that waits to retry then runs once more. */
    public static final NetworkBack NETWORK_BACK = new NetworkBack();

    public static class NetworkBack extends Observable {
        public void notifyNetworkBack() {
            // Observable.notifyObservers does nothing unless the changed flag is set first, and
            // notifying clears the flag again.
            setChanged();
            // Observers run on the thread that calls notifyNetworkBack.
            notifyObservers();
        }
    }

    public WebAsyncTask(Context context, WebAgentCallback<E> webAgentCallback) {
        super(context, webAgentCallback);
        // An override of setNetworkHandler in a subclass runs here, before that subclass's own
        // fields are set.
        setNetworkHandler(true);
    }

    @Override
    public WebAsyncTask<E> setWebCallback(WebCallback<E> webCallback) {
        super.setWebCallback(webCallback);
        return this;
    }

    @Override
    public WebAsyncTask<E> setWebNetworkCallback(WebNetworkCallback webNetworkCallback) {
        super.setWebNetworkCallback(webNetworkCallback);
        return this;
    }

    @Override
    public WebAsyncTask<E> setWebTaskDialogCallback(WebTaskDialogCallback webTaskDialogCallback) {
        super.setWebTaskDialogCallback(webTaskDialogCallback);
        return this;
    }

    public WebAsyncTask<E> notShowNetworkDialog() {
        // A null callback works because the base class checks for null before calling it.
        return setWebNetworkCallback(null);
    }

    public WebAsyncTask<E> notShowProgressDialog() {
        return setWebTaskDialogCallback(null);
    }

    /** Without a network, the request waits for NETWORK_BACK and is then sent again, once. */
    public WebAsyncTask<E> autoRetry() {
        // The callback in place now is captured. Call autoRetry after setting any network
        // callback, because a later setWebNetworkCallback or notShowNetworkDialog replaces this
        // wrapper and drops the retry.
        final WebNetworkCallback networkCallback = getWebNetworkCallback();
        return setWebNetworkCallback(new WebNetworkCallback() {
            @Override
            public void onNetworkFail() {
                if (networkCallback != null) {
                    networkCallback.onNetworkFail();
                }
                // The observer gets the same agent and the web callback that is set at the moment
                // of failure.
                NetworkObserver<E> observer = new NetworkObserver<E>(mContext, getWebAgentCallback());
                observer.setWebCallback(getWebCallback());
                // Each failure adds a new observer to the static NETWORK_BACK, so it stays
                // registered there until it is removed.
                NETWORK_BACK.addObserver(observer);
            }
        });
    }

    /** Installs the handler told when there is no network; the default does nothing more. */
    public WebAsyncTask<E> setNetworkHandler(boolean isCancelable) {
        return this;
    }

    public WebAsyncTask<E> setProgressDialog(boolean isCancelable, String loadingStr) {
        // The dialog is built when this method is called, using the task's context, and is reused
        // by show and dismiss.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setCancelable(isCancelable);
        dialog.setMessage(loadingStr);
        return setWebTaskDialogCallback(new WebTaskDialogCallback() {
            @Override
            public void show() {
                dialog.show();
            }

            @Override
            public void dismiss() {
                dialog.dismiss();
            }
        });
    }
}
