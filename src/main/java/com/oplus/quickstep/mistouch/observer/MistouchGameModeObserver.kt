/*
 * Decides whether a game is in front, for the mistouch guard, and keeps the result in mState.
 * updateValue reads the secure setting gesture_mistouch_in_game_mode. A value of 1 means game and
 * any other set value means app. When the setting is unset, the foreground app is checked for
 * fullscreen landscape. onChange re-reads the state and passes isInGame to changedAction, and
 * update registers or unregisters once through MistouchTracker.appContext.
 */
package com.oplus.quickstep.mistouch.observer

import android.app.OplusActivityManager
import android.app.OplusStatusBarManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.UserHandle
import androidx.fragment.app.ValueDebugLogs
import androidx.recyclerview.widget.TwoValueLineStarter
import com.android.common.config.ConfigLogger
import com.android.common.util.ScreenUtils
import com.oplus.app.OplusAppInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.observers.OplusAbstractObserver
import com.oplus.quickstep.mistouch.MistouchTracker
import kotlin.LazyThreadSafetyMode

class MistouchGameModeObserver : OplusAbstractObserver() {

    companion object {
        private const val TAG = "LMistouchGameModeObserver"

        private const val KEY = "gesture_mistouch_in_game_mode"

        /**
         * 0 and 1 are setting values. -1 is the default when the setting is absent, and -2 records
         * that the framework check found no game.
         */
        private const val APP_VALUE = 0
        private const val GAME_VALUE = 1
        private const val UNRECOGNIZED_FWKS_VALUE = - 2
        private const val UNRECOGNIZED_VALUE = - 1
    }

    private val mOplusActivityManager by lazy(LazyThreadSafetyMode.NONE) { OplusActivityManager() }
    private val mOplusStatusBarManager by lazy(LazyThreadSafetyMode.NONE) { OplusStatusBarManager() }

    var changedAction: ((Boolean) -> Unit)? = null

    private var mRegisted: Boolean = false

    override fun getKey(): String = KEY

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        // mState is computed before it is returned, so the first state reflects the setting and
        // the top app at registration.
        updateValue()
        return mState
    }

    override fun onChange(selfChange: Boolean) {
        context ?: return

        updateValue()

        if (changedAction != null) {
            changedAction!!.invoke(isInGame())
        }

        // The base handler runs after changedAction has seen the new state.
        super.onChange(selfChange)
    }

    private fun checkFromFrameworks(): Boolean {
        try {
            val appInfos = mOplusActivityManager.allTopAppInfos
            // Only a single top app is judged; zero entries, several entries or null give false.
            if (appInfos != null && appInfos.size == 1) {
                val appInfo = appInfos[0]?.run {
                    OplusAppInfo(appInfos[0])
                }
                appInfo ?: return false

                // 上层全屏
                val topFullScreen = mOplusStatusBarManager.topIsFullscreen
                // 横屏
                val isLand = isAppRequestLand(appInfo.orientation)
                val packageName = appInfo.topActivity.packageName
                val launchedFromPackage = appInfo.launchedFromPackage
                val isRoot = appInfo.isRootActivity

                // A top app that is not fullscreen is never a game, whatever its orientation.
                if (!topFullScreen) {
                    return false
                }
                LogUtils.d("", TAG, "checkFromFrameworks(), isLand=$isLand, pkg=$packageName," +
                        " launchedPkg=$launchedFromPackage, isRoot=$isRoot")

                // Not launched from its own package, or launched as the task root
                return isLand && (packageName != launchedFromPackage || isRoot)
            } else {
                LogUtils.d("", TAG, "checkFromFrameworks(), appInfos=${appInfos?.size}")
                return false
            }
        } catch (e: Throwable) {
            LogUtils.d("", TAG, "checkFromFrameworks(), e=$e")
            return false
        }
    }

    private fun isAppRequestLand(orientation: Int): Boolean {
        // Only these four landscape requests count; an app asking for sensor or unspecified
        // orientation is not treated as landscape even when it is shown that way.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
    }

    private fun register(context: Context, from: Int) {
        if (mRegisted) return
        mRegisted = true

        LogUtils.d("", TAG, "register(), from=$from")
        // Registers for the current user only; from is used only for logging.
        register(context, UserHandle.myUserId(), false)
    }

    private fun unregister(context: Context, from: Int) {
        if (!mRegisted) return
        mRegisted = false

        ConfigLogger.logInt("unregister(), from=", from, "", TAG)
        unregister(context)
    }

    fun update(registe: Boolean, from: Int) {
        // Without an app context nothing changes, including mRegisted.
        val context = MistouchTracker.appContext ?: return
        if (registe) register(context, from) else unregister(context, from)
    }

    fun updateValue() {
        val context = MistouchTracker.appContext ?: return

        val value = AbsSettingsValueProxy.getSecureIntValue(context, KEY, UNRECOGNIZED_VALUE)
        // Traces: a setting of 1 gives game, and 0 or 5 gives app. An unset setting with the fold
        // expanded gives -2. An unset setting on a folded screen whose top app is fullscreen
        // landscape gives game.
        mState = when (value) {
            UNRECOGNIZED_VALUE -> {
                // An expanded fold screen short-circuits, so checkFromFrameworks is not called
                // there.
                if (ScreenUtils.isFoldScreenExpanded() || !checkFromFrameworks()) {
                    UNRECOGNIZED_FWKS_VALUE
                } else {
                    GAME_VALUE
                }
            }

            GAME_VALUE -> GAME_VALUE
            else -> APP_VALUE
        }

        val mode = when (mState) {
            UNRECOGNIZED_FWKS_VALUE -> "fwks unrecognized"
            GAME_VALUE -> "game"
            else -> "app"
        }
        ValueDebugLogs.logBuilderInModule(TwoValueLineStarter.startLine(value, mState, "updateValue(), value=", ", state=", ", mode="), mode, "", TAG)
    }

    fun isInGame(): Boolean {
        // Only GAME_VALUE counts; app and -2 both read as not in game.
        return mState == GAME_VALUE
    }
}
