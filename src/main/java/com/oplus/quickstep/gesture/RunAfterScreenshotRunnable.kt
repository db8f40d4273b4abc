/*
 * Wraps a Kotlin lambda as a Runnable that invokes it.
 */
package com.oplus.quickstep.gesture

class RunAfterScreenshotRunnable(val action: () -> Unit): Runnable {
    override fun run() {
        action.invoke()
    }
}
