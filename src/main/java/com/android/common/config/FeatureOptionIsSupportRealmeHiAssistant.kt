/*
 * True when hiassistantEnable is set or the overlay is not disabled, and OverlayUtils also
 * confirms support for the app context. If the overlay is disabled and hiassistantEnable is false,
 * the result is false and OverlayUtils is not called.
 */
package com.android.common.config

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.oplus.leftscreen.OverlayUtils

internal object FeatureOptionIsSupportRealmeHiAssistant : () -> Boolean {
    override fun invoke(): Boolean {
        return ((AppFeatureUtils.hiassistantEnable || !AppFeatureUtils.isOverlayDisabled()) && OverlayUtils.isSupportRealmeHiAssistant(LauncherApplication.getAppContext()))
    }
}
