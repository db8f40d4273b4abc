/*
 * Computes, off the main thread, whether text can transfer color once the probe TextView has been
 * laid out, and stores the answer in the manager's mIsTextCanTransferColor. The cleanup then
 * returns to the main thread. There the listener detaches itself and the probe view is removed
 * from the drag layer, so the check runs for only one layout pass.
 */
package com.android.launcher.wallpaper

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

private class CalculateTextViewColorGlobalLayoutListener(
    val manager: LauncherBitmapManager,
    val textViewColorCalculate: TextView,
    val launcher: Launcher,
    val dragLayer: ViewGroup,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The check runs on the pool thread, not inside the layout callback itself.
        Executors.THREAD_POOL_EXECUTOR.execute {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "LauncherBitmapManager",
                    "onGlobalLayoutListener: " + this.hashCode() + " mIsTextCanTransferColor="
                            + manager.mIsTextCanTransferColor + " : " + textViewColorCalculate.width + " : " + textViewColorCalculate.height
                )
            }
            manager.mIsTextCanTransferColor = manager.isTextCanTransferColor(launcher, textViewColorCalculate)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherBitmapManager", "view add to launcher, mIsTextCanTransferColor = " + manager.mIsTextCanTransferColor)
            }
            // Changes to the view tree must happen on the main thread. Inside these lambdas 'this'
            // is still the listener, so it unregisters itself.
            Executors.MAIN_EXECUTOR.execute {
                if (dragLayer.viewTreeObserver.isAlive) {
                    dragLayer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                dragLayer.removeView(textViewColorCalculate)
                manager.mIsPendingRefreshCanTransferTextColor = false
            }
        }
    }
}
