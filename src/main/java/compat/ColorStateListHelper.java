/*
 * Wraps Context.getColorStateList; an unknown id throws Resources.NotFoundException rather than
 * returning null.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;

/** Reads a colour state list resource in the context's theme. */
public final class ColorStateListHelper {
    private ColorStateListHelper() {
    }

    public static ColorStateList get(int resId, Context context) {
        return context.getColorStateList(resId);
    }
}
