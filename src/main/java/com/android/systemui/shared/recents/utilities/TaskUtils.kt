/*
 * Tells whether a task is shown as a flexible floating window. It checks the device feature flag,
 * which is read once and cached, before querying the window state.
 */
package com.android.systemui.shared.recents.utilities

import android.app.TaskInfo
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.flexiblewindow.FlexibleWindowManager
import kotlin.jvm.JvmStatic

object TaskUtils {

    @JvmStatic
    fun isFlexibleFloatingWindow(taskInfo: TaskInfo?): Boolean {
        if (null == taskInfo) {
            return false
        }
        if (!isSupportFlexibleFloatingWindow) {
            return false
        }
        // Only a state equal to 1 counts; a null task or an unsupported device returns false
        // before this query.
        return 1 == FlexibleWindowManager.getInstance().getFlexibleWindowState(taskInfo)
    }

    /**
     * Queried on first use and cached for the process lifetime.
     */
    private val isSupportFlexibleFloatingWindow: Boolean by lazy {
        OplusFeatureConfigManager.getInstance()
            .hasFeature(OPLUS_FEATURE_FLEXIBLE_FREEFORM_SUPPORT)
    }

    private const val OPLUS_FEATURE_FLEXIBLE_FREEFORM_SUPPORT =
        "oplus.software.flexible_freeform.support"
}
