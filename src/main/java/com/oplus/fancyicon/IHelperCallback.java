/*
 * Callback for cleaning up a drawable root, plus a deprecated drawable reset that returns a
 * boolean.
 */
package com.oplus.fancyicon;

import android.content.Context;

import com.oplus.fancyicon.fancydrawable.FancyDrawable;
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;

public interface IHelperCallback {
    void onCleanUp(FancyDrawableRoot drawableRoot);

    @Deprecated
    boolean resetDrawable(Context context, FancyDrawable drawable, String reason);
}
