// Stand-in for the phone maker's UI widget library (not served): the responsive grid's widths. A
// window's row has 4, 8 or 12 columns by its size class (COUIResponsiveUtils), and a content that
// spans some of them takes that share of the width.
package com.garberex.appcompat.grid;

import android.content.Context;

public class COUIPercentUtils {

    /** The columns of the current window's row. */
    public static int getRowPercent(Context context) {
        int widthPx = context.getResources().getDisplayMetrics().widthPixels;
        if (COUIResponsiveUtils.isSmallScreen(context, widthPx)) {
            return 4;
        }
        return COUIResponsiveUtils.isLargeScreen(context, widthPx, 0) ? 12 : 8;
    }

    /** The width of {@code columns} of the row's {@code rowColumns} in {@code width}, at most all of it. */
    public static float calculateWidth(int width, int columns, int rowColumns, int specialFlag, Context context) {
        if (rowColumns <= 0 || columns >= rowColumns) {
            return width;
        }
        return (float) width * columns / rowColumns;
    }
}
