/*
 * Handles a slide-down request keyed by the action string and writes the reply into the passed
 * Bundle. An empty action only lists the choices around the type from SlideDownTypeHelper. Each of
 * the two named actions stores its type code in shared preferences, rebuilds the list around that
 * code and returns the new type's display string. Any other action sets code 500 and returns
 * currentType.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher3.R

class SlideDownTypeAction(
    private val action: String?,
    private val context: Context,
    private val dynamicTypeProvider: LauncherBreenoProvider,
    private val currentType: String
) : (Bundle) -> String {
    override fun invoke(bundle: Bundle): String {
        // when compares action with equals, so a null action falls to else.
        when (action) {
            "" -> {
                // Empty action is a query: nothing is stored, and the unchanged currentType is
                // returned.
                val list = dynamicTypeProvider.buildSlideDownList(SlideDownTypeHelper.getSlideDownTypeWithCheck(context))
                val title = context.getString(R.string.launcher_slide_down_tips)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, list, title, "set_launcher_slide_down")
                return currentType
            }
            "全局搜索" -> {
                val globalSearch = 5
                // Simple mode and normal mode keep separate stored values, and the key follows the
                // mode at the moment of the call.
                val key = if (LauncherModeManager.getInstance().isInSimpleMode) "launcher_slide_down_type_simple" else "launcher_slide_down_type"
                // The code is committed before the reply is built, and the list is built from the
                // same value 5 passed directly, not read back from storage.
                LauncherSharedPrefs.putIntCommit(context, key, globalSearch)
                val list = dynamicTypeProvider.buildSlideDownList(globalSearch)
                val title = context.getString(R.string.launcher_slide_down_search)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, list, title, "set_launcher_slide_down")
                return context.getString(R.string.search_global)
            }
            "通知中心" -> {
                val notificationAndControl = 6
                val key = if (LauncherModeManager.getInstance().isInSimpleMode) "launcher_slide_down_type_simple" else "launcher_slide_down_type"
                // Same flow as the branch above, with code 6 instead of 5.
                LauncherSharedPrefs.putIntCommit(context, key, notificationAndControl)
                val list = dynamicTypeProvider.buildSlideDownList(notificationAndControl)
                val title = context.getString(R.string.launcher_slide_down_notice)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, list, title, "set_launcher_slide_down")
                // The returned text comes from a string resource, not from the action text.
                return context.getString(R.string.notification_and_control_center)
            }
            else -> {
                // Unrecognised action: report an error code and keep the current type
                bundle.putInt("apiproxy_biz_code", 500)
                return currentType
            }
        }
    }
}
