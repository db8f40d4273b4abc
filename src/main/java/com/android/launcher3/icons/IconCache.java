package com.android.launcher3.icons;

import android.content.Context;

/** Cache of application icons. Icons can be made from any thread. */
public class IconCache extends com.android.launcher3.icons.cache.BaseIconCache {

    public IconCache(Context context, com.android.launcher3.InvariantDeviceProfile idp) {
        super(context);
    }
}
