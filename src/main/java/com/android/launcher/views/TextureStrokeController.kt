/*
 * Holds two process-wide switches, blur and texture stroke, which callers set and views read. Blur
 * counts as open only when its switch is on and OplusBlurProperties also reports blur enabled. A
 * change in texture stroke state refreshes the current launcher's folder icons, page indicator,
 * dock, cards, taskbar and app list. That refresh runs on the main thread.
 */
package com.android.launcher.views

import android.content.Context
import android.os.Looper
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.pageindicators.decorate.DebugApi
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.oplus.basecommon.log.LogUtils

object TextureStrokeController : DebugApi {
    override fun getTag(): String {
        return "TextureStrokeController"
    }

    //flag 1:开启；其它值：关闭
    private var mTextureStokeFlag : Int = -1
    /**
     * Starts false, so isBlurOpen returns false until onBlurSwitchChange(true) is called.
     */
    private var mBlurEnable = false

    fun isBlurOpen(context : Context): Boolean {
        if (!mBlurEnable) {
            return false
        }
        return OplusBlurProperties.isBlurEnable(context)
    }

    fun isTextureStrokeOpen() : Boolean {
        // Only the value 1 means open; the initial -1 and any other value mean closed.
        return mTextureStokeFlag == 1
    }

    fun onBlurSwitchChange(isOn: Boolean) {
        mBlurEnable = isOn
    }

    fun onTextureStrokeSwitchChange(state: Int) {
        // A repeated state returns early, so a duplicate notification triggers no log and no
        // refresh.
        if (mTextureStokeFlag == state) return
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                getModule(),
                getTag(),
                "onTextureStrokeSwitchChange: old state->$mTextureStokeFlag, new state->$state"
            )
        }
        mTextureStokeFlag = state
        // Does nothing when no launcher activity has been created. The dock is refreshed only on
        // large displays. The taskbar is recreated only when it is transient and its setting is
        // enabled.
        val refreshAction = {
            (com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?)?.also { launcherHandler ->
                launcherHandler.folderIconHolder?.folderIcons?.forEach { folderIconHolder ->
                    folderIconHolder.onBackGroundChange()
                }
                (launcherHandler.workspace?.pageIndicator as OplusPageIndicator?)?.onBlurEnableStateChanged()
                if (ScreenUtils.hasLargeDisplayFeatures()) {
                    launcherHandler.hotseat?.setDockerBackground()
                }
                launcherHandler.cardBlurManager?.onBlurEnableStateChanged(true)
                if (AppFeatureUtils.isTaskbarSupport()) {
                    if (TaskbarSettingsConfig.get(launcherHandler).isTaskbarSettingEnable() && TaskbarUtils.isTransientTaskbar()) {
                        TaskbarUtils.getTaskbarManager()?.recreateTaskbar(
                            null,
                            "SysMaterialBlurSwitchEnableChanged",
                            true
                        )
                    }
                }
                launcherHandler.appsView?.onBlurEnableStateChanged(true)
            }
            Unit
        }

        // From the main thread the refresh runs at once. From any other thread it is posted
        // through the launcher's runOnUiThread, and it is dropped when there is no launcher.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshAction.invoke()
        } else {
            (com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?)?.runOnUiThread {
                refreshAction.invoke()
            }
        }
    }

    fun runWhenTextureStrokeEnable(block: () -> Unit) {
        // Anything thrown by the block is caught and only logged at debug level, so it is not
        // rethrown to the caller.
        block.runCatching {
            if (isTextureStrokeOpen()) {
                block.invoke()
            }
        }.onFailure {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(getModule(), getTag(), "runWhenTextureStrokeEnable: ${it.message}")
            }
        }
    }
}
