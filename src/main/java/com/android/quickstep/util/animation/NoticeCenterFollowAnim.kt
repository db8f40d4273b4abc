/*
 * Scales the drag layer between 1 and 0.95 as a pull-down progress moves from 0 to 1, through one
 * spring animation that is created lazily and then retargeted on each progress update. onProgress
 * stores the latest progress and moves the spring's final position. prepareAnimIfNeeded builds the
 * spring only when the previous progress was at a rest value of 0 or 1. The spring's end listener
 * drops it on cancel, or once progress has settled at 0 or 1. stopNoticeCenterAnimOnPause cancels
 * the spring and snaps the scale back to 1.
 */
package com.android.quickstep.util.animation

import com.android.launcher3.Launcher
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils

/**
 * Notification bar to follow the animation
 */
class NoticeCenterFollowAnim(private var launcher: Launcher) {
    private var dragLayer: OplusDragLayer

    /** The animation of notice center when pull down */
    private var mNoticeCenterFollowAnim: SpringAnimation? = null
    private var mNoticeCenterProgress: Float = 0f

    init {
        dragLayer = launcher.getDragLayer()
    }

    fun onProgress(progress: Float) {
        if (progress == 0f || progress == 1f) {
            androidx.fragment.app.ValueDebugLogs.logFloat("Notice center follow, progress: ", progress, TAG)
        }
        // While the workspace is going to sleep at full scale, only the progress is recorded, so
        // the next call still compares against it.
        if(launcher.workspace.workspaceTouchListener.goToSleep
            && dragLayer.scaleX == 1f){
            LogUtils.i(TAG,"iconPaperZoom, going to sleep, skip zoom!")
            mNoticeCenterProgress = progress
            return
        }
        prepareAnimIfNeeded(progress)
        mNoticeCenterProgress = progress
        // mapRange gives 1 + (0.95 - 1) * progress, so a progress of 0.5 targets a scale of 0.975.
        mNoticeCenterFollowAnim?.let { anim ->
            anim.animateToFinalPosition(
                Utilities.mapRange(progress, 1.0f, MIN_SCALE)
            )
        }
    }

    private fun prepareAnimIfNeeded(progress: Float) {
        // mNoticeCenterProgress still holds the previous call's value here, because onProgress
        // updates it only after this returns.
        if (progress == mNoticeCenterProgress) {
            androidx.fragment.app.ValueDebugLogs.logFloat("Ignore change as same progress, progress: ", progress, TAG)
            return
        }
        if (mNoticeCenterFollowAnim != null) {
            return
        }
        if (mNoticeCenterProgress == 0f || mNoticeCenterProgress == 1f) {
            // If progress jumps past 0.8 from rest, the spring starts already at MIN_SCALE rather
            // than from the current scale.
            val start: Float = if (progress > .8f) {
                MIN_SCALE
            } else {
                dragLayer.scaleX
            }
            mNoticeCenterFollowAnim = dragLayer.animationImpl
                .createScaleSpringAnim(
                    AnimInfo(
                        start,
                        MIN_SCALE
                    ).setSceneFlag(32)
                )
            mNoticeCenterFollowAnim!!.addEndListener { _, canceled, _, _ ->
                if (canceled) {
                    LogUtils.i(TAG, "Notice center anim cancel")
                    mNoticeCenterFollowAnim = null
                    return@addEndListener
                }
                // A normal end in mid-progress keeps the spring, so later onProgress calls can
                // retarget it.
                val noticeProgress = mNoticeCenterProgress
                if (noticeProgress == 0f || noticeProgress == 1f) {
                    LogUtils.i(TAG, "Notice center anim end")
                    mNoticeCenterFollowAnim = null
                }
            }
        }
    }

    /**
     * Stop animation and reset the progress of drag layer when the activity pauses
     */
    fun stopNoticeCenterAnimOnPause() {
        if (mNoticeCenterFollowAnim?.isRunning == true) {
            mNoticeCenterFollowAnim?.cancel()
        }
        if (mNoticeCenterProgress > 0) {
            LogUtils.d(TAG, "Reset drag layer on pause")
            val aniImpl = dragLayer.animationImpl
            aniImpl.setScaleWithoutAnim(1f)
            mNoticeCenterProgress = 0f
        }
    }

    companion object {
        // min 95%
        private const val MIN_SCALE = 0.95f
        private const val TAG = "NoticeCenterFollowAnim"
    }
}
