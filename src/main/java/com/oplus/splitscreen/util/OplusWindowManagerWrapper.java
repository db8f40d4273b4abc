/*
 * Stateless singleton with thin helpers for display rotation, stable insets and navigation-bar
 * presence; the last two call the window manager service directly and absorb RemoteException.
 */
package com.oplus.splitscreen.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.RemoteException;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

public class OplusWindowManagerWrapper {
    private static final OplusWindowManagerWrapper sInstance = new OplusWindowManagerWrapper();

    private OplusWindowManagerWrapper() {}

    public static OplusWindowManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Returns -1 when no WindowManager is available, otherwise the rotation constant of the
     * default display.
     */
    public int getRotation(Context context) {
        final WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            return -1;
        }
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Fills the caller's rect in place for the default display; on RemoteException it only prints
     * the trace, so callers should not rely on the rect being set.
     */
    public void getStableInsets(Rect outStableInsets) {
        try {
            WindowManagerGlobal.getWindowManagerService().getStableInsets(
                    Display.DEFAULT_DISPLAY, outStableInsets);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed remote call is reported as no navigation bar.
     */
    public boolean hasNavigationBar(int displayId) {
        try {
            return WindowManagerGlobal.getWindowManagerService().hasNavigationBar(displayId);
        } catch (RemoteException e) {
            return false;
        }
    }
}
