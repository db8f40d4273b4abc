/*
 * Keeps a single bottom search widget in step with user settings and the launcher lifecycle.
 * Requests for the widget's provider are checked in requestAddOrDeleteBottomWidget. They then go
 * through request, which writes the launcher preferences and either removes the widget through the
 * model callbacks or places and binds it on the workspace. addOrDeleteBottomWidget inflates the
 * container view, attaches it to the drag layer or detaches it, and keeps that view in one shared
 * field that the lifecycle callbacks also read and clear. One-time setup (initSwitchStatus) and
 * the first-use tooltip (showTips) are guarded by preference keys, so each runs once per
 * preference state.
 */
package com.android.launcher3.bottomsearch

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner

import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.bottomsearch.IBottomSearch
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.pullup.PullUpInfo
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.BaseDragLayer
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import java.util.ArrayList
import java.util.concurrent.Callable


/**
 * As a Kotlin object, a single instance serves every Launcher in the process, so the view,
 * observer list and crossVersionOTA flag outlive any one activity until onDestroy or onPause
 * clears them.
 */
object BottomSearchImpl : IBottomSearch {

    const val TAG = "BOTTOM.WIDGET - COMMON"
    private const val DEBUG_DEPTH = 5
    /**
     * Holds the popup listeners that showTips creates; onPause calls each one and then empties the
     * list, so no listener survives a pause.
     */
    internal val mutableList: MutableList<ILauncherLifecycleObserver> = ArrayList()

    /**
     * These two bits are OR-ed into KEY_USER_ENABLE_SEARCH_WIDGET: 1 or 2 gives 3 when search is
     * turned off, 2 alone when only the bottom widget is off, and 0 when both are on.
     */
    private const val FLAG_DISABLE_SEARCH_WIDGET = 1
    private const val FLAG_DISABLE_BOTTOM_WIDGET = 2

    private const val KEY_BOTTOM_WIDGET_IS_ADDED = "bottom_widget_is_added"
    private const val KEY_ENABLE_BOTTOM_WIDGET = "enable_bottom_widget"
    private const val KEY_ENABLE_SEARCH_WIDGET = "enable_search_widget"
    private const val KEY_FIRST_ADD_BOTTOM_WIDGET = "key_first_add_bottom_widget"
    private const val KEY_HAS_INIT_BOTTOM_SEARCH = "has_init_bottom_search"
    private const val KEY_IS_BOTTOM_SEARCH_WIDGET = "is_bottom_search_widget"
    private const val KEY_USER_ENABLE_SEARCH_WIDGET = "key_user_enable_search_widget"

    /**
     * 是否跨大版本升级
     */
    var crossVersionOTA = false

    /**
     * The one attached container view, or null; it is set only through setBottomView, and
     * addOrDeleteBottomWidget reuses it instead of inflating again.
     */
    private var bottomView: View? = null

    /**
     * Preference title resource shown by the settings side; setMPreferenceTitle can change it, and
     * the change holds for the rest of the process.
     */
    private var mPreferenceTitle = R.string.bottom_search_widget_new

    override fun getMPreferenceTitle(): Int = mPreferenceTitle

    override fun setMPreferenceTitle(title: Int) {
        mPreferenceTitle = title
    }

    override fun getLogTag(): String = TAG

    override fun isBottomSearchWidget(name: ComponentName?): Boolean {
        return CommonUtils.isBottomSearchWidget(name)
    }

    override fun isBottomSearchWidget(provider: String): Boolean {
        return CommonUtils.isBottomSearchWidget(provider)
    }

    /**
     * Applies the user's choice for the bottom search widget. The two flags select one of three
     * branches: search off, both on, or search on and bottom off. Each branch first writes
     * key_is_show_search_box and the disable bit mask, then changes the workspace. The result is
     * false on a null context, an empty or unparsable provider, a missing app state or any caught
     * exception.
     */
    private fun request(
        context: Context?,
        providerName: String?,
        enableSearchWidget: Boolean,
        enableBottomWidget: Boolean,
        isPreferScreenId: Boolean,
        isNeedSnap: Boolean,
        deleteFromDB: (String?) -> Boolean,
    ): Boolean {
        LogUtils.d(TAG, "request providerName $providerName")
        if (context == null) {
            LogUtils.d(TAG, "request, context == null provider: $providerName")
            return false
        }
        if (providerName.isNullOrEmpty()) {
            LogUtils.d(TAG, "request, provider == null  provider: $providerName")
            return false
        }
        // unflattenFromString needs the "package/class" form; any other string gives null and ends
        // the request here.
        val componentName = ComponentName.unflattenFromString(providerName)
        if (componentName == null) {
            LogUtils.d(
                TAG,
                "request, unflatten provider name fail! provider : $providerName"
            )
            return false
        }
        // getInstanceNoCreate does not create the app state, so before the launcher process has
        // set it up the elvis branch below returns false.
        return LauncherAppState.getInstanceNoCreate()?.run {
            val launcherModel = this.model as OplusLauncherModel
            // When no launcher is attached to the model, this counts as still loading, so the
            // database-only delete below also runs then.
            val isLauncherLoading = launcherModel.launcher?.isWorkspaceLoading ?: true
            // With search off, the preferences are committed before the widget is removed, so
            // anything that reads them after this call sees the new state.
            if (!enableSearchWidget) {
                LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", false)
                LauncherSharedPrefs.putInt(
                    context, KEY_USER_ENABLE_SEARCH_WIDGET,
                    FLAG_DISABLE_SEARCH_WIDGET or FLAG_DISABLE_BOTTOM_WIDGET
                )
                // deleteFromDB is called while the log message is built; Kotlin evaluates the
                // argument eagerly, so the delete happens whenever the launcher is loading,
                // whatever the log level.
                try {
                    if (isLauncherLoading) {
                        LogUtils.d(
                            TAG, "request: just deleteFromDB " +
                                    "providerName = $providerName," + "isDeletedSuccessful = " +
                                    deleteFromDB.invoke(providerName)
                        )
                    }
                    // The removal runs on the main executor because the callbacks bind views. The
                    // task returns false only when no callbacks are registered; otherwise it
                    // returns true.
                    val submit = Executors.MAIN_EXECUTOR.submit(
                        Callable<Boolean> {
                            val callbacks = launcherModel.callbacks
                            if (callbacks.isNullOrEmpty()) {
                                LogUtils.d(TAG, "DeleteAppWidget fail! callback is null!")
                                return@Callable false
                            }
                            var ret = true
                            for (cb in callbacks) {
                                ret = cb.bindAppWidgetRemove(providerName)
                            }
                            LogUtils.d(
                                TAG,
                                "request enableSearchWidget:$enableSearchWidget ret: $ret"
                            )
                            true
                        }
                    )
                    // get() blocks this thread until the main-thread task has run, so the branch's
                    // Boolean is that task's result. A failure in the task arrives as an exception
                    // and is caught just below.
                    submit.get()
                } catch (e: Exception) {
                    LogUtils.d(TAG, "e:${e.message}")
                    return false
                }
            } else if (enableSearchWidget && enableBottomWidget) {
                // With both parts on, the widget is still removed from the workspace while
                // show_search_box is set to true; the bottom view itself is added later by
                // addOrDeleteBottomWidget, which reads that setting through isBottomEnable.
                LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", true)
                LauncherSharedPrefs.putInt(
                    context,
                    KEY_USER_ENABLE_SEARCH_WIDGET, 0
                )
                try {
                    if (isLauncherLoading) {
                        LogUtils.d(
                            TAG, "request: just deleteFromDB " +
                                    "providerName = $providerName " +
                                    "isDeletedSuccessful = " +
                                    deleteFromDB.invoke(providerName)
                        )
                    }
                    val submit = Executors.MAIN_EXECUTOR.submit(
                        Callable<Boolean> {
                            val callbacks = launcherModel.callbacks
                            if (callbacks.isNullOrEmpty()) {
                                LogUtils.d(TAG, "DeleteAppWidget fail! callback is null!")
                                return@Callable false
                            }
                            var ret = true
                            for (cb in callbacks) {
                                ret = cb.bindAppWidgetRemove(providerName)
                            }
                            LogUtils.d(
                                TAG, "request " +
                                        "enableSearchWidget:$enableSearchWidget " +
                                        ",enableBottomWidget $enableBottomWidget " +
                                        ",ret: $ret"
                            )
                            true
                        }
                    )
                    submit.get()
                } catch (e: Exception) {
                    e.message.let {
                        LogUtils.d(TAG, "e:$it")
                    }
                    false
                }
            } else if (enableSearchWidget && !enableBottomWidget) {
                // With search on and bottom off, the widget is placed on the workspace as an
                // ordinary app widget instead of sitting in the bottom view.
                LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", false)
                LauncherSharedPrefs.putInt(
                    context,
                    KEY_USER_ENABLE_SEARCH_WIDGET,
                    FLAG_DISABLE_BOTTOM_WIDGET
                )
                try {
                    // Finds a spot and screens for the provider; isPreferScreenId is passed
                    // through to that placement. A null result makes the whole branch return
                    // false.
                    launcherModel.preAddWidgetProviderInWorkHandler(
                        componentName,
                        Process.myUserHandle(),
                        LauncherAppWidgetHost(context),
                        isPreferScreenId
                    )?.let {
                        val addedWidgetInfo = it.addedWidgetInfo
                        val addedWorkspaceScreensFinal = it.addedWorkspaceScreensFinal
                        val allWorkspaceScreens = it.allWorkspaceScreens
                        LogUtils.d(TAG, "request: widgetInfo = $addedWidgetInfo")
                        addedWidgetInfo?.run {
                            // The item goes to the database with the container, screen and cell
                            // that the placement step chose. The screen order is then saved so
                            // that any screens it created persist.
                            launcherModel.getWriter(false, false, null)
                                .addItemToDatabase(
                                    this,
                                    this.container,
                                    this.screenId,
                                    this.cellX,
                                    this.cellY
                                )
                            // allWorkspaceScreens comes from the same placement result, so the
                            // stored order matches the screens the new item was placed on.
                            LauncherModel.updateWorkspaceScreenOrder(context, allWorkspaceScreens)
                            // Binding is posted without waiting, so true is returned before any
                            // callback has shown the widget; with no callbacks, the item stays
                            // only in the database.
                            Executors.MAIN_EXECUTOR.execute {
                                this@run.let { itemInfo ->
                                    val callbacks = launcherModel.callbacks
                                    if (callbacks.isNullOrEmpty()) {
                                        LogUtils.w(
                                            TAG,
                                            "request AddAppWidget fail! callback is null!"
                                        )
                                        return@execute
                                    }
                                    for (cb in callbacks) {
                                        cb.bindAppWidgetAdd(
                                            addedWorkspaceScreensFinal,
                                            itemInfo,
                                            isNeedSnap
                                        )
                                        LogUtils.d(
                                            TAG,
                                            "request AddAppWidget success, widgetInfo =  $itemInfo"
                                        )
                                        // After a launcher binds the widget, the bottom view is
                                        // re-evaluated; with show_search_box now false, that
                                        // detaches it.
                                        if (cb is com.android.launcher.Launcher) {
                                            BottomSearchManager.addOrDeleteBottomWidget(cb)
                                        }
                                    }
                                }
                            }
                            true
                        } ?: let {
                            LogUtils.w(TAG, "reqeust AddAppWidget, widgetInfo is null!")
                            false
                        }
                    } ?: false
                } catch (e: Exception) {
                    LogUtils.d(TAG, "e:${e.message}")
                    false
                }
            } else {
                false
            }
        } ?: let {
            // Reached only when getInstanceNoCreate returned null.
            LogUtils.e(
                TAG,
                "request, appState is null! provider : $providerName"
            )
            false
        }
    }

    /**
     * Shows the first-use tooltip above the bottom view at most once. The
     * KEY_FIRST_ADD_BOTTOM_WIDGET key is written right after showing, so later calls skip it until
     * that key is cleared.
     */
    private fun showTips(launcher: Launcher, bottomView: View) {
        //全新开机及跨大版本升级只需要弹出提示框一次，不再显示
        LogUtils.d(TAG, "showTips")
        // A paused launcher returns without writing the key, so the tooltip can still show on a
        // later resume.
        if (!launcher.isResumed) {
            LogUtils.w(TAG, "launcher must be resumed")
            return
        }
        val launcherPrefs = LauncherSharedPrefs.getLauncherPrefs(launcher)
        // contains checks only whether the key exists, not its value.
        if (!launcherPrefs.contains(KEY_FIRST_ADD_BOTTOM_WIDGET)) {
            val tips = COUIToolTips(launcher)
            val textId = if (crossVersionOTA) R.string.bottom_search_widget_tips_2
            else R.string.bottom_search_widget_tips_1
            tips.setContent(launcher.getString(textId))
            tips.isTouchable = true
            tips.isFocusable = false
            tips.isOutsideTouchable = true
            // In the NORMAL state with a scaled workspace, the scale is set to 1 just while the
            // tooltip is measured and placed, then restored. In any other state, the tooltip is
            // shown at the current scale.
            if (launcher.isInState(LauncherState.NORMAL) && launcher.workspace.scaleX != 1f) {
                val oldScaleX = launcher.workspace.scaleX
                val oldScaleY = launcher.workspace.scaleY
                // Reset the scale value for correctly showing tips
                launcher.workspace.scaleX = 1f
                launcher.workspace.scaleY = 1f
                tips.showWithDirection(bottomView, 4)
                launcher.workspace.scaleX = oldScaleX
                launcher.workspace.scaleY = oldScaleY
            } else {
                tips.showWithDirection(bottomView, 4)
            }
            // The tooltip is tracked through mutableList so that the next onPause can act on it.
            val popupStateListener = PopupStateListener()
            popupStateListener.popup = tips
            mutableList.add(popupStateListener)
            LauncherSharedPrefs.putBoolean(launcher, KEY_FIRST_ADD_BOTTOM_WIDGET, true)
        }
    }

    /**
     * Attaches or detaches the bottom search view according to isBottomEnable and launcherSupport.
     * A launcher without a drag layer is left untouched, including the insets dispatch at the end.
     */
    override fun addOrDeleteBottomWidget(launcher: Launcher) {
        val isEnable = isBottomEnable(launcher)
        LogUtils.d(
            TAG, "addOrDeleteBottomWidget add:$isEnable , caller - " +
                    Debug.getCallers(
                        DEBUG_DEPTH
                    )
        )
        val dragLayer = launcher.dragLayer ?: return
        if (isEnable && launcherSupport(launcher)) {
            // The first call inflates the view; later calls detach the existing one so that it can
            // be re-added with fresh layout params.
            if (getBottomView() == null) {
                setBottomView(
                    LayoutInflater.from(launcher).inflate(
                        R.layout.launcher_bottom_search_view,
                        dragLayer, false
                    ) as BottomWidgetContainerView
                )
            } else {
                dragLayer.removeView(getBottomView())
            }
            // If no search box could be inflated and bound, the view is dropped completely, and
            // the insets dispatch below is skipped.
            if ((getBottomView() as BottomWidgetContainerView).inflateAndBindSearchBox() == null) {
                dragLayer.removeView(getBottomView())
                setBottomView(null)
                return
            }
            // Width is the real screen width minus the side margin on both sides, for example 1080
            // − 2 × 24 = 1032 px.
            val width =
                PullUpInfo.realScreenWidth - launcher.resources.getDimensionPixelOffset(
                    R.dimen.search_box_view_margin_left
                ) * 2
            val params = BaseDragLayer.LayoutParams(
                width,
                getBottomSearchHeight(launcher)
            )
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // With a navigation bar the bottom margin is 0; otherwise it uses the device profile's
            // bottom search margin.
            params.bottomMargin =
                if (DisplayController.hasNavigationBar()) {
                    0
                } else {
                    launcher.deviceProfile.bottomSearch().mBottomSearchWidgetBottomMarginPx
                }
            // 添加前先从原有父布局中移除
            if (getBottomView()?.parent is ViewGroup) {
                (getBottomView()?.parent as? ViewGroup)?.removeView(getBottomView())
            }
            // 与 hotseat 的透明度保持一致
            getBottomView()?.alpha = launcher.hotseat?.alpha ?: 1f
            // Before this, the view is detached from any parent, because ViewGroup.addView throws
            // for a child that already has a parent.
            dragLayer.addView(getBottomView(), params)
            // The tooltip is posted so that it runs after this layout pass and the view has a
            // position to anchor to.
            dragLayer.post {
                getBottomView()?.let { showTips(launcher, it) }
            }
        } else {
            // Disabling also calls CommonUtils.deleteAppWidgetId after the view is dropped from
            // the shared field.
            dragLayer.removeView(getBottomView())
            setBottomView(null)
            CommonUtils.deleteAppWidgetId(launcher)
        }
        // Runs after both adding and removing, so insets are dispatched again in either case.
        launcher.rootView.dispatchInsets()
    }

    override fun featureSupport(): Boolean {
        return CommonUtils.featureSupport()
    }

    override fun getAppWidgetId(context: Context): Int {
        return CommonUtils.getAppWidgetId(context)
    }

    override fun getBottomSearchHeight(context: Context): Int {
        return CommonUtils.getBottomSearchHeight(context)
    }

    override fun getBottomView(): View? {
        return bottomView
    }

    override fun getBrowserSettingIntent(fromSettings: Boolean, context: Context): Intent? {
        return CommonUtils.getBrowserSettingIntent(fromSettings, context)
    }

    override fun getSettingShortcut(): SystemShortcut.Factory<com.android.launcher.Launcher> {
        return CommonUtils.getSettingShortcut()
    }

    /**
     * Sets the initial key_is_show_search_box once, based on the previous build string. It is
     * guarded by KEY_HAS_INIT_BOTTOM_SEARCH, so later calls do nothing. An empty lastVersion
     * counts as a fresh start and turns the box on.
     */
    override fun initSwitchStatus(context: Context, lastVersion: String) {
        val launcherPrefs = LauncherSharedPrefs.getLauncherPrefs(context)
        LogUtils.d(
            TAG, "initSupportStatus" +
                    " version $lastVersion"
        )
        if (!launcherPrefs.contains(KEY_HAS_INIT_BOTTOM_SEARCH)) {
            LogUtils.d(TAG, "not init bottom search")
            if (lastVersion.isNotEmpty()) {
                // Only the part before the first dot is compared; for example, "V13.1" against
                // "V14.0" compares "V13" with "V14" and counts as a cross-version update. A string
                // with no dot is compared whole.
                if (lastVersion != Build.DISPLAY) {
                    //跨大版本升级
                    if (lastVersion.split(".")[0] !=
                        Build.DISPLAY.split(".")[0]
                    ) {
                        // crossVersionOTA lives only in memory, so it affects showTips and
                        // needDeleteWidget only in this process run.
                        LogUtils.d(TAG, "cross version update")
                        crossVersionOTA = true
                        LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", true)
                    } else {
                        //小版本升级，sp中没有值时才写入
                        if (!launcherPrefs.contains("key_is_show_search_box")) {
                            LauncherSharedPrefs.putBooleanCommit(
                                context,
                                "key_is_show_search_box",
                                false
                            )
                        }
                    }
                } else {       //系统版本未变
                    LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", true)
                }
            } else {         //全新开机
                LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", true)
            }
            // The guard key is written last, after whichever branch ran.
            LauncherSharedPrefs.putBooleanCommit(context, KEY_HAS_INIT_BOTTOM_SEARCH, true)
        }
    }

    override fun isBottomEnable(context: Context): Boolean {
        return CommonUtils.isBottomEnable(context)
    }

    /**
     * Answers whether a widget counts as added. Calls that don't qualify fall back to
     * isWidgetAdded. Qualifying calls have a context, provider, extras and the bottom-widget flag.
     * For those, the search box setting is also written into result and OR-ed with the fallback.
     */
    override fun isBottomWidgetAdded(
        context: Context?,
        providerName: String?,
        extras: Bundle?,
        result: Bundle,
        isWidgetAdded: (String?) -> Boolean,
    ): Boolean {
        LogUtils.d(
            TAG, "isBottomWidgetAdded extra : " +
                    "$extras providerName:$providerName"
        )
        // Each of these checks, if it fails, returns the plain isWidgetAdded answer without
        // writing to result.
        if (context == null || providerName.isNullOrEmpty() || extras == null ||
            !BottomSearchManager.isBottomSearchWidget(providerName)
        ) {
            return isWidgetAdded.invoke(providerName)
        }
        // Bundle.getBoolean gives false for a missing key, so extras without the flag take the
        // plain path.
        val isBottomSearchWidget = extras.getBoolean(KEY_IS_BOTTOM_SEARCH_WIDGET)
        if (!isBottomSearchWidget) {
            return isWidgetAdded.invoke(providerName)
        }
        val bottomAdded = LauncherSharedPrefs.getBoolean(context, "key_is_show_search_box", false)
        LogUtils.d(TAG, "isBottomWidgetAdded bottomAdded : $bottomAdded")
        // The caller reads KEY_BOTTOM_WIDGET_IS_ADDED from result even when the method returns
        // true only because of isWidgetAdded.
        result.putBoolean(KEY_BOTTOM_WIDGET_IS_ADDED, bottomAdded)
        return bottomAdded || isWidgetAdded.invoke(providerName)
    }

    override fun launcherSupport(context: Launcher): Boolean {
        return CommonUtils.launcherSupport(context)
    }

    /**
     * Decides whether a browser widget should be deleted. The loader deletes one only after a
     * cross-version update in this run that LauncherModeManager also reports as an OTA, and only
     * while the bottom widget is enabled; every other caller deletes any browser widget.
     */
    override fun needDeleteWidget(
        context: Context,
        cn: ComponentName,
        byLoader: Boolean,
    ): Boolean {
        return if (byLoader) {
            CommonUtils.isBrowserWidget(cn) && crossVersionOTA &&
                    LauncherModeManager.isOtaVersionUpdate() &&
                    CommonUtils.isBottomEnable(context)
        } else {
            CommonUtils.isBrowserWidget(cn)
        }
    }

    /**
     * Detaches the shared view from the destroyed launcher and clears it, so the next
     * addOrDeleteBottomWidget inflates a new one.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        LogUtils.d(TAG, "onDestroy")
        (owner as? Launcher)?.let { it.dragLayer.removeView(getBottomView()) }
        setBottomView(null)
    }

    /**
     * Calls onPause on each tooltip listener, then clears the list, so each listener is notified
     * at most once.
     */
    override fun onPause(owner: LifecycleOwner) {
        LogUtils.d(TAG, "onPause")
        for (observer in mutableList) {
            observer.onPause(owner)
        }
        mutableList.clear()
    }

    /**
     * After a successful restore that was not flagged as coming from a backup, the search box is
     * turned off; a failed restore changes nothing.
     */
    override fun onRestoreLauncher(context: Context, success: Boolean) {
        LogUtils.d(TAG, "onRestoreLauncher success $success")
        if (!success) {
            return
        }
        // Reads key_store_from_backup, which defaults to false when missing, so a missing flag
        // also turns the box off.
        val fromBackup = LauncherSharedPrefs.getBoolean(context, "key_store_from_backup", false)
        if (!fromBackup) {
            LogUtils.d(TAG, "onRestoreLauncher disable bottom widget")
            LauncherSharedPrefs.putBooleanCommit(context, "key_is_show_search_box", false)
        }
    }

    /**
     * When a launcher resumes with the view attached, the tooltip check is posted again; showTips
     * still skips it if the tooltip was already shown.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        val view = getBottomView()
        LogUtils.d(TAG, "onResume owner : $owner bottomView: $view")
        (owner as? Launcher)?.let { launcher ->
            view?.run {
                launcher.dragLayer?.post { showTips(launcher, this) }
            }
        }
    }

    /**
     * Removes the workspace widgets for a provider. It re-evaluates the bottom view first, then
     * removes each matching widget's view. Entries with no view on the workspace are removed only
     * from the model and the database. Returns false only when the model has no entries for the
     * provider.
     */
    override fun removeBottomWidget(
        providerName: ComponentName,
        launcher: com.android.launcher.Launcher,
    ): Boolean {
        LogUtils.d(TAG, "removeBottomWidget")
        // This runs before the lookup, so the bottom view reflects the current setting even when
        // no widget is found.
        addOrDeleteBottomWidget(launcher)
        val list = launcher.model.findWidgetInfoList(providerName)
        if (list.isNullOrEmpty()) {
            return false
        }
        // An entry counts as handled when any workspace widget has the same provider name, not
        // necessarily the same item; removing a view also strips empty screens.
        val removeItem: (ItemInfo) -> Boolean = { info ->
            var ret = false
            launcher.workspace.mapOverItems { itemInfo, view ->
                if (info is LauncherAppWidgetInfo &&
                    itemInfo is LauncherAppWidgetInfo &&
                    (info.providerName == itemInfo.providerName)
                ) {
                    LogUtils.d(TAG, "bindAppWidgetRemove remove widget")
                    launcher.removeItem(view, itemInfo, true, true, false, null, Debug.getCallers(DEBUG_DEPTH))
                    launcher.workspace.stripEmptyScreens()
                    ret = true
                    return@mapOverItems true
                }
                false
            }
            ret
        }
        //删除workspace中对应的widget
        list.removeIf(removeItem)

        //workspace中未找到的widget，仅删除数据
        if (list.isNotEmpty()) {
            // Whatever the predicate did not match is removed from the background data model and
            // deleted from the database.
            list.forEach { info ->
                launcher.model.mBgDataModel.appWidgets.remove(info)
                launcher.modelWriter.deleteItemFromDatabase(
                    info, "Removing bindAppWidgetRemove item.id:${info.id}, item=$info"
                )
                LogUtils.w(
                    TAG,
                    "bindAppWidgetRemove: just remove data, because has not found this widget from container"
                )
            }
        }
        // True whenever at least one entry was found, whether it was removed as a view or as data
        // only.
        return true
    }

    /**
     * Routes add and delete requests. Anything that is not a flagged bottom search widget goes to
     * requestAddOrDeleteAppWidget with a fixed true second argument; flagged requests go to
     * request with the extras' enable flags.
     */
    override fun requestAddOrDeleteBottomWidget(
        context: Context,
        providerName: String?,
        extras: Bundle?,
        isNeedSnap: Boolean,
        isPreferScreenId: Boolean,
        requestAddOrDeleteAppWidget: (String?, Boolean, Boolean, Boolean) -> Boolean,
        deleteDB: (String?) -> Boolean,
    ): Boolean {
        LogUtils.d(
            TAG, "requestAddOrDeleteBottomWidget providerName " +
                    "$providerName , extras : $extras"
        )
        if (providerName.isNullOrEmpty() || extras == null ||
            !BottomSearchManager.isBottomSearchWidget(providerName)
        )
            return requestAddOrDeleteAppWidget.invoke(providerName, true, isNeedSnap, isPreferScreenId)

        //处理底部widget
        val isBottomWidget = extras.getBoolean(KEY_IS_BOTTOM_SEARCH_WIDGET)
        // Missing keys read as false. For example, extras with only KEY_IS_BOTTOM_SEARCH_WIDGET
        // set give enableSearchWidget false, so request takes its disable branch.
        val enableSearchWidget = extras.getBoolean(KEY_ENABLE_SEARCH_WIDGET)
        val enableBottomWidget = extras.getBoolean(KEY_ENABLE_BOTTOM_WIDGET)
        LogUtils.d(
            TAG,
            "requestAddOrDeleteBottomWidget isBottomWidget $isBottomWidget ," +
                    "enableSearchWidget:" + "$enableSearchWidget ,enableBottomWidget:$enableBottomWidget"
        )
        // The provider check above already passed, so only the extras flag decides the route here.
        if (!isBottomWidget)
            return requestAddOrDeleteAppWidget.invoke(providerName, true, isNeedSnap, isPreferScreenId)

        // deleteDB is passed as request's deleteFromDB and is used only while the launcher is
        // still loading.
        return request(
            context,
            providerName,
            enableSearchWidget,
            enableBottomWidget,
            isPreferScreenId,
            isNeedSnap,
            deleteDB
        )
    }

    /**
     * This is the only writer of the shared view field; addOrDeleteBottomWidget, onDestroy and
     * callers of the interface set it.
     */
    override fun setBottomView(bottomView: View?) {
        BottomSearchImpl.bottomView = bottomView
    }
}
