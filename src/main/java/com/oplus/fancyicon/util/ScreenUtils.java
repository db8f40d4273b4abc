/*
 * Thin static wrappers over UxScreenUtil; isFoldDisplay is true when either of its two fold checks
 * is true.
 */
package com.oplus.fancyicon.util;

import com.oplus.uxicon.ui.util.UxScreenUtil;

/**
 * Device form checks of the fancy icon engine, answered by the icon library's screen util.
 */
public class ScreenUtils {
    /** A foldable device, whatever its inner display mode. */
    public static boolean isFoldDisplay() {
        return UxScreenUtil.isDragonFly() || UxScreenUtil.isFoldDevicesExcludeDragon();
    }

    public static boolean isDragonFly() {
        return UxScreenUtil.isDragonFly();
    }

    /**
     * Answered by UxScreenUtil.isPadDevices.
     */
    public static boolean isTabletDevices() {
        return UxScreenUtil.isPadDevices();
    }
}
