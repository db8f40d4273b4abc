/*
 * Sends index requests to the server's provider and either returns the raw answer or sorts the
 * outcome through StatedBundle into success, oversize or remote failure.
 */
package com.oplus.dmp.sdk.connector;

import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.connector.api.IResponse;
import com.oplus.dmp.sdk.connector.impl.AbsConnector;
import com.oplus.dmp.sdk.connector.impl.provider.ProviderBundleConnector;

/**
 * The index service's calls: each request bundle (resource, method, data) goes to the index
 * endpoint of the service's provider, which answers with a bundle (errorCode, errorMessage, data).
 */
public class IndexServiceProxy {
    /**
     * Each proxy instance has its own connector, fixed to the index path of the service's
     * authority.
     */
    private final AbsConnector<Bundle> mConnectorImpl =
            new ProviderBundleConnector("com.oplus.dmp.server", "index");

    /**
     * The service's answer, null when the call failed.
     */
    public Bundle call(Bundle params) {
        // The method argument is null; the request bundle itself names the method.
        return mConnectorImpl.request(null, params);
    }

    public StatedBundle callWithState(Bundle params) {
        IResponse<Bundle> response = mConnectorImpl.requestWithStatus(null, params);
        // Success is judged by a non-null body, not by the response code, and the message is kept
        // even then.
        if (response.getBody() != null) {
            StatedBundle statedBundle = new StatedBundle(StatedBundle.SUCCESS, response.getMessage());
            statedBundle.mData = response.getBody();
            return statedBundle;
        }
        // Oversize is told only by the transport's message, so the caller can halve its batch.
        String message = response.getMessage();
        // A null or empty message counts as a plain remote exception.
        boolean overSize = !TextUtils.isEmpty(message) && message.contains("data parcel size");
        return new StatedBundle(overSize ? StatedBundle.BUNDLE_OVER_SIZE : StatedBundle.REMOTE_EXCEPTION,
                message);
    }

    /**
     * The outcome of one call: only a success carries the service's answer.
     */
    public static class StatedBundle {
        private static final String TAG = "IndexServiceProxy.StatedBundle";
        static final int SUCCESS = 0;
        static final int REMOTE_EXCEPTION = 2;
        static final int BUNDLE_OVER_SIZE = 3;

        private final int mState;
        private final String mMessage;
        /**
         * Not final because it is set after construction, and only for a success.
         */
        private Bundle mData;

        StatedBundle(int state, String message) {
            mState = state;
            mMessage = message;
            // Every failure is logged once, when its outcome is built.
            if (state != SUCCESS) {
                Logger.e(TAG, "StatedBundle state:" + state + ", msg:" + message);
            }
        }

        public boolean isSuccess() {
            return mState == SUCCESS;
        }

        public boolean isBundleOverSize() {
            // True only when the transport's message mentioned the data parcel size.
            return mState == BUNDLE_OVER_SIZE;
        }

        public Bundle getData() {
            return mData;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
