/*
 * Returns the new-tablet, non-compact docker option by calling UiConfig.isErhai() on every
 * invocation.
 */
package com.android.common.config

import com.android.launcher.UiConfig

internal object FeatureOptionIsNewTabletNotCompactDocker : () -> Boolean {
    override fun invoke(): Boolean {
        return UiConfig.isErhai()
    }
}
