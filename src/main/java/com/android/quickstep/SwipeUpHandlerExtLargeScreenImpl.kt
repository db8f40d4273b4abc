/*
 * Large-screen variant of the Oplus swipe-up handler, holding only a log tag.
 */
package com.android.quickstep

open class SwipeUpHandlerExtLargeScreenImpl : SwipeUpHandlerExtOplusImpl() {
    companion object {
        private val TAG = SwipeUpHandlerExtLargeScreenImpl::class.java.simpleName
    }
}
