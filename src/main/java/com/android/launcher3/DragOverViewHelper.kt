/*
 * Prepares and plays the animation of the icon being dropped onto when a folder is created: the
 * icon shrinks, fades to zero alpha and moves toward its place in the folder preview. The entry
 * point picks a set of small strategy objects for the view type, bubble text view or shortcut
 * container. It passes them to one generic routine that reads span and bounds and computes scale
 * and translation from the size spacing config. That routine fills the given IconAnimationParams
 * and lets the matching player run it.
 */
package com.android.launcher3

import android.graphics.Rect
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.icons.anim.IconAnimationParams
import com.android.launcher3.viewcontainer.ShortcutContainer

/**
 * 处理create folder时DragOverView的动画
 */
class DragOverViewHelper(private val mLauncher: Launcher, private val mIsRtl: Boolean) {
    /**
     * 处理create folder时DragOverView的动画
     */
    fun handleDragOverView(dragOverView: View, params: IconAnimationParams){
        if(dragOverView is OplusBubbleTextView){
            handleIconView(dragOverView, params, BubbleSpanXProvider(), BubbleSpanYProvider(), BubbleBoundsProvider(), BubbleAnimationPlayer())
        } else if (dragOverView is ShortcutContainer) {
                handleIconView(dragOverView, params, ShortcutSpanXProvider(), ShortcutSpanYProvider(), ShortcutBoundsProvider(), ShortcutAnimationPlayer())
                // Badges of a shortcut container are hidden only after its animation has been
                // started.
                dragOverView.setBadgeVisibility(false, false, false)
        }
    }
    /**
     * Computes scale and translation of the icon for the folder creation animation and plays it.
     */
    private fun <T> handleIconView(
        view: T, config: IconAnimationParams, 
        spanXProvider: SpanXProvider<T>, 
        spanYProvider: SpanYProvider<T>,
        boundsProvider: BoundsProvider<T>,
        animationPlayer: AnimationPlayer<T>
    ) {
        // The bounds come from the strategy: icon bounds for a bubble text view, background bounds
        // for a shortcut container.
        val bounds = Rect()
        boundsProvider.getBounds(view, bounds)
        // If the device profile or its widget size config is null, the method returns before
        // anything is played and leaves config unchanged.
        val deviceProfile: DeviceProfile = mLauncher.getDeviceProfile() ?: return
        val mSizeSpacingConfig = deviceProfile.mWidgetSizeConfig ?: return
        val spanX = spanXProvider.getSpanX(view)
        val spanY = spanYProvider.getSpanY(view)
        val scaleX: Float
        val scaleY: Float
        val xPadding: Float
        val yPadding: Float
        val iconPadding: Float
        // Only the two known view types can report extended grids; anything else takes the
        // fixed-scale branch.
        val checkTargetSupportLargerIcon = if (view is OplusBubbleTextView) {
            view.hasExtendedGrids()
        } else if (view is ShortcutContainer) {
            view.hasExtendedGrids()
        } else {
            false
        }
        if (checkTargetSupportLargerIcon) {
            val previewIconSize = mSizeSpacingConfig.getPreviewIconSize(
                mLauncher,
                mSizeSpacingConfig.mCellWidth,
                mSizeSpacingConfig.mCellHeight,
                spanX,
                spanY,
                false,
                true
            )
            // Width and height are scaled separately; for example a 200x200 icon with a preview
            // size of 60 gets 0.3 on both axes, while non-square bounds would give unequal scales.
            scaleX = previewIconSize / bounds.width().toFloat()
            scaleY = previewIconSize / bounds.height().toFloat()
            val padding: Pair<Int, Int> = mSizeSpacingConfig.getContentPadding(
                mLauncher,
                mSizeSpacingConfig.mCellWidth,
                mSizeSpacingConfig.mCellHeight,
                previewIconSize,
                spanX,
                spanY,
                false,
                true
            )
            xPadding = padding.first.toFloat()
            yPadding = padding.second.toFloat()
            iconPadding = mSizeSpacingConfig.getPreviewIconPadding(
                mLauncher,
                mSizeSpacingConfig.mCellWidth,
                mSizeSpacingConfig.mCellHeight,
                spanX,
                spanY,
                false,
                true
            ).toFloat()
        } else {
            // Targets without extended grids use one fixed factor on both axes.
            scaleY = SizeSpacingConfig.SMALL_FOLDER_ICON_SCALE_FACTOR
            scaleX = scaleY
            // To make the children of the icon are drawn inside the boundary of the icon.
            val size: Float = bounds.width() * scaleX
            // Horizontal padding is the width left after three scaled icons, divided by a
            // span-dependent factor; for example width 120 and scale 0.25 give size 30, leaving 30
            // for the factor to divide.
            xPadding =
                (bounds.width() - 3 * size) /  mSizeSpacingConfig.getContentPaddingFactor(
                    spanX,
                    spanY,
                    false,
                    true
                )
            // Icon padding is derived from xPadding, and yPadding reuses xPadding, so both axes
            // get the same offsets in this branch.
            iconPadding = xPadding *  mSizeSpacingConfig.getFactor(
                spanX,
                spanY,
                false
            )
            yPadding = xPadding
        }
        // The position the icon animating to during folder creation should be the central of
        // the icon view for shortcut container or icon view for instant info.
        val translationY = (scaleY - 1) * bounds.height() / 2 + yPadding + iconPadding
        var translationX = (scaleX - 1) * bounds.width() / 2 + xPadding + iconPadding
        // In RTL layouts only the horizontal offset is mirrored.
        translationX = if (mIsRtl) -translationX else translationX
        // Translations are truncated to whole pixels, and the caller's params object is changed in
        // place before being played.
        config.setScale(scaleX, scaleY)
            .setAlpha(0f)
            .setTranslation(translationX.toInt(), translationY.toInt())
            .setDuration(
                300L
            ).setInterpolator(AnimationConstant.CREATE_FOLDER_PREVIEW)
        animationPlayer.play(view, config)
    }

    /**
     * These single-method interfaces let the one generic routine serve both view types without
     * casting at each step.
     */
    internal fun interface SpanXProvider<T> { fun getSpanX(view: T): Int }
    internal fun interface SpanYProvider<T> { fun getSpanY(view: T): Int }
    internal fun interface BoundsProvider<T> { fun getBounds(view: T, outBounds: Rect) }
    internal fun interface AnimationPlayer<T> { fun play(view: T, params: IconAnimationParams) }

    private class BubbleSpanXProvider : SpanXProvider<OplusBubbleTextView> {
        override fun getSpanX(view: OplusBubbleTextView) = view.mInfo.spanX
    }

    private class BubbleSpanYProvider : SpanYProvider<OplusBubbleTextView> {
        override fun getSpanY(view: OplusBubbleTextView) = view.mInfo.spanY
    }

    private class BubbleBoundsProvider : BoundsProvider<OplusBubbleTextView> {
        override fun getBounds(view: OplusBubbleTextView, outBounds: Rect) {
            view.getIconBounds(outBounds)
        }
    }

    private class BubbleAnimationPlayer : AnimationPlayer<OplusBubbleTextView> {
        override fun play(view: OplusBubbleTextView, params: IconAnimationParams) {
            view.mOPlusBtvExtV2.playIconScaleAnimation(params, false)
        }
    }

    private class ShortcutSpanXProvider : SpanXProvider<ShortcutContainer> {
        /**
         * A shortcut container without host info counts as one cell wide; the spanY provider below
         * does the same for height.
         */
        override fun getSpanX(view: ShortcutContainer) = view.hostViewInfo?.spanX ?: 1
    }

    private class ShortcutSpanYProvider : SpanYProvider<ShortcutContainer> {
        override fun getSpanY(view: ShortcutContainer) = view.hostViewInfo?.spanY ?: 1
    }

    private class ShortcutBoundsProvider : BoundsProvider<ShortcutContainer> {
        override fun getBounds(view: ShortcutContainer, outBounds: Rect) {
            // Copies the background bounds into the caller's Rect, overwriting what it held.
            outBounds.set(view.backgroundBounds)
        }
    }

    private class ShortcutAnimationPlayer : AnimationPlayer<ShortcutContainer> {
        override fun play(view: ShortcutContainer, params: IconAnimationParams) {
            view.playTransferAnimation(params, false)
        }
    }
}
