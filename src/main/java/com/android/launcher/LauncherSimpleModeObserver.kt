/*
 * Watches the simple mode secure setting and, on each change, reads its current value for this
 * process's user. It passes the on/off state to LauncherModeUtil.switchLauncherMode and refreshes
 * icon configuration sizes only when that call reports a real mode change. Any exception in the
 * handler is caught and logged, so it does not escape onChange.
 */
package com.android.launcher

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Process
import android.provider.Settings
import android.util.Log
import com.android.common.debug.LogUtils
import com.android.common.debug.OplusFileLog
import com.android.common.util.LauncherModeUtil
import com.android.launcher.mode.LauncherModeManager

/**
 * 简洁模式设置回调
 */
class LauncherSimpleModeObserver(context: Context, handler: Handler?) :
    ContentObserver(handler) {
    companion object {
        const val SIMPLE_MODE_ENABLE_KEY: String = "simple_mode_enabled"
        const val SIMPLE_MODE_DISABLE_VALUE: Int = 0
        const val SIMPLE_MODE_ENABLE_VALUE: Int = 1

        private const val TAG = "LauncherSwitchSimpleModeObserver"
    }

    /**
     * Only the application context is kept, so the context passed in (for example an activity) is
     * not retained by the observer.
     */
    private val mContext: Context = context.applicationContext

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        runCatching {
            // A missing setting reads as SIMPLE_MODE_DISABLE_VALUE, and any value other than
            // SIMPLE_MODE_ENABLE_VALUE (for example 2) is treated as disabled.
            val simpleState = Settings.Secure.getIntForUser(
                mContext.contentResolver, SIMPLE_MODE_ENABLE_KEY,
                SIMPLE_MODE_DISABLE_VALUE, Process.myUserHandle().hashCode()
            )
            OplusFileLog.dForever(TAG, "onChange,uri:$uri state:${if (simpleState == SIMPLE_MODE_ENABLE_VALUE) "enable" else "disable"}")
            //设置回调处理
            val modeChanged = LauncherModeUtil.switchLauncherMode(mContext, uri, simpleState == SIMPLE_MODE_ENABLE_VALUE)
            // Icon sizes are recomputed only when the mode actually switched, not on every setting
            // write.
            if (modeChanged){
                LauncherModeManager.getInstance().checkAndUpdateIconConfigSize()
            }
            LogUtils.d(TAG, "onChange, simpleState:$simpleState modeChanged:$modeChanged")
        }.onFailure {
            Log.e(TAG, "onChange, e:$it")
        }
    }
}
