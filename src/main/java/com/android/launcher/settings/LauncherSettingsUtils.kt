/*
 * Keeps the launcher's settings in one singleton: preference keys with getters and setters over
 * LauncherSharedPrefs, calls into the launcher settings provider, confirmation dialogs for
 * removing widgets, cards, stacks and taskbar subscribe items, and window setup for navigation and
 * status bars. The double-tap lock state is held in two cached flags. Two ContentObservers refresh
 * those flags on the main thread when the system settings change. onActivityCreated must read the
 * support flag before the lock value, because setDoubleClickLock only mirrors the lock back into
 * preferences while that flag is true. onActivityDestroyed unregisters both observers and clears
 * their fields, so the next onActivityCreated builds fresh ones.
 */
package com.android.launcher.settings

import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.database.ContentObserver
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemProperties
import android.os.UserHandle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ToastUtils
import com.android.common.util.ToolbarUtils
import com.android.launcher.Launcher
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.widget.RemoveWidgetDialog
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.AppWidgetResizeFrame
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.card.groupcard.SupportGCRemoveUtils
import com.android.launcher3.dragndrop.AddItemActivity
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.popup.OplusAlertPopup
import com.android.launcher3.stack.utils.StackViewHelper
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.locksetting.ui.LockSettingActivity

object LauncherSettingsUtils {

    /**
     * Re-derives the cached lock through setDoubleClickLock on every change of the secure
     * double-touch-off setting; its onChange runs on the handler passed in, which registration
     * takes from the main executor.
     */
    class DoubleClickLockObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            setDoubleClickLock()
        }
    }

    /**
     * Re-reads the global new-double-tap support flag on every change; registration gives it the
     * main executor's handler, so the cached flag is written from the main thread.
     */
    class GestureNewDoubleClickLockObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            setGestureNewDoubleClickLockSupport()
        }
    }

    const val BADGE_COLOR_KEY: String = "launcher_badge_color"
    const val DRAWER_LAYOUT_COLUMNS: String = "drawer_layout_columns"
    /**
     * The drawer column count defaults to 4 with a range of 4 to 5; setDrawerLayoutColumns stores
     * whatever it is given, so callers keep values inside MIN and MAX.
     */
    const val DRAWER_LAYOUT_COLUMNS_DEFAULT_VALUE: Int = 4
    const val DRAWER_LAYOUT_COLUMNS_MAX_VALUE: Int = 5
    const val DRAWER_LAYOUT_COLUMNS_MIN_VALUE: Int = 4
    const val DRAWER_DEFAULT_PAGE_VIEW: String = "drawer_default_page_view"
    const val ALL_APPS_PAGE_VIEW_VALUE: Int = 0
    const val IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE: String = "is_add_app_to_workspace_for_drawer_mode"
    const val IS_SHOW_APP_NAME_FOR_DRAWER_MODE: String = "is_show_app_name_for_drawer_mode"
    const val IS_SHOW_INDICATED_APP_FOR_DRAWER_MODE: String = "is_show_indicated_app_for_drawer_mode"
    const val IS_SHOW_BOTTOM_SEARCH_BOX: String = "is_show_bottom_search_box"
    const val IS_DRAWER_APP_GLOBAL_SEARCH: String = "is_drawer_app_global_search"
    const val IS_FIRST_USE_PULL_UP_GSEARCH: String = "is_first_use_pull_up_gsearch"
    const val IS_FIRST_USE_PULL_UP_GSEARCH_DEFAULT_VALUE: Boolean = true
    const val IS_PULL_UP_GSEARCH: String = "is_pull_up_gsearch"
    const val IS_PULL_UP_GSEARCH_DEFAULT_VALUE: Boolean = true
    const val OPEN_GOOGLE_SEARCH_TIMES: String = "open_google_search_times"
    const val OPEN_GOOGLE_SEARCH_TIMES_VALUE: Int = 0
    const val IS_LAUNCHER_LAYOUT_LOCKED: String = "is_launcher_layout_locked"
    const val IS_DOUBLE_CLICK_LOCK: String = "is_double_click_lock"
    const val IS_OPTIMIZE_WIDGET: String = "is_optimize_widget"
    const val IS_OPTIMIZE_WIDGET_FIRST_DAILY_OTA: String = "is_optimize_widget_first_daily_ota"
    const val ICON_SIZE_RANGE: String = "icon_size_range"
    const val ICON_SIZE_RANGE_EXPAND: String = "icon_size_range_expand"
    const val LAUNCHER_CARD_SIZE_INFO: String = "launcher_card_size_info"
    const val LAUNCHER_BUBBLE_TEXTVIEW_INFO: String = "launcher_app_item_info"
    const val LAYOUT_ICON_SIZE: String = "layout_icon_size"
    const val LAUNCHER_ICON_TITLE_PARAMETER: String = "launcher_icon_title_parameter"
    const val LAUNCHER_CARD_VIEW_PARAMETER: String = "launcher_cardview_parameter"
    const val LAUNCHER_LAYOUT_PARAMETER: String = "launcher_layout_parameter"
    const val IS_LAYOUT: String = "layout"
    const val IS_LAYOUT_CELLCOUNT_X: String = "layout_cellcount_x"
    const val IS_LAYOUT_CELLCOUNT_Y: String = "layout_cellcount_y"
    const val IS_LAYOUT_IS_COMPACT: String = "layout_is_compact"
    const val OVER_SCROLL_TOAST_TIMES: String = "over_scroll_toast_times"
    const val IS_FINGER_CLEAR_DOT: String = "is_finger_clear_dot"
    const val KEY_SUPPORT_STANDARD_PULL_UP: String = "support_standard_pull_up"
    const val IS_SHOW_INPUTMETHOD_IN_DRAWER_SWITCH: String = "show_inputmethod_in_drawer_switch"
    const val UPDATE_THEME_ICON_WHEN_OTA: String = "modify_theme_icon_flag_by_launcher"

    /**
     * Business-customization values: a secure setting or system property equal to 1 means the
     * feature is turned off. Any other value, including the fallback 0, leaves it enabled.
     */
    private const val CUSTOM_BUSINESS_DISABLED = 1
    private const val CUSTOM_BUSINESS_ENABLE = 0
    /**
     * Bundle key carrying the removal result, both in the Bundle that removeGroupCard returns and
     * in the Message later sent through the Messenger.
     */
    private const val RESULT_REMOVE = "isRemoved"

    //<editor-fold desc="For oplus SlideDownType(old)">
    const val SLIDE_DOWN_TYPE_NO_SET_OLD: Int = -1
    const val SLIDE_DOWN_TYPE_SEARCH_OR_SHELF_OLD: Int = 0
    const val SLIDE_DOWN_TYPE_NOTIFICATION_CENTER_OLD: Int = 1

    /**
     * Secure-setting key read by isCustomSearchGlobalDisabled and compared against
     * CUSTOM_BUSINESS_DISABLED.
     */
    private const val SEARCH_GLOBAL_DISABLED_STATE = "launcher_slide_search_disable"


    /**
     * System property read by isCustomNotificationCenterDisabled; when it is not empty it is
     * parsed as an int.
     */
    private const val NOTIFICATION_CENTER_DISABLED_STATE = "persist.sys.customize.notification_disable"

    const val GESTURE_NEW_DOUBLE_TAP_SUPPORT: String = "gesture_newdoubletap_support"
    /**
     * -100 is the default passed to Settings getInt, so a missing setting can be told apart from a
     * stored 0 or 1.
     */
    const val GESTURE_NEW_DOUBLE_TAP_SUPPORT_INVALID: Int = -100

    /**
     * Launcher-side copy of the double-tap lock that this object writes into Settings.Secure as 1
     * or 0; -100 means it has never been written.
     */
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER: String = "oplus_customize_gesture_double_touch_off_launcher"
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_INVALID: Int = -100
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_ON: Int = 1
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_OFF: Int = 0
    const val GESTURE_NEW_DOUBLE_TAP_SUPPORT_ON: Int = 1

    /**
     * Secure setting holding the system's double-touch-off lock; it is observed and decoded into
     * mIsDoubleClickLock.
     */
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF: String = "oplus_customize_gesture_double_touch_off"

    private const val SETTINGS_KEY_FOR_TASK_BAR_PATH = "task_bar_path"
    private const val SETTING_PACKAGE_NAME = "com.android.settings"
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_INVALID: Int = -100
    const val OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_ON: Int = 1


    /**
     * Authority of the launcher settings provider; every callProvider request acquires a client
     * for this URI.
     */
    private val LAUNCHER_PROVIDER_URI =
        Uri.parse("content://com.android.launcher.settings")

    private const val TAG = "LauncherSettingsUtils"

    /**
     * Values of the secure setting hide_navigationbar_enable that isGestureNavigation counts as
     * gesture navigation; any other value, including the default 0, counts as button navigation.
     */
    private const val MODE_NAVIGATIONBAR_GESTURE = 2
    private const val MODE_NAVIGATIONBAR_GESTURE_EXT = 3

    /**
     * Message.what used when removeGroupCard reports its removal result through the Messenger.
     */
    private const val RESULT_REMOVE_WHAT = 1

    /**
     * The observer is created lazily on first registration and set back to null on unregistration.
     */
    private var mDoubleClickLockObserver: DoubleClickLockObserver? = null
    /**
     * Lock value cached by setDoubleClickLock; isDoubleClickLock returns it only while
     * mGestureNewDoubleClickLockSupport is true.
     */
    private var mIsDoubleClickLock = false

    private var mGestureNewDoubleClickLockObserver: GestureNewDoubleClickLockObserver? = null
    /**
     * True only when the global support setting exists and equals 1; it decides whether the lock
     * comes from the cache or straight from preferences.
     */
    private var mGestureNewDoubleClickLockSupport = false

    val ANIMATION_ON_VALUE: String = "1"
    val ANIMATION_OFF_VALUE: String = "0"

    /**
     * Settings.Global animation-scale keys; isAccessibilityDynamicEffectDisabled reports true only
     * when each of them equals ANIMATION_OFF_VALUE.
     */
    val TOGGLE_ANIMATION_TARGETS = arrayOf<String?>(
        "window_animation_scale",
        "transition_animation_scale",
        "animator_duration_scale"
    )

    const val DEFAULT_RM_PULL_UP_VALUE: Int = 1

    private const val PACKAGE_SEARCH_OLD = "com.android.quicksearchbox"
    private const val PACKAGE_SEARCH_NEW = "com.heytap.quicksearchbox"

    /**
     * Sends a provider call to the launcher settings provider and returns its Bundle. It returns
     * null for a null context, an empty method name, an unavailable provider, or two
     * RemoteExceptions in a row. Clients are unstable, so a dying provider raises RemoteException
     * instead of killing this process.
     */
    @JvmStatic
    fun callProvider(context: Context?, methodName: String, arg: String?, extras: Bundle?): Bundle? {
        if (context == null || TextUtils.isEmpty(methodName)) {
            LogUtils.e(
                TAG,
                "callProvider context = " + context + ", methodName = " + methodName
            )
            return null
        }
        var client: ContentProviderClient? = null
        var bundle: Bundle? = null
        try {
            client = context.contentResolver
                .acquireUnstableContentProviderClient(LAUNCHER_PROVIDER_URI)
            if (client != null) {
                bundle = client.call(methodName, arg, extras)
            }
        } catch (e: RemoteException) {
            //just try again once.
            LogUtils.e(TAG, "callProvider try again, remoteException = $e")
            var clientAgain: ContentProviderClient? = null
            try {
                clientAgain = context.contentResolver
                    .acquireUnstableContentProviderClient(LAUNCHER_PROVIDER_URI)
                if (clientAgain != null) {
                    bundle = clientAgain.call(methodName, null, extras)
                }
            } catch (remoteExceptionAgain: RemoteException) {
                LogUtils.e(
                    TAG,
                    "callProvider remoteExceptionAgain = $remoteExceptionAgain"
                )
            } finally {
                clientAgain?.close()
            }
        } finally {
            // The first client is closed here even when the retry path ran, because the retry
            // closes only its own client.
            client?.close()
        }
        return bundle
    }

    /** The system runs in safe mode (booted without third-party apps). */
    @JvmStatic
    fun isGlobalSafeMode(): Boolean = LauncherApplication.getAppContext().packageManager.isSafeMode

    /** Package name of this launcher. */
    @JvmStatic
    fun getCurrentLauncherName(): String = LauncherApplication.getAppContext().packageName

    /**
     * Returns true and shows the lock message when the layout is locked, so callers can stop the
     * action. The !! throws on a null context.
     */
    @JvmStatic
    fun checkLauncherLockedAndToast(context: Context?): Boolean {
        if (isLauncherLayoutLocked(context!!)) {
            // AddItemActivity gets a plain toast. Other contexts get a snackbar anchored to the
            // window's content view; for a non-Activity context, both the view and the activity
            // passed are null.
            if (context is AddItemActivity) {
                ToastUtils.toastSingle(context, R.string.launcher_locked_toast_new)
            } else {
                val activity = context as? Activity
                val window = activity?.window
                val decorView = window?.decorView
                var viewId: View? = decorView?.findViewById<View>(android.R.id.content)
                ToastUtils.showSnackBar(
                    context.resources.getString(R.string.launcher_locked_toast_new),
                    viewId,
                    context as? Activity
                )
            }
            return true
        } else {
            return false
        }
    }

    @JvmStatic
    private fun createTaskbarSubscribeDeleteConfirmTips(launcher: Launcher): String? {
        val settingsPath = Settings.Secure.getString(
            launcher.contentResolver,
            SETTINGS_KEY_FOR_TASK_BAR_PATH
        )
        LogUtils.d(
            TAG,
            "settingsPathId:$settingsPath"
        )

        val trimmedSettingsPath = settingsPath?.ifEmpty {
            null
        }?.trim()
        // An empty setting is turned into null before trim, so only a non-empty path list reaches
        // the resource lookup.
        if (trimmedSettingsPath != null) {
            val result = StringBuilder()
            val pathIds = trimmedSettingsPath.split(",")
            val resource =
                launcher.packageManager.getResourcesForApplication(SETTING_PACKAGE_NAME)
            pathIds.forEachIndexed { index, pathId ->
                LogUtils.d(
                    TAG, "settingsPerPathId:" +
                            "$pathId, index:$index"
                )
                val perTextMes = queryTaskbarSubscribeDeleteConfirmMessage(
                    pathId, "string", resource,
                    SETTING_PACKAGE_NAME
                )
                if (!perTextMes.isNullOrEmpty()) {
                    perTextMes.let { result.append(it).append("-") }
                }
            }
            //若有设置项名称，则在末尾添加Dock名称
            if (result.toString().isNotEmpty()) {
                val dockText =
                    launcher.applicationContext.getString(R.string.launcher_dock_expand_title)
                result.append(dockText)
            }

            return result.toString()
        }

        return null
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException. The catch turns that, or any other failure, into null, so a bad
     * id is skipped instead of ending the loop.
     */
    @JvmStatic
    private fun queryTaskbarSubscribeDeleteConfirmMessage(
        actionId: String, actionType: String,
        resources: Resources, topPkgName: String
    ): String? {
        try {
            val resId = resources.getIdentifier(actionId, actionType, topPkgName)
            return resources.getString(resId)
        } catch (throwable: Throwable) {
            LogUtils.d(
                TAG, "Exception:${throwable.message}",
            )
            return null
        }
    }

    /**
     * 获取抽屉页总列数
     */
    @JvmStatic
    fun getDrawerColumnsFromPrefs(context: Context): Int {
        return LauncherSharedPrefs.getInt(
            context,
            DRAWER_LAYOUT_COLUMNS,
            DRAWER_LAYOUT_COLUMNS_DEFAULT_VALUE
        )
    }

    /**
     * The default of 0 equals ALL_APPS_PAGE_VIEW_VALUE.
     */
    @JvmStatic
    fun getDrawerDefaultPageView(context: Context): Int {
        return LauncherSharedPrefs.getInt(context, DRAWER_DEFAULT_PAGE_VIEW, 0)
    }

    /**
     * Returns the activity currently created by the launcher's activity tracker, cast to this
     * package's Launcher. When it is null, the last ten callers are logged to show who asked too
     * early or too late.
     */
    @JvmStatic
    private fun getLauncher(): Launcher? {
        var launcher: Launcher? =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.e(
                TAG,
                " getLauncher: launcher is null,caller: " + Debug.getCallers(10)
            )
        }
        return launcher
    }

    /**
     * The !! throws on a null context; 0 is returned when nothing has been stored yet.
     */
    @JvmStatic
    fun getOverScrollToastTimes(context: Context?): Int {
        return LauncherSharedPrefs.getInt(context!!, OVER_SCROLL_TOAST_TIMES, 0)
    }

    /**
     * 初始化导航栏
     * @param context Context
     * @param window Window
     */
    @JvmStatic
    fun initNavigationBar(context: Context?, window: Window?) {
        if (context == null || window == null) {
            return
        }
        window.navigationBarColor = context.resources.getColor(
            R.color.coui_color_background_with_card,
            null
        )
        val window = window.decorView
        val naviLight = context.resources.getBoolean(R.bool.is_navigation_light)
        if (naviLight) {
            ToolbarUtils.setSystemUiVisibility(window, window.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        }
    }

    /**
     * 用于抽屉页添加应用
     * @param context
     * @return
     */
    @JvmStatic
    fun isAddAppToWorkSpaceForDrawerMode(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(
            context,
            IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE,
            LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode()
        )
    }

    /**
     * The checks run in a fixed order, and the first match wins. A null context gives false. A
     * missing global-search package gives true, even on a non-customized build. A build without
     * business customization gives false. Otherwise the secure setting decides, and only the value
     * 1 gives true. For example, a customized build with the package installed and the setting 0
     * returns false.
     */
    @JvmStatic
    fun isCustomSearchGlobalDisabled(context: Context?): Boolean {
        if (context == null) {
            LogUtils.w(TAG, "isCustomSearchGlobalDisabled, context is null!")
            return false
        } else if (!FeatureOption.sIsGlobalSearchPackageInstalled) {
            LogUtils.i(TAG, "global search is disabled.")
            return true
        }
        if (!FeatureOption.isBusinessCustom()) {
            return false
        }
        val disabledState = Settings.Secure.getInt(
            context.contentResolver,
            SEARCH_GLOBAL_DISABLED_STATE, 0
        )
        return CUSTOM_BUSINESS_DISABLED == disabledState
    }

    /**
     * While the new double-tap support is on, the cached value from setDoubleClickLock is
     * returned; otherwise the preference is read on each call, defaulting to false.
     */
    @JvmStatic
    fun isDoubleClickLock(context: Context): Boolean {
        return if (mGestureNewDoubleClickLockSupport) {
            mIsDoubleClickLock
        } else {
            LauncherSharedPrefs.getBoolean(context, "is_double_click_lock",false)
        }
    }

    @JvmStatic
    fun isDrawerAppGlobalSearch(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(
            context,
            IS_DRAWER_APP_GLOBAL_SEARCH,
            LauncherModeManager.isGlobalSearchInDrawerModeSwitchOn()
        )
    }

    @JvmStatic
    fun isFingerClearDot(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, IS_FINGER_CLEAR_DOT, false)
    }

    @JvmStatic
    fun isGestureNewDoubleClickLockSupport(): Boolean {
        return mGestureNewDoubleClickLockSupport
    }

    @JvmStatic
    fun isLayoutCompact(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, IS_LAYOUT_IS_COMPACT, false)
    }

    @JvmStatic
    fun isLayoutLocked(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, IS_LAUNCHER_LAYOUT_LOCKED, false)
    }

    /**
     * 是否需要优化刷新 widget
     *
     * @param context Context
     * @return boolean
     */
    @JvmStatic
    fun isOptimizeWidget(context: Context): Boolean {
        return (LauncherSharedPrefs.getBoolean(context, IS_OPTIMIZE_WIDGET, true)
                || WidgetAlignUtils.isForceWidgetOptimize)
    }

    @JvmStatic
    fun isShowAppNameIndrawerMode(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, IS_SHOW_APP_NAME_FOR_DRAWER_MODE, true)
    }

    @JvmStatic
    fun isShowIndicateAppIndrawerMode(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(
            context,
            IS_SHOW_INDICATED_APP_FOR_DRAWER_MODE,
            true
        )
    }

    /**
     * The order matters here. The support flag is read first, because setDoubleClickLock writes
     * back to preferences only when support is on. Then the launcher copy is seeded from
     * preferences if it is missing. Registration comes last, so changes made after these reads
     * reach the observers.
     */
    @JvmStatic
    fun onActivityCreated() {
        setGestureNewDoubleClickLockSupport()
        setDoubleClickLock()
        setOplusCustomizeGestureDoubleTouchOffLauncher()
        registerGestureNewDoubleClickLockContentObserver()
        registerDoubleClickLockContentObserver()
    }


    /**
     * Unregisters the observers in reverse order of registration and drops their instances; the
     * cached flags keep their last values.
     */
    @JvmStatic
    fun onActivityDestroyed() {
        unregisterDoubleClickLockContentObserver()
        unregisterGestureNewDoubleClickLockContentObserver()
    }

    /**
     * Reuses the existing observer if there is one, otherwise creates it on the main handler. It
     * registers for the current user, with descendant URIs included, and also passes a callback
     * that re-derives the lock through setDoubleClickLock.
     */
    @JvmStatic
    fun registerDoubleClickLockContentObserver() {
        val context = LauncherApplication.getAppContext()
        if (mDoubleClickLockObserver == null) {
            val handler = Executors.MAIN_EXECUTOR.handler
            mDoubleClickLockObserver = DoubleClickLockObserver(handler)
        }
        mDoubleClickLockObserver?.let {
            val uri = Settings.Secure.getUriFor(OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF)
            context.contentResolver?.asyncRegisterContentObserverPurely(
                uri, true,
                it, UserHandle.USER_CURRENT
            ) {
                setDoubleClickLock()
            }
        }
    }

    /**
     * Same pattern as registerDoubleClickLockContentObserver, but watches the Settings.Global
     * support key, and its callback refreshes the support flag.
     */
    @JvmStatic
    fun registerGestureNewDoubleClickLockContentObserver() {
        val context = LauncherApplication.getAppContext()
        if (mGestureNewDoubleClickLockObserver == null) {
            val handler = Executors.MAIN_EXECUTOR.handler
            mGestureNewDoubleClickLockObserver =
                GestureNewDoubleClickLockObserver(handler)
        }
        mGestureNewDoubleClickLockObserver?.let {
            val uri = Settings.Global.getUriFor(GESTURE_NEW_DOUBLE_TAP_SUPPORT)
            context.contentResolver?.asyncRegisterContentObserverPurely(
                uri, true,
                it, UserHandle.USER_CURRENT
            ) {
                setGestureNewDoubleClickLockSupport()
            }
        }
    }

    /**
     * Removes the group card that GroupCardView.attachedInstance currently holds. A true isRemoved
     * in the returned Bundle means only that the removal was posted; the real outcome comes later
     * through the Messenger. With no launcher or no attached card, it returns false and removes
     * nothing.
     */
    @JvmStatic
    fun removeGroupCard(removeSource: Int, messenger: Messenger?): Bundle {
        val launcher = getLauncher()
        if (launcher == null) {
            val bundle = Bundle()
            bundle.putBoolean(RESULT_REMOVE, false)
            return bundle
        }

        val longClickView = GroupCardView.attachedInstance
        val bundle = Bundle()
        if (longClickView == null) {
            bundle.putBoolean(RESULT_REMOVE, false)
        } else {
            val itemInfo = longClickView.itemInfo
            bundle.putBoolean(RESULT_REMOVE, true)
            removeGroupCard(removeSource, launcher, longClickView, itemInfo, messenger)
        }
        return bundle
    }

    /** Saves whether the bottom search box shows; the settings backup reads it back. */
    fun setShowSearchBox(context: Context, show: Boolean) {
        LauncherSharedPrefs.putBoolean(context, "is_show_search_box", show)
    }

    /** Tells the launcher to add or remove the bottom search box. */
    fun sendShowSearchBoxBroadcast(context: Context, show: Boolean) {
        val intent = android.content.Intent(
            com.android.launcher.views.OplusLauncherBottomSearchView.REFRESH_LAYOUT_ACTION
        ).putExtra("is_show_search_box", show)
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
            .sendBroadcast(intent)
    }

    /**
     * Works out the lock from the secure setting. If the setting is absent (-100), the preference
     * value is used. Otherwise the lock is true only for the value 1. For example, 0 gives false,
     * and an absent setting with the preference true gives true. With new support on, the result
     * is written back to the preference and to the launcher copy in Settings.Secure.
     */
    @JvmStatic
    fun setDoubleClickLock() {
        val context = LauncherApplication.getAppContext()
        val doubleClickLockValue =
            Settings.Secure.getInt(
                context.contentResolver,
                OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF,
                OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_INVALID
            )
        mIsDoubleClickLock =
            if (doubleClickLockValue == OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_INVALID) LauncherSharedPrefs.getBoolean(
                context, "is_double_click_lock", false
            )
            else doubleClickLockValue == OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_ON
        if (mGestureNewDoubleClickLockSupport) {
            setDoubleClickLock(context, mIsDoubleClickLock)
            setOplusCustomizeGestureDoubleTouchOffLauncher(
                mIsDoubleClickLock
            )
        }
        LogUtils.toFile(TAG, "setDoubleClickLock mIsDoubleClickLock $mIsDoubleClickLock")
    }

    @JvmStatic
    fun setDoubleClickLock(context: Context, doubleClickLocked: Boolean) {
        LauncherSharedPrefs.putBoolean(context,"is_double_click_lock", doubleClickLocked)
    }

    @JvmStatic
    fun setDrawerAppGlobalSearch(context: Context, drawerAppGlobalSearch: Boolean) {
        LauncherSharedPrefs.putBoolean(
            context,
            IS_DRAWER_APP_GLOBAL_SEARCH,
            drawerAppGlobalSearch
        )
    }

    @JvmStatic
    fun setDrawerDefaultPageView(context: Context, pageId: Int) {
        LauncherSharedPrefs.putInt(context, DRAWER_DEFAULT_PAGE_VIEW, pageId)
    }

    @JvmStatic
    fun setDrawerLayoutColumns(context: Context, columns: Int) {
        LauncherSharedPrefs.putInt(context, DRAWER_LAYOUT_COLUMNS, columns)
    }

    /**
     * The flag is true only for the value 1; an absent setting, 0, or any other number leaves it
     * false. An absent setting is also logged to file.
     */
    @JvmStatic
    fun setGestureNewDoubleClickLockSupport() {
        val context = LauncherApplication.getAppContext()
        val gestureNewDoubleClickLockValue =
            Settings.Global.getInt(
                context.contentResolver,
                GESTURE_NEW_DOUBLE_TAP_SUPPORT,
                GESTURE_NEW_DOUBLE_TAP_SUPPORT_INVALID
            )
        if (gestureNewDoubleClickLockValue == GESTURE_NEW_DOUBLE_TAP_SUPPORT_INVALID) {
            LogUtils.toFile(TAG, "setGestureNewDoubleClickLockSupport break, gestureNewDoubleClickLockValue is INVALID")
            mGestureNewDoubleClickLockSupport = false
            return
        }
        mGestureNewDoubleClickLockSupport =
            gestureNewDoubleClickLockValue == GESTURE_NEW_DOUBLE_TAP_SUPPORT_ON
        LogUtils.toFile(TAG,
            "setGestureNewDoubleClickLockSupport mGestureNewDoubleClickLockSupport $mGestureNewDoubleClickLockSupport"
        )
    }

    /**
     * Only seeds the launcher copy when it has never been written (-100). An existing 0 or 1 is
     * left alone, so a later change in preferences does not reach it through this method.
     */
    @JvmStatic
    fun setOplusCustomizeGestureDoubleTouchOffLauncher() {
        val context = LauncherApplication.getAppContext()
        val oplusCustomizeGestureDoubleTouchOffLauncher =
            Settings.Secure.getInt(
                context.contentResolver,
                OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER,
                OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_INVALID
            )
        if (oplusCustomizeGestureDoubleTouchOffLauncher != OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_INVALID) {
            LogUtils.toFile(
                TAG,
                "setOplusCustomizeGestureDoubleTouchOffLauncher break, oplusCustomizeGestureDoubleTouchOffLauncher $oplusCustomizeGestureDoubleTouchOffLauncher"
            )
            return
        }
        val isDoubleClickLock = LauncherSharedPrefs.getBoolean(context, "is_double_click_lock", false)
        LogUtils.toFile(
            TAG,
            "setOplusCustomizeGestureDoubleTouchOffLauncher: doubleClickLocked $isDoubleClickLock"
        )
        setOplusCustomizeGestureDoubleTouchOffLauncher(isDoubleClickLock)
    }

    /**
     * Writes 1 for locked and 0 for unlocked into Settings.Secure and logs the written value to
     * file.
     */
    @JvmStatic
    fun setOplusCustomizeGestureDoubleTouchOffLauncher(doubleClickLocked: Boolean) {
        val context = LauncherApplication.getAppContext()
        Settings.Secure.putInt(
            context.contentResolver,
            OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER,
            if (doubleClickLocked) OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_ON else OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_OFF
        )
        LogUtils.toFile(
            TAG,
            "setOplusCustomizeGestureDoubleTouchOffLauncher: oplusCustomizeGestureDoubleTouchOffLauncher " + (if (doubleClickLocked) OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_ON else OPLUS_CUSTOMIZE_GESTURE_DOUBLE_TOUCH_OFF_LAUNCHER_OFF)
        )
    }

    /**
     * The !! throws on a null context.
     */
    @JvmStatic
    fun setOverScrollToastTimes(context: Context?, value: Int) {
        LauncherSharedPrefs.putInt(context!!, OVER_SCROLL_TOAST_TIMES, value)
    }

    @JvmStatic
    fun setShowAppNameForDrawerMode(
        context: Context,
        showAppNameForDrawerMode: Boolean
    ) {
        LauncherSharedPrefs.putBoolean(
            context,
            IS_SHOW_APP_NAME_FOR_DRAWER_MODE,
            showAppNameForDrawerMode
        )
    }

    /** The slide-down action of the current launcher mode (backup and restore read and write it). */
    @JvmStatic
    fun getSlideDownType(context: Context): Int = SlideDownTypeHelper.getSlideDownTypeWithCheck(context)

    /**
     * Returns whatever SlideDownTypeHelper reports for the checked write.
     */
    @JvmStatic
    fun setSlideDownType(context: Context, value: Int): Boolean =
        SlideDownTypeHelper.setSlideDownTypeWithCheck(context, value)

    /**
     * Migration for simple mode. It runs only in simple mode and only when no simple-mode value
     * exists yet (-1). It then copies the general slide-down preference through the helper's
     * checked setter, defaulting to 4 with shelf support and 5 without. The !! throws on a null
     * context.
     */
    @JvmStatic
    fun setSlideDownTypeForSimpleModeOTA131(context: Context?) {
        val valueBeforeVer130 = LauncherSharedPrefs.getInt(
            context!!, "launcher_slide_down_type_simple",
            -1
        )
        val modeManager = LauncherModeManager.getInstance()
        if (modeManager.isInSimpleMode && valueBeforeVer130
            == -1
        ) {
            val result = LauncherSharedPrefs.getInt(
                context, "launcher_slide_down_type",
                if (FeatureOption.sIsShelfSupport) 4
                    else 5
            )
            SlideDownTypeHelper.setSlideDownTypeWithCheck(context, result)
            LogUtils.d(
                TAG,
                "setSlideDownType valueBeforeVer130, value is $result"
            )
        }
    }

    /**
     * Returns a running launcher to NORMAL state on the main thread. It then starts the auto-fill
     * task when arrangement mode turns on, or stores non-compact layout when it turns off. Any
     * Throwable is logged and swallowed, so callers never see a failure.
     */
    fun syncLauncherArrangementModeStatus(isArrangement: Boolean) {
        try {
            val appState = LauncherAppState.getInstanceNoCreate()
            if (appState != null && appState.model.getLauncher() != null) {
                val launcher = appState.model.getLauncher() as com.android.launcher3.Launcher
                Executors.MAIN_EXECUTOR.execute {
                    if (!launcher.isInState(LauncherState.NORMAL)) {
                        launcher.getStateManager().goToState(LauncherState.NORMAL)
                    }
                }
            }
            if (isArrangement) {
                LayoutUtilsManager.AutoFillTask(LauncherApplication.getAppContext())
                    .execute()
            } else {
                LayoutUtilsManager.saveIsCompact(LauncherApplication.getAppContext(), false)
            }
            LogUtils.i(
                TAG,
                "syncLauncherArrangementModeStatus isArrangement = $isArrangement"
            )
        } catch (t: Throwable) {
            LogUtils.e(
                TAG,
                "syncLauncherArrangementModeStatus,Exception :$t"
            )
        }
    }

    /**
     * Shows the hide-confirmation dialog for a taskbar subscribe item. If the tip text is
     * non-empty, it is inserted into the tablet and fold title format; otherwise the generic
     * message is shown. Confirming hides the item only while the dialog is still open, then closes
     * it.
     */
    @JvmStatic
    fun showTaskbarSubscribeDeleteConfirmPanel(launcher: Launcher, itemInfo: ItemInfo?) {
        val mAlertPop =
            RemoveWidgetDialog.getDialog(launcher)
        val settingsTips = createTaskbarSubscribeDeleteConfirmTips(launcher)

        var hasProcessSettings = false
        if (settingsTips != null) {
            // An empty tip, where no setting names resolved, becomes null here, so the generic
            // message is used.
            val text = settingsTips.ifEmpty {
                null
            }
            if (text != null) {
                val titleForDataProtect =
                    launcher.applicationContext.getString(R.string.alert_hide_title_for_tablet_and_fold)
                val hideTitle = String.format(titleForDataProtect, settingsTips)
                hasProcessSettings = true
                mAlertPop.setMessageTv(hideTitle)
            }
        }
        if (!hasProcessSettings) {
            mAlertPop.setMessageTv(R.string.alert_hide_title)
        }
        mAlertPop.setNeutralButton(R.string.alert_hide_confirm) { _ ->
            if (mAlertPop.isOpen) {
                HotseatItemUtils.hideSubscribeItem(itemInfo)
                mAlertPop.close(true)
            }
        }
        mAlertPop.show(true)
    }

    /**
     * Only a card item (type 100) shown in a GroupCardView tries the group-card removal panel. A
     * failed attempt, a non-GroupCardView card, and every non-card item fall back to the regular
     * panel, posted to the view's queue. When longClickView is null, ?.post does nothing and no
     * panel appears.
     */
    @JvmStatic
    fun showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature(
        launcher: Launcher,
        longClickView: View?,
        itemInfo: ItemInfo?
    ) {
        if (itemInfo != null && itemInfo.itemType == 100) {
            if (longClickView is GroupCardView) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature start")
                }
                SupportGCRemoveUtils.showRemoveGroupCardConfirmPanel(launcher.applicationContext) { isSuccess ->
                    if (isSuccess) {
                        LogUtils.i(TAG, "showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature success")
                    } else {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature error")
                        }
                        //组卡移除失败时，改为普通的删除确认弹窗
                        longClickView.post {
                            showAreaWidgetDeleteConfirmPanel(launcher, longClickView, itemInfo)
                        }
                    }
                }
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature is not GroupCardView")
                }
                longClickView?.post {
                    showAreaWidgetDeleteConfirmPanel(launcher, longClickView, itemInfo)
                }
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "showAreaWidgetDeleteConfirmPanelWhenSupportGCRemoveFeature is not card")
            }
            longClickView?.post {
                showAreaWidgetDeleteConfirmPanel(launcher, longClickView, itemInfo)
            }
        }
    }

    /**
     * Builds the title and message from the item type, using 105 for stack and 100 for card,
     * together with the item title and view type. It then shows a two-button dialog. The
     * statistics calls pass 0 through the first callback, 1 for cancel and 2 for remove. A plain
     * widget also has its resize frame removed from the drag layer.
     */
    @JvmStatic
    fun showAreaWidgetDeleteConfirmPanel(launcher: Launcher, longClickView: View?, itemInfo: ItemInfo?) {
        if (itemInfo == null) {
            return
        }
        //105：堆叠，100：卡片
        val isStack = itemInfo.itemType == 105
        val isCard = itemInfo.itemType == 100
        // Title choice goes in order: stack first, then untitled card, then untitled widget, then
        // titled card, then titled widget. A GroupCardView card always uses the default card name
        // instead of its own title. For example, a widget titled "Clock" gets the one-widget title
        // formatted with "Clock".
        val title: String = if (isStack) {
            launcher.resources.getString(R.string.delet_stack_of_unnamed_alert_popup_title)
        } else if (itemInfo.title == null && isCard) {
            launcher.resources.getString(R.string.delet_card_of_unnamed_alert_popup_title)
        } else if (itemInfo.title == null && !isCard) {
            launcher.resources.getString(R.string.delet_widget_of_unnamed_alert_title)
        } else if (isCard) {
            if (longClickView is GroupCardView) {
                String.format(
                    launcher.resources.getString(R.string.delet_one_card_alert_popup_title),
                    GroupCardUtil.getDefaultCardName(launcher)
                )
            } else {
                String.format(
                    launcher.resources.getString(R.string.delet_one_card_alert_popup_title),
                    itemInfo.title
                )
            }
        } else {
            String.format(
                launcher.resources.getString(R.string.delet_one_widget_alert_popup_title),
                itemInfo.title
            )
        }
        // The message checks stack before GroupCardView, so a stacked item gets the stack message
        // even if the view is a group card.
        val message: String = if (isStack) {
            launcher.resources.getString(R.string.delet_stack_alert_popup_message)
        } else if (longClickView is GroupCardView) {
            launcher.resources.getString(R.string.delet_card_group_alert_popup_messag)
        } else if (isCard) {
            launcher.resources.getString(R.string.remove_card_panel_sub_title)
        } else {
            launcher.resources.getString(R.string.delet_widget_alert_popup_message)
        }
        val popup = OplusAlertPopup(launcher)
        val positiveText = launcher.resources.getString(R.string.remove_action)
        val negativeText = launcher.resources.getString(R.string.alert_hide_cancel)
        popup.createMultiMessageDialog(title, message, positiveText, negativeText, { _ ->
            WidgetCardStatisticsManager.getInstance().statsPromptBeforeDelete(itemInfo, "0")
        }, { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    WidgetCardStatisticsManager.getInstance().statsPromptBeforeDelete(itemInfo, "1")
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    AbstractFloatingView.closeOpenViews(launcher, false, 33554432)
                    // StackViewHelper returns a pair: first marks a stacked item, and second is
                    // the inner view to remove. The removal target is replaced only when both are
                    // present.
                    var removeView: View? = longClickView
                    val deleteStackItemView =
                        StackViewHelper.getDeleteStackItemView(longClickView, itemInfo, launcher.workspace)
                    if (deleteStackItemView.first && deleteStackItemView.second == null) {
                        LogUtils.e(TAG, "removeItem failed, no deleteStackItemView! deleteInfo:$itemInfo")
                    } else if (deleteStackItemView.first) {
                        removeView = deleteStackItemView.second
                        LogUtils.i(TAG, "removeItem, change $longClickView to $removeView! deleteInfo:$itemInfo")
                    }
                    WidgetCardStatisticsManager.getInstance().statsPromptBeforeDelete(itemInfo, "2")
                    (itemInfo as? LauncherAppWidgetInfo)?.let {
                        (removeView as? CustomLauncherAppWidgetHostView)?.removeBlurView()
                        WidgetCardStatisticsManager.getInstance().statsRemoveWidgetFromWorkspace(it)
                    }
                    WidgetCardStatisticsManager.getInstance().statsCardOrWidgetChangeDelete(itemInfo, launcher)
                    //堆叠删除完成后刷新工作区
                    val onRemoveCompleted: (() -> Unit)? = if (isStack) {
                        {
                            if (launcher.toggleBarManager != null) {
                                launcher.toggleBarManager.onToggleBarItemParamsChanged(itemInfo)
                            }
                            launcher.workspace.stripEmptyScreens()
                            if (launcher.isInState(LauncherState.PAGE_PREVIEW)) {
                                launcher.pagePreviewManager.updatePagePreviewItems()
                            }
                        }
                    } else {
                        null
                    }
                    // The Kotlin lambda is wrapped in a Runnable for the removeItem parameter; for
                    // items that are not stacks, null is passed.
                    launcher.removeItem(
                        removeView,
                        itemInfo,
                        true,
                        true,
                        true,
                        "AreaWidgetDeleteConfirmPanel positiveButtonClick",
                        null,
                        onRemoveCompleted?.let { Runnable { it() } }
                    )
                    launcher.areaWidgetEditViewModel?.removeCardResultToThemeStore(itemInfo, launcher)
                }

                else -> {
                    dialog.dismiss()
                }
            }
        })
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "showAreaWidgetDeleteConfirmPanel,itemInfo :$itemInfo")
        }
        // For a plain widget, at most one resize frame is removed, namely the first
        // AppWidgetResizeFrame found among the drag layer's children. The method then returns.
        if (!isStack && !isCard) {
            val dragLayer = launcher.dragLayer as ViewGroup
            val childCount = dragLayer.childCount
            for (i in 0 until childCount) {
                val child = launcher.dragLayer.getChildAt(i)
                if (child is AppWidgetResizeFrame) {
                    launcher.dragLayer.removeView(child)
                    return
                }
            }
        }
    }

    /**
     * Asks for asynchronous unregistration and clears the field right away, so a later register
     * call creates a new observer.
     */
    @JvmStatic
    fun unregisterDoubleClickLockContentObserver() {
        val context = LauncherApplication.getAppContext()
        mDoubleClickLockObserver?.let { context.contentResolver?.asyncUnregisterObserverPurely(it) }
        mDoubleClickLockObserver = null
    }

    @JvmStatic
    fun unregisterGestureNewDoubleClickLockContentObserver() {
        val context = LauncherApplication.getAppContext()
        mGestureNewDoubleClickLockObserver?.let {
            context.contentResolver?.asyncUnregisterObserverPurely(it)
        }
        mGestureNewDoubleClickLockObserver = null
    }

    /**
     * Reads the same preference key as isLayoutLocked, with the same default of false.
     */
    fun isLauncherLayoutLocked(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, IS_LAUNCHER_LAYOUT_LOCKED,false)
    }

    fun setAddAppToWorkSpaceForDrawerMode(
        context: Context,
        addAppToLauncherForDrawerMode: Boolean
    ) {
        LauncherSharedPrefs.putBoolean(
            context,
            IS_ADD_APP_TO_WORKSPACE_FOR_DRAWER_MODE,
            addAppToLauncherForDrawerMode
        )
    }

    /**
     * Stores the lock, then tells each folder icon of the running launcher about the new state.
     * Without a created launcher, only the preference changes.
     */
    fun setLauncherLayoutLocked(
        context: Context,
        launcherLayoutLocked: Boolean
    ) {
        LauncherSharedPrefs.putBoolean(context, IS_LAUNCHER_LAYOUT_LOCKED, launcherLayoutLocked)
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            return
        }
        var folderIconHolder = launcher.folderIconHolder
        var folderIconList = folderIconHolder?.folderIcons
        folderIconList?.forEach { folderIcon ->
            folderIcon.layoutLockedStateChange(
                launcherLayoutLocked
            )
        }
    }

    fun setShowIndicatedAppForDrawerMode(
        context: Context,
        showIndicatedAppForDrawerMode: Boolean
    ) {
        LauncherSharedPrefs.putBoolean(
            context,
            IS_SHOW_INDICATED_APP_FOR_DRAWER_MODE,
            showIndicatedAppForDrawerMode
        )
    }

    @JvmStatic
    @JvmOverloads
    fun adjustNavigationBar(
        activity: Activity, view: View?,
        immersiveStateBar:Boolean = false
    ) {
        if (!LauncherSettingsUtils.isGestureNavigation(activity) && !immersiveStateBar) {
            LogUtils.d(
                TAG, "adjustNavigationBar gesture not $activity"
            )
            view?.fitsSystemWindows=true
            return
        }
        val window = activity.window
        window.isNavigationBarContrastEnforced = false

        //设置透明
        window.navigationBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        ToolbarUtils.setSystemUiVisibility(decorView, decorView.systemUiVisibility or (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))

        if (view == null) {
            LogUtils.w(TAG, "adjustNavigationBar view null $activity")
            return
        }
        //内边距交由InsetsListener处理
        view.fitsSystemWindows = false

        // Insets are read while ignoring visibility, so hidden bars still reserve space. Top
        // padding is always the status bar height. Bottom padding is kept only for the four
        // settings activities, and only when the navigation bar is taller than
        // navigation_bar_limit. For example, a 48px bar against a 30px limit keeps 48 in
        // LauncherSettingsActivity but gives 0 elsewhere. The insets are returned unconsumed.
        view.setOnApplyWindowInsetsListener { view, windowInsets->
            val context = view.context

            // This check only logs; the padding below is applied either way.
            if (!LauncherSettingsUtils.isGestureNavigation(activity)) {
                LogUtils.i(
                    TAG, "adjustNavigationBar onApplyWindowInsets gesture not $context"
                )
            }
            val statusInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())
            val navigationInsets =
                windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
            var top = statusInsets.top
            var bottom = navigationInsets.bottom
            val threeFourBarHeight =
                context.resources.getDimensionPixelSize(R.dimen.navigation_bar_limit)

            //仅设置类页面且导航栏高度超过阈值时保留底部内边距
            if ((activity !is LauncherModeSettingActivity && activity !is LauncherSettingsActivity
                        && activity !is LauncherTaskbarSettingActivity && activity !is LockSettingActivity)
                || bottom <= threeFourBarHeight
            ) {
                bottom = 0
            }
            LogUtils.d(
                TAG,
                "adjustNavigationBar onApplyWindowInsets top:$top" +
                        ",bottom:$bottom,view:$view"
            )
            view.setPadding(0, top, 0, bottom)
            windowInsets
        }
        LogUtils.d(
            TAG, "adjustNavigationBar activity $activity view $view"
        )
    }

    /**
     * Maps removeSource to a statistics code: 1 to "3", 2 to "4", 3 to "5", 4 to "10", and any
     * other value to the default "3". Removal runs posted on the view's queue. A failed removal
     * also reports "6". If a Messenger was given, it then receives a Message with what
     * RESULT_REMOVE_WHAT, the success flag and the original removeSource.
     */
    @JvmStatic
    private fun removeGroupCard(
        removeSource: Int, launcher: Launcher,
        longClickView: View, itemInfo: ItemInfo?, messenger: Messenger?
    ) {
        var source = "3"
        when (removeSource) {
            1 -> {
                source = "3"
            }

            2 -> {
                source = "4"
            }

            3 -> {
                source = "5"
            }

            4 -> {
                source = "10"
            }
        }
        WidgetCardStatisticsManager.getInstance()
            .statsPromptBeforeDelete(itemInfo, source)
        longClickView.post {
            val removeSuccess = launcher.removeItem(
                longClickView,
                itemInfo,
                true,
                true,
                true,
                "AreaWidgetDeleteConfirmPanel positiveButtonClick",
                null
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "removeGroupCard: removeSuccess:$removeSuccess")
            }
            if (!removeSuccess) {
                WidgetCardStatisticsManager.getInstance()
                    .statsPromptBeforeDelete(itemInfo, "6")
            }
            if (messenger != null) {
                val result = Bundle()
                result.putBoolean(RESULT_REMOVE, removeSuccess)
                result.putInt("removeSource", removeSource)
                val msg = Message.obtain()
                msg.what = RESULT_REMOVE_WHAT
                msg.data = result
                messenger.send(msg)
            }
        }
    }

    /**
     * Returns a display label, not a package name: the shelf label when shelf is supported,
     * otherwise the global-search label. A null context gives null.
     */
    @JvmStatic
    fun getSearchApkName(context: Context?): String? {
        if (context == null) {
            LogUtils.w(TAG, "getSearchApkName, the context is null")
            return null
        }

        if (FeatureOption.sIsShelfSupport) {
            return context.getString(R.string.pull_down_dialog_shelf)
        }
        return context.getString(R.string.search_global)
    }

    /**
     * 判定系统动画缩放是否全部关闭
     *
     * @param context
     * @return true，关闭动效，false,不关闭动效
     */
    @JvmStatic
    fun isAccessibilityDynamicEffectDisabled(context: Context?): Boolean {
        if (context == null) {
            LogUtils.w(TAG, "isAccessibilityDynamicEffectDisabled, context is null!")
            return false
        }
        for (key in TOGGLE_ANIMATION_TARGETS) {
            if (!TextUtils.equals(
                    ANIMATION_OFF_VALUE,
                    Settings.Global.getString(context.contentResolver, key)
                )
            ) {
                return false
            }
        }
        return true
    }

    /**
     * 是否禁用通知中心
     *
     * @param context 上下文
     * @return true   禁用通知中心
     */
    @JvmStatic
    fun isCustomNotificationCenterDisabled(context: Context?): Boolean {
        if (context == null) {
            LogUtils.w(
                TAG,
                "isCustomNotificationCenterDisabled, context is null!"
            )
            return false
        }

        if (CustomizeRestrictionManager.isCustomizeNotificationCenterDisabled(context)) {
            return true
        }
        if (!FeatureOption.isBusinessCustom()) {
            return false
        }

        var disabled = false
        if (!TextUtils.isEmpty(SystemProperties.get(NOTIFICATION_CENTER_DISABLED_STATE))) {
            disabled = CUSTOM_BUSINESS_DISABLED == Integer.parseInt(
                SystemProperties.get(NOTIFICATION_CENTER_DISABLED_STATE)
            )
        }
        return disabled
    }

    /**
     * 手势导航打开判断
     * @param context
     * @return true:gesture;false:three, four
     */
    @JvmStatic
    fun isGestureNavigation(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        val navigationMode = Settings.Secure.getInt(
            context.contentResolver,
            "hide_navigationbar_enable", 0
        )
        return navigationMode == MODE_NAVIGATIONBAR_GESTURE
                || navigationMode == MODE_NAVIGATIONBAR_GESTURE_EXT
    }

    /**
     * Does nothing unless isFullScreen is set. The first visibility call replaces the flags with
     * LAYOUT_FULLSCREEN, and later calls add to that. is_status_white adds only LAYOUT_STABLE;
     * otherwise the light status bar flag is added. Only the main activity also gets
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    @JvmStatic
    fun initToolbarWindow(activity: Activity?, isMainActivity: Boolean, isFullScreen: Boolean) {
        if (activity == null) {
            return
        }
        if (isFullScreen) {
            val window = activity.window
            //状态栏设置
            ToolbarUtils.setSystemUiVisibility(window.decorView, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView

           var statusLight = activity.resources.getBoolean(R.bool.is_status_white)
            if (statusLight) {
                ToolbarUtils.setSystemUiVisibility(decorView, decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                ToolbarUtils.setSystemUiVisibility(decorView,decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }

            if (isMainActivity) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }

        }
    }
}
