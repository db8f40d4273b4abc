/*
 * Turns on the icon fall animation by committing true under "sp_key_icon_fallen_switch", then puts
 * one reply string into the Bundle as both the displayed text and the spoken text.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.R

/**
 * 打开「应用图标掉落动画」
 */
class DealLauncherIconFallenOpener(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        LauncherSharedPrefs.putBooleanCommit(context, "sp_key_icon_fallen_switch", true)
        bundle.putString("apiproxy_biz_text", context.getString(R.string.launcher_icon_fallen_open))
        bundle.putString("apiproxy_biz_tts", context.getString(R.string.launcher_icon_fallen_open))
    }
}
