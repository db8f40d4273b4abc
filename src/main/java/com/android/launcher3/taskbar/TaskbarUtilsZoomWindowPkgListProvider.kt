/*
 * Exposes ZoomWindowChangeObserver.activeFlexibleApps as a no-argument function, so callers read
 * the observer's concurrent queue of flexible app entries on every call.
 */
package com.android.launcher3.taskbar

import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import java.util.concurrent.ConcurrentLinkedQueue

internal object ZoomWindowPkgListProvider : () -> ConcurrentLinkedQueue<ZoomWindowChangeObserver.FlexibleAppInfo> {
    override fun invoke(): ConcurrentLinkedQueue<ZoomWindowChangeObserver.FlexibleAppInfo> =
        ZoomWindowChangeObserver.activeFlexibleApps
}
