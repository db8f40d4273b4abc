/*
 * Content provider whose only working entry point is call. When the method name matches, call
 * takes an event id and an optional data string out of the extras and passes them to
 * UxIconRemoteService.onProviderEvent. Android runs onCreate before serving calls, so
 * UxIconDownloadManager is initialized with the provider's context first. Insert, query, update,
 * delete and getType return fixed values and store nothing.
 */
package com.oplus.uxicon.ui.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.uxicon.ui.util.UxLogger;

public class UxIconDownloadProvider extends ContentProvider {

    public static final String MY_AUTHORITIES = "com.oplus.uxicon.ui.download.UxIconDownloadProvider";
    /**
     * call compares the method name against this value; any other name returns an empty Bundle
     * without dispatching an event.
     */
    public static final String METHOD_UXDESIGN_DOWNLOAD_CALLBACK = "uxdesign_download_callback";
    public static final String LOG_TAG = "UxIconDownload_Provider";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The download manager hears the events that the icon service sends here.
        UxIconDownloadManager.INSTANCE.init(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        // Stays at the illegal-event id when extras are null or lack the even_id key, and that id
        // is still forwarded to onProviderEvent.
        int evenId = EventType.ILLEGAL_EVENT.getId();
        String data = null;
        if (TextUtils.equals(METHOD_UXDESIGN_DOWNLOAD_CALLBACK, method)) {
            if (extras != null) {
                evenId = extras.getInt("even_id", EventType.ILLEGAL_EVENT.getId());
            }
            if (extras != null) {
                data = extras.getString("data");
            }
            UxLogger.INSTANCE.log(LOG_TAG, "OnCall method:" + method + ", eventId:" + evenId + ", hasData?:" + !TextUtils.isEmpty(data));
            UxIconRemoteService.INSTANCE.onProviderEvent(evenId, data);
        }
        // The returned Bundle is always empty, so callers get no result back, only the dispatch as
        // a side effect.
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
