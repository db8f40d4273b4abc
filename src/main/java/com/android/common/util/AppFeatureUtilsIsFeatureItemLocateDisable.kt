/*
 * Answers whether item locating is disabled, by asking AppFeatureChecker for the
 * item_locate_disable launcher feature key.
 */
package com.android.common.util

internal object AppFeatureUtilsIsFeatureItemLocateDisable : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "com.android.launcher.item_locate_disable",
        )
}
