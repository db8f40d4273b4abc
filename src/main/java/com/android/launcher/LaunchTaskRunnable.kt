/*
 * Wraps one recents-view action in a Runnable so it can be posted as a frame callback, with the id
 * chosen at construction selecting which action runs.
 */
package com.android.launcher

import com.android.quickstep.views.RecentsView

/**
 * A frame callback of a task animation on [recentsView], picked by [id]: 8 updates the curve
 * properties of the cards while neighbours slide into a dismissed task's place.
 */
class LaunchTaskRunnable(private val recentsView: RecentsView<*, *>, private val id: Int) : Runnable {
    override fun run() {
        // Any id other than 8 makes run() do nothing.
        when (id) {
            8 -> recentsView.currentDelegate().updateCurveProperties()
        }
    }
}
