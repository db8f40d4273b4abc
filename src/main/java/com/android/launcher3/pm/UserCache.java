package com.android.launcher3.pm;

import android.content.Context;

import com.android.launcher3.util.MainThreadInitializedObject;

/** Class which manages a local cache of user handles to avoid system rpc. */
public class UserCache {

    public static final MainThreadInitializedObject<UserCache> INSTANCE =
            new MainThreadInitializedObject<>(UserCache::new);

    private final Context mContext;

    private UserCache(Context context) {
        mContext = context;
    }
}
