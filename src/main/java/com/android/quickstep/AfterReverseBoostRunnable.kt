/*
 * Triggers a CPU launch boost through LauncherBooster each time it runs.
 */
package com.android.quickstep

import com.oplus.basecommon.util.LauncherBooster

object AfterReverseBoostRunnable : Runnable {
    override fun run() {
        LauncherBooster.cpu.launchBoost()
    }
}
