/*
 * Cancel button that acts as a drag-and-drop target and draws its own icon and label centered
 * together. enableDrop and disableDrop register or remove it with the launcher's drag controller.
 * Drag enter and exit toggle the pressed and enabled flags that acceptDrop checks. init measures
 * the label and combined width, onLayout turns those sizes into positions, and onDraw paints from
 * them. Wallpaper brightness picks the icon and text color, and onWallpaperBrightnessChanged
 * rebuilds both and relays out.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher.views.ISpringAnimHolder
import com.android.launcher.views.PressFeedbackButton
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.BaseActivity
import com.android.launcher3.DragSource
import com.android.launcher3.DropTarget
import com.android.launcher3.R
import com.android.launcher3.dragndrop.DragOptions
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

class DragCancelButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : PressFeedbackButton(context, attrs, defStyle), DropTarget,
    ISpringAnimHolder {
    private lateinit var mLauncher: Launcher
    private var mIcon: Drawable? = null
    private lateinit var mButtonText: String
    private var mDrawablePadding = 0
    private var mTextWidth = 0
    private var mTextHeight = 0
    private var mBodyWidth = 0
    private lateinit var mTextPaint: Paint
    private var mTextLeftStart = 0
    private var mTextBaseLine = 0
    private var springAnimation: COUISpringAnimation? = null

    init {
        mLauncher = BaseActivity.fromContext(context)
        mIcon =
            if (WallpaperResolver.isWorkspaceWpBright()) context.getDrawable(R.drawable.ic_drag_cancel_bright) else context.getDrawable(
                R.drawable.ic_drag_cancel
            )
        mButtonText = context.getString(R.string.widget_cancel_action)

        mDrawablePadding =
            context.resources.getDimensionPixelSize(R.dimen.drag_cancel_button_drawable_padding)
        // 计算文本的宽高，和icon加在一起，居中显示。

        val bound = Rect()
        paint.getTextBounds(mButtonText, 0, mButtonText.length, bound)
        mTextWidth = bound.width()
        mTextHeight = bound.height()
        // Icon width, padding and text width side by side; for example 24 + 8 + 60 gives 92.
        mBodyWidth = (mIcon?.intrinsicWidth ?: -1) + mDrawablePadding + mTextWidth

        val textPaint = Paint()
        textPaint.style = Paint.Style.FILL
        textPaint.textSize =
            context.resources.getDimensionPixelSize(R.dimen.drag_cancel_button_text_size)
                .toFloat()
        textPaint.color =
            if (WallpaperResolver.isWorkspaceWpBright()) context.getColor(R.color.toggle_bar_normal_color_bright) else context.getColor(
                R.color.toggle_tool_bar_dark_color
            )
        mTextPaint = textPaint
    }

    /**
     * True only between onDragEnter and onDragExit, since only those set both flags.
     */
    override fun acceptDrop(dragObject: DropTarget.DragObject?): Boolean {
        return isEnabled && isPressed
    }

    /**
     * Clearing isClickable also makes isDropEnabled false while the button stays visible.
     */
    fun disableDrop() {
        isClickable = false
        mLauncher.dragController.removeDropTarget(this)
    }

    /**
     * Restores clickability for isDropEnabled and adds the button to the drag controller at index
     * 0.
     */
    fun enableDrop() {
        isClickable = true
        mLauncher.dragController.addDropTarget(0, this)
    }

    /**
     * Reports this view's bounds in drag layer coordinates for drop hit testing.
     */
    override fun getHitRectRelativeToDragLayer(outRect: Rect?) {
        mLauncher.dragLayer.getDescendantRectRelativeToSelf(this, outRect)
    }

    override fun getHodler(): View = this

    override fun getSpringAnim(): COUISpringAnimation? = springAnimation

    override fun isDropEnabled(): Boolean {
        return visibility == VISIBLE && isClickable
    }

    /**
     * Marks the button as hovered so acceptDrop will pass, and gives haptic feedback.
     */
    override fun onDragEnter(dragObject: DropTarget.DragObject?) {
        isPressed = true
        isEnabled = true
        VibrationUtils.vibrate(mLauncher, 1, 50L)
    }

    override fun onDragExit(dragObject: DropTarget.DragObject?) {
        isPressed = false
        isEnabled = false
    }

    override fun onDragOver(dragObject: DropTarget.DragObject?) {

    }

    /**
     * The icon draws at the bounds set in onLayout, and the text at the start and baseline
     * computed there.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mIcon?.draw(canvas)
        canvas.drawText(
            mButtonText,
            mTextLeftStart.toFloat(),
            mTextBaseLine.toFloat(),
            mTextPaint
        )
    }

    /**
     * Reports a successful drop back to the drag source; without a source nothing happens.
     */
    override fun onDrop(dragObject: DropTarget.DragObject, options: DragOptions?) {
        val dragSource: DragSource = dragObject.dragSource ?: return
        dragSource.onDropCompleted(this, dragObject, true)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Centers the icon-plus-text body; width 200 with body 92 gives a left edge of 54.
        val bodyLeft = (width - mBodyWidth) / 2
        // Centers the icon vertically, then shifts it by the top offset dimension.
        val iconTop = (height - (mIcon?.intrinsicHeight ?: -1)) / 2 +
                context.resources.getDimensionPixelSize(R.dimen.drag_cancel_button_drawable_top_offset)
        mIcon?.setBounds(
            bodyLeft, iconTop,
            bodyLeft + mIcon!!.intrinsicWidth,
            iconTop + mIcon!!.intrinsicHeight
        )
        // 文字左下角坐标
        mTextLeftStart = bodyLeft + (mIcon?.intrinsicWidth ?: -1) + mDrawablePadding
        // 文字居中
        mTextBaseLine = height / 2 -
                (mTextPaint.fontMetricsInt.bottom + mTextPaint.fontMetricsInt.top) / 2
    }

    override fun prepareAccessibilityDrop() {

    }

    /**
     * Rebuilds the paint and icon for the current wallpaper brightness. requestLayout is needed so
     * onLayout sets bounds on the new drawable, and invalidate forces a redraw.
     */
    fun onWallpaperBrightnessChanged() {
        val textPaint = Paint()
        textPaint.style = Paint.Style.FILL
        textPaint.textSize =
            context.resources.getDimensionPixelSize(R.dimen.drag_cancel_button_text_size)
                .toFloat()
        textPaint.color =
            if (WallpaperResolver.isWorkspaceWpBright()) context.getColor(R.color.toggle_bar_normal_color_bright) else context.getColor(
                R.color.toggle_tool_bar_dark_color
            )
        mTextPaint = textPaint
        mIcon =
            if (WallpaperResolver.isWorkspaceWpBright()) context.getDrawable(R.drawable.ic_drag_cancel_bright) else context.getDrawable(
                R.drawable.ic_drag_cancel
            )
        requestLayout()
        invalidate()
    }

    /**
     * Only stores the animation so getSpringAnim can return it for ISpringAnimHolder.
     */
    override fun setSpringAnim(springAnimation: COUISpringAnimation?) {
        this.springAnimation = springAnimation
    }

}
