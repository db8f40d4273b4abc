/*
 * Reads the boolean resource is_support_tablet_drawer_new_layout through the application context.
 * A null Resources gives false through the elvis operator instead of an exception.
 */
package com.android.common.config

import com.android.common.LauncherApplication
import com.android.launcher3.R

internal object FeatureOptionIsSupportNewTabletLayout : () -> Boolean{
    override fun invoke(): Boolean {
        return LauncherApplication.getAppContext().resources?.getBoolean(R.bool.is_support_tablet_drawer_new_layout) ?: false
    }
}
