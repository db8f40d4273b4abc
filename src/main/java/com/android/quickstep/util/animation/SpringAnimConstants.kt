/*
 * Holds fixed spring-animation parameter tables, grouped into nested objects by transition kind,
 * plus an enum of reasons a transition ends. Most tables are arrays of two rows, each row a pair
 * of floats. The assistant objects hold single pairs instead. Nothing here computes anything:
 * callers read rows and elements by index, so each two-row table must keep both rows and each row
 * both floats. The arrays are vals but their contents can be written, so changing an element
 * changes it for every reader.
 */
package com.android.quickstep.util.animation

object SpringAnimConstants {
    /**
     * Rows here differ mostly in the first float of each pair: 220 in row 0 against 160 in row 1
     * for the position, width and ratio tables.
     */
    object SwipeUpToHomeParam {
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(220F, 0.85F),
            floatArrayOf(160F, 0.85F),
        )
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(220F, 0.85F),
            floatArrayOf(160F, 0.85F),
        )
        /**
         * Same as CENTER_X_PARAM except that the second value of row 1 is 0.88 rather than 0.85.
         */
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(220F, 0.85F),
            floatArrayOf(160F, 0.88F),
        )
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(400F, 1.0F),
            floatArrayOf(400F, 1.0F),
        )
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(220F, 0.85F),
            floatArrayOf(160F, 0.88F),
        )
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(1000F, 1.0F),
            floatArrayOf(1000F, 1.0F),
        )
        /**
         * Holds one long per row index (20 and 80) rather than a float pair.
         */
        val ALPHA_START_DELAY = longArrayOf(20, 80)

        /**
         * These are scalars shared by both rows. SwipeToBackParam repeats the same two values, so
         * changing one object without the other makes the two gestures diverge.
         */
        const val MAX_RADIO_VELOCITY = 19.5F
        const val MAX_WIDTH_VELOCITY = 18F

        val CONTENT_VIEW_PARAM = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(200F, 1.0F),
        )

        val BACKGROUND_BLUR = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(200F, 1.0F),
        )

        /**
         * Both rows use 4000 where CONTENT_VIEW_PARAM uses 300 and 200, giving a far larger first
         * value on the low-anim path.
         */
        val CONTENT_VIEW_PARAM_IN_LOW_ANIM = arrayOf(
            floatArrayOf(4000F, 1.0F),
            floatArrayOf(4000F, 1.0F),
        )
        val WIDTH_VELOCITY_RATE_Y = arrayOf(
            floatArrayOf(1.3F, 1.5F),
            floatArrayOf(1.3F, 1.5F),
        )
        val SCALE_X_VELOCITY = arrayOf(
            floatArrayOf(0.4F, 0.6F),
            floatArrayOf(0.4F, 0.6F),
        )
        /**
         * Holds one float per row index rather than a pair: 9 for row 0 and 10 for row 1.
         */
        val MAX_X_VELOCITY = floatArrayOf(9F, 10F)

        val SCALE_Y_VELOCITY = arrayOf(
            floatArrayOf(0.2F, 0.6F),
            floatArrayOf(0.2F, 0.6F),
        )
        /**
         * The row 0 cap of 4.2 is less than half the X cap of 9, while row 1 matches X at 10.
         */
        val MAX_Y_VELOCITY = floatArrayOf(4.2F, 10F)
    }

    /**
     * Holds flat pairs instead of two-row tables, so readers index only within the pair. The first
     * values of 200 sit between SwipeUpToHomeParam's rows of 220 and 160.
     */
    object SwipeUpToHomeAssistantParam {
        val CENTER_X_PARAM = floatArrayOf(200F, 0.85F)
        val RECT_Y_PARAM = floatArrayOf(200F, 0.85F)
        val WIDTH_PARAM = floatArrayOf(200F, 0.85F)
        val RADIUS_PARAM = floatArrayOf(400F, 1.0F)
        val RECT_RADIO_PARAM = floatArrayOf(200F, 0.85F)
        val ALPHA_PARAM = floatArrayOf(1000F, 1.0F)
        val ALPHA_START_DELAY = longArrayOf(20, 80)
    }

    /**
     * Mirrors SwipeUpToHomeParam's layout, with row 1 using 132 instead of 160 and row 0 using 200
     * instead of 220.
     */
    object SwipeToBackParam {
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(200F, 0.85F),
            floatArrayOf(132F, 0.85F),
        )
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(200F, 0.85F),
            floatArrayOf(132F, 0.85F),
        )
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(200F, 0.85F),
            floatArrayOf(132F, 0.88F),
        )
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(400F, 1.0F),
            floatArrayOf(400F, 1.0F),
        )
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(200F, 0.85F),
            floatArrayOf(132F, 0.85F),
        )
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(1000F, 1.0F),
            floatArrayOf(1000F, 1.0F),
        )
        val ALPHA_START_DELAY = longArrayOf(20, 80)
        val BLUR_PARAM = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(200F, 1.0F),
        )

        val CONTENT_VIEW_PARAM_IN_LOW_ANIM = arrayOf(
            floatArrayOf(4000F, 1.0F),
            floatArrayOf(4000F, 1.0F),
        )

        /**
         * All zeros in both rows, while SwipeUpToHomeParam holds nonzero values under the same
         * name. Code reading the Y-related entries here gets zero whichever row it picks.
         */
        val WIDTH_VELOCITY_RATE_Y = arrayOf(
            floatArrayOf(0F, 0F),
            floatArrayOf(0F, 0F),
        )
        val SCALE_X_VELOCITY = arrayOf(
            floatArrayOf(0.4F, 0.6F),
            floatArrayOf(0.4F, 0.6F),
        )
        /**
         * Row 1 caps at 15 here, against 10 in SwipeUpToHomeParam.
         */
        val MAX_X_VELOCITY = floatArrayOf(9F, 15F)

        val SCALE_Y_VELOCITY = arrayOf(
            floatArrayOf(0F, 0F),
            floatArrayOf(0F, 0F),
        )

        val MAX_Y_VELOCITY = floatArrayOf(0F, 0F)

        const val MAX_RADIO_VELOCITY = 19.5F
        const val MAX_WIDTH_VELOCITY = 18F
        const val ALPHA_THRESHOLD = 0.99F
    }

    /**
     * The second values exceed 1 here (1.04 in row 0, 1.12 in row 1). Every other position and
     * width table stays at or below 1.
     */
    object AppLaunchParam {
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(420F, 1.04F),
            floatArrayOf(420F, 1.12F),
        )
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(420F, 1.04F),
            floatArrayOf(420F, 1.12F),
        )
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(420F, 1.04F),
            floatArrayOf(420F, 1.12F),
        )
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(400F, 1.0F),
            floatArrayOf(400F, 1.0F),
        )
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(420F, 1.04F),
            floatArrayOf(420F, 1.12F),
        )
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(1000F, 1.0F),
            floatArrayOf(1000F, 1.0F),
        )
        /**
         * Uses 50 for row 1, against 80 or 85 in the other gesture objects.
         */
        val ALPHA_START_DELAY = longArrayOf(20, 50)
        /**
         * Two floats, 0.2 and 0.5. AppCloseToHomeParam uses 0.3 and 0.6 under the same name.
         */
        val THRESHOLD_RANGE_GRADIENT = floatArrayOf(0.2f, 0.5f)

        val CONTENT_VIEW_PARAM = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(300F, 1.0F),
        )

        val BACKGROUND_BLUR = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(240F, 1.0F),
        )
    }

    object AppCloseToHomeParam {
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(160F, 0.86F),
        )
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(160F, 0.86F),
        )
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(160F, 0.86F),
        )
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(400F, 1.0F),
            floatArrayOf(400F, 1.0F),
        )
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(160F, 0.86F),
        )
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(1000F, 1.0F),
            floatArrayOf(1000F, 1.0F),
        )
        val ALPHA_START_DELAY = longArrayOf(20, 85)
        val THRESHOLD_RANGE_GRADIENT = floatArrayOf(0.3f, 0.6f)
        /**
         * An alternate pair of the same shape with lower values, 0.1 and 0.4.
         */
        val THRESHOLD_RANGE_GRADIENT_BREENO_INDICATOR = floatArrayOf(0.1f, 0.4f)

        val CONTENT_VIEW_PARAM = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(200F, 1.0F),
        )
        val BACKGROUND_BLUR = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(300F, 1.0F),
        )
    }

    /**
     * Flat-pair counterpart of AppCloseToHomeParam's row 0, plus a single BLUR_PARAM pair matching
     * that object's blur.
     */
    object AppCloseToHomeAssistantParam {
        val CENTER_X_PARAM = floatArrayOf(250F, 0.86F)
        val RECT_Y_PARAM = floatArrayOf(250F, 0.86F)
        val WIDTH_PARAM = floatArrayOf(250F, 0.86F)
        val RADIUS_PARAM = floatArrayOf(400F, 1.0F)
        val RECT_RADIO_PARAM = floatArrayOf(250F, 0.86F)
        val ALPHA_PARAM = floatArrayOf(1000F, 1.0F)
        val ALPHA_START_DELAY = longArrayOf(20, 85)
        val BLUR_PARAM = floatArrayOf(300F, 1.0F)
    }

    /**
     * Every table here, radius and alpha included, holds 250 and 0.86 in both rows, so the row
     * index makes no difference.
     */
    object SwipeToCapsuleParam {
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(250F, 0.86F),
        )
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(250F, 0.86F),
        )
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(250F, 0.86F),
        )
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(250F, 0.86F),
        )
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(250F, 0.86F),
        )
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(250F, 0.86F),
            floatArrayOf(250F, 0.86F),
        )
    }

    object SeparateAnimParam {
        val PARAM = arrayOf(
            floatArrayOf(300F, 1.0F),
            floatArrayOf(300F, 1.0F),
        )
    }

    /**
     * Both rows are identical in every table, with 400 and 1 throughout except BACKGROUND_BLUR at
     * 1000 and 1.0.
     */
    object GestureToDragParam {
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(400F, 1F),
            floatArrayOf(400F, 1F),
        )
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(400F, 1F),
            floatArrayOf(400F, 1F),
        )
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(400F, 1F),
            floatArrayOf(400F, 1F),
        )
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(400F, 1F),
            floatArrayOf(400F, 1F),
        )
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(400F, 1F),
            floatArrayOf(400F, 1F),
        )
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(400F, 1F),
            floatArrayOf(400F, 1F),
        )
        val BACKGROUND_BLUR = arrayOf(
            floatArrayOf(1000F, 1.0F),
            floatArrayOf(1000F, 1.0F),
        )
    }

    /**
     * Ordinals follow declaration order and UNKNOWN is not last, so inserting a constant before
     * existing ones shifts any stored or compared ordinal.
     */
    enum class ReasonEndTransition {
        START_NEW_APP,
        SCROLL_TO_ASSISTANT_SCREEN,
        WORKSPACE_TRANSITION,
        OPEN_FOLDER,
        CLOSE_FOLDER,
        ENTER_OR_EXIT_ALL_APPS,
        PULL_DOWN_TO_GLOBAL_SEARCH,
        RECENT_KEY,
        LAUNCHER_STATE_CHANGE,
        SCROLL_TO_SWITCH_GROUP_CHILD_CARD,
        BACK_ANIMA_STOP,
        HANDLE_OVERVIEW_CONSUMER_TOUCH,
        CLIENT_ANIM,
        STACK_GROUP_VIEW_BLOCK,
        FLEXIBLE_HIDING_SWIPE_TO_RECENTS,
        UNKNOWN,
        TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM,
        DRAG_FULLSCREEN_IN_LARGE_DISPLAY
    }
}
