/*
 * Decides whether new items are added to the workspace by default. The answer is true unless an
 * off switch is set, and that switch comes from the feature provider or from
 * AppFeatureUtils.isDefaultAddToWorkspaceOffCotaNonReboot.
 */
package com.android.common.util

import com.android.launcher3.allapps.branch.BranchManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsDefaultAddToWorkspace : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        // Either source can set the off switch; the second is read only when the provider lookup
        // returns false.
        val isDefaultAddToWorkspaceOff =
            AppFeatureProviderUtils.isFeatureSupport(
                instance.contentResolver,
                "com.android.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF",
            ) ||
                AppFeatureUtils.isDefaultAddToWorkspaceOffCotaNonReboot

        // With the off switch set, the result is true only when isRLMDevice and the BranchManager
        // channel check are both true; for example, off switch set, isRLMDevice true and channel
        // check false gives false.
        return if (!isDefaultAddToWorkspaceOff) true
        else instance.isRLMDevice && BranchManager.isVodafoneChannel
    }
}
