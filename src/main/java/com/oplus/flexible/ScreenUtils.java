/*
 * Keeps a process-wide cached copy of a global folding-mode setting.
 * initAndRegisterFoldingModeChangeObserver reads the setting once and then rereads it on every
 * change, so isFolded answers from the cache without querying the settings provider.
 */
package com.oplus.flexible;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class ScreenUtils {

    private static final String TAG = "ScreenUtils";

    private static volatile ScreenUtils sInstance;
    /**
     * Written by the observer on the main looper and read from any caller's thread. Holds -1 when
     * the setting is absent.
     */
    private volatile int mFoldingMode;

    public static ScreenUtils getInstance() {
        if (sInstance == null) {
            synchronized (ScreenUtils.class) {
                if (sInstance == null) {
                    sInstance = new ScreenUtils();
                }
            }
        }
        return sInstance;
    }

    public void initAndRegisterFoldingModeChangeObserver(Context context) {
        mFoldingMode = Settings.Global.getInt(context.getContentResolver(),
                "oplus_system_folding_mode", -1);
        Log.d(TAG, "Initial folding state " + mFoldingMode);
        Uri uri = Settings.Global.getUriFor("oplus_system_folding_mode");
        context.getContentResolver().registerContentObserver(uri, false,
                new ContentObserver(Handler.getMain()) {
                    public void onChange(boolean selfChange, Uri uri) {
                        mFoldingMode = Settings.Global.getInt(context.getContentResolver(),
                                "oplus_system_folding_mode", -1);
                        Log.d(TAG, "Current folding state " +  mFoldingMode);
                        super.onChange(selfChange, uri);
                    }
                }
        );
    }

    public boolean isFolded() {
        // Before the first read the field holds Java's default of 0, so this returns true until
        // initialization runs.
        return mFoldingMode == 0;
    }

}
