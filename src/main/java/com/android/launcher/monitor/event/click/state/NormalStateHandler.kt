/*
 * In the normal state, checks for icon clicks among the shortcuts and widgets of the cell layout
 * that NoresponFeatureHelper finds for the event.
 */
package com.android.launcher.monitor.event.click.state

import android.view.MotionEvent
import com.android.launcher3.Launcher
import com.oplus.quickstep.utils.noresoponsemonitor.NoresponFeatureHelper

internal class NormalStateHandler : BaseIconClickHandler() {

    override fun isClickIcon(launcher: Launcher, event: MotionEvent): Boolean {
        // When no cell layout is found, the let is skipped and null == true is false, so the
        // method returns false.
        return NoresponFeatureHelper.getInstance().getCellLayout(launcher, event)?.let { cellLayout ->
            isEffectiveIconClicks(launcher, cellLayout.shortcutsAndWidgets, event)
        } == true
    }
}
