/*
 * Runs each message on the given looper's thread and routes it by its what code to the carousel
 * view; any other code is ignored.
 */
package garsatia.appplugin.groupcard.widget

import android.os.Handler
import android.os.Looper
import android.os.Message

/** Runs the carousel's delayed hides (1001 background, 1002 indicator) and animations (10001). */
class IndicatorHandler(private val view: IndicatorCarouselView, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1001 -> view.fadeOutBlurBackground(true)
            1002 -> view.hideIndicator(immediateHide = true, forceHide = false)
            10001 -> view.carouselAnimator.executeAnimation()
        }
    }
}
