/*
 * Declares the per-state check of whether a touch event counts as an icon click.
 */
package com.android.launcher.monitor.event.click.state

import android.view.MotionEvent
import com.android.launcher3.Launcher

interface LauncherStateHandler {

    fun isClickIcon(launcher: Launcher, event: MotionEvent): Boolean
}
