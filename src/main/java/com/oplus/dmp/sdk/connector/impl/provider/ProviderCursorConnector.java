package com.oplus.dmp.sdk.connector.impl.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.connector.api.IResponse;
import com.oplus.dmp.sdk.connector.impl.AbsConnector;
import com.oplus.dmp.sdk.connector.impl.CursorResponse;

/**
 * <p>
 * The provider connector which the connection was done by querying to the remote content provider.
 * The arguments were written to a bundle object.
 * </p>
 * <p>For content provider, querying without projection and querying using
 * projection should be different in the provider implement. so here we distinguish the invoker to distinguish
 * the corresponding query api used, which act as designed.</p>
 */
public class ProviderCursorConnector extends AbsConnector<Cursor> {

    private static final String TAG = ProviderCursorConnector.class.getSimpleName();

    /**
     * Initializer
     *
     * @param authority the authority of the provider
     * @param path      the relative path of the provider
     */
    public ProviderCursorConnector(String authority, String path) {
        super(new ProviderSite(authority, path));
    }

    @Override
    public IResponse.IWrapper<Cursor> getResponseWrapper() {
        return new CursorResponse.ResponseWrapper();
    }

    /**
     * The api method is appended to the site to form the query uri, and the extras become the
     * query arguments.
     */
    @Override
    public Cursor call(String method, Bundle extras) throws IllegalStateException, RemoteException {
        Uri queryUri = getSite().buildUri(method);
        Logger.d(TAG, "call, queryUri: " + queryUri);
        // The call goes through the throwing variant so Connections can map failures to its codes;
        // the null projection asks for default columns.
        return ContentProviderQuery.queryWithException(queryUri, null, extras);
    }
}
