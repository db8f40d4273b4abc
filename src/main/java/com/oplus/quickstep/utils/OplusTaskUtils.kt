/*
 * Helpers for the recents screen. They debounce clicks through one shared timestamp, sort tasks by
 * package, component and display size, and work out task titles and themed icons. They also bind
 * group tasks to task views, decide thumbnail shapes and format tasks and views for logs. getTitle
 * may set bit 0 of a task's modifiedType, and replaceTitleIfNeeded later reads that bit to choose
 * the multi-app alias, so getTitle must run first for that flag to take effect. The remaining
 * state is a cached clone suffix and a scale flag that is only stored and read back.
 */
package com.oplus.quickstep.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.UserHandle
import android.text.TextUtils
import android.view.View

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.ScreenUtils
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.R
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.quickstep.TaskUtils
import com.android.quickstep.util.GroupTask
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.views.GroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.PackageManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.icon.OplusUxIconManager
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper

import java.util.regex.Pattern

/**
 * A singleton, so the click timestamp, the scale flag and the cached clone suffix are shared by
 * every caller in the process.
 */
object OplusTaskUtils {
    private const val CLICK_SLOP_TIME = 200L
    /**
     * Ratios that differ by more than this count as different. For example, 0.45 and 0.47 differ
     * by 0.02, which is more than 0.01.
     */
    private const val SCREEN_SNAPSHOT_RATIO_COMPARE_THRESHOLD = 0.01f
    private const val TAG = "OplusTaskUtils"
    private const val WECHAT_APPLETS_CLASS_NAME = "plugin.appbrand.ui.AppBrandUI"
    private const val WECHAT_APPLETS_CLASS_NAME2 = "plugin.appbrand.ui.AppBrandUI2"
    private var mClickScaleBigOrSmall = false
    /**
     * Loaded from R.string.oplus_app_avatar on the first replaceTitleIfNeeded call and reused
     * after that, so it keeps the resources of that first context.
     */
    private var mCloneStr: String? = null
    /**
     * Shared by isQuickClick, isQucikClick and resetClickTime, so a call to either check moves the
     * window for the other.
     */
    private var mLastClickTime = 0L

    /**
     * Returns true when called again within `time` ms of the previous call, and a gap of exactly
     * `time` also counts as quick. Both branches store the new time, so a burst of calls stays
     * quick until a gap longer than `time`. With time 200, calls at 1000, 1150 and 1300 give
     * false, true, true, because the third call is measured from 1150.
     */
    @JvmStatic
    fun isQuickClick(time: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - mLastClickTime > time) {
            mLastClickTime = currentTime
            false
        } else {
            mLastClickTime = currentTime
            true
        }
    }

    /**
     * The same check with the fixed CLICK_SLOP_TIME window of 200 ms.
     */
    fun isQucikClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - mLastClickTime > CLICK_SLOP_TIME) {
            mLastClickTime = currentTime
            false
        } else {
            mLastClickTime = currentTime
            true
        }
    }

    /**
     * After this the next check returns false, because the current clock is far past the window
     * measured from 0.
     */
    fun resetClickTime() {
        mLastClickTime = 0L
    }

    /**
     * A view fits only if it is a TaskView whose kind matches the group: a GroupedTaskView for
     * multi-task groups and a plain TaskView otherwise. A null view never fits.
     */
    fun GroupTask.isFit(view: View?): Boolean {
        return view is TaskView && (hasMultipleTasks() && view is GroupedTaskView || !hasMultipleTasks() && view !is GroupedTaskView)
    }

    /** The same check in the two-argument form the load planners call. */
    @JvmStatic
    @JvmName("isFitOf")
    fun isFit(task: GroupTask, view: View?): Boolean = task.isFit(view)

    /** A short description of a task for logs. */
    @JvmStatic
    fun print(task: Task?): String = if (task == null) "null" else "task(" + task.key.id + "#" + task.title + ")"

    /** A short description of a task group for logs. */
    @JvmStatic
    fun print(group: GroupTask?): String =
        if (group == null) "null" else "group(" + print(group.task1) + ", " + print(group.task2) + ")"

    /** A short description of a view for logs: its task view id and task, or its class and hash. */
    @JvmStatic
    fun printId(view: View?): String = when (view) {
        // Unlike the extension printId further down, this form joins class and hash with '@' and
        // shows the task behind a TaskView.
        null -> "null"
        is TaskView -> "TaskView#" + view.taskViewId + "(" + print(view.task) + ")"
        else -> view.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(view))
    }

    @JvmStatic
    fun setClickScaleBigOrSmall(isClickScaleBigOrSmall: Boolean) {
        mClickScaleBigOrSmall = isClickScaleBigOrSmall
    }

    @JvmStatic
    fun isClickScaleBigOrSmall(): Boolean {
        return mClickScaleBigOrSmall
    }

    /**
     * A null task yields a null package, which never equals the string, so the result is false.
     */
    @JvmStatic
    fun isQuickSearchTask(task: Task?): Boolean {
        val packageName: String? = task?.key?.packageName
        return "com.heytap.quicksearchbox" == packageName
    }

    /**
     * Always false on devices that are not large displays. Otherwise the top activity must equal
     * the fixed component, so a null task gives false.
     */
    @JvmStatic
    fun isPairTask(task: Task?): Boolean {
        if (!ScreenUtils.isLargeDisplayDevice()) {
            return false
        }
        return ComponentName("PairPkg", "PairCls") == task?.topActivity
    }

    /**
     * Same display gate as isPairTask, but the task's base intent component is compared with the
     * fixed component.
     */
    @JvmStatic
    fun isMultiSearchTask(task: Task?): Boolean {
        if (!ScreenUtils.isLargeDisplayDevice()) {
            return false
        }
        return ComponentName(
            "com.heytap.quicksearchbox",
            "com.heytap.quicksearchbox.multisearch.MultiSearchResultActivity"
        ) == task?.key?.baseIntent?.component
    }

    /** The same check for callers that pass the value as an argument. */
    @JvmStatic
    fun isKeyValue(value: Float): Boolean = value.isKeyValue()

    /**
     * True only for exactly 0 or 1, so 0.999f is not a key value and NaN never is. As a primitive
     * comparison, -0.0f also equals 0.0f.
     */
    @JvmStatic
    @JvmName("isKeyValueOf")
    fun Float.isKeyValue(): Boolean {
        return this == 0.0f || this == 1.0f
    }

    /**
     * Returns null for a missing context or a null or recycled bitmap. When icon style is
     * supported and the default theme is active, the bitmap is wrapped in a BitmapDrawable,
     * restyled by the ux icon manager and converted back. If that yields null, or the gate is off,
     * src comes back unchanged.
     */
    @JvmStatic
    fun convertIconByTheme(context: Context?, src: Bitmap?, task: Task): Bitmap? {
        if (context == null) {
            LogUtils.d("", TAG, "convertIconByTheme(), ctx null.")
            return null
        } else if (src == null || src.isRecycled) {
            LogUtils.d("", TAG, "convertIconByTheme(), src invalid: $src, task=$task")
            return null
        } else {
            if (FeatureOption.isSupportIconStyle() && OplusUIEngine.isDefaultTheme()) {
                LogUtils.d("", TAG, "convertIconByTheme(), getUxIconDrawable")
                val iconDrawable = OplusUxIconManager.getUxIconDrawable(context.packageManager, context.packageName, BitmapDrawable(context.resources, src), false)
                if (iconDrawable != null) {
                    LogUtils.d("", TAG, "convertIconByTheme(), getUxIconDrawable, success.")
                    return BitmapUtils.convertByDrawable(iconDrawable)
                }
            }
            return src
        }
    }

    /**
     * A substring match on the top component's class name, so any class name containing either
     * constant qualifies. A null top component gives false.
     */
    fun isUseMultiAppletsTitle(task: Task): Boolean {
        val componentName: ComponentName? = task.topComponent
        return componentName != null && (componentName.className.contains(WECHAT_APPLETS_CLASS_NAME) || componentName.className.contains(WECHAT_APPLETS_CLASS_NAME2))
    }

    /** The same title for callers that pass the task as an argument. */
    @JvmStatic
    fun replaceTitleIfNeeded(task: Task, context: Context): String? = task.replaceTitleIfNeeded(context)

    /**
     * Builds the recents title from three inputs: whether the user id is a multi-app user, whether
     * the top class is a redundant task, and the renamed app name from the special list. Missing
     * helpers or keys fall back to false, an empty class name or user 0.
     */
    @JvmName("replaceTitleIfNeededOf")
    fun Task.replaceTitleIfNeeded(context: Context): String? {
        var titleFinal: String?
        val isMultiApp = MultiAppManager.getInstance()?.isMultiAppUserId(key?.userId ?: 0) ?: false
        val isRedundant = OplusSpecialListHelper.getInstance()?.isRedundantTask(topComponent?.className ?: "") ?: false
        titleFinal = OplusSpecialListHelper.getInstance()?.getRenameAppName(key?.packageName ?: "", key?.userId ?: 0)
        // Cached once. Every later call reuses this suffix, whatever context it is given.
        if (mCloneStr == null) {
            mCloneStr = context.resources.getString(R.string.oplus_app_avatar)
        }
        // Multi-app and not redundant: the multi-app alias wins for applet tasks or when getTitle
        // set bit 0. Otherwise an empty renamed name becomes title plus clone suffix, and a
        // non-empty renamed name is kept.
        if (isMultiApp && !isRedundant) {
            if (isUseMultiAppletsTitle(this) || (modifiedType and 1) != 0) {
                titleFinal = MultiAppManager.getInstance().getMultiAppAlias(packageName, key?.userId ?: 0)
            } else if (TextUtils.isEmpty(titleFinal)) {
                titleFinal = "$title$mCloneStr"
            }
        } else if (!isMultiApp) {
            // Not multi-app: a redundant task is prefixed with its package label, for example
            // label "Mail" and title "Inbox" give "Mail - Inbox". If no label is found, the raw
            // title is used.
            titleFinal = if (isRedundant) {
                val pmLabel = labelFromPm(context)
                if (pmLabel.isEmpty()) title else "$pmLabel - $title"
            } else {
                title
            }
        } else if (TextUtils.isEmpty(titleFinal)) {
            // Multi-app and redundant with no renamed name: the package label gets the clone
            // suffix before the title, or title plus suffix when the label is empty.
            val pmLabel2 = labelFromPm(context)
            titleFinal = if (pmLabel2.isEmpty()) "$title$mCloneStr" else "$pmLabel2$mCloneStr - $title"
        } else {
            // Multi-app and redundant with a renamed name: the renamed name is prefixed to the
            // title.
            titleFinal = "$titleFinal - $title"
        }
        // Null comes back only when the chosen source was itself null, such as the alias lookup in
        // the first branch.
        return if (titleFinal != null) {
            LogUtils.d("", TAG, "replaceTitleIfNeeded(), isMultiApp=$isMultiApp, isModified=$modifiedType, isRedundant=$isRedundant, title=$titleFinal")
            titleFinal.uniformBlank()
        } else {
            null
        }
    }

    /**
     * Replaces each tab, and each pair of consecutive newlines, with one space. Single newlines
     * stay, so "a\n\n\nb" becomes "a \nb".
     */
    private fun String.uniformBlank(): String {
        var vl = this
        if (vl.isNotEmpty()) {
            val p: Pattern = Pattern.compile("\t|\n\n")
            val m = p.matcher(vl)
            vl = m.replaceAll(" ")
        }
        return vl
    }

    /**
     * Any exception, such as the package not being found, is logged and becomes an empty string,
     * which callers treat as no label.
     */
    private fun Task.labelFromPm(context: Context): String {
        val pm: PackageManager = context.packageManager
        val result = runCatching {
            pm.getApplicationLabel(pm.getApplicationInfo(key.packageName, 0)).toString()
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            LogUtils.d("", TAG, "labelFromPm, e=$error")
        }
        return result.getOrNull() ?: ""
    }

    /**
     * An expanded fold screen uses its own dock icon dimension. All other states use the default
     * one.
     */
    @JvmStatic
    fun getDockIconSize(resources: Resources): Int {
        return resources.getDimensionPixelSize(if (ScreenUtils.isFoldScreenExpanded()) R.dimen.recent_dock_icon_size_foldscreen_expand else R.dimen.recent_dock_icon_size)
    }

    /**
     * Tries sources in order and returns the first non-empty one: the task description label, then
     * the customized title for the launcher component, then the activity label with a user badge,
     * then TaskUtils.getTitle. Only the customized-title path marks the task.
     */
    @JvmStatic
    fun getTitle(context: Context, task: Task): String {
        val label = task.taskDescription?.label
        if (label != null) {
            LogUtils.d("", TAG, "getTitle(), label=$label")
            if (label.isNotEmpty()) {
                return label
            }
        }
        // Launcher activities of the task's package for the task's user. If there are none,
        // launcherComponent stays null for the customizer lookup.
        val componentName = (context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps).getActivityList(task.key.packageName, UserHandle(task.key.userId))
        val infoSize = componentName.size
        var launcherComponent: ComponentName? = null
        if (infoSize > 0) {
            launcherComponent = (componentName[0] as LauncherActivityInfo).componentName
        }
        // With several launcher activities, the one matching the base intent component replaces
        // the default first entry. If more than one matches, the last match wins.
        if (componentName.size > 1) {
            for (info in componentName) {
                if (task.key.baseIntent.component == info.componentName) {
                    launcherComponent = info.componentName
                }
            }
        }
        val mCustomizerManager = AppCustomizerManager.getInstance()
        val titleModify = mCustomizerManager.getCustomizeAppTitle(launcherComponent, task.key.userId, context)
        if (titleModify != null && !(titleModify.length == 0)) {
            // Sets bit 0 so that replaceTitleIfNeeded later picks the multi-app alias for this
            // task.
            task.modifiedType = task.modifiedType or 0x1
            LogUtils.d("", TAG, "getTitle(), launcherComponent=$launcherComponent, userId=${task.key.userId}, title=$titleModify")
            return titleModify
        }
        val activityInfo = PackageManagerWrapper.getInstance().getActivityInfo(task.key.component, task.key.userId)
        return if (activityInfo != null) {
            // getUserBadgedLabel can add a profile marker for a managed user. An empty result
            // falls back to TaskUtils.getTitle.
            val badgedLabel = context.packageManager.getUserBadgedLabel(activityInfo.loadLabel(context.packageManager), UserHandle.of(task.key.userId)).toString()
            if (badgedLabel.isNotEmpty()) {
                badgedLabel
            } else {
                TaskUtils.getTitle(context, task).toString()
            }
        } else {
            TaskUtils.getTitle(context, task).toString()
        }
    }

    /**
     * Any throwable from the conversion is logged and mapped to null, the same result as invalid
     * input, so callers cannot tell the two apart.
     */
    @JvmStatic
    fun convertIconByThemeSafely(context: Context?, src: Bitmap?, task: Task): Bitmap? {
        val result = runCatching { convertIconByTheme(context, src, task) }
        val error = result.exceptionOrNull()
        if (error != null) {
            LogUtils.d("", TAG, "convertIconByTheme(), e=$error")
        }
        return result.getOrNull()
    }

    /**
     * Edges are inclusive, so with width 1080 a right edge of 1080 passes and 1081 fails. The
     * rect's own emptiness is not checked.
     */
    fun isRectOnScreen(screenWidth: Int, screenHeight: Int, rect: Rect): Boolean {
        return rect.left >= 0 && rect.top >= 0 && rect.right <= screenWidth && rect.bottom <= screenHeight
    }

    /**
     * A child that is not a TaskView is ignored. A plain TaskView is bound to task1 only, even
     * when the group holds two tasks.
     */
    @JvmStatic
    fun bindTaskView(recentsView: OplusRecentsViewImpl<*, *>, child: View?, groupTask: GroupTask) {
        val taskView = child as? TaskView
        if (taskView == null) {
            return
        }
        val orientedState: RecentsOrientedState = recentsView.pagedViewOrientedState
        if (taskView !is GroupedTaskView) {
            taskView.bind(groupTask.task1, orientedState)
            return
        }
        // The task placed at the left/top of the split goes first
        val topLeft = groupTask.mSplitBounds?.leftTopTaskId == groupTask.task1.key.id
        val t1 = if (topLeft) groupTask.task1 else groupTask.task2
        val t2 = if (topLeft) groupTask.task2 else groupTask.task1
        taskView.bind(t1, t2, orientedState, groupTask.mSplitBounds)
    }

    /**
     * True when any of the listed windowing or flexible mode combinations holds. A null thumbnail
     * gives false.
     */
    @JvmStatic
    fun isThumbnailNotFullScreen(thumbnailData: ThumbnailData?): Boolean {
        return (thumbnailData != null && (thumbnailData.windowingMode == 100
                || (thumbnailData.windowingMode == 6 && !thumbnailData.isInGrounp)
                || thumbnailData.flexibleWindowMode == 1
                || (thumbnailData.flexibleWindowMode == 2 && !thumbnailData.isInCanvas)))
    }

    /**
     * Only thumbnails with windowing mode 100 or flexible mode 1 and a bitmap can need rounding.
     * The answer is true when the snapshot and screen ratios differ by more than 0.01, unless the
     * skip rule applies. For example, a screen of 1080x2400 gives 0.45 and a 1000x2000 snapshot
     * gives 0.5. Without the grid and with no rotation the skip is false, and |0.45-0.5| = 0.05
     * gives true. With the grid enabled, 0.5 > 0.45 skips and gives false.
     */
    @JvmStatic
    fun isThumbnailNeedRoundRect(thumbnailData: ThumbnailData?, drawWidth: Float, drawHeight: Float, debugLog: Boolean): Boolean {
        val thumbnail: Bitmap? = thumbnailData?.thumbnail
        if (thumbnailData != null) {
            if (thumbnail != null) {
                if (thumbnailData.windowingMode == 100 || thumbnailData.flexibleWindowMode == 1) {
                    val offsetHeight = thumbnailData.thumbnail?.height
                    // The zero-height check comes first so the ratio below never divides by zero.
                    if (offsetHeight != null && offsetHeight == 0) {
                        return false
                    }
                    val snapshotRatio = thumbnailData.thumbnail?.width?.toFloat()?.div(thumbnailData.thumbnail?.height?.toFloat() ?: 0.0f) ?: 0.0f
                    val appContext = LauncherApplication.getAppContext()
                    val dm = appContext.resources.displayMetrics
                    val widthPixels = dm.widthPixels
                    val heightPixels = dm.heightPixels
                    if (widthPixels != 0 && heightPixels != 0) {
                        val screenRatio = widthPixels.toFloat() / heightPixels.toFloat()
                        // Any non-zero rotation counts as horizontal.
                        val isHorizontalScreen = thumbnailData.rotation != 0
                        val skipRoundRect = if (OplusGridRecentsConfig.isEnable()) {
                            snapshotRatio > screenRatio
                        } else {
                            // && binds tighter than ||, so rotation alone forces the skip whatever
                            // the ratios are.
                            snapshotRatio < screenRatio && (thumbnailData.thumbnail?.height?.toFloat() ?: 0.0f) > drawHeight || isHorizontalScreen
                        }
                        if (debugLog && LogUtils.isLoggableDebug()) {
                            val snapshotWidth = thumbnailData.thumbnail?.width?.toFloat() ?: 0.0f
                            val snapshotHeight = thumbnailData.thumbnail?.height?.toFloat() ?: 0.0f
                            LogUtils.d(
                                "",
                                TAG,
                                "snapshot ratio: $snapshotRatio, screen ratio: $screenRatio, skipRoundRect: $skipRoundRect" +
                                    ", snapshotWidth: $snapshotWidth, snapshotHeight: $snapshotHeight" +
                                    ", drawWidth: $drawWidth, drawHeight: $drawHeight"
                            )
                        }
                        return if (skipRoundRect) false else kotlin.math.abs(screenRatio - snapshotRatio) > SCREEN_SNAPSHOT_RATIO_COMPARE_THRESHOLD
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Class simple name and identity hash joined by '#'. No task details are shown, even for a
     * TaskView.
     */
    @JvmName("printIdOfView")
    fun View?.printId(): String {
        return if (this == null) {
            "null"
        } else {
            val cls = this.javaClass
            "${cls.simpleName}#${Integer.toHexString(System.identityHashCode(this))}"
        }
    }

    /** A running task as "[package/activity#id]"; null prints as an empty string. */
    @JvmName("printOfTaskInfo")
    fun android.app.TaskInfo?.print(): String {
        // Falls back to the base activity when the top activity is null, and prints "null" inside
        // the brackets when both are missing.
        if (this == null) {
            return ""
        }
        return "[${topActivity?.toShortString() ?: baseActivity?.toShortString()}#$taskId]"
    }

    /**
     * Multi-task groups print both tasks, and a null task2 shows as "null".
     */
    @JvmName("printOfGroup")
    fun GroupTask.print(): String {
        return if (hasMultipleTasks()) {
            val t1 = task1.print()
            val t2 = task2?.print()
            "[$t1, $t2]"
        } else {
            task1.print()
        }
    }

    /**
     * Uses the title when non-empty and the top component's short string otherwise.
     */
    @JvmName("printOfTask")
    fun Task?.print(): String {
        if (this == null) {
            return ""
        }
        val title = this.title
        return if (title == null || title.isEmpty()) {
            "[${topComponent?.toShortString()}#${id}]"
        } else {
            "[${this.title}#${id}]"
        }
    }

    /**
     * The fractional part is dropped, so 3 dp at density 2.75 gives 8.25 and returns 8.
     */
    @JvmStatic
    fun convertDpToPixel(resources: Resources, dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }
}
