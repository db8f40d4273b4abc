/*
 * Watches the same secure key as VirtualKeyCornerAssistantObserver, but reads it with
 * getCornerAssistantVirtualKey and interprets it with isCornerAssistantVirtualKey, keeping the raw
 * value in mState.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class VirtualKeyStateCornerAssistantObserver : OplusAbstractObserver() {
    override fun getKey(): String = "circle_to_search_corner_assist_enable"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = NavigationSettingsValueProxy.getCornerAssistantVirtualKey(context)

    /**
     * Based on the cached mState, not a fresh read.
     */
    fun isCornerAssistantEnable(): Boolean = NavigationSettingsValueProxy.isCornerAssistantVirtualKey(mState)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply {
            mState = NavigationSettingsValueProxy.getCornerAssistantVirtualKey(this)
            // Passes the derived enable result, not selfChange, to the superclass after mState is
            // updated.
            super.onChange(NavigationSettingsValueProxy.isCornerAssistantVirtualKey(mState))
        }
    }
}
