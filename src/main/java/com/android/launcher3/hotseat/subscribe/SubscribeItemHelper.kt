/*
 * Builds and drives the subscribe items that sit in the hotseat or taskbar, using three item types
 * numbered 204, 205 and 206. createSubscribeItemInfo fills a WorkspaceItemInfo with an icon from
 * getSubscribeIconBitmap and a title from string resources, and createSubscribeItemView turns that
 * info into a hotseat shortcut view tagged with it. Clicks go to onSubscribeItemClicked, which
 * runs the CUI service for 204 and toggles all apps or the file manager for 205 and 206. For 205
 * and 206 it waits for the taskbar state controller's icon alignment to end, or acts at once when
 * there is no controller. A long press on the all-apps item starts the CUI service only when
 * circle to search is supported, and waits for any running launcher transitions to end first.
 */
package com.android.launcher3.hotseat.subscribe

import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Process
import android.view.View

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.LogMessageBuilder
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ThemeUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextViewSubscribe
import com.android.launcher3.R
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import com.android.launcher3.views.ActivityContext
import com.android.quickstep.inputconsumers.OplusCuiInputConsumer
import com.android.statistics.TaskbarStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.icon.OplusUxIconManager

import kotlin.jvm.JvmStatic

object SubscribeItemHelper {
    private const val TAG = "SubscribeItemHelper"
    private const val SUBSCRIBE_CUI_UNCHECK_DELAY = 300L
    private const val SUBSCRIBE_CIRCLE_TO_SEARCH_DELAY = 50L

    /**
     * Returns false only for a Launcher that is paused, in NORMAL state and last in
     * BACKGROUND_APP, a case the log calls hotseat shown while the launcher is paused. Any other
     * Launcher state and any non-Launcher context, such as the taskbar, may click, so 205 and 206
     * are blocked only in that one case.
     */
    private fun canClickWhenGlobalSearchShow(context: ActivityContext): Boolean {
        if (context is Launcher) {
            if (context.isPaused && context.getStateManager().getState() == LauncherState.NORMAL && context.getStateManager().getLastState() == LauncherState.BACKGROUND_APP) {
                val logTag = "Taskbar"
                val className = TAG
                LogUtils.d(logTag, className, "onClick AllApps or FileManager return, when hotseat show but launcher paused!")
                return false
            }
        }
        return true
    }

    /**
     * Toggles the file manager anchored to the 206 item. The horizontal anchor is the item's
     * screen x plus half its width, and the vertical anchor is the untranslated top of the taskbar
     * view or hotseat. For example, an item at x=600 that is 80 wide opens the manager at x=640,
     * with top taken from the container.
     */
    private fun onClickFileManager(context: ActivityContext) {
        val logTag = "Taskbar"
        val className = TAG
        LogUtils.d(logTag, className, "onClickFileManager")
        var measuredHeight = 0
        val location = intArrayOf(0, 0)
        var view: View? = null
        // top stays 0 and location stays (0, 0) when the container or item view is not found.
        var top = 0
        if (context is TaskbarActivityContext) {
            val subscribeFileManagerView =
                SubscribeUtils.getTaskbarSubscribeItemView(206, context)
            if (subscribeFileManagerView != null) {
                subscribeFileManagerView.getLocationOnScreen(location)
                // measuredHeight holds a width here: the taskbar branch reads measuredWidth and
                // the hotseat branch reads width.
                measuredHeight = subscribeFileManagerView.measuredWidth
            }
            val taskbarContext = context
            if (taskbarContext.getTaskbarView() != null) {
                val taskbarView = taskbarContext.getTaskbarView()
                // Going through getLocationWithoutTransform means a taskbar that is mid-slide
                // still gives its resting top, not its animated one.
                top = getLocationWithoutTransform(taskbarView)[1]
            }
            view = subscribeFileManagerView
        } else if (context is Launcher) {
            val subscribeFileManagerView =
                SubscribeUtils.getHotseatSubscribeItemView(206)
            if (subscribeFileManagerView != null) {
                subscribeFileManagerView.getLocationOnScreen(location)
                measuredHeight = subscribeFileManagerView.width
            }
            val allAppContext = context
            if (allAppContext.getHotseat() != null) {
                val hotseat = allAppContext.getHotseat()
                top = getLocationWithoutTransform(hotseat)[1]
            }
            view = subscribeFileManagerView
        }
        // A null view, such as when the context is neither taskbar nor Launcher or the 206 item is
        // absent, makes the click do nothing.
        if (view is OplusBubbleTextViewSubscribe) {
            // Current visibility picks the direction, so a second click on the same item closes
            // what the first click opened.
            if (FileManagerUtils.getInstance()
                    .isFileManagerVisible()
            ) {
                LogUtils.d(TAG, "closeFileManager")
                FileManagerUtils.getInstance().closeFileManager()
            } else {
                LogUtils.d(TAG, "checked state !! and openFileManager")
                FileManagerUtils.getInstance().openFileManager(context, location[0] + measuredHeight / 2, top)
            }
        }
    }

    /**
     * Opens the system search UI for the launcher's component through SearchManager.startSearch
     * with globalSearch set to true, and does nothing when TaskbarUtils has no launcher instance.
     */
    private fun onClickGlobalSearch() {
        val logTag = "Taskbar"
        val className = TAG
        LogUtils.d(logTag, className, "onClickGlobalSearch")
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        if (oplusLauncher != null) {
            val searchManager = LauncherApplication.getAppContext()
                .getSystemService("search") as SearchManager
            searchManager.startSearch(
                null,
                false,
                oplusLauncher.componentName,
                null,
                true
            )
        }
    }

    /**
     * Works as a toggle: when no floating view of type 131072 is open it shows all apps, otherwise
     * it closes the open one with animation.
     */
    private fun onClickAllApp(context: ActivityContext, isTaskbar: Boolean) {
        val topOpenViewWithType =
            AbstractFloatingView.getTopOpenViewWithType(context, 131072)
        // The logged flag is true when this click is about to open all apps rather than close
        // them.
        LogControllerWriter.write(
            "onClickAllApp to open: ",
            "Taskbar",
            TAG,
            topOpenViewWithType == null
        )
        if (topOpenViewWithType == null) {
            TaskbarUtils.showAllApps(context, isTaskbar)
        } else {
            topOpenViewWithType.close(true)
        }
    }

    /**
     * On fold screens or tablets with circle to search supported, switches the taskbar all-apps
     * setting on if it is off. It never turns the setting off, so calling it repeatedly is
     * harmless.
     */
    @JvmStatic
    fun checkIfForceEnableSubscribeItem(context: Context) {
        if (FeatureOption.isSupportCircleToSearch) {
            if (AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) {
                if (!TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable()) {
                    LogUtils.d(
                        "Taskbar",
                        TAG,
                        "force enable subscribe all apps for circle to search"
                    )
                    TaskbarSettingsConfig.get(context).setTaskbarAllAppsSettingEnable(true)
                }
            }
        }
    }

    @JvmStatic
    fun interceptSubscribeItemLongClick(v: View, isTaskbar: Boolean): Boolean {
        // Consumes the long press only when circle to search is supported, the view is an
        // OplusBubbleTextViewSubscribe and its tag is the all-apps subscribe item. Every other
        // case returns false and leaves the press to the caller.
        if (!FeatureOption.isSupportCircleToSearch || v !is OplusBubbleTextViewSubscribe) {
            return false
        }
        val tagToView = v
        if (tagToView.getTag() !is ItemInfo || !HotseatItemUtils.isSubscribeAllAppsItem(
                tagToView.getTag() as ItemInfo
            )
        ) {
            return false
        }
        LogControllerWriter.write(
            "interceptSubscribeItemLongClicked isTaskbar=",
            "Taskbar",
            TAG,
            isTaskbar
        )
        // Only the hotseat path resets the press animator, so the icon does not stay in its
        // pressed look once the long press is taken over.
        if (!isTaskbar) {
            tagToView.resetPressAnimatorStateForTouch()
        }
        // A visible all-apps guide tip is dismissed as part of consuming the press, but only when
        // the view lives in a taskbar context.
        if (TaskbarGuideHelper.isAllAppsGuideTipShow() && tagToView.getContext() is TaskbarActivityContext) {
            TaskbarGuideHelper.dismissGuide(
                tagToView.getContext() as TaskbarActivityContext,
                TaskbarGuideHelper.GuideType.ICON_PRESS_TIP,
                true,
                "interceptSubscribeItemLongClick"
            )
        }
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        val appTransitionManager =
            if (oplusLauncher != null) oplusLauncher.getAppTransitionManager() else null
        // Calling checkAllTransitionEnded with null is used only as a query. When there is no
        // launcher or transition manager, transitions count as ended.
        val checkAllTransitionEnded =
            if (oplusLauncher != null && appTransitionManager != null) appTransitionManager.checkAllTransitionEnded(
                null
            ) else true
        if (checkAllTransitionEnded) {
            // When nothing is running, the service starts on the main thread after a 50 ms delay,
            // with 94 as its argument.
            Executors.MAIN_EXECUTOR.postDelayed(
                {
                    OplusCuiInputConsumer.startService(v.context, 94)
                }, 50
            )
        } else {
            // Start the CUI service only once the running launcher transitions have ended.
            (oplusLauncher?.getAppTransitionManager())?.checkAllTransitionEnded(
                Runnable {
                    Executors.MAIN_EXECUTOR.post {
                        OplusCuiInputConsumer.startService(v.context, 94)
                    }
                }
            )
        }
        return true
    }

    @JvmStatic
    fun createSubscribeItemInfo(itemType: Int, targetCellX: Int): WorkspaceItemInfo {
        val workspaceItemInfo = WorkspaceItemInfo()
        workspaceItemInfo.itemType = itemType
        workspaceItemInfo.container = -101
        // cellX is read before setCellAndSpan, so screenId gets the cellX of a fresh
        // WorkspaceItemInfo and not targetCellX.
        workspaceItemInfo.screenId = workspaceItemInfo.cellX
        workspaceItemInfo.setCellAndSpan(targetCellX, 0, 1, 1)
        workspaceItemInfo.bitmap = getSubscribeIconBitmap(itemType)
        workspaceItemInfo.title = getSubscribeItemTitle(itemType)
        workspaceItemInfo.intent = Intent()
            .setComponent(ComponentName("com.android.launcher","com.android.launcher.Launcher"))
        // Accessibility reads the same string that is shown as the title.
        workspaceItemInfo.contentDescription = workspaceItemInfo.title
        workspaceItemInfo.user = Process.myUserHandle()
        val logTag = "Taskbar"
        val className = TAG
        LogUtils.d(logTag, className, "createSubscribeItemInfo:$workspaceItemInfo")
        return workspaceItemInfo
    }

    @JvmStatic
    fun createSubscribeItemView(launcher: Launcher, itemInfo: WorkspaceItemInfo): View {
        val createShortcut =
            launcher.createShortcut(launcher.getHotseat(), itemInfo)
        createShortcut.tag = itemInfo
        return createShortcut
    }

    @JvmStatic
    fun onSubscribeItemClicked(
        context: ActivityContext,
        itemInfo: ItemInfo,
        isTaskbar: Boolean
    ): Boolean {
        // Returns true for types 204, 205 and 206, even when canClickWhenGlobalSearchShow blocks
        // the action, and false for any other type so the caller can handle it.
        when (itemInfo.itemType) {
            // Type 204 skips the paused-launcher check and starts the CUI service right away with
            // the application context.
            204 -> {
                if (isTaskbar) {
                    TaskbarStatisticsRecorder.updateTaskbarRecord("1", "1")
                }

                val appContext = LauncherApplication.getAppContext()
                OplusCuiInputConsumer.startService(appContext, 94)
                return true
            }
            205 -> {
                if (canClickWhenGlobalSearchShow(context)) {
                    val taskbarLauncherStateController =
                        TaskbarUtils.getTaskbarLauncherStateController()
                    if (taskbarLauncherStateController != null) {
                        // For 205 both the taskbar statistics record and the all-apps toggle run
                        // inside the alignment-end callback. For 206 the record is written before
                        // deferring and only the file manager toggle waits.
                        taskbarLauncherStateController.addIconAlignmentEndCallback {
                            if (isTaskbar) {
                                TaskbarStatisticsRecorder.updateTaskbarRecord("1", "2")
                            }
                            onClickAllApp(context, isTaskbar)
                        }
                    }
                    // Without a state controller the action runs synchronously, so the click still
                    // works when that controller is unavailable.
                    if (taskbarLauncherStateController == null) {
                        onClickAllApp(context, isTaskbar)
                    }
                }
                return true
            }
            206 -> {
                if (canClickWhenGlobalSearchShow(context)) {
                    if (isTaskbar) {
                        TaskbarStatisticsRecorder.updateTaskbarRecord("1", "3")
                    }
                    val taskbarLauncherStateController =
                        TaskbarUtils.getTaskbarLauncherStateController()
                    if (taskbarLauncherStateController != null) {
                        taskbarLauncherStateController.addIconAlignmentEndCallback {
                            onClickFileManager(context)
                        }
                    }
                    if (taskbarLauncherStateController == null) {
                        onClickFileManager(context)
                    }
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * The 204 title depends on whether circle to search is supported. Unknown types throw instead
     * of returning an empty title.
     */
    private fun getSubscribeItemTitle(itemType: Int): String {
        return when (itemType) {
            204 -> {
                if (FeatureOption.isSupportCircleToSearch) {
                    LauncherApplication.getAppContext().resources.getString(R.string.taskbar_subscribe_circle_to_search)
                } else {
                    LauncherApplication.getAppContext().resources.getString(R.string.taskbar_subscribe_breeno)
                }
            }
            205 -> {
                LauncherApplication.getAppContext().resources.getString(R.string.taskbar_subscribe_all_app)
            }
            206 -> {
                LauncherApplication.getAppContext().resources.getString(R.string.taskbar_subscribe_file_bag)
            }
            else -> throw IllegalArgumentException("Invalid itemType $itemType")
        }
    }

    @JvmStatic
    fun getSubscribeIconBitmap(itemType: Int): BitmapInfo? {
        val appContext = LauncherApplication.getAppContext()
        if (appContext == null) {
            return null
        }
        val iconTheme: Int
        val iconConfig = LauncherIconConfig.getInstance().getIconConfig()
        if (iconConfig == null) {
            LogUtils.w(
                "Taskbar",
                TAG,
                "getSubscribeIconBitmap iconConfig null"
            )
            // With no icon config the theme falls back to 2, so the dark variant can still be
            // picked when the other dark checks pass.
            iconTheme = 2
        } else {
            iconTheme = iconConfig.getTheme()
        }
        // All three conditions must hold. For example, theme 2 in dark mode with dark-mode icons
        // switched off still gives the light default drawable.
        val isDarkModeAndDarkIcon =
            iconTheme == 2 && LauncherIconConfig.isDarkModeIcon() && ThemeUtils.isDarkMode(
                appContext
            )
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.logDebugWithFlag(
                "getSubscribeIconBitmap,iconTheme:" + iconTheme + ",itemType:" + itemType + " ,isDarkModeAndDarkIcon:",
                isDarkModeAndDarkIcon,
                "Taskbar",
                TAG
            )
        }
        val iconDrawableId: Int
        when (itemType) {
            204 -> {
                iconDrawableId = if (!OplusUIEngine.isDefaultTheme()) {
                    R.drawable.ic_subscribe_cui_default
                } else if (LauncherIconConfig.getInstance().isThemedIconEnabled()) {
                    R.drawable.ic_subscribe_cui_theme_enable
                } else if (isDarkModeAndDarkIcon) {
                    R.drawable.ic_subscribe_cui_default_dark
                } else {
                    R.drawable.ic_subscribe_cui_default
                }
            }
            205 -> {
                // The all-apps item takes its drawables from the circle-to-search set when that
                // feature is supported, keeping the same four-way choice.
                iconDrawableId = if (FeatureOption.isSupportCircleToSearch) {
                    if (!OplusUIEngine.isDefaultTheme()) {
                        R.drawable.ic_circlesearch_subscribe_all_app_default
                    } else if (LauncherIconConfig.getInstance().isThemedIconEnabled()) {
                        R.drawable.ic_circlesearch_subscribe_all_app_theme_enable
                    } else if (isDarkModeAndDarkIcon) {
                        R.drawable.ic_circlesearch_subscribe_all_app_default_dark
                    } else {
                        R.drawable.ic_circlesearch_subscribe_all_app_default
                    }
                } else {
                    if (!OplusUIEngine.isDefaultTheme()) {
                        R.drawable.ic_subscribe_all_app_default
                    } else if (LauncherIconConfig.getInstance().isThemedIconEnabled()) {
                        R.drawable.ic_subscribe_all_app_theme_enable
                    } else if (isDarkModeAndDarkIcon) {
                        R.drawable.ic_subscribe_all_app_default_dark
                    } else {
                        R.drawable.ic_subscribe_all_app_default
                    }
                }
            }
            206 -> {
                iconDrawableId = if (!OplusUIEngine.isDefaultTheme()) {
                    R.drawable.ic_subscribe_file_manager_default
                } else if (LauncherIconConfig.getInstance().isThemedIconEnabled()) {
                    R.drawable.ic_subscribe_file_manager_theme_enable
                } else if (isDarkModeAndDarkIcon) {
                    R.drawable.ic_subscribe_file_manager_default_dark
                } else {
                    R.drawable.ic_subscribe_file_manager_default
                }
            }
            else -> throw IllegalArgumentException("Invalid itemType $itemType")
        }
        val icon = appContext.getDrawable(iconDrawableId) ?: return null
        // This condition matches the one that selects the theme_enable drawables, so only those
        // drawables go through tinting and layering.
        val bitmap: Bitmap? = if (LauncherIconConfig.getInstance()
                .isThemedIconEnabled() && OplusUIEngine.isDefaultTheme()
        ) {
            val backgroundColor: Int
            // Dark mode draws a white glyph on black and light mode a black glyph on white, so the
            // glyph always contrasts with its background.
            if (ThemeUtils.isDarkMode(appContext)) {
                icon.setTint(Color.WHITE)
                backgroundColor = Color.BLACK
            } else {
                icon.setTint(Color.BLACK)
                backgroundColor = Color.WHITE
            }
            val bg = ColorDrawable(backgroundColor)
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(bg, icon))
            val uxIconDrawable = OplusUxIconManager.getUxIconDrawable(
                appContext.packageManager,
                appContext.packageName,
                layerDrawable,
                false
            )
            // If the UX icon manager returns nothing, the bitmap is null and the method ends up
            // returning null.
            if (uxIconDrawable != null) BitmapUtils.drawable2Bitmap(uxIconDrawable) else null
        } else {
            // getMaxIconSize is truncated to an Int and used for both width and height, so the
            // bitmap is square.
            val iconSize = LauncherIconConfig.getInstance().getMaxIconSize().toInt()
            BitmapUtils.convertToThemeStyle(
                appContext,
                BitmapUtils.drawable2Bitmap(icon, iconSize, iconSize, false),
                FeatureOption.isSupportIconStyle, OplusUIEngine.isDefaultTheme()
            )
        }
        // Only a non-null bitmap is wrapped in BitmapInfo. Callers such as createSubscribeItemInfo
        // may therefore store a null icon.
        return if (bitmap != null) BitmapInfo.fromBitmap(bitmap) else null
    }

    // Screen location of the view with its vertical translation temporarily removed.
    @JvmStatic
    fun getLocationWithoutTransform(view: View): IntArray {
        // For example, a view resting at y=2000 and translated by 100 reports 2000 instead of
        // 2100. translationX is left in place, so the x value still includes any horizontal
        // translation.
        val oTranslationY = view.translationY
        view.translationY = 0f
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Restoring the saved value puts the view back where it was drawn, so measuring has no
        // visible effect.
        view.translationY = oTranslationY
        return location
    }
}
