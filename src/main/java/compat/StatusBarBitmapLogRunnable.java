/*
 * Context.getDrawable throws Resources.NotFoundException, a RuntimeException, for an unknown id;
 * catching it lets callers test for null instead.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource helper the fancy icon drawable uses for its work-profile badge.
 */
public class StatusBarBitmapLogRunnable {
    /** The drawable of resId, or null when it can't be loaded. */
    public static Drawable b(int resId, Context context) {
        try {
            return context.getDrawable(resId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
