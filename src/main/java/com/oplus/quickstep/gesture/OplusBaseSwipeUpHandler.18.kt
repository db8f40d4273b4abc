package com.oplus.quickstep.gesture

import android.annotation.SuppressLint
import android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
import android.view.Display
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "DEPRECATION", "DeprecatedCallableAddReplaceWith")
abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
        S : BaseState<S>
    >(
) : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    /**
     * Whether the calling app can support rapid reaction entry.
     * */
    private var canSupportedRapidReaction:Boolean? = null
    private var isInSplitScreenMode: Boolean? = null
    /**
     * The hash code makes log lines from different handler instances distinguishable.
     */
    val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"
    private val rvPageScrollTimeOutRunnable: Runnable

    internal fun clearRvPageScrollTimeoutRunnable(){
        // Removes the pending page-scroll timeout from the main handler so it does not run after
        // it is no longer wanted.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(rvPageScrollTimeOutRunnable)
    }

    internal fun attachRecentsToAppWindowForTileCardFirst() {
        mAnimationFactory?.setRecentsAttachedToAppWindow(
            true /* attached */,
            false /* animate */
        )
    }

    // oplus add start
    @SuppressLint("RestrictedApi")
    open fun canSupportedRapidReaction(): Boolean {
        // Only flip devices can use rapid reaction; every other device returns false before
        // anything is logged or the gesture state is touched.
        if (!AppFeatureUtils.isFlipDevice) return false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "canSupportedRapidReaction: " + mGestureState.runningTask?.topTask?.baseActivity?.flattenToShortString()
            )
        }
        // 与手势切换做兼容
        if (mGestureState is OplusGestureState && (mGestureState as OplusGestureState).continueLastGesture) {
            return (mGestureState as OplusGestureState).isSupportFloatingWindow
        }
        // Resets the gesture-state flag to false before evaluating, so a stale true from an
        // earlier check is not seen while the conditions below are read.
        updateGestureState(
            0,
            false
        )
        // A display id of INVALID_DISPLAY also counts as the default display, so a task with no
        // display set still qualifies.
        val isHome =
            (mGestureState.runningTask?.topTask?.displayId == Display.INVALID_DISPLAY || mGestureState.runningTask?.topTask?.displayId == Display.DEFAULT_DISPLAY)
        val splitScreenInfoProvider = MultiWindowManager.getSplitScreenInfoProvider()
        val isInPocketStudioSplitScreen =
            splitScreenInfoProvider.isSystemSupportPSSplitScreen && splitScreenInfoProvider.isInSplitScreenMode(
                mActivity?.displayId,
                false
            )

        val isMultiWindow =
            mGestureState.runningTask?.topTask?.configuration?.windowConfiguration?.windowingMode == WINDOWING_MODE_MULTI_WINDOW
        val canSupportedRapidReaction =
            !AppFeatureUtils.isLightWeightOS && isInSplitScreenMode() != true   // 是否在分屏模式下
                    && mGestureState.runningTask != null
                    && isHome // 任务在默认显示屏上
                    && !isInPocketStudioSplitScreen // 在口袋分身分屏下
                    // 是否支持 zoom window 模式
                    && RapidReactionUtils.isSupportZoomWindowMode && (!isMultiWindow || !ScreenUtils.isFoldScreenExpanded())
                    && !RapidReactionUtils.inSingleHandMode()  // 不支持一手模式
                    && !PocketStudioLocal.hasEmbeddedTask(
                mGestureState.runningTask?.topTask?.baseIntent
            )  // 是否是口袋 分身
        // The final result is written back into the gesture state, and the same value is returned.
        updateGestureState(
            0,
            canSupportedRapidReaction
        )
        return canSupportedRapidReaction
    }

    // oplus add end

}
