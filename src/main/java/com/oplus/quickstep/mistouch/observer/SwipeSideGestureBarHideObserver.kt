/*
 * Tracks a settings value that says whether the side gesture bar is hidden, and tells a listener
 * when it changes. update(true) or update(false) registers or unregisters through the base
 * observer, using the app context from MistouchTracker; when that context is null, the call does
 * nothing. The mRegisted flag makes a repeated register or unregister a no-op. On each change,
 * onChange rereads the bar type into mState, passes isHide() to the optional action callback, and
 * then hands off to the base class.
 */
package com.oplus.quickstep.mistouch.observer

import android.content.Context
import android.net.Uri
import android.os.UserHandle
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.observers.OplusAbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy
import com.oplus.quickstep.mistouch.MistouchTracker

class SwipeSideGestureBarHideObserver : OplusAbstractObserver() {

    /**
     * Set before delegating in register and cleared before delegating in unregister, so only the
     * first of repeated calls with the same direction reaches the base observer.
     */
    private var mRegisted = false
    internal var isHide: Boolean = false
    /**
     * Called from onChange with the refreshed hidden state; while it is null, changes still update
     * mState but nobody is notified.
     */
    var action: ((isHide: Boolean) -> Unit)? = null

    private companion object {
        private const val TAG = "LMistouchSwipeSideGestureBarHideObserver"
    }

    override fun initState(context: Context): Int {
        // Reads the current bar type through NavigationSettingsValueProxy, the same source that
        // onChange uses to refresh mState.
        return NavigationSettingsValueProxy.getSwipeSideGestureBarType(context)
    }

    override fun getKey(): String {
        return "gesture_side_hide_bar_prevention_enable"
    }

    override fun getUri(context: Context): Uri {
        // The observed Uri is built by AbstractObserver.toSecureUri() from the key returned by
        // getKey(), so changing that key changes which setting is watched.
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    fun update(register: Boolean) {
        // Without an application context, neither branch runs and mRegisted keeps its previous
        // value.
        val context = MistouchTracker.appContext ?: return
        if (register) {
            register(context)
        } else {
            unregister(context)
        }
    }

    private fun register(context: Context) {
        if (mRegisted) {
            return
        }
        mRegisted = true
        LogUtils.d("", TAG, "register()")
        register(context, UserHandle.myUserId(), false)
    }

    override fun unregister(context: Context) {
        if (!mRegisted) {
            return
        }
        mRegisted = false
        LogUtils.d("", TAG, "unregister(), state=${mState}")
        super.unregister(context)
    }

    override fun onChange(selfChange: Boolean) {
        // If the base observer holds no context, the method returns before mState is refreshed,
        // the callback is not run and super.onChange is skipped.
        val context = this.context ?: return
        mState = NavigationSettingsValueProxy.getSwipeSideGestureBarType(context)
        // mState is refreshed first so the callback and the log line both see the new value.
        action?.invoke(isHide())
        LogUtils.d("", TAG, "onChange(), isHide=${isHide()}")
        super.onChange(selfChange)
    }

    // A side gesture bar type of 1 means the bar is hidden.
    fun isHide(): Boolean {
        return mState == 1
    }
}
