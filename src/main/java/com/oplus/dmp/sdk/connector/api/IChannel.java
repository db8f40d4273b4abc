/*
 * Lets a connector make the raw call while a wrapper turns results and failures into responses.
 */
package com.oplus.dmp.sdk.connector.api;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A channel to the remote side: it calls an api method and wraps what comes back.
 *
 * @param <R> the body type of its responses
 */
public interface IChannel<R> {

    IResponse.IWrapper<R> getResponseWrapper();

    R call(String method, Bundle extras) throws IllegalStateException, RemoteException;
}
