/*
 * Bundle handler whose invoke returns at once and leaves the passed Bundle untouched.
 */
package com.android.launcher.breeno

import android.os.Bundle

object DealLauncherSearchBundleNoop : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        return
    }
}
