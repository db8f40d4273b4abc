/*
 * Plays the launcher's part of a search app launch. On open, the drag layer shrinks to MIN_SCALE
 * and fades out while the background blur grows. On return, the reverse animation plays.
 * startOpenSearchAppAnim attaches the blur scrim and stores the open animation in
 * mOpenAppAnimation. That stored value is what later lets startCloseSearchAppAnimIfNeeded run. The
 * close is triggered either by onResume or by the settings observer, which registerObserver must
 * install first. resetStatus finally zeroes and detaches the blur.
 */
package com.android.launcher3.search

import android.animation.Animator
import android.database.ContentObserver
import android.os.Debug
import android.provider.Settings
import android.util.FloatProperty
import androidx.lifecycle.LifecycleOwner
import com.android.common.LauncherApplication
import com.android.common.config.ErrorLogger2
import com.android.common.util.CallerLogUtils
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil
import logging.DebugLogger

class SearchAppLaunchAnimationRunner : ILauncherLifecycleObserver {

    companion object {
        private const val TAG = "SearchAppLaunchAnimation"
        private const val MIN_SCALE = 0.92f
        private const val TRANS_Y = -500f
        /**
         * A Settings.System key holding a call time in milliseconds; the observer compares it with
         * the current time.
         */
        private const val SETTINGS_EXIT_ANIM = "dock_exit_anim_call_time"
        /**
         * Freshness window for that call time: a value written 300 ms ago gives 300 < 1000 and
         * starts the close, while one written 2 s ago is ignored.
         */
        private const val SETTINGS_EXIT_TIME_OUT = 1000L
        private const val MAX_BG_ANIM_WIDTH = 924
        private const val MAX_BG_ANIM_HEIGHT = 144
    }

    /**
     * Set when an open starts and kept after its springs settle. It is cleared when a close starts
     * or by resetForHomeGesture. Non-null is the condition both for isOpenAnimRunning and for the
     * close to proceed.
     */
    private var mOpenAppAnimation: EntrySpringAnimation? = null
    /**
     * Held only so resetForHomeGesture and startOpenSearchAppAnim can cancel a close still in
     * flight.
     */
    private var mCloseAppAnimation: EntrySpringAnimation? = null

    /**
     * Runs on the main executor's handler, so the close it may start touches views on the main
     * thread.
     */
    private val mAdvanceQuitObserver: ContentObserver =
        object : ContentObserver(Executors.MAIN_EXECUTOR.handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // A missing setting reads as 0, which makes the elapsed time huge, so no close
                // starts.
                val callTime = Settings.System.getLong(
                    LauncherApplication.getAppContext().contentResolver,
                    SETTINGS_EXIT_ANIM,
                    0
                );
                LogUtils.d(TAG, "Receive the settings exit anim, call time = $callTime")
                if ((System.currentTimeMillis() - callTime) < SETTINGS_EXIT_TIME_OUT) {
                    startCloseSearchAppAnimIfNeeded()
                }
            }
        }

    /**
     * Looked up on every call and may be null; a null result is logged with the last ten callers.
     */
    fun getLauncher(): Launcher? {
        val launcher =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            ErrorLogger2.logWithCallers(" getLauncher: launcher is null,caller: ", Debug.getCallers(10), TAG)
        }
        return launcher
    }

    /**
     * Runs three independent springs (drag-layer scale, drag-layer alpha and a blur progress). The
     * single end listener fires only once all three have reported their end.
     */
    class EntrySpringAnimation(private val mLauncher: Launcher, private val mOpenApp: Boolean) {

        companion object {

            private const val STIFFNESS_OPEN_ANIM = 92f
            private const val STIFFNESS_CLOSE_ANIM = 200f
            private const val DAMPING_RATIO_CLOSE = 1f
            private const val DAMPING_RATIO_OPEN = 1f

            private const val BLUR_RADIUS = 150f

            /**
             * Bridges the blur spring to this object: set turns progress into a blur radius, and
             * get returns the last progress applied.
             */
            private val ENTRY_ANIM_PROGRESS: FloatProperty<EntrySpringAnimation> =
                object : FloatProperty<EntrySpringAnimation>("startSearchAct") {
                    override fun get(anim: EntrySpringAnimation): Float {
                        return anim.mSpringProgress
                    }

                    override fun setValue(anim: EntrySpringAnimation, progress: Float) {
                        anim.onBlurUpdate(progress)
                    }
                }

        }

        private val dragLayer = mLauncher.dragLayer
        private var mSpringProgress = 0f
        /**
         * Open runs the blur from 0 to BLUR_RADIUS, close from BLUR_RADIUS to 0.
         */
        private var mStartBlurRadius = if (mOpenApp) 0f else BLUR_RADIUS
        private var mEndBlurRadius = if (mOpenApp) BLUR_RADIUS else 0f
        private var mBlurAnim: SpringAnimation? = null
        private var mScaleAnim: SpringAnimation? = null
        private var mAlphaAnim: SpringAnimation? = null
        /**
         * These flags are set by the springs' end listeners and never cleared, so each instance is
         * meant to be started once.
         */
        private var mBlurAnimEnd: Boolean = false
        private var mBlurAnimCanceled = false
        private var mScaleAnimEnd = false
        private var mAlphaAnimEnd = false
        private var mEndListener: NullableAnimatorListenerAdapter? = null

        /**
         * Called from each spring's end listener; only the call made after the last spring ends
         * passes the check.
         */
        private fun mayOnEnd() {
            if (mScaleAnimEnd && mAlphaAnimEnd && mBlurAnimEnd) {
                // Progress 1 maps to the end radius the spring reached, so after an open the blur
                // is set to BLUR_RADIUS and after a close to 0; a cancelled spring goes back to the
                // start radius.
                mLauncher.blurScrimWindowController?.blurBackground(
                    Utilities.mapRange(if (mBlurAnimCanceled) 0f else 1f, mStartBlurRadius, mEndBlurRadius).toInt()
                )
                mEndListener?.onAnimationEnd(null)
            }
        }

        /**
         * For an open at progress 0.5, mapRange(0.5, 0, 150) gives a blur radius of 75.
         */
        private fun onBlurUpdate(progress: Float) {
            mSpringProgress = progress
            mLauncher.blurScrimWindowController?.blurBackground(
                Utilities.mapRange(progress, mStartBlurRadius, mEndBlurRadius).toInt()
            )

        }

        /**
         * Holds one listener; a second call replaces the first.
         */
        fun addEndListener(listener: NullableAnimatorListenerAdapter) {
            mEndListener = listener
        }

        fun cancel() {
            mBlurAnim?.cancel()
            mScaleAnim?.cancel()
            mAlphaAnim?.cancel()
        }

        fun isRunning() : Boolean {
            return mBlurAnim?.isRunning == true || mScaleAnim?.isRunning == true || mAlphaAnim?.isRunning == true
        }

        /**
         * Scale targets MIN_SCALE on open and 1 on close; alpha targets 0 on open and 1 on close.
         * All three springs share the same scaled stiffness and a damping ratio of 1.
         */
        fun start() {
            // scale anim
            val scaleStiffness =
                AbsAnimation.getScaledStiffness(if (mOpenApp) STIFFNESS_OPEN_ANIM else STIFFNESS_CLOSE_ANIM)
            // The factory result is null-checked. If it returns null, mScaleAnimEnd stays false
            // and mayOnEnd never reaches the end listener; the same applies to alpha.
            mScaleAnim = dragLayer.animationImpl
                .createScaleSpringAnim(
                    AnimInfo(dragLayer.scaleX, if (mOpenApp) MIN_SCALE else 1f)
                        .setResetWhenEnd(!mOpenApp)
                )
                ?.apply {
                    spring.stiffness = scaleStiffness
                    spring.dampingRatio =
                        if (mOpenApp) DAMPING_RATIO_OPEN else DAMPING_RATIO_CLOSE

                    addEndListener { _, _, _, _ ->
                        mScaleAnimEnd = true
                        mayOnEnd()
                    }
                    start()
                }

            // alpha anim
            val alphaStiffness =
                com.android.quickstep.util.animation.AbsAnimation.getScaledStiffness(if (mOpenApp) STIFFNESS_OPEN_ANIM else STIFFNESS_CLOSE_ANIM)
            mAlphaAnim = dragLayer.animationImpl
                .createAlphaSpringAnim(
                    AnimInfo(dragLayer.alpha, if (mOpenApp) 0f else 1f)
                        .setResetWhenEnd(mOpenApp)
                )
                ?.apply {
                    spring.stiffness = alphaStiffness // 设置弹簧刚度
                    spring.dampingRatio = 1f
                    addEndListener { _, _, _, _ ->
                        mAlphaAnimEnd = true
                        mayOnEnd()
                    }
                    start()
                }

            // blur anim
            val blurStiffness =
                com.android.quickstep.util.animation.AbsAnimation.getScaledStiffness(if (mOpenApp) STIFFNESS_OPEN_ANIM else STIFFNESS_CLOSE_ANIM)
            // The blur spring drives this object's progress toward 1. It starts from the value
            // read through ENTRY_ANIM_PROGRESS, which is 0 on a fresh instance, and updates are
            // skipped below a 0.002 change.
            mBlurAnim = SpringAnimation(
                this,
                ENTRY_ANIM_PROGRESS
            ).setSpring(SpringForce(1f)).setMinimumVisibleChange(0.002f).apply {
                spring.stiffness = blurStiffness // 设置弹簧刚度
                spring.dampingRatio = 1f
                // The canceled flag is recorded so mayOnEnd can settle the blur on the start
                // radius instead of the end radius.
                addEndListener { _, canceled, _, _ ->
                    mBlurAnimEnd = true
                    mBlurAnimCanceled = canceled
                    mayOnEnd()
                }
                start()
            }
        }


    }

    /**
     * Clears the open reference, zeroes the blur and detaches the scrim. Only when the flag is
     * true does it also snap the drag layer's scale and alpha back to 1; both callers here pass
     * false.
     */
    private fun resetStatus(clearStartSearchProgress: Boolean){
        if (LogUtils.isLoggableDebug()) {
            CallerLogUtils.logWithCallers(
                "resetStatus : resetDragLayer = ",
                ", caller = ",
                clearStartSearchProgress,
                Debug.getCallers(5),
                TAG
            )
        }

        mOpenAppAnimation = null
        getLauncher()?.apply {
            blurScrimWindowController?.blurBackground(0)
            blurScrimWindowController?.detach()

            if (clearStartSearchProgress) {
                dragLayer.animationImpl.setScaleWithoutAnim(1f)
                dragLayer.animationImpl.setAlphaWithoutAnim(1f)
            }
        }
    }

    private fun startCloseSearchAppAnimIfNeeded() {
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.appendAndLog(
                TAG,
                StringBuilder("startCloseSearchAppAnimIfNeeded, mStartSearchAnimation = ")
                    .append(mOpenAppAnimation)
                    .append(" Launcher.State = ")
                    .append(getLauncher()?.stateManager?.state)
                    .append(" RecentsViewAnimUtil.isEnterStateAnimRunning = "),
                RecentsViewAnimUtil.isEnterStateAnimRunning
            )
        }

        // Nothing to reverse unless an open was started and not yet closed or reset.
        if (mOpenAppAnimation == null) {
            return
        }

        (getLauncher()?.workspace?.pageIndicator as OplusPageIndicator?)?.indicatorEntry?.cancelReplaceAnimation()

        // The running open springs are cancelled first so they do not fight the close springs on
        // the same drag-layer properties.
        if(mOpenAppAnimation!!.isRunning()){
            mOpenAppAnimation!!.cancel()
        }

        // In or entering overview the method returns with mOpenAppAnimation still set, so a later
        // resume or settings change tries the close again.
        if (getLauncher()?.isInState(LauncherState.OVERVIEW) == true
            || RecentsViewAnimUtil.isEnterStateAnimRunning) {
            return
        }

        getLauncher()?.let {
            val searchSwitchIsEnable: Boolean =
                IndicatorEntry.isSearchSwitchEnable(
                    LauncherApplication.getAppContext(),
                    false
                )
            val breenoSwitchEnable: Boolean =
                IndicatorEntry.isBreenoSwitchEnable(
                    LauncherApplication.getAppContext(),
                    false
                )
            // The page indicator is switched to state 1 when there is no bottom search box or
            // either switch is on, unless the launcher is in TOGGLE_BAR.
            if (!BottomSearchManager.hasOplusBottomSearchBoxView(it) || searchSwitchIsEnable || breenoSwitchEnable) {
                if (getLauncher()?.stateManager?.state != LauncherState.TOGGLE_BAR) {
                    LogUtils.d(TAG, "startCloseSearchAppAnimIfNeeded: set indicator to search state")
                    (it.workspace?.pageIndicator as OplusPageIndicator?)?.setState(1)
                    (it.workspace?.pageIndicator as OplusPageIndicator?)?.restoreColorAndScale()
                }
            }
        }

        // Cleared before the close starts, so a second resume or settings change does not start
        // another close.
        mOpenAppAnimation = null
        getLauncher()?.let { launcher ->
            val anim = EntrySpringAnimation(launcher, false)
            anim.addEndListener(object : NullableAnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Passing false detaches the blur but leaves the drag layer's scale and alpha
                    // to the close springs. The drawer guide is then shown only when no
                    // gesture-to-home or menu-back-to-home window animation is running.
                    resetStatus(false)
                    val gestureToHomeAnimatingWindow =
                        TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.GESTURE_TO_HOME.id)
                    val menuBackToHomeAnimatingWindow =
                        TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.MENU_BACK_TO_HOME.id)
                    val isHomeToHomeAnimating = gestureToHomeAnimatingWindow || menuBackToHomeAnimatingWindow
                    if (launcher.workspace != null && !isHomeToHomeAnimating) {
                        DrawerGuideManager.showDrawerGuide(launcher,
                            launcher.workspace?.pageIndicator as OplusPageIndicator?)
                    }
                }
            })
            anim.start()
            // Reverses the wallpaper depth animation started by the open, with the close's reason
            // tag.
            launcher.depthController?.startWallpaperAnimation(false, "app_exit")
            mCloseAppAnimation = anim
        }
    }

    /**
     * Registers asynchronously for the exit-time key and its descendants. Until this is called,
     * only onResume can trigger the close.
     */
    fun registerObserver() {
        LogUtils.d("SearchAppLaunchAnimation", "registerObserver")
        val contentResolver = LauncherApplication.getAppContext().contentResolver
        contentResolver?.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor(SETTINGS_EXIT_ANIM),
            true,
            mAdvanceQuitObserver
        )

    }

    fun unRegisterObserver() {
        LogUtils.d("SearchAppLaunchAnimation", "unRegisterObserver")
        val contentResolver = LauncherApplication.getAppContext().contentResolver
        contentResolver?.asyncUnregisterObserverPurely(mAdvanceQuitObserver)
    }

    /**
     * The main close trigger: returning to the launcher reverses any pending open.
     */
    override fun onResume(owner: LifecycleOwner) {
        startCloseSearchAppAnimIfNeeded()
    }

    /**
     * The open is cancelled and its blur cleared at once. A close is cancelled and dropped only
     * while its springs are still running.
     */
    fun resetForHomeGesture() {
        mOpenAppAnimation?.let {
            it.cancel()
            mOpenAppAnimation = null
            resetStatus(false)
        }
        if(mCloseAppAnimation?.isRunning() == true){
            mCloseAppAnimation?.cancel()
            mCloseAppAnimation = null
        }
    }

    /**
     * Both earlier animations are cancelled first. If the method then returns because of overview,
     * mOpenAppAnimation keeps its previous value.
     */
    fun startOpenSearchAppAnim() {
        mOpenAppAnimation?.cancel()
        mCloseAppAnimation?.cancel()

        if (getLauncher()?.isInState(LauncherState.OVERVIEW) == true
            || RecentsViewAnimUtil.isEnterStateAnimRunning) {
            LogUtils.i(
                TAG, "startOpenSearchAppAnim return, OVERVIEW or isEnterStateAnimRunning "
            )
            return
        }

        getLauncher()?.let { launcher ->
            launcher.blurScrimWindowController?.attach(null)
            val anim = EntrySpringAnimation(launcher, true)
            anim.start()
            launcher.depthController?.startWallpaperAnimation(true, "app_launch")
            mOpenAppAnimation = anim
        }
    }

    /**
     * Reports true from the start of an open until a close starts or a reset happens, not only
     * while the springs move.
     */
    fun isOpenAnimRunning(): Boolean {
        return mOpenAppAnimation != null
    }
}
