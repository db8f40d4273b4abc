/*
 * Keeps the fast-unlock flag and the keyguard service in step with the launcher's lifecycle,
 * holding the launcher only weakly. Construction binds KeyGuardDismissedService and registers a
 * user switch observer, and onLauncherDestroy undoes both. The connection stores a Messenger,
 * which requestUpdateScreenLockState uses to send its requests. On stop or screen off,
 * skipFastUnlockIfNeeded can set the skip flag in Settings.Secure and shared prefs. Resume clears
 * that flag and re-enables the check.
 */
package com.android.keyguardservice

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.UserHandle
import android.provider.Settings

import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.stack.view.Stack
import com.oplus.basecommon.log.LogUtils
import com.oplus.wrapper.os.Debug

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

class FastUnlockManager(launcher: Launcher?) {
    /**
     * When true, skipFastUnlockIfNeeded writes nothing; every onLauncherResume sets it back to
     * false.
     */
    private var mIgnoreSkipByLauncher = false
    /**
     * Set on connect and cleared on disconnect; while it is null, requestUpdateScreenLockState
     * only logs.
     */
    private var mKeyGuardDismissedServiceMessenger: Messenger? = null
    /**
     * Every use does nothing once the launcher has been collected.
     */
    private val launcherRef = WeakReference(launcher)
    private val mKeyGuardDismissedServiceConnection = KeyGuardDismissedServiceConnection()
    private val mUserSwitchObserver = FastUnlockManagerUserSwitchObserver()

    inner class KeyGuardDismissedServiceConnection : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            LogUtils.w(TAG, "KeyGuardDismissedServiceConnection onServiceConnected")
            mKeyGuardDismissedServiceMessenger = Messenger(iBinder)
            // Focus may arrive before the connection does, and a request made then is dropped
            // because the messenger is still null, so it is sent again here.
            if ((launcherRef.get()?.hasWindowFocus() == true || launcherRef.get()?.isResumed == true)) {
                LogUtils.d(TAG, "KeyGuardDismissedServiceConnection hasWindowFocus or resumed")
                requestUpdateScreenLockState(true)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            LogUtils.w(TAG, "KeyGuardDismissedServiceConnection onServiceDisconnected")
            mKeyGuardDismissedServiceMessenger = null
        }
    }

    init {
        this.launcherRef.get()?.apply {
            // This bind is paired with the unbindService call in onLauncherDestroy.
            bindService(Intent(launcherRef.get(), KeyGuardDismissedService::class.java),
                mKeyGuardDismissedServiceConnection, Context.BIND_AUTO_CREATE
            )
            // A failure is only logged, and the manager then gets no user switch callbacks.
            try {
                ActivityManager.getService().registerUserSwitchObserver(
                    mUserSwitchObserver, TAG
                )
            } catch (e: RemoteException) {
                LogUtils.e(TAG, "registerUserSwitchObserver error", e)
            }
        }
    }

    private fun skipFastUnlockIfNeeded() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "skipFastUnlockIfNeeded, mIgnoreSkipByLauncher = $mIgnoreSkipByLauncher")
        }
        if (!mIgnoreSkipByLauncher) {
            launcherRef.get()?.run {
                // For example, ALL_APPS with no folder open writes nothing, while NORMAL with a
                // folder open writes skip=1.
                if ((!isInState(LauncherState.NORMAL) && !isInState(LauncherState.ALL_APPS))
                    || AbstractFloatingView.getOpenFolder(this) != null
                    || Stack.getOpen(this) != null
                ) {
                    notifySkipFastUnlock(this, true)
                }
            }
        }
    }

    /**
     * The observer is unregistered first; the flag is then cleared so a skip written on stop does
     * not outlive the launcher.
     */
    fun onLauncherDestroy() {
        try {
            ActivityManager.getService().unregisterUserSwitchObserver(mUserSwitchObserver)
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "unregisterUserSwitchObserver error", e)
        }
        launcherRef.get()?.apply {
            notifySkipFastUnlock(this, false)
            unbindService(mKeyGuardDismissedServiceConnection)
        }
    }

    fun onLauncherOnStop() {
        skipFastUnlockIfNeeded()
        // With the unlock animation disabled, no message is sent; the workspace scroll is reset
        // only in NORMAL state.
        if (LauncherAnimConfig.isUnLockAnimDisable()) {
            launcherRef.get()?.takeIf { it.isInState(LauncherState.NORMAL) }?.workspace?.resetFinalScroll()
        } else {
            requestUpdateScreenLockState()
        }
    }

    fun onLauncherResume() {
        launcherRef.get()?.let {
            // The prefs copy mirrors the secure setting, so resume writes it only if a skip was
            // recorded earlier.
            if (LauncherSharedPrefs.getBoolean(it, SKIP_SPEED_UNLOCK, false)) {
                notifySkipFastUnlock(it, false)
            }
        }
        setIgnoreSkipByLauncher(false)
    }

    fun onScreenOffReceiver() {
        skipFastUnlockIfNeeded()
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onWindowFocusChanged hasFocus = $hasFocus")
        }
        if (hasFocus) {
            requestUpdateScreenLockState(true)
        }
    }

    /**
     * Focus gain, service connection and user switch pass true, while stop uses the default false;
     * the value travels as arg1, 1 or 0.
     */
    fun requestUpdateScreenLockState(needCheckByRemote: Boolean = false) {
        if (LauncherAnimConfig.isUnLockAnimDisable()) return
        val keyguardDismissedServiceMessenger = mKeyGuardDismissedServiceMessenger
        // Both a missing messenger and a dead binder are treated the same way: the request is
        // logged and dropped.
        if (keyguardDismissedServiceMessenger == null || keyguardDismissedServiceMessenger.binder?.isBinderAlive != true) {
            LogUtils.w(TAG, "requestUpdateScreenLockState: mKeyGuardDismissedServiceMessenger is null or binder dead")
        } else {
            if (ScreenLockState.isLoggableVerbose()) {
                LogUtils.v(TAG, "requestUpdateScreenLockState,Caller=${Debug.getCallers(5)}")
            }
            val message = Message.obtain()
            message.what = 100
            message.arg1 = if (needCheckByRemote) 1 else 0
            try {
                mKeyGuardDismissedServiceMessenger?.send(message)
            } catch (e: DeadObjectException) {
                LogUtils.e(TAG, "requestUpdateScreenLockState : binder dead ,${e.message}")
            }
        }
    }

    fun setIgnoreSkipByLauncher(ignore: Boolean) {
        mIgnoreSkipByLauncher = ignore
    }

    companion object {
        private const val SKIP_SPEED_UNLOCK = "skip_speed_unlock"
        private const val TAG = "FastUnlockManager"

        @JvmStatic
        fun notifySkipFastUnlock(context: Context, skip: Boolean) {
            Settings.Secure.putIntForUser(context.applicationContext.contentResolver,
                SKIP_SPEED_UNLOCK, if (skip) 1 else 0, UserHandle.myUserId()
            )
            LauncherSharedPrefs.putBoolean(context, SKIP_SPEED_UNLOCK, skip)
        }
    }
}
