/*
 * A Runnable that picks its action from the target's runtime type when run: cleanup of a fancy
 * icon, view invalidation posted from any thread, or drawable self-invalidation. Any other target,
 * including null, does nothing.
 */
package com.android.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

/**
 * Cleans up a fancy icon, or redraws another target (a view or a drawable), when run; the int
 * names the caller's case.
 */
public class InputEventTask implements Runnable {
    private final Object mTarget;
    private final int mType;

    public InputEventTask(Object p0, int p1) {
        mTarget = p0;
        mType = p1;
    }

    @Override
    public void run() {
        // This check comes first, so a target that would also match View or Drawable only gets
        // onCleanUp.
        if (mTarget instanceof IconFancyDrawable) {
            ((IconFancyDrawable) mTarget).onCleanUp();
        } else if (mTarget instanceof View) {
            ((View) mTarget).postInvalidate();
        } else if (mTarget instanceof Drawable) {
            ((Drawable) mTarget).invalidateSelf();
        }
    }
}
