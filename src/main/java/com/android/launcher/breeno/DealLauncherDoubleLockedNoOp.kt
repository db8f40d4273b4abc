/*
 * Accepts a Bundle and does nothing with it when invoked.
 */
package com.android.launcher.breeno

import android.os.Bundle

/**
 * 无操作：不进行任何操作
 */
object DealLauncherDoubleLockedNoOp : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        // No operation
    }
}
