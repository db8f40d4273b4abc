/*
 * Fades the launcher's root view from transparent to opaque when the fold configuration changes.
 * start builds a fresh animator and adds a listener that makes the root visible and opens an async
 * trace on start, then closes the trace on end. The alpha animator's own listeners set the root
 * alpha each frame, count frames, and on end force full opacity and reset the count.
 * onConfigurationChange and the restore fallback both act only while mAnimPrepared is set, and
 * both paths clear it.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import mathutils.FloatMath

/**
 * The launcher is nullable and every view access uses safe calls, so a null launcher turns view
 * updates into no-ops.
 */
class LauncherFoldAnimation(private var mLauncher: Launcher?) {
    /**
     * Gates onConfigurationChange and the restore fallback; start and the fallback both clear it.
     */
    private var mAnimPrepared = false
    private var mAppearAnimation: Animator? = null
    /**
     * Frame counter fed to FloatMath.calc as mFrameCount * 0.05, so the third update passes 0.15;
     * it is reset on end.
     */
    private var mFrameCount = 0
    private var mEnsureLauncherViewRestore = Runnable { ensureLauncherViewRestore(this) }

    companion object {
        private const val TAG = "LauncherFoldAnimation"
        private const val ONLY_ALPHA_ANIM = true
        private const val DISABLE_ANIMATION = true
        private const val DURATION_ALPHA = 400L
        private const val DURATION_TRANS = 400L
        private const val DURATION_SCALE = 500L
        private const val LEFT_PAGE_INIT_TRANSX = 10.0f
        private const val RIGHT_PAGE_INIT_TRANSX = -10.0f
        private const val MIN_SCALE_CELL_LAYOUT = 0.98f
        private const val DELAY_RESTORE = 1000L
        private const val FRAME_THRESHOLD = 1 / 20f

        private fun ensureLauncherViewRestore(animation: LauncherFoldAnimation) {
            LogUtils.d(
                TAG,
                "Ensure restore runnable run. mAnimPrepared = ${animation.mAnimPrepared}, running = ${animation.mAppearAnimation?.isRunning}"
            )
            // Acts only when prepared and nothing is running; a null animator counts as not
            // running because of the != true check.
            if (animation.mAnimPrepared) {
                if (animation.mAppearAnimation?.isRunning != true) {
                    // A started launcher replays the fade, otherwise the root is shown at full
                    // alpha without animating.
                    if (animation.mLauncher?.isStarted == true) {
                        animation.start()
                    } else {
                        animation.mLauncher?.rootView?.alpha = 1.0f
                        animation.mLauncher?.rootView?.visibility = View.VISIBLE
                    }
                }
            }
            // Cleared on every path so the fallback acts at most once per preparation.
            animation.mAnimPrepared = false
        }
    }

    private fun buildAnimation(): Animator {
        LogUtils.d(
            TAG,
            "buildAnimation, isTwoPanel = ${mLauncher?.deviceProfile?.config()?.isTwoPanels}"
        )
        // Two-panel devices get the same alpha animator wrapped alone in an AnimatorSet, so only
        // the returned type differs.
        if (mLauncher?.deviceProfile?.config()?.isTwoPanels == true) {
            val set = AnimatorSet()
            set.play(createAlphaAnimation())
            return set
        }
        return createAlphaAnimation()
    }

    private fun createAlphaAnimation(): ValueAnimator {
        return ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = DURATION_ALPHA
            interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                mFrameCount++
                if (value == 1.0f) {
                    mLauncher?.rootView?.alpha = 1.0f
                } else {
                    mLauncher?.rootView?.alpha = FloatMath.calc(value, mFrameCount * 0.05f)
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // Cancelling a ValueAnimator also calls onAnimationEnd, so a cancelled run still
                // leaves the root opaque and the counter at zero.
                override fun onAnimationEnd(animation: Animator) {
                    mLauncher?.rootView?.alpha = 1.0f
                    mFrameCount = 0
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }


            })
        }
    }

    private fun prepareAnimation() {
    }

    fun onConfigurationChange() {
        LogUtils.d(TAG, "Fold state config change, mAnimPrepared = $mAnimPrepared")
        if (mAnimPrepared) {
            mAppearAnimation?.let {
                if (it.isRunning) {
                    // Cancelling first ends the old run and resets its state before start replaces
                    // mAppearAnimation.
                    it.cancel()
                }
            }
            start()
        }
    }

    fun onFoldStateSettingsChange(foldState: Int) {
        prepareAnimation()
    }

    fun start() {
        LogUtils.d(TAG, "Start appear animation")
        // Each call builds a new animator, so listeners from earlier runs are not reused.
        mAppearAnimation = buildAnimation()
        mAppearAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "Appear animation start")
                mLauncher?.rootView?.visibility = View.VISIBLE
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.FOLD_ANIMATION)
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "Appear animation end")
                // Closes the trace that onAnimationStart opened.
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.FOLD_ANIMATION)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        mAppearAnimation?.start()
        mAnimPrepared = false
    }
}
