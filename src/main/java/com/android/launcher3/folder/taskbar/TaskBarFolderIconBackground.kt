/*
 * Draws a taskbar folder icon's background plus an arrow cover drawable whose alpha fades in or
 * out whenever needDrawOpeningBg is set. setup first derives a square preview rect and corner
 * radius from the host view's size and padding. It then loads the bright- or dark-wallpaper
 * variants of both drawables and attaches them through setBackground. The running fade is kept in
 * mArrowAnimator, so isArrowBgShown and isArrowBgDrawing can tell a settled open state from one
 * still animating.
 */
package com.android.launcher3.folder.taskbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.android.common.util.IconUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.views.ActivityContext
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import kotlin.properties.Delegates

/**
 * 仅用来处理箭头显示消失动画，以及icon更换背景（浅色壁纸、深色壁纸）
 * 如果要对这个icon做其他处理，参考taskbar和对DesktopFolderIconBackground做区分
 */
class TaskBarFolderIconBackground : OplusPreviewBackground() {

    /**
     * Every assignment, even one repeating the current value, restarts the arrow fade in that
     * direction.
     */
    var needDrawOpeningBg: Boolean by Delegates.observable(false) { _, _, new ->
        startArrowAnimation(new)
    }

    private var mArrowDrawable: Drawable? = null
    private var mArrowAnimator: ValueAnimator? = null

    internal fun startArrowAnimation(open: Boolean) {
        // Without a loaded arrow drawable nothing animates, and the flag only affects the state
        // queries.
        val drawable = mArrowDrawable ?: return
        // Cancelling ends the old fade, whose end listener clears mArrowAnimator before the new
        // animator sets it again on start.
        mArrowAnimator?.cancel()
        val animator = when (open) {
            // Opening always restarts from fully transparent, while closing starts at the current
            // alpha, so closing mid-fade-in does not jump.
            true -> ValueAnimator.ofInt(ALPHA_MIN, ALPHA_MAX).apply {
                duration = OPEN_DURATION
            }

            false -> ValueAnimator.ofInt(drawable.alpha, ALPHA_MIN).apply {
                duration = CLOSE_DURATION
            }
        }
        animator.interpolator = COUIMoveEaseInterpolator()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Set only on start, so mArrowAnimator is null before start() and after the end,
                // which isArrowBgShown relies on.
                mArrowAnimator = animator
            }

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

        })
        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mArrowAnimator = null
                // With the animator cleared, isArrowBgDrawing reduces to the flag, so after a
                // close with animators enabled the cover stops drawing.
                mBgView.setDrawCoverDrawable(isArrowBgDrawing() || !ValueAnimator.areAnimatorsEnabled() && !open)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

        })
        animator.addUpdateListener {
            val progress = it.animatedValue as Int
            mBgView.setDrawCoverDrawable(isArrowBgDrawing() || !ValueAnimator.areAnimatorsEnabled() && !open)
            // Alpha follows the animated int within ALPHA_MIN..ALPHA_MAX, and invalidate redraws
            // the cover at that alpha.
            drawable.alpha = progress
            mBgView.invalidate()
        }
        animator.start()
    }

    fun isArrowBgShown(): Boolean {
        return needDrawOpeningBg && mArrowAnimator == null && mArrowDrawable != null
    }

    fun isArrowBgDrawing(): Boolean {
        // Also true during a closing fade, when the flag is already false but the cover must keep
        // drawing until alpha reaches 0.
        return (needDrawOpeningBg || mArrowAnimator?.isRunning == true) && mArrowDrawable != null
    }

    override fun getBounds(outBounds: Rect) {
        outBounds.set(mTmpRect)
    }

    override fun initBgDrawable(context: Context, invalidateDelegate: View, activity: ActivityContext) {
        updateBgDrawable(context)
        (invalidateDelegate as? FolderIcon as? IGroupView)?.also {
            setBackground(it)
        }
    }

    override fun updateParamsBeforeSetup(
        context: Context,
        activity: ActivityContext,
        invalidateDelegate: View,
        availableSpaceX: Int,
        availableSpaceY: Int,
        leftPadding: Int,
        topPadding: Int,
        createSpanXY: IntArray?
    ) {
        mContext = context
        mIsDefaultGroupIcon = false
        mInvalidateDelegate = invalidateDelegate
        // The preview is a square as wide as the host's content width, e.g. a 72 px view with 6 px
        // padding per side gives 60.
        previewSize = invalidateDelegate.measuredWidth - (invalidateDelegate.paddingLeft + invalidateDelegate.paddingRight)
        mPreviewSizeX = previewSize
        mPreviewSizeY = previewSize
        basePreviewOffsetX = invalidateDelegate.paddingLeft
        basePreviewOffsetY = invalidateDelegate.paddingTop
        mLeftPadding = leftPadding
        mTopPadding = topPadding
        mTmpRect.set(basePreviewOffsetX, basePreviewOffsetY, basePreviewOffsetX + previewSize, basePreviewOffsetY + previewSize)
        mStrokeWidth = context.resources.displayMetrics.density
        // The radius is computed for a full-size icon and scaled down, e.g. previewSize 60 and
        // iconSizePx 120 give scale 0.5.
        val scale = previewSize * 1f / activity.deviceProfile.icon().iconSizePx
        mRadius = IconUtils.getFolderIconRadius(
            context,
            activity.deviceProfile.icon().iconSizePx.toFloat(), 1, 1, true
        ) * scale
    }

    override fun updateBgColorFilter(groupView: IGroupView) {
        // mContext is only assigned in updateParamsBeforeSetup, so calling this before setup logs
        // and returns.
        if (mContext == null) {
            LogUtils.e(TAG, "updateBgColorFilter: folder not init!!!")
            return
        }
        // A forced reload picks both drawables again for the current wallpaper brightness.
        updateBgDrawable(mContext!!, true)
        (groupView as? FolderIcon as? IGroupView)?.also {
            setBackground(it)
        }
    }

    override fun setup(context: Context, activity: ActivityContext, invalidateDelegate: View, availableSpaceX: Int, topPadding: Int) {
        updateParamsBeforeSetup(context, activity, invalidateDelegate, availableSpaceX, availableSpaceX, topPadding, topPadding, null)
        // Order matters: updateBgDrawable applies mRadius, which the call above computes.
        initBgDrawable(context, invalidateDelegate, activity)
        invalidate()
    }

    private fun updateBgDrawable(context: Context, force: Boolean = false) {
        // Without force an existing drawable is kept even if brightness changed; the corner radius
        // is reapplied on every call, and only to a GradientDrawable.
        if (force || mBgDrawable == null) {
            mBgDrawable = if (WallpaperResolver.isWorkspaceWpBright()) {
                context.getDrawable(R.drawable.taskbar_folder_bg_bright_wallpaper)
            } else {
                context.getDrawable(R.drawable.taskbar_folder_bg_dark_wallpaper)
            }
        }
        if (force || mArrowDrawable == null) {
            mArrowDrawable = if (WallpaperResolver.isWorkspaceWpBright()) {
                context.getDrawable(R.drawable.ic_taskbar_arrow_bright_wallpaper_default)
            } else {
                context.getDrawable(R.drawable.ic_taskbar_arrow_dark_wallpaper_default)
            }
        }
        (mBgDrawable as? GradientDrawable)?.cornerRadius = mRadius
    }

    override fun setBackground(groupView: IGroupView) {
        super.setBackground(groupView)
        if (mArrowDrawable != null) {
            // The arrow becomes the background view's cover drawable, which startArrowAnimation
            // fades.
            mBgView?.setCoverDrawable(mArrowDrawable)
        }
    }

    companion object {
        const val TAG = "TaskBarFolderIconBackground"
        const val OPEN_DURATION: Long = 500
        const val CLOSE_DURATION: Long = 450
        const val ALPHA_MIN = 0
        const val ALPHA_MAX = 255
    }
}
