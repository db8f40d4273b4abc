/*
 * On fold-screen devices only, registers the fold-screen RotationTouchHelper extension class and a
 * RotationTouchHelperExtNoOp object with ExtRegistry. On other devices both calls do nothing.
 */
package com.android.quickstep

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry

object RotationTouchHelperExtRegistry {
    @JvmStatic
    fun registerExt() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(
                IRotationTouchHelperExt::class.java,
                RotationTouchHelperExtFoldScreenImpl::class.java
            )
        }
    }

    @JvmStatic
    fun registerObj() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(IRotationTouchHelperExt::class.java, RotationTouchHelperExtNoOp())
        }
    }
}
