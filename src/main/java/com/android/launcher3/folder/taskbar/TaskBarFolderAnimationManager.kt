/*
 * Builds the open and close animation for a folder opened from a taskbar folder icon. The folder
 * view scales between 0.8 and 1 around the centre of its bottom edge while its alpha moves between
 * 0 and 1, over 400 ms with an ease interpolator. On start it opens an async trace section and
 * triggers the icon's background animation in the same direction. On end it resets the folder
 * pivot and closes the trace section.
 */
package com.android.launcher3.folder.taskbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import androidx.core.animation.doOnStart
import com.android.launcher3.R
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderAnimationManager
import com.android.launcher3.views.ActivityContext
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.quickstep.utils.TracePrintUtil

class TaskBarFolderAnimationManager(val folder: Folder, val isOpening: Boolean) :
    FolderAnimationManager(folder, isOpening) {

    companion object {
        private const val DURATION = 400L
        private const val ALPHA_MIN = 0F
        private const val ALPHA_MAX = 1F
        private const val SCALE_MIN = 0.8F
        private const val SCALE_MAX = 1F
    }

    /**
     * Resets the folder layout first (footer at the top, content just below the footer's height)
     * and tints the mutated background with the taskbar folder colour before building the scale
     * and alpha animators.
     */
    override fun getAnimator(): AnimatorSet {
        mFolderIcon.previewItemManager.recomputePreviewDrawingParams()
        mFolder.mFooter.setY(0f)
        mContent.setY(mFolder.mFooterHeight.toFloat())

        // Set the folder background
        mFolderBackground.mutate()
        val bgColor = mFolder.resources.getColor(R.color.taskbar_folder_bg_color,
            mFolder.context.theme)
        mFolderBackground.setColor(bgColor)

        val launcher: ActivityContext? = folder.mActivityContext

        val dragLayerRect = Rect()
        val dragLayer = launcher?.getDragLayer<com.android.launcher3.views.BaseDragLayer<*>>()

        dragLayer?.getDescendantRectRelativeToSelf(mFolderIcon, dragLayerRect)

        // Set the pivots
        folder.pivotX = folder.folderWidth / 2f
        // The pivot is the horizontal centre of the bottom edge, so the folder grows up out of the
        // taskbar rather than from its middle.
        folder.pivotY = folder.folderHeight.toFloat()

        val anim = AnimatorSet()

        // Opening always runs from fixed values: scale 0.8 to 1 and alpha 0 to 1, whatever state
        // the view was in.
        if (isOpening) {
            folder.alpha = ALPHA_MAX
            folder.scaleX = SCALE_MIN
            folder.scaleY = SCALE_MIN
            anim.playTogether(
                ObjectAnimator.ofFloat(folder, View.SCALE_X, SCALE_MIN, SCALE_MAX),
                ObjectAnimator.ofFloat(folder, View.SCALE_Y, SCALE_MIN, SCALE_MAX),
                ObjectAnimator.ofFloat(folder, View.ALPHA, ALPHA_MIN, ALPHA_MAX)
            )
        } else {
            // Closing starts from the view's current scale and alpha, so a close that interrupts
            // an open at scale 0.9 shrinks from 0.9 to 0.8 without jumping back to 1.
            anim.playTogether(
                ObjectAnimator.ofFloat(folder, View.SCALE_X, folder.scaleX, SCALE_MIN),
                ObjectAnimator.ofFloat(folder, View.SCALE_Y, folder.scaleY, SCALE_MIN),
                ObjectAnimator.ofFloat(folder, View.ALPHA, folder.alpha, ALPHA_MIN)
            )
        }

        anim.interpolator = COUIMoveEaseInterpolator()
        anim.setDuration(DURATION)
        val type = if (isOpening) TracePrintUtil.Type.TASKBAR_FOLDER_OPEN else TracePrintUtil.Type.TASKBAR_FOLDER_CLOSE
        // The icon background is animated from the folder animation's start, so both stay in step
        // with the same direction flag.
        anim.doOnStart {
            TracePrintUtil.asyncTraceBegin(type)
            (folder.folderIcon as? TaskBarFolderIcon)?.animateBackground(isOpening)
            folder.folderIcon.invalidate()
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // A cancelled animator still reaches onAnimationEnd under the Animator contract, so
            // the pivot reset and trace end run after a cancel as well.
            override fun onAnimationEnd(animation: Animator) {
                folder.resetPivot()
                TracePrintUtil.asyncTraceEnd(type)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return anim
    }

}
