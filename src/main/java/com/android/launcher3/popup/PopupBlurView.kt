/*
 * A full-screen overlay drawn behind a popup. getPopBlurView creates it at the container's size,
 * ignoring insets. It either fills the overlay with a flat translucent color when blur is
 * unavailable, or has PopupBlurHelper supply wallpaper and drag layer drawables. It then adds the
 * overlay at alpha 0. createBlurAnim fades it in or out, and finish removes it. On detach,
 * releaseBlurAnimator cancels the last animator and recycles the bitmaps behind both drawables.
 */
package com.android.launcher3.popup

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.BaseActivity
import com.android.launcher3.InsettableFrameLayout
import com.android.launcher3.R
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class PopupBlurView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) :
    FrameLayout(context, attrs, defStyle) {
    /**
     * Both drawables are set later by PopupBlurHelper, possibly from effect callbacks, and stay
     * null until then.
     */
    private var mDragLayerDrawable: Drawable? = null
    /**
     * Read once at construction and used by dispatchDraw to skip custom drawing.
     */
    private var mIsBlurUnavailable: Boolean = false
    /**
     * Weak reference so the view never keeps a finished animator alive, while a running one can
     * still be cancelled on detach.
     */
    private var mLastBlurAnimatorRef: WeakReference<ObjectAnimator>? = null
    private var mWallpaperDrawable: Drawable? = null

    companion object {

        const val ALPHA_ANIM_RESPONSE: Double = 0.4

        const val DURATION_ALPHA_ANIM_WITH_INTERPOLATOR: Long = 200

        private const val DURATION_ALPHA_ANIM: Long = 330

        private const val TAG = "PopupBlurView"

        private const val USE_VIEW_BLUR: Boolean = false

        @JvmStatic
        fun getPopBlurView(context: Context, container: ViewGroup): PopupBlurView {
            // Built with the one-argument constructor, which chains to the three-argument
            // constructor with null attributes and style 0.
            val popupBlurView: PopupBlurView = PopupBlurView(context)
            if (PlatformLevelUtils.isBlurUnavailable(context)) {
                popupBlurView.setBackgroundColor(
                    context.getColor(
                        R.color.popup_no_blur_alpha_40_background
                    )
                )
            } else {
                PopupBlurHelper.loadPopupBlurBg(
                    BaseActivity.fromContext(context) as com.android.launcher.Launcher,
                    popupBlurView
                )
            }
            val layoutParams: InsettableFrameLayout.LayoutParams =
                BaseDragLayer.LayoutParams(container.width, container.height)
            // Ignoring insets lets the overlay cover the full container, including the system bar
            // areas.
            layoutParams.ignoreInsets = true
            popupBlurView.setLayoutParams(layoutParams)
            container.addView(popupBlurView)
            // Starts fully transparent; createBlurAnim(true) fades it in from 0.
            popupBlurView.setAlpha(0.0f)
            return popupBlurView
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        mIsBlurUnavailable = PlatformLevelUtils.isBlurUnavailable(context)
        setForceDarkAllowed(false)
    }

    /**
     * Cleanup run on detach: it stops the last animator and recycles any bitmap held by either
     * drawable, so these bitmaps must not be owned elsewhere.
     */
    private fun releaseBlurAnimator() {
        var bitmap: Bitmap?
        var bitmap2: Bitmap?
        var objectAnimator: ObjectAnimator?
        LogUtils.d(TAG, "releaseBlurAnimator")
        if (this.mLastBlurAnimatorRef != null) {
            objectAnimator = mLastBlurAnimatorRef!!.get()
            if (objectAnimator != null) {
                objectAnimator.cancel()
                objectAnimator.removeAllListeners()
                // Clearing the target drops the animator's reference to this view.
                objectAnimator.setTarget(null)
            }
        }
        mLastBlurAnimatorRef = null
        if (mWallpaperDrawable is BitmapDrawable) {
            bitmap2 = (mWallpaperDrawable as BitmapDrawable?)!!.bitmap
            if (bitmap2 != null) {
                bitmap2.recycle()
            }
        }
        val dragLayerDrawable =
            if (mDragLayerDrawable is BitmapDrawable) mDragLayerDrawable as BitmapDrawable else null
        if (dragLayerDrawable != null) {
            bitmap = dragLayerDrawable.bitmap
            if (bitmap != null) {
                bitmap.recycle()
            }
        }
    }

    /**
     * Builds, but does not start, the fade for opening or closing and passes the open flag to
     * pauseBlurService; finish later passes false.
     */
    fun createBlurAnim(open: Boolean): ObjectAnimator {
        OplusBlurProperties.pauseBlurService(getContext(), open)
        // Closing starts from the current alpha, so a close during the open fade does not jump: at
        // alpha 0.6 it animates 0.6 to 0 over 330 ms.
        val startAlpha = if (open) 0.0f else getAlpha()
        val endAlpha = if (open) 1.0f else 0.0f
        val objectAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(this, ALPHA, startAlpha, endAlpha)
        objectAnimator.setDuration(DURATION_ALPHA_ANIM)
        mLastBlurAnimatorRef = WeakReference(objectAnimator)
        return objectAnimator
    }

    /**
     * Wallpaper is painted first, then the drag layer, then the children on top. When blur is
     * unavailable, nothing here is drawn and only the background color set in getPopBlurView
     * shows.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (!mIsBlurUnavailable) {
            if (mWallpaperDrawable != null) {
                mWallpaperDrawable!!.draw(canvas)
            }
            if (mDragLayerDrawable != null) {
                mDragLayerDrawable!!.draw(canvas)
            }
            super.dispatchDraw(canvas)
        }
    }

    /**
     * When not switching to container edit, this runs the same deferred remove callback as
     * executePopupDeferredImmediately. Removing the view leads to onDetachedFromWindow and the
     * bitmap cleanup.
     */
    fun finish(container: ViewGroup, mChangeToContainerEdit: Boolean) {
        val launcher = com.android.launcher.Launcher.getLauncher(getContext())
        if (!mChangeToContainerEdit) {
            launcher.dragController.runDeferredRemoveCallback()
        }
        container.removeView(this)
        OplusBlurProperties.pauseBlurService(getContext(), false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseBlurAnimator()
    }

    /**
     * Invalidates so that a drawable arriving after the view is shown is painted on the next
     * frame; setWallpaperDrawable does the same.
     */
    fun setDragLayerDrawable(drawable: Drawable?) {
        mDragLayerDrawable = drawable
        invalidate()
    }

    fun setWallpaperDrawable(drawable: Drawable?) {
        mWallpaperDrawable = drawable
        invalidate()
    }
}
