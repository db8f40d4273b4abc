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
            display = context.getDisplay();
        } catch (UnsupportedOperationException e) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (wm != null) {
                display = wm.getDefaultDisplay();
            }
        }
        return display == null ? 0 : display.getRotation();
    }
}
