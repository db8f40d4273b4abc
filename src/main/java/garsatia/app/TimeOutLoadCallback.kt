/*
 * Puts a once-only gate in front of a host's OnLoadCallback. An AtomicBoolean picks the single
 * reported result across threads, and a main-looper Handler carries the timeout, which reports
 * through onError like any failure. The countdown starts only when startLoadCountDown is called,
 * not on construction.
 */
package garsatia.app

import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.concurrent.atomic.AtomicBoolean
import logging.PantanalLogger

/**
 * Passes a card's load result to the host once: the first of success, error or the timeout
 * (timeout ms after startLoadCountDown; none when timeout <= 0) wins, later ones are dropped.
 * Previews and first frames always pass.
 */
class TimeOutLoadCallback(private val tag: String, private val timeout: Int, private val callback: OnLoadCallback) : OnLoadCallback {
    private val reported = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Going through onError puts the timeout under the same once-only check; it runs on the main
     * thread.
     */
    private val timeoutTask = Runnable { onError(CODE_LOAD_TIMEOUT, "load time out after $timeout ms") }

    fun startLoadCountDown() {
        if (timeout > 0) handler.postDelayed(timeoutTask, timeout.toLong())
    }

    private fun report(): Boolean {
        // Removing the pending timeout first lets a result that arrives before the deadline cancel
        // it.
        handler.removeCallbacks(timeoutTask)
        // Exactly one caller can turn false to true, even when success and error race on different
        // threads.
        val first = reported.compareAndSet(false, true)
        if (!first) PantanalLogger.w("TimeOutLoadCallback", "$tag result already reported")
        return first
    }

    override fun onSuccess(view: View) {
        if (report()) callback.onSuccess(view)
    }

    override fun onError(code: Int, message: String) {
        if (report()) callback.onError(code, message)
    }

    override fun onPreview(view: View) = callback.onPreview(view)

    override fun onFirstFrame(view: View?) = callback.onFirstFrame(view)

    override fun onCardViewCreated(innerCard: Any, view: View, map: Map<String, Any>?) = callback.onCardViewCreated(innerCard, view, map)

    companion object {
        const val CODE_LOAD_TIMEOUT = -1
    }
}

/**
 * A top-level factory that gives the same object as the constructor; the countdown still has to be
 * started.
 */
fun createTimeOutLoadCallback(tag: String, timeout: Int, callback: OnLoadCallback) = TimeOutLoadCallback(tag, timeout, callback)
