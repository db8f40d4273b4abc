/*
 * Keeps a cached copy of the global string setting named by getKey, reading it when the observer
 * is initialised, again on every change notification, and lazily on first read if nothing is
 * cached yet, and hands callers a non-null string.
 */
package com.android.launcher3.capsule

import android.content.Context
import android.net.Uri
import android.util.Log

import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.observers.OplusAbstractObserver

class CapsuleBannerNotificationForbiddenObserver : OplusAbstractObserver() {
    private var forbiddenList: String? = null

    override fun getKey(): String {
        return "disallow_hun_pkg_list"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toGlobalUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        updateForbiddenList()
        return 1
    }

    /**
     * The cache is refreshed and logged before super.onChange runs, so anything reached from the
     * superclass already reads the new list.
     */
    override fun onChange(selfChange: Boolean) {
        updateForbiddenList()
        Log.d(TAG, "onChange:$forbiddenList")
        super.onChange(selfChange)
    }

    private fun updateForbiddenList() {
        forbiddenList = AbsSettingsValueProxy.getGlobalStringValue(
            context!!, getKey(), ""
        )
    }

    /**
     * Loads the setting if nothing is cached yet; an unset value comes back as an empty string
     * rather than null.
     */
    fun getForbiddenList(): String {
        return if (forbiddenList == null) {
            updateForbiddenList()
            forbiddenList ?: ""
        } else {
            forbiddenList ?: ""
        }
    }

    companion object {
        private const val DISALLOW_HUN_PKG_LIST = "disallow_hun_pkg_list"

        private const val TAG = "CapsuleBannerNotificationForbiddenObserver"
    }
}
