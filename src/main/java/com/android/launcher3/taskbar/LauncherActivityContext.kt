/*
 * Connects a Launcher to taskbar controllers by building LauncherControllers, which hold the
 * autohide suspend and all-apps controllers, and a model callback object that forwards app list
 * changes to the all-apps controller. init hands the shared state to the controllers and registers
 * a launcher state listener; onDestroy undoes both and nulls every field, after which the
 * callbacks find no controllers and do nothing. When the fold screen is folded, a configuration
 * change closes any open floating views.
 */
package com.android.launcher3.taskbar

import android.provider.Settings
import com.android.common.util.ScreenUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController
import com.android.launcher3.util.SettingsCache
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import kotlin.collections.NullableArrayHelpers
import com.oplus.basecommon.log.LogUtils

class LauncherActivityContext(mLauncher: Launcher?) {

    companion object {
        private const val TAG = "LauncherActivityContext"
    }

    private var mLauncher: Launcher? = mLauncher
    private var mControllers: LauncherControllers? = null
    private var mIsUserSetupComplete = false
    private var mModelCallbacks: LauncherModelCallbacks? = null
    private var mStateListener: StateManager.StateListener<LauncherState>? = null

    /**
     * Setup completion is read once at construction and not refreshed; with a null launcher it is
     * false and no controllers are created.
     */
    init {
        mIsUserSetupComplete = mLauncher != null && SettingsCache.INSTANCE.get(mLauncher.applicationContext)
            .getValue(Settings.Secure.getUriFor("user_setup_complete"), 0)
        this.mControllers = mLauncher?.let {
            LauncherControllers(
                TaskbarAutohideSuspendController(it),
                OplusTaskbarAllAppsController(it)
            )
        }
        mModelCallbacks = LauncherModelCallbacks(this)
        // The listener only logs transitions to OVERVIEW.
        mStateListener = object : StateManager.StateListener<LauncherState> {
            override fun onStateTransitionStart(toState: LauncherState) {
                if (toState === LauncherState.OVERVIEW) {
                    LogUtils.d(
                        "Taskbar",
                        TAG,
                        "To state $toState to close all apps"
                    )
                }
            }
        }
    }

    /**
     * Valid only while mControllers is set; with a null launcher or after onDestroy, the cast of
     * null to a non-null type throws.
     */
    val allAppsController: OplusTaskbarAllAppsController<*>
        get() {
            val taskbarAllAppsController = mControllers?.taskbarAllAppsController
            return taskbarAllAppsController as OplusTaskbarAllAppsController<*>
        }

    fun getContext(): Launcher? {
        return mLauncher
    }

    /**
     * Controllers receive the shared state before the state listener is added.
     */
    fun init(sharedState: TaskbarSharedState) {
        val controllers = mControllers
        controllers?.init(sharedState)
        val isUserSetupComplete = mIsUserSetupComplete
        val launcher = mLauncher
        if (isUserSetupComplete && launcher != null) {
            val appState = LauncherAppState.getInstance(launcher.applicationContext)
            val model = appState.model
            val callbacks = model.callbacks
            NullableArrayHelpers.containsElement(mModelCallbacks, callbacks)
        }
        val stateManager = launcher?.stateManager
        val stateListener = mStateListener
        stateManager?.addStateListener(stateListener)
    }

    /**
     * configChanges is not read; when folded, every open floating view is closed without
     * animation.
     */
    fun onConfigurationChanged(configChanges: Int) {
        if (ScreenUtils.isFoldScreenFolded()) {
            val context = mLauncher
            if (context != null) {
                AbstractFloatingView.closeAllOpenViews(context, false)
            }
        }
    }

    /**
     * The state listener is removed before mLauncher is nulled, because removal needs the
     * launcher's state manager.
     */
    fun onDestroy() {
        val controllers = mControllers
        controllers?.onDestroy()
        val context = mLauncher
        if (context != null) {
            val stateManager = context.stateManager
            val stateListener = mStateListener
            stateManager?.removeStateListener(stateListener)
        }
        mLauncher = null
        mControllers = null
        mModelCallbacks = null
        mStateListener = null
    }

    /**
     * Holds the outer object through a weak reference, and each forwarding method returns silently
     * once it is collected or its controllers are gone.
     */
    class LauncherModelCallbacks(
        launcherActivityContextRef: LauncherActivityContext
    ) : BgDataModel.Callbacks {

        private var mLauncherActivityContextRef: WeakReference<LauncherActivityContext>? = null

        init {
            mLauncherActivityContextRef = WeakReference(launcherActivityContextRef)
        }

        override fun bindAllApplications(apps: Array<AppInfo>, flags: Int) {
            val ref = mLauncherActivityContextRef ?: return
            val launcherActivityContext = ref.get() ?: return
            val controllers = launcherActivityContext.mControllers
            val taskbarAllAppsController = controllers?.taskbarAllAppsController
            taskbarAllAppsController?.setApps(apps, flags)
        }

        override fun bindAppInfosRemoved(apps: ArrayList<AppInfo>) {
            val ref = mLauncherActivityContextRef ?: return
            val launcherActivityContext = ref.get() ?: return
            val controllers = launcherActivityContext.mControllers
            val taskbarAllAppsController = controllers?.taskbarAllAppsController
            taskbarAllAppsController?.appRemove(apps)
        }

        override fun bindAppsAddedOrUpdated(apps: ArrayList<AppInfo>) {
            val ref = mLauncherActivityContextRef ?: return
            val launcherActivityContext = ref.get() ?: return
            val controllers = launcherActivityContext.mControllers
            val taskbarAllAppsController = controllers?.taskbarAllAppsController
            taskbarAllAppsController?.addOrUpdateApps(apps)
        }

        /**
         * Extra container items are not used by the taskbar all-apps controller.
         */
        override fun bindExtraContainerItems(item: BgDataModel.FixedContainerItems) {
        }

        override fun bindIncrementalDownloadProgressUpdated(app: AppInfo) {
            val ref = mLauncherActivityContextRef ?: return
            val launcherActivityContext = ref.get() ?: return
            val controllers = launcherActivityContext.mControllers
            val taskbarAllAppsController = controllers?.taskbarAllAppsController
            taskbarAllAppsController?.updateProgressBar(app)
        }

        /**
         * Restore item changes are ignored here.
         */
        override fun bindRestoreItemsChange(updates: HashSet<ItemInfo>) {
        }
    }
}
