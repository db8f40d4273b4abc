/*
 * Runs a shared fade-in for the view shown when an app closes, plus a separate 350 ms title fade.
 * The companion holds one instance, closeAppFadeInAnim, whose animator drives VALUE from 0 to 1
 * over 250 ms. Each frame stores the value and forwards it to a CloseAppFadeInTarget or, for any
 * other view, to View.alpha. startCloseAppFadeInAnim binds the view and starts the fade, and
 * onAnimActualEndAction forces full opacity and unbinds it when the animator ends.
 * resetCloseAppFadeInAnim drops listeners and restores the first-run state, and startTitleAlpha
 * drives a TitleFadeInTarget through TITLE_ALPHA.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.util.Property
import android.view.View
import androidx.annotation.VisibleForTesting
import com.android.common.config.ConfigLogUtils
import com.oplus.basecommon.log.LogUtils

class CloseAppFadeInAnimUpdater constructor (
    duration: Long,
    private val mOriginalFromValue: Float,
    private val mOriginalToValue: Float
) {
    private val mOriginalDuration: Long
    val animator: ValueAnimator
    /**
     * True until animate has run once, and again after resetCloseAppFadeInAnim. It picks the start
     * value in animate and decides whether startCloseAppFadeInAnim attaches its end listener.
     */
    private var mFirstRun: Boolean
    var tag: Any? = null
    /**
     * Id of the fade in progress; 0 means none is bound, and onAnimActualEndAction resets it to 0.
     */
    var animationRecordId: Int = 0
    private var target: CloseAppFadeInTarget? = null
    private var targetView: View? = null
    var mTitleFadeInTarget: TitleFadeInTarget? = null
    /**
     * Last value written through VALUE; runs of animate after the first start from it.
     */
    private var mValue: Float
    var textAlphaAnim: ValueAnimator? = null
        private set

    interface CloseAppFadeInTarget {
        fun fadeIn(progress: Float)
    }

    interface TitleFadeInTarget {
        val isVisible: Boolean
        val titleAlpha: Float
        fun titleFadeIn(progress: Float)
    }

    init {
        this.mFirstRun = true
        this.mValue = 0.0f
        this.animator = ObjectAnimator.ofFloat(this, VALUE, mOriginalFromValue, mOriginalToValue)
            .setDuration(duration) as ValueAnimator
        mOriginalDuration = duration
        textAlphaAnim = ObjectAnimator.ofFloat(this, TITLE_ALPHA, 0.0f, 1.0f)
            .setDuration(350L) as ValueAnimator
    }

    /**
     * Type 1 heads to the original to-value and any other type to the original from-value. The
     * duration is what remains of the original after the current play time, clamped to
     * 0..original. For example, with 250 ms and 100 ms already played, the new run lasts 150 ms.
     * Starting from mValue lets a reversal continue from the current alpha instead of jumping.
     */
    private fun animate(type: Int) {
        val currentPlayTime = animator.currentPlayTime
        val toValue: Float = if (type == 1) mOriginalToValue else mOriginalFromValue
        val fromValue: Float = if (mFirstRun) mOriginalFromValue else mValue
        val originalDuration = mOriginalDuration
        animator.duration = (mOriginalDuration - currentPlayTime).coerceAtLeast(0).coerceAtMost(originalDuration)
        animator.setFloatValues(fromValue, toValue)
        animator.start()
        mFirstRun = false
    }

    fun animateIn() {
        animate(1)
    }

    fun animateOut() {
        animate(2)
    }

    fun cancel() {
        animator.cancel()
    }

    fun end() {
        animator.end()
    }

    val isRunning: Boolean
        get() = animator.isRunning

    companion object {
        private const val TAG = "CloseAppFadeInAnimUpdater"
        private const val OUT = 2
        private const val IN = 1
        private const val TEXT_ALPHA_DURATION = 350L
        /**
         * Called by the animator each frame; it updates whichever of target and targetView is
         * bound and shows nothing when neither is.
         */
        private val VALUE: Property<CloseAppFadeInAnimUpdater, Float> = object : Property<CloseAppFadeInAnimUpdater, Float>(Float::class.java, "value") {
            override fun set(updater: CloseAppFadeInAnimUpdater, progress: Float) {
                updater.mValue = progress
                updater.target?.fadeIn(progress)
                updater.targetView?.alpha = progress
            }

            override fun get(updater: CloseAppFadeInAnimUpdater): Float {
                return updater.mValue
            }
        }
        private val TITLE_ALPHA: FloatProperty<CloseAppFadeInAnimUpdater> = object : FloatProperty<CloseAppFadeInAnimUpdater>("textAlpha") {
            override fun setValue(updater: CloseAppFadeInAnimUpdater, value: Float) {
                updater.mTitleFadeInTarget?.let { target ->
                    target.titleFadeIn(value)
                }
            }

            override fun get(updater: CloseAppFadeInAnimUpdater): Float {
                // With no title target bound the getter reports 0.
                return updater.mTitleFadeInTarget?.titleAlpha ?: 0.0f
            }
        }
        val closeAppFadeInAnim = CloseAppFadeInAnimUpdater(250L, 0.0f, 1.0f)

        fun fadeInAnimisRunning(): Boolean {
            return closeAppFadeInAnim.isRunning
        }

        /**
         * Restoring mFirstRun makes the next startCloseAppFadeInAnim re-add the end listener that
         * removeAllListeners has just dropped.
         */
        fun resetCloseAppFadeInAnim() {
            if (closeAppFadeInAnim.animator.isRunning) {
                closeAppFadeInAnim.cancel()
            }
            closeAppFadeInAnim.animator.removeAllListeners()
            closeAppFadeInAnim.mFirstRun = true
        }

        @JvmOverloads
        fun startCloseAppFadeInAnim(view: View?, animationId: Int = 0) {
            ConfigLogUtils.logIntValue(animationId, "startCloseAppFadeInAnim start, animationId: ", TAG)
            if (view == null) {
                LogUtils.w(TAG, "startCloseAppFadeInAnim, empty view!")
                return
            }
            // A nonzero id means onAnimActualEndAction has not yet run for the previous fade; this
            // is only logged.
            if (closeAppFadeInAnim.animationRecordId != 0) {
                LogUtils.w(TAG, "startCloseAppFadeInAnim, old anim still running: " + closeAppFadeInAnim.animationRecordId)
            }
            // Cancelling a running animator also delivers onAnimationEnd, so the previous target
            // is set to full alpha and unbound before the new view is bound.
            closeAppFadeInAnim.cancel()
            if (view is CloseAppFadeInTarget) {
                closeAppFadeInAnim.target = view as CloseAppFadeInTarget
            } else {
                closeAppFadeInAnim.targetView = view
            }
            // Writes 0 at once so the view is transparent before the first frame; it also sets
            // mValue, so a later non-first run starts from 0.
            VALUE[closeAppFadeInAnim] = 0.0f
            closeAppFadeInAnim.animationRecordId = animationId
            // The end listener is added only on the first run, so repeated starts do not stack
            // duplicate listeners.
            if (closeAppFadeInAnim.mFirstRun) {
                closeAppFadeInAnim.animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        ConfigLogUtils.logIntValue(closeAppFadeInAnim.animationRecordId, "closeAppFadeInAnim.onAnimationStart called, animationId: ", TAG)
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        ConfigLogUtils.logIntValue(closeAppFadeInAnim.animationRecordId, "closeAppFadeInAnim.onAnimationEnd called, animationId: ", TAG)
                        onAnimActualEndAction()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
            }
            closeAppFadeInAnim.animateIn()
        }

        fun startTitleAlpha(titleFadeInTarget: TitleFadeInTarget) {
            // Cancelling fires the earlier listener's onAnimationEnd, which completes and clears
            // the old title target before the new one is set.
            if (closeAppFadeInAnim.textAlphaAnim?.isRunning == true) {
                closeAppFadeInAnim.textAlphaAnim?.cancel()
            }
            closeAppFadeInAnim.mTitleFadeInTarget = titleFadeInTarget
            closeAppFadeInAnim.textAlphaAnim?.start()
            // Each call adds a listener, and its onAnimationEnd removes all listeners again so
            // they do not pile up across runs.
            closeAppFadeInAnim.textAlphaAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    LogUtils.d(TAG, "textAlphaAnim.onAnimationStart called")
                }

                override fun onAnimationEnd(animator: Animator) {
                    LogUtils.d(TAG, "textAlphaAnim.onAnimationEnd called, mTitleFadeInTarget:" + closeAppFadeInAnim.mTitleFadeInTarget.toString())
                    // Forces the final alpha and unbinds the target whether the fade finished or
                    // was cancelled.
                    closeAppFadeInAnim.mTitleFadeInTarget?.titleFadeIn(1.0f)
                    closeAppFadeInAnim.mTitleFadeInTarget = null
                    closeAppFadeInAnim.textAlphaAnim?.removeAllListeners()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
        }

        @VisibleForTesting
        fun onAnimActualEndAction() {
            closeAppFadeInAnim.target?.fadeIn(1.0f)
            closeAppFadeInAnim.targetView?.alpha = 1.0f
            closeAppFadeInAnim.target = null
            closeAppFadeInAnim.targetView = null
            closeAppFadeInAnim.animationRecordId = 0
        }
    }
}
