/*
 * Provides one mutable result object that every controller returns, reused on each call rather
 * than allocated. get overwrites only the handled flag, while reset and resetTo also clear the
 * intercept flag. Callers therefore need to reset before dispatching a new event, or an intercept
 * flag from an earlier event carries over. Every static accessor asserts the UI thread, which
 * keeps the shared instance from being used across threads.
 */
package com.android.launcher3.icons.touch;

import com.oplus.basecommon.util.Preconditions;

public final class TouchEventResult {

    private static final TouchEventResult INSTANCE = new TouchEventResult(false);

    public static TouchEventResult get(boolean handled) {
        Preconditions.assertUIThread();
        INSTANCE.mHandled = handled;
        return INSTANCE;
    }

    public static TouchEventResult reset() {
        return resetTo(false);
    }

    public static TouchEventResult resetTo(boolean handled) {
        Preconditions.assertUIThread();
        INSTANCE.mHandled = handled;
        INSTANCE.mInterceptBubbleTextViewSuperMethod = false;
        return INSTANCE;
    }

    private boolean mHandled;
    private boolean mInterceptBubbleTextViewSuperMethod;

    private TouchEventResult() {}

    private TouchEventResult(boolean handled) {
        mHandled = handled;
    }

    /**
     * Sets the flag on the shared instance and returns it, so it chains after get(false).
     */
    public TouchEventResult interceptBubbleTextViewSuperMethod() {
        mInterceptBubbleTextViewSuperMethod = true;
        return this;
    }

    public boolean isHandled() {
        return mHandled;
    }

    public boolean isInterceptBubbleTextViewSuperMethod() {
        return mInterceptBubbleTextViewSuperMethod;
    }
}
