/*
 * A Runnable that passes its view and future to BitmapUtils.runAndResetView, with null as the
 * first argument.
 */
package com.android.launcher.locateaction

import android.view.View
import com.oplus.basecommon.util.BitmapUtils
import java.util.concurrent.CompletableFuture

/**
 * Resets the view before it is drawn into a bitmap.
 */
class CountScaleListener(private val view: View, private val future: CompletableFuture<Void>) : Runnable {
    override fun run() = BitmapUtils.runAndResetView(null, view, future)
}
