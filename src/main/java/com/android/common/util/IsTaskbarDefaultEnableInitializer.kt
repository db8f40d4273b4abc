package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * taskbar是否默认开启
 */
internal val IsTaskbarDefaultEnableInitializer: () -> Boolean = {
    ! AppFeatureProviderUtils.isFeatureSupport(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.TASKBAR_DEFAULT_DISABLE"
    )
}
