/*
 * Supplies spring settings for recents animations. Each AnimationScene object picks one set of
 * scene parameters from RecentsAnimConstants. It derives SpringConfig values and window AnimParams
 * from that set through getters, so every access rereads the constants. InterruptSceneSet pairs an
 * app-to-recents scene with a launch-task scene for the multi or single case.
 * getTileToStackSpringConfig builds a config from a fling flag and a velocity.
 */
package com.oplus.quickstep.anim.recents

import com.android.quickstep.util.animation.AnimParamProvider.AnimParams
import com.oplus.quickstep.utils.RecentsAnimConstants
import com.oplus.quickstep.utils.RecentsAnimConstants.SceneParams
import com.oplus.quickstep.utils.RecentsAnimConstants.SpringParams
import com.oplus.quickstep.utils.RecentsAnimConstants.WindowParams

object RecentInterruptAnimConfig {

    @JvmStatic
    fun getTileToStackSpringConfig(velocityPxPerS: Float, fling: Boolean): SpringConfig {
        // A fling gets a much stiffer spring, 10000 instead of 1500, and the damping ratio below
        // is fixed at 1.
        val stiffness =
            if (fling) 10000f else 1500f
        // 取第一个低于当前速度的阈值，找不到时使用固定的最小可见系数
        val threshold = RecentsAnimConstants.getTileToStackVelocityThresholds().firstOrNull {
            // The comparison is strict and scans in list order, so the order of the list decides
            // the match. For example, with thresholds 3000 then 1000 and a velocity of 2000, the
            // 3000 entry fails and the 1000 entry supplies minVisibleChange. At exactly 1000
            // neither entry matches, so 10 is used.
            velocityPxPerS > it.velocityThreshold
        }
        val minimumVisibleChange = threshold?.minVisibleChange ?: 10f
        return SpringConfig(stiffness, 1f, minimumVisibleChange)
    }

    data class VelocityThreshold(
        val velocityThreshold: Float,
        val minVisibleChange: Float
    )

    /**
     * The defaults are stiffness 200, damping ratio 1 and no minimum visible change, and DEFAULT
     * holds exactly these values.
     */
    data class SpringConfig(
        val stiffness: Float = 200f,
        val dampingRatio: Float = 1f,
        val minimumVisibleChange: Float? = null
    ) {
        companion object {
            val DEFAULT = SpringConfig()

            /**
             * Copies stiffness, damping and minVisibleChange field for field from the spring
             * parameters in the constants.
             */
            fun from(params: SpringParams): SpringConfig {
                return SpringConfig(
                    params.stiffness,
                    params.damping,
                    params.minVisibleChange
                )
            }
        }
    }

    sealed class AnimationScene {
        abstract val sceneParams: SceneParams

        /**
         * A new AnimParams is built from the scene's window parameters on each access.
         */
        val windowAnimParams: AnimParams
            get() = toAnimParams(sceneParams.window)

        /**
         * The default card spring uses the right-hand card parameters.
         */
        open val springConfig: SpringConfig
            get() = SpringConfig.from(sceneParams.card.right)

        val alignConfig: SpringConfig
            get() = SpringConfig.from(sceneParams.card.align)

        val scaleSpringConfig: SpringConfig
            get() = SpringConfig.from(sceneParams.scale)

        /**
         * Cards at or after firstResentTaskIndex use the right parameters, and earlier cards use
         * the left. For example, with firstResentTaskIndex 3, index 3 gets right and index 2 gets
         * left.
         */
        open fun getCardSpringConfig(index: Int, firstResentTaskIndex: Int): SpringConfig {
            return SpringConfig.from(
                sceneParams.card.let {
                    if (index >= firstResentTaskIndex) it.right else it.left
                }
            )
        }

        /*从应用上卡片*/
        object AppToRecent : AnimationScene() {
            /**
             * AppToRecent, MultiAppToRecent, SingleAppToRecent and both adjacent scenes all read
             * getMultiAppToRecent, so they share the same scene parameters.
             */
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiAppToRecent()
        }

        /**
         * 默认配置，多app退卡片
         */
        object Default : AnimationScene() {
            /**
             * Default, MultiLaunchTask and LaunchTask all read getMultiLaunchTask, so their
             * configs are the same.
             */
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiLaunchTask()

        }

        /**
         * 退到最近
         */
        object ExitRecent : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getExitRecent()
        }

        /*多任务态退卡片*/
        object MultiLaunchTask : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiLaunchTask()

        }

        /*多任务态退卡片*/
        object LaunchTask : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiLaunchTask()
        }

        /*单任务态退卡片*/
        object SingleLaunchTask : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getSingleLaunchTask()
        }

        /*多任务态上卡片*/
        object MultiAppToRecent : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiAppToRecent()
        }

        /*单任务态上卡片*/
        object SingleAppToRecent : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiAppToRecent()
        }

        /*首任务是卡片上卡片*/
        object CardFirstNewTask : AnimationScene() {
            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getCardFirstNewTask()
        }

        /**
         * 从应用上卡片，相邻卡片的动效配置
         */
        object MultiAppToRecentAdjacent : AnimationScene() {

            /**
             * When adjacent parameters exist, they apply to every card whatever its index.
             * Otherwise the base class's left/right split by index applies.
             */
            override fun getCardSpringConfig(index: Int, firstResentTaskIndex: Int): SpringConfig {
                val params = sceneParams.card.adjacent
                return if (params != null) {
                    SpringConfig.from(params)
                } else {
                    super.getCardSpringConfig(index, firstResentTaskIndex)
                }
            }

            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiAppToRecent()

            /**
             * Uses the same fallback as getCardSpringConfig: adjacent parameters if present,
             * otherwise the right-hand card parameters.
             */
            override val springConfig: SpringConfig
                get() {
                    val params = sceneParams.card.adjacent
                    return if (params != null) {
                        SpringConfig.from(params)
                    } else {
                        super.springConfig
                    }
                }
        }

        /**
         * 从应用上卡片，相邻卡片的动效配置
         */
        object AppToRecentsAdjacent : AnimationScene() {

            /**
             * Delegates to MultiAppToRecentAdjacent, and because both objects read the same scene
             * parameters, the result matches that object's result.
             */
            override fun getCardSpringConfig(index: Int, firstResentTaskIndex: Int): SpringConfig {
                return MultiAppToRecentAdjacent.getCardSpringConfig(index, firstResentTaskIndex)
            }

            override val sceneParams: SceneParams
                get() = RecentsAnimConstants.getMultiAppToRecent()

            override val springConfig: SpringConfig
                get() = MultiAppToRecentAdjacent.springConfig
        }
    }

    sealed class InterruptSceneSet {
        abstract val appToRecent: AnimationScene

        abstract val launchTask: AnimationScene

        object Multi : InterruptSceneSet() {
            /**
             * These overrides narrow the property types to the concrete scene objects, so code
             * holding Multi or Single gets them without casts.
             */
            override val appToRecent: AnimationScene.MultiAppToRecent
                get() = AnimationScene.MultiAppToRecent
            override val launchTask: AnimationScene.MultiLaunchTask
                get() = AnimationScene.MultiLaunchTask
        }

        object Single : InterruptSceneSet() {
            override val appToRecent: AnimationScene.SingleAppToRecent
                get() = AnimationScene.SingleAppToRecent
            override val launchTask: AnimationScene.SingleLaunchTask
                get() = AnimationScene.SingleLaunchTask
        }

        companion object {
            @JvmStatic
            fun get(isMultiInterrupt: Boolean): InterruptSceneSet {
                // Passing true selects Multi and passing false selects Single.
                return if (isMultiInterrupt) Multi else Single
            }
        }
    }

    private fun toAnimParams(windowParams: WindowParams): AnimParams {
        // 宽度使用独立的弹簧参数，其余属性共用通用弹簧参数
        val common = floatArrayOf(windowParams.common.stiffness, windowParams.common.damping)
        val width = floatArrayOf(windowParams.width.stiffness, windowParams.width.damping)
        // The width pair fills the third of the six spring slots, and the same common array
        // instance fills the other five. These are followed by 0L and the four minimum visible
        // change values for centerX, rectY, width and radius, in that order.
        return AnimParams(
            common,
            common,
            width,
            common,
            common,
            common,
            0L,
            windowParams.minVisibleChange.centerX,
            windowParams.minVisibleChange.rectY,
            windowParams.minVisibleChange.width,
            windowParams.minVisibleChange.radius
        )
    }
}
