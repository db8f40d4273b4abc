package com.android.quickstep.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewDebug
import com.android.launcher3.LauncherAppState
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.TaskSizeRecorder
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ClickUtils
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.RecentsViewAnimUtil

open class OplusTaskViewImpl @JvmOverloads constructor(
        context: Context,
        defStyle: Int = 0
) : TaskView(context, null, defStyle), View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {

    /**
     * Initialization is not synchronized, so the first access must not race with other threads.
     */
    private val mLockManager: OplusLockManager by lazy(LazyThreadSafetyMode.NONE) {
        OplusLockManager.getInstance()
    }

    private val mIconDefaultSize: Int

    private var mPackageNameCalendar: List<String>
    private var mPackageNameAlarm: List<String>

    @ViewDebug.ExportedProperty(category = "launcher")
    private var dispatchDrawVisible = false

    @Volatile
    private var appIconAlarmClock: Drawable? = null

    @Volatile
    private var appIconCalendar: Drawable? = null


    // Click handling of the task menu button.
    private fun createMenuBtnOnClickListenerAction(
            taskView: OplusTaskViewImpl,
            v: View?,
    ) {
        // Repeated taps within the fast-click window are ignored.
        if (ClickUtils.isFastClick()) {
            LogUtils.d("OplusTaskView", "onClick(), isFastClick, return.")
            return
        }

        // The current page is recomputed first, so the current-page check below compares against
        // the page nearest the center.
        if (com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy.isStackLayout()) {
            val recentsViewTmp = taskView.getRecentsView()
            if (recentsViewTmp is OplusRecentsViewImpl<*, *>) {
                recentsViewTmp.updateCurrentPageAsPageNearestToCenter()
            }
        }

        val swipeUpHandler = taskView.getRecentsView()?.getOplusSwipeUpHandler()
        // This is false when there is no handler or state callback, because null == false is
        // false. So a missing handler never defers the menu.
        val isHandlerValid: Boolean = swipeUpHandler?.getStateCallback()
                ?.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED) == false

        if (CommonSettingsValueProxy.isStackLayout()) {
            val currentPageTaskView = taskView.getRecentsView()?.currentPageTaskView
            // In the stack layout, tapping the menu of a task that is not on the current page acts
            // as a plain click on the task. No menu is shown.
            if (currentPageTaskView != taskView) {
                LogUtils.i("OplusTaskView", "menuBtn onClick: task is not in current page, return")
                taskView.performClick()
                return
            }
        }

        LogUtils.i("OplusTaskView", "menuBtn onClick: isScrolling=" + taskView.getRecentsView()?.getScroller()?.isInFling() + ", isHandlerValid = " + isHandlerValid)

        // While the recents animation runs and the swipe-up handler is still live, the menu is
        // deferred until the handler reaches STATE_HANDLER_INVALIDATED. It runs once, and this
        // click does nothing else.
        if (RecentsViewAnimUtil.isRecentsAnimationRunning && isHandlerValid) {
            swipeUpHandler?.getStateCallback()?.runOnceAtState(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED) {
                taskView.showTaskMenu(taskView.mIconView)
            }
            return
        }

        // During a fling, the menu is handed to the recents view as a pending runner instead of
        // being shown mid-scroll.
        if ((taskView.getRecentsView()?.getScroller()?.isInFling() == true)
                && taskView.getRecentsView() is OplusRecentsViewImpl<*, *>
        ) {
            (taskView.getRecentsView() as OplusRecentsViewImpl<*, *>).setShowTaskMenuRunner {
                taskView.showTaskMenu(taskView.mIconView)
            }
            return
        }

        taskView.showTaskMenu(taskView.mIconView)

    }

    private fun dumpProperties(): String {
        val sb = StringBuilder()
        // The detailed dump is built and logged only when info logging is on. Otherwise only a
        // short summary is returned.
        if (LogUtils.isLoggableInfo()) {
            sb.run {
                append("task=").run {
                    append(mTask?.simpleDesc())
                    append(" dispatchDrawVisible=").append(dispatchDrawVisible)
                    append(" alpha=").append(alpha)
                    append(" scale=[scaleX=").append(scaleX).append(", scaleY=").append(scaleY).append("],")
                    append(" transXY=[").append(translationX).append(", ").append(translationY).append("],")
                    append(" transX={").append(printTranslationX()).append("}")
                    append(" transY={").append(printTranslationY()).append("}\n")
                    append(" {").append(printMultiAlpha()).append("}}")
                }
            }
            return sb.toString().also {
                LogUtils.d("OplusTaskView", "dumpProperties: $it")
            }
        } else {
            sb.run {
                append("task=").append(mTask?.key?.id)
                append(" dispatchDrawVisible=").append(dispatchDrawVisible)
                append(" alpha=").append(alpha)
                append(" dimAlpha=").append(mSnapshotView.dimAlpha)
            }
        }

        return sb.toString()
    }

    // Result is rounded to one decimal place.
    private fun getCurveAlphaForCurveInterpolation(curveInterpolation: Float, minAlpha: Float): Float {
        // Scales curveInterpolation from [0,1] to [minAlpha,1], then rounds to tenths with rint,
        // which rounds halves to even. For minAlpha 0.3 and curveInterpolation 0.5, 0.65 becomes
        // 6.5, which rounds to 6, giving 0.6.
        return Math.rint((10F * (minAlpha + ((1F - minAlpha) * curveInterpolation))).toDouble()).toFloat() / 10F
    }

    private fun getAppIcon(pkg: String) {
        val iconCache = LauncherAppState.getInstance(mContext).iconCache
        if (mPackageNameAlarm.contains(pkg)) {
            // The alarm icon is loaded only while no icon is cached, so later calls reuse it. The
            // calendar branch below does the same.
            if (appIconAlarmClock == null) {
                setAppIconAlarmClock(iconCache.sOPlusIconCacheExtV2.loadFancyIconForRecent(pkg, mIconDefaultSize, mIconDefaultSize))
                LogUtils.i("OplusTaskView", "getAppIcon dynamic alarmclock icon pkg=$pkg appIconAlarmClock=${appIconAlarmClock?.hashCode() ?: 0}")
            }
        } else if (mPackageNameCalendar.contains(pkg) && appIconCalendar == null) {
            setAppIconCalendar(iconCache.sOPlusIconCacheExtV2.loadFancyIconForRecent(pkg, mIconDefaultSize, mIconDefaultSize))
            LogUtils.i("OplusTaskView", "getAppIcon dynamic calendar icon pkg=$pkg appIconAlarmClock=${appIconCalendar?.hashCode() ?: 0}")
        }
    }

    private fun adjustWidthByRealBounds(taskId: Int?, defaultWidth: Int, defaultHeight: Int): Pair<Int, Int> {
        // A null taskId or a missing recorded ratio keeps the default size.
        val ratio = taskId?.let { TaskSizeRecorder.getSizeRatio(it) } ?: return Pair(defaultWidth, defaultHeight)
        // The width comes from the height left after the thumbnail top margin, times the ratio,
        // truncated. For height 1000, margin 100 and ratio 0.5, the width is 450.
        return Pair(((defaultHeight - mActivity.deviceProfile.overview().overviewTaskThumbnailTopMarginPx) * ratio).toInt(), defaultHeight)
    }
}
