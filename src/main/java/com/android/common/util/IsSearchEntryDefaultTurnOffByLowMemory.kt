/*
 * Returns true only when FeatureOption.isRLMExpDevice, isSupportMinimumMemory() and
 * BranchManager.isLowMemory() all hold; evaluation stops at the first false.
 */
package com.android.common.util

import com.android.common.config.FeatureOption
import com.android.launcher3.allapps.branch.BranchManager

object IsSearchEntryDefaultTurnOffByLowMemory : () -> Boolean {
    override fun invoke(): Boolean =
        FeatureOption.isRLMExpDevice && AppFeatureUtils.isSupportMinimumMemory() && BranchManager.isLowMemory()
}
