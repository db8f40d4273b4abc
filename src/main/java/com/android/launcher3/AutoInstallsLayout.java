package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;

/** Loads the default workspace layout from an xml resource into the launcher database. */
public class AutoInstallsLayout {

    public static final String TAG_WORKSPACE = "workspace";

    /** Receives the items the parser produces. */
    public interface LayoutParserCallback {
        int generateNewItemId();

        int insertAndCheck(android.database.sqlite.SQLiteDatabase db, ContentValues values);
    }

    protected final Context mContext;
    protected final AppWidgetHost mAppWidgetHost;
    protected final LayoutParserCallback mCallback;
    protected final Resources mSourceRes;

    public AutoInstallsLayout(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback, Resources res) {
        mContext = context;
        mAppWidgetHost = appWidgetHost;
        mCallback = callback;
        mSourceRes = res;
    }
}
