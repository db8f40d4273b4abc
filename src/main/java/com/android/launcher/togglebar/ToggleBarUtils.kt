/*
 * Holds the launcher's toggle-bar helpers. They decide when a folder or stack long press may enter
 * TOGGLE_BAR, turn a "ToggleBar_<sub>" state extra from a new intent into a deferred Runnable, and
 * open or return to the card store and settings screens. Card store launches carry an extras
 * Bundle whose contents depend on whether a Stack is open. Activities are started with the request
 * codes defined here, and needProxyStarter lets callers single out a few of them. handleBackAction
 * first tries to resume an existing card store or launcher settings task, and only then starts a
 * fresh activity.
 */
package com.android.launcher.togglebar

import android.app.ActivityManager
import android.app.OplusActivityTaskManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.android.common.LauncherAssetManager
import com.android.common.debug.DebugLog2
import com.android.common.util.BrandComponentUtils
import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher.settings.LauncherSettingsActivity
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarEffectState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher.togglebar.state.ToggleBarWidgetState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.TopTaskTracker
import com.android.statistics.LayoutDockerTaskBarStatisticsManager
import com.android.systemui.plugins.shared.LauncherOverlayManager
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IntentUtils
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent

object ToggleBarUtils {

    private const val TAG = "ToggleBarUtils"
    const val SYNC_EVENT_START_PANEL: Int = 0
    const val SYNC_EVENT_EXIT_CARD_STORE: Int = 1
    /**
     * Request codes used by handleBackAction; which one is used depends on the back action string
     * it receives.
     */
    const val REQUEST_CODE_FOR_BACK_ACTION: Int = 10002
    const val REQUEST_CODE_FOR_WALLPAPER_CATEGORY_SETTINGS_BACK_ACTION: Int = 10008
    const val REQUEST_CODE_FOR_CATEGORY_SETTINGS_BACK_ACTION: Int = 10010
    const val REQUEST_CODE_FOR_CARD_STORE_BACK_ACTION: Int = 10007
    const val PERCENT_SCROLL_TOGGLE_TOOL_BAR: Float = 0.3f

    const val CARD_STORE_HOST_KEY: String = "host_key"
    const val CARD_STORE_GROUP_ID_KEY: String = "group_id_key"
    const val DEFAULT_HOST_VALUE: Int = 1
    /**
     * getCardStoreBundle sends HOST_LAUNCHER (1) when no Stack is open and HOST_LAUNCHER_STACK (3)
     * when one is.
     */
    private const val HOST_LAUNCHER: Int = 1
    private const val HOST_LAUNCHER_STACK: Int = 3
    /**
     * Sent as the requested size when the open stack is not a standard stack.
     */
    private const val CARD_STORE_REQUEST_SIZE_NOT_STANDARD: Int = -999
    private const val CARD_STORE_FILTER_SIZE_KEY = "filter_size_key"
    private const val CARD_STORE_REQUEST_SIZE_KEY = "request_size_key"
    private const val CARD_STORE_REQUEST_SPAN_KEY = "request_span_key"
    private const val CARD_STORE_SHOW_WIDGET_KEY = "show_widget_key"
    private const val CARD_STORE_SHOW_THEME_CARD_KEY = "show_theme_card_key"
    private const val CARD_STORE_CAN_DRAG_CARD = "can_drag_card"

    /**
     * The intent "state" extra must start with this token before any underscore, e.g.
     * "ToggleBar_widget" gives the sub-state "widget".
     */
    private const val GO_TOGGLE_STATE_PREFIX = "ToggleBar"
    private const val INTENT_EXTRA_STATE = "state"
    private const val INTENT_EXTRA_BACK_ACTION = "back_action"

    private const val KEY_WALLPAPER_SETTING = "key_from"
    /**
     * Resolved once when the object initializes; handleBackAction adds it as an extra only when it
     * is non-empty.
     */
    private val VALUE_WALLPAPER_SETTING = BrandComponentUtils.getString(
        BrandComponentUtils.TOGGLEBARMANAGER_VALUE_WALLPAPER_SETTING
    )

    private const val UX_PERSONAL_PACKAGE = "com.oplus.uxdesign"
    private const val UX_PERSONAL_ACTION = "com.oplus.uxdesign.personal.ACTION_LAUNCH_PERSONAL"
    const val ACTION_CATEGORY_SETTINGS: String = "com.android.launcher.action.CATEGORY_SETTINGS"
    const val ACTION_CARD_STORE: String = "com.oplus.cardStore.ACTION_CARD_STORE"
    const val ACTION_WALLPAPER_CATEGORY_SETTINGS: String =
        "com.android.launcher.action.WALLPAPER_CATEGORY_SETTINGS"
    /**
     * Target package for card store back actions, resolved once through BrandComponentUtils.
     */
    private val PACKAGE_ASSISTANT_SCREEN = BrandComponentUtils.getString(BrandComponentUtils.PKG_ASSISTANT_SCREEN)

    /**
     * Compared with the top activity class name of each running task to find the card store.
     */
    private const val CARD_STORE_ACTIVITY =
        "com.oplus.assistantscreen.card.store.ui.CardStoreActivity"
    /**
     * Mutable flag shared through the object; nothing in this object reads or writes it.
     */
    @JvmStatic
    var cardStoreOpen = false

    /**
     * True only for the NORMAL to TOGGLE_BAR transition, reading the current state from the
     * launcher's state manager.
     */
    @JvmStatic
    fun fromNormalToToggleBar(launcher: Launcher, toState: LauncherState): Boolean {
        return (launcher.stateManager.state == LauncherState.NORMAL
                && toState == LauncherState.TOGGLE_BAR)
    }

    /**
     * Also requires the setter to be a PendingAnimation, so callers can tell an animated
     * transition from other property setters.
     */
    @JvmStatic
    fun isGoingToggleBarAnimation(launcher: Launcher, toState: LauncherState, setter: PropertySetter): Boolean {
        return fromNormalToToggleBar(launcher, toState) && setter is PendingAnimation
    }

    @JvmStatic
    fun startCardStoreActivity(launcher: Launcher?) {
        // When a taskbar is present, its no-occlude state is set before the card store covers the
        // launcher.
        if (TaskbarStateUtils.isTaskbarPresent()) {
            LauncherOccludesActivityWatchEvent.updateTaskbarNoOccludeState(true)
        }
        // Restores card permission before launch when it is not currently allowed.
        if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
            CardPermissionManager.getInstance().cardPermissionRestore("startCardStoreActivity")
            LogUtils.d(TAG, "startCardStoreActivity, syncCardPermissionState ")
        }
        launcher?.startCardActivityHelper?.clearLastStart()
        // With a null launcher the safe call skips the start, and the intent is never built, but
        // the taskbar and permission steps above still run.
        launcher?.startActivityForResult(getCardStoreIntent(launcher), REQUEST_CODE_FOR_CARD_STORE)
    }

    /**
     * Maps a sub-state name to its state object. Matching is exact, so "layout" gives
     * ToggleBarLayoutState, while "Layout" or any unknown string logs a warning and falls back to
     * ToggleBarMainState.
     */
    @JvmStatic
    fun stringValueOfState(stateString: String, launcher: Launcher): ToggleBarBaseState {
        when (stateString) {
            "arrange" -> return ToggleBarArrangeState(launcher)
            "layout" -> return ToggleBarLayoutState(launcher)
            "effect" -> return ToggleBarEffectState(launcher)
            "widget" -> return ToggleBarWidgetState(launcher)
            else -> LogUtils.w(
                TAG,
                "gotoToggleBarOnLauncherNewIntent -- stateString = $stateString"
            )
        }
        return ToggleBarMainState(launcher)
    }

    @JvmStatic
    fun isToggleBarState(state: LauncherState): Boolean {
        // PAGE_PREVIEW also counts as a toggle-bar state.
        return state == LauncherState.TOGGLE_BAR || state == LauncherState.PAGE_PREVIEW
    }

    @JvmStatic
    fun moveCardStoreToBackIfNeeded(launcher: Launcher) {
        val activityManager =
            launcher.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(Int.MAX_VALUE)
        // No break here: every running task whose top activity is the card store is moved back,
        // each with the fade transition.
        for (info in runningTasks) {
            val topActivity = info.topActivity?.className
            if (CARD_STORE_ACTIVITY == topActivity) {
                LogUtils.d(TAG, "moveCardStoreToBack")
                OplusActivityTaskManager.getInstance().moveTaskToBack(info.taskId, false)
                launcher.overridePendingTransition(
                    R.anim.oplus_card_store_fade_in,
                    R.anim.oplus_card_store_fade_out
                )
            }
        }
    }

    @JvmStatic
    fun onDragStart(launcher: Launcher) {
        // Prepares the page-preview cancel button before switching to PAGE_PREVIEW.
        launcher.pagePreviewManager.setupCancelButtonState()
        launcher.stateManager.goToState(LauncherState.PAGE_PREVIEW)
    }

    @JvmStatic
    private fun getCardStoreIntent(launcher: Launcher?): Intent {
        val bundle = getCardStoreBundle(launcher)
        val intent = Intent(ACTION_CARD_STORE)
        // NEW_TASK with CLEAR_TASK starts the card store in a fresh task and clears any existing
        // activities in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtras(bundle)
        return intent
    }

    /**
     * Builds the card store extras. Without an open Stack only the host key is set. With one, the
     * bundle also asks for size filtering, the stack's size and span, widget support, and disables
     * theme cards and card dragging.
     */
    @JvmStatic
    private fun getCardStoreBundle(launcher: Launcher?): Bundle {
        val bundle = Bundle()
        val stack = Stack.getOpen(launcher)
        if (stack != null) {
            bundle.putInt(CARD_STORE_HOST_KEY, HOST_LAUNCHER_STACK)
            bundle.putBoolean(CARD_STORE_FILTER_SIZE_KEY, true)
            bundle.putInt(
                CARD_STORE_REQUEST_SIZE_KEY,
                if (StackUtils.Views.isStandardStack(stack.info)) StackUtils.Views.getCardConfigInfoSize(
                    stack.editView?.getStackType()
                ) else CARD_STORE_REQUEST_SIZE_NOT_STANDARD
            )
            // The span is only added when the stack has info, e.g. a stack spanning 2 by 2 sends
            // [2, 2].
            stack.info?.let {
                bundle.putIntArray(
                    CARD_STORE_REQUEST_SPAN_KEY,
                    intArrayOf(it.spanX, it.spanY)
                )
            }
            bundle.putBoolean(
                CARD_STORE_SHOW_WIDGET_KEY, StackUtils.Func.isStackSupportWidget()
            )
            bundle.putBoolean(CARD_STORE_SHOW_THEME_CARD_KEY, false)
            bundle.putBoolean(CARD_STORE_CAN_DRAG_CARD, false)
        } else {
            bundle.putInt(CARD_STORE_HOST_KEY, HOST_LAUNCHER)
        }
        return bundle
    }

    /**
     * Returns false only for a null or empty back action; every other path returns true, even when
     * the activity start fails. The order is: resume a running card store, then resume a launcher
     * settings task from recents, then start a fresh activity.
     */
    @JvmStatic
    fun handleBackAction(backAction: String?, launcher: Launcher): Boolean {
        if (TextUtils.isEmpty(backAction)) {
            return false
        }
        val isCardStoreAction = ACTION_CARD_STORE == backAction

        // If the card store task was found, bringCardStoreToFrontIfNeeded has already moved it
        // forward and called onBackPressed on the top state.
        if (isCardStoreAction && bringCardStoreToFrontIfNeeded(launcher)) {
            return true
        }

        // Try to bring settings to front
        if (ACTION_CATEGORY_SETTINGS == backAction) {
            // The cached top task is checked first; if it is not launcher settings, the first
            // cached task that is becomes the fallback.
            TopTaskTracker.INSTANCE.get(launcher)?.getCachedTopTask(false)?.let { groupedTask ->
                val topTaskInfo = groupedTask.topTask?.takeIf { isLauncherSettingsTask(it) }
                    ?: groupedTask.allCachedTasks?.firstOrNull { isLauncherSettingsTask(it) } // fallback

                topTaskInfo?.let { targetTask ->
                    LogUtils.i("ToggleBarUtils", "jump back to setting")
                    // Resuming the existing settings task from recents skips building a new
                    // intent.
                    ActivityManagerWrapper.getInstance().startActivityFromRecents(targetTask.taskId, null)
                    return true
                }
            }
        }

        val intent = Intent()
        // The card store opens in a new task; every other back action is kept out of recents.
        if (isCardStoreAction) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        intent.setAction(backAction)
        if (!TextUtils.isEmpty(VALUE_WALLPAPER_SETTING)) {
            intent.putExtra(KEY_WALLPAPER_SETTING, VALUE_WALLPAPER_SETTING)
        }
        // The card store receives the same extras as a first launch, so an open Stack is described
        // again.
        intent.takeIf { isCardStoreAction }?.let { it.putExtras(getCardStoreBundle(launcher)) }
        // The target package comes from getBackPackageNameByAction.
        intent.setPackage(getBackPackageNameByAction(backAction, launcher))
        // A failed start, such as no matching activity, is logged instead of thrown.
        runCatching {
            launcher.startActivityForResult(
                intent,
                when {
                    isCardStoreAction -> REQUEST_CODE_FOR_CARD_STORE_BACK_ACTION
                    ACTION_WALLPAPER_CATEGORY_SETTINGS == backAction -> ToggleBarUtils.REQUEST_CODE_FOR_WALLPAPER_CATEGORY_SETTINGS_BACK_ACTION
                    ACTION_CATEGORY_SETTINGS == backAction -> ToggleBarUtils.REQUEST_CODE_FOR_CATEGORY_SETTINGS_BACK_ACTION
                    else -> ToggleBarUtils.REQUEST_CODE_FOR_BACK_ACTION
                }
            )
            if (isCardStoreAction) {
                // 隐藏动画
                // noinspection ResourceType
                launcher.overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out)
            }
        }.getOrElse { e ->
            DebugLog2.logThrowable("Not fount the activity, ", "ToggleBarUtils", e)
        }

        // Mirrors the bring-to-front path by notifying the top toggle-bar state. It runs whether
        // or not the start above succeeded.
        if (isCardStoreAction) {
            val state = launcher.toggleBarManager.topState
            state?.onBackPressed(true)
        }
        return true
    }

    private fun isLauncherSettingsTask(task: ActivityManager.RunningTaskInfo): Boolean {
        // A task with no top activity never matches.
        return task.topActivity?.className == LauncherSettingsActivity::class.java.name
    }

    /**
     * The personal UX action maps to its own package and the card store action to the assistant
     * screen package. Every other action, including the launcher's category settings actions,
     * resolves inside the launcher's own package.
     */
    private fun getBackPackageNameByAction(backAction: String?, launcher: Launcher): String {
        if (UX_PERSONAL_ACTION == backAction) {
            return UX_PERSONAL_PACKAGE
        } else if (ACTION_CARD_STORE == backAction) {
            return PACKAGE_ASSISTANT_SCREEN
        }
        return launcher.packageName
    }

    /**
     * 返回为是否要过滤掉当前事件，不再让launcher处理
     */
    @JvmStatic
    private fun bringCardStoreToFrontIfNeeded(launcher: Launcher): Boolean {
        // Scans running tasks for the card store activity. Only the first match is moved to the
        // front, its top toggle-bar state gets onBackPressed(true), and the scan stops.
        val activityManager =
            launcher.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(Int.MAX_VALUE)
        var find = false
        for (info in runningTasks) {
            val topActivity = info.topActivity?.className
            if (CARD_STORE_ACTIVITY == topActivity) {
                find = true
                activityManager.moveTaskToFront(info.taskId, 0)
                launcher.overridePendingTransition(
                    R.anim.oplus_card_store_fade_in,
                    R.anim.oplus_card_store_fade_out
                )
                val state = launcher.toggleBarManager.topState
                state?.onBackPressed(true)
                break
            }
        }
        // Reaching here means the caller will go on to start the card store afresh.
        if (!find) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(
                    TAG, "Failed to find running task: $CARD_STORE_ACTIVITY"
                )
            }
        }
        return find
    }

    @JvmStatic
    fun handleToToggleBarForFolder(launcher: com.android.launcher3.Launcher, folder: Folder): Boolean {
        // Every condition must hold: the launcher allows toggle bar, the folder's container is not
        // -101, the folder is not closing, it is not the protected-apps folder, and the launcher
        // is not in multi-window mode.
        if (allowToToggleBar(launcher)
            && folder.info?.container != -101
            && !folder.isAnimateClosing()
            && !DeepProtectedAppsManager.getInstance(folder.context).isProtectAppsFolder(folder)
            && !launcher.deviceProfile.config().isMultiWindowMode
        ) {
            // The category map is reloaded, if needed, before the state change.
            LauncherAssetManager.getInstance(launcher).reloadCategoryMapIfNeeded(launcher)
            launcher.stateManager.goToState(LauncherState.TOGGLE_BAR)
            VibrationUtils.vibrate(launcher, 69, 50, false)
            LayoutDockerTaskBarStatisticsManager.getInstance()
                .statsEnterToggleBarState("long_click", "1")
            // Only work folders of type OplusFolder hide their work button.
            if (folder is OplusFolder && folder.isWorkFolder()) {
                folder.hideWorkButton()
            }
            return true
        }
        return false
    }

    /**
     * Same entry sequence as the folder variant, but it checks only the closing animation and
     * multi-window mode besides allowToToggleBar.
     */
    @JvmStatic
    fun handleToToggleBarForStack(launcher: com.android.launcher3.Launcher, stack: Stack): Boolean {
        if (allowToToggleBar(launcher)
            && !stack.isAnimatingClosed
            && !launcher.deviceProfile.config().isMultiWindowMode
        ) {
            LauncherAssetManager.getInstance(launcher).reloadCategoryMapIfNeeded(launcher)
            launcher.stateManager.goToState(LauncherState.TOGGLE_BAR)
            VibrationUtils.vibrate(launcher, 69, 50, false)
            LayoutDockerTaskBarStatisticsManager.getInstance()
                .statsEnterToggleBarState("long_click", "1")
            return true
        }
        return false
    }

    @JvmStatic
    fun allowToToggleBar(launcher: com.android.launcher3.Launcher): Boolean {
        // Requires NORMAL state, children mode off, and long-press customization not disabled by
        // restriction.
        return launcher.isInState(LauncherState.NORMAL)
                && !ChildrenModeManager.getInstance(launcher).isInChildrenMode()
                && !CustomizeRestrictionManager.isCustomizeLongPressLauncherDisabled(launcher.applicationContext)
    }

    @JvmStatic
    fun needProxyStarter(requestCode: Int): Boolean {
        // True for any code except 20210113 and the card permission, card store and card store
        // back codes, e.g. 10006 gives false and 10001 gives true.
        return requestCode != 20210113 &&
                requestCode != REQUEST_CODE_FOR_CARD_PERMISSION &&
                requestCode != REQUEST_CODE_FOR_CARD_STORE &&
                requestCode != REQUEST_CODE_FOR_CARD_STORE_BACK_ACTION
    }

    /**
     * Returns null when the intent is null, has no state extra, or its state does not start with
     * the ToggleBar token. Otherwise the overlay is hidden at once and the toggle-bar entry is
     * returned as a Runnable for the caller to run later.
     */
    @JvmStatic
    fun resolveStateByNewIntent(
        launcher: Launcher,
        intent: Intent?,
        overlayManager: LauncherOverlayManager?
    ): Runnable? {
        if (intent == null) {
            return null
        }

        // The hidden-folder check runs before the state is parsed, so it applies even when the
        // method returns null.
        val bundle = intent.extras
        if (bundle != null
            && "open_hidden_folder" == bundle.getString(
                "intent_from",
                ""
            )
        ) {
            // The wake-up flag is cleared before showing the folder, so one broadcast wake shows
            // it at most once.
            if (DeepProtectedAppsManager.getInstance(launcher).isWakeUpByBroadcast) {
                DeepProtectedAppsManager.getInstance(launcher)
                    .isWakeUpByBroadcast = false
                DeepProtectedAppsManager.getInstance(launcher)
                    .showVirtualFolderIfNeeded(launcher)
            }
        }
        val state = IntentUtils.getStringExtra(intent, INTENT_EXTRA_STATE)
        if (state == null || TextUtils.isEmpty(state)) {
            LogUtils.i("OLauncher", "resolveStateByNewIntent but state is null ")
            return null
        }
        // split always gives at least one element, e.g. "ToggleBar_widget" gives ["ToggleBar",
        // "widget"] and "ToggleBar" alone gives a null sub-state. "ToggleBarX" fails the prefix
        // check.
        val stateInfo = state.split("_").toTypedArray()
        if (stateInfo.isEmpty() || GO_TOGGLE_STATE_PREFIX != stateInfo[0]) {
            return null
        }
        val backAction = IntentUtils.getStringExtra(intent, INTENT_EXTRA_BACK_ACTION)
        // Computed now, not when the Runnable runs, and passed to hideOverlay.
        val showOverview = launcher.isStarted() && !launcher.isForceInvisible

        overlayManager?.hideOverlay(showOverview)
        return Runnable {
            // Multi-window mode is checked when the Runnable runs; in that mode it shows a toast
            // and does not enter the toggle bar.
            if (launcher.deviceProfile.config().isMultiWindowMode) {
                LogUtils.i("OLauncher", "launcher is MultiWindowMode, can't go to ToggleBar")
                Toast.makeText(launcher, R.string.launcher_not_support_split_screen_for_feature, Toast.LENGTH_SHORT).show()
                return@Runnable
            }
            // Only the second token is used; any further tokens, as in "ToggleBar_widget_x", are
            // ignored.
            launcher.toggleBarManager.gotoToggleBarOnLauncherNewIntent(
                if (stateInfo.size > 1) stateInfo[1] else null,
                backAction
            )
        }
    }

    const val REQUEST_CODE_FOR_SETTINGS = 10001
    const val REQUEST_CODE_FOR_WALLPAPER = 10003
    const val REQUEST_CODE_FOR_ICON_STYLE = 10004
    /**
     * This code and REQUEST_CODE_FOR_CARD_STORE, used by startCardStoreActivity, are among those
     * that needProxyStarter returns false for.
     */
    const val REQUEST_CODE_FOR_CARD_PERMISSION = 10005
    const val REQUEST_CODE_FOR_CARD_STORE = 10006

    const val REQUEST_CODE_FOR_WALLPAPER_THEME_EDIT = 10009

    const val REQUEST_CODE_FOR_CARD_PERMISSION_IN_BREENO_STACK = 10011
}
