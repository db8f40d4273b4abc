/*
 * Reports a raw size for fancy drawables, using a context.
 */
package com.oplus.iconctrl;

import android.content.Context;

public interface IFancyDrawableInfoProvider {
    int getFancyDrawableRawSize(Context context);
}
