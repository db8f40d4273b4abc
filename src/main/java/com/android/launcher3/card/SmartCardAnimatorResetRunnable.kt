/*
 * Runs the given card view's mResetDrawPicFlagForCache when it is executed.
 */
package com.android.launcher3.card

internal class SmartCardAnimatorResetRunnable  (private val engineCardView: EngineCardView) :Runnable {
    override fun run() {
        engineCardView.mResetDrawPicFlagForCache.run()
    }

}
