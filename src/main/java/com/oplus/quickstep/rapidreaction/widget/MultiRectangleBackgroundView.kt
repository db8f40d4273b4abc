/*
 * Draws a stack of filled smooth-cornered rectangles in one view, one per RectPaint. Each
 * RectPaint keeps a base rect and an expand rect taken from a TriggerPanelBgRectInfo, plus its own
 * translation and scale. On every draw it copies the base rect, offsets it, scales it about its
 * center with scaleWithCenter, and fills the resulting smooth round-rect path with its Paint. The
 * alpha and scale setters push values to registered listeners, with width and height bounded by
 * the base and expand sizes. No setter invalidates the view, so changes appear only after the
 * owner triggers a redraw.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusPath
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams
import java.util.function.Consumer

class MultiRectangleBackgroundView : View {

    override fun onDraw(canvas: Canvas) {
        // Rects are drawn in the order they were added, so a later RectPaint paints over earlier
        // ones where they overlap.
        mBgRectPaints.forEach { rectPaint ->
            rectPaint.drawCanvas(canvas, smoothCornerRadiusBgRect, smoothCornerWeightBgRect)
        }
    }

    constructor(context: Context) : super(context) {
        // Forced dark is turned off so the system's automatic dark theme does not alter the colors
        // drawn here.
        isForceDarkAllowed = false
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        isForceDarkAllowed = false
    }

    /**
     * RectPaint does not override equals, so this check rejects only the same instance added
     * twice; the view is not invalidated here.
     */
    fun addBgRectPaint(bgRectPaint: RectPaint) {
        if (mBgRectPaints.contains(bgRectPaint)) {
            return
        }
        mBgRectPaints.add(bgRectPaint)
    }

    /**
     * Read once from resources and used as both the x and y corner radius for every rect.
     */
    private val smoothCornerRadiusBgRect: Float =
        context.getResources().getDimension(R.dimen.rapid_reaction_double_rect_background_smooth_corner_radius)
    /**
     * The same fixed weight is passed to addSmoothRoundRect for every rect.
     */
    private val smoothCornerWeightBgRect = 0.99f
    private val mBgRectPaints = ArrayList<RectPaint>()

    /**
     * The Paint passed in is changed in place (anti-alias, fill, white), so two RectPaints that
     * share a Paint also share color and alpha.
     */
    class RectPaint(mPaint: Paint,
                    rectInfo: TriggerPanelParams.TriggerPanelBgRectInfo,
                    linkedEntranceType: TriggerPanelParams.SelectionOptions) {

        // The property's JVM getter is renamed with @get:JvmName, so this explicit function can
        // keep the getMTranslationX signature without a clash; the same pattern is used for Y, the
        // base rect and the expand rect.
        fun getMTranslationX(): Float = mTranslationX

        @get:JvmName("mTranslationXValue")
        var mTranslationX: Float = 0f
            private set
        fun getMTranslationY(): Float = mTranslationY

        @get:JvmName("mTranslationYValue")
        var mTranslationY: Float = 0f
            private set
        // A scale of 1 draws the base rect at its own size.
        var mScaleX: Float = 1f
            private set
        var mScaleY: Float = 1f
            private set
        val mLinkedEntranceType: TriggerPanelParams.SelectionOptions
        fun getMBaseRect(): RectF = mBaseRect

        @get:JvmName("mBaseRectValue")
        val mBaseRect: RectF
        val mPaint: Paint
        fun getMExpandRect(): RectF = mExpandRect

        @get:JvmName("mExpandRectValue")
        val mExpandRect: RectF
        // Wraps mPath. drawCanvas adds the round rect through this wrapper and then draws mPath,
        // so the two must stay paired.
        private var oplusDrawLeftBgPath: OplusPath
        // A scratch rect reused on every draw so that onDraw allocates nothing.
        private val mDrawRect: RectF
        private var mPath: Path
        private val mAlphaChangedListeners: ArrayList<Consumer<Float>> = ArrayList<Consumer<Float>>()
        private val mWidthChangedListeners: ArrayList<Consumer<Int>> = ArrayList<Consumer<Int>>()
        private val mHeightChangedListeners: ArrayList<Consumer<Int>> = ArrayList<Consumer<Int>>()

        init {
            this.mLinkedEntranceType = linkedEntranceType
            this.mBaseRect = RectF()
            this.mExpandRect = RectF()
            this.mDrawRect = RectF()
            this.mPath = Path()
            this.oplusDrawLeftBgPath = OplusPath(mPath)

            this.mPaint = mPaint
            this.mPaint.setAntiAlias(true)
            this.mPaint.setStyle(Paint.Style.FILL)
            // The color is always forced to white; only alpha is changed later, through setAlpha.
            this.mPaint.setColor(Color.WHITE)

            // RectF.set copies the coordinates, so later changes to rectInfo's rects do not reach
            // this RectPaint until updateRectInfo is called.
            mBaseRect.set(rectInfo.getBgNormalRect())
            mExpandRect.set(rectInfo.getBgExpandRect())
        }

        fun addAlphaChangeListener(listener: Consumer<Float>) {
            if (mAlphaChangedListeners.contains(listener)) {
                return
            }
            mAlphaChangedListeners.add(listener)
        }

        fun addHeightChangeListener(listener: Consumer<Int>) {
            if (mHeightChangedListeners.contains(listener)) {
                return
            }
            mHeightChangedListeners.add(listener)
        }

        fun addWidthChangeListener(listener: Consumer<Int>) {
            if (mWidthChangedListeners.contains(listener)) {
                return
            }
            mWidthChangedListeners.add(listener)
        }

        // Only the listeners are dropped; geometry, scale, translation and alpha are kept.
        fun clearAllListeneres() {
            mHeightChangedListeners.clear()
            mWidthChangedListeners.clear()
            mAlphaChangedListeners.clear()
        }

        fun drawCanvas(canvas: Canvas,
                       smoothCornerRadiusBgRect: Float,
                       smoothCornerWeightBgRect: Float
        ) {
            // Without reset, each frame would append one more round rect to the same path.
            mPath.reset()
            mDrawRect.set(mBaseRect)
            // Example: base (0,0,100,50), translation (10,0) and scale 1.2 give (10,0,110,50),
            // then center (60,25) with size 120x60, which yields (0,-5,120,55).
            mDrawRect.offset(mTranslationX, mTranslationY)
            // The same rect can be both src and dst because scaleWithCenter reads the width,
            // height and center before it writes any edge.
            scaleWithCenter(mDrawRect, mDrawRect, mScaleX,  mScaleY)
            oplusDrawLeftBgPath.addSmoothRoundRect(
                mDrawRect,
                smoothCornerRadiusBgRect,
                smoothCornerRadiusBgRect,
                smoothCornerWeightBgRect,
                Path.Direction.CCW
            )
            canvas.drawPath(mPath, mPaint)
        }

        fun getAlpha(): Float {
            // Converts the Paint's 0..255 alpha into 0..1.
            return mPaint.getAlpha() / 255f
        }

        fun setAlpha(alpha: Float) {
            // The value is truncated: 0.5 * 255 = 127.5 becomes 127, so getAlpha returns about
            // 0.498, while listeners receive the unrounded 0.5.
            mPaint.setAlpha((alpha * 0xFF).toInt())
            mAlphaChangedListeners.forEach { listener ->
                listener.accept(alpha)
            }
        }

        fun setScaleX(scaleX: Float) {
            mScaleX = scaleX
            // The scaled base width is passed through boundToRangeCommon with the base and expand
            // widths as bounds, then truncated to Int. For example, base 100 and scale 1.5 give
            // 150 before bounding. Drawing uses the raw mScaleX, so the width reported to
            // listeners can differ from the width that is drawn.
            val width = Utilities.boundToRangeCommon(
                scaleX * mBaseRect.width(),
                mBaseRect.width(),
                mExpandRect.width()).toInt()
            mWidthChangedListeners.forEach { listener ->
                listener.accept(width)
            }
        }

        fun setScaleY(scaleY: Float) {
            mScaleY = scaleY
            // Same as setScaleX, using the heights of the base and expand rects.
            val height = Utilities.boundToRangeCommon(
                scaleY * mBaseRect.height(),
                mBaseRect.height(),
                mExpandRect.height()).toInt()
            mHeightChangedListeners.forEach { listener ->
                listener.accept(height)
            }
        }

        // Only stored; the change shows at the next drawCanvas call.
        fun setTranslationX(translationX: Float) {
            mTranslationX = translationX
        }

        fun setTranslationY(translationY: Float) {
            mTranslationY = translationY
        }

        // Both rects are replaced in place, while translation, scale and listeners stay as they
        // are, so the next draw uses the new base with the old transform.
        fun updateRectInfo(rectInfo: TriggerPanelParams.TriggerPanelBgRectInfo) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("RapidReaction",
                    TAG,
                    "updateBaseRect: mLinkedEntranceType=${mLinkedEntranceType}, " +
                            "preBaseRect=${mBaseRect}, newBaseRect=${rectInfo}")
            }
            mBaseRect.set(rectInfo.getBgNormalRect())
            mExpandRect.set(rectInfo.getBgExpandRect())
        }

        companion object {
            const val TAG: String = "MultiRectangleBackgroundView#RectPaint"
        }

    }

    companion object {
        private const val TAG = "MultiRectangleBackgroundView"
        /**
         * @param src The source rectangle which should not be changed.
         * @param dst The dest rectangle which will be changed.
         */
        @JvmStatic
        fun scaleWithCenter(src: RectF, dst: RectF, scaleX: Float, scaleY: Float) {
            // Example: src (0,0,100,40) with scaleX 2 and scaleY 0.5 gives size 200x20 about
            // center (50,20), so dst becomes (-50,10,150,30).
            val scaleWidth = src.width() * scaleX
            val scaleHeight = src.height() * scaleY
            val centerX = src.centerX()
            val centerY = src.centerY()
            dst.left = centerX - scaleWidth / 2
            dst.top = centerY - scaleHeight / 2
            // Right and bottom are derived from the new left and top, which is why they are
            // written after them.
            dst.right = dst.left + scaleWidth
            dst.bottom = dst.top + scaleHeight
        }

    }
}
