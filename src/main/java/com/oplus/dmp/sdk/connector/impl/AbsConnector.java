/*
 * Binds a channel to one provider site; subclasses supply the call and its response wrapper, and
 * every request runs through Connections.connect.
 */
package com.oplus.dmp.sdk.connector.impl;

import android.os.Bundle;

import com.oplus.dmp.sdk.connector.api.IChannel;
import com.oplus.dmp.sdk.connector.api.IResponse;
import com.oplus.dmp.sdk.connector.impl.provider.ProviderSite;

/**
 * A channel to one provider site; requests go through {@link Connections#connect}.
 *
 * @param <T> the body type of its responses
 */
public abstract class AbsConnector<T> implements IChannel<T> {

    private final ProviderSite mSite;

    protected AbsConnector(ProviderSite site) {
        mSite = site;
    }

    public ProviderSite getSite() {
        return mSite;
    }

    /**
     * Returns the body of the response, null when the call failed.
     */
    public T request(String method, Bundle extras) {
        // Drops the code and the message, so callers that need the reason for a failure use
        // requestWithStatus.
        return requestWithStatus(method, extras).getBody();
    }

    public IResponse<T> requestWithStatus(String method, Bundle extras) {
        return Connections.connect(this, method, extras);
    }
}
