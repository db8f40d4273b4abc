package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 某些应用点击是icon需要Toast
 */
internal val NeedToastAppInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.click_icon_toast_support_packages"
    )
}
