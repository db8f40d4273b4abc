/*
 * Follows the secure setting one_handed_mode_enabled but keeps its result in the
 * isOneHandedModeEnabled flag rather than in mState. Registration, through initState, and each
 * change both read the setting through OneHandedSettingsUtil for the context's content resolver
 * and user id.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.wm.shell.onehanded.OneHandedSettingsUtil
import com.oplus.quickstep.common.AbstractObserver

class OneHandedModeObserver : OplusAbstractObserver() {
    val oneHandedSettingsUtil = OneHandedSettingsUtil()

    /**
     * Java callers see this getter as isIsOneHandedModeEnabled.
     */
    @get:JvmName("isIsOneHandedModeEnabled")
    var isOneHandedModeEnabled = false
        private set

    override fun getKey(): String {
        return "one_handed_mode_enabled"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        return onStateChange(context)
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        isOneHandedModeEnabled = oneHandedSettingsUtil.getSettingsOneHandedModeEnabled(
            context!!.getContentResolver(), context!!.getUserId()
        )
    }

    private fun onStateChange(context: Context): Int {
        isOneHandedModeEnabled = oneHandedSettingsUtil.getSettingsOneHandedModeEnabled(
            context.contentResolver, context.userId
        )
        // mState is always 0 here; the real value lives in the flag.
        return 0
    }
}
