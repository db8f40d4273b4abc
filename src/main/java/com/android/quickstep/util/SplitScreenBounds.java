/*
 * Answers two questions about the launcher's window from its current window metrics: what its
 * bounds on the display are, and whether it is the top-left part of a split.
 */
package com.android.quickstep.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.oplus.basecommon.util.WindowBounds;

/**
 * Where the launcher sits when the screen is split between two apps: the bounds of its window
 * against the whole display.
 */
public class SplitScreenBounds {

    public static final SplitScreenBounds INSTANCE = new SplitScreenBounds();

    /** The bounds of the window the launcher is shown in, in display coordinates. */
    public WindowBounds getSecondaryWindowBounds(Context context) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        WindowMetrics metrics = wm.getCurrentWindowMetrics();
        // The insets are always empty; only the bounds are filled in, copied from the window
        // metrics.
        Rect insets = new Rect();
        return new WindowBounds(new Rect(metrics.getBounds()), insets);
    }

    /**
     * Whether the launcher's window is the first (top or left) part of a split screen. Outside
     * multi-window mode the launcher fills the display, which counts as first.
     */
    public boolean isLauncherOnFirstScreen(Context context, boolean isInMultiWindowMode) {
        if (!isInMultiWindowMode) {
            return true;
        }
        Context c = context;
        // Unwraps wrapper contexts until it reaches an Activity, so the window manager reports the
        // activity's own window rather than the full display.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // getBaseContext can yield null, in which case the original context is used.
        WindowManager wm = (c != null ? c : context).getSystemService(WindowManager.class);
        Rect bounds = wm.getCurrentWindowMetrics().getBounds();
        // Only a window whose top-left corner is at the display origin counts as first; bounds
        // starting at (0, 1200) give false.
        return bounds.left == 0 && bounds.top == 0;
    }
}
