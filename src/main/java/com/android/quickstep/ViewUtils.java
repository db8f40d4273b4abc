/*
 * Waits for a view's next draw by adding a one-shot draw listener and forcing an invalidate, then
 * runs the callback posted to the view's queue. The overload with a cancel check wraps the
 * callback in that check.
 */
package com.android.quickstep;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

/**
 * Helpers about views.
 */
public final class ViewUtils {

    private ViewUtils() { }

    /**
     * Runs the callback once the view's next frame is drawn; returns false (and runs nothing)
     * when the view is not attached.
     */
    public static boolean postFrameDrawn(@Nullable View view, Runnable onFinishRunnable,
            java.util.function.BooleanSupplier canceled) {
        // The cancel check runs once the frame is drawn, not now. A cancel that happens in between
        // still stops the callback.
        return postFrameDrawn(view, () -> {
            if (!canceled.getAsBoolean()) {
                onFinishRunnable.run();
            }
        });
    }

    public static boolean postFrameDrawn(@Nullable View view, Runnable onFinishRunnable) {
        if (view == null || !view.isAttachedToWindow()) {
            return false;
        }
        ViewTreeObserver.OnDrawListener listener = new ViewTreeObserver.OnDrawListener() {
            // Guards against later frames drawing before the posted removal runs, so the callback
            // is posted only once.
            private boolean mDone;

            @Override
            public void onDraw() {
                if (mDone) return;
                mDone = true;
                // Removal is posted because a ViewTreeObserver does not allow removing an
                // OnDrawListener while onDraw is running.
                view.post(() -> {
                    view.getViewTreeObserver().removeOnDrawListener(this);
                    onFinishRunnable.run();
                });
            }
        };
        view.getViewTreeObserver().addOnDrawListener(listener);
        // Forces a frame, so the listener fires even on a view that would otherwise stay idle.
        view.invalidate();
        return true;
    }
}
