/*
 * Starts coverage support automatically: Android creates a declared content provider when the app
 * process starts, and onCreate passes its context to CoverageService.initService. The provider
 * serves no data, and every query, insert, delete, update and getType call returns null or 0.
 */
package com.oplus.autotest.coverageLib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class CoverageContentProvider extends ContentProvider {
    private static final String JACOCO_COVERAGE = "coverage";
    private static final String TAG = "CoverageContentProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "coverage lib onCreate");
        Context context = getContext();
        Log.d(TAG, "context=" + context);
        // initService catches exceptions from the service lookup and the registration itself, so
        // those do not keep onCreate from returning true and the provider from counting as loaded.
        initJacocoCoverage(context);
        return true;
    }

    private void initJacocoCoverage(Context context) {
        CoverageService coverageService = new CoverageService();
        Log.d(TAG, "initService initJacocoCoverage");
        coverageService.initService(context);
    }



    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
