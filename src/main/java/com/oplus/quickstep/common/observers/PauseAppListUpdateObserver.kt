/*
 * Watches the global setting recents_anim_pkglist_update without ever reading the setting value.
 * initState always reports 1, and change handling is left to the base class.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver

class PauseAppListUpdateObserver : OplusAbstractObserver() {
    private companion object {
        private const val TAG = "PauseAppListUpdateObserver"
        private const val STATE_VALUE = 1
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toGlobalUri().apply(getKey())
    }

    override fun initState(context: Context): Int = STATE_VALUE

    override fun getKey(): String {
        return "recents_anim_pkglist_update"
    }
}
