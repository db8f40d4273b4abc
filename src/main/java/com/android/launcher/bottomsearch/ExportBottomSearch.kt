/*
 * Decides whether the launcher shows a search widget box pinned to the bottom of the drag layer,
 * and adds, rebinds or removes that box. The box is shown only on phones (not tablets or
 * foldables), when the feature flag is on and the QSB package is enabled. The enabled state of
 * that package is cached in an instance flag, which is refreshed whenever the package changes. A
 * companion flag decides whether refreshLauncherLayout does any work. Every add or delete runs in
 * a coroutine under one mutex, so a second request waits until the first has finished its check,
 * removal and insertion.
 */
package com.android.launcher.bottomsearch

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.PackageUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.views.toShortString
import com.android.launcher3.Launcher
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.views.BaseDragLayer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.util.WidgetSizes
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.wrapper.os.Debug
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fills in the hooks of BottomSearchImpl for the QSB search widget. The instance tracks which
 * provider component is bound, and shared flags and helpers live in the companion.
 */
class ExportBottomSearch : BottomSearchImpl() {
    private val instanceLogTag = "ExportBottomSearch"
    /**
     * Serializes the coroutines started by addOrDeleteBottomSearchWidget. Without it, two launches
     * could both see no box and each add one.
     */
    private val bottomSearchOpMutex = Mutex()

    /**
     * Tri-state cache: -1 means not yet queried, 1 means the QSB package is enabled, and 0 means
     * it is disabled or the query threw.
     */
    private var mSupportQsbWidgetFlag = -1

    /** 当前使用的搜索 widget 组件名：默认为 searchWidgetComponentName，不可用时为 googleSearchWidgetComponentName */
    private var mBottomSearchWidgetComponentName = searchWidgetComponentName

    //region override function
    override fun onLauncherCreate(launcher: Launcher) {
        // Sets the companion flag that refreshLauncherLayout checks, so layout refreshes do
        // nothing on devices or builds without the feature.
        if (oplusFeatureSupport(launcher)) {
            setNeedAddOrRemoveBottomSearch(true)
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag, "onLauncherCreate: oplusFeatureSupport is false")
            }
            setNeedAddOrRemoveBottomSearch(false)
        }
    }

    override fun onLauncherDestroy(launcher: Launcher) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(unifiedTag, "onLauncherDestroy: mSupportQsbWidgetFlag=$mSupportQsbWidgetFlag")
        }
    }

    /**
     * Falls back to the application context when none is given. The && short-circuits, so the
     * package query in isQsbAppEnabled runs only on supported devices with the feature flag on.
     */
    override fun oplusFeatureSupport(context: Context?): Boolean {
        val context = context ?: LauncherApplication.getAppContext()
        if (!deviceSupport(context)) {
            return false
        }

        return FeatureOption.hasQsbAtBottomFeature && isQsbAppEnabled(context)
    }

    override fun addOrDeleteBottomSearchWidget(
        launcher: Launcher,
        isRemove: Boolean,
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag, "addOrDeleteBottomSearchWidget: isRemove=$isRemove, bottomView=${bottomView?.toShortString()}")
        }
        // The work runs later on the launcher's lifecycle scope, so this call returns before the
        // box is actually added or removed.
        launcher.lifecycleScope.launch {
            bottomSearchOpMutex.withLock {
                // 搜索开关开、设备支持且非简易模式时添加底部搜索框，其它情况删除
                val simpleMode = LauncherModeManager.getInstance().isInSimpleMode
                val isShowBottomSearchView = BottomSearchUtils.isSearchSwitchOn(launcher)
                LauncherSharedPrefs.putBoolean(launcher, "is_show_bottom_search_box", isShowBottomSearchView)
                BottomSearchUtils.saveBottomSearchBoxShow(launcher, isShowBottomSearchView)

                // With no drag layer, the whole operation ends here, including the dispatchInsets
                // call at the end.
                val dragLayer = launcher.dragLayer ?: return@withLock
                // Example: isRemove=false, switch on and launcherSupport true, but simple mode on,
                // gives false. The existing box is then removed instead of kept.
                val shouldAddBottomSearchBox = !isRemove && isShowBottomSearchView && launcherSupport(launcher) && !simpleMode

                if (shouldAddBottomSearchBox) {
                    //检查bottom widget是否已添加
                    val hasBottomSearchBox = hasBottomSearchBoxAndRemove(dragLayer, false)

                    //bottom widget未添加或已失效时重新添加
                    val isBottomViewInvalid = !hasBottomSearchBox || !(bottomView is BottomSearchBoxContainerView) || (bottomView as BottomSearchBoxContainerView).getSearchBoxWidgetView() !is CustomLauncherAppWidgetHostView
                    if (isBottomViewInvalid) {
                        hasBottomSearchBoxAndRemove(dragLayer, true)
                        addBottomSearchWidgetToLayer(launcher, dragLayer)
                    } else {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(unifiedTag, "addOrDeleteBottomSearchWidget: already hasBottomSearchBox noNeed dealWhenBottomSearchBoxAdd")
                        }
                        //bottom widget已添加
                        val customLauncherAppWidgetHostView = (bottomView as BottomSearchBoxContainerView).getSearchBoxWidgetView() as CustomLauncherAppWidgetHostView

                        //未开启监听就设置标志位
                        val launcherAppWidgetHost = customLauncherAppWidgetHostView.launcher?.appWidgetHost
                        // Marks the widget to interrupt updates while its host is missing or not
                        // listening, and clears the mark once the host listens.
                        if (launcherAppWidgetHost == null || !launcherAppWidgetHost.isListening) {
                            customLauncherAppWidgetHostView.setTag(R.id.key_widget_interrupt_update, 1) //widget需要中断更新
                        } else {
                            customLauncherAppWidgetHostView.setTag(R.id.key_widget_interrupt_update, null)
                        }

                        //重新设置listener
                        val appWidgetHost = launcher.appWidgetHost
                        // Registers the existing view again as the host's listener for its widget
                        // id, so updates reach the view that is kept rather than a stale one.
                        appWidgetHost?.setListener(customLauncherAppWidgetHostView.appWidgetId, customLauncherAppWidgetHostView)
                        // Size ranges come from the item's span, so they are reported only when
                        // the view carries item info.
                        if (customLauncherAppWidgetHostView.itemInfo != null) {
                            WidgetSizes.updateWidgetSizeRanges(customLauncherAppWidgetHostView, launcher, customLauncherAppWidgetHostView.itemInfo.spanX, customLauncherAppWidgetHostView.itemInfo.spanY)
                        }
                        // Nothing was added or removed, so the insets are not dispatched again.
                        return@withLock
                    }
                } else {
                    // The view is detached and the reference cleared before the widget is deleted.
                    // An IllegalStateException from the delete is only logged, so the insets are
                    // still dispatched.
                    hasBottomSearchBoxAndRemove(dragLayer, true)
                    bottomView = null
                    try {
                        deleteBottomSearchWidget(launcher)
                    } catch (e: IllegalStateException) {
                        LogUtils.e(unifiedTag, "deleteAppWidgetId error: $e", null)
                    }
                }

                // Insets are dispatched again after any add or remove, so the layout accounts for
                // whether the bottom box is present.
                launcher.rootView.dispatchInsets()

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(unifiedTag, "addOrDeleteBottomSearchWidget: operate over")
                }
            }
        }
    }

    override fun dealBottomSearchHostUpdate(
        launcher: Launcher,
        packageName: String,
        executor: Executor,
    ) {
        // Reacts only to changes of the QSB package, and only on devices where the feature can
        // appear.
        if (QSB_BOTTOM_SEARCH_PACKAGE_NAME == packageName && deviceSupport(launcher)) {
            // The cache must be refreshed first. Otherwise oplusFeatureSupport would read the
            // stale flag through isQsbAppEnabled.
            updateSupportQsbWidgetFlag(launcher)

            val oplusFeatureSupport = oplusFeatureSupport(launcher)
            setNeedAddOrRemoveBottomSearch(oplusFeatureSupport)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag, "dealBottomSearchHostUpdate: qsb is enabled?$oplusFeatureSupport")
            }

            if (!oplusFeatureSupport) {
                // qsb 不可用时关闭搜索开关，并移除已添加的搜索框
                if (BottomSearchUtils.getSearchSwitch(launcher) == 1) {
                    BottomSearchUtils.saveSearchSwitch(launcher, 0)
                }
                if (bottomView != null) {
                    // Removal (isRemove=true) is posted to the given executor, and only when a box
                    // is currently attached.
                    executor.execute { BottomSearchManager.oplusAddOrDeleteBottomWidget(launcher, true) }
                }
            }
        }
    }

    override fun getBottomSearchHeight(context: Context): Int {
        val res = context.resources
        val bottomSearchHeight = res.getDimensionPixelOffset(R.dimen.qsb_bottom_search_box_view_height)
        return bottomSearchHeight
    }

    /**
     * Matches the package and the class of the provider chosen last. After a fallback in
     * chooseSearchWidgetComponentName, only the fallback class matches.
     */
    override fun isBottomSearchWidget(name: ComponentName?): Boolean {
        val isSearchWidget =
            name != null &&
                name.packageName == QSB_BOTTOM_SEARCH_PACKAGE_NAME &&
                name.className == mBottomSearchWidgetComponentName.className
        return isSearchWidget
    }

    /**
     * Only phones qualify; tablets and foldables are both excluded.
     */
    override fun deviceSupport(context: Context): Boolean = !AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()

    override fun getLogTag(): String = instanceLogTag
    //endregion

    private fun updateSupportQsbWidgetFlag(context: Context) {
        try {
            // Maps the package's enabled setting to 1 or 0. Any throwable, such as the package not
            // being installed, stores 0, so the flag never stays at -1 after a call.
            mSupportQsbWidgetFlag = if (PackageUtils.isApplicationEnabled(context.packageManager.getApplicationEnabledSetting(QSB_BOTTOM_SEARCH_PACKAGE_NAME))) 1 else 0
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag, "updateSupportQsbWidgetFlag: mSupportQsbWidgetFlag=$mSupportQsbWidgetFlag")
            }
        } catch (e: Throwable) {
            LogUtils.e(unifiedTag, "updateSupportQsbWidgetFlag: error=$e", null)
            mSupportQsbWidgetFlag = 0
        }
    }

    /**
     * Queries the PackageManager only while the flag is -1. Example: the first call finds -1,
     * queries, stores 1 and returns true; later calls return the cached value until
     * dealBottomSearchHostUpdate refreshes it.
     */
    private fun isQsbAppEnabled(context: Context): Boolean {
        val supportQsbWidgetFlag = mSupportQsbWidgetFlag
        if (supportQsbWidgetFlag != -1) {
            return supportQsbWidgetFlag == 1
        }

        updateSupportQsbWidgetFlag(context)
        return mSupportQsbWidgetFlag == 1
    }

    private fun addBottomSearchWidgetToLayer(
        launcher: Launcher,
        layer: OplusDragLayer,
    ) {
        // Inflates with the layer as parent only to resolve layout params; the view is not
        // attached here.
        bottomView = LayoutInflater.from(launcher).inflate(R.layout.launcher_dock_bottom_search_view, layer, false)

        // Assumes the root of this layout is a BottomSearchBoxContainerView; any other root would
        // throw ClassCastException.
        val bottomSearchBoxContainerView = bottomView as BottomSearchBoxContainerView
        val bottomSearchWidgetComponentName = chooseSearchWidgetComponentName(launcher)
        val bottomSearchWidgetHost = bottomSearchBoxContainerView.inflateAndBindSearchBox(launcher, bottomSearchWidgetComponentName)
        // A null host means binding failed. removeView also covers a partly attached view, and
        // clearing bottomView makes the next validity check report the box as missing.
        if (bottomSearchWidgetHost == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(unifiedTag, "addBottomSearchWidgetToLayer: bindSearchBox failed, remove bottomView")
            }
            layer.removeView(bottomView)
            bottomView = null
            return
        }

        // bottomView 已有父 view 时先从父 view 移除
        if (bottomView?.parent != null) {
            if (bottomView?.parent is ViewGroup) {
                (bottomView?.parent as? ViewGroup)?.removeView(bottomView)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(unifiedTag, "addBottomSearchWidgetToLayer: bottomView parent is not null, remove bottomView")
                }
            }
        }

        // Starts at the hotseat's current alpha so the box fades in step with it, using 1 when
        // there is no hotseat.
        bottomView?.alpha = launcher.hotseat?.alpha ?: 1f

        // The width depends on how many views the hotseat currently holds; the height is a fixed
        // dimension.
        val searchBoxWidth = BottomSearchManager.getBottomSearchWidth(launcher, launcher.hotseat.shortcutsAndWidgets.childCount)
        val searchBoxHeight = getBottomSearchHeight(launcher)
        val lp = BaseDragLayer.LayoutParams(searchBoxWidth, searchBoxHeight)
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        layer.addView(bottomView, lp)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(unifiedTag, "addBottomSearchWidgetToLayer: bottomView=${bottomView?.toShortString()}")
        }
    }

    /**
     * Prefers the primary provider and falls back when the PackageManager reports it disabled or
     * the check fails. The choice is stored so that isBottomSearchWidget recognizes the bound
     * widget.
     */
    private fun chooseSearchWidgetComponentName(context: Context): ComponentName {
        var searchWidgetComponentName = searchWidgetComponentName
        if (!isWidgetProviderEnable(context, searchWidgetComponentName)) {
            searchWidgetComponentName = googleSearchWidgetComponentName
        }
        mBottomSearchWidgetComponentName = searchWidgetComponentName
        return mBottomSearchWidgetComponentName
    }

    /**
     * Holds state and helpers shared by all instances, and supplies the companion's own log tag.
     */
    companion object : BottomSearchLogger {
        private val logTag = "ExportBottomSearch"

        private const val QSB_BOTTOM_SEARCH_PACKAGE_NAME = "com.google.android.googlequicksearchbox"
        private const val QSB_BOTTOM_SEARCH_PROVIDER_CLASS_NAME = "${QSB_BOTTOM_SEARCH_PACKAGE_NAME}.SearchWidgetProvider"
        private const val GOOGLE_SEARCH_PROVIDER_CLASS_NAME = "com.google.android.apps.gsa.staticplugins.searchwidget.GoogleSearchWidgetProvider"

        private const val KEY_SELECTED_SEARCH_ENGINE = "selected_search_engine"

        private val searchWidgetComponentName = ComponentName(QSB_BOTTOM_SEARCH_PACKAGE_NAME, QSB_BOTTOM_SEARCH_PROVIDER_CLASS_NAME)

        private val googleSearchWidgetComponentName = ComponentName(QSB_BOTTOM_SEARCH_PACKAGE_NAME, GOOGLE_SEARCH_PROVIDER_CLASS_NAME)

        /**
         * Written by onLauncherCreate and dealBottomSearchHostUpdate and read by
         * refreshLauncherLayout. Being atomic, it can be read and set from any thread without a
         * lock.
         */
        private val mIsNeedAddOrRemoveBottomSearchRef = AtomicBoolean(false)

        override fun getLogTag(): String = logTag

        @JvmStatic
        fun setSearchWidgetEnableIfNeeded(context: Context, pkg: String) {
            if (pkg != QSB_BOTTOM_SEARCH_PACKAGE_NAME) return
            Executors.THREAD_POOL_EXECUTOR.submit(
                Runnable {
                    val enabled = isWidgetProviderEnable(context, searchWidgetComponentName)
                    if (!enabled) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(unifiedTag, "setSearchWidgetEnableIfNeeded: search widget is disable, enable it")
                        }
                        Executors.MAIN_EXECUTOR.execute { BottomSearchUtils.saveSearchSwitch(context, 0) }
                        setWidgetProviderEnabled(context, searchWidgetComponentName, true)
                    }
                },
            )
        }

        @JvmStatic
        fun refreshLauncherLayout(launcher: Launcher) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(unifiedTag, "refreshLauncherLayout")
            }
            if (!mIsNeedAddOrRemoveBottomSearchRef.get()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(unifiedTag, "refreshLauncherLayout: mIsNeedAddOrRemoveBottomSearchRef.get() is false")
                }
                return
            }
            try {
                BottomSearchCompat.applyLayoutCompat(launcher)
                BottomSearchManager.oplusAddOrDeleteBottomWidget(launcher, false)
            } catch (e: Throwable) {
                LogUtils.e(unifiedTag, "refreshLauncherLayout: failed, error=$e", null)
            }
        }

        /**
         * 未设置搜索引擎或搜索引擎为 qsb 时返回 true
         */
        @JvmStatic
        fun isBottomSearchWidgetForGoogle(context: Context): Boolean {
            // Settings.Secure.getString returns null when the key was never written. No selected
            // engine therefore counts as the QSB engine.
            val pkg = getSearchEnginePkg(context)
            return pkg == null || pkg == QSB_BOTTOM_SEARCH_PACKAGE_NAME
        }

        /**
         * 关键逻辑：打开底部搜索 widget 的配置界面
         */
        @JvmStatic
        fun launchQsbCustomActivity(activity: Activity) {
            val appWidgetId = BottomSearchManager.getAppWidgetId(activity)
            if (appWidgetId == -1) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(unifiedTag, "bottom search widget id is -1, launch customization activity failed")
                }
                return
            }
            try {
                val launcher = TaskbarUtils.getOplusLauncher()
                if (launcher != null) {
                    launcher.appWidgetHost.startAppWidgetConfigureActivityForResult(activity, appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK, 13, null)
                    activity.overridePendingTransition(R.anim.oplus_open_slide_enter, R.anim.oplus_open_slide_exit_flexible)
                } else {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(unifiedTag, "launch customization activity failed, TaskbarUtils.getOplusLauncher()=null")
                    }
                }
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(unifiedTag, "launch customization activity failed, exception=$e", null)
            } catch (e: SecurityException) {
                LogUtils.e(unifiedTag, "launch customization activity failed, security exception=$e", null)
            }
        }

        private fun getSearchEnginePkg(context: Context): String? {
            val contentResolver = context.contentResolver
            return Settings.Secure.getString(contentResolver, KEY_SELECTED_SEARCH_ENGINE)
        }

        /** 判断 widget provider 组件是否处于启用状态 */
        private fun isWidgetProviderEnable(
            context: Context,
            componentName: ComponentName,
        ): Boolean =
            try {
                val packageManager = context.packageManager
                val state = packageManager.getComponentEnabledSetting(componentName)
                val enabled = state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(unifiedTag, "isWidgetProviderEnable: componentName=$componentName, state=$state, enable=$enabled")
                }
                enabled
            } catch (e: SecurityException) {
                LogUtils.e(unifiedTag, "isWidgetProviderEnable: Permission denied, ${e.message}", null)
                false
            } catch (e: IllegalArgumentException) {
                LogUtils.e(unifiedTag, "isWidgetProviderEnable: Invalid component, ${e.message}", null)
                false
            }

        /**
         * Writes only when the state differs. A component in the default state is not equal to
         * ENABLED, so it gets an explicit ENABLED write. DONT_KILL_APP keeps the package's process
         * running after the change.
         */
        private fun setWidgetProviderEnabled(
            context: Context,
            componentName: ComponentName,
            enabled: Boolean,
        ): Boolean {
            return try {
                val pm = context.packageManager
                val currentState = pm.getComponentEnabledSetting(componentName)
                val targetState =
                    if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                if (currentState == targetState) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(unifiedTag, "setWidgetProviderEnabled: Component already in target state: $currentState")
                    }
                    return true
                }
                pm.setComponentEnabledSetting(
                    componentName,
                    targetState,
                    PackageManager.DONT_KILL_APP,
                )
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(unifiedTag, "setWidgetProviderEnabled: WidgetProvider $componentName ${if (enabled) "enabled" else "disabled"}")
                }
                true
            } catch (e: SecurityException) {
                LogUtils.e(unifiedTag, "setWidgetProviderEnabled: Permission denied, ${e.message}", null)
                false
            } catch (e: IllegalArgumentException) {
                LogUtils.e(unifiedTag, "setWidgetProviderEnabled: Invalid component, ${e.message}", null)
                false
            }
        }

        /**
         * At debug level, logs the three most recent callers, which helps trace which hook changed
         * the flag.
         */
        private fun setNeedAddOrRemoveBottomSearch(need: Boolean) {
            if (LogUtils.isLoggableDebug()) {
                val caller = Debug.getCallers(3)
                LogUtils.d(unifiedTag, "setNeedAddOrRemoveBottomSearch: need=$need, caller=$caller")
            }
            mIsNeedAddOrRemoveBottomSearchRef.set(need)
        }
    }
}
