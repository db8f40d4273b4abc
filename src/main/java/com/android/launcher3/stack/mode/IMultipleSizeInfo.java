/*
 * Hook for resizing an item to a given span; the default does nothing.
 */
package com.android.launcher3.stack.mode;

import android.content.Context;

public interface IMultipleSizeInfo {
    default void resizeSpanXY(Context context, int initSpanX, int initSpanY) {
    }
}
