/*
 * Zero-argument function object that returns whatever OplusLockManager.Companion.getInstance
 * yields on each invoke.
 */
package com.android.quickstep.views

import com.oplus.quickstep.applock.OplusLockManager

internal object OplusTaskViewLockManagerProvider : () -> OplusLockManager {

    override fun invoke(): OplusLockManager {
        return OplusLockManager.Companion.getInstance()
    }
}
