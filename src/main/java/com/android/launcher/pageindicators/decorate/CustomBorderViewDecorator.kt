/*
 * Decorates the page indicator by adding one extra border View as its child and drawing a
 * highlight through a delegate. attach creates that view at most once, turns off child and padding
 * clipping on the parent, and seeds the highlight with the current wallpaper brightness. detach
 * removes the view and clears the reference, so a later attach can add a new one. While attached,
 * updateLeftTopRightBottom both positions the view and rebuilds the highlight path, and alpha is
 * set directly or driven by a spring animation. Every forwarding method goes through the nullable
 * mShaderView, so calls made before attach or after detach are ignored.
 */
package com.android.launcher.pageindicators.decorate

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.View
import android.view.ViewOutlineProvider

import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.graphics.OplusOutlineAdapter
import com.oplus.graphics.OplusPathAdapter

/**
 * 在外面添加一个自定义边框控件的方案
 */
class CustomBorderViewDecorator : ConcreteIndicatorDecorator {
    /**
     * The single border view, non-null only between attach and detach.
     */
    private var mShaderView : OpluIndicatorBorderView ?= null

    override fun getTag(): String = "CustomBorderViewDecorator"

    override fun bringToFront() {
        mShaderView?.run {
            logD { "bringToFront: " }
            bringToFront()
        }
    }

    override fun attach(parent: OplusPageIndicator) {
        // Repeated attach calls keep the first view instead of adding a second child.
        if (mShaderView != null) {
            return
        }

        val view = OpluIndicatorBorderView(parent.context)
        logD { "attachToHost: add decorate view, $view" }
        // Lets children draw outside their own bounds and the parent's padding without being cut
        // off by the indicator.
        parent.clipChildren = false
        parent.clipToPadding = false
        parent.addView(view)
        // Starts the highlight from the workspace wallpaper's current brightness rather than
        // waiting for a change callback.
        view.onBrightnessChange(WallpaperResolver.isWorkspaceWpBright())
        mShaderView = view
    }

    override fun detach(parent: OplusPageIndicator) {
        mShaderView?.run {
            logD { "detach: decorate view is not null, remove." }
            parent.removeView(this)
            mShaderView = null
        }
    }

    /**
     * 使用控件实现边框
     */
    @SuppressLint("ViewConstructor")
    inner class OpluIndicatorBorderView : View {

        /**
         * Corner radius in pixels, shared by the outline and the highlight path so both round the
         * same way.
         */
        val mCornerRadius = context.resources.getDimensionPixelSize(R.dimen.coui_round_corner_full).toFloat()
        private var mShadowLayerPath = Path()

        private val mHighlightDelegate = IndicatorBorderHighlightDelegate()

        constructor(context: Context) : super(context)
        constructor(context: Context, attributeSet: AttributeSet?) : super(
            context,
            attributeSet
        )

        constructor(context: Context, attributeSet: AttributeSet?, s: Int): super(
            context, attributeSet, s
        )

        init {
            // Clipping to the outline keeps the view's drawing inside a smooth rounded rectangle
            // covering its full width and height.
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline?) {
                    // The window position is read only for the debug log.
                    val location = IntArray(2)
                    view.getLocationInWindow(location)
                    logD {
                        "border view w/h->${view.width}/${view.height}" +
                                ", location->${location[0]}/${location[1]}"
                    }

                    outline?.run {
                        OplusOutlineAdapter(this, 1).setSmoothRoundRect(
                            0, 0, view.width, view.height,
                            mCornerRadius
                        )
                    }
                }
            }

            this.context.run {
                mHighlightDelegate.injectContext(this)
            }
        }

        fun onBrightnessChange(isBright : Boolean) {
            mHighlightDelegate.onBrightnessChange(isBright)
        }

        /**
         * Reused bounds for the highlight path, so each update allocates no new rectangle.
         */
        private var mRectF = RectF()


        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            val originLayerType =layerType
            // Renders the view into a hardware layer once it is attached; the previous layer type
            // is kept only for logging.
            setLayerType(LAYER_TYPE_HARDWARE, null)
            logD { "onAttachedToWindow: origin layer type->$originLayerType, new layer type->$layerType" }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            mHighlightDelegate.onDraw(canvas,mShadowLayerPath)
        }

        /**
         * Builds the highlight path in the view's own coordinates from its width and height only,
         * stretched by SHADOW_LAYER_STRETCH_DX on both sides horizontally and not at all
         * vertically; bounds 10,20,110,60 give the rect -3,0,103,40.
         */
        fun updateRect(left: Int, top: Int, right: Int, bottom: Int) {
            mRectF.set(
                0f - SHADOW_LAYER_STRETCH_DX,
                0f - SHADOW_LAYER_STRETCH_DY,
                (right - left).toFloat() + SHADOW_LAYER_STRETCH_DX,
                (bottom - top).toFloat() + SHADOW_LAYER_STRETCH_DY
            )
            mShadowLayerPath.reset()
            mShadowLayerPath.addOplusSmoothRoundPath(
                mRectF,
                mCornerRadius,
                mCornerRadius,
                Path.Direction.CCW
            )
        }

        /**
         * Alpha setter used by the spring animation and by setDecoratorAlpha; it records the value
         * so the animation can read it back, then passes it to the delegate and requests a redraw.
         */
        fun updateHightLightAlpha(alpha: Float) {
            mCurrentHightLightAlpha = alpha
            mHighlightDelegate.updateHightLightAlpha(alpha)
            mShaderView?.invalidate()
        }

        var mCurrentHightLightAlpha = 1f;
        /**
         * Exposes the highlight alpha to SpringAnimation: get returns the last value set, and
         * setValue routes through updateHightLightAlpha.
         */
        private val mHightLightAlpha = object : FloatProperty<OpluIndicatorBorderView>("indicator_hightlight_alpha") {
            override fun get(`object`: OpluIndicatorBorderView): Float {
                return `object`.mCurrentHightLightAlpha
            }

            override fun setValue(`object`: OpluIndicatorBorderView, value: Float) {
                `object`.updateHightLightAlpha(value)
            }
        }

        /**
         * Created on first use; the spring's initial target of 0 is replaced on each
         * animateToFinalPosition call, and a damping ratio of 1.0 lets it settle without
         * overshoot.
         */
        private val mHightLightAlphaAnim by lazy {
            SpringAnimation(this, mHightLightAlpha).apply {
                setSpring(
                    SpringForce(0f).setStiffness(SPRING_STIFFNESS)
                        .setDampingRatio(1.0f)
                )
                minimumVisibleChange = SPRING_MIN_VISIBLE_CHANGE
            }
        }

        fun startBreenoIndicatorAnim() {
            // Cancelling first makes every start run again from zero instead of retargeting an
            // animation already in flight.
            if (mHightLightAlphaAnim.isRunning) {
                mHightLightAlphaAnim.cancel()
            }
            // The spring reads its start value through the property, so this reset makes the
            // highlight rise from 0 to 1.
            mCurrentHightLightAlpha = 0f
            mHightLightAlphaAnim.animateToFinalPosition(1.0f)
        }

        fun cancelBreenoIndicatorAnim() {
            if (mHightLightAlphaAnim.isRunning) {
                mHightLightAlphaAnim.cancel()
            }
            // Hides the highlight at once instead of letting it settle.
            updateHightLightAlpha(0f)
        }

        /**
         * Adds a smooth rounded rectangle through the platform adapter, and falls back to a plain
         * rounded rectangle with the same radii when the adapter throws IllegalArgumentException.
         */
        private fun Path.addOplusSmoothRoundPath(
            rectF: RectF,
            rx: Float, ry: Float,
            dir: Path.Direction = Path.Direction.CW
        ) {
            try {
                OplusPathAdapter(this, 1).addSmoothRoundRect(rectF, rx, ry, dir)
            } catch (e: IllegalArgumentException) {
                logD {
                    "Path.addOplusSmoothRoundPath error->${e.message}"
                }
                addRoundRect(rectF, rx, ry, dir)
            }
        }
    }

    /**
     * Sets the highlight alpha directly, without touching the spring animation.
     */
    override fun setDecoratorAlpha(alpha: Float) {
        mShaderView?.updateHightLightAlpha(alpha)
    }

    override fun updateLeftTopRightBottom(left: Int, top: Int, right: Int, bottom: Int) {
        mShaderView?.run {
            // Places the view directly in parent coordinates without a layout pass, then rebuilds
            // the path to match the new size.
            setLeftTopRightBottom(left, top, right, bottom)
            updateRect(left, top, right, bottom)
        }
    }

    override fun onBrightnessChange(isBright: Boolean) {
        mShaderView?.run {
            logD { "onBrightnessChange: the new value is $isBright." }
            onBrightnessChange(isBright)
        }
    }

    override fun startBreenoIndicatorAnim() {
        mShaderView?.startBreenoIndicatorAnim()
    }

    override fun cancelBreenoIndicatorAnim() {
        mShaderView?.cancelBreenoIndicatorAnim()
    }

    companion object {
        /**
         * Spring settings for the highlight animation, followed by the horizontal and vertical
         * stretch in pixels applied to the highlight path.
         */
        private const val SPRING_STIFFNESS = 150f
        private const val SPRING_MIN_VISIBLE_CHANGE = 0.01f

        private const val SHADOW_LAYER_STRETCH_DX = 3f
        private const val SHADOW_LAYER_STRETCH_DY = 0f
    }
}
