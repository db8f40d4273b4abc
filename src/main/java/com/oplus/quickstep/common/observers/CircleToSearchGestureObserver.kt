/*
 * Observes the secure circle_to_search_enable_navi setting and stores its raw value in mState. It
 * derives the enabled flag through NavigationSettingsValueProxy both for queries and for the base
 * notification.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class CircleToSearchGestureObserver : OplusAbstractObserver() {
    override fun getKey(): String = "circle_to_search_enable_navi"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        mState = NavigationSettingsValueProxy.getCircleToSearchGestureState(context)
        // The enabled result, not the incoming selfChange, is what reaches super.onChange.
        super.onChange(NavigationSettingsValueProxy.isCircleToSearchGestureEnable(mState))
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getCircleToSearchGestureState(context)
    }

    /**
     * Reads the cached mState, so the answer reflects the last init or change.
     */
    fun isCircleToSearchGestureEnable(): Boolean =
        NavigationSettingsValueProxy.isCircleToSearchGestureEnable(mState)
}
