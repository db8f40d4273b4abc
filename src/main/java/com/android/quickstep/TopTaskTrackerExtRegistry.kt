/*
 * Registers exactly one ITopTaskTrackerExt implementation with ExtRegistry each time registerObj
 * runs, choosing it from device feature checks.
 */
package com.android.quickstep

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal

object TopTaskTrackerExtRegistry {

    @JvmStatic
    fun registerObj() {

        val isFlip = AppFeatureUtils.isFlipDevice()

        // With full-device support, the flip and device-state checks pick the class: both give
        // FlipState, flip alone gives FlipOnly, device state alone gives StateOnly and neither
        // gives Default.
        if (PocketStudioLocal.isFullDeviceSupportPS()) {
            val isDeviceStateSupport = PocketStudioLocal.isDeviceStateSupport()
            if (isDeviceStateSupport && isFlip) {
                ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtFlipStateImpl())

            } else if (!isDeviceStateSupport && isFlip) {
                ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtFlipOnlyImpl())

            } else if (isDeviceStateSupport) {
                ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtStateOnlyImpl())

            } else {
                ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtDefaultImpl())
            }

        } else if (AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) {
            // Without full-device support, fold screens and tablets get StateOnly whether or not
            // the device is a flip.
            ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtStateOnlyImpl())

        } else {
            // The remaining devices are chosen by the flip check alone.
            if (isFlip) {
                ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtFlipOnlyImpl())
            } else {
                ExtRegistry.registerObj(ITopTaskTrackerExt::class.java, TopTaskTrackerExtDefaultImpl())
            }
        }
    }
}
