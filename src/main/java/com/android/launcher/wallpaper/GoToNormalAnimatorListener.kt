/*
 * Runs a caller-supplied callback 250 ms after an animation ends, posting it to the launcher's
 * main-thread handler and logging the current thread and launcher state just before it runs.
 */
package com.android.launcher.wallpaper

import android.animation.Animator
import com.android.launcher3.Launcher
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.oplus.basecommon.log.LogUtils

class GoToNormalAnimatorListener(
    private val launcher: Launcher,
    private val callBack: () -> Unit
) : NullableAnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator) {
        val mainHandler = launcher.mainThreadHandler
        mainHandler.postDelayed({
            val thread = Thread.currentThread()
            val state = launcher.stateManager.state
            LogUtils.d(
                "LauncherBitmapManager",
                "gotoLauncherNormal, goToState, currentThread = $thread, getState = $state"
            )
            // This fires once for each end event, since every onAnimationEnd call posts its own
            // delayed run.
            callBack()
        }, 250L)
    }
}
