/*
 * Shows a one-off text hint above the workspace page indicator in drawer mode, and persists how
 * often it has been shown. showDrawerGuide builds a TextView in the drag layer, shrinks and fades
 * the indicator while the text fades in and bobs, and its end listener calls fadeDrawerGuide.
 * fadeDrawerGuide restores the indicator and then resetStates removes the text. The singleton
 * fields shared by all methods hold the text view and the show and fade AnimatorSets. The pause,
 * resume and cancel methods act on those sets only while drawer mode is active. Counting only
 * begins once startGuideCount has replaced the stored default of -1.
 */
package com.android.launcher.guide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Debug
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import com.android.common.config.FeatureOption
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.InsettableFrameLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.uparrow.UpArrowHelper
import com.android.quickstep.util.animation.AnimInfo
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils

object DrawerGuideManager {

    private const val TAG = "DrawerGuideManager"

    /**
     * Set true when the show set starts and cleared on teardown; isShowGuide reports it only while
     * one of the two sets is running.
     */
    private var mIsShowGuide = false

    /**
     * Holds the show set from just before its start until its end listener clears it, so the
     * guards here can tell whether a show is running or paused.
     */
    private var mShowDrawerGuideAnim: AnimatorSet? = null

    /**
     * Holds the fade set from its start until its end listener clears it.
     */
    private var mFadeDrawerGuideAnim: AnimatorSet? = null

    /**
     * The hint text view currently attached to the drag layer, or null when no guide exists.
     */
    var mDrawerGuide: TextView? = null

    /**
     * Set in the fade set's start listener and cleared in its end listener; fadeDrawerGuide checks
     * it next to isRunning so a second fade is not started.
     */
    private var mFadeAnimIsRunning = false

    /**
     * Never set true here; it is cleared whenever the guide is torn down or the show set ends.
     */
    var mSwitchDrawer = false

    /**
     * Delay before the text starts to move; the delays in showDrawerGuide are built from this
     * value plus 700 and 900.
     */
    private const val ANIM_DELAY = 150L
    private const val ANIM_DURATION_150 = 150L
    private const val ANIM_DURATION_250 = 250L
    private const val ANIM_DURATION_350 = 350L
    private const val ANIM_DURATION_700 = 700L
    private const val ANIM_DURATION_900 = 900L

    private const val POPUP_LINE_FACE_NAME = "OPlus Sans SC 3.5"

    /**
     * Preferences key for how many times the guide has been shown.
     */
    const val DG_SHOW_COUNT = "max_drawer_guide_show_count"
    /**
     * Once the stored count reaches this value, isGuideLimit returns true and showDrawerGuide
     * refuses to run.
     */
    private const val MAX_DG_SHOW_COUNT = 3

    /**
     * Stored value meaning counting has not started; addDrawerGuideCount does not raise it, so
     * until startGuideCount runs the limit is never reached.
     */
    const val DG_SHOW_COUNT_DEFAULT = -1

    /**
     * Preferences key for the flag written by setUsedDrawerMode.
     */
    const val USED_DRAWER_MODE = "used_drawer_mode"

    /**
     * Cache of the last value read by isUsedDrawerMode.
     */
    private var mUsedDrawerLauncherMode = false

    /**
     * Pauses whichever guide sets are running, so resumeAllAnim can continue them later; it does
     * nothing outside drawer mode.
     */
    fun pauseAllAnim() {
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            return
        }
        if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isRunning) {
            mShowDrawerGuideAnim!!.pause()
        }
        if (mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isRunning) {
            mFadeDrawerGuideAnim!!.pause()
        }
    }

    /**
     * True if either set is paused; fadeDrawerGuide uses this state to refuse to start.
     */
    fun isPaused(): Boolean {
        return if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isPaused) {
            true
        } else mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isPaused
    }

    /**
     * Resumes paused sets, but if the text is fully transparent the set is cancelled first, so the
     * guide ends instead of continuing while invisible.
     */
    fun resumeAllAnim() {
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            return
        }
        if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isPaused) {
            if (mDrawerGuide?.alpha == 0f) {
                mShowDrawerGuideAnim?.cancel()
            }
            mShowDrawerGuideAnim?.resume()
        }
        if (mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isPaused) {
            if (mDrawerGuide?.alpha == 0f) {
                mFadeDrawerGuideAnim?.cancel()
            }
            mFadeDrawerGuideAnim?.resume()
        }
    }

    /**
     * Cancels only the running sets and only in drawer mode; paused sets are left alone, unlike
     * clearDrawerGuide.
     */
    fun cancelAllAnim() {
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            return
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "cancelAllAnim, caller = " + Debug.getCallers(5))
        }
        if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isRunning) {
            mShowDrawerGuideAnim?.cancel()
        }
        if (mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isRunning) {
            mFadeDrawerGuideAnim?.cancel()
        }
    }

    /**
     * Tears the guide down regardless of launcher mode: cancels running or paused sets, detaches
     * the text and clears the flags. It does not restore the indicator's alpha or scale, which
     * resetStates does.
     */
    fun clearDrawerGuide() {
        if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isRunning || mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isPaused) {
            mShowDrawerGuideAnim?.cancel()
        }
        if (mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isRunning || mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isPaused) {
            mFadeDrawerGuideAnim?.cancel()
        }
        if (mDrawerGuide?.parent is ViewGroup) {
            val parent = mDrawerGuide?.parent as? ViewGroup
            parent?.removeView(mDrawerGuide)
        }
        mIsShowGuide = false
        mDrawerGuide = null
        mSwitchDrawer = false
    }

    /**
     * Restores the indicator after a fade and drops the text view. Alpha depends on the launcher
     * state: 0 in ALL_APPS, 0 in TOGGLE_BAR when the previous state was NORMAL, and 1 otherwise.
     * For example, TOGGLE_BAR reached from ALL_APPS gives alpha 1.
     */
    private fun resetStates(launcher: Launcher, indicatorsPager: View) {
        if (launcher.stateManager?.state == LauncherState.ALL_APPS) {
            indicatorsPager.alpha = 0f
        } else if (launcher.stateManager?.state == LauncherState.TOGGLE_BAR) {
            if (launcher.stateManager?.lastState == LauncherState.NORMAL) {
                indicatorsPager.alpha = 0f
            } else {
                indicatorsPager.alpha = 1f
            }
        } else {
            indicatorsPager.alpha = 1f
        }
        // Undoes the 0.8 shrink applied by showDrawerGuide.
        indicatorsPager.scaleX = 1f
        indicatorsPager.scaleY = 1f
        mIsShowGuide = false
        if (mDrawerGuide?.parent is ViewGroup) {
            val parent = mDrawerGuide?.parent as? ViewGroup
            parent?.removeView(mDrawerGuide)
        }
        mDrawerGuide = null
        mSwitchDrawer = false
    }

    /**
     * Reverses the show: fades the text to 0 and returns the indicator to full scale and alpha. It
     * refuses if there is no text, a fade is already under way, or either set is paused, and it
     * returns quietly without a launcher or page indicator.
     */
    fun fadeDrawerGuide(launcher: Launcher?) {
        if (mDrawerGuide == null || mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isRunning || mFadeAnimIsRunning ||
                mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isPaused || mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isPaused) {
            LogUtils.v(TAG, "fadeDrawerGuide: return")
            return
        }
        if (launcher == null) {
            return
        }

        val pageIndicator = launcher.workspace?.pageIndicator as OplusPageIndicator? ?: return

        // A running show set is cancelled so its translations and shrink do not fight the reverse
        // animations. Cancelling it also runs its end listener, which calls back into this method.
        if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isRunning) {
            LogUtils.i(TAG, "fadeDrawerGuide: mShowDrawerGuideAnim isRunning, cancel it!!!")
            mShowDrawerGuideAnim?.cancel()
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "fadeDrawerGuide: caller = " + Debug.getCallers(5))
        }
        // Each animator starts from the current value, not a fixed one, so a fade that interrupts
        // a show mid-way does not jump.
        val fadeDrawerText =
            ObjectAnimator.ofFloat(mDrawerGuide, LauncherAnimUtils.VIEW_ALPHA, mDrawerGuide?.alpha ?: 1f, 0f)
        fadeDrawerText.duration = ANIM_DURATION_150
        fadeDrawerText.interpolator = COUIEaseInterpolator()

        val reboundPageIndicator = ObjectAnimator.ofFloat(
            pageIndicator, LauncherAnimUtils.SCALE_PROPERTY, pageIndicator.scaleX, 1f
        )
        // The indicator takes 250ms while the text fades in 150ms, so the text is gone before the
        // indicator is fully back.
        reboundPageIndicator.duration = ANIM_DURATION_250
        reboundPageIndicator.interpolator = COUIMoveEaseInterpolator()

        val fadePageIndicator =
            ObjectAnimator.ofFloat(pageIndicator, LauncherAnimUtils.VIEW_ALPHA, pageIndicator.alpha, 1f)
        fadePageIndicator.duration = ANIM_DURATION_250
        fadePageIndicator.interpolator = COUIEaseInterpolator()

        val set = AnimatorSet()
        set.playTogether(fadePageIndicator, reboundPageIndicator, fadeDrawerText)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mFadeAnimIsRunning = true
                // Scale is applied around the indicator's centre so the rebound grows from the
                // middle rather than from a corner.
                pageIndicator.pivotX = pageIndicator.width / 2.toFloat()
                pageIndicator.pivotY = pageIndicator.height / 2.toFloat()
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // A second listener does the cleanup at the end; resetStates detaches the text and sets
        // the indicator's final alpha for the current state.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                resetStates(launcher, pageIndicator)
                mFadeAnimIsRunning = false
                mFadeDrawerGuideAnim = null
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.start()
        // Stored after start(), so the start listener runs before this field points at the new
        // set.
        mFadeDrawerGuideAnim = set
    }

    /**
     * Writes the flag that isUsedDrawerMode reads.
     */
    fun setUsedDrawerMode(context: Context, usedDrawerMode: Boolean) {
        val sharedPreferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        sharedPreferenceHelper.putBooleanPref(USED_DRAWER_MODE, usedDrawerMode)
    }

    /**
     * When FeatureOption.isExp is set it returns true without reading preferences or updating the
     * cache. Otherwise it reads the stored flag, which defaults to false.
     */
    fun isUsedDrawerMode(context: Context): Boolean {
        if (FeatureOption.isExp) {
            return true
        }
        val sharedPreferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        mUsedDrawerLauncherMode = sharedPreferenceHelper.getBooleanPref(
            USED_DRAWER_MODE, false
        )
        return mUsedDrawerLauncherMode
    }

    /**
     * Begins counting by turning the default of -1 into 0; an existing count is kept, so calling
     * this again does not reset the limit.
     */
    fun startGuideCount(context: Context) {
        val sharedPreferenceHelper: OplusSharedPreferenceHelper =
            OplusSharedPreferenceHelper.getInstance(context)
        val count = sharedPreferenceHelper.getIntPref(DG_SHOW_COUNT, DG_SHOW_COUNT_DEFAULT)
        if (count == DG_SHOW_COUNT_DEFAULT) {
            sharedPreferenceHelper.putIntPref(DG_SHOW_COUNT, 0)
        }
    }

    /**
     * True once the guide has been shown MAX_DG_SHOW_COUNT times. For example, a count of 3
     * returns true, while 2 or the default -1 returns false.
     */
    fun isGuideLimit(context: Context): Boolean {
        val sharedPreferenceHelper: OplusSharedPreferenceHelper =
            OplusSharedPreferenceHelper.getInstance(context)
        val count = sharedPreferenceHelper.getIntPref(DG_SHOW_COUNT, DG_SHOW_COUNT_DEFAULT)
        if (count >= MAX_DG_SHOW_COUNT) {
            LogUtils.v(TAG, "showDrawerGuide: count >= 3")
            return true
        }
        return false
    }

    /**
     * Called from the show set's start listener, so a show that is later cancelled still counts. A
     * count still at the default of -1 is left unchanged.
     */
    private fun addDrawerGuideCount(context: Context) {
        val sharedPreferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        val count = sharedPreferenceHelper.getIntPref(DG_SHOW_COUNT, DG_SHOW_COUNT_DEFAULT)
        if (count == DG_SHOW_COUNT_DEFAULT) {
            return
        }
        sharedPreferenceHelper.putIntPref(DG_SHOW_COUNT, count + 1)
    }

    /**
     * Overwrites the count directly; writing -1 stops counting, and writing 3 or more blocks
     * further guides.
     */
    fun setDrawerGuideCount(context: Context, drawerGuideCount: Int) {
        OplusSharedPreferenceHelper.getInstance(context).putIntPref(DG_SHOW_COUNT, drawerGuideCount)
    }

    /**
     * Running sets gate the flag, so after both sets finish this returns false even if
     * mIsShowGuide was not cleared.
     */
    fun isShowGuide(): Boolean {
        return if (mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isRunning ||
                mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isRunning) {
            mIsShowGuide
        } else {
            false
        }
    }

    /**
     * Keeps the text aligned with the indicator after the indicator's layout changes, copying its
     * gravity and bottom margin. It returns early when no guide is showing, the params are of
     * unexpected types, or the margins already match.
     */
    fun reLayoutDrawerGuide(pageIndicator: OplusPageIndicator) {
        val textView = mDrawerGuide ?: return
        if (!isShowGuide()) {
            return
        }
        val indicatorLayoutParams: ViewGroup.LayoutParams = pageIndicator.layoutParams
        if (indicatorLayoutParams !is FrameLayout.LayoutParams) {
            return
        }
        val textViewLayoutParams: ViewGroup.LayoutParams? = textView.layoutParams
        if (textViewLayoutParams !is InsettableFrameLayout.LayoutParams) {
            return
        }
        val textViewBottomMargin: Int = textViewLayoutParams.bottomMargin
        val indicatorBottomMargin: Int = indicatorLayoutParams.bottomMargin
        if (textViewBottomMargin == indicatorBottomMargin) {
            return
        }
        textViewLayoutParams.gravity = indicatorLayoutParams.gravity
        textViewLayoutParams.bottomMargin = indicatorBottomMargin
        textView.layoutParams = textViewLayoutParams
        textView.requestLayout()
        if (LogUtils.isLoggableDebug()) LogUtils.d(
            TAG,
            "reLayoutDrawerGuide bmargin = " + textViewLayoutParams.bottomMargin
        )
    }

    /**
     * Starts the guide only in drawer mode, under the show limit, with the launcher resumed and
     * stably in NORMAL. It also needs no folder, stack or open view of the checked type, no
     * icon-fallen handling, and no show or fade already running. The indicator passed as fadeView
     * must be a page indicator, since the code later casts it.
     */
    fun showDrawerGuide(launcher: Launcher, fadeView: View?) {
        if (fadeView == null ||
                !LauncherModeManager.getInstance().isInDrawerMode ||
                isGuideLimit(launcher) ||
                !launcher.isResumed ||
                mShowDrawerGuideAnim != null && mShowDrawerGuideAnim!!.isRunning ||
                !launcher.isInState(LauncherState.NORMAL) ||
                launcher.stateManager.isInTransition && launcher.isInState(LauncherState.NORMAL) &&
                launcher.stateManager.lastColorState == LauncherState.ALL_APPS ||
                AbstractFloatingView.getAnyFolder(launcher) != null ||
                AbstractFloatingView.getAnyStack(launcher) != null ||
                (launcher as com.android.launcher.Launcher).iconFallenStatesTouchController.iconFallenAnimationManager.isHandingIconFallenState ||
                AbstractFloatingView.hasOpenView(launcher, 2)
        ) {
            LogUtils.v(
                TAG,
                "showDrawerGuide:, isResumed = " + launcher.isResumed +
                        ", isRunning = " + mShowDrawerGuideAnim?.isRunning +
                        ", currentStableState = " + launcher.stateManager.currentStableState +
                        ",, lastColorState = " + launcher.stateManager.lastColorState +
                        ", isHandingIconFallenState = " +
                        (launcher as com.android.launcher.Launcher).iconFallenStatesTouchController.iconFallenAnimationManager.isHandingIconFallenState
            )
            return
        }
        val launcher3 = launcher as com.android.launcher.Launcher
        if (mFadeDrawerGuideAnim != null && mFadeDrawerGuideAnim!!.isRunning) {
            LogUtils.v(TAG, "showDrawerGuide: mFadeDrawerGuideAnim isRunning, return!!!")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "showDrawerGuide: caller = " + Debug.getCallers(7))
        }

        // The text starts invisible; the fade-in animator below brings it to full alpha after the
        // delay.
        val textView = TextView(launcher3)
        textView.setText(R.string.drawer_guide_text)
        textView.typeface =
            Typeface.create(POPUP_LINE_FACE_NAME, Typeface.NORMAL)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            textView.context.resources.getDimension(R.dimen.text_size_11))
        textView.isForceDarkAllowed = false
        textView.gravity = Gravity.CENTER
        textView.alpha = 0f
        // Dark text and icon over bright wallpaper, white text and the dark-variant icon
        // otherwise. The icon goes in the right slot for right-to-left layouts and the left slot
        // otherwise, so it always leads the text.
        if (WallpaperResolver.isWorkspaceWpBright()) {
            textView.setTextColor(textView.context.getColor(R.color.drawer_guide_black))
            if (Utilities.isRtl(launcher3.resources)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    launcher.getDrawable(R.drawable.drawer_guide_bright),
                    null
                )
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    launcher.getDrawable(R.drawable.drawer_guide_bright),
                    null,
                    null,
                    null
                )
            }
        } else {
            textView.setTextColor(textView.context.getColor(R.color.white))
            if (Utilities.isRtl(launcher3.resources)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    launcher.getDrawable(R.drawable.drawer_guide_dark),
                    null
                )
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    launcher.getDrawable(R.drawable.drawer_guide_dark),
                    null,
                    null,
                    null
                )
            }
        }

        // The text is placed only when the indicator uses inset-aware params: it copies them,
        // including gravity and margins, with a wrap-content height so it sits where the indicator
        // is. Otherwise the view is animated but never attached.
        if (launcher3.dragLayer != null &&
                fadeView.layoutParams is InsettableFrameLayout.LayoutParams
        ) {
            launcher3.dragLayer.addView(textView)
            val layoutParams: ViewGroup.LayoutParams = fadeView.layoutParams
            val indicatorsPagerLp: FrameLayout.LayoutParams =
                layoutParams as FrameLayout.LayoutParams
            val lp: FrameLayout.LayoutParams = InsettableFrameLayout.LayoutParams(indicatorsPagerLp)
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT
            textView.layoutParams = lp
            LogUtils.i(
                TAG, "showDrawerGuide gravity = " + lp.gravity +
                        ", bmargin = " + lp.bottomMargin
            )
        }
        mDrawerGuide = textView

        // Scale animation to indicator
        val shrinkPageIndicator = ObjectAnimator.ofFloat(
            fadeView, LauncherAnimUtils.SCALE_PROPERTY, 1f, 0.8f
        )
        shrinkPageIndicator.duration = ANIM_DURATION_350
        shrinkPageIndicator.interpolator =
            PathInterpolator(0.9f, 0f, 0.7f, 1f)

        // Alpha animation to IndicatorsPager
        val alphaAnimInfo = AnimInfo(fadeView.alpha, 0f)
        val fadeOutIndicator = fadeView as OplusPageIndicator
        val oplusFadeOutIndicatorAnim: Animator? =
            fadeOutIndicator.animationImpl.createAlphaAnim(alphaAnimInfo)
        oplusFadeOutIndicatorAnim?.let {
            it.duration = ANIM_DURATION_350
            it.interpolator = COUIEaseInterpolator()
        }

        // Alpha animation to TextView
        val fadeInTextAnim = ObjectAnimator.ofFloat(
            mDrawerGuide, LauncherAnimUtils.VIEW_ALPHA, 0f, 1f
        )
        fadeInTextAnim.duration = ANIM_DURATION_350
        fadeInTextAnim.interpolator = COUIMoveEaseInterpolator()
        fadeInTextAnim.startDelay = ANIM_DELAY

        // Translate animation to Text for rebound
        val translateOffset = -fadeOutIndicator.height.toFloat() / 4
        val translateUpTextAnim = ObjectAnimator.ofFloat(
            mDrawerGuide, LauncherAnimUtils.VIEW_TRANSLATE_Y, 0f, translateOffset
        )
        // Timeline from start: the text rises from 150 to 850ms, falls back from 850 to 1750ms,
        // and rises again from 1750 to 2650ms. The indicator shrinks and fades from 0 to 350ms, so
        // the whole set lasts about 2650ms.
        translateUpTextAnim.duration = ANIM_DURATION_700
        translateUpTextAnim.interpolator = COUIMoveEaseInterpolator()
        translateUpTextAnim.startDelay = ANIM_DELAY

        val translateDownTextAnim = ObjectAnimator.ofFloat(
            mDrawerGuide, LauncherAnimUtils.VIEW_TRANSLATE_Y, translateOffset, 0f
        )
        translateDownTextAnim.duration = ANIM_DURATION_900
        translateDownTextAnim.interpolator = COUIEaseInterpolator()
        // 700 is this delay plus the 700ms rise, so the fall begins as the rise ends.
        translateDownTextAnim.startDelay = ANIM_DELAY + 700

        val translateRebackTextAnim = ObjectAnimator.ofFloat(
            mDrawerGuide, LauncherAnimUtils.VIEW_TRANSLATE_Y, 0f, translateOffset
        )
        translateRebackTextAnim.duration = ANIM_DURATION_900
        translateRebackTextAnim.interpolator = COUIEaseInterpolator()
        // Starts after the 900ms fall, so the text is left raised by translateOffset when the fade
        // begins.
        translateRebackTextAnim.startDelay = ANIM_DELAY + 700 + 900

        val set = AnimatorSet()
        set.playTogether(
            shrinkPageIndicator, oplusFadeOutIndicatorAnim, fadeInTextAnim,
            translateUpTextAnim, translateDownTextAnim, translateRebackTextAnim
        )
        set.addListener(object : Animator.AnimatorListener {
            // On start the shown count goes up and the up arrow is hidden, so the arrow and the
            // hint are never both visible. The vertical pivot is centred so the shrink stays level
            // with the text.
            override fun onAnimationStart(animation: Animator) {
                val indicatorsPager = fadeView as OplusPageIndicator
                indicatorsPager.pivotY = indicatorsPager.height.toFloat() / 2
                mIsShowGuide = true
                addDrawerGuideCount(launcher)
                if (UpArrowHelper.isEnableUpArrow()) {
                    UpArrowHelper.hideUpArrow()
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // When the show ends it clears its own field first, so the running check in
            // fadeDrawerGuide passes. It then fades the guide out and brings the up arrow back if
            // allowed.
            override fun onAnimationEnd(animation: Animator) {
                mShowDrawerGuideAnim = null
                mSwitchDrawer = false
                fadeDrawerGuide(launcher)
                if (UpArrowHelper.isCanShowUpArrow() && UpArrowHelper.isNormalState()) {
                    UpArrowHelper.showUpArrow()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Stored before start() so the start listener and isShowGuide already see this set as the
        // running show.
        mShowDrawerGuideAnim = set
        set.start()
    }
}
