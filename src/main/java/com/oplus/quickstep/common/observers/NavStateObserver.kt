/*
 * Tracks the secure setting hide_navigationbar_enable as the navigation state in mState. Unlike
 * the other observers here, it reads the setting again on every getState call until registration
 * completes. The registration callback marks it registered and forces one onChange so the cached
 * value and listeners catch up. An invalid read at initialization falls back to a default chosen
 * by the device's default navigation feature flag.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class NavStateObserver : OplusAbstractObserver() {

    /**
     * Stays false until the registration callback runs; while it is false, getState never uses the
     * cached mState.
     */
    private var isRegisted: Boolean = false

    override fun getUri(context: Context): Uri =
        AbstractObserver.toSecureUri().apply(getKey())

    override fun getKey(): String = "hide_navigationbar_enable"

    override fun initState(context: Context): Int {
        var state = NavigationSettingsValueProxy.getNavState(context)
        // -1 is the invalid marker; the fallback is 0x00 when isDefaultNavVirtualKey is set,
        // otherwise 0x03.
        if (state == -1) {
            LogUtils.d("", TAG, " initState: the state is invalid, so initialize it to the default")
            state = if (AppFeatureUtils.isDefaultNavVirtualKey) 0x00 else 0x03
        }
        return state
    }

    override fun getState(): Int {
        return if (isRegisted) {
            super.getState()
        } else {
            // Not registered yet, so the cached state may be stale: read it again.
            val context = LauncherApplication.getAppContext()
            mState = initState(context)
            mState
        }
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getNavState(context!!)
        super.onChange(selfChange)
        ConfigLogger.logValue(" onChange mState = ", mState, "", TAG)
    }

    override fun register(context: Context, userId: Int, notifyForDescendants: Boolean) {
        register(context, userId, notifyForDescendants) {
            isRegisted = true
            onChange(false)
            ConfigLogger.logValue(" onRegisted mState = ", mState, "", TAG)
        }
    }

    private companion object {
        private const val TAG = "NavStateObserver"
    }
}
