package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 默认固定在指定格子的图标
 */
internal val PlaceAppsInSpecificGridInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.place_in_specific_grid_position"
    )
}
