/*
 * Decides whether a touch in the all-apps state hits an icon, using the apps view's active
 * recycler view as the container to search.
 */
package com.android.launcher.monitor.event.click.state

import android.view.MotionEvent
import com.android.launcher3.Launcher

internal class AllAppsStateHandler : BaseIconClickHandler() {

    override fun isClickIcon(launcher: Launcher, event: MotionEvent): Boolean {
        // A null appsView skips the let, and null == true is false, so the method returns false.
        return launcher.appsView?.let { container ->
            isEffectiveIconClicks(launcher, container.activeRecyclerView, event)
        } == true
    }
}
