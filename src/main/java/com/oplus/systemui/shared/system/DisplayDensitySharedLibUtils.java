/*
 * Turns a display's base density in dpi into an integer scale factor. The dpi is fetched once from
 * the window manager service and cached in a static field until clearBaseDensityCache resets it.
 */
package com.oplus.systemui.shared.system;

import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

public class DisplayDensitySharedLibUtils {
    private static final int DEFAULT_DENSITY = 3;
    private static final String TAG = "DisplayDensitySharedLibUtils";
    private static int sBaseDensity;

    /**
     * Uses integer division by 160, so 480 dpi gives 3 and 440 gives 2. A result of 0 or -1 falls
     * back to 3.
     */
    public static int getBaseDensity(int displayId) {
        int baseDpi = getBaseDisplayDensityDpi(displayId);
        return (baseDpi == 0 || baseDpi == -1) ? 3 : baseDpi / 160;
    }

    public static void clearBaseDensityCache() {
        sBaseDensity = 0;
    }

    private static int getBaseDisplayDensityDpi(int displayId) {
        // Zero means the cache is empty. A failed lookup stores -1, which is kept until the cache
        // is cleared, and one cached value serves every displayId.
        if (sBaseDensity == 0) {
            int base = -1;
            try {
                IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
                if (wm != null) {
                    base = wm.getBaseDisplayDensity(displayId);
                }
            } catch (RemoteException e) {
                // base stays -1 when the window manager can't be reached
            }
            sBaseDensity = base;
        }
        return sBaseDensity;
    }
}
