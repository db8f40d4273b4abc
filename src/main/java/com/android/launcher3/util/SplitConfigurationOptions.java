/*
 * Holds split-screen constants and two data classes. StagedSplitTaskPosition is a mutable record
 * of one task's id, position and stage type, all -1 until set. SplitBounds takes the two task
 * rectangles and uses their tops to decide whether the tasks are stacked. It then takes the gap
 * between them as the divider rectangle and stores each size as a fraction of the combined span.
 */
package com.android.launcher3.util;

import android.graphics.Rect;

/** Constants and data of split screen: stage positions, the bounds of the two tasks. */
public final class SplitConfigurationOptions {

    public static final int STAGE_POSITION_UNDEFINED = -1;
    public static final int STAGE_POSITION_TOP_OR_LEFT = 0;
    public static final int STAGE_POSITION_BOTTOM_OR_RIGHT = 1;

    public static final int STAGE_TYPE_UNDEFINED = -1;
    public static final int STAGE_TYPE_MAIN = 0;
    public static final int STAGE_TYPE_SIDE = 1;

    private SplitConfigurationOptions() {
    }

    /** Where a staged task of split screen is. */
    public static class StagedSplitTaskPosition {
        /**
         * -1 marks a position that holds no task yet.
         */
        public int taskId = -1;
        public int stagePosition = STAGE_POSITION_UNDEFINED;
        public int stageType = STAGE_TYPE_UNDEFINED;
    }

    /** The bounds of the two tasks of split screen and of the divider between them. */
    public static class SplitBounds {

        public final Rect leftTopBounds;
        public final Rect rightBottomBounds;
        public final Rect visualDividerBounds;
        public final boolean appsStackedVertically;
        public final float leftTaskPercent;
        public final float topTaskPercent;
        public final float dividerWidthPercent;
        public final float dividerHeightPercent;
        public final int leftTopTaskId;
        public final int rightBottomTaskId;

        public SplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
                int rightBottomTaskId) {
            this.leftTopBounds = leftTopBounds;
            this.rightBottomBounds = rightBottomBounds;
            this.leftTopTaskId = leftTopTaskId;
            this.rightBottomTaskId = rightBottomTaskId;

            // Only a right/bottom task whose top is lower than the left/top one counts as stacked.
            // Equal tops mean the tasks sit side by side.
            if (rightBottomBounds.top > leftTopBounds.top) {
                // vertical apps, horizontal divider
                this.visualDividerBounds = new Rect(leftTopBounds.left, leftTopBounds.bottom,
                        leftTopBounds.right, rightBottomBounds.top);
                appsStackedVertically = true;
            } else {
                // horizontal apps, vertical divider
                this.visualDividerBounds = new Rect(leftTopBounds.right, leftTopBounds.top,
                        rightBottomBounds.left, leftTopBounds.bottom);
                appsStackedVertically = false;
            }

            // Each span runs from the left/top task's near edge to the right/bottom task's far
            // edge, so it includes the divider.
            float totalWidth = rightBottomBounds.right - leftTopBounds.left;
            float totalHeight = rightBottomBounds.bottom - leftTopBounds.top;
            // For example, side-by-side tasks spanning 0..500 and 520..1000 with equal heights
            // give totalWidth 1000 and leftTaskPercent 0.5. The divider is 500..520, so
            // dividerWidthPercent is 0.02. A zero span gives 0 instead of dividing by zero.
            leftTaskPercent = totalWidth == 0 ? 0 : leftTopBounds.width() / totalWidth;
            topTaskPercent = totalHeight == 0 ? 0 : leftTopBounds.height() / totalHeight;
            dividerWidthPercent = totalWidth == 0 ? 0 : visualDividerBounds.width() / totalWidth;
            dividerHeightPercent = totalHeight == 0 ? 0
                    : visualDividerBounds.height() / totalHeight;
        }

        /** The launcher's copy of the bounds that the shell reports, or null. */
        public static SplitBounds createFromShell(Object shellBounds) {
            // An object that already is a SplitBounds is returned as the same instance, not a
            // copy. Any other type, or null, gives null.
            if (shellBounds instanceof SplitBounds) {
                return (SplitBounds) shellBounds;
            }
            return null;
        }
    }
}
