/*
 * Calls handleDraw once, on the watched view's first draw, then marks itself destroyed and posts
 * its removal, because the ViewTreeObserver rejects removal from inside a draw dispatch;
 * isDestroyed blocks draws that arrive before the posted removal runs.
 */
package com.oplus.basecommon.util

import android.view.View
import android.view.ViewTreeObserver

abstract class SingleOnDrawListener(private val beMonitoredView: View) : ViewTreeObserver.OnDrawListener {
    var isDestroyed: Boolean = false
        private set

    private fun removeListener() {
        beMonitoredView.post {
            beMonitoredView.viewTreeObserver.removeOnDrawListener(this)
        }
    }

    abstract fun handleDraw(view: View)

    fun destroyListen() {
        isDestroyed = true
        removeListener()
    }

    override fun onDraw() {
        if (!isDestroyed) {
            handleDraw(beMonitoredView)
        }
        destroyListen()
    }
}
