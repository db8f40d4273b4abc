/*
 * A static entry point that cannot be instantiated. It gives the side guide package one call that
 * hands straight over to the care mode layout's page call, and it keeps no state.
 */
package com.android.launcher.guide.side;

import com.android.launcher.settings.CareModeSimpleLayoutCompat;

/** Shows the care mode introduction that waited for the side gesture guide to end. */
final class CareModeGuideController {

    private CareModeGuideController() {
    }

    /** Posts the introduction; it is skipped when it was shown already or the launcher is gone. */
    static void postCeremonyFlowIfNeed() {
        CareModeSimpleLayoutCompat.callCareModePage();
    }
}
