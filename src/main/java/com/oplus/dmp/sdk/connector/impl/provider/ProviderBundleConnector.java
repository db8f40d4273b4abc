package com.oplus.dmp.sdk.connector.impl.provider;

import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.dmp.sdk.connector.api.IResponse;
import com.oplus.dmp.sdk.connector.impl.AbsConnector;
import com.oplus.dmp.sdk.connector.impl.BundleResponse;

/**
 * The provider connector which the connection was done by querying to the remote content provider.
 * The arguments were written to a bundle object.
 */
public class ProviderBundleConnector extends AbsConnector<Bundle> {

    /**
     * Initializer
     *
     * @param authority the authority of the provider
     * @param path the relative path of the provider
     */
    public ProviderBundleConnector(String authority, String path) {
        super(new ProviderSite(authority, path));
    }

    @Override
    public IResponse.IWrapper<Bundle> getResponseWrapper() {
        return new BundleResponse.ResponseWrapper();
    }

    /**
     * Throws IllegalStateException and RemoteException so that Connections can map them to codes
     * 200 and 300.
     */
    @Override
    public Bundle call(String method, Bundle extras) throws IllegalStateException, RemoteException {
        // The site path fills the method slot of the provider call and the api method fills the
        // arg slot, so the provider sees the path as its method name.
        return ContentProviderCalling.callWithException(getSite().getAuthority(), getSite().getPath(), method, extras);
    }
}
