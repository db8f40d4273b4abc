package com.oplus.dmp.sdk.connector.impl.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.dmp.sdk.GlobalContext;

/**
 * <p>
 * The content provider querying invoker which act as the connect control worker,
 * </p>
 * <p>For content provider, querying without projection and querying using
 * projection should be different in the provider implement. so here we distinguish the invoker to distinguish
 * the corresponding query api used, which act as designed.</p>
 */
public class ContentProviderQuery {

    private static final String TAG = ContentProviderQuery.class.getSimpleName();

    private ContentProviderQuery() {

    }

    /**
     * Querying content provider using content provider client, safely without exception throwing
     *
     * @param queryUri the provider query uri
     * @return content provider call result
     */
    public static Cursor querySafely(Uri queryUri, Bundle selectArg) {
        // A null projection asks the provider for its default columns, which the provider may
        // serve differently from a query that names them.
        try {
            return queryInternal(queryUri, null, selectArg);
        } catch (RemoteException | IllegalStateException e) {
            String msg = String.format("query(uri[%s]) dmp fail: %s", queryUri, e.getMessage());
            Log.e(TAG, msg);
        }
        return null;
    }

    /**
     * Querying content provider using content provider client, safely without exception throwing
     *
     * @param queryUri the provider query uri
     * @param selectArg the local query argument
     * @param projection the parameter for querying column
     * @return content provider call result
     */
    public static Cursor querySafely(Uri queryUri, String[] projection, Bundle selectArg) {
        // IllegalStateException and RemoteException are logged and turned into null, so null means
        // either a failure or a provider that returned no cursor.
        try {
            return queryInternal(queryUri, projection, selectArg);
        } catch (RemoteException | IllegalStateException e) {
            String msg = String.format("query(uri[%s]) dmp fail: %s", queryUri, e.getMessage());
            Log.e(TAG, msg);
        }
        return null;
    }

    /**
     * Querying content provider using content provider client, may throw exceptions
     *
     * @param selectArg the local query argument
     * @param projection the parameter for querying column
     * @return content provider call result
     * @throws RemoteException       throwing RemoteException, by the remote unavailable, as such dead process
     * @throws IllegalStateException throwing IllegalStateException: the local args initiation fail, as such context,
     *                               authority, method not be null.
     */
    public static Cursor queryWithException(Uri queryUri, String[] projection, Bundle selectArg)
        throws RemoteException, IllegalStateException {
        return queryInternal(queryUri, projection, selectArg);
    }

    /**
     * Calling content provider using content provider client, may throw remote exceptions
     *
     * @param selectArg the local query argument
     * @param projection the parameter for querying column
     * @return content provider call result
     * @throws RemoteException only throwing RemoteException
     */
    public static Cursor queryWithRemoteException(Uri queryUri, String[] projection, Bundle selectArg)
            throws RemoteException {
        // Only local setup failures become null; RemoteException still reaches the caller.
        try {
            return queryInternal(queryUri, projection, selectArg);
        } catch (IllegalStateException e) {
            String msg = String.format("query(uri[%s]) fail: %s", queryUri, e.getMessage());
            Log.e(TAG, msg);
        }
        return null;
    }

    /**
     * Calling content provider using content provider client
     *
     * @param queryUri the provider query uri
     * @param selectArg the local query argument
     * @param projection the parameter for querying column
     * @return content provider call result
     * @throws RemoteException only throwing RemoteException
     * @throws IllegalStateException throwing IllegalStateException: the local args initiation fail, as such context,
     *                               query uri not be null.
     */
    private static Cursor queryInternal(Uri queryUri, String[] projection, Bundle selectArg)
        throws RemoteException, IllegalStateException {
        // The uri is checked here because it chooses both the provider client and the query
        // target.
        if (queryUri == null) {
            throw new IllegalStateException("IllegalStateException: uri can not be null");
        }
        Context context = GlobalContext.getContext();
        if (context == null) {
            throw new IllegalStateException("IllegalStateException: context is null");
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("IllegalStateException: contentResolver is null");
        }

        // An unstable client keeps a crash in the provider process from killing the caller and is
        // released when the block ends; the returned cursor stays valid after the release.
        try (ContentProviderClient contentProvider =
            contentResolver.acquireUnstableContentProviderClient(queryUri)) {
            if (contentProvider == null) {
                throw new RemoteException("Acquired ContentProviderClient is null");
            }
            // Selection arguments travel as a query Bundle, and the trailing null means no
            // cancellation signal.
            return contentProvider.query(queryUri, projection, selectArg, null);
        } catch (DeadObjectException e) {
            throw new RemoteException("provider client dead: " + e.getMessage());
        } catch (RemoteException e) {
            throw new RemoteException("remote failed: " + e.getMessage());
        } catch (Exception e) {
            throw new RemoteException("remote exception: " + e.getMessage());
        }
    }
}
