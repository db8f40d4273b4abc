/*
 * Decides whether a taskbar icon may be dragged into split screen or a floating window, and shows
 * a short tooltip explaining the refusal when it may not. isSupportDrag drives the check: it reads
 * the visible tasks (running tasks that also appear in the system's top-app list), compares each
 * task's package and user with the icon, asks the multi-window provider and the zoom-window
 * manager what the app supports, and finally checks the running split-task ids. Tooltips live in a
 * shared array keyed by tooltip type, so only one of each type shows at a time, and they can all
 * be dismissed together.
 */
package com.android.launcher3.taskbar.splitscreen

import android.app.ActivityManager.RunningTaskInfo
import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.TopTaskTracker
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.app.OplusAppInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.systemui.shared.system.OplusBaseTask
import com.oplus.zoomwindow.OplusZoomWindowManager

object SplitScreenUtils {
    private const val TAG = "PocketStudioSplitScreenUtils"

    /**
     * Holds at most one showing tooltip per tooltip type; every read and write synchronizes on the
     * array itself, and a null value means the slot is free.
     */
    private val showingToolTips = SparseArray<COUIToolTips?>()

    @JvmStatic
    private fun getOplusAppInfo(taskId: Int): OplusAppInfo? {
        val allTopAppInfos = OplusActivityManager().allTopAppInfos
        // Returns null both when the top-app list is null and when no entry has this task id.
        return allTopAppInfos?.firstOrNull { it.taskId == taskId }
    }

    @JvmStatic
    fun getVisibleTasks(): List<RunningTaskInfo> {
        // Asks for at most 6 running tasks, then keeps only those whose task id also appears in
        // the top-app list; a null top-app list yields an empty result.
        val tasks =
            ActivityManagerWrapper.getInstance().getRunningTasks(true, 6)
        val topAppInfo = OplusActivityManager().allTopAppInfos
        val values = topAppInfo?.map { it.taskId } ?: emptyList()
        return tasks.filter { values.contains(it.taskId) }
    }

    @JvmStatic
    fun isEmbeddedTask(intent: Intent): Boolean {
        // An intent carrying this extra set to true counts as embedded without consulting
        // PocketStudioLocal.
        if (intent.getBooleanExtra("isSplitScreenCombination", false)) {
            return true
        }
        return PocketStudioLocal.isEmbeddedTask(intent)
    }

    @JvmStatic
    private fun isSupportZoomWindow(
        component: ComponentName?, packageName: String?,
        userId: Int, bundle: Bundle?
    ): Boolean {
        // A match on this exact component returns false before the zoom-window manager is asked.
        if (component != null && component == ComponentName(
                "com.oplus.safecenter",
                "com.oplus.safecenter.privacy.view.space.AppHideLauncherActivity"
            )
        ) {
            return false
        }
        // A null package or a null bundle means no zoom support; isSupportDrag passes a null
        // bundle whenever the item has no intent.
        if (packageName != null && bundle != null) {
            // The return inside runCatching exits the function directly with the manager's answer;
            // only when the call throws does the chain log the error and fall back to false.
            return runCatching {
                return OplusZoomWindowManager.getInstance().isSupportZoomMode(
                    packageName,
                    userId,
                    "com.android.launcher",
                    bundle
                )
            }
                .onFailure { LogUtils.e(TAG, "isSupportZoomWindow e:$it") }
                .getOrDefault(false)
        }
        return false
    }

    @JvmStatic
    fun isNativeSplitScreen(
        context: Context,
        tasks: List<RunningTaskInfo>,
        iconComponentName: ComponentName?
    ): Boolean {
        // Throws if the tracker returns null split ids. A null iconComponentName has no package,
        // so it matches no task that has one.
        val splitTaskIds =
            TopTaskTracker.INSTANCE.get(context).getRunningSplitTaskIds()!!
        // With no running split tasks the loop is skipped and the result is false; otherwise the
        // first task whose package equals the icon's, whose id is in the split set and whose app
        // does not allow multiple instances makes it true.
        if (splitTaskIds.isNotEmpty()) {
            for (task in tasks) {
                // Prefers the base intent's component package and falls back to the base
                // activity's package when either link is null.
                val packageName =
                    task.baseIntent?.getComponent()?.packageName ?: task.baseActivity?.packageName
                if (TextUtils.equals(
                        iconComponentName?.packageName,
                        packageName
                    ) && splitTaskIds.contains(task.taskId) && !supportMultiInstance(
                        task
                    )
                ) {
                    LogUtils.d(TAG, "isTaskInSplitScreen-->in splitTaskIds")
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    private fun supportMultiInstance(task: RunningTaskInfo): Boolean {
        // Reports multi-instance support if either the app info extension or the task's extra
        // bundle sets its flag; a missing app info or bundle counts as false.
        val oplusAppInfo = getOplusAppInfo(task.taskId)
        val isSupportMultiInstanceSplit =
            oplusAppInfo?.extension?.getBoolean("flexible_split_support_multi_instance", false) ?: false
        val isSupportMultiInstanceFlexible =
            OplusBaseTask.getOplusExtraBundle(task)?.getBoolean("flexible.floatwindow.is_multi_instance",
                false) ?: false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "supportMultiInstance, isSupportMultiInstanceSplit = " + isSupportMultiInstanceSplit
                        + ", isSupportMultiInstanceFlexible = " + isSupportMultiInstanceFlexible
            )
        }
        return isSupportMultiInstanceSplit || isSupportMultiInstanceFlexible
    }

    /**
     * Same test as the RunningTaskInfo overload, read through the task key id and the task's own
     * extra bundle; a null task gives false.
     */
    @JvmStatic
    fun supportMultiInstance(task: Task?): Boolean {
        val isSupportMultiInstanceSplit = task?.key?.let { getOplusAppInfo(it.id) }
            ?.extension?.getBoolean("flexible_split_support_multi_instance", false) ?: false
        val isSupportMultiInstanceFlexible = task?.oplusExtraBundle
            ?.getBoolean("flexible.floatwindow.is_multi_instance", false) ?: false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "supportMultiInstance, isSupportMultiInstanceSplit = " + isSupportMultiInstanceSplit
                        + ", isSupportMultiInstanceFlexible = " + isSupportMultiInstanceFlexible
            )
        }
        return isSupportMultiInstanceSplit || isSupportMultiInstanceFlexible
    }

    @JvmStatic
    fun isSupportDrag(
        view: View, context: Context, tag: ItemInfo, isInLauncher: Boolean
    ): Boolean {
        val iconComponentName = tag.targetComponent
        // Combination shortcuts are refused first, with a vibration and the
        // split-and-float-unsupported tooltip.
        if (tag is WorkspaceItemInfo && com.android.common.util.SplitScreenUtils.isCombination(
                tag
            )
        ) {
            LogUtils.d(TAG, "isTaskInSplitScreen  icon isEmbeddedTask true")
            TaskbarUtils.onClickNavVibrate()
            showTopToolTips(
                view, 4,
                3, context.getString(R.string.split_float_app_unable_support_tip)
            )
            return false
        }
        if (tag is WorkspaceItemInfo) {
            // Pocket studio items and items with multiple tasks get the same refusal as
            // combination shortcuts.
            if (tag.mIsPocketStudioVersion || tag.mIsMultipleTasks) {
                LogUtils.d(TAG, "mIsPocketStudioVersion or mIsMultipleTasks true")
                TaskbarUtils.onClickNavVibrate()
                showTopToolTips(
                    view, 4,
                    3, context.getString(R.string.split_float_app_unable_support_tip)
                )
                return false
            }
        }

        // Archived apps are refused silently, with no vibration or tooltip.
        if (tag.isArchived) {
            LogUtils.d(TAG, "app is archived state")
            return false
        }

        // Each visible task is checked in turn; with no visible tasks, or a null target component
        // (which skips every iteration), the per-task checks never run and only the split-screen
        // test after the loop decides.
        val runningTasks = getVisibleTasks()
        for (taskInfo in runningTasks) {
            if (iconComponentName == null) {
                continue
            }
            val iconPackageName = iconComponentName.packageName
            val topPackageName =
                taskInfo.baseIntent?.getComponent()?.packageName ?: taskInfo.baseActivity?.packageName
            val iconUserId = tag.user.identifier
            val userId = taskInfo.userId
            LogUtils.d(
                TAG,
                "isTaskInSplitScreen  iconPackageName：" + iconPackageName
                        + " ,topPackageName：" + topPackageName
            )
            // Outside the launcher, the app is refused as already open when a visible task has the
            // same package, the same user and no multi-instance support; a task of the same
            // package under another user id does not match.
            if (!isInLauncher && topPackageName != null) {
                if (TextUtils.equals(
                        iconPackageName,
                        topPackageName
                    ) && iconUserId == userId
                    && !supportMultiInstance(
                        taskInfo
                    )
                ) {
                    TaskbarUtils.onClickNavVibrate()
                    showTopToolTips(
                        view, 4,
                        2, context.getString(R.string.split_hint_app_has_opened)
                    )
                    return false
                }
            }

            // These support checks take no input from taskInfo, so each iteration asks the same
            // questions.
            val isAppOnStackTopSupportSplitScreen = MultiWindowManager.splitScreenInfoProvider.isTopAppSupportSplitScreen()
            LogUtils.d(TAG, "isAppOnStackTopSupportSplitScreen:$isAppOnStackTopSupportSplitScreen ")
            // A bundle is created only when the item has an intent, so an item without one is
            // never treated as zoom-capable.
            val opStartOptions = if (tag.intent != null) {
                LogUtils.d(TAG, "tag.intent is not null ")
                Bundle()
            } else {
                null
            }
            val isLongPressAppInTaskbarSupportSplitScreen = MultiWindowManager.splitScreenInfoProvider.isAppSupportSplitScreen(tag.intent)
            val isLongPressAppInTaskbarSupportZoomWindow = isSupportZoomWindow(iconComponentName,
                tag.targetPackage, iconUserId, opStartOptions)

            LogUtils.d(
                TAG, "isLongPressAppInTaskbarSupportSplitScreen:" + isLongPressAppInTaskbarSupportSplitScreen
                        + " ,isLongPressAppInTaskbarSupportZoomWindow:" + isLongPressAppInTaskbarSupportZoomWindow
            )
            // Three outcomes: split-only support while the top app cannot split rejects with the
            // float-unsupported tip; support for either mode moves on to the next task; support
            // for neither rejects with the split-and-float tip. For example, split = true, zoom =
            // false and top-app split = true falls to the second branch and continues.
            if (isLongPressAppInTaskbarSupportSplitScreen && !isLongPressAppInTaskbarSupportZoomWindow && !isAppOnStackTopSupportSplitScreen) {
                LogUtils.d(TAG, "not support ZoomWindow but support SplitScreen")
                TaskbarUtils.onClickNavVibrate()
                showTopToolTips(
                    view, 4,
                    4, context.getString(R.string.float_app_unable_support_tip)
                )
                return false
            } else if (isLongPressAppInTaskbarSupportSplitScreen || isLongPressAppInTaskbarSupportZoomWindow) {
                continue
            } else {
                LogUtils.d(TAG, "not support ZoomWindow yet not support SplitScreen")
                TaskbarUtils.onClickNavVibrate()
                showTopToolTips(
                    view, 4,
                    3, context.getString(R.string.split_float_app_unable_support_tip)
                )
                return false
            }
        }

        // After the loop the drag is allowed unless the app already runs in a native split pair,
        // in which case the already-opened tooltip is shown.
        if (!isNativeSplitScreen(context, runningTasks, iconComponentName)) {
            return true
        }

        TaskbarUtils.onClickNavVibrate()
        showTopToolTips(view, 4, 1, context.getString(R.string.split_hint_app_has_opened))

        return false
    }

    @JvmStatic
    fun dismissAllShowingTopToolTips() {
        // Tooltips are copied out before dismissing; if a dismiss listener runs during dismiss, it
        // re-enters this lock, which synchronized allows on the same thread, and clear then
        // empties every slot.
        synchronized(showingToolTips) {
            val tips = ArrayList<COUIToolTips>()
            for (i in 0 until showingToolTips.size()) {
                showingToolTips.valueAt(i)?.let { tips.add(it) }
            }
            tips.forEach(COUIToolTips::dismiss)
            showingToolTips.clear()
        }
    }

    private const val TOOLTIP_TYPE_ALREADY_OPEN = 1
    private const val TOOLTIP_TYPE_SPLIT_HINT_APP_UNABLE_SUPPORT = 2
    private const val TOOLTIP_TYPE_SPLIT_FLOAT_APP_UNABLE_SUPPORT = 3
    private const val TOOLTIP_TYPE_FLOAT_APP_UNABLE_SUPPORT = 4

    @JvmStatic
    fun showTopToolTips(view: View, align: Int, toolTipsType: Int, msg: CharSequence) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        LogUtils.d(
            TAG, "showTopToolTips location = " + location[0] + "," + location[1]
        )
        // The tooltip is skipped when the view's on-screen x is left of 0 or beyond the screen
        // width, e.g. x = -40.
        if (location[0] < 0 || location[0] > TaskbarUtils.getScreenWidth(view.context)) {
            LogUtils.d(TAG, " location is out of screen and return")
            return
        }
        // It is also skipped when the taskbar is stashed and the view belongs to the taskbar's own
        // context; views in other contexts still show it.
        if (TaskbarStateUtils.isTaskbarStashed() &&
            view.context is TaskbarActivityContext
        ) {
            LogUtils.w(TAG, "Taskbar is stashed, do not showTopToolTips")
            return
        }
        synchronized(showingToolTips) {
            // A tooltip of the same type already showing blocks a new one; tooltips of different
            // types can show together.
            if (showingToolTips.get(toolTipsType) != null) {
                LogUtils.w(
                    TAG, "Tooltip[" +
                            toolTipsType + "] is showing, return!"
                )
                return
            }
        }
        val mCOUIToolTips = COUIToolTips(view.context, 1)
        // Once dismissed, release the touch listener and free the slot for this tooltip type
        mCOUIToolTips.setOnDismissListener {
            view.setOnTouchListener(null)
            synchronized(showingToolTips) {
                showingToolTips.set(toolTipsType, null)
            }
        }
        // While the tooltip is up, this listener sits in front of the view: down and move events
        // return false and pass through, while the first up or cancel dismisses the tooltip, feeds
        // the view a copy turned into a cancel so it ends its gesture instead of acting on the
        // release, and consumes the event.
        view.setOnTouchListener { touchedView: View, motionEvent: MotionEvent ->
            val action = motionEvent.action
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return@setOnTouchListener false
            }
            mCOUIToolTips.dismiss()
            val cancelEvent = MotionEvent.obtain(motionEvent)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            touchedView.onTouchEvent(cancelEvent)
            cancelEvent.recycle()
            view.setOnTouchListener(null)
            true
        }
        mCOUIToolTips.setContent(msg)
        runCatching {
            mCOUIToolTips.showWithDirection(view, align, true, 0, 0)
            // The slot is filled only after showWithDirection returns; if showing throws, the
            // error is logged and the type stays free for a later call.
            synchronized(showingToolTips) { showingToolTips.set(toolTipsType, mCOUIToolTips) }
            LogUtils.d(
                TAG,
                "showTopToolTips , mCOUIToolTips =$mCOUIToolTips , isShowing = " + mCOUIToolTips.isShowing
            )
        }
            .onFailure { th: Throwable? -> LogUtils.e(TAG, "showWithDirection ", th) }
    }
}
