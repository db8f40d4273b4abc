/*
 * Answers whether a package or component is excluded from floating-window zoom or from the zoom
 * menu, by exact package-name match against two fixed lists. The checks are static and need no
 * instance. Null input returns false, and the ComponentName overloads compare only the package
 * part of the name.
 */
package com.oplus.zoom.common;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Arrays;

public class ZoomPackageListManager {
    private static final String TAG = "ZoomPackageListManager";
    private static volatile ZoomPackageListManager sInstance;

    //不支持小窗缩放的应用列表
    private static final ArrayList<String> UNSUPPORT_FLOAT_ZOOM_LIST =
            new ArrayList<>(Arrays.asList("com.oplus.safecenter"));

    /**
     * Packages for which the zoom menu is not offered; consulted by both isUnSupportZoomMenu
     * overloads.
     */
    private static final ArrayList<String> UNSUPPORT_ZOOM_MENU_PACKAGE_LIST =
            new ArrayList<>(Arrays.asList("com.oplus.safecenter"));

    public static ZoomPackageListManager getInstance() {
        if (sInstance == null) {
            synchronized (ZoomPackageListManager.class) {
                if (sInstance == null) {
                    sInstance = new ZoomPackageListManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isUnSupportFloatZoom(String packageName) {
        return packageName != null && UNSUPPORT_FLOAT_ZOOM_LIST.contains(packageName);
    }

    public static boolean isUnSupportZoomMenu(ComponentName name) {
        return name != null && UNSUPPORT_ZOOM_MENU_PACKAGE_LIST.contains(name.getPackageName());
    }

    public static boolean isUnSupportFloatZoom(ComponentName name) {
        return name != null && UNSUPPORT_FLOAT_ZOOM_LIST.contains(name.getPackageName());
    }

    public static boolean isUnSupportZoomMenu(String packageName) {
        return packageName != null && UNSUPPORT_ZOOM_MENU_PACKAGE_LIST.contains(packageName);
    }
}
