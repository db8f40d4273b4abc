/*
 * Tracks the secure setting navbar_gesture_visibility, reading it through
 * NavigationSettingsValueProxy at registration and on every change. Each new value is logged, and
 * the base class is notified afterwards. getNavBarGestureVisibility returns the raw cached value
 * unchanged, so it is -1 until the observer has loaded the setting.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class NaviBarGestureObserver : OplusAbstractObserver() {

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun getKey(): String = "navbar_gesture_visibility"

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getNaviBarGestureVisibility(context!!)
        ConfigLogUtils.logValue(mState, "onChange: mState = ", TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getNaviBarGestureVisibility(context)
    }

    fun getNavBarGestureVisibility(): Int = mState

    companion object {
        private const val TAG = "NaviBarGestureObserver"
    }
}
