package com.oplus.dmp.sdk.connector.impl.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.dmp.sdk.GlobalContext;

/**
 * The content provider calling invoker which act as the connect control worker.
 */
public class ContentProviderCalling {
    private static final String TAG;

    static {
        TAG = ContentProviderCalling.class.getSimpleName();
    }

    private ContentProviderCalling() {

    }

    /**
     * Calling content provider using content provider client, safely without exception throwing
     *
     * @param authority the provider authority
     * @param method    the api method
     * @param arg       the invoke arg string
     * @param extras    the invoke arg extras
     * @return content provider call result
     */
    public static Bundle callSafely(final String authority, final String method, final String arg,
            final Bundle extras) {
        // IllegalStateException and RemoteException are logged and turned into a null return, so
        // null here means either a failure or a provider that returned null.
        try {
            return callInternal(authority, method, arg, extras);
        } catch (RemoteException | IllegalStateException e) {
            String msg = "call(method[" + method + "] arg[" + arg + "]) dmp fail: " + e.getMessage();
            Log.e(TAG, msg);
        }
        return null;
    }

    /**
     * Calling content provider using content provider client, may throw exceptions
     *
     * @param authority the provider authority
     * @param method    the api method
     * @param arg       the invoke arg string
     * @param extras    the invoke arg extras
     * @return content provider call result
     * @throws RemoteException       throwing RemoteException, by the remote unavailable, as such dead process
     * @throws IllegalStateException throwing IllegalStateException: the local args initiation fail, as such context,
     *                               authority, method not be null.
     */
    public static Bundle callWithException(final String authority, final String method, final String arg,
            final Bundle extras) throws RemoteException, IllegalStateException {
        return callInternal(authority, method, arg, extras);
    }

    /**
     * Calling content provider using content provider client, may throw remote exceptions
     *
     * @param authority the provider authority
     * @param method    the api method
     * @param arg       the invoke arg string
     * @param extras    the invoke arg extras
     * @return content provider call result
     * @throws RemoteException only throwing RemoteException, by the remote unavailable, as such dead process
     */
    public static Bundle callWithRemoteException(final String authority, final String method, final String arg,
            final Bundle extras) throws RemoteException {
        // Only local setup failures are swallowed to null; RemoteException still reaches the
        // caller.
        try {
            return callInternal(authority, method, arg, extras);
        } catch (IllegalStateException e) {
            String msg = "call(auth[" + authority + "] method[" + method + "] arg[" + arg + "]) fail: " + e.getMessage();
            Log.e(TAG, msg);
        }
        return null;
    }

    /**
     * Calling content provider using content provider client
     *
     * @param authority the provider authority
     * @param method    the api method
     * @param arg       the invoke arg string
     * @param extras    the invoke arg extras
     * @return content provider call result
     * @throws RemoteException       only throwing RemoteException, by the remote unavailable, as such dead process
     * @throws IllegalStateException throwing IllegalStateException: the local args initiation fail, as such context,
     *                               authority, method not be null.
     */
    private static Bundle callInternal(final String authority, final String method, final String arg,
            final Bundle extras) throws RemoteException, IllegalStateException {
        // Local preconditions are reported as IllegalStateException, unlike the remote failures
        // below, which are reported as RemoteException.
        if (method == null) {
            throw new IllegalStateException("IllegalStateException: method can not be null");
        }
        Context context = GlobalContext.getContext();
        if (context == null) {
            throw new IllegalStateException("IllegalStateException: context is null");
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("IllegalStateException: contentResolver is null");
        }

        // An unstable client is used so that a crash in the provider process surfaces as an
        // exception here and does not take the caller down; try-with-resources releases the client
        // on every path.
        try (ContentProviderClient contentProvider = contentResolver.acquireUnstableContentProviderClient(authority)) {
            if (contentProvider == null) {
                throw new RemoteException("Acquired ContentProviderClient is null");
            }
            return contentProvider.call(method, arg, extras);
        } catch (DeadObjectException e) {
            throw new RemoteException("provider client dead: " + e.getMessage());
        } catch (RemoteException e) {
            throw new RemoteException("remote failed: " + e.getMessage());
        } catch (Exception e) {
            throw new RemoteException("remote exception: " + e.getMessage());
        }
    }

}
