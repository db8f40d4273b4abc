/*
 * Supplies the spring settings and durations for the recents transitions. Each scene is a
 * SceneParams built from window springs, card springs and a scale spring. Three fixed tables,
 * Tile, Stack and CardFirst, hold the values. The scene properties on the outer object choose
 * among these tables each time they are read, checking the card-first feature flag before the
 * stack-layout setting. The choice is made on every read and not cached, so a change to either
 * input applies to the next lookup. Default arguments in the parameter classes copy unspecified
 * springs from a sibling, so each table only spells out what differs.
 */
package com.oplus.quickstep.utils

import com.android.common.util.AppFeatureUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

object RecentsAnimConstants {

    /**
     * Read fresh from AppFeatureUtils on every call. Every scene getter except exitRecent checks
     * it first, so when it returns true the layout setting is not read at all.
     */
    private fun cardFirstEnabled(): Boolean =
        AppFeatureUtils.enableLightInterruptCardFirstLaunch()

    ///// 上划多任务
    const val DEFAULT_TRANS_MIN_VISIBLE_CHANGE: Float = 10f /// 任务切换距离阈值
    // Getter forms for Kotlin callers; the JVM names keep clear of the property getters.
    @JvmStatic @JvmName("multiAppToRecentOf") fun getMultiAppToRecent(): SceneParams = multiAppToRecent
    @JvmStatic @JvmName("singleLaunchTaskOf") fun getSingleLaunchTask(): SceneParams = singleLaunchTask
    @JvmStatic @JvmName("multiLaunchTaskOf") fun getMultiLaunchTask(): SceneParams = multiLaunchTask
    @JvmStatic @JvmName("cardFirstNewTaskOf") fun getCardFirstNewTask(): SceneParams = cardFirstNewTask
    @JvmStatic @JvmName("exitRecentOf") fun getExitRecent(): SceneParams = exitRecent
    @JvmStatic @JvmName("tileToStackVelocityThresholdsOf") fun getTileToStackVelocityThresholds(): List<RecentInterruptAnimConfig.VelocityThreshold> = tileToStackVelocityThresholds

    /**
     * With card-first off, a stack layout selects Stack.multiAppToRecent and any other layout
     * falls through to Tile. For example, card-first false with isStackLayout() true yields a
     * window.common spring of stiffness 210.
     */
    @JvmStatic
    val multiAppToRecent: SceneParams
        get() = if (cardFirstEnabled()) CardFirst.multiAppToRecent else {
            when {
                CommonSettingsValueProxy.isStackLayout() -> Stack.multiAppToRecent
                else -> Tile.multiAppToRecent
            }
        }
    /**
     * These four tile-only values come straight from Tile, whatever the card-first flag or the
     * layout setting.
     */
    @JvmStatic
    val multiAppToRecentTileLayoutCardLeftDuration
        get() = Tile.CARD_LEFT_INTERPOLATOR_DURATION
    @JvmStatic
    val multiAppToRecentTileLayoutCardLeftStiffness
        get() = Tile.CARD_LEFT_INTERPOLATOR_STIFFNESS
    @JvmStatic
    val multiAppToRecentTileLayoutCardLeftDamping
        get() = Tile.CARD_LEFT_INTERPOLATOR_DAMPING
    @JvmStatic
    val multiAppToRecentMaxSwipeDuration
        get() = Tile.MAX_SWIPE_DURATION
    val tileToStackVelocityThresholds: List<RecentInterruptAnimConfig.VelocityThreshold> =
        listOf(
            RecentInterruptAnimConfig.VelocityThreshold(20000f, 350f),
            RecentInterruptAnimConfig.VelocityThreshold(15000f, 300f),
            RecentInterruptAnimConfig.VelocityThreshold(10000f, 220f),
            RecentInterruptAnimConfig.VelocityThreshold(5000f, 150f),
            RecentInterruptAnimConfig.VelocityThreshold(2000f, 100f),
            RecentInterruptAnimConfig.VelocityThreshold(1000f, 50f)
        )

    /**
     * Directly launch a task.
     *
     * Called new task -> stack
     * Called hidden task -> tile
     */
    @JvmStatic
    val singleLaunchTask: SceneParams
        get() = if (cardFirstEnabled()) CardFirst.singleLaunchTask else {
            if (CommonSettingsValueProxy.isStackLayout()) Stack.singleLaunchTask else Tile.singleLaunchTask
        }
    /**
     * Fixed at 300 whatever the flag or layout.
     */
    @JvmStatic
    val singleLaunchSnapToPageDurationMs
        get() = 300
    /**
     * Stay in the current window, launch the task(called multi-task).
     *
     * Called new task -> stack
     * Called hidden task -> tile
     */
    @JvmStatic
    val multiLaunchTask: SceneParams
        get() = if (cardFirstEnabled()) CardFirst.multiLaunchTask else {
            when {
                CommonSettingsValueProxy.isStackLayout() -> Stack.multiLaunchTask
                else -> Tile.multiLaunchTask
            }
        }

    @JvmStatic
    val multiLaunchSnapToPageDurationMs
        get() = 300

    // extra card come back
    const val CARD_FIRST_SNAP_TO_PAGE_DURATION_MS = 300

    /**
     * With card-first off this falls back to the same tables as multiLaunchTask, so the two
     * properties then return equal values. Only with the flag on is CardFirst.newTask used, whose
     * window spring has stiffness 280.
     */
    @JvmStatic
    val cardFirstNewTask: SceneParams
        get() = if (cardFirstEnabled()) CardFirst.newTask else {
            when {
                CommonSettingsValueProxy.isStackLayout() -> Stack.multiLaunchTask
                else -> Tile.multiLaunchTask
            }
        }
    /**
     * Always 300, even with card-first off.
     */
    @JvmStatic
    val cardFirstNewTaskSnapToPageDurationMs
        get() = CARD_FIRST_SNAP_TO_PAGE_DURATION_MS

    ///// 快速切换
    @JvmStatic
    val multiAppToRecentSnapToPageDurationMs: Int
        get() = if (cardFirstEnabled()) CARD_FIRST_SNAP_TO_PAGE_DURATION_MS else 340

    /**
     * An App exits and switches to the recent screen
     */
    @JvmStatic
    val exitRecent: SceneParams
        get() = if (CommonSettingsValueProxy.isStackLayout()) Stack.exitRecent else Tile.exitRecent

    /**
     * minVisibleChange defaults to 1 when omitted, so SpringParams(350f, 1f) carries a threshold
     * of 1 while SpringParams(350f, 1f, 0.001f) carries 0.001.
     */
    data class SpringParams(
        val stiffness: Float,
        val damping: Float,
        val minVisibleChange: Float = 1f
    )
    /**
     * width defaults to the common spring and minVisibleChange to DEFAULT. Only the
     * multiAppToRecent scenes in Tile and CardFirst give width its own spring.
     */
    data class WindowParams(
        val common: SpringParams,
        val width: SpringParams = common,
        val minVisibleChange: WindowMinVisibleChange = WindowMinVisibleChange.DEFAULT
    )
    /**
     * left and align both default to right, and adjacent to null. For example,
     * Tile.singleLaunchTask gives only right, so all three card springs are the same stiffness-350
     * spring and there is no adjacent one.
     */
    data class CardParams(
        val right: SpringParams,
        val left: SpringParams = right,
        val align: SpringParams = right,
        val adjacent: SpringParams? = null
    )
    /**
     * 任务切换距离阈值
     */
    data class WindowMinVisibleChange(
        val centerX: Float = 1f,
        val rectY: Float = 0f,
        val width: Float = 0f,
        val radius: Float = 0f,
    ) {
        companion object {
            /**
             * All defaults: a centerX threshold of 1 and zero for the other three fields.
             */
            val DEFAULT = WindowMinVisibleChange()
            /**
             * radius is omitted, so it stays 0.
             */
            val STACK_APP_TO_RECENT = WindowMinVisibleChange(
                centerX = 0.5f,
                rectY = 0.5f,
                width = 0.5f,
            )
            /**
             * Shared by Tile.multiAppToRecent and CardFirst.multiAppToRecent.
             */
            val TILE_APP_TO_RECENT = WindowMinVisibleChange(
                centerX = 1f,
                rectY = 1f,
                width = 0.2f,
                radius = 1f
            )
        }
    }
    /**
     * One complete scene as returned by the getters above. Being a data class, two scenes built
     * from equal springs compare equal.
     */
    data class SceneParams(
        val window: WindowParams,
        val card: CardParams,
        val scale: SpringParams
    )

    /**
     * Selected when card-first is off and the layout is not stack. The card-left and max-swipe
     * values are always read from here.
     */
    object Tile {
        const val CARD_LEFT_INTERPOLATOR_DURATION = 340
        const val CARD_LEFT_INTERPOLATOR_STIFFNESS = 50f
        const val CARD_LEFT_INTERPOLATOR_DAMPING = 1f
        /**
         * The only Long in these tables. Its 340 matches CARD_LEFT_INTERPOLATOR_DURATION, which is
         * held as an Int.
         */
        const val MAX_SWIPE_DURATION = 340L
        /**
         * Shared by exitRecent and both launch scenes below, so changing it moves all three at
         * once.
         */
        private val WINDOW_LAUNCH_TASK_PARAMS = SpringParams(350f, 1f)
        private val SCALE_LAUNCH_TASK_PARAMS = SpringParams(350f, 1f, 0.001f)

        /**
         * card.left is omitted here and so equals right, the stiffness-180 spring, while align
         * gets its own stiffness-1500 spring.
         */
        val multiAppToRecent = SceneParams(
            window = WindowParams(
                common = SpringParams(300f, 0.9f),
                width = SpringParams(300f, 0.9f, 0.001f),
                minVisibleChange = WindowMinVisibleChange.TILE_APP_TO_RECENT
            ),
            card = CardParams(
                right = SpringParams(180f, 1f, 0.001f),
                align = SpringParams(1500f, 1f, 0.001f),
                adjacent = SpringParams(800f, 1f, 0.001f)
            ),
            scale = SpringParams(300f, 0.9f, 0.001f)
        )
        /**
         * Differs from the launch scenes only in its card spring: stiffness 250 with threshold
         * 0.002.
         */
        val exitRecent = SceneParams(
            window = WindowParams(
                common = WINDOW_LAUNCH_TASK_PARAMS,
            ),
            card = CardParams(
                right = SpringParams(250f, 1f, 0.002f)
            ),
            scale = SCALE_LAUNCH_TASK_PARAMS
        )
        val singleLaunchTask = SceneParams(
            window = WindowParams(
                common = WINDOW_LAUNCH_TASK_PARAMS,
            ),
            card = CardParams(
                right = SpringParams(350f, 1f, 0.001f)
            ),
            scale = SCALE_LAUNCH_TASK_PARAMS
        )
        /**
         * Built from the same values as singleLaunchTask, so the two compare equal as data
         * classes.
         */
        val multiLaunchTask = SceneParams(
            window = WindowParams(
                common = WINDOW_LAUNCH_TASK_PARAMS,
            ),
            card = CardParams(
                right = SpringParams(350f, 1f, 0.001f)
            ),
            scale = SCALE_LAUNCH_TASK_PARAMS
        )
    }

    /**
     * Selected when card-first is off and isStackLayout() is true. exitRecent also uses it
     * whenever the layout is stack, whatever the flag.
     */
    object Stack {
        private val SPRING_350 = SpringParams(350f, 1f)
        private val SCALE_350 = SpringParams(350f, 1f, 0.002f)
        /**
         * left is set to 320 but align is not, so align takes the right spring: stiffness 160 with
         * the default threshold of 1.
         */
        val multiAppToRecent = SceneParams(
            window = WindowParams(
                common = SpringParams(210f, 1f, 0.5f),
                minVisibleChange = WindowMinVisibleChange.STACK_APP_TO_RECENT
            ),
            card = CardParams(
                right = SpringParams(160f, 1f),
                left = SpringParams(320f, 1f, 0.5f),
                adjacent = SpringParams(1000f, 1f, 0.01f)
            ),
            scale = SpringParams(210f, 1f, 0.002f)
        )
        val exitRecent = SceneParams(
            window = WindowParams(
                common = SPRING_350,
            ),
            card = CardParams(
                right = SpringParams(300f, 1f, 0.002f)
            ),
            scale = SCALE_350
        )
        /**
         * Both launch scenes use SPRING_350 for window and card and SCALE_350 for scale, so they
         * are equal.
         */
        val singleLaunchTask = SceneParams(
            window = WindowParams(
                common = SPRING_350,
            ),
            card = CardParams(
                right = SPRING_350
            ),
            scale = SCALE_350
        )

        val multiLaunchTask = SceneParams(
            window = WindowParams(
                common = SPRING_350,
            ),
            card = CardParams(
                right = SPRING_350
            ),
            scale = SCALE_350
        )
    }

    /**
     * Read only while cardFirstEnabled() is true, and never for exitRecent.
     */
    object CardFirst {
        private val WINDOW_LAUNCH_TASK_PARAMS = SpringParams(600f, 1f)
        private val SCALE_LAUNCH_TASK_PARAMS = SpringParams(600f, 1f, 0.001f)

        val multiAppToRecent = SceneParams(
            window = WindowParams(
                common = SpringParams(700f, 1f),
                width = SpringParams(700f, 1f, 0.001f),
                minVisibleChange = WindowMinVisibleChange.TILE_APP_TO_RECENT
            ),
            card = CardParams(
                right = SpringParams(180f, 1f, 0.001f),
                align = SpringParams(1500f, 1f, 0.001f),
                adjacent = SpringParams(800f, 1f, 0.001f)
            ),
            scale = SpringParams(700f, 1f, 0.001f)
        )

        /**
         * Its inline window and scale springs equal WINDOW_LAUNCH_TASK_PARAMS and
         * SCALE_LAUNCH_TASK_PARAMS. Its card spring is stiffness 600, where multiLaunchTask keeps
         * 350.
         */
        val singleLaunchTask = SceneParams(
            window = WindowParams(
                common = SpringParams(600f, 1f),
            ),
            card = CardParams(
                right = SpringParams(600f, 1f, 0.001f)
            ),
            scale = SpringParams(600f, 1f, 0.001f)
        )

        val multiLaunchTask = SceneParams(
            window = WindowParams(
                common = WINDOW_LAUNCH_TASK_PARAMS,
            ),
            card = CardParams(
                right = SpringParams(350f, 1f, 0.001f)
            ),
            scale = SCALE_LAUNCH_TASK_PARAMS
        )

        /**
         * The window spring, stiffness 280, is softer than the 600 used by the other CardFirst
         * launch scenes. The card and scale springs match multiLaunchTask.
         */
        val newTask = SceneParams(
                window = WindowParams(
                common = SpringParams(280f, 1f),
            ),
            card = CardParams(
                right = SpringParams(350f, 1f, 0.001f)
            ),
            scale = SCALE_LAUNCH_TASK_PARAMS
        )
    }
}
