/*
 * Shows, positions and tears down a taskbar All Apps panel hosted in its own window, on top of the
 * base taskbar all-apps controller. A call to show passes through interceptToShow, builds the
 * all-apps context the first time, adds its drag layer to the WindowManager and fills the apps
 * store from a cached component map. Closing goes through the proxy view and then onDestroy, which
 * either only hides the window (close path) or removes it and drops the context. mHasRemovedWindow
 * and mAllAppsContext are the shared state that decides whether the next show must re-add the
 * window or rebuild the context. The panel geometry getters derive width, height, anchor and
 * padding from the All Apps button and the taskbar or hotseat position on screen.
 */
package com.android.launcher3.taskbar.allapps

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.os.UserHandle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.android.common.config.ErrorLogger2
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DrawAppSortManagerUtil
import com.android.launcher.Launcher
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.R
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.folder.Folder
import com.android.launcher3.hotseat.subscribe.SubscribeItemHelper
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarControllers
import com.android.launcher3.taskbar.TaskbarLauncherStateController
import com.android.launcher3.taskbar.TaskbarSubscribeIconRunningTaskChangedListener
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.views.AppLauncher
import com.android.quickstep.TopTaskTracker
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.io.PrintWriter
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Optional
import com.android.launcher3.views.BaseDragLayer

class OplusTaskbarAllAppsController<T>(context: T) : TaskbarAllAppsController<T>(context), TaskbarControllers.LoggableTaskbarController where T : Context, T : AppLauncher, T : DeviceProfile.DeviceProfileListenable {
    /**
     * Holds the slide-in view's open state as seen by the last interceptToShow call; null means no
     * intercepted call is pending, so the next comparison against a real Boolean counts as a
     * change.
     */
    private var mIsOldAllAppsOpened: Boolean? = null

    /**
     * Registered with TopTaskTracker in show and unregistered in onDestroy; when it reports that
     * the overlay should close, the panel is closed without animation, but only while the proxy
     * view is open.
     */
    private val subscribeIconRunningTaskChangedListener =
        object : TaskbarSubscribeIconRunningTaskChangedListener() {
            override fun onShouldCloseOverlayWindow() {
                if (mProxyView.isOpen) {
                    hideImmediately()
                }
            }
        }

    /**
     * Listeners are kept unique by addVisibilityChangeListener; order of registration is kept.
     */
    private var mOnVisibilityChangeListeners: MutableList<OnTaskbarAllAppsVisibilityChangeListener> =
        ArrayList()

    /**
     * True while the drag layer is not attached to the WindowManager, so show knows to call
     * addView. It starts true so the first show attaches the window; the close-window path of
     * onDestroy sets it to false because that path only hides the layer and leaves it attached.
     */
    private var mHasRemovedWindow: Boolean = true

    /**
     * Cache of the latest AppInfo per component and user. show uses its values to refill the apps
     * store when the context is new or the store is empty; a later entry for the same key replaces
     * an earlier one.
     */
    private val mComponentToAppMap: HashMap<ComponentKey, AppInfo> =
        HashMap<ComponentKey, AppInfo>()

    private val mPanelWidth: Int
    /**
     * Mutable because updateTaskbarAllAppsPanelParams recomputes it from the screen height before
     * each show; the other panel dimensions are read once from resources.
     */
    private var mPanelHeight: Int
    private val mPanelMarginTop: Int
    private val mPanelMarginBottom: Int
    private val mPanelMarginLeftRight: Int

    init {
        // The proxy view subclass is installed here so that handleClose and closeWhenStartApp
        // below are used instead of the base proxy view.
        mProxyView = OplusTaskbarAllAppsProxyView(mTaskbarContext)
        mPanelWidth =
            context.getResources().getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_width)
        mPanelHeight =
            context.getResources().getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_height)
        mPanelMarginTop = context.getResources()
            .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_margin_top)
        mPanelMarginBottom = context.getResources()
            .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_margin_bottom)
        mPanelMarginLeftRight = context.getResources()
            .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_margin_left_right)
    }

    fun getVisibilityChangeListeners(): List<OnTaskbarAllAppsVisibilityChangeListener> {
        return mOnVisibilityChangeListeners
    }

    /**
     * Adding the same listener twice has no effect.
     */
    fun addVisibilityChangeListener(listener: OnTaskbarAllAppsVisibilityChangeListener) {
        if (!mOnVisibilityChangeListeners.contains(listener)) {
            mOnVisibilityChangeListeners.add(listener)
        }
    }

    fun removeVisibilityChangeListener(listener: OnTaskbarAllAppsVisibilityChangeListener) {
        if (mOnVisibilityChangeListeners.contains(listener)) {
            mOnVisibilityChangeListeners.remove(listener)
        }
    }

    /**
     * Forwards the progress update to the apps store only when the context, apps view and store
     * all exist; otherwise the update is dropped.
     */
    fun updateProgressBar(app: AppInfo) {
        if (mAllAppsContext != null && mAllAppsContext!!.getAppsView() != null) {
            if (mAllAppsContext!!.getAppsView()!!.getAppsStore() != null) {
                mAllAppsContext!!.getAppsView()!!.getAppsStore()!!.updateProgressBar(app)
            }
        }
    }

    /**
     * Closes the topmost taskbar folder with animation so it does not stay over the panel; a
     * folder already in its closing animation is left alone. Every exit path of show calls this.
     */
    private fun closeOtherFloatingView() {
        val folder = AbstractFloatingView.getTopOpenViewWithType(
            mTaskbarContext as ActivityContext,
            AbstractFloatingView.TYPE_FOLDER
        )
        if (folder != null && !TaskbarUtils.isTaskbarFolderClosing(folder as Folder)) {
            folder.close(true)
        }
    }

    /**
     * Returns true when the panel is already shown and either open or its open state changed since
     * the last call. Example: shown and not open with the stored value null gives null != false,
     * so the call is intercepted and false is stored; the next call in the same state gives false
     * == false and not open, so the slide-in view is closed without animation, the stored value is
     * reset to null and the panel size is recomputed before showing.
     */
    private fun interceptToShow(animate: Boolean): Boolean {
        val isNewAllAppsShown = this.isSlideInViewShow
        val isNewAllAppsOpened = this.isSlideInViewOpen
        val needInterceptToShow =
            isNewAllAppsShown && (isNewAllAppsOpened || mIsOldAllAppsOpened != isNewAllAppsOpened)
        LogUtils.i(
            "Taskbar",
            TAG,
            "show animate:" + animate + " needInterceptToShow:" + needInterceptToShow + ", isNewAllAppsShown: " + isNewAllAppsShown + ", isNewAllAppsOpened: " + isNewAllAppsOpened + ", mIsOldAllAppsOpened: " + mIsOldAllAppsOpened
        )
        mIsOldAllAppsOpened = isNewAllAppsOpened
        if (needInterceptToShow) {
            return true
        }
        if (isNewAllAppsShown && mAllAppsContext != null && mAllAppsContext!!.getAllAppsViewController() != null) {
            mAllAppsContext!!.getAllAppsViewController()!!.close(false)
        }
        // Reset so that the next shown-but-not-open state is treated as a change again.
        mIsOldAllAppsOpened = null
        // Recomputed here so the height used by the new slide-in view matches the current screen
        // and taskbar position.
        updateTaskbarAllAppsPanelParams()
        return false
    }

    /**
     * Checks run in a fixed order: interception, an already open proxy view, an icon alignment
     * animation heading to an end value of 1, and then overview. Any of these returns after
     * closing folders, without showing the panel.
     */
    public override fun show(animate: Boolean, isTaskBar: Boolean) {
        if (interceptToShow(animate)) {
            closeOtherFloatingView()
            LogUtils.i(
                "Taskbar",
                TAG,
                "show animate:" + animate + " return, when interceptToShow is true!"
            )
            return
        }
        if (mProxyView.isOpen) {
            closeOtherFloatingView()
            LogUtils.i(
                "Taskbar",
                TAG,
                "show animate:" + animate + " return, when mProxyView is already open!"
            )
            return
        }
        if (mControllers != null) {
            val taskbarLauncherStateController: TaskbarLauncherStateController? =
                mControllers!!.taskbarLauncherStateController
            if (taskbarLauncherStateController != null && taskbarLauncherStateController.isIconAlignmentAnimating
                && taskbarLauncherStateController.getIconAlignment().getEndValue() == 1f
            ) {
                closeOtherFloatingView()
                LogUtils.i(
                    "Taskbar",
                    TAG,
                    "show animate:" + animate + " return, when icon alignment animating to home!"
                )
                return
            }
        }
        if (!RecentsViewAnimUtil.sIsGoingOverview) {
            val launcher = mTaskbarContext as? Launcher
            val uiStateManager =
                if (launcher != null) launcher.getStateManager() else null
            val state = if (uiStateManager != null) uiStateManager.getState() else null
            // The panel opens when the context is not a Launcher, has no state manager or state,
            // or its state is not an overview UI.
            if (launcher == null || uiStateManager == null || state == null || !state.overviewUi) {
                // Overview界面不打开allApp
                closeOtherFloatingView()
                // The proxy view is shown and the shared state marked visible before the window
                // and content exist, so later close calls go through the proxy view's handleClose.
                mProxyView.show()
                mControllers.sharedState?.allAppsVisible = true
                // A null context means it was never built or was released by onDestroy or
                // removeDragLayer; the apps store then has to be refilled below.
                val isReconstruct = mAllAppsContext == null
                if (isReconstruct) {
                    mAllAppsContext = OplusTaskbarAllAppsContext(
                        mTaskbarContext as ActivityContext,
                        this,
                        mControllers.taskbarStashController
                    )
                    // The drag controller of a new context is given the taskbar controllers before
                    // it is used.
                    if (mAllAppsContext!!.getDragController() != null) {
                        mAllAppsContext!!.getDragController()!!.init(mControllers)
                    }
                }
                // Listeners are registered on each show and removed in onDestroy, which pairs with
                // every close path.
                subscribeIconRunningTaskChangedListener.onShow(mTaskbarContext)
                TopTaskTracker.INSTANCE.get(mTaskbarContext).ext.addOnRunningTaskChangedListener(
                    subscribeIconRunningTaskChangedListener
                )
                (mTaskbarContext as DeviceProfile.DeviceProfileListenable).addOnDeviceProfileChangeListener(
                    this
                )
                if (mAllAppsContext != null) {
                    // The close-window path leaves the drag layer attached but GONE, so it is made
                    // visible again here instead of being re-added.
                    if (mAllAppsContext!!.getDragLayer().getVisibility() != View.VISIBLE) {
                        mAllAppsContext!!.getDragLayer().setVisibility(View.VISIBLE)
                    }
                    if (mHasRemovedWindow) {
                        // Adding the view can throw, for example if it is already attached; the
                        // error is logged and the rest of show still runs.
                        try {
                            val windowManager =
                                mAllAppsContext!!.getSystemService<WindowManager?>(
                                    WindowManager::class.java
                                )
                            windowManager?.addView(
                                mAllAppsContext!!.getDragLayer(),
                                mLayoutParams
                            )
                        } catch (e: Exception) {
                            ErrorLogger2.logError(
                                "add taskbar all apps dragLayer e:",
                                e.message,
                                TAG
                            )
                        }
                    }
                }
                // 新建时或当前应用列表为空时，从缓存的应用表重新设置应用
                if (isReconstruct
                    || mAllAppsContext?.getAppsView()?.getAppsStore()?.allApps?.isEmpty() == true
                    || mAllAppsContext?.getAppsView()?.isContentEmpty() == true
                ) {
                    // The apps are taken from the cached map rather than from mApps, so additions
                    // made through addOrUpdateApps are included.
                    mAllAppsContext?.getAppsView()?.getAppsStore()?.setApps(
                        mComponentToAppMap.values.toList().toTypedArray(),
                        mAppsModelFlags
                    )
                }
                if (mAllAppsContext != null && mAllAppsContext!!.getAppsView() != null) {
                    mAllAppsContext!!.getAppsView()!!.updatePredictedApps()
                }
                if (mAllAppsContext != null && mAllAppsContext!!.getAppsView() != null && mAllAppsContext!!.getAppsView()!!.getMainAdapter() != null) {
                    mAllAppsContext!!.getAppsView()!!.getMainAdapter()!!.updateIconTextSize()
                }
                if (mAllAppsContext != null && mAllAppsContext!!.getAllAppsViewController() != null) {
                    // The slide-in view is shown last, after the window is attached, the apps are
                    // set and icon text size is updated, so it opens with filled content.
                    mAllAppsContext!!.getAllAppsViewController()!!.show(animate, isTaskBar)
                }
                // This flag value is set here and cleared with the same value in onDestroy, so it
                // stays set exactly while the panel is between show and destroy.
                mControllers!!.taskbarAutohideSuspendController!!.updateFlag(
                    1073741824,
                    true
                )
            } else {
                closeOtherFloatingView()
                LogUtils.i(
                    "Taskbar",
                    TAG,
                    "show animate return, when enter overview"
                )
            }
        } else {
            closeOtherFloatingView()
            LogUtils.i(
                "Taskbar",
                TAG,
                "show animate return, when enter overview"
            )
        }
    }

    public override fun onDestroy() {
        onDestroy(false, false)
    }

    /**
     * Public entry for a full teardown; the caller decides whether the all-apps context itself is
     * destroyed as well.
     */
    fun onDestroy(releaseTaskbarAllAppsContext: Boolean) {
        onDestroy(false, releaseTaskbarAllAppsContext)
    }

    /**
     * With whenCloseWindow true only the content is reset and the window stays attached but GONE,
     * keeping the context for the next show. With it false the drag layer is removed from the
     * WindowManager and mAllAppsContext is set to null, so the next show rebuilds everything.
     */
    private fun onDestroy(whenCloseWindow: Boolean, releaseTaskbarAllAppsContext: Boolean) {
        // The panel is closed first, without animation, so the slide-in view is closed before its
        // window is hidden or removed.
        hideImmediately()
        TopTaskTracker.INSTANCE.get(mTaskbarContext).ext
            .removeOnRunningTaskChangedListener(subscribeIconRunningTaskChangedListener)
        (mTaskbarContext as DeviceProfile.DeviceProfileListenable).removeOnDeviceProfileChangeListener(
            this
        )
        Optional.ofNullable(mAllAppsContext).ifPresent { allAppsContext ->
            allAppsContext.dragLayer.visibility = View.GONE
            if (whenCloseWindow) {
                allAppsContext.appsView.reset(false)
                mHasRemovedWindow = false
            } else {
                try {
                    val windowManager =
                        allAppsContext.getSystemService<WindowManager?>(
                            WindowManager::class.java
                        )
                    // Removal failures are logged; mHasRemovedWindow is still set to true
                    // afterwards.
                    windowManager?.removeViewImmediate(allAppsContext.dragLayer)
                } catch (e: Exception) {
                    ErrorLogger2.logError(
                        "remove taskbar all apps dragLayer when destroy e:",
                        e.message,
                        TAG
                    )
                }
                mHasRemovedWindow = true
            }
        }
        if (!whenCloseWindow) {
            // The context's own onDestroy runs only when asked and only if it is the subclass
            // type; otherwise the reference is just dropped.
            if (releaseTaskbarAllAppsContext) {
                val oplusTaskbarAllAppsContext =
                    mAllAppsContext as? OplusTaskbarAllAppsContext
                oplusTaskbarAllAppsContext?.onDestroy()
            }
            mHasRemovedWindow = true
            mAllAppsContext = null
        }
        mControllers!!.taskbarAutohideSuspendController!!.updateFlag(
            1073741824,
            false
        )
    }

    /**
     * The cast relies on init having installed the proxy view subclass as mProxyView.
     */
    fun hideWhenStartApp() {
        (mProxyView as OplusTaskbarAllAppsController<T>.OplusTaskbarAllAppsProxyView).closeWhenStartApp(true)
    }

    fun hideImmediately() {
        mProxyView.close(false)
    }

    /**
     * Closing is skipped while an open floating view of the given type mask exists in the all-apps
     * context, or while a system drag is in progress. Otherwise the proxy view is closed, the
     * shared state marked not visible, and onDestroy keeps the window attached for reuse.
     */
    public override fun maybeCloseWindow() {
        if (mAllAppsContext != null && AbstractFloatingView.getOpenView<AbstractFloatingView>(
                mAllAppsContext,
                109051903
            ) != null
        ) {
            return
        }
        if (mAllAppsContext?.getDragController()?.isSystemDragInProgress == true) {
            return
        }
        mProxyView.close(false)
        mControllers.sharedState?.allAppsVisible = false
        onDestroy(true, false)
    }

    /**
     * Updates are ignored when the taskbar all-apps feature flag is off or super power mode is on,
     * leaving the cache and the store unchanged.
     */
    public override fun setApps(apps: Array<AppInfo>, flags: Int) {
        if (!FeatureFlags.ENABLE_ALL_APPS_IN_TASKBAR.get()) {
            return
        }
        if (SuperPowerModeManager.getInstance(mTaskbarContext).isInSuperPowerMode) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "setApps do not update mApps when in superPowerMode!")
            }
            return
        }
        // The map is cleared before the new list is written so components missing from this list
        // are dropped; duplicate keys in the list keep the last entry.
        mComponentToAppMap.clear()
        updateComponentToAppMap(apps.toMutableList())
        mApps = apps
        mAppsModelFlags = flags
        // The store is updated right away only when the panel content exists; otherwise the next
        // show refills it from the map.
        if (mAllAppsContext != null && mAllAppsContext!!.getAppsView() != null && mAllAppsContext!!.getAppsView()!!.appsStore != null) {
            mAllAppsContext!!.getAppsView()!!.getAppsStore()!!
                .setApps(mApps, mAppsModelFlags)
        }
    }

    /**
     * Unlike setApps, this merges into the cache without clearing it, so existing components stay
     * and matching ones are replaced.
     */
    fun addOrUpdateApps(apps: ArrayList<AppInfo>) {
        updateComponentToAppMap(apps)
        if (mAllAppsContext != null && mAllAppsContext!!.getAppsView() != null && mAllAppsContext!!.getAppsView()!!.getAppsStore() != null) {
            mAllAppsContext!!.getAppsView()!!.getAppsStore()!!.addOrUpdateApps(apps)
        }
        DrawAppSortManagerUtil.bindAppAddOrUpdate(mTaskbarContext.getApplicationContext(), apps)
    }

    fun appRemove(apps: ArrayList<AppInfo>) {
        DrawAppSortManagerUtil.bindAppRemove(mTaskbarContext.getApplicationContext(), apps)
    }

    private fun removeNoExistComponent(
        context: Context?,
        packageName: String?,
        user: UserHandle?
    ) {
        if (context == null) {
            LogUtils.e(TAG, "removeNoExistComponent context is null ")
            return
        }
        OplusLauncherAppsCompat
            .getInstance(context).getActivityList(packageName, user)
    }

    /**
     * Key is component name plus user, so the same component for two users gives two entries.
     */
    private fun updateComponentToAppMap(apps: List<AppInfo>) {
        for (info in apps) {
            mComponentToAppMap[ComponentKey(info.componentName, info.user)] = info
        }
    }

    val taskbarAllAppsPanelWidth: Int
        get() = mPanelWidth

    val taskbarAllAppsPanelHeight: Int
        get() = mPanelHeight

    /**
     * @return 左右相对于屏幕的padding, 下方相对于hotseat图标的padding
     */
    val taskbarAllAppsPanelPadding: Point
        get() {
            // x is the gap from the screen's left edge to the panel's left edge, taken from the
            // anchor center minus half the panel width; y is the taskbar or hotseat distance from
            // the bottom plus the bottom margin.
            val panelPaddingP = Point()
            val hotseatDistanceBottom = taskbarHotseatDistanceBottom
            panelPaddingP.x =
                getTaskbarAllAppsPanelAnchor(hotseatDistanceBottom)[0] - mPanelWidth / 2
            panelPaddingP.y = hotseatDistanceBottom + mPanelMarginBottom

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Taskbar",
                    TAG,
                    "getTaskbarAllAppsPanelPadding panelPaddingP: $panelPaddingP"
                )
            }
            return panelPaddingP
        }

    /**
     * 获得Taskbar中 以 Hotseat AllApps按钮和View中心点 和 屏幕左右边缘之间的距离 智能确定 All Apps 面板的放置位置，并返回其底部锚点的坐标。
     */
    private fun getTaskbarAllAppsPanelAnchor(hotseatDistanceBottom: Int): IntArray {
        // The anchor is centered on the All Apps button when half the panel plus the side margin
        // fits on both sides, and is clamped to the nearer edge otherwise. Example with width 800,
        // margin 24, screen width 2560: a center of 1280 stays 1280; a center of 300 is below 424,
        // so x becomes 424; a center of 2400 gives 2824 > 2560, so x becomes 2560 - 24 - 400 =
        // 2136.
        val panelAnchorXY = IntArray(2)
        val displaySize = ScreenInfo.getDisplayScreenSize(mTaskbarContext.applicationContext)
        val rightAnchorX = displaySize[0]
        val hotseatAllAppsIconCenter = getTaskbarHotseatAllAppsIconCenter()
        val allAppsIconCenterX = hotseatAllAppsIconCenter[0]

        val rightX = allAppsIconCenterX >= (mPanelWidth / 2 + mPanelMarginLeftRight)
        val leftX = allAppsIconCenterX + mPanelWidth / 2 + mPanelMarginLeftRight <= rightAnchorX
        if (rightX && leftX) {
            panelAnchorXY[0] = allAppsIconCenterX
        } else if (!rightX) {
            panelAnchorXY[0] = mPanelMarginLeftRight + mPanelWidth / 2
        } else {
            panelAnchorXY[0] = rightAnchorX - mPanelMarginLeftRight - mPanelWidth / 2
        }

        // y is a distance from the screen bottom, not a screen coordinate.
        panelAnchorXY[1] = hotseatDistanceBottom + mPanelMarginBottom

        if (LogUtils.isLoggableInfo()) {
            val panelAnchorXYString = Arrays.toString(panelAnchorXY)
            LogUtils.i(
                "Taskbar",
                TAG,
                "getTaskbarAllAppsPanelAnchor panelAnchorXY: $panelAnchorXYString"
            )
        }
        return panelAnchorXY
    }

    /**
     * @return All Apps按钮中心点，坐标为第一象限的绝对坐标
     */
    fun getTaskbarHotseatAllAppsIconCenter(): IntArray {
        // Returns [0, 0] when there is no All Apps button view.
        var centerPositionXY = IntArray(2)
        val viewPositionXY = IntArray(2)
        val allAppsBtnView = TaskbarUtils.getAllAppsBtnView(mTaskbarContext as ActivityContext?)
        allAppsBtnView?.let { view ->
            val scaleX = view.scaleX
            val scaleY = view.scaleY
            // Scale is set to 1 while measuring so that getLocationOnScreen reports the unscaled
            // position, then the earlier scale is restored.
            view.scaleX = 1f
            view.scaleY = 1f
            view.getLocationOnScreen(viewPositionXY)
            view.scaleX = scaleX
            view.scaleY = scaleY

            centerPositionXY[0] = viewPositionXY[0] + view.getWidth() / 2
            centerPositionXY[1] = viewPositionXY[1] + view.getHeight() / 2
        }

        if (LogUtils.isLoggableInfo()) {
            val viewPositionStr = Arrays.toString(viewPositionXY)
            val centerPositionStr = Arrays.toString(centerPositionXY)
            LogUtils.i(
                "Taskbar",
                TAG,
                "getTaskbarHotseatAllAppsIconCenter viewPositionXY: $viewPositionStr, centerPositionXY: $centerPositionStr"
            )
        }
        return centerPositionXY
    }

    // Taskbar或Hotseat顶部到屏幕底部的距离
    private val taskbarHotseatDistanceBottom: Int
        get() {
            // Returns 0 when the context is neither a TaskbarActivityContext nor a Launcher.
            var hotseatDistanceBottom = 0
            var hotseatItemsTop: Int = 0
            if (mTaskbarContext is TaskbarActivityContext) {
                if ((mTaskbarContext as TaskbarActivityContext).getTaskbarView() != null) {
                    hotseatItemsTop =
                        SubscribeItemHelper.getLocationWithoutTransform((mTaskbarContext as TaskbarActivityContext).getTaskbarView())[1]
                }
                // A top of 0 is treated as not measured, so the default taskbar window height is
                // used. Example: screen height 1600 with the taskbar top at 1500 gives 100.
                if (hotseatItemsTop != 0) {
                    hotseatDistanceBottom =
                        ScreenInfo.getDisplayScreenSize(mTaskbarContext)[1] - hotseatItemsTop
                } else {
                    hotseatDistanceBottom =
                        (mTaskbarContext as TaskbarActivityContext).getDefaultTaskbarWindowHeight()
                }
            } else if (mTaskbarContext is Launcher) {
                val hotseat: ViewGroup? = (mTaskbarContext as Launcher).getHotseat()
                val locationOnScreen: IntArray? =
                    if (hotseat != null) hotseat.getLocationOnScreen() else null
                if (hotseat != null && locationOnScreen != null) {
                    hotseatItemsTop = locationOnScreen[1]
                }
                // With no measured hotseat top, the distance comes from the device profile as
                // hotseat bar size plus the bottom inset; it stays 0 if there is no device
                // profile.
                if (hotseatItemsTop == 0) {
                    val dp: DeviceProfile? =
                        (mTaskbarContext as Launcher).getDeviceProfile()
                    if (dp != null) {
                        hotseatDistanceBottom =
                            dp.hotseat().hotseatBarSizePx + dp.config().insets.bottom
                    }
                } else {
                    hotseatDistanceBottom =
                        ScreenInfo.getDisplayScreenSize(mTaskbarContext)[1] - hotseatItemsTop
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Taskbar",
                    TAG,
                    "getTaskbarHotseatDistanceBottom: $hotseatDistanceBottom, locationTop: $hotseatItemsTop"
                )
            }
            return hotseatDistanceBottom
        }

    /**
     * On a tablet not in landscape the height is the resource value; in all other cases it fills
     * the space between the taskbar and the top margin. Example: screen height 2560, distance 200,
     * bottom margin 16, top margin 40 gives 2560 - 200 - 16 - 40 = 2304.
     */
    private fun updateTaskbarAllAppsPanelParams() {
        val displayScreenSize =
            ScreenInfo.getDisplayScreenSize(mTaskbarContext.getApplicationContext())
        val deviceHeight = displayScreenSize[1]
        val hotseatHeight = taskbarHotseatDistanceBottom
        if (AppFeatureUtils.isTablet() && mTaskbarContext.getResources().configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mPanelHeight =
                mTaskbarContext.getResources()
                    .getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_height)
        } else {
            mPanelHeight = (deviceHeight - hotseatHeight
                    - mPanelMarginBottom - mPanelMarginTop)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "Taskbar",
                TAG,
                "updateTaskbarAllAppsPanelParams mPanelWidth: $mPanelWidth, mPanelHeight: $mPanelHeight"
            )
        }
        // Only a slide-in view that is already open is given the new size; a closed one picks up
        // mPanelHeight when it is next shown.
        if (isSlideInViewOpen) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Taskbar", TAG, "updateTaskbarAllAppsPanelParams updateSlideInViewParams")
            }
            if (mAllAppsContext != null && mAllAppsContext!!.getAllAppsViewController() != null) {
                mAllAppsContext!!.getAllAppsViewController()!!.updateSlideInViewParams()
            }
        }
    }

    val isSlideInViewShow: Boolean
        get() = mAllAppsContext != null && mAllAppsContext!!.getAllAppsViewController() != null && mAllAppsContext!!.getAllAppsViewController()!!
            .isSlideInViewShow()

    val isSlideInViewOpen: Boolean
        get() = mAllAppsContext != null && mAllAppsContext!!.getAllAppsViewController() != null && mAllAppsContext!!.getAllAppsViewController()!!
            .isSlideInViewOpen

    /**
     * An orientation change closes the open floating views of the given type mask. Other changes
     * in a taskbar context remove the drag layer and drop the context, so the next show builds it
     * again for the new configuration.
     */
    fun onConfigurationChanged(configChanges: Int) {
        if ((configChanges and ActivityInfo.CONFIG_ORIENTATION) != 0) {
            AbstractFloatingView.closeOpenViews(
                TaskbarUtils.getTaskbarActivityContext(),
                false,
                131072
            )
        } else {
            if (mTaskbarContext is TaskbarActivityContext) {
                removeDragLayer()
            }
        }
    }

    /**
     * Does nothing if the window is already marked removed. Otherwise the drag layer is removed
     * immediately and mAllAppsContext is set to null, even when the removal throws.
     */
    fun removeDragLayer() {
        if (!mHasRemovedWindow) {
            try {
                val windowManager = mAllAppsContext?.getSystemService<WindowManager?>(
                    WindowManager::class.java
                )
                windowManager?.removeViewImmediate(mAllAppsContext!!.dragLayer)
                LogUtils.i(
                    TAG,
                    "remove taskbar all apps dragLayer when configurationChanged or bubbleTextFontChanged!"
                )
            } catch (e: Exception) {
                ErrorLogger2.logError(
                    "remove taskbar all apps dragLayer when configurationChanged or bubbleTextFontChanged e:",
                    e.message,
                    TAG
                )
            }
            mHasRemovedWindow = true
            mAllAppsContext = null
        }
    }

    /**
     * Panel padding and anchor are recomputed while dumping, so the values reflect the current
     * layout and the info logs of those getters also run.
     */
    public override fun dumpLogs(prefix: String, pw: PrintWriter) {
        val layoutParams = if (mAllAppsContext?.dragLayer == null)
            null else mAllAppsContext?.dragLayer?.layoutParams
        val slideInViewParams = if (mAllAppsContext == null) {
            null
        } else if (mAllAppsContext?.allAppsViewController == null) {
            null
        } else {
            mAllAppsContext?.allAppsViewController?.slideInViewParams
        }
        val panelPadding = taskbarAllAppsPanelPadding
        val hotseatDistanceBottom = taskbarHotseatDistanceBottom
        val panelAnchor = getTaskbarAllAppsPanelAnchor(hotseatDistanceBottom)
        pw.println(String.format("%sOplusTaskbarAllAppsController:", prefix))
        pw.println(
            String.format(
                "%s\t mTaskbarAllAppsVisibility=%d, proxyViewOpen=%b",
                prefix,
                mAllAppsContext?.dragLayer?.visibility,
                mProxyView.isOpen
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarAllAppsDragLayerWH=%d-%d",
                prefix,
                layoutParams?.width,
                layoutParams?.height
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarAllAppsSlideInViewWH=%d-%d",
                prefix,
                slideInViewParams?.width,
                slideInViewParams?.height
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarAllAppsPanelPaddingXY=[%d, %d]",
                prefix, panelPadding.x, panelPadding.y
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarAllAppsPanelWH=%d-%d",
                prefix,
                taskbarAllAppsPanelWidth,
                taskbarAllAppsPanelHeight
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarAllAppsPanelAnchorXY=%s",
                prefix,
                panelAnchor.contentToString()
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarHotseatAllAppsIconCenter=%s",
                prefix,
                getTaskbarHotseatAllAppsIconCenter().contentToString()
            )
        )
        pw.println(
            String.format(
                "%s\t mTaskbarHotseatDistanceBottom=%d",
                prefix,
                hotseatDistanceBottom
            )
        )
    }

    inner class OplusTaskbarAllAppsProxyView(context: Context) :
        TaskbarAllAppsProxyView(context) {
        /**
         * True only for the duration of a closeWhenStartApp call, so handleClose can tell that
         * closing came from an app launch.
         */
        private var mFromStartApp = false

        // 标记本次关闭由启动应用触发
        fun closeWhenStartApp(animate: Boolean) {
            // The flag is set before close and cleared right after, so it only affects the
            // handleClose run inside this close call.
            mFromStartApp = true
            close(animate)
            mFromStartApp = false
        }

        /**
         * Hides the proxy view, detaches it from the taskbar drag layer if it is attached there,
         * and then closes the slide-in view only if it is open, using the app-launch close when
         * the flag is set.
         */
        override fun handleClose(animate: Boolean) {
            visibility = GONE
            if (parent == (mTaskbarContext as AppLauncher).getDragLayer<BaseDragLayer<*>>()) {
                (mTaskbarContext as AppLauncher).getDragLayer<BaseDragLayer<*>>().removeView(this)
            }
            Optional.ofNullable(mAllAppsContext).map { allAppsContext ->
                allAppsContext.allAppsViewController
            }.ifPresent { oplusTaskbarAllAppsSlideInViewController ->
                if (oplusTaskbarAllAppsSlideInViewController.isSlideInViewOpen) {
                    if (mFromStartApp) {
                        oplusTaskbarAllAppsSlideInViewController.closeWhenStartApp(animate)
                    } else {
                        oplusTaskbarAllAppsSlideInViewController.close(animate)
                    }
                }
            }
        }
    }

    /**
     * Listeners added through addVisibilityChangeListener are told when the panel starts and
     * finishes opening or closing.
     */
    interface OnTaskbarAllAppsVisibilityChangeListener {
        fun onOpenCloseStart(open: Boolean)

        fun onOpenCloseComplete(open: Boolean)
    }

    companion object {
        private const val TAG = "TaskbarAllAppsController"
    }
}
