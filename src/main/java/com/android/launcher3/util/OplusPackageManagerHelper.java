/*
 * Passes context, item, source bounds and options unchanged to
 * PackageManagerHelper.startDetailsActivityForInfo, so all behaviour, including null handling,
 * lives there.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.android.launcher3.model.data.ItemInfo;

/** The launcher's entry to the app info screen. */
public class OplusPackageManagerHelper {

    /** Opens the app info of the item's package. */
    public static void startDetailsActivityForInfo(Context context, ItemInfo info,
            Rect sourceBounds, Bundle opts) {
        PackageManagerHelper.startDetailsActivityForInfo(context, info, sourceBounds, opts);
    }
}
