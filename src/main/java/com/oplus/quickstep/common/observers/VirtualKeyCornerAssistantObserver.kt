/*
 * Caches a secure setting in mState, read through getCornerAssistantForCircleToSearch. Both
 * isCornerAssistantEnable and onChange map that integer through
 * isCornerAssistantForCircleToSearch.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class VirtualKeyCornerAssistantObserver : OplusAbstractObserver() {
    /**
     * VirtualKeyStateCornerAssistantObserver watches this same key but reads and interprets it
     * through different proxy methods.
     */
    override fun getKey(): String = "circle_to_search_corner_assist_enable"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = NavigationSettingsValueProxy.getCornerAssistantForCircleToSearch(context)

    fun isCornerAssistantEnable(): Boolean = NavigationSettingsValueProxy.isCornerAssistantForCircleToSearch(mState)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply {
            mState = NavigationSettingsValueProxy.getCornerAssistantForCircleToSearch(this)
            // The boolean derived from the new state replaces selfChange as the superclass
            // argument.
            super.onChange(NavigationSettingsValueProxy.isCornerAssistantForCircleToSearch(mState))
        }
    }
}
