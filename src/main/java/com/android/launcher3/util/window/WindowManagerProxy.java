/*
 * Reads the rotation of a context's display and copies combined window insets into a Rect. One
 * shared proxy is reached through INSTANCE, and its factory ignores the context.
 */
package com.android.launcher3.util.window;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.android.launcher3.util.MainThreadInitializedObject;

/** Reads the window properties (rotation...) of a context. */
public class WindowManagerProxy {

    public static final MainThreadInitializedObject<WindowManagerProxy> INSTANCE =
            new MainThreadInitializedObject<>(c -> new WindowManagerProxy());

    /** The rotation of the display of the context. */
    public int getRotation(Context context) {
        Display display = null;
        try {
            // Context.getDisplay throws UnsupportedOperationException for a context that is not
            // tied to a display, so such a context falls back to the default display.
            display = context.getDisplay();
        } catch (UnsupportedOperationException e) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (wm != null) {
                display = wm.getDefaultDisplay();
            }
        }
        // 0 is Surface.ROTATION_0, returned when no display is found.
        return display == null ? 0 : display.getRotation();
    }

    /**
     * Puts the insets of the system bars and the display cutout into {@code outInsets}; returns
     * the insets.
     */
    public android.view.WindowInsets normalizeWindowInsets(Context context,
            android.view.WindowInsets oldInsets, android.graphics.Rect outInsets) {
        // Asking for both types at once gives, on each side, the larger of the two. For example, a
        // 66 px status bar under a 90 px cutout gives a top of 90.
        android.graphics.Insets insets = oldInsets.getInsets(
                android.view.WindowInsets.Type.systemBars() | android.view.WindowInsets.Type.displayCutout());
        outInsets.set(insets.left, insets.top, insets.right, insets.bottom);
        // The insets object comes back unchanged; only outInsets is written.
        return oldInsets;
    }
}
