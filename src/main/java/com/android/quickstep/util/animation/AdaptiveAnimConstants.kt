/*
 * Holds the spring tuning tables that AdaptiveAnimParamProvider.initParam reads, with one nested
 * object per launch, close or swipe scenario. Every two-row table is indexed by the speed level
 * after it is clamped to 0..1, so only rows 0 and 1 are ever read. Each pair listed here has a
 * damping ratio of 1, which gives a critically damped spring with no overshoot. Row 1 usually has
 * a lower stiffness than row 0, so level 1 settles more slowly. For example, launch geometry uses
 * 1000 at level 0 and 600 at level 1.
 */
package com.android.quickstep.util.animation

/**
 * 外层数组按动画速度等级（0、1）取值
 * 数组第一项代表刚度，第二项代表阻尼比
 */
object AdaptiveAnimConstants {
    /**
     * 应用启动动画参数
     */
    object AppLaunchParam {
        /**
         * 居中x
         */
        val CENTER_X_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(600f, 1f)
        )

        /**
         * 起始矩形左上角Y
         */
        val RECT_Y_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(600f, 1f)
        )

        /**
         * 起始矩形宽
         */
        val WIDTH_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(600f, 1f)

        )

        /**
         * 起始矩形圆角size
         */
        val RADIUS_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(600f, 1f)
        )

        /**
         * The provider copies this into rectRadioParam. Its values match the other geometry tables
         * in this object, so all launch geometry moves on one spring.
         */
        val RECT_RADIO_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(600f, 1f)
        )

        /**
         * 透明度渐变的动画刚度
         */
        val ALPHA_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(1000f, 1f)
        )

        /**
         * 透明度启动的delay时间
         */
        val ALPHA_START_DELAY = longArrayOf(20, 50)
    }
    /**
     * PRADO/KOF机型的应用启动动画参数
     */
    object PradoAppLaunchParam {

        /**
         * 居中x
         */
        val CENTER_X_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(390f, 1f)
        )

        /**
         * 起始矩形左上角Y
         */
        val RECT_Y_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(390f, 1f)
        )

        /**
         * 起始矩形宽
         */
        val WIDTH_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(390f, 1f)
        )

        /**
         * 起始矩形圆角size
         */
        val RADIUS_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(390f, 1f)
        )

        /**
         * The provider chooses this object over AppLaunchParam when UiConfig.isPrado() or
         * UiConfig.isKOF() is true. Level 0 is the same as the default launch tables. Level 1
         * drops geometry stiffness from 600 to 390 and alpha stiffness from 1000 to 650.
         */
        val RECT_RADIO_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(390f, 1f)
        )

        /**
         * 透明度渐变的动画刚度
         */
        val ALPHA_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(650f, 1f)
        )

        /**
         * 透明度启动的delay时间
         */
        val ALPHA_START_DELAY = longArrayOf(20, 50)
    }
    /**
     * 任务回原位的动画参数
     */
    object AppCloseToHomeParam {

        /**
         * The provider uses these tables for REMOTE_CLOSE_TO_HOME. It also uses them for
         * SWIPE_TO_RECENTS and SWIPE_TO_HOME while OplusAnimManager.isHomeKeyIntercept() is true.
         * Geometry stiffness is 750 at level 0 and 550 at level 1.
         */
        val CENTER_X_PARAM = arrayOf(
                floatArrayOf(750f, 1f),
                floatArrayOf(550f, 1f)
        )
        /**
         * Read into rectYParam, using the same per-level row as CENTER_X_PARAM so the X and Y
         * motion stay in step.
         */
        val RECT_Y_PARAM = arrayOf(
                floatArrayOf(750f, 1f),
                floatArrayOf(550f, 1f)
        )
        /**
         * Read into widthParam. Keeping its values equal to the position tables means size and
         * position settle together.
         */
        val WIDTH_PARAM =
            arrayOf(
                floatArrayOf(750f, 1f),
                floatArrayOf(550f, 1f)
            )
        /**
         * Read into radiusParam. It uses the same stiffness pair as the other geometry tables.
         */
        val RADIUS_PARAM =
            arrayOf(
                floatArrayOf(750f, 1f),
                floatArrayOf(550f, 1f)
            )
        /**
         * The provider copies this into rectRadioParam. It holds the same 750/550 values as the
         * other geometry tables here.
         */
        val RECT_RADIO_PARAM =
            arrayOf(
                floatArrayOf(750f, 1f),
                floatArrayOf(550f, 1f)
            )

        /**
         * Both rows are equal, so the alpha spring is the same at every speed level.
         */
        val ALPHA_PARAM = arrayOf(
                floatArrayOf(1000f, 1f),
                floatArrayOf(1000f, 1f)
        )
        /**
         * The delay is indexed by the same clamped speed level: level 0 gives 20 and level 1 gives
         * 85.
         */
        val ALPHA_START_DELAY = longArrayOf(20, 85)
        /**
         * This is a single flat pair, not one row per speed level. It is also not a stiffness and
         * damping pair like the other tables.
         */
        val THRESHOLD_RANGE_GRADIENT = floatArrayOf(0.1f, 0.3f)
    }

    /**
     * 上推回Home的动画
     */
    object SwipeUpToHomeParam {

        /**
         * 居中x
         */
        val CENTER_X_PARAM = arrayOf(
            floatArrayOf(750f, 1f),
            floatArrayOf(550f, 1f)
        )

        /**
         * 起始矩形左上角Y
         */
        val RECT_Y_PARAM = arrayOf(
            floatArrayOf(750f, 1f),
            floatArrayOf(550f, 1f)
        )

        /**
         * 起始矩形宽
         */
        val WIDTH_PARAM = arrayOf(
            floatArrayOf(750f, 1f),
            floatArrayOf(550f, 1f)
        )

        /**
         * 起始矩形圆角size
         */
        val RADIUS_PARAM = arrayOf(
            floatArrayOf(750f, 1f),
            floatArrayOf(550f, 1f)
        )

        /**
         * The geometry values in this object equal those in AppCloseToHomeParam. The object
         * differs only in its level-1 alpha delay (80 instead of 85) and in the extra content-view
         * table for low-animation mode.
         */
        val RECT_RADIO_PARAM = arrayOf(
            floatArrayOf(750f, 1f),
            floatArrayOf(550f, 1f)
        )

        /**
         * 透明度渐变的动画刚度
         */
        val ALPHA_PARAM = arrayOf(
            floatArrayOf(1000f, 1f),
            floatArrayOf(1000f, 1f)
        )

        /**
         * 透明度出现的delay参数
         */
        val ALPHA_START_DELAY = longArrayOf(20, 80)

        /**
         * 在低动效动画中，内部ContentView的动画参数
         */
        val CONTENT_VIEW_PARAM_IN_LOW_ANIM = arrayOf(
            floatArrayOf(4000f, 1f),
            floatArrayOf(4000f, 1f)
        )
    }
}
