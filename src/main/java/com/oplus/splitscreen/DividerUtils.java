/*
 * Static helpers for split-screen divider layout: dp and px conversion, the largest display corner
 * radius, divider size and insets, a large-screen test and a query for home and recents root
 * tasks. The size and insets depend on whether the color split feature is present. That flag is
 * read once when the class loads, so the choice of dimension stays fixed for the life of the
 * process.
 */
package com.oplus.splitscreen;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.RoundedCorner;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.split.SplitLayout;
import com.oplus.util.OplusTypeCastingHelper;

import java.util.ArrayList;
import java.util.List;

public class DividerUtils {
    /**
     * Read once at class load; getDividerInsets and getDividerSize use it to pick the oplus
     * dimension or the default one.
     */
    private static boolean sHasColorSplitFeature = SplitToggleHelper.getInstance().hasColorSplitFeature();
    private static final int[] HOME_AND_RECENTS = {WindowConfiguration.ACTIVITY_TYPE_HOME, WindowConfiguration.ACTIVITY_TYPE_RECENTS};

    /**
     * The cast truncates toward zero: 12 dp at density 2.75 is exactly 33 px, while 1.5 dp at
     * density 1.5 is 2.25 and becomes 2.
     */
    public static int dpToPx(float dpValue, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics());
    }

    /**
     * Returns the largest radius over the four corners, skipping any corner the display does not
     * report, and 0 when none are reported; the first radius read is clamped at 0.
     */
    public static int getCornerRadius(Display display) {
        int maxRadius = 0;
        RoundedCorner roundedCorner = display.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
        if (roundedCorner != null) {
            maxRadius = Math.max(0, roundedCorner.getRadius());
        }
        RoundedCorner roundedCorner2 = display.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
        if (roundedCorner2 != null) {
            maxRadius = Math.max(maxRadius, roundedCorner2.getRadius());
        }
        RoundedCorner roundedCorner3 = display.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
        if (roundedCorner3 != null) {
            maxRadius = Math.max(maxRadius, roundedCorner3.getRadius());
        }
        RoundedCorner roundedCorner4 = display.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
        return roundedCorner4 != null ? Math.max(maxRadius, roundedCorner4.getRadius()) : maxRadius;
    }

    public static Rect getDisplayBounds(SplitLayout splitLayout) {
        return new Rect();
    }

    public static int getDividerInsets(Resources resources) {
        if (sHasColorSplitFeature) {
            return resources.getDimensionPixelSize(R.dimen.oplus_docked_stack_divider_insets);
        }
        return resources.getDimensionPixelSize(com.android.internal.R.dimen.docked_stack_divider_insets);
    }

    public static int getDividerSize(Resources resources) {
        if (sHasColorSplitFeature) {
            return resources.getDimensionPixelSize(R.dimen.oplus_split_divider_bar_width);
        }
        return resources.getDimensionPixelSize(R.dimen.split_divider_bar_width);
    }

    /**
     * Asks the organizer for root tasks of the home and recents activity types on display 0 and
     * copies them into a new list.
     */
    public static List<ActivityManager.RunningTaskInfo> getHomeAndRecentsTasks(ShellTaskOrganizer shellTaskOrganizer) {
        ArrayList<ActivityManager.RunningTaskInfo> homeAndRecentsTasks = new ArrayList<>();
        List<ActivityManager.RunningTaskInfo> rootTasks = shellTaskOrganizer.getRootTasks(0, HOME_AND_RECENTS);
        int size = rootTasks.size();
        for (int i = 0; i < size; i++) {
            homeAndRecentsTasks.add(rootTasks.get(i));
        }
        return homeAndRecentsTasks;
    }

    public static int getIconDrawableSizeDp(Context context) {
        Resources resources = context.getResources();
        try {
            OplusBaseConfiguration oplusBaseConfiguration = OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, resources.getConfiguration());
            if (oplusBaseConfiguration != null) {
                // The icon config is read but not used; the size is always 0.
                long uxIconConfig = oplusBaseConfiguration.getOplusExtraConfiguration().mUxIconConfig;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isLargeScreen(Configuration configuration) {
        return isLargeScreen(configuration.smallestScreenWidthDp);
    }

    /**
     * Returns a float, unlike dpToPx, so nothing is rounded; 90 px at density 3 gives 30.0.
     */
    public static float pxToDp(int px, Resources resources) {
        return px / resources.getDisplayMetrics().density;
    }

    /**
     * Threshold on the smallest screen width in dp: 600 counts as large, 411 does not.
     */
    public static boolean isLargeScreen(int smallestWidthDp) {
        return smallestWidthDp >= 590;
    }
}
