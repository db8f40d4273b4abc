package com.android.launcher3.allapps.search;

import android.content.Context;

/**
 * Searches the installed apps by their titles.
 */
public class DefaultAppSearchAlgorithm {

    protected final Context mContext;

    public DefaultAppSearchAlgorithm(Context context) {
        mContext = context;
    }
}
