/*
 * Static helpers, most of which get the device profile through LauncherAppState.getIDP and ask its
 * cell layout for a size. invertCellX and rectToCell are pure arithmetic on their arguments.
 * updateCellLayoutItemColor walks one layout's children and recolors its text views.
 */
package com.android.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.views.ActivityContext;

/**
 * Cell arithmetic shared by the workspace, the hotseat, folders, cards and the layout restore:
 * mirroring a column for right-to-left layouts, the cell size of a grid and the span a pixel size
 * takes on a grid.
 */
public final class CellLayoutHelper {

    private CellLayoutHelper() {
    }

    /**
     * The column an item of {@code spanX} columns starting at {@code cellX} is drawn in: mirrored
     * across the {@code countX} columns in a right-to-left layout, unchanged otherwise.
     */
    public static int invertCellX(int countX, int cellX, int spanX, boolean isRtl) {
        // The result is the item's leftmost drawn column. For example, countX 4, cellX 0 and spanX
        // 2 in RTL give 4 - 0 - 2 = 2, so the item covers columns 2 and 3.
        return isRtl ? countX - cellX - spanX : cellX;
    }

    /** The size of one cell of a {@code numColumns} x {@code numRows} grid on this device. */
    public static Point getCellSize(Context context, int numColumns, int numRows) {
        // The profile is looked up on every call and never cached here.
        return deviceProfile(context).cellLayout().getCellSize(numColumns, numRows);
    }

    /** The size one cell of the grid had with the old workspace padding. */
    public static Point getOldCellSize(Context context, int numColumns, int numRows) {
        return deviceProfile(context).cellLayout().getOldCellSize(numColumns, numRows);
    }

    /** The cell size of {@code profile} on a large screen (tablet, unfolded screen). */
    public static Point getLargeDeviceCellSize(Context context, DeviceProfile profile) {
        // A null profile falls back to the one resolved for the context.
        DeviceProfile dp = profile != null ? profile : deviceProfile(context);
        // Uses the cell layout's own grid rather than a given column and row count.
        return dp.cellLayout().getCellSize();
    }

    /** The cell size a {@code numColumns} x {@code numRows} grid has in {@code profile}. */
    public static Point getLargeDeviceCellSize(Context context, DeviceProfile profile,
            int numColumns, int numRows) {
        DeviceProfile dp = profile != null ? profile : deviceProfile(context);
        return dp.cellLayout().getCellSize(numColumns, numRows);
    }

    /**
     * The cell size a widget of {@code spanX} x {@code spanY} measures its span with on a
     * {@code countX} x {@code countY} grid.
     */
    public static Point getWidgetCellSize(Context context, int countX, int countY,
            AppWidgetProviderInfo providerInfo, int spanX, int spanY) {
        return getCellSize(context, countX, countY);
    }

    /**
     * The span {@code {spanX, spanY}} a {@code width} x {@code height} pixel size takes on a grid
     * of {@code countX} x {@code countY} cells of {@code cellWidth} x {@code cellHeight}: whole
     * cells rounded up, at least one and at most the grid.
     */
    public static int[] rectToCell(int countX, int countY, int cellWidth, int cellHeight,
            int width, int height) {
        // Divides in float and rounds up, so a partly covered cell counts as a whole one: width
        // 250 on 100-pixel cells gives ceil(2.5) = 3. A non-positive cell size gives 1.
        int spanX = cellWidth > 0 ? (int) Math.ceil(width / (float) cellWidth) : 1;
        int spanY = cellHeight > 0 ? (int) Math.ceil(height / (float) cellHeight) : 1;
        // Clamps to the grid when its count is positive, then raises the result to at least 1.
        // With countX 4, a span of 6 becomes 4, and width 0 gives ceil(0) = 0, which is raised to
        // 1.
        spanX = Math.max(1, countX > 0 ? Math.min(spanX, countX) : spanX);
        spanY = Math.max(1, countY > 0 ? Math.min(spanY, countY) : spanY);
        return new int[] {spanX, spanY};
    }

    /** Gives the labels of the layout's items the text color that suits the wallpaper. */
    public static void updateCellLayoutItemColor(ActivityContext activity, CellLayout layout) {
        // A null layout or container leaves everything unchanged.
        if (layout == null) {
            return;
        }
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        if (container == null) {
            return;
        }
        // Only direct children are visited, and any child that is not a TextView is skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                WallpaperUtil.updateTextColor((TextView) child);
            }
        }
    }

    /**
     * The shared lookup that the size helpers use when no profile is given.
     */
    private static DeviceProfile deviceProfile(Context context) {
        return LauncherAppState.getIDP(context).getDeviceProfile(context);
    }
}
