/*
 * Item view for the toggle bar arrange page: a focusable FrameLayout that inflates its content
 * into itself and draws a focus or hover frame through FocusHoverAnimManager. init creates the
 * manager and reads the corner radius before the layout is inflated. The painter methods give the
 * manager the frame's rectangle, radius and color, and onFocusChanged starts the frame animation.
 * onDraw calls super first, then drawFocusFrame, so the frame is painted over the view's own
 * drawing.
 */
package com.android.launcher.togglebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.android.common.util.ThemeUtils
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher3.R
import com.android.launcher3.stack.utils.CommonUtils
import com.oplus.basecommon.log.LogUtils
import kotlin.math.max

/**
 * ToggleBar排序页面图标布局
 * */
class ToggleBarArrangeLayoutItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IGainFocusOrHoverPainter {

    /**
     * 消除焦点框动效管理
     * */
    private var focusHoverAnimManager: FocusHoverAnimManager? = null
    /**
     * Item corner radius read from resources; the frame radius is derived from it by subtracting
     * half the widest frame stroke.
     */
    private var mFocusRadius = 0f

    //是否绘制焦点框，默认为不绘制
    private var mDrawFocusFlag: Boolean = false


    init {
        init(context)
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.togglebar_arrange_layout_item, this, true)
    }

    private fun init(context: Context) {
        // A missing launcher is only logged; setup continues, and onDraw later passes whatever
        // getLauncher returns to drawFocusFrame.
        if (CommonUtils.getLauncher() == null) {
            LogUtils.d(TAG, "init: launcher is null!")
        }
        focusHoverAnimManager = FocusHoverAnimManager(this)
        mFocusRadius = context.resources.getDimensionPixelSize(R.dimen.togglebar_dialog_item_radius).toFloat()
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        // The platform focus highlight is turned off, and drawing is enabled so that onDraw runs
        // for this FrameLayout, which by default skips drawing.
        setDefaultFocusHighlightEnabled(false)
        setWillNotDraw(false)
        inflateLayout()
    }

    /**
     * 返回当前类的全局动效管理类
     *
     * @return 动效管理类，可能为null
     */
    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? {
        return focusHoverAnimManager
    }

    /**
     * 返回需要绘制的焦点框或悬停态框的圆角半径
     *
     * @return 圆角半径
     */
    override fun getItemFocusOrHoverRadius(): Float {
        val strokeWidth = focusHoverAnimManager?.getMaxFocusFrameStrokeWidth() ?: 0f
        // Clamped at 0: a radius of 12 with a widest stroke of 4 gives 10, and a stroke wider than
        // twice the radius gives 0.
        return max(0f, mFocusRadius - strokeWidth / 2f)
    }

    /**
     * 返回需要绘制的焦点框或悬停态框的位置rect
     *
     * @return 位置rect
     */
    override fun getItemFocusOrHoverRect(): RectF {
        val strokeWidth = focusHoverAnimManager?.getMaxFocusFrameStrokeWidth() ?: 0f
        // Inset by the full widest stroke on every side, so a 100 by 60 view with stroke 4 gives
        // 4,4 to 96,56; with no manager the inset is 0.
        return RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth)
    }

    override fun getItemFrameColor(context: Context): Int {
        return if (ThemeUtils.isDarkMode(context)) {
            context.getColor(R.color.focus_frame_color_dark_wallpaper)
        } else {
            context.getColor(R.color.focus_frame_color_bright_wallpaper)
        }
    }

    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val launcher = CommonUtils.getLauncher()
        drawFocusFrame(canvas, launcher, null, true)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // The inverse of gainFocus is passed, so gaining focus calls startFocusFrameAnim(false)
        // and losing it calls startFocusFrameAnim(true).
        focusHoverAnimManager?.startFocusFrameAnim(!gainFocus)
    }

    override fun setDrawFocusFlag(drawFocusFlag: Boolean) {
        // The flag is only stored and reported by hasFocusFlag; the view is not invalidated here.
        mDrawFocusFlag = drawFocusFlag
    }

    companion object {
        private const val TAG = "ToggleBarArrangeLayoutItemView"
    }
}
