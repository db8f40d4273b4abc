/*
 * Builds and shows a one-time guide for a pending card: a tooltip with a string resource, either
 * anchored to a looping animation laid over the target view or anchored to the view itself. The
 * nested builder creates the animation view when an animation resource is set and reads the
 * matching preference flag into needShowGuide. needShow records the context, checks that no drag,
 * tooltip or pending show is active, then calls show, which posts the tooltip after a short delay.
 * hide tears everything down and, if the tooltip had appeared, clears the preference so the guide
 * is not offered again.
 */
package com.android.launcher.guide

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.views.BaseDragLayer
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference

// Pending card guide: a tooltip, optionally anchored to a guide animation.
class PendingCardGuide(private val builder: PendingCardGuideBuilder) {

    /**
     * Copied from the builder at construction; hide clears it, so this instance never shows a
     * second time.
     */
    private var mNeedShowPendingCardGuide = builder.needShowGuide

    private var mLauncherRef: WeakReference<Launcher>? = builder.launcherWeakRef

    private var mIsShowing = false

    private var mIsShowPending = false

    var mGuideView: View? = null

    private var mToolTip: COUIToolTips? = null

    var mAnimationView: EffectiveAnimationView? = builder.animationView

    private lateinit var mContext: Context

    /**
     * The builder must have a guide string before build, otherwise construction throws here.
     */
    private var guideString: Int = builder.guideString!!

    private var mDragLayer: DragLayer? = null

    var mAnimResId: Int? = builder.animResId

    var mRotationX: Float = builder.rotationX

    /**
     * Pixel size of the animation view, taken from the builder's setWidth and setHeight through
     * sizeRect.
     */
    private var mWidth: Int = builder.sizeRect.x

    val isShowing: Boolean
        get() = mIsShowing

    private var mHeight: Int = builder.sizeRect.y

    /**
     * Kept as fields so hide can remove them if they are still waiting to run.
     */
    var animationViewTipRunnable: Runnable? = null
    var viewTipRunnable: Runnable? = null

    /**
     * Tears down in order: the tooltip, the animation and its place in the drag layer, then any
     * delayed show. The preference is written only if the tooltip actually appeared.
     */
    fun hide() {
        mToolTip?.dismiss()
        mAnimationView?.cancelAnimation()
        mAnimationView?.visibility = View.GONE
        mDragLayer?.removeView(mAnimationView)
        mGuideView?.removeCallbacks(viewTipRunnable)
        mAnimationView?.removeCallbacks(animationViewTipRunnable)
        if (mIsShowing) {
            changeGuideStateInSharedPrefs()
        }
        mIsShowing = false
        mIsShowPending = false
        mNeedShowPendingCardGuide = false
        mAnimationView = null
        mToolTip = null
    }

    /*
     * Remembers the view's context and shows the guide for the view when it is still needed.
     * */
    fun needShow(view: View): Boolean {
        // mContext is lateinit and read by the delayed runnables, so it must be set before show
        // runs.
        mContext = view.context
        if (!pendingCardGuideAvailable()) {
            return false
        }
        if (mNeedShowPendingCardGuide) {
            show(view)
            return true
        }
        return false
    }

    /**
     * Chooses which preference to clear from mAnimResId; a guide with no animation resource (null)
     * falls to the pin tip preference.
     */
    private fun changeGuideStateInSharedPrefs() {
        val launcher = getLauncher()
        when (mAnimResId) {
            // change the shared-prefs to false to ensure do not show pending-card-slide-guide next time.
            R.raw.guide_sllide_down -> {
                GuidePrefUtils.setPendingCardSlideGuide(launcher, false)
            }
            // change the shared-prefs to false to ensure do not show pending-card-long-press-guide next time.
            R.raw.guide_long_press -> {
                GuidePrefUtils.setPendingCardLongPressGuide(launcher, false)
            }
            else -> {
                GuidePrefUtils.setPendingCardPinTip(launcher, false)
            }
        }
    }

    private fun getLauncher(): Launcher? {
        return mLauncherRef?.get()
    }

    private fun pendingCardGuideAvailable(): Boolean {
        val launcher = getLauncher() ?: return false
        // Skipped while a drag is in progress or a tooltip is already up or about to show, which
        // also prevents stacking a second tooltip.
        return launcher.dragController.getDragView() == null && !mIsShowing && !mIsShowPending
    }

    private fun show(v: View) {
        val launcher = mLauncherRef!!.get() ?: return
        mGuideView = v
        // Stays true until the delayed runnable runs, so a second needShow within the delay is
        // rejected by pendingCardGuideAvailable instead of posting another tooltip.
        mIsShowPending = true
        mDragLayer = launcher.dragLayer
        mAnimationView?.run {
            val location = IntArray(2)
            launcher.dragLayer.getLocationInDragLayer(v, location)
            val params = BaseDragLayer.LayoutParams(mWidth, mHeight)
            params.customPosition = true
            // Centers the animation over the view: a view at x 100 with width 300 and mWidth 200
            // gives 100 + (300 - 200) / 2 = 150.
            params.x = (location[0] + (v.width - mWidth) / 2.0f).toInt()
            params.y = (location[1] + (v.height - mHeight) / 2.0f).toInt()
            params.ignoreInsets = true
            mDragLayer!!.addView(mAnimationView, params)
            // Runs after the delay and shows the tooltip only if the launcher is still resumed and
            // alive and hide has not cleared the animation view.
            animationViewTipRunnable = Runnable {
                mIsShowPending = false
                val currentLauncher = getLauncher()
                if (currentLauncher != null && !currentLauncher.isPaused && !currentLauncher.isDestroyed &&
                    mAnimationView != null) {
                    mIsShowing = true
                    mToolTip = COUIToolTips(currentLauncher).apply {
                        setDismissOnTouchOutside(false)
                        setContent(this@PendingCardGuide.mContext.resources.getString(guideString))
                        showWithDirection(mAnimationView, 4, false)
                        // Dismissing the tooltip tears down the whole guide through hide.
                        setOnDismissListener { this@PendingCardGuide.hide() }
                    }
                } else {
                    LogUtils.d(TAG, "launcher state don't support show popup window.")
                }
            }
            animationViewTipRunnable?.let {
                postDelayed(it, DELAY_SHOW)
            }
            // The animation loops until hide cancels it.
            repeatCount = ValueAnimator.INFINITE
            playAnimation()
        } ?: run {
            // Without an animation view, the tooltip is anchored directly to the guide view.
            viewTipRunnable = Runnable {
                mIsShowPending = false
                val currentLauncher = getLauncher()
                if (currentLauncher != null && !currentLauncher.isPaused && !currentLauncher.isDestroyed) {
                    val container = OplusPopupContainerWithArrow.getPopupContainer(currentLauncher)
                    // arrow direction, switched when the view is close to the container's edge
                    var arrowDirection = 4
                    if (container is OplusPopupContainerWithArrow) {
                        val edgeThreshold = currentLauncher.resources.getDimensionPixelSize(
                            R.dimen.pending_card_tip_edge_threshold)
                        // Measures the gap on the view's trailing side. Example (left to right):
                        // container width 1000, left 700, translationX 0, width 250 gives 1000 -
                        // 950 = 50. If 50 is below the threshold, the arrow value 4 is replaced by
                        // 32.
                        val distance: Float = if (Utilities.isRtl(currentLauncher.resources)) {
                            v.left + v.translationX
                        } else {
                            container.pendingCardContainer.width - (v.left +
                                v.translationX + v.width)
                        }
                        if (distance < edgeThreshold) {
                            arrowDirection = 32
                        }
                    }
                    mIsShowing = true
                    mToolTip = COUIToolTips(currentLauncher).apply {
                        setDismissOnTouchOutside(false)
                        setContent(this@PendingCardGuide.mContext.resources.getString(guideString))
                        showWithDirection(mGuideView, arrowDirection)
                    }
                } else {
                    LogUtils.i(TAG, "launcher state don't support show popup window.")
                }
            }
            // Posted on the guide view, which is also where hide removes it.
            mGuideView!!.postDelayed(viewTipRunnable, DELAY_SHOW)
        }
    }

    companion object {
        private const val TAG = "PendingCardGuide"

        private const val DELAY_SHOW = 100L
    }

    /**
     * Reusable: call init to reset the per-guide properties, set them again, then build.
     */
    class PendingCardGuideBuilder() {
        var animationView: EffectiveAnimationView? = null
        var needShowGuide = false
        var launcherWeakRef: WeakReference<Launcher>? = null
        var guideString: Int? = null
        private var height: Int = 0
        private var width: Int = 0
        var sizeRect: Point = Point()
        var rotationX = 0f

        var animResId: Int? = null

        // Resets the properties that each guide sets, so the builder can be reused.
        fun init(): PendingCardGuideBuilder {
            animResId = null

            height = 0
            width = 0
            rotationX = 0f
            sizeRect = Point()

            // Stops and detaches the animation view that the previous build created before
            // dropping it.
            animationView?.run {
                cancelAnimation()
                launcherWeakRef?.get()!!.dragLayer.removeView(animationView)
                visibility = View.GONE
            }
            animationView = null
            guideString = null
            return this
        }

        fun setLauncherRef(ref: WeakReference<Launcher>): PendingCardGuideBuilder {
            launcherWeakRef = ref
            return this
        }

        fun withGuideString(guideString: Int?): PendingCardGuideBuilder {
            this.guideString = guideString
            return this
        }

        fun withAnimResId(animResId: Int?): PendingCardGuideBuilder {
            this.animResId = animResId
            return this
        }

        fun withRotationX(rotationX: Float): PendingCardGuideBuilder {
            this.rotationX = rotationX
            return this
        }

        fun setWidth(width: Int): PendingCardGuideBuilder {
            this.width = width
            return this
        }

        fun setHeight(height: Int): PendingCardGuideBuilder {
            this.height = height
            return this
        }

        /**
         * Copies width and height into sizeRect. With an animation resource, it creates the view
         * and reads the preference matching that resource; any other resource id loads no
         * animation and leaves needShowGuide unchanged. Without one, it reads the pin tip
         * preference.
         */
        fun build(): PendingCardGuide {
            val launcher = launcherWeakRef!!.get()
            sizeRect.x = width
            sizeRect.y = height
            if (animResId != null) {
                animationView = EffectiveAnimationView(launcher)
                animationView?.run {
                    rotationX = this@PendingCardGuideBuilder.rotationX
                    if (this@PendingCardGuideBuilder.animResId == R.raw.guide_sllide_down) {
                        setAnimation(R.raw.guide_sllide_down)
                        this@PendingCardGuideBuilder.needShowGuide = GuidePrefUtils.getShowPendingCardSlideGuide(launcher)
                    }
                    if (this@PendingCardGuideBuilder.animResId == R.raw.guide_long_press) {
                        setAnimation(R.raw.guide_long_press)
                        this@PendingCardGuideBuilder.needShowGuide = GuidePrefUtils.getShowPendingCardLongPressGuide(launcher)
                    }
                }
            } else {
                this.needShowGuide = GuidePrefUtils.getShowPendingCardPinTip(launcher)
            }
            return PendingCardGuide(this)
        }
    }

}
