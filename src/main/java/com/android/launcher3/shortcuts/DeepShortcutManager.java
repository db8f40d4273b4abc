package com.android.launcher3.shortcuts;

import android.content.Context;

/** Performs operations related to deep shortcuts, such as querying for them, pinning them, etc. */
public class DeepShortcutManager {

    private static DeepShortcutManager sInstance;

    private final Context mContext;

    private DeepShortcutManager(Context context) {
        mContext = context;
    }

    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeepShortcutManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
