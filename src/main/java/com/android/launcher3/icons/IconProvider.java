package com.android.launcher3.icons;

import android.content.Context;

/** Class to handle icon loading from different packages. */
public class IconProvider {

    protected final Context mContext;

    public IconProvider(Context context) {
        mContext = context;
    }
}
