/*
 * Hides the assistant screen's surface when another app closes, by setting the matching target's
 * leash to alpha 0.
 */
package com.oplus.quickstep.anim

import android.view.View

import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier

class QuickSearchBoxAnim {
        fun startHideAssistantScreen(runningTaskTarget: RemoteAnimationTargets?, hideSurfaceView: View, closingPkg: String) {
            runningTaskTarget?.run {
                // The package comes from the base intent's component, or from the base activity if
                // that is null; nothing is hidden when the closing package is the assistant screen
                // itself.
                runningTaskTarget.unfilteredApps?.find {
                    val packageName =
                        it?.taskInfo?.baseIntent?.component?.packageName ?: it?.taskInfo?.baseActivity?.packageName
                    packageName == "com.coloros.assistantscreen" &&
                            closingPkg != "com.coloros.assistantscreen"
                }
            }?.apply {
                // The applier is bound to hideSurfaceView, so the alpha change is scheduled with
                // that view rather than applied at once.
                val surfaceTransactionApplier = SurfaceTransactionApplier(hideSurfaceView)

                surfaceTransactionApplier.scheduleApply(
                    SurfaceTransaction().apply {
                        forSurface(leash).setAlpha(0f)
                    }
                )
            }
        }
    }
