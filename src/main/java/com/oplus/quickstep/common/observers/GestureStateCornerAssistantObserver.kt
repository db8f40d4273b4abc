/*
 * Tracks the secure setting circle_to_search_corner_assist_enable_navi and stores the raw state
 * read through NavigationSettingsValueProxy in mState. Each change re-reads it and passes the
 * proxy's enabled check, not selfChange, to the base class. isCornerAssistantEnable runs that same
 * check on the cached state, so both agree after every change.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class GestureStateCornerAssistantObserver : OplusAbstractObserver() {
    override fun getKey(): String {
        return "circle_to_search_corner_assist_enable_navi"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getCornerAssistantGestureState(context)
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getCornerAssistantGestureState(context!!)
        super.onChange(NavigationSettingsValueProxy.isCornerAssistantGestureState(mState))
    }

    fun isCornerAssistantEnable(): Boolean {
        return NavigationSettingsValueProxy.isCornerAssistantGestureState(mState)
    }
}
