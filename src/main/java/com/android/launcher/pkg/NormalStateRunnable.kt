/*
 * The state is checked again when the runnable runs, since the launcher may have left NORMAL after
 * the post. Views that are not group cards are ignored.
 */
package com.android.launcher.pkg

import android.view.View
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.card.groupcard.GroupCardView

/**
 * Posted by a group card that attaches while the launcher is already in NORMAL: it registered as a
 * state listener too late to hear that transition, so the NORMAL handling is applied here.
 */
class NormalStateRunnable(
    private val id: Int,
    private val launcher: Launcher,
    private val view: View
) : Runnable {
    override fun run() {
        if (launcher.isInState(LauncherState.NORMAL)) {
            (view as? GroupCardView)?.onStateTransitionComplete(LauncherState.NORMAL)
        }
    }
}
