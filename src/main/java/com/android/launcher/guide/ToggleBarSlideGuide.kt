/*
 * Shows a one-time guide in the middle of the drag layer: a slide animation with a tooltip about
 * single-page alignment, removed automatically after a fixed time. setLauncherRef must be called
 * first, since show returns early without a launcher. needShow starts show when the preference
 * flag is still set. show adds the animation, posts the tooltip after a short delay and schedules
 * hide. hide clears the state and writes the preference so later instances read false.
 */
package com.android.launcher.guide

import android.content.Context
import android.view.Gravity
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.views.BaseDragLayer
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference

/**
 * To Draw Guide to tell the user to drag slide to change the Aligning mode
 */
class ToggleBarSlideGuide(var mContext: Context) {
    /**
     * Read once at construction; hide clears it for this instance and in the stored preferences.
     */
    private var mNeedShowSlidGuide = GuidePrefUtils.getShowSlideAlignGuide(mContext)

    /**
     * A single instance, so hide can remove the same callback that show posted.
     */
    private var mHideRunnable: Runnable = Runnable { hide() }

    val isShowing: Boolean
        get() = mIsShowing

    private var mIsShowing = false

    private var mDragLayer: DragLayer? = null
    private var mLauncherRef: WeakReference<Launcher>? = null
    private var mToolTip: COUIToolTips? = null
    private var mAnimationView: EffectiveAnimationView? = null

    private fun getLauncher(): Launcher? {
        return mLauncherRef?.get()
    }

    private fun show() {
        val launcher = getLauncher() ?: return
        mDragLayer = launcher.dragLayer
        mAnimationView = EffectiveAnimationView(launcher).apply {
            setAnimation(R.raw.guide_sllide_up_and_down)
        }
        val params = BaseDragLayer.LayoutParams(
            launcher.resources.getDimensionPixelSize(
                R.dimen.slide_animation_width
            ), launcher.resources.getDimensionPixelSize(
                R.dimen.slide_animation_height
            )
        )
        params.ignoreInsets = true
        params.gravity = Gravity.CENTER
        mDragLayer!!.addView(mAnimationView, params)
        // The tooltip appears only if the launcher is still resumed and alive and the animation
        // view has not been cleared by hide.
        mAnimationView!!.postDelayed({
            val currentLauncher = getLauncher()
            if (currentLauncher != null && !currentLauncher.isPaused && !currentLauncher.isDestroyed &&
                mAnimationView != null) {
                mToolTip = COUIToolTips(currentLauncher).apply {
                    setDismissOnTouchOutside(false)
                    setContent(this@ToggleBarSlideGuide.mContext.resources.getString(R.string.launcher_single_page_align))
                    showWithDirection(mAnimationView, 4)
                }
            } else {
                LogUtils.i(TAG, "launcher state don't support show popupwindow.")
            }
        }, DELAY_SHOW)
        mAnimationView!!.playAnimation()
        // Set before the tooltip exists; the timed hide still removes the animation view and clears
        // the state if showing the tooltip was skipped.
        mIsShowing = true
        // Schedules the automatic hide 3400 ms after show.
        launcher.mainThreadHandler.postDelayed(mHideRunnable, DURATION)
    }

    fun hide() {
        // Returns early if nothing was shown or teardown has already run, so a repeated call
        // (timed and manual) does no further work.
        if (!mIsShowing) {
            return
        }
        if (mToolTip == null && mAnimationView == null) {
            return
        }
        mIsShowing = false
        mNeedShowSlidGuide = false
        // Removes the pending timed hide when the guide is hidden early.
        getLauncher()?.mainThreadHandler?.removeCallbacks(mHideRunnable)
        if (mToolTip?.isShowing == true) {
            mToolTip?.dismiss()
        }
        // only when mAnimationView is playing, cancel the animation
        if (mAnimationView?.isAnimating == true) {
            mAnimationView?.cancelAnimation()
        }
        mDragLayer?.removeView(mAnimationView)
        mAnimationView = null
        mToolTip = null
        GuidePrefUtils.setShowSlideAlignGuide(mContext, false)
    }

    fun needShow(): Boolean {
        // While the workspace overlay is shown, this reports true without showing the guide and
        // without clearing the flag.
        val isOverlayShown = getLauncher()?.workspace?.isOverlayShown == true
        if (isOverlayShown) {
            return true
        }
        if (mNeedShowSlidGuide) {
            show()
            return true
        }
        return false
    }

    fun setLauncherRef(ref: WeakReference<Launcher>) {
        mLauncherRef = ref
    }

    companion object {
        private const val TAG = "ToggleBarSlideGuide"

        private const val DURATION = 3400L

        private const val DELAY_SHOW = 100L
    }
}
