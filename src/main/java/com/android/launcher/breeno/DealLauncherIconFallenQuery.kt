/*
 * Answers a query about the icon fall animation by putting one fixed reply string into the Bundle
 * as both text and speech, without reading the switch state.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher3.R

/**
 * 查询「应用图标掉落动画」
 */
class DealLauncherIconFallenQuery(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        bundle.putString("apiproxy_biz_text", context.getString(R.string.launcher_icon_fallen_query))
        bundle.putString("apiproxy_biz_tts", context.getString(R.string.launcher_icon_fallen_query))
    }
}
