package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 不使用应用单色图标的包名列表
 */
internal val PackagesNoAppMonoIconInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.packages_no_app_mono_icon"
    )
}
