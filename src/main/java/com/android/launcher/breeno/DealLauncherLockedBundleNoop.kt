/*
 * Bundle handler that accepts a Bundle and returns without reading or writing it.
 */
package com.android.launcher.breeno

import android.os.Bundle

object DealLauncherLockedBundleNoop : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        return Unit
    }
}
