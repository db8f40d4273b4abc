/*
 * Interpolates the launcher content's scale, alpha, depth and blur for the swipe-up gesture.
 * Values run from a start snapshot (mInitParam) toward the resting state (scale 1, alpha 1, depth
 * and blur 0), or back toward the hidden state when reversing. copyFromLastParam seeds the
 * snapshot, the getter methods write each result into mContentAnimParam, and setReversing
 * re-snapshots those live values before the direction flips. Subclasses apply the values through
 * update, updateScale and updateBlur. The companion decides whether the animation targets the
 * workspace or the drag layer.
 */
package com.oplus.quickstep.anim

import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.OplusAnimManager

/**
 * 上滑过程中 Launcher 内容的动画，计算 scale、alpha、blur、depth 等参数
 */
abstract class AbsLauncherContentAnim(private val mLauncher: Launcher) {
    /**
     * Start values for every interpolation; written only by copyFromLastParam and setReversing.
     */
    var mInitParam: LauncherContentAnimParam = LauncherContentAnimParam()
    /**
     * Latest computed values, reused and overwritten on each getter call, so a held reference
     * changes under the caller.
     */
    private var mContentAnimParam: LauncherContentAnimParam = LauncherContentAnimParam()
    /**
     * The setter mirrors the flag into TaskbarUtils.isRecentReverseScene so taskbar code reads the
     * same state; once setReversing(true) sets it, only setReverseSceneState can clear it.
     */
    var mIsRecentReverseScene: Boolean = false
        set(value) {
            field = value
            TaskbarUtils.isRecentReverseScene = value
        }

    /**
     * Chooses the direction of every mapping below and is flipped through setReversing.
     */
    var mIsReversing: Boolean = false
    val contentAnimParam: LauncherContentAnimParam
        get() {
            return mContentAnimParam
        }

    init {
        //squash motion first
        val myRecentsScroller = (mLauncher.getOverviewPanel<RecentsView<*, *>>()).scroller
        // Stops any fling still running in the recents scroller so it cannot move content while
        // this animation drives it.
        myRecentsScroller.forceFinished(true)
    }

    /**
     * init param
     */
    fun copyFromLastParam(lastParam: LauncherContentAnimParam?) {
        // With no previous values, the start is the hidden state (alpha 0, scale MIN_SCALE, depth
        // and blur 1), so the forward run goes from fully hidden to rest.
        if (lastParam == null) {
            LogUtils.d(TAG, "Copy from null param")
            mInitParam.alpha = 0F
            mInitParam.scale = MIN_SCALE
            mInitParam.depth = 1F
            mInitParam.blur = 1F
            return
        }
        mInitParam.alpha = lastParam.alpha
        mInitParam.scale = lastParam.scale
        mInitParam.depth = lastParam.depth
        mInitParam.blur = lastParam.blur
        LogUtils.d(TAG, "copyFromLastParam, $mInitParam")
    }

    /**
     * Forward maps progress from the start alpha to 1, while reverse maps it from 0 to the start
     * alpha; with start 0.4 and progress 0.5, forward gives 0.7 and reverse gives 0.2.
     */
    fun getAnimParamAlpha(progress: Float): Float {
        val result =
            if (mIsReversing) Utilities.mapRange(progress, 0f, mInitParam.alpha) else Utilities.mapRange(
                    progress, mInitParam.alpha, 1F
                )
        mContentAnimParam.alpha = result
        return result
    }

    /**
     * Forward lowers blur from its start value to 0, and reverse maps from 1 down to the start
     * value; the result is clamped to 0..1 for overshooting progress, e.g. start 0.6 at progress
     * 0.25 forward gives 0.45.
     */
    fun getAnimParamBlur(progress: Float): Float {
        val result =
            if (mIsReversing) Utilities.boundToRange(
                    Utilities.mapRange(progress, 1F, mInitParam.blur), 0F, 1F
                ) else Utilities.boundToRange(
                    Utilities.mapRange(progress, mInitParam.blur, 0f), 0F, 1F
                )
        mContentAnimParam.blur = result
        return result
    }

    /**
     * Left unclamped, so progress past 0..1 can push scale above 1 or below MIN_SCALE; start 0.9
     * at progress 0.5 forward gives 0.95.
     */
    fun getAnimParamScale(progress: Float): Float {
        val result =
            if (mIsReversing) Utilities.mapRange(progress, MIN_SCALE, mInitParam.scale) else Utilities.mapRange(
                    progress, mInitParam.scale, 1F
                )
        mContentAnimParam.scale = result
        return result
    }

    /**
     * Uses the same formulas as the single getters plus depth, which is clamped like blur, and
     * writes all four results at once.
     */
    fun getAnimParams(progress: Float): LauncherContentAnimParam {
        val result4Scale =
            if (mIsReversing) Utilities.mapRange(progress, MIN_SCALE, mInitParam.scale) else Utilities.mapRange(
                progress, mInitParam.scale, 1F
            )
        val result4Alpha =
            if (mIsReversing) Utilities.mapRange(progress, 0f, mInitParam.alpha) else Utilities.mapRange(
                    progress, mInitParam.alpha, 1F
                )
        val result4Depth =
            if (mIsReversing) Utilities.boundToRange(
                    Utilities.mapRange(progress, 1F, mInitParam.depth), 0F, 1F
                ) else Utilities.boundToRange(
                    Utilities.mapRange(progress, mInitParam.depth, 0f), 0F, 1F
                )
        val result4Blur =
            if (mIsReversing) Utilities.boundToRange(
                    Utilities.mapRange(progress, 1F, mInitParam.blur), 0F, 1F
                ) else Utilities.boundToRange(
                    Utilities.mapRange(progress, mInitParam.blur, 0f), 0F, 1F
                )
        mContentAnimParam.scale = result4Scale
        mContentAnimParam.alpha = result4Alpha
        mContentAnimParam.depth = result4Depth
        mContentAnimParam.blur = result4Blur
        // Mirrors the results into the shared companion holder; no other method here writes that
        // holder.
        mCurrentContentAnimParam.scale = mContentAnimParam.scale
        mCurrentContentAnimParam.alpha = mContentAnimParam.alpha
        mCurrentContentAnimParam.depth = mContentAnimParam.depth
        mCurrentContentAnimParam.blur = mContentAnimParam.blur
        return mContentAnimParam
    }

    fun setReverseSceneState(reverseScene: Boolean) {
        LogUtils.d(TAG, "setReverseSceneState, reverseScene = $reverseScene")
        mIsRecentReverseScene = reverseScene
    }


    /**
     * After the snapshot, the reverse mappings return exactly the current values at progress 1 and
     * the hidden values at progress 0.
     */
    open fun setReversing(reversing: Boolean) {
        mIsReversing = reversing
        if (reversing) {
            mIsRecentReverseScene = true
        }
        mInitParam.scale = mContentAnimParam.scale
        mInitParam.alpha = mContentAnimParam.alpha
        mInitParam.depth = mContentAnimParam.depth
        mInitParam.blur = mContentAnimParam.blur
        LogUtils.d(TAG, "Reversing occur, mInitParam = $mInitParam")
    }


    /**
     * 刷新Launcher Container动画
     *
     * @param progress              progress (0~1)
     * @param reverseGestureAnimator 是否反向动画
     */
    abstract fun update(progress: Float, reverseGestureAnimator: Boolean)
    abstract fun createAnimatorListener(): NullableAnimatorListenerAdapter?
    abstract fun updateScale(progress: Float)
    abstract fun updateBlur(progress: Float)


    /**
     * Mutable value holder whose defaults, also restored by reset, are the resting state: fully
     * visible, unscaled, no blur or depth.
     */
    class LauncherContentAnimParam {
        var alpha = 1.0f
        var scale = 1.0f
        var blur = 0.0f
        var depth = 0.0f
        fun reset() {
            this.alpha = 1.0f
            this.scale = 1.0f
            this.blur = 0.0f
            this.depth = 0.0f
        }

        override fun toString(): String {
            return "scale = " + scale + ", alpha = " + alpha + ", depth = " + depth + ", blur = " + blur + ""
        }
    }

    companion object {
        private const val TAG: String = "AbsLauncherContentAnim"
        const val MIN_SCALE = 0.9f
        /**
         * One instance shared by every subclass instance, holding the latest values from
         * getAnimParams.
         */
        val mCurrentContentAnimParam: LauncherContentAnimParam = LauncherContentAnimParam()

        /**
         * Without a taskbar the answer is DRAGLAYER. With a non-transient taskbar it is also
         * DRAGLAYER when the taskbar is stashed manually, or when the swiped-up package is the
         * quick search box and icon alignment is exactly 1. Disabled icon animation, or a
         * file-manager global drag under gesture navigation, also gives DRAGLAYER. Every other
         * case gives WORKSPACE.
         */
        @JvmStatic
        fun getLauncherContentAnimType(): LauncherContentAnimType {
            if (TaskbarStateUtils.isTaskbarPresent()) {
                if (!TaskbarUtils.isTransientTaskbar()) {
                    // A missing controller yields null here, so isCurWorkspace is false.
                    val alignment = TaskbarUtils.getTaskbarLauncherStateController()?.getIconAlignment()?.value
                    val isCurWorkspace = alignment == 1f
                    val swipingUpActivityPkg =
                        OplusAnimManager.getAnimController().swipingUpActivityPkg
                    val isQuickSearchBoxPkg =
                        OplusSpecialListHelper.getInstance().isQuickSearchBoxPkgUnchecked(
                            swipingUpActivityPkg
                        )
                    if (TaskbarStateUtils.isTaskbarStashedInAppManually() || (isQuickSearchBoxPkg && isCurWorkspace)) {
                        return LauncherContentAnimType.DRAGLAYER
                    }
                }
                if (LauncherAnimConfig.isDisableIconAnim() || (ShortcutAnimationHelper.isFileManagerGlobalDragging() && ShortcutAnimationHelper.isGestureNavBar())) {
                    return LauncherContentAnimType.DRAGLAYER
                }
                return LauncherContentAnimType.WORKSPACE
            } else {
                return LauncherContentAnimType.DRAGLAYER
            }
        }

        @JvmStatic
        fun isWorkspaceContentAnim(): Boolean {
            return getLauncherContentAnimType() == LauncherContentAnimType.WORKSPACE
        }
    }
}
