/*
 * Does the same lookup as the new-layout option, but for
 * is_support_tablet_drawer_new_layout_upgrade. The two flags are separate resources and can
 * differ, and a null Resources gives false.
 */
package com.android.common.config

import com.android.common.LauncherApplication
import com.android.launcher3.R

internal object FeatureOptionIsSupportNewTabletLayoutUpgrade : () -> Boolean{
    override fun invoke(): Boolean {
        return LauncherApplication.getAppContext().resources?.getBoolean(R.bool.is_support_tablet_drawer_new_layout_upgrade) ?: false
    }
}
