/*
 * Turns on the layout double-click lock by writing true both to the "is_double_click_lock"
 * preference and to the gesture setting, then fills the Bundle with a reply.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.R

/**
 * Enable the "Layout Double-Click Lock" in the Launcher.
 */
class DealLauncherDoubleLockedOpener(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        LauncherSharedPrefs.putBooleanCommit(context, "is_double_click_lock", true)
        LauncherSettingsUtils.setOplusCustomizeGestureDoubleTouchOffLauncher(true)
        // One string resource serves as both the displayed reply and the spoken reply, stored
        // under the two apiproxy keys.
        bundle.putString("apiproxy_biz_text", context.getString(R.string.double_click_locked_open))
        bundle.putString("apiproxy_biz_tts", context.getString(R.string.double_click_locked_open))
    }
}
