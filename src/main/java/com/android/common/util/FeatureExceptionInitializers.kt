/*
 * Three lambdas that each read a string list from the app feature provider under their own key,
 * through the shared content resolver.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

// The exception lists of the carrier package lists: entries a carrier keeps out of the list.

internal val ShortcutHiddenPackagesExceptionInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.exception_shortcut_hidden_packages"
    )
}

/**
 * Each call of these lambdas queries the provider again; nothing in this file keeps the result.
 */
internal val PackagesToHideExceptionInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.exception_packages_to_hide"
    )
}

internal val PackagesNoAppMonoIconExceptionInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.exception_packages_no_app_mono_icon"
    )
}
