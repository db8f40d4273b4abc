package com.android.common.util

import com.android.common.LauncherApplication
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 是否支持taskbar
 */
internal val IsTaskbarSupportInitializer: () -> Boolean = {
    AppFeatureProviderUtils.isFeatureSupport(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.TASKBAR_ENABLE"
    ) || TaskbarSettingsConfig.get(LauncherApplication.getAppContext()).isSupportTaskbarDebug()
}
