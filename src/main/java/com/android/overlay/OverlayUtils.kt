/*
 * Decides which assistant screen is selected and which shelf entry points apply, from
 * FeatureOption flags and OverlayProxy.getAssistScreenType(), where 1 is read as the shelf
 * assistant and 2 as Google.
 */
package com.android.overlay

import com.android.common.config.FeatureOption

object OverlayUtils {
    @JvmStatic
    fun isSupportAssistantSwipeUp(): Boolean {
        // `&&` binds tighter than `||`, so this is true for swipe-up support on a non-Exp build,
        // or on an Exp build with shelf assistant support and type 1.
        return FeatureOption.sIsSupportAssistantSwipeUp && !FeatureOption.isExp || FeatureOption.isExp && FeatureOption.sSupportShelfAssistant && OverlayProxy.getAssistScreenType() == 1
    }

    @JvmStatic
    fun selectedGoogleAssistantScreen(): Boolean {
        return FeatureOption.isSupportGoogleAssistant() && (OverlayProxy.getAssistScreenType() == 2)
    }

    @JvmStatic
    fun selectedShelfAssistantScreen(): Boolean {
        if (FeatureOption.isExp && FeatureOption.sSupportShelfAssistant && OverlayProxy.getAssistScreenType() == 1) {
            return true
        }
        return false
    }

    @JvmStatic
    fun shouldShowSwipeDownShelfItem(): Boolean {
        if (!FeatureOption.sIsShelfSupport) {
            return false
        }
        if (FeatureOption.isSupportRealmeHiAssistant) {
            return true
        }
        // This is true when the shelf assistant is unsupported, or when it is not enabled and type
        // is 2. For example, supported with the enable flag false and type 2 gives true.
        return !FeatureOption.sSupportShelfAssistant || !FeatureOption.sSupportAndEnableShelfAssistant && OverlayProxy.getAssistScreenType() == 2
    }

    @JvmStatic
    fun supportShelfAssistantScreen(): Boolean {
        if (!FeatureOption.sIsShelfSupport) {
            return false
        }
        return FeatureOption.sSupportShelfAssistant && (FeatureOption.sSupportAndEnableShelfAssistant || OverlayProxy.getAssistScreenType() == 1)
    }
}
