/*
 * Shows at most one toast at a time: both public show overloads go through the synchronized
 * showIml, which cancels the toast kept in mToast before creating and showing a new one. A call
 * from a background thread blocks until the main thread has shown the toast.
 */
package com.oplus.uxicon.ui.util

import android.content.Context
import android.os.Looper
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.jvm.JvmStatic

object ToastUtil {

    private var mToast: Toast? = null

    @JvmStatic
    fun show(context: Context, msgId: Int, duration: Int = Toast.LENGTH_SHORT) {
        show(context, context.getString(msgId), duration)
    }

    @Synchronized
    private fun showIml(context: Context, msg: CharSequence, duration: Int) {
        // Cancelling first keeps rapid calls from queueing toasts behind each other.
        mToast?.cancel()
        mToast = Toast.makeText(context, msg, duration)
        mToast?.show()
    }

    @JvmStatic
    fun show(context: Context, msg: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIml(context, msg, duration)
        } else {
            // Off the main thread: wait until the toast has been shown on the main thread
            runBlocking(Dispatchers.Main) {
                showIml(context, msg, duration)
            }
        }
    }
}
