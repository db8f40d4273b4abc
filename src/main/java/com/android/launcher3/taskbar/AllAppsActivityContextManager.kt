/*
 * Keeps a single taskbar launcher activity context tied to the current Launcher. A context is
 * built on recreate, or on resume or taskbar re-init when none exists, and is destroyed before a
 * new one is built or when the Launcher is destroyed. Each new context gets the same shared state
 * object, so that state outlives individual launchers. Creation and teardown are skipped when
 * taskbar support is off.
 */
package com.android.launcher3.taskbar

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils

object AllAppsActivityContextManager {

    private const val TAG = "AllAppsActivityContextManager"

    /**
     * Null until a Launcher is recreated, and null again after destroy.
     */
    private var mLauncherActivityContext: LauncherActivityContext? = null

    private val mLauncherSharedState: TaskbarSharedState = TaskbarSharedState()

    fun getLauncherActivityContext(): LauncherActivityContext? {
        return if (FeatureOption.sIsSupportTaskBar) mLauncherActivityContext else null
    }

    fun getTaskbarActivityContext(): TaskbarActivityContext? {
        return TaskbarUtils.getTaskbarManager()?.mTaskbarActivityContext
    }


    fun onLauncherRecreate(launcher: Launcher){
        if (!FeatureOption.sIsSupportTaskBar) return


        // Tears down any previous context first so two never coexist.
        destroyExistingLauncher()


        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Taskbar",TAG,"onLauncherRecreate -->enable")
        }

        // Only an OplusTaskbarView is told about the new launcher; other view types are skipped.
        getTaskbarActivityContext()?.getTaskbarView()?.let {
            if (it is OplusTaskbarView) {
                it.onLauncherCreate(launcher)
            }
        }

        mLauncherActivityContext = LauncherActivityContext(launcher)
        mLauncherActivityContext?.init(mLauncherSharedState)
    }

    fun onLauncherRestartOrResume(launcher: Launcher) {
        // Builds a context only when none exists, so repeated resumes keep the current one.
        if (mLauncherActivityContext == null) {
            onLauncherRecreate(launcher)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Taskbar",TAG,"onLauncherRestartOrResume $mLauncherActivityContext")
            }
        }
    }

    /**
     * 在Launcher退出后，TaskBar View的初始化状态
     */
    fun onLauncherDestroy(){
        if (!FeatureOption.sIsSupportTaskBar) return

        (getTaskbarActivityContext()?.getTaskbarView() as? OplusTaskbarView)?.onLauncherDestroy()
        destroyExistingLauncher()
    }


    /**
     * 退出所有TaskBar, TaskBar 界面操作弹框等关联的View
     */
    private fun destroyExistingLauncher() {
        // With no context held this does nothing.
        mLauncherActivityContext?.onDestroy()
        mLauncherActivityContext = null
    }

    fun recreateTaskbarManager() {
        if (mLauncherActivityContext == null) {
            TaskbarUtils.getOplusLauncher()?.let {
                onLauncherRecreate(it)
                // The visibility listener is added with the launcher's hotseat only when a context
                // had to be rebuilt and a launcher was found.
                TaskbarUtils.addAllAppsVisibilityChangeListener(it, it.hotseat)
            }
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Taskbar",TAG,"OplusTaskbarManager init $mLauncherActivityContext")
        }
    }

}
