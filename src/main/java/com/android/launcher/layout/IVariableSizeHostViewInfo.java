package com.android.launcher.layout;

import android.graphics.Rect;

import androidx.annotation.IntDef;

import com.android.launcher3.util.CellAndSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fields declared in this interface are static constants, so itemPadding, mLastCellAndSpan and
 * mResizeMode are each one object shared by all implementers.
 */
public interface IVariableSizeHostViewInfo {

    /**
     * Span limits are inclusive. The default range is 1 to 4 cells on each axis.
     */
    int MIN_SPAN_X = 1;
    int MIN_SPAN_Y = 1;
    int MAX_SPAN_X = 4;
    int MAX_SPAN_Y = 4;

    int RESIZE_NONE = 0; // if the view does not support variable-sized in either dimension.
    int RESIZE_HORIZONTAL = 1; // if the view supports variable-sized in the width direction.
    /**
     * These are bit flags, so RESIZE_BOTH is 1 | 2 = 3 and a mode can be tested with &.
     */
    int RESIZE_VERTICAL = 1 << 1; // if the view supports variable-sized in the height direction.
    int RESIZE_BOTH = RESIZE_HORIZONTAL | RESIZE_VERTICAL;

    /**
     * if the item is resized, that = true.
     * <p>
     * see {@link IVariableSizeHostViewBase#updateSizeRanges(com.android.launcher3.views.ActivityContext, boolean, int, int, boolean)}
     */
    boolean getIsItemViewResized();

    void setIsItemViewResized(boolean resized);

    /**
     * the item view resize mode
     * <p>
     * see ResizeModeFlags
     */
    int mResizeMode = RESIZE_BOTH;

    /**
     * get the current hostView max SpanX
     */
    default int getMaxSpanX() {
        return MAX_SPAN_X;
    }

    default int getMinSpanX() {
        return MIN_SPAN_X;
    }

    /**
     * get the current hostView max SpanY
     */
    default int getMaxSpanY() {
        return MAX_SPAN_Y;
    }

    default int getMinSpanY() {
        return MIN_SPAN_Y;
    }


    /**
     * Rect of Frame Padding.
     */
    Rect itemPadding = new Rect(0, 0, 0, 0);

    /**
     * the CellLayout cellX/Y, spanX/Y before resize.
     */
    CellAndSpan mLastCellAndSpan = new CellAndSpan();

    /**
     * Returns the shared static instance, so a write through one item is seen by every item that
     * uses this default.
     */
    default CellAndSpan getLastCellAndSpan() {
        return mLastCellAndSpan;
    }


    @IntDef(
            value = {
                    RESIZE_NONE,
                    RESIZE_HORIZONTAL,
                    RESIZE_VERTICAL,
                    RESIZE_BOTH
            },
            flag = true
    )
    @Retention(RetentionPolicy.SOURCE)
    @interface ResizeModeFlags {
    }
}
