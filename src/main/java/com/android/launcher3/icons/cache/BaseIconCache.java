package com.android.launcher3.icons.cache;

import android.content.Context;

/** Base of the icon caches: a memory cache of icon entries keyed by component and user. */
public abstract class BaseIconCache {

    protected final Context mContext;

    public BaseIconCache(Context context) {
        mContext = context;
    }

    /** One cached icon and title. */
    public static class CacheEntry {
        public com.android.launcher3.icons.BitmapInfo bitmap = com.android.launcher3.icons.BitmapInfo.LOW_RES_INFO;
        public CharSequence title = "";
        public CharSequence contentDescription = "";
    }
}
