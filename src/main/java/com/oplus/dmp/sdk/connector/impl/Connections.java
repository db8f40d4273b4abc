package com.oplus.dmp.sdk.connector.impl;

import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.connector.api.IChannel;
import com.oplus.dmp.sdk.connector.api.IResponse;

/**
 * The shared design for the connection, which act as the connect control woker
 */
public class Connections {

    private static final String TAG = Connections.class.getSimpleName();

    /**
     * Connect to and call the remote service
     *
     * @param connection the connection object
     * @param method     the api method
     * @param extras     the invoke arg extras
     * @param <R>        the return type for the api response body
     * @return the response definition
     */
    public static <R> IResponse<R> connect(IChannel<R> connection, final String method, final Bundle extras) {
        // Codes used below: 100 when the channel returns null, 200 for IllegalStateException, 300
        // for RemoteException, 360 for any other exception.
        IResponse<R> response;
        IResponse.IWrapper<R> wrapper = connection.getResponseWrapper();
        // Without a wrapper no response can be built, so this is the only failure that is thrown
        // instead of returned.
        if (wrapper == null) {
            Logger.e(TAG, "execute failed: must define the response wrapper");
            throw new UnsupportedOperationException("must define the response wrapper");
        }
        // Every failure from the channel call is turned into a response, so callers only branch on
        // the code.
        try {
            R r = connection.call(method, extras);
            if (r != null) {
                response = wrapper.wrap(r);
            } else {
                response = wrapper.error(100);
            }
        } catch (IllegalStateException e) {
            response = wrapper.exception(200, e);
        } catch (RemoteException e) {
            response = wrapper.exception(300, e);
        } catch (Exception e) {
            response = wrapper.exception(360, e);
        }
        Logger.i(TAG, "connection over, result:" + response);
        return response;
    }
}
