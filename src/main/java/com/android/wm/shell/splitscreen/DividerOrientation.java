/*
 * Holds the process-wide forced split-divider orientation in one static field and answers layout
 * queries from it. reset() derives the forced value from the display state,
 * toggleDividerOrientation() swaps it, and the query methods read it. When nothing is forced,
 * isHorizontalDivision falls back to the device configuration.
 */
package com.android.wm.shell.splitscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.DisplayFoldObserver;

public class DividerOrientation {
    public static final String KEY_SET_FORCE_DIVIDER_ORIENTATION = "set_force_divider_orientation";
    public static final boolean sEnableForceHorizontalDivision = SystemProperties.getBoolean("persist.sys.force_horizontal_division_enable", true);
    private static final boolean sEnableForceOrientation = SystemProperties.getBoolean("persist.sys.force_split_orientation_enable", true);
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;

    /**
     * Shared state for every caller, and one of the three ORIENTATION_ constants.
     * ORIENTATION_UNDEFINED means no forced orientation.
     */
    private static int sForceOrientation = ORIENTATION_UNDEFINED;

    public static boolean isForceDivision() {
        return sForceOrientation != ORIENTATION_UNDEFINED;
    }

    public static boolean isForceHorizontalDivisionMode() {
        // Only true when the forced value is ORIENTATION_VERTICAL.
        return isForceDivision() && !isForceVerticalDivision();
    }

    public static boolean isForceVerticalDivision() {
        return sForceOrientation == ORIENTATION_HORIZONTAL;
    }

    /**
     * When forced, the result is true only for ORIENTATION_VERTICAL. Otherwise it is true for any
     * configuration that is not landscape.
     */
    public static boolean isHorizontalDivision(Context context) {
        if (isForceDivision()) {
            return !isForceVerticalDivision();
        } else {
            return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public static void reset() {
        // If either gate fails, the previous forced value is kept unchanged.
        if (sEnableForceOrientation && SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            sForceOrientation = DisplayFoldObserver.getInstance().isInnerScreen() ? ORIENTATION_HORIZONTAL : ORIENTATION_UNDEFINED;
        }
    }

    public static void toggleDividerOrientation() {
        // An unforced state stays unforced. Only the two forced values swap with each other.
        if (!isForceDivision()) {
            return;
        }

        if (isForceVerticalDivision()) {
            sForceOrientation = ORIENTATION_VERTICAL;
        } else {
            sForceOrientation = ORIENTATION_HORIZONTAL;
        }
    }
}
