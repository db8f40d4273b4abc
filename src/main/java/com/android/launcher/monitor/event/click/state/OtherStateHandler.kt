/*
 * Handler for every launcher state without icon hit-testing: no event ever counts as an icon
 * click.
 */
package com.android.launcher.monitor.event.click.state

import android.view.MotionEvent
import com.android.launcher3.Launcher

internal class OtherStateHandler : LauncherStateHandler {

    override fun isClickIcon(launcher: Launcher, event: MotionEvent) = false
}
