/*
 * Collects process-wide taskbar helpers in one singleton. Most methods reach the live taskbar by
 * going from the touch interaction service to its taskbar manager, then to the current
 * TaskbarActivityContext and its controllers, and return null, false or an empty value when any
 * link in that chain is missing. All-apps calls first unwrap the caller's context with
 * getActivityContext, then act on either the taskbar's own all-apps controller or the
 * launcher-side one held by AllAppsActivityContextManager. Shared mutable state lives in fields
 * here: gesture flags, where entering the recents-gesture pre-stage clears willFinishToHome;
 * launcher lifecycle flags set by onLauncherDestroy and onLauncherRecreate; and a one-shot
 * observer list drained by notifyObserversForLauncherReady. The remaining helpers compute
 * screen-space rects, colours and sizes, classify items by numeric item type, and build item
 * infos.
 */
package com.android.launcher3.taskbar

import com.android.launcher3.Utilities
import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.OplusBaseConfiguration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.keyIterator
import androidx.core.view.iterator
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.DrawAppSortManagerUtil
import com.android.common.util.FoldStateMonitor
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ThemeUtils
import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.predictedapps.PredictedAppManager
import com.android.launcher.settings.LauncherTabletTaskbarSettingActivity
import com.android.launcher.settings.LauncherTaskbarSettingActivity
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.folder.Folder
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.logging.StatsLogManager
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContext
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController
import com.android.launcher3.taskbar.allapps.TaskbarAlphabeticalAppsList
import com.android.launcher3.taskbar.filemanager.FileManagerState
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.launcher3.taskbar.taskbarfilter.HideTaskbarAppListManager
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.PackageUserKey
import com.android.launcher3.views.ActivityContext
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TouchInteractionService
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.android.common.util.ColorUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.util.OplusTypeCastingHelper
import java.io.PrintWriter
import java.util.concurrent.ConcurrentLinkedQueue

object TaskbarUtils {
    private const val TAG = "TaskbarUtils"
    /**
     * Vibration effect id that onClickNavVibrate uses only when the vibrator feature option is on;
     * otherwise it passes 1.
     */
    private const val EFFECT_RECENT_TASK_FEEDBACK = 367
    /**
     * Public key for an intent extra; nothing in this object reads or writes an extra under it.
     */
    const val EXTRA_TASK_BAR_RECT = "android.intent.extra.TASK_BAR_RECT"

    /**
     * Action of the broadcast sent by notifyStartDragToSplitScreen, which is limited to a single
     * package.
     */
    private const val NOTIFY_START_DRAG_TO_SPLIT_SCREEN_ACTION = "com.oplus.smartsidebar.action.DismissExpandingPanel"

    /**
     * Plain public flag; this object only stores it and never reads it itself.
     */
    @JvmField
    var isTaskbarHidingFromWatchEvent = false
    /**
     * Java-facing setter that writes through the property setter, so the reset of willFinishToHome
     * still takes effect.
     */
    @JvmStatic
    fun setInPreStageOfGestureRecentsAnimation(value: Boolean) {
        inPreStageOfGestureRecentsAnimation = value
    }

    @JvmStatic
    @set:JvmName("setInPreStageOfGestureRecentsAnimationValue")
    var inPreStageOfGestureRecentsAnimation : Boolean = false
        set(value) {
            field = value
            // Only a true value clears the outcome; setting false leaves willFinishToHome as it
            // is.
            if (value) {
                // reset willFinishToHome when entering the pre stage of the gesture
                willFinishToHome = null
            }
        }

    /**
     * Three-valued: null means no outcome has been recorded for the current gesture, and it is
     * reset to null each time the pre-stage begins.
     */
    @JvmStatic
    var willFinishToHome: Boolean? = null

    /**
     * Cleared by resetReverseAnimationStateIfNeed when the launcher moves to any state other than
     * NORMAL or BACKGROUND_APP.
     */
    @JvmField
    var isRecentReverseScene = false
    /**
     * Set to true by onLauncherDestroy and back to false by onLauncherRecreate, after
     * AllAppsActivityContextManager has been told.
     */
    @JvmField
    var isLauncherDestroyed = false
    @JvmStatic
    fun getZoomWindowPkgList(): ConcurrentLinkedQueue<ZoomWindowChangeObserver.FlexibleAppInfo> = zoomWindowPkgList

    /** The package of the zoom window shown now, or null while none is shown. */
    fun getZoomWindowPkg(): String? {
        // Queries the zoom window manager on every call, with no caching here; a missing state and
        // a state whose window is not shown both give null.
        val info = com.oplus.zoomwindow.OplusZoomWindowManager.getInstance().currentZoomWindowState
            ?: return null
        return if (info.windowShown) info.zoomPkg else null
    }

    @get:JvmName("getZoomWindowPkgListLazy")
    val zoomWindowPkgList : ConcurrentLinkedQueue<ZoomWindowChangeObserver.FlexibleAppInfo> by lazy {
        ConcurrentLinkedQueue<ZoomWindowChangeObserver.FlexibleAppInfo>()
    }

    /**
     * Java-facing getter for the flag below, whose own accessors are renamed with JvmName so they
     * do not collide with this function and setHotseatExpandAnimatorRunning.
     */
    @JvmStatic
    fun getHotseatExpandAnimatorRunning(): Boolean = hotseatExpandAnimatorRunning

    @JvmStatic
    @get:JvmName("hotseatExpandAnimatorRunningProp")
    @set:JvmName("hotseatExpandAnimatorRunningSet")
    var hotseatExpandAnimatorRunning: Boolean = false

    @JvmStatic
    fun setHotseatExpandAnimatorRunning(value: Boolean) {
        hotseatExpandAnimatorRunning = value
    }

    /**
     * Holds the class name of the last component passed to enableTaskbarSettingActivity, whether
     * it was enabled or disabled; it stays empty until that first call.
     */
    var mTaskSettingActivityName = ""

    // to define behaviour for different screen size
    @JvmStatic
    val isTaskbarWindowUseSpecHeight: Boolean by lazy {
        TaskbarUtilsImpl.createTaskbarWindowUseSpecHeight()
    }
    /**
     * Java-facing function for the lazily cached value below; the property getter is renamed to
     * avoid a JVM name clash.
     */
    @JvmStatic
    fun isHideTaskbarWindowOnSmallScreen(): Boolean = isHideTaskbarWindowOnSmallScreen

    @JvmStatic
    @get:JvmName("isHideTaskbarWindowOnSmallScreenProp")
    val isHideTaskbarWindowOnSmallScreen: Boolean by lazy {
        TaskbarUtilsImpl.createHideTaskbarWindowOnSmallScreen()
    }
    /**
     * One-shot observers: addObserverForObtainLauncher appends to this list and
     * notifyObserversForLauncherReady calls each one and then clears it.
     */
    private val launcherAvailableObservers: MutableList<ILauncherAvailableObserver> = ArrayList()
    /**
     * Fully qualified activity class names that are shared into the two lists below and checked by
     * isCircleToSearchActivity.
     */
    private val circleToSearchActivities = listOf(
        "com.google.android.apps.search.omnient.host.activity.OmnientActivity",
        "com.google.android.apps.search.lens.LensientActivity",
        "com.google.android.apps.search.omnient.host.contextualsearch.GatewayActivity",
    )
    /**
     * activities for which the taskbar is stashed when hidden by the running task,
     * including the circle-to-search activities
     */
    private val stashWhenHideByRunningTaskList : MutableList<String> =
        mutableListOf<String>(
        "com.coloros.calendar.app.event.eventcard.EventCardTrayActivity",
        ).apply {
            addAll(circleToSearchActivities)
        }
    /**
     * Holds only the circle-to-search activities and is returned by
     * getRequestShowStashedHandleViewTask.
     */
    private val requestShowStashedHandleViewTask: MutableList<String> = ArrayList<String>().apply {
        addAll(circleToSearchActivities)
    }
    /**
     * activity which needs be hidden when task in it
     */
    private val supportHiddenInAppTaskList: MutableList<String> = ArrayList<String>().apply {
        addAll(HideTaskbarAppListManager.getList())
        add("com.oplus.gallery.sharepage.ScreenShotShareActivity")
        add("com.android.stk.StkDialogActivity")
    }

    val isDisableWindowRoundCorner: Boolean
        @JvmStatic get() = true

    /**
     * Resolves the context through getActivityContext, so an all-apps context is replaced by its
     * underlying one. A taskbar context registers with its own controller, a Launcher registers
     * with the launcher-side controller, and a null or any other type is ignored.
     */
    @JvmStatic
    fun addAllAppsVisibilityChangeListener(
        context: ActivityContext?,
        listener: OplusTaskbarAllAppsController.OnTaskbarAllAppsVisibilityChangeListener
    ) {
        val activityContext = getActivityContext(context) ?: return
        if (activityContext is TaskbarActivityContext) {
            activityContext.allAppsController?.addVisibilityChangeListener(listener)
        } else if (activityContext is Launcher) {
            AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.addVisibilityChangeListener(
                listener
            )
        }
    }

    /**
     * Observers run only at the next notifyObserversForLauncherReady and are then dropped;
     * registering the same observer twice makes it fire twice.
     */
    @JvmStatic
    fun addObserverForObtainLauncher(observer: ILauncherAvailableObserver) {
        launcherAvailableObservers.add(observer)
    }

    /** The same, for callers that pass the parent. */
    @JvmStatic
    @JvmName("addViewCompatToParent")
    fun addViewCompat(parent: ViewGroup, toAddView: View) = parent.addViewCompat(toAddView)

    @JvmStatic
    fun ViewGroup.addViewCompat(toAddView: View) {
        val parent = toAddView.parent
        if (parent is ViewGroup) {
            LogUtils.w(
                TAG, "addViewCompat toAddView already has parent before add." +
                        " parent: ${parent.debugFormat()} toAddView: " + toAddView.debugFormat()
            )
            // This also applies when the old parent is this same ViewGroup, so re-adding a view
            // moves it to the end of the child list.
            parent.removeView(toAddView)
        }
        addView(toAddView)
    }

    /**
     * Acts only when the current taskbar context's stashed handle controller is an
     * OplusStashedHandleViewController, and passes onlyApplyFlag inverted as the third argument;
     * otherwise nothing happens.
     */
    @JvmStatic
    fun animateStashedHandleView(flag: Int, invisible: Boolean, onlyApplyFlag: Boolean) {
        (getTaskbarActivityContext()?.controllers?.stashedHandleViewController as? com.android.launcher3.taskbar.stashedhandleview.OplusStashedHandleViewController)?.
            onHandleViewVisibilitySwitchChange(flag, invisible, !onlyApplyFlag)
    }

    /**
     * Left and right paddings come from dimensions and are swapped in RTL so each dimension lands
     * on the mirrored side, while the top padding comes from the caller. The top margin is always
     * rebuilt from recyclerViewInitMarginTop rather than added to the current value, so that
     * baseline should come from getTaskbarAllAppsRecyclerViewInitMarginTop before the first call.
     * For example, with a baseline of 10 and an offset of 20, every call sets 30, never 50.
     */
    @JvmStatic
    fun applyTaskbarAllAppsRecyclerViewPadding(
        recyclerView: AllAppsRecyclerView,
        appsList: AlphabeticalAppsList<*>,
        recyclerViewInitMarginTop: Int,
        mPaddingTop: Int
    ) {
        val paddingLeft = recyclerView.getResources()
            .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_recycle_view_padding_left)
        val paddingRight = recyclerView.getResources()
            .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_recycle_view_padding_right)
        val paddingBottom = recyclerView.getResources()
            .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_recycle_view_padding_bottom)

        if (com.android.launcher3.Utilities.isRtl(recyclerView.getResources())) {
            recyclerView.setPadding(paddingRight, mPaddingTop, paddingLeft, paddingBottom)
        } else {
            recyclerView.setPadding(paddingLeft, mPaddingTop, paddingRight, paddingBottom)
        }
        LogUtils.d(
            TAG,
            "applyTaskbarAllAppsRecyclerViewPadding paddingLeft: $paddingLeft, paddingRight: $paddingRight, paddingBottom: $paddingBottom"
        )

        val layoutParams = recyclerView.getLayoutParams()
        // Only RelativeLayout params are adjusted; with any other layout params the margin is left
        // as it is.
        if (layoutParams is RelativeLayout.LayoutParams) {
            // The extra offset is applied only to a TaskbarAlphabeticalAppsList that has no
            // all-apps header; any other list gets the bare baseline.
            if (appsList is TaskbarAlphabeticalAppsList && !appsList.isNeedAddAllAppsHeader()) {
                val topMarginOffset =
                    recyclerView.getResources()
                        .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_recycle_view_margin_top)
                layoutParams.topMargin = recyclerViewInitMarginTop + topMarginOffset
            } else {
                layoutParams.topMargin = recyclerViewInitMarginTop
            }
            LogUtils.d(TAG, "applyTaskbarAllAppsRecyclerViewPadding topMargin: ${layoutParams.topMargin}")
        }
    }

    /**
     * True only when all three checks hold, in this order: taskbar support, the cached
     * small-screen hiding value, and the per-context taskbar setting.
     */
    @JvmStatic
    fun cacheWindowOnDestroy(context: Context): Boolean {
        return FeatureOption.getSIsSupportTaskBar() && isHideTaskbarWindowOnSmallScreen &&
            TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()
    }

    /**
     * Returns false if long-click-to-stash is disabled, if the taskbar is absent, or if there is
     * no taskbar context; otherwise it decides from the system UI flags and, for a non-transient
     * taskbar, the stash flags.
     */
    @JvmStatic
    fun canLongClickInGameMode(): Boolean {
        // isDisableTaskbarLongClickToStash returns isTransientTaskbar, so a transient taskbar
        // exits here with false.
        if (isDisableTaskbarLongClickToStash()) {
            return false
        }
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            return false
        }
        // is not game mode
        val taskbarActivityContext = getTaskbarActivityContext() ?: return false
        // Tests the 2L bit of the taskbar context's system UI state flags; when that bit is clear
        // the state is treated as not game mode.
        val notGameMode: Boolean =
            (taskbarActivityContext.systemUiStateFlags and 2L) == 0L

        // Looks up the taskbar context again and tests stash flag 2L; a missing context or
        // controller counts as false.
        val isStashVisible = TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.hasAnyFlag(2L) ?: false

        return if (isTransientTaskbar) {
            notGameMode
        } else {
            isStashVisible && notGameMode
        }
    }

    /**
     * Jumps the animated value to the opposite end before animating, so every run covers the full
     * distance whatever the value was. For example, open with stash 40 and unstash 0 sets 40 and
     * animates to 0, and closing does the reverse. The returned Animator has not been started.
     */
    @JvmStatic
    fun createTaskbarTransYAnimForEnableChange(
        open: Boolean,
        stashTransY: Float,
        unStashTransY: Float,
        transYAnim: AnimatedFloat
    ) : Animator {
        val transY = if (open) {
            unStashTransY
        } else {
            stashTransY
        }
        val initialValue = if (!open) {
            unStashTransY
        } else {
            stashTransY
        }
        transYAnim.value = initialValue
        return transYAnim.animateToValue(transY)
    }

    @JvmStatic
    fun dumpLogs(pw: PrintWriter) {
        // runCatching swallows any exception thrown while dumping, so a failing dump never
        // propagates to the caller; this overload dumps with an empty prefix.
        runCatching {
            val taskbarManager = getTaskbarManager()
            taskbarManager?.dumpLogs("", pw)
        }
    }

    @JvmStatic
    fun dumpLogs(prefix: String, pw: PrintWriter) {
        // Same as the overload above, but forwards the caller's prefix.
        runCatching {
            val taskbarManager = getTaskbarManager()
            taskbarManager?.dumpLogs(prefix, pw)
        }
    }

    @JvmStatic
    fun enableTaskbarSettingActivity(
        context: Context,
        componentName: ComponentName,
        enable: Boolean
    ) {
        // The class name is recorded before the package manager call, so it is updated even if
        // that call throws.
        mTaskSettingActivityName = componentName.className
        val taskbarState =
            if (enable) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        // DONT_KILL_APP asks the package manager not to kill this app when the component's enabled
        // state changes.
        context.packageManager.setComponentEnabledSetting(
            componentName,
            taskbarState,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Builds a map keyed by package and user from the update list, skipping entries without a
     * component, package or user; a later entry with the same key overwrites an earlier one, so
     * the last one wins. The lookup matches on package and user only, so an item targeting any
     * activity of a package gets that package's AppInfo. Returns null when info, its target
     * package or its user is missing, or when nothing matches.
     */
    @JvmStatic
    fun findTargetAppInfo(updateAppInfos: ArrayList<AppInfo>, info: ItemInfo?): AppInfo? {
        val map = HashMap<PackageUserKey, AppInfo>()
        for (appInfo in updateAppInfos) {
            val cn = appInfo.componentName
            if (cn != null) {
                val packageName = cn.packageName
                if (!TextUtils.isEmpty(packageName)) {
                    val user = appInfo.user
                    if (user != null) {
                        val key = PackageUserKey(packageName, user)
                        map[key] = appInfo
                    }
                }
            }
        }

        var existingAppInfo: AppInfo? = null

        val target = info?.targetComponent
        val targetPackageName = target?.packageName

        if (info != null && targetPackageName != null && !TextUtils.isEmpty(targetPackageName)) {
            val targetUser = info.user
            if (targetUser != null) {
                val key = PackageUserKey(targetPackageName, targetUser)
                existingAppInfo = map[key]
            }
        }

        return existingAppInfo
    }

    /**
     * Unwraps an OplusTaskbarAllAppsContext to the activity context it wraps when one is
     * available; every other context, and an all-apps context without a wrapped one, comes back
     * unchanged, and null gives null.
     */
    @JvmStatic
    fun getActivityContext(context: ActivityContext?): ActivityContext? {
        var result: ActivityContext? = context ?: return null
        if (context is OplusTaskbarAllAppsContext) {
            val taskBarContext = context.getActivityContext()
            if (taskBarContext != null) {
                result = taskBarContext
            }
        }
        return result
    }

    /**
     * A taskbar context searches the taskbar view and a Launcher searches the hotseat's
     * shortcuts-and-widgets container; any result that is not an OplusBubbleTextView, including
     * null, is logged and reported as null.
     */
    @JvmStatic
    fun getAllAppsBtnView(context: ActivityContext?): OplusBubbleTextView? {
        val activityContext = getActivityContext(context) ?: return null
        val allAppsBtnView = if (activityContext is TaskbarActivityContext) {
            SubscribeUtils.getTaskbarSubscribeAllAppsView(activityContext.taskbarView)
        } else if (activityContext is Launcher) {
            SubscribeUtils.getHotseatSubscribeAllAppsView(activityContext.hotseat?.mShortcutsAndWidgets)
        } else {
            null
        }
        return if (allAppsBtnView is OplusBubbleTextView) {
            allAppsBtnView
        } else {
            LogUtils.d(
                "Taskbar",
                TAG,
                "getAllAppsBtnView failed, allAppsBtnView: $allAppsBtnView"
            )
            null
        }
    }

    /**
     * Accepts the button's tag only if it is a WorkspaceItemInfo with item type 205; any other
     * tag, or a missing button, is logged and gives null.
     */
    @JvmStatic
    fun getAllAppsItemInfo(activityContext: ActivityContext): WorkspaceItemInfo? {
        val allAppsBtnView = getAllAppsBtnView(activityContext)
        val allAppsItemInfo = allAppsBtnView?.tag
        if (allAppsItemInfo is WorkspaceItemInfo && allAppsItemInfo.itemType == 205
        ) {
            return allAppsItemInfo
        } else {
            LogUtils.d(
                "Taskbar",
                TAG,
                "getAllAppsItemInfo failed, allAppsItemInfo: $allAppsItemInfo"
            )
            return null
        }
    }

    @JvmStatic
    fun getEnableTaskbarSettingActivityName(): String {
        return mTaskSettingActivityName
    }

    /**
     * Looks up the subscribe item view of item type 206, in the taskbar or the hotseat depending
     * on the context type, with the same OplusBubbleTextView check and logging as
     * getAllAppsBtnView.
     */
    @JvmStatic
    fun getFileBtnView(context: ActivityContext?): OplusBubbleTextView? {
        val activityContext = getActivityContext(context) ?: return null
        val fileBtnView = if (activityContext is TaskbarActivityContext) {
            SubscribeUtils.getTaskbarSubscribeItemView(206, activityContext as Context)
        } else if (activityContext is Launcher) {
            SubscribeUtils.getHotseatSubscribeItemView(206)
        } else {
            null
        }
        return if (fileBtnView is OplusBubbleTextView) {
            fileBtnView
        } else {
            LogUtils.d("Taskbar", TAG, "getFileBtnView failed, allFileBtnView: $fileBtnView")
            null
        }
    }

    @JvmStatic
    fun getFolderCellPadding(context: Context): Rect {
        val paddingTop = context.resources.getDimensionPixelSize(R.dimen.task_bar_folder_cell_padding_top)
        val paddingBottom =
            context.resources.getDimensionPixelSize(R.dimen.task_bar_folder_cell_padding_bottom)
        // The Rect is used only to carry paddings: left and right are always 0, and top and bottom
        // come from dimensions.
        return Rect(0, paddingTop, 0, paddingBottom)
    }

    /**
     * Counts only children tagged with an ItemInfo, and return@forEach works like continue for the
     * rest. For example, tags [app, divider, none, app] give (2, 1).
     */
    @JvmStatic
    fun getIconAndDividerCount(children: Sequence<View>): Pair<Int, Int> {
        var iconCount = 0
        var dividerCount = 0
        children.forEach { child: View ->
            val info = child.tag as? ItemInfo ?: return@forEach
            if (HotseatItemUtils.isDividerItem(info)) {
                dividerCount++
            } else {
                iconCount++
            }
        }
        return Pair(iconCount, dividerCount)
    }

    /**
     * Tries in order: the launcher held by an all-apps context when it is a Launcher, the view's
     * own context when it is a Launcher, the launcher from the app model, and finally the view's
     * context. The result is therefore never null, but it may not be a Launcher.
     */
    @JvmStatic
    fun getLauncherActivityContext(view: View): Context {
        if (view.context != null && view.context is OplusTaskbarAllAppsContext) {
            val launcherActivityContext =
                (view.context as OplusTaskbarAllAppsContext).getLauncherContextIfExist()
            if (launcherActivityContext is Launcher) {
                return launcherActivityContext
            }
        } else if (view.context != null && view.context is Launcher) {
            return view.context
        }
        return getOplusLauncher() ?: view.context
    }

    /**
     * Produces text for logging. The return inside let exits the whole function, so the first
     * navigation-bar provider decides the result; "null" comes back when there are no provided
     * insets, no such provider, or no inset size.
     */
    @JvmStatic
    fun getNavBarInsets(windowLayoutParams: WindowManager.LayoutParams) : String {
        return windowLayoutParams.providedInsets?.let {
            for (insetsProvider in it) {
                if (insetsProvider.type == WindowInsets.Type.navigationBars()) {
                    return insetsProvider.insetsSize?.toString() ?: "null"
                }
            }
            return "null"
        } ?: "null"
    }

    /**
     * Describes a full-width strip at the bottom of the current screen, as tall as the taskbar
     * view. For example, a 1080x2400 screen with a 150 px taskbar gives (0, 2250, 1080, 2400). An
     * empty Rect is returned when there is no taskbar context or device profile.
     */
    @JvmStatic
    fun getNavBarLefRect(view: View, isNavButtonsAtLeft: Boolean): Rect {

        val navBarRect = Rect()
        val taskbarActivityContext = getTaskbarActivityContext()

        taskbarActivityContext?.deviceProfile?.taskbar()?.let { taskBarParam ->
            val taskbarHeight = taskBarParam.taskbarViewHeight
            val screenSize = DisplayController.INSTANCE.get(view.context).getInfo().currentSize
            navBarRect.set(
                0,
                screenSize.y - taskbarHeight,
                screenSize.x,
                screenSize.y
            )
            LogUtils.d(TAG, "getNavBarLefRect rect:$navBarRect")
        }

        return navBarRect
    }

    @JvmStatic
    fun getOplusLauncher(): Launcher? {
        // getInstanceNoCreate never creates the app state, so this returns null before the
        // launcher app state exists or when its model holds no launcher.
        return LauncherAppState.getInstanceNoCreate()?.model?.launcher
    }

    @JvmStatic
    fun getRequestShowStashedHandleViewTask(): List<String> {
        // Returns the internal mutable list itself, typed as a read-only List.
        return requestShowStashedHandleViewTask
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        // Index 1 of the display size array is the height; getScreenWidth reads index 0.
        return ScreenInfo.getDisplayScreenSize(context)[1]
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return ScreenInfo.getDisplayScreenSize(context)[0]
    }

    @JvmStatic
    fun getShowTaskbarTitleResID(): Int {
        return R.string.show_taskbar_bottom_title
    }

    /**
     * SparseArray keeps its keys sorted ascending, so the iterator already yields ascending order
     * and reversing gives descending. For example, keys put as 5, 1, 3 give [1, 3, 5], or [5, 3,
     * 1] when isAsc is false; an empty array gives an empty list.
     */
    @JvmStatic
    fun <T> getSparseArrayKeys(sparseArray: SparseArray<T>, isAsc: Boolean): ArrayList<Int> {
        val keyIterator = sparseArray.keyIterator()
        val list = ArrayList<Int>()
        while (keyIterator.hasNext()) {
            list.add(keyIterator.nextInt())
        }
        if (!isAsc) list.reverse()
        return list
    }

    @JvmStatic
    fun getStashWhenHideByRunningTaskList(): List<String> {
        return stashWhenHideByRunningTaskList
    }

    /**
     * A transient taskbar with non-empty handle bounds takes its horizontal extent from the
     * handle; otherwise the rect spans the full screen width. Vertically it is always the bottom
     * strip of stashed-taskbar height, and an empty Rect is returned when there is no taskbar
     * context.
     */
    @JvmStatic
    fun getStashedhandleViewRect(view: View): Rect {
        val rect = Rect()

        val taskbarActivityContext = getTaskbarActivityContext()
        taskbarActivityContext?.deviceProfile?.taskbar()?.let { deviceProfile ->
            val stashedHandleHeight = deviceProfile.stashedTaskbarHeight
            val stashedHandleBounds = getTaskbarActivityContext()?.getStashedHandleController()?.mStashedHandleBounds
            val screenSize = DisplayController.INSTANCE.get(view.context).getInfo().currentSize
            if (isTransientTaskbar && stashedHandleBounds != null && !stashedHandleBounds.isEmpty) {
                rect.left = stashedHandleBounds.left
                rect.right = stashedHandleBounds.right
            } else {
                rect.left = 0
                rect.right = screenSize.x
            }
            rect.top = screenSize.y - stashedHandleHeight
            rect.bottom = screenSize.y
            LogUtils.d(TAG, "getStashedhandleViewRect rect:$rect")
        }
        return rect
    }

    @JvmStatic
    fun getSupportHiddenInAppTaskList(): List<String> {
        return supportHiddenInAppTaskList
    }

    @JvmStatic
    fun getTaskbarActivityContext(): TaskbarActivityContext? {
        // Null when the touch interaction service is not a TouchInteractionService, has no taskbar
        // manager, or the manager has no current activity context.
        return getTaskbarManager()?.getCurrentActivityContext()
    }

    /**
     * Reads the current top margin as the baseline for applyTaskbarAllAppsRecyclerViewPadding; it
     * gives 0 for non-RelativeLayout params.
     */
    @JvmStatic
    fun getTaskbarAllAppsRecyclerViewInitMarginTop(recyclerView: AllAppsRecyclerView): Int {
        var recyclerViewInitMarginTop = 0
        val layoutParams = recyclerView.getLayoutParams()
        if (layoutParams is RelativeLayout.LayoutParams) {
            recyclerViewInitMarginTop = layoutParams.topMargin
            LogUtils.d(TAG, "getTaskbarAllAppsRecyclerViewInitMarginTop: $recyclerViewInitMarginTop")
        }
        return recyclerViewInitMarginTop
    }

    /**
     * Searches only children that are expand containers (item type 2000) and are ViewGroups,
     * skipping dividers, and compares each grandchild's target package with the first entry of the
     * app-connect list only. The first match in child order wins; no taskbar view, an empty list,
     * or no match gives null.
     */
    @JvmStatic
    fun getTaskbarAppConnectView(): View? {
        val mTaskbarActivityContext = getTaskbarActivityContext()
        val taskbarView = mTaskbarActivityContext?.taskbarView
        if (taskbarView == null) {
            return null
        }
        val childCount: Int = taskbarView.childCount
        val appConnectList = ExpandDataManager.appConnectList
        if (appConnectList.isEmpty()) {
            return null
        }
        for (i in 0 until childCount) {
            val childView = taskbarView.getChildAt(i)
            val itemInfo = childView.tag
            if (itemInfo !is ItemInfo || HotseatItemUtils.isDividerItem(itemInfo) || !isExpandContainer(
                    itemInfo
                ) || childView !is ViewGroup
            ) {
                continue
            }
            for (view in childView) {
                val expandData = view.tag
                if (expandData is ItemInfo && ExpandDataManager.isAppConnectPackageMatched(expandData.getTargetPackage(), appConnectList.get(0))) {
                    return view
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getTaskbarAppIconActualSize(context: Context): Int {
        //设置定制dpi环境
        val copyContext = DisplayDensityUtils.getFixedDensityContext(context)
        // Both the transient check and the resource lookup use the fixed-density copy, so the
        // non-transient size is read at that density rather than the caller's.
        return if (DisplayController.isTransientTaskbar(copyContext)) {
            LauncherIconConfig.getInstance().calculateIconSizeByUxDesign()
        } else {
            copyContext.resources.getDimensionPixelSize(R.dimen.oplus_taskbar_icon_size)
        }
    }

    /**
     * Returns a colour resource id, not a resolved colour; getTaskbarBgColorLong resolves it. A
     * transient taskbar always uses its own background, and light mode uses the light colour.
     */
    @JvmStatic
    fun getTaskbarBackgroundColor(context: Context): Int {
        val configuration = context.resources.configuration
        val taskbarBackgroundColor: Int
        if (DisplayController.isTransientTaskbar(context)) {
            taskbarBackgroundColor = R.color.transient_taskbar_background
        } else {
            val isNight = ThemeUtils.isDarkMode(configuration)
            taskbarBackgroundColor = if (isNight) {
                val baseConfig = OplusTypeCastingHelper.typeCasting(
                    OplusBaseConfiguration::class.java,
                    configuration
                )
                if (baseConfig != null) {
                    // Exact float matches choose the dark variant, so 0 maps to the max colour and
                    // 20 maps to the min colour. Any other value, such as 4.0, falls back to the
                    // middle colour, which is also used when the configuration cannot be cast.
                    when (baseConfig.oplusExtraConfiguration.mDarkModeBackgroundMaxL) {
                        0.0f -> R.color.taskbar_background_night_max
                        8.0f -> R.color.taskbar_background_night_middle
                        20.0f -> R.color.taskbar_background_night_min
                        else -> R.color.taskbar_background_night_middle
                    }
                } else {
                    LogUtils.w("Taskbar", TAG, "getTaskbarBackgroundColor baseConfig type error")
                    R.color.taskbar_background_night_middle
                }
            } else {
                R.color.taskbar_background_light
            }
        }
        return taskbarBackgroundColor
    }

    /**
     * Keeps the default height unless the taskbar view counts as hidden under gesture navigation.
     */
    @JvmStatic
    fun getTaskbarBackgroundHeight(taskbarContext: TaskbarActivityContext, defaultBackgroundHeight: Float): Float {
        var backgroundHeight = defaultBackgroundHeight
        val taskbarViewHide = isTaskbarViewHide(taskbarContext)
        val isGestureNav = taskbarContext.isGestureNav
        val isGestureNavbarHidden = NavigationController.INSTANCE.get().isGestureNavbarHidden
        if(LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getTaskbarBackgroundHeight isGestureNav: $isGestureNav, isGestureNavbarHidden: $isGestureNavbarHidden")
        }
        // A visible gesture navbar gets the stashed-handle height and a hidden one gets 0. For
        // example, a hidden view with gesture nav and a shown navbar returns taskbar_stashed_size
        // as a float, while three-button navigation always returns the default.
        if (taskbarViewHide && isGestureNav && !isGestureNavbarHidden) {
            backgroundHeight =
                taskbarContext.resources.getDimensionPixelSize(R.dimen.taskbar_stashed_size)
                    .toFloat()
        } else if (taskbarViewHide && isGestureNav) {
            backgroundHeight = 0f
        }
        return backgroundHeight
    }

    /**
     * Keeps the resolved colour's RGB and colour space and replaces only the alpha with srcAlpha /
     * 255. For example, srcAlpha 128 gives an alpha of about 0.502 and 255 gives 1.0.
     */
    @JvmStatic
    fun getTaskbarBgColorLong(context: Context, srcAlpha: Int): Long {
        val taskbarBackgroundColor = getTaskbarBackgroundColor(context)
        val color = context.getColor(taskbarBackgroundColor)
        val original: Long = Color.pack(color)
        val colorSpace: ColorSpace = Color.colorSpace(original)
        val result: Long = Color.pack(
            Color.red(original),
            Color.green(original),
            Color.blue(original),
            srcAlpha * (1 / 255f),
            colorSpace
        )
        LogUtils.d(TAG, "getTaskbarBgColorLong ${ColorUtils.toARGB(result)}")
        return result
    }

    /**
     * The taskbar manager's context, or null when no manager is reachable.
     */
    @JvmStatic
    fun getTaskbarContext() = getTaskbarManager()?.mContext

    @JvmStatic
    fun getTaskbarDividerHeight(res: Resources): Int {
        return res.getDimensionPixelSize(R.dimen.oplus_taskbar_vertical_divider_height)
    }

    @JvmStatic
    fun getTaskbarDividerWidth(res: Resources): Int {
        return res.getDimensionPixelSize(R.dimen.oplus_taskbar_vertical_divider_width)
    }

    @JvmStatic
    fun getTaskbarDragLayerController(): TaskbarDragLayerController? {
        return getTaskbarActivityContext()?.dragLayerController
    }

    @JvmStatic
    fun getTaskbarExpandDataItems(): List<ItemInfo> {
        return getTaskbarActivityContext()?.taskbarViewController?.mModelCallbacks?.expandDataItems.orEmpty()
    }

    /**
     * The dimension is read at the taskbar's original density when requested; otherwise 0 is
     * passed in place of a dpi.
     */
    @JvmStatic
    fun getTaskbarHeightPx(context: Context, followTaskbarOriginDensity: Boolean): Int {
        return ResourceUtils.getDimensionPx(context, R.dimen.oplus_taskbar_height_normal,
            if (followTaskbarOriginDensity) getTaskbarOriginDensityDpi() else 0)
    }

    @JvmStatic
    fun getTaskbarHideTaskbarHeadwordResID(): Int {
        // Tablets get a different string resource from other devices.
        return if (AppFeatureUtils.isTablet()) R.string.show_hide_taskbar_headword_for_tablet else R.string.hide_taskbar_headword
    }

    @JvmStatic
    fun getTaskbarLauncherStateController(): OplusTaskbarLauncherStateController? {
        return getTaskbarUIController()?.taskbarLauncherStateController
    }

    @JvmStatic
    fun getTaskbarLauncherStateRecentsAnimationListener(): TaskbarLauncherStateController.TaskBarRecentsAnimationListener? {
        return getTaskbarLauncherStateController()?.taskBarRecentsAnimationListener
    }

    /**
     * Reads the taskbar_is_stashed preference, defaulting to false, and returns "0 _ 0" when it is
     * stashed and "1 _ 0" otherwise.
     */
    @JvmStatic
    fun getTaskbarLongPressState(context: Context): String {
        val isTaskbarStashed = com.android.launcher3.Utilities.getPrefs(context).getBoolean("taskbar_is_stashed", false)
        return (if (isTaskbarStashed) "0" else "1") + " _ 0"
    }

    @JvmStatic
    fun getTaskbarManager(): OplusTaskbarManager? {
        // Only a TouchInteractionService instance can supply the manager; any other instance, or
        // none, gives null.
        val taskbar = OplusBaseTouchInteractionService.getInstance()
        if (taskbar is TouchInteractionService) {
            return taskbar.getTaskbarManager()
        }
        return null
    }

    @JvmStatic
    fun getTaskbarNavBtnOffsetY(): Int {
        // Always 0; no offset is computed.
        return 0
    }

    @JvmStatic
    fun getTaskbarOriginDensityDpi(): Int {
        // Uses the manager's recorded original density, and falls back to the system resource dpi
        // when there is no manager.
        return getTaskbarManager()?.originDensityDpi ?: DisplayDensityUtils.getDpiFromSystemResource()
    }

    /**
     * Walks the persist-region SparseArray in index order, which is ascending key order, and keeps
     * application items only. A null package is skipped, duplicates are kept, and a missing chain
     * gives an empty list.
     */
    @JvmStatic
    fun getTaskbarPersistRegionPackages(): List<String> {
        val persistRegionList = ArrayList<String>()
        val persistItems =
            getTaskbarActivityContext()?.getTaskbarViewController()?.mModelCallbacks?.persistRegionItems
        if (persistItems != null) {
            val persistRegionPkgSize = persistItems.size()
            for (index in 0 until persistRegionPkgSize) {
                val key = persistItems.keyAt(index)
                val itemInfo = persistItems.valueAt(index)
                if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                    val packageName = HotseatItemUtils.getCompactTargetPackage(itemInfo)
                    if (packageName != null) {
                        persistRegionList.add(packageName)
                    }

                }
            }
        }
        return persistRegionList
    }

    /**
     * The full-width bottom strip of taskbar-view height, the same shape as getNavBarLefRect; the
     * screen size is read even when there is no taskbar context and the Rect stays empty.
     */
    @JvmStatic
    fun getTaskbarRect(view: View): Rect {
        val rect = Rect()

        val screenSize = DisplayController.INSTANCE.get(view.context).getInfo().currentSize
        val taskbarActivityContext = getTaskbarActivityContext()
        taskbarActivityContext?.deviceProfile?.taskbar()?.let { deviceProfile ->
            val taskBarHeight = deviceProfile.taskbarViewHeight
            rect.left = 0
            rect.top = screenSize.y - taskBarHeight
            rect.right = screenSize.x
            rect.bottom = screenSize.y
            LogUtils.d(TAG, "getTaskbarRect rect:$rect")
        }
        return rect
    }

    @JvmStatic
    fun getTaskbarScreenTitleResID(): Int {
        return if (AppFeatureUtils.isTablet()) R.string.assisted_function else R.string.fold_screen
    }

    @JvmStatic
    fun getTaskbarSettingsCls(): String {
        // These are the same two activity classes that startTaskbarSettingWithParams launches,
        // given here as class-name strings.
        return if (AppFeatureUtils.isTablet()) {
            "com.android.launcher.settings.LauncherTabletTaskbarSettingActivity"
        } else {
            "com.android.launcher.settings.LauncherTaskbarSettingActivity"
        }
    }

    @JvmStatic
    fun getTaskbarStashController(): OplusTaskbarStashController? {
        return getTaskbarActivityContext()?.taskbarViewController?.mControllers?.taskbarStashController
    }

    @JvmStatic
    fun getTaskbarStashedHeight(context: Context): Int {
        return context.resources.getDimensionPixelSize(R.dimen.taskbar_stashed_size)
    }

    @JvmStatic
    fun getTaskbarUIController(): LauncherTaskbarUIController? {
        val controller = getTaskbarActivityContext()?.taskbarViewController?.mControllers?.uiController
        // Null unless the UI controller is the launcher-side LauncherTaskbarUIController, for
        // example while no launcher controls the taskbar.
        return if (controller is LauncherTaskbarUIController) {
            controller
        } else {
            null
        }
    }

    @JvmStatic
    fun getTaskbarViewController(): OplusTaskbarViewController? {
        return getTaskbarActivityContext()?.taskbarViewController
    }

    @JvmStatic
    fun getTaskbarWindowSpecHeight(res: Resources): Int {
        // A transient taskbar returns the literal 800 without consulting res; otherwise the window
        // height dimension is used.
        if (isTransientTaskbar) {
            return 800
        }
        return res.getDimensionPixelSize(R.dimen.oplus_taskbar_window_height)
    }

    /**
     * Routed like addAllAppsVisibilityChangeListener: the taskbar controller or the launcher-side
     * controller, and nothing for null or other context types.
     */
    @JvmStatic
    fun hideAllAppsWhenStartApp(context: ActivityContext?) {
        val activityContext = getActivityContext(context) ?: return
        if (activityContext is TaskbarActivityContext) {
            activityContext.allAppsController?.hideWhenStartApp()
        } else if (activityContext is Launcher) {
            AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.hideWhenStartApp()
        }
    }

    @JvmStatic
    fun hideLauncherAllApps() {
        // Always targets the launcher-side all-apps controller, whatever context is current;
        // hideTaskbarAllApps is the taskbar-side counterpart.
        AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.hide()
    }

    @JvmStatic
    fun hideTaskbarAllApps() {
        AllAppsActivityContextManager.getTaskbarActivityContext()?.allAppsController?.hide()
    }

    @JvmStatic
    fun hideTaskbarFileBag(context: Context?) {
        if (context == null) {
            return
        }
        // Closes the file manager only when the stored state equals 1; any other state leaves it
        // alone.
        if (FileManagerState.get(context).getFileManagerState() == 1) {
            FileManagerUtils.getInstance().closeFileManager()
        }
    }

    /**
     * All three checks must hold and are evaluated in order. == true treats a missing controller
     * as false, and the animation type must equal 1.
     */
    @JvmStatic
    fun iconAlignmentAnimationRunningWithHotseat(): Boolean {
        return TaskbarStateUtils.isTaskbarPresent()
                && getTaskbarLauncherStateController()?.isIconAlignmentAnimating == true
                && getTaskbarViewController()?.currentIconAlignmentAnimationType == 1
    }

    /**
     * Routed like the listener methods; a missing controller or an unrouted context type reports
     * false. It reads isSlideInViewOpen, while isAllAppsPanelShow reads isSlideInViewShow.
     */
    @JvmStatic
    fun isAllAppsPanelOpen(context: ActivityContext?): Boolean {
        val activityContext = getActivityContext(context) ?: return false
        if (activityContext is TaskbarActivityContext) {
            return activityContext.allAppsController?.isSlideInViewOpen ?: false
        } else if (activityContext is Launcher) {
            return AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.isSlideInViewOpen
                ?: false
        }
        return false
    }

    @JvmStatic
    fun isAllAppsPanelShow(context: ActivityContext?): Boolean {
        val activityContext = getActivityContext(context) ?: return false
        if (activityContext is TaskbarActivityContext) {
            return activityContext.allAppsController?.isSlideInViewShow ?: false
        } else if (activityContext is Launcher) {
            return AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.isSlideInViewShow
                ?: false
        }
       return false
    }


    /**
     * A null name is never contained in the list, so it gives false.
     */
    @JvmStatic
    fun isCircleToSearchActivity(activity: String?) = circleToSearchActivities.contains(activity)

    @JvmStatic
    fun isDisableTaskbarLongClickToStash(): Boolean {
        // Any transient taskbar disables long-click-to-stash.
        return isTransientTaskbar
    }

    @JvmStatic
    fun isDisplayImeButton(): Boolean {
        return false
    }

    @JvmStatic
    fun isExpandContainer(itemInfo: ItemInfo): Boolean {
        return isExpandContainer(itemInfo.itemType)
    }

    /**
     * 2000 is the item type that makeExpandItemContainerInfo assigns and that supportDrag refuses.
     */
    @JvmStatic
    fun isExpandContainer(itemType: Int): Boolean {
        return itemType == 2000
    }

    @JvmStatic
    fun isExpandContainer(view: View): Boolean {
        // A view with no ItemInfo tag is never an expand container.
        val itemInfo = view.tag as? ItemInfo ?: return false
        return isExpandContainer(itemInfo.itemType)
    }

    /**
     * True when the fold flag differs from the large-screen test: folded with a small screen, or
     * unfolded with a large one. A folded device reporting a large screen gives false.
     */
    @JvmStatic
    fun isFoldStateMatchScreenSize(context: Context): Boolean {
        val screenWidth = getScreenWidth(context)
        val screenHeight = getScreenHeight(context)
        return FoldStateMonitor.getInstance(context).isFold != OplusFoldStateHelper.isLargeScreen(screenWidth, screenHeight)
    }

    @JvmStatic
    fun isGesNavBarHiddenAndStashed(): Boolean {
        // Requires stash flag 2L on the taskbar context, with a missing context counting as false,
        // and also that the gesture navbar is hidden.
        val isInStashAndInAppGesNavBarHidden =  getTaskbarActivityContext()?.taskbarStashController?.hasAnyFlag(2L) ?: false
        return isInStashAndInAppGesNavBarHidden && NavigationController.INSTANCE.get().isGestureNavbarHidden
    }

    @JvmStatic
    fun isIconAlignmentAnimRunning(): Boolean {
        // Reads the interface runner's animating state, while isPinnedIconAlignmentAnimRunning
        // reads iconAlignmentRunner; either reports false when the controller or runner is
        // missing.
        return getTaskbarLauncherStateController()?.iconAlignmentRunnerInterface?.isAnimating() ?: false
    }

    @JvmStatic
    fun isImitationLongClick(): Boolean {
        return true
    }

    @JvmStatic
    fun isNormalContainer(itemInfo: ItemInfo): Boolean {
        return isNormalContainer(itemInfo.itemType)
    }

    /**
     * Normal means the type is neither a subscribe item, an expand container (2000), nor a
     * divider.
     */
    @JvmStatic
    fun isNormalContainer(itemType: Int): Boolean {
        return !HotseatItemUtils.isSubscribeItem(itemType) && !isExpandContainer(itemType)
                && !HotseatItemUtils.isDividerItem(itemType)
    }

    @JvmStatic
    fun isPinnedIconAlignmentAnimRunning(): Boolean {
        return getTaskbarLauncherStateController()?.iconAlignmentRunner?.isAnimating() ?: false
    }

    @JvmStatic
    fun isTaskbarAllAppsAndFileMangerShowing(context: ActivityContext): Boolean {
        // Without taskbar support this always returns false, even if such views are showing.
        if (!FeatureOption.getSIsSupportTaskBar()) {
            return false
        }
        // True if a floating view matching type mask 131072 is open in the context, or if the file
        // manager is visible.
        return AbstractFloatingView.hasOpenView(context, 131072)
                || FileManagerUtils.getInstance().isFileManagerVisible
    }

    /**
     * Counts as closing while the close animation runs, and also once the folder is closed but
     * still attached to a parent.
     */
    @JvmStatic
    fun isTaskbarFolderClosing(abstractFloatingView: Folder): Boolean {
        return (abstractFloatingView.isAnimateClosing
                || !abstractFloatingView.isOpen && abstractFloatingView.parent != null)
    }

    @JvmStatic
    fun isTaskbarHideOnlyByManualStashed(): Boolean {
        // 手动隐藏
        val taskbarStashController = getTaskbarActivityContext()?.taskbarStashController
        // 图标是否透明, 如果为0，认为是边滑隐藏应用
        val taskbarIconAlpha = getTaskbarActivityContext()?.taskbarViewController?.taskbarIconAlpha
        // Elvis binds tighter than &&, so this is (flag 2L or false) && (in app or false): the
        // taskbar must be stashed with that flag while an app is in front.
        val inSlideHide = taskbarStashController?.hasAnyFlag(2L) ?: false && taskbarStashController?.isInApp ?: false
        if (inSlideHide && taskbarIconAlpha != null) {
            // Any icon alpha property at exactly 0, other than index 2, gives false. For example,
            // alphas [1, 1, 0, 1] still give true because index 2 is skipped, while [1, 0, 1, 1]
            // give false; a null property value is never equal to 0f.
            for (i in 0 until taskbarIconAlpha.myProperties.size) {
                val taskbarIcon = taskbarIconAlpha.getProperty(i)
                val alpha = taskbarIcon?.value
                if (i == 2) {
                    continue
                }
                if (alpha == 0f) {
                    return false
                }
            }
        }
        return inSlideHide
    }

    /**
     * Hidden means the launcher is in front rather than an app, or the taskbar is stashed, or
     * stash flag 8L is set; the flags are read directly from the stash controller, which must be
     * present.
     */
    @JvmStatic
    fun isTaskbarViewHide(taskbarContext: TaskbarActivityContext): Boolean {
        val isInApp = taskbarContext.taskbarStashController.isInApp
        val isStashed = taskbarContext.taskbarStashController.isStashed
        val isHandleEmpty = taskbarContext.taskbarStashController.hasAnyFlag(8L)

        if(LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "isTaskbarViewHide isInApp: $isInApp, isStashed: $isStashed, isIconEmpty: $isHandleEmpty"
            )
        }
        return !isInApp || isStashed || isHandleEmpty
    }

    @JvmStatic
    fun isTransientTaskbar(): Boolean = isTransientTaskbar

    @get:JvmName("isTransientTaskbarProp")
    val isTransientTaskbar: Boolean
        /**
         * Evaluated on every read from the application context, so unlike the lazy values above it
         * follows display changes.
         */
        @JvmStatic get() = DisplayController.isTransientTaskbar(LauncherApplication.getAppContext())

    /**
     * Beyond isValid, every edge must be non-negative and both sizes positive. For example, (0, 0,
     * 0, 10) fails on width and (-1, 0, 5, 5) fails on left.
     */
    @JvmStatic
    fun isValidatedVisibleRect(rect: Rect?) : Boolean {
        return rect != null &&
                rect.isValid &&
                rect.left >= 0 &&
                rect.top >= 0 &&
                rect.right >= 0 &&
                rect.bottom >= 0 &&
                rect.width() > 0 &&
                rect.height() > 0
    }

    @JvmStatic
    fun makeExpandItemContainerInfo(): ItemInfo {
        // A bare ItemInfo whose only set field is item type 2000, so isExpandContainer accepts it.
        val itemInfo = ItemInfo()
        itemInfo.itemType = 2000
        return itemInfo
    }

    @JvmStatic
    fun noNeedRecreateWhenDarkModeChange(): Boolean {
        return true
    }

    @JvmStatic
    fun notifyObserversForLauncherReady(launcher: Launcher) {
        // Calls each registered observer once, in registration order, and then empties the list so
        // none of them is called again.
        val iter: Iterator<ILauncherAvailableObserver> = launcherAvailableObservers.iterator()
        while (iter.hasNext()) {
            iter.next().onLauncherAvailable(launcher)
        }
        launcherAvailableObservers.clear()
    }

    @JvmStatic
    fun notifyStartDragToSplitScreen() {
        LogUtils.d("Taskbar", TAG, "notifyStartDragToSplitScreen")
        val intent = Intent(NOTIFY_START_DRAG_TO_SPLIT_SCREEN_ACTION)
        // Restricting the intent to one package and passing a receiver permission means only that
        // package, and only if it holds the permission, receives the broadcast.
        intent.setPackage(
            BrandComponentUtils.getString(
                BrandComponentUtils.PACKAGE_SMART_SIDE_BAR
            )
        )
        LauncherApplication.getAppContext().sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
    }

    @JvmStatic
    fun onClickNavVibrate() {
        // Does nothing without a taskbar manager context; the vibration itself runs on the
        // background executor, off the calling thread.
        getTaskbarManager()?.mContext?.let { context ->
            OplusExecutors.getBACKGROUND_EXECUTOR().execute {
                VibrationUtils.vibrate(context, if (FeatureOption.getSIsSupportLuxunVirbrator()) EFFECT_RECENT_TASK_FEEDBACK else 1)
            }
        }
    }

    @JvmStatic
    fun onConfigurationChanged(configChanges: Int) {
        // Only the launcher-side all-apps context receives the change; the taskbar-side one is not
        // forwarded here.
        AllAppsActivityContextManager.getLauncherActivityContext()?.onConfigurationChanged(configChanges)
    }


    @JvmStatic
    fun onLauncherDestroy() {
        // The manager is notified before the flag changes, and onLauncherRecreate keeps the same
        // order.
        AllAppsActivityContextManager.onLauncherDestroy()
        isLauncherDestroyed = true
    }

    @JvmStatic
    fun onLauncherRecreate(launcher: Launcher) {
        AllAppsActivityContextManager.onLauncherRecreate(launcher)
        isLauncherDestroyed = false
    }

    @JvmStatic
    fun onLauncherRestartOrResume(launcher: Launcher) {
        AllAppsActivityContextManager.onLauncherRestartOrResume(launcher)
    }

    @JvmStatic
    fun removeAllAppsVisibilityChangeListener(
        context: ActivityContext?,
        listener: OplusTaskbarAllAppsController.OnTaskbarAllAppsVisibilityChangeListener
    ) {
        val activityContext = getActivityContext(context) ?: return
        if (activityContext is TaskbarActivityContext) {
            activityContext.allAppsController?.removeVisibilityChangeListener(listener)
        } else if (activityContext is Launcher) {
            AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.removeVisibilityChangeListener(
                listener
            )
        }
    }

    @JvmStatic
    fun resetReverseAnimationStateIfNeed(toState: LauncherState?) {
        // A null target state also resets the flag, because null equals neither NORMAL nor
        // BACKGROUND_APP. For example, moving to OVERVIEW resets it, while moving to NORMAL keeps
        // it.
        if (isRecentReverseScene &&
                (toState != LauncherState.NORMAL && toState != LauncherState.BACKGROUND_APP)
            ) {
                isRecentReverseScene = false
                LogUtils.i(TAG, "reset taskbar isRecentReverseScene to [false]")
            }
    }


    @JvmStatic
    fun setBrightColorForStashHandle() {
        getTaskbarActivityContext()?.getStashedHandleController()?.setBrightColorIfNeeded()
    }

    @JvmStatic
    fun shouldDeferStartingActivity(): Boolean {
        // Defers whenever the taskbar is present, with no other condition.
        return TaskbarStateUtils.isTaskbarPresent()
    }

    @JvmStatic
    fun shouldNotBlurHotseatIcon(): Boolean {
        // taskbar -> hotseat动画过程任务列表不要模糊
        val animTaskbarToHotseat = (TaskbarStateUtils.isTaskbarPresent()
                && getTaskbarViewController()?.currentIconAlignmentAnimationType == 1)
        // Applies only to a present transient taskbar: the result is the negation of
        // needOnlyYTrans, so a missing controller or state gives false before negation and
        // therefore true.
        var inTopFullScreenChildBound = false
        if (TaskbarStateUtils.isTransientTaskbarPresent()) {
            inTopFullScreenChildBound = getTaskbarLauncherStateController()?.iconAlignmentStateCallbackHandler?.runtimeState?.needOnlyYTrans ?: false
            inTopFullScreenChildBound = !inTopFullScreenChildBound
        }
        return animTaskbarToHotseat || inTopFullScreenChildBound
    }

    /**
     * A taskbar context logs the button-tap event before checking its controller, so the tap is
     * recorded even when showing fails. A Launcher context first refreshes the launcher-side
     * context when the launcher is started or resumed, then shows through it. Any other context
     * type is ignored, and isTaskbar is forwarded to show unchanged.
     */
    @JvmStatic
    fun showAllApps(context: ActivityContext, isTaskbar: Boolean) {
        if (context is TaskbarActivityContext) {
            val controllingContext = context as TaskbarActivityContext
            controllingContext.statsLogManager.logger().log(StatsLogManager.LauncherEvent.LAUNCHER_TASKBAR_ALLAPPS_BUTTON_TAP)
            if (context.allAppsController == null) {
                LogUtils.d(
                    "Taskbar",
                    TAG,
                    "showAllApps failed, allAppsController:${context.allAppsController}"
                )
                return
            }
            context.allAppsController?.show(isTaskbar)
        } else if (context is Launcher) {
            getOplusLauncher()?.let {
                if (it.isStarted || it.isResumed) {
                    AllAppsActivityContextManager.onLauncherRestartOrResume(it)
                }
            }
            if (AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController == null) {
                LogUtils.d(
                    "Taskbar",
                    TAG,
                    "showAllApps failed, launcherActivity:${AllAppsActivityContextManager.getLauncherActivityContext()}, allAppsController:${AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController}"
                )
                return
            }
            AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.show(isTaskbar)
        }
    }

    @JvmStatic
    fun startTaskbarSettingWithParams(block: ((Intent) -> Unit)?) {
        // Nothing happens when no launcher is reachable.
        val launcher = getOplusLauncher() ?: return
        try {
            val intent = Intent(
                launcher,
                if (AppFeatureUtils.isTablet()) LauncherTabletTaskbarSettingActivity::class.java else LauncherTaskbarSettingActivity::class.java
            )
            // NEW_TASK with CLEAR_TASK starts the settings activity in a fresh task; block runs
            // after the flags are set, so it can add extras or change flags before the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            block?.invoke(intent)
            launcher.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e("Taskbar", "startTaskbarSettingWithParams,Exception:$e")
        }
    }

    @JvmStatic
    fun supportDrag(view: View, context: Context, isInLauncher: Boolean): Boolean {
        val tag = view.tag
        // Items of a refused type, or views without an ItemInfo tag, are rejected before
        // SplitScreenUtils is consulted.
        return if (tag is ItemInfo && supportDrag(tag)) {
            SplitScreenUtils.isSupportDrag(view, context, tag, isInLauncher)
        } else {
            false
        }
    }

    @JvmStatic
    private fun supportDrag(itemInfo: ItemInfo): Boolean {
        // Refuses the divider types 201 and 203 accepted by createDividerItem, the expand
        // container 2000, the all-apps type 205 and the file type 206 used above, and types 3 and
        // 204; every other type is draggable.
        return when (itemInfo.itemType) {
            3,
            201,
            2000,
            203,
            204,
            205,
            206 -> false
            else -> true
        }
    }

    @JvmStatic
    fun createDividerItem(dividerType: Int, index: Int): ItemInfo {
        // Only 201 and 203 are accepted; any other value throws IllegalArgumentException.
        if (dividerType != 203 && dividerType != 201) {
            throw IllegalArgumentException("wrong divider type, $dividerType")
        }
        val itemInfo = WorkspaceItemInfo()
        itemInfo.itemType = dividerType
        // The index sets both screenId and cellX, with cellY fixed at 0. For example, index 4
        // gives screenId 4 and cell (4, 0) in container -101.
        itemInfo.container = -101
        itemInfo.screenId = index
        itemInfo.setCellXY(index, 0)
        return itemInfo
    }

    @JvmStatic
    fun updateFolderTextViewColor(isDark: Boolean, view: TextView) {
        // A light background gets the bright-wallpaper text style and a dark one gets the normal
        // style.
        if (!isDark) {
            view.setTextAppearance(R.style.IconText_Bright_Wallpaper)
        } else {
            // 设置控件 XML 配置的默认样式
            view.setTextAppearance(R.style.IconText_Normal_Wallpaper)
        }
        // Applying a text appearance can leave the typeface null, so a medium sans-serif face is
        // set only in that case, and any typeface the style supplies is kept.
        if (view.typeface == null) {
            // 设置控件样式Typeface类型
            view.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
    }

    /**
     * A BubbleTextView reports the launch and then records a click for app sorting, unless the
     * target package is protected for that user or the item has no target component. A
     * DeepShortcutView only reports the launch, and any other view records nothing.
     */
    @JvmStatic
    fun updatePredictionAndFrequencyUsage(v: View, info: ItemInfo) {
        if (v is BubbleTextView) {
            //预测逻辑
            PredictedAppManager.getInstance().reportAppLaunch(info)
            //已安装应用列表排序
            val cn = info.getTargetComponent()
            cn?.let {
                val context = v.getContext()
                if (!DeepProtectedAppsManager.getInstance(context).isPackageProtected(it.getPackageName(), info.user)) {
                    val key = ComponentKey(it, info.user)
                    DrawAppSortManagerUtil.handleAppInfoClick(v.getContext(), key)
                }
            }
        } else if (v is DeepShortcutView) {
            //预测逻辑
            PredictedAppManager.getInstance().reportAppLaunch(info)
        }
    }

    @JvmStatic
    fun updateTaskbarAllAppsIconSize() {
        getTaskbarManager()?.let {manager ->
            manager.getCurrentActivityContext()?.let { context ->
                val deviceProfile = context.deviceProfile
                // Recomputes the all-apps icon size on the current taskbar device profile with a
                // factor of 1f, and only when a taskbar context exists.
                deviceProfile.updateTaskbarAllAppsIconSize(1f, context)
            }
        }
        // The drag layers of both all-apps controllers are removed even when no taskbar context
        // was found above.
        AllAppsActivityContextManager.getTaskbarActivityContext()?.allAppsController?.removeDragLayer()
        AllAppsActivityContextManager.getLauncherActivityContext()?.allAppsController?.removeDragLayer()
    }

    /**
     * Declared as a fun interface so Kotlin callers can register a lambda with
     * addObserverForObtainLauncher.
     */
    fun interface ILauncherAvailableObserver {
        fun onLauncherAvailable(launcher: Launcher)
    }
}
