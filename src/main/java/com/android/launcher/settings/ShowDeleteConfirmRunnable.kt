package com.android.launcher.settings

import android.view.View
import com.oplus.basecommon.util.BitmapUtils
import java.util.concurrent.CompletableFuture

/**
 * Runs the caller's UI work, then resets the view before it is drawn into a bitmap.
 */
class ShowDeleteConfirmRunnable(
    private val uiOpts: Runnable?,
    private val view: View,
    private val future: CompletableFuture<Void>,
    private val kind: Int
) : Runnable {
    override fun run() = BitmapUtils.runAndResetView(uiOpts, view, future)
}
