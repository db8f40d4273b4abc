/*
 * Builds the recents task-menu shortcuts. Each public field is a TaskShortcutFactory whose
 * getShortcut returns either a concrete shortcut for the given activity and task container, or
 * null when the card or task rules it out. Most factories pass to a private create function that
 * chains checks on grouped split cards, embedded pocket-studio tasks, windowing modes, app-lock
 * state and screen-pinning state. GROUP_DIVIDER reuses FLOAT_WINDOW, MULTI_WINDOW and PIN_CAPSULE,
 * so a divider is built only when at least one of those returns a shortcut.
 * isActivitySupportEmbedded queries a system compact-window manager by reflection and treats any
 * failure as unsupported.
 */
package com.oplus.quickstep.shortcuts

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TaskShortcutFactory
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.multiwindow.MultiWindowTaskShortcutFactory
import com.oplus.quickstep.multiwindow.embeded.isNormalContainerTask
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.views.OplusTaskHeaderView

object OplusTaskShortcutsFactory {

    private const val TAG = "OplusTaskShortcutsFactory"

    /**
     * The reflective result bundle must hold this value under BUNDLE_KEY_RESULT for the app to
     * count as supporting embedding. A missing key reads as -1 and so fails.
     */
    private const val RESULT_SUPPORT_COMPACT_WINDOW_VALUE = 1
    private const val BUNDLE_KEY_PKG = "pkg"
    private const val BUNDLE_KEY_RESULT = "result"
    /**
     * Class and method names resolved at runtime by isActivitySupportEmbedded. If the class or
     * either method cannot be found, the lookup throws and the check returns false.
     */
    private const val CLASS_NAME_COMPACT_WINDOW_MANAGER = "com.oplus.compactwindow.OplusCompactWindowManager"
    private const val METHOD_NAME_GET_INSTANCE = "getInstance"
    private const val METHOD_NAME_CALL_METHOD = "callMethod"
    private const val METHOD_NAME_IS_ACTIVITY_SUPPORT_EMBEDDED = "isActivitySupportEmbeded"

    /**
     * The divider is built only when a float, multi-window or capsule shortcut would also be built
     * for the same container.
     */
    @JvmField
    val GROUP_DIVIDER: TaskShortcutFactory = TaskShortcutFactory { activity, container ->
        createGroupDividerShortcut(activity, container)
    }

    /**
     * Lock and unlock use opposite rules for grouped cards. Locking needs both tasks to allow it,
     * while unlocking needs only one.
     */
    @JvmField
    val LOCK_APP: TaskShortcutFactory = TaskShortcutFactory { activity, container ->
        createLockAppShortcut(activity, container)
    }

    @JvmField
    val UNLOCK_APP: TaskShortcutFactory = TaskShortcutFactory { activity, container ->
        createUnlockAppShortcut(activity, container)
    }

    @JvmField
    val MULTI_WINDOW: TaskShortcutFactory = MultiWindowTaskShortcutFactory()

    @JvmField
    val PIN: TaskShortcutFactory = TaskShortcutFactory { activity, container ->
        createPinShortcut(activity, container)
    }

    @JvmField
    val LOCK_SETTINGS: TaskShortcutFactory =
        TaskShortcutFactory { activity, container ->
            createLockSettingsShortcut(activity, container)
        }

    @JvmField
    val APP_INFO: TaskShortcutFactory =
        TaskShortcutFactory { activity, container ->
            createAppInfoShortcut(activity, container)
        }

    @JvmField
    val CONTENT_PROTECT: TaskShortcutFactory =
        object : TaskShortcutFactory {
            override fun getShortcut(
                activity: BaseDraggingActivity?,
                taskContainer: TaskView.TaskIdAttributeContainer?
            ): SystemShortcut<*>? {
                // Returns null when the container or task is missing, when the task hosts a
                // pocket-studio embedded task, or when any privacy-listed package is involved,
                // including any task embedded in a normal container task.
                val task = taskContainer?.task ?: return null
                if (PocketStudioLocal.hasEmbeddedTask(task)) {
                    return null
                }
                if (isPrivacy(task)) {
                    return null
                }
                if (com.oplus.quickstep.multiwindow.embeded.isNormalContainerTask(task)) {
                    val embeddedTasks = task.normalEmbeddedTasks
                    for (embeddedTask in embeddedTasks) {
                        if (isPrivacy(embeddedTask)) {
                            return null
                        }
                    }
                }
                // Reads the flag from the task view's primary task, not from taskContainer.task.
                // On a grouped card the flag is true only when both tasks are protected; for
                // example, true and false gives false. The shortcut is built with this combined
                // state.
                var contentProtected = taskContainer.taskView.task?.isContentProtect ?: false
                if (taskContainer.taskView is OplusGroupedTaskView) {
                    val taskView = taskContainer.taskView as OplusGroupedTaskView
                    contentProtected = contentProtected and (taskView.getSecondaryTask()?.isContentProtect
                        ?: false)
                }
                return OplusPrivacyProtectionShortcut(
                    activity,
                    taskContainer,
                    contentProtected
                )
            }

            // Checks both the task key's package and the top component's package against the
            // privacy manager for the task's user, since the two can differ. A null top component
            // is looked up as an empty package name.
            fun isPrivacy(task: Task): Boolean {
                val component = task.topComponent
                val pkgName = component?.packageName ?: ""
                val instance = OplusPrivacyManager.getInstance()
                return instance.isPrivacy(task.key.packageName, task.key.userId) || instance.isPrivacy(
                    pkgName,
                    task.key.userId
                )
            }

        }

    @JvmField
    val FLOAT_WINDOW: TaskShortcutFactory =
        object : TaskShortcutFactory {
            override fun getShortcut(
                activity: BaseDraggingActivity,
                taskContainer: TaskView.TaskIdAttributeContainer
            ): SystemShortcut<*>? {
                // Hidden for split cards, for tasks where the zoom window is unsupported (a
                // non-default display or missing component info), and for tasks hosting embedded
                // pocket-studio tasks.
                val task = taskContainer.task
                if (this@OplusTaskShortcutsFactory.isSplitScreenCard(taskContainer.taskView)
                    || isUnSupportedZoomWindow(activity, task.key)
                    || PocketStudioLocal.hasEmbeddedTask(task)
                ) {
                    return null
                }
                return OplusFloatingWindowShortcut(activity, taskContainer)
            }
        }

    @JvmField
    val PIN_CAPSULE: TaskShortcutFactory =
        object : TaskShortcutFactory {
            override fun getShortcut(
                activity: BaseDraggingActivity,
                taskContainer: TaskView.TaskIdAttributeContainer
            ): SystemShortcut<*>? {
                // Returns early when the task or its package name is missing, so the capsule
                // checks below never receive an incomplete task.
                if (taskContainer.task == null || taskContainer.task.packageName == null) {
                    return null
                }
                val task = taskContainer.task
                if (this@OplusTaskShortcutsFactory.isSplitScreenCard(taskContainer.taskView)
                    || !AppFeatureUtils.isSupportPinCapsule()
                ) {
                    return null
                }
                // Offered when the task can be pinned or is already pinned. The last argument is
                // true only when the task is not yet pinned, which tells the shortcut the task's
                // current capsule state.
                if (CapsuleManager.isTaskSupportPin(task) || CapsuleManager.isTaskPinInCapsule(task.id)) {
                    return OplusPinCapsuleShortcut(
                        activity,
                        taskContainer,
                        !CapsuleManager.isTaskPinInCapsule(task.id)
                    )
                } else {
                    return null
                }
            }
        }

    @JvmField
    val SCALE_TO_BIG: TaskShortcutFactory = TaskShortcutFactory { activity, container ->
        createScaleToBigShortcut(activity, container)
    }

    @JvmField
    val SCALE_TO_SMALL: TaskShortcutFactory = TaskShortcutFactory { activity, container ->
        createScaleToSmallShortcut(activity, container)
    }

    private fun createPinShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        // The container must be non-null, because it is force-unwrapped below.
        val systemUiProxy = SystemUiProxy.INSTANCE.get(activity)

        // Pinning is offered only when the SystemUI proxy is active, screen pinning is enabled and
        // not already active, and the task is a plain single task. That excludes paired,
        // multi-search, split-card, embedded, staged-split, multi-window and compact tasks, and an
        // activity in split screen. The reflective embedded-support query comes last, so with &&
        // short-circuiting it runs only when every cheaper check passes.
        return if (
            systemUiProxy.isActive &&
            ActivityManagerWrapper.getInstance().isScreenPinningEnabled &&
            !ActivityManagerWrapper.getInstance().isLockToAppActive &&
            !OplusTaskUtils.isPairTask(container!!.task) &&
            !OplusTaskUtils.isMultiSearchTask(container.task) &&
            !isSplitScreenCard(container.taskView) &&
            !PocketStudioLocal.hasEmbeddedTask(container.task) &&
            !activity.isInSplitScreenMode() &&
            !isMultiWindowMode(container.task) &&
            !isTaskInStagedSplit(activity, container.task) &&
            !isCompactWindowMode(container.task) &&
            !isActivitySupportEmbedded(container.task)
        ) {
            OplusPinShortcut(activity, container)
        } else {
            null
        }
    }

    private fun createUnlockAppShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        val manager = OplusLockManager.getInstance()

        // A grouped card allows unlocking if either of its tasks does. A single card defers the
        // decision to its embeddedRuler.
        val taskView = container!!.taskView
        val isAppAllowUnlock =
            if (taskView is OplusGroupedTaskView) manager.isAppAllowUnlock(taskView.task) || manager.isAppAllowUnlock(
                taskView.getSecondaryTask()
            )
            else taskView.embeddedRuler.needShowUnlockShortcut()

        return if (!isAppAllowUnlock) null else OplusUnLockAppShortcut(activity, container)
    }

    private fun createGroupDividerShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        // Probes the three factories in order and stops at the first that returns a shortcut. The
        // probe shortcuts are discarded; only whether one exists matters.
        var creatable = false
        if (FLOAT_WINDOW.getShortcut(activity, container) != null) {
            creatable = true
        } else if (MULTI_WINDOW.getShortcut(activity, container) != null) {
            creatable = true
        } else if (PIN_CAPSULE.getShortcut(activity, container) != null) {
            creatable = true
        }
        return if (creatable)
            OplusGroupDividerShortcut(activity, container!!)
        else
            null
    }

    private fun createScaleToBigShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        // Both scale entries share these checks and differ only in the showScaleChangeBtn result.
        // A true result selects scale-to-big, false selects scale-to-small, and any other result
        // shows neither. A null package name is looked up in compatibleModeMap as an empty string.
        if (container?.task == null) return null
        val taskView = container.taskView ?: return null
        val task = container.task
        val packageName = task.packageName ?: ""
        return if (OplusCompatibleShortcut.isSupport(task, taskView) &&
            !activity.isInSplitScreenMode() &&
            OplusCompatibleShortcut.showScaleChangeBtn(
                OplusTaskHeaderView.compatibleModeMap.getValue(packageName)
            ) == true
        ) {
            OplusCompatibleShortcut(
                activity,
                container,
                R.drawable.ic_oplus_task_shortcut_scale_big,
                R.string.oplus_scale_to_big
            )
        } else {
            null
        }
    }

    /**
     * Hidden for split cards and for embedded pocket-studio tasks. Also hidden when the
     * container's item info has no target package, because there is then no app to show info for.
     */
    private fun createAppInfoShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? =
        if (
            isSplitScreenCard(container!!.taskView) ||
            PocketStudioLocal.hasEmbeddedTask(container.task) ||
            TextUtils.isEmpty(container.itemInfo.targetPackage)
        ) {
            null
        } else {
            OplusAppInfoShortcut(activity, container)
        }

    private fun createLockSettingsShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        // Always built whenever the container is non-null, with no eligibility check.
        return OplusLockSettingsShortcut(activity, container!!)
    }

    private fun createScaleToSmallShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        if (container?.task == null) return null
        val taskView = container.taskView ?: return null
        val task = container.task
        val packageName = task.packageName ?: ""
        // Mirror of createScaleToBigShortcut. Only a false result from showScaleChangeBtn selects
        // the small variant, so the two entries never appear together.
        return if (OplusCompatibleShortcut.isSupport(task, taskView) &&
            !activity.isInSplitScreenMode() &&
            OplusCompatibleShortcut.showScaleChangeBtn(
                OplusTaskHeaderView.compatibleModeMap.getValue(packageName)
            ) == false
        ) {
            OplusCompatibleShortcut(
                activity,
                container,
                R.drawable.ic_oplus_task_shortcut_scale_small,
                R.string.oplus_scale_to_small
            )
        } else {
            null
        }
    }

    private fun createLockAppShortcut(
        activity: BaseDraggingActivity,
        container: TaskView.TaskIdAttributeContainer?
    ): SystemShortcut<*>? {
        val manager = OplusLockManager.getInstance()

        val taskView = container!!.taskView
        // A grouped card allows locking only when both tasks do. For example, if the primary
        // allows it and the secondary does not, the result is false and no lock entry is built. A
        // single card defers the decision to its embeddedRuler.
        val isAppAllowLock =
            if (taskView is OplusGroupedTaskView) (manager.isAppAllowLock(taskView.task) && manager.isAppAllowLock(
                taskView.getSecondaryTask()
            ))
            else taskView.embeddedRuler.needShowLockShortcut()

        return if (!isAppAllowLock) null else OplusLockAppShortcut(
            activity,
            container,
            R.string.oplus_shortcut_lock_app,
        )
    }

    /**
     * Treats a missing recents view, or a device with large-display features, as portrait.
     * Otherwise both checks below must agree: for example, a paged rotation of ROTATION_90 gives
     * false even when the configuration says portrait.
     */
    private fun isRecentsViewPortrait(taskView: TaskView): Boolean {
        if (taskView.recentsView == null) {
            return true
        }

        if (ScreenUtils.hasLargeDisplayFeatures()) {
            return true
        }

        // check system recents view pagedOrientation
        val pagedOrientation = taskView.recentsView?.pagedOrientationHandler?.rotation ?: 0
        // A missing orientation handler reads as rotation 0 and so counts as portrait here.
        val isPortrait = pagedOrientation == Surface.ROTATION_0 || pagedOrientation == Surface.ROTATION_180

        // check system configuration orientation
        val isRecentsPortrait = taskView.recentsView?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("",
                TAG,
                "isRecentsViewPortrait: pagedOrientation=$pagedOrientation, isRecentsPortrait=$isRecentsPortrait"
            )
        }

        return isPortrait && isRecentsPortrait
    }

    /**
     * @param task
     * @return boolean
     * if the task windowing mode is compact window mode
     */
    fun isCompactWindowMode(task: Task?): Boolean {
        // A null task or key counts as not compact. Otherwise the raw windowing mode is compared
        // with 120.
        val windowingMode = task?.key?.windowingMode ?: return false
        return windowingMode == 120
    }

    /**
     * @param task The target task object to be checked
     *
     * @return true if the windowing mode of the task is multi-window mode, false otherwise
     */
    fun isMultiWindowMode(task: Task?): Boolean {
        // A null task or key counts as not multi-window. Otherwise the raw windowing mode is
        // compared with 6.
        val windowingMode = task?.key?.windowingMode ?: return false
        return windowingMode == 6
    }

    /**
     * if the task's app supports embedded activities
     */
    private fun isActivitySupportEmbedded(task: Task?): Boolean {
        // Without a package name there is nothing to ask about, so the check returns false.
        if (task == null || task.key == null || task.key!!.packageName == null) {
            return false
        }
        // Loads the compact-window manager class by name, gets its instance through getInstance,
        // then calls its generic callMethod with the query name and a bundle carrying the task's
        // package. Any exception is logged and the result falls back to false.
        return Result.runCatching {
            val params = Bundle().apply {
                putString(BUNDLE_KEY_PKG, task.key!!.packageName)
            }
            val clazz = Class.forName(CLASS_NAME_COMPACT_WINDOW_MANAGER)
            val getInstanceMethod = clazz.getMethod(METHOD_NAME_GET_INSTANCE)
            getInstanceMethod.isAccessible = true
            // getInstance is looked up as a static method, and Method.invoke ignores the receiver
            // argument for static methods.
            val instance = getInstanceMethod.invoke(clazz, *arrayOfNulls(0))
            val callMethod = clazz.getMethod(
                METHOD_NAME_CALL_METHOD,
                *arrayOf(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Bundle::class.java
                )
            )
            callMethod?.isAccessible = true
            // Only a Bundle result whose result int equals RESULT_SUPPORT_COMPACT_WINDOW_VALUE
            // counts as support. A null or non-Bundle result compares null with that value and
            // yields false.
            val res = callMethod?.invoke(
                instance,
                METHOD_NAME_IS_ACTIVITY_SUPPORT_EMBEDDED,
                "com.android.launcher",
                0,
                false,
                "",
                params
            )
            (res as? Bundle)?.getInt(
                BUNDLE_KEY_RESULT,
                -1
            ) == RESULT_SUPPORT_COMPACT_WINDOW_VALUE
        }.onFailure {
            LogUtils.w("", TAG, "check app support embedded failed, $it")
        }.getOrNull() ?: false
    }

    /**
     * if the view is a grouped (split screen) task view
     */
    fun isSplitScreenCard(view: TaskView): Boolean {
        // Any grouped task view counts, whichever of its tasks the container refers to.
        return view is OplusGroupedTaskView
    }

    /**
     * Check if task is in staged split screen, as reported by the top task tracker.
     */
    fun isTaskInStagedSplit(context: Context?, task: Task?): Boolean {
        // Returns false for a missing context, task or key, or a key id of -1, before querying the
        // tracker.
        if (context == null || task == null || task.key == null || task.key != null && task.key.id == -1) {
            return false
        }
        val taskTracker = TopTaskTracker.INSTANCE.get(context)
        val extTracker = taskTracker.ext
        // The tracker's ext may be absent, in which case the task is never reported as in staged
        // split.
        if (extTracker != null && extTracker.isTaskInStagedSplit(task.key.id)) {
            return true
        }

        return false
    }

    /**
     * The zoom window should only work in the default screen. So we should disable the
     * corresponding menu option when the screen is not default.
     */
    fun isUnSupportedZoomWindow(activity: BaseDraggingActivity, taskKey: Task.TaskKey): Boolean {
        // Logs the display id on every call, before any of the checks run.
        LogUtils.d("", TAG, "isUnSupportedZoomWindow: displayId ${taskKey.displayId}")
        // If either of them is null, all of them are unsupported.
        if (taskKey.topComponent == null || taskKey.sourceComponent == null) {
            return true
        }
        // Only display ids -1 and 0 pass this check. For example, displayId 2 returns true without
        // consulting RapidReactionUtils.
        val displayId = taskKey.displayId
        if (displayId != -1 && displayId != 0) {
            return true
        }
        // Both components are flattened to short strings and passed with the launcher's own
        // package name, the user and the task id. The method returns the negation, so true means
        // the zoom-window entry must be hidden.
        var sourceClassStr: String = taskKey.sourceComponent!!.flattenToShortString()
        val topClassStr: String = taskKey.topComponent!!.flattenToShortString()
        val currentPackageName: String = activity.packageName
        val rapidReactionSupported = RapidReactionUtils.isZoomWindowSupported(
            activity,
            sourceClassStr,
            topClassStr,
            currentPackageName,
            taskKey.userId,
            taskKey.id
        )
        return !rapidReactionSupported
    }
}
