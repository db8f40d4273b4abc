/*
 * Coordinates the page indicator's blur and decorator-alpha animations around launcher transitions
 * from one shared object. Callers store the last icon's width, text flag and blur flag with
 * recordLastIconInfo. runBreenoCloseAnimRunnable later reads the blur flag and, outside the
 * all-apps state, posts a blur fade-in and a decorator alpha animation to the main executor. The
 * blur spring is kept in one field, so a new start cancels a running one, and its end listener
 * clears both that field and the drawable's running flag. shouldCreateAlphaAnimInContentAnim
 * combines a feature check, the all-apps state and whether an icon block animation is running.
 */
package com.android.launcher3.search

import android.util.FloatProperty

import com.android.launcher.Launcher
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

object BreenoIndicatorAnimationRunner {
    private const val TAG = "BreenoIndicatorAnimationRunner"
    /**
     * It is public and only read here: isBreenoIndicatorAnim is true when it equals the transition
     * manager's latest animation id.
     */
    var mLastMultiAnimSetId = -1

    /**
     * One mutable record is reused by every recordLastIconInfo call, so readers see only the
     * latest values; it starts at width 0, with both flags false.
     */
    private val mLastRecordIconInfo: PageIndicatorIconInfo = PageIndicatorIconInfo(0, false, false)
    private var mBreenoIndicatorBlurAnim: SpringAnimation? = null
    /**
     * The blur flag is checked inside the main-executor task, so it reflects the recorded value
     * when that task runs, not when the runnable was called.
     */
    private val mBreenoCloseAnimRunnable = Runnable {
        val launcher = getLauncher()
        if (launcher?.isInState(LauncherState.ALL_APPS) == true) {
            return@Runnable
        }
        getPageIndicator()?.apply {
            Executors.MAIN_EXECUTOR.execute {
                if (getRecordLastIconIsBlur()) {
                    startBlurFadeAnimForBreeno()
                    setDecoratorAlpha(0.0f)
                    startBreenoDecoratorAlphaAnim()
                }
            }
        }
    }
    /**
     * This lets SpringAnimation drive the drawable's blur alpha, reading mBlurAlpha and writing
     * through setBlurAlpha.
     */
    private val mBreenoIndicatorBlurAlpha: FloatProperty<LayerBlurDrawable> =
        object : FloatProperty<LayerBlurDrawable>("breeno_indicator_blur_alpha") {
            override fun get(drawable: LayerBlurDrawable): Float {
                return drawable.mBlurAlpha
            }

            override fun setValue(drawable: LayerBlurDrawable, value: Float) {
                drawable.setBlurAlpha(value)
            }
        }

    /**
     * The recents record is used while recents is animating, otherwise the app-close record; a
     * missing launcher, a null record or a holder that is not async-capable all yield false.
     */
    private fun breenoBlockAnimIsRunning(): Boolean {
        val launcher = getLauncher() ?: return false
        val animation: AnimationRecord? = if (RecentsViewAnimUtil.isRecentsAnimationRunning) {
            launcher.getAppTransitionManager()?.getRecentAnimRecord()
        } else {
            launcher.getAppTransitionManager()?.getAppCloseAnimRecord()
        }
        animation?.iconLayerHolder?.let {
            if (!it.isViewSupportAsync) return false
        }
        // Only a running icon block animation of item type 106 counts as blocking
        return animation?.mItemType == 106
                && animation?.iconLayerUpdater?.blockAnimatorIsRunning() == true
    }

    private fun getBlurDrawable() = getPageIndicator()?.getBlurDrawable()

    private fun getIndicatorEntry() = getPageIndicator()?.getIndicatorEntry()

    private fun getLauncher(): Launcher? = LauncherAppState.getInstanceNoCreate()?.model?.launcher

    private fun startBlurFadeAnimForBreeno() {
        val blurDrawable = getBlurDrawable() ?: return
        // A running spring is cancelled first, so that only one blur animation drives the drawable
        // at a time.
        if (mBreenoIndicatorBlurAnim?.isRunning == true) {
            mBreenoIndicatorBlurAnim?.cancel()
        }
        SpringAnimation(blurDrawable, mBreenoIndicatorBlurAlpha).apply {
            // The target is 1.0 and the damping ratio is 1.0, so the alpha rises from 0 to 1
            // without overshoot; steps below 0.01 are not treated as visible.
            spring = SpringForce(1.0f)
                .setStiffness(150.0f)
                .setDampingRatio(1.0f)
            setMinimumVisibleChange(0.01f)
            // The drawable is fetched again rather than reusing blurDrawable, and the field is
            // cleared so the next start has nothing to cancel.
            addEndListener { _, _, _, _ ->
                getBlurDrawable()?.isBreenoBlurAnimRunning = false
                mBreenoIndicatorBlurAnim = null
            }
        }.also {
            mBreenoIndicatorBlurAnim = it
            // Alpha is forced to 0 and the running flag is set before start, so every fade begins
            // from fully transparent.
            blurDrawable.setBlurAlpha(0.0f)
            blurDrawable.isBreenoBlurAnimRunning = true
            mBreenoIndicatorBlurAnim?.start()
        }
    }

    fun entryStateAnimSkipEnd() {
        getIndicatorEntry()?.skipStateAnimaToEnded(null)
    }

    fun getPageIndicator(): OplusPageIndicator? =
        getLauncher()?.workspace?.pageIndicator as OplusPageIndicator?

    fun getRecordLastIconIsBlur() = mLastRecordIconInfo.isBlur

    fun getRecordLastIconIsText() = mLastRecordIconInfo.isText

    fun getRecordLastIconWidth() = mLastRecordIconInfo.width

    /**
     * With no launcher the left side is null, which never equals an Int, so the result is false.
     */
    fun isBreenoIndicatorAnim() =
        getLauncher()?.getAppTransitionManager()?.getLatestAnimationId() == mLastMultiAnimSetId

    fun modifyRectFSpringAnimParams(animation: CustomRectFSpringAnim?) {
        animation?.diffMinimumVisibleChange(0f, 1f, 1f, 0f, 0f, 0f)
    }

    /**
     * These values overwrite the shared record in place; the getRecordLastIcon getters and the
     * close runnable read them later.
     */
    fun recordLastIconInfo(width: Int, isText: Boolean, isBlur: Boolean) {
        mLastRecordIconInfo.width = width
        mLastRecordIconInfo.isText = isText
        mLastRecordIconInfo.isBlur = isBlur
    }

    fun runBreenoCloseAnimRunnable() {
        mBreenoCloseAnimRunnable.run()
    }

    /**
     * It returns false if the feature check fails, there is no launcher, the launcher is in
     * ALL_APPS, or breenoBlockAnimIsRunning reports true.
     */
    fun shouldCreateAlphaAnimInContentAnim(): Boolean {
        if (!OplusAnimManager.supportBreenoTransitionAnim()) {
            return false
        }
        val launcher = getLauncher() ?: return false
        return !launcher.isInState(LauncherState.ALL_APPS) && !breenoBlockAnimIsRunning()
    }

    data class PageIndicatorIconInfo(
        var width: Int,
        var isText: Boolean,
        var isBlur: Boolean,
    )
}
