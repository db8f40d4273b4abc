/*
 * Answers whether docker expand is disabled, by asking AppFeatureChecker for the
 * docker_expand_disabled launcher feature key.
 */
package com.android.common.util

internal object AppFeatureUtilsIsDockerExpandDisabled : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "com.android.launcher.docker_expand_disabled",
        )
}
