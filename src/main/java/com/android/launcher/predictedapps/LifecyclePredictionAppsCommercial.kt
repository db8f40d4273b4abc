/*
 * A launcher lifecycle observer that keeps the app context from onCreate. On each resume it binds
 * the commercial global-search service, or else marks the bind as unsuccessful, and on destroy it
 * unbinds.
 */
package com.android.launcher.predictedapps

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils

/**
 * @Description全局搜索商业化适配
 */

class LifecyclePredictionAppsCommercial : ILauncherLifecycleObserver
{

    private var mLauncher: Launcher? = null
    private var mContext: Context? = null

    override fun onCreate(owner: LifecycleOwner)
    {
        // The owner is expected to be the Launcher; the application context is kept so binding
        // does not hold the activity.
        mLauncher = owner as Launcher?
        mLauncher?.let {
            mContext = it.applicationContext
        }
    }

    override fun onDestroy(owner: LifecycleOwner)
    {
        super.onDestroy(owner)
        PredictionAppsCommercialHelper.unbindGlobalServer()
    }

    override fun onResume(owner: LifecycleOwner)
    {
        super.onResume(owner)
        // Goes on only when the lock state equals 1. A missing launcher, lock state or context
        // ends the call silently.
        val lockState = mLauncher?.curScreenLockState ?: return
        if (lockState.lockState != 1) return
        val context = mContext ?: return
        // Binding needs both drawer mode and the drawer indicator setting to be on.
        if (LauncherModeManager.getInstance().isInDrawerMode
            && LauncherSettingsUtils.isShowIndicateAppIndrawerMode(context)
        )
        {
            PredictionAppsCommercialHelper.bindGlobalServer(context)
        }
        else
        {
            // Only resets the success flag; an existing binding is left in place until onDestroy
            // unbinds it.
            PredictionAppsCommercialHelper.mIsBindCommercialSuccess = false
        }
    }

    companion object
    {
        const val TAG = "LifecyclePredictionAppsCommercial"
    }

}
