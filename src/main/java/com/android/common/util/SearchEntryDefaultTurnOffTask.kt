/*
 * Re-initialises the enable state of the workspace page indicator's entry. Nothing happens if the
 * app state, launcher, workspace or entry is absent. A non-null indicator must be an
 * OplusPageIndicator, or the cast throws.
 */
package com.android.common.util

import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState

object SearchEntryDefaultTurnOffTask : Runnable {
    override fun run() {
        val indicatorEntry = (LauncherAppState.getInstanceNoCreate()?.model?.launcher?.workspace?.pageIndicator
                as OplusPageIndicator?)?.indicatorEntry
        if (indicatorEntry != null) {
            indicatorEntry.reInitEnableState()
        }
    }
}
