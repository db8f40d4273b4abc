/*
 * Runnable wrapper that forwards each run call to the onEnd runnable passed at construction.
 */
package com.android.quickstep.views

class OnEndRunnable constructor(private val onEnd: Runnable) :
    Runnable {
    override fun run() {
        onEnd.run()
    }
}
