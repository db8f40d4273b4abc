/*
 * Presents the transient taskbar background as a SurfaceView whose surface is blurred and rounded
 * through SurfaceControl transactions rather than painted. Shared bounds, alpha and controller
 * handling go through base. This class maps the background alpha to a blur radius and a
 * blend-colour alpha, then pushes them with the corner radius to the surface. Nothing is applied
 * until updateBackgroundView has produced a non-empty rect and the view has a size. Surface
 * callbacks, animated layout, surface position and alpha changes all re-apply. isBlurBackground is
 * always true, so the shadow layer draws the outline and clears the area beneath the background.
 */
package com.android.launcher3.taskbar.background

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceControl
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import com.android.common.util.ThemeUtils
import com.android.launcher.layoutparam.TaskBarParam
import com.android.launcher3.OplusHotseat
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.TransientTaskbarBackgroundController
import com.android.launcher3.util.MultiPropertyFactory
import com.android.launcher3.util.OplusMultiValueAlpha
import com.android.launcher3.util.SmoothRoundedManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusBlurManager
import com.oplus.graphics.OplusBlurParam
import com.oplus.wrapper.os.Debug

class TransientTaskbarBlurBackgroundView : SurfaceView, ITransientTaskbarBackground,
    SurfaceHolder.Callback {
    companion object {
        const val TAG = "TransientTaskbarBlurBackgroundView"
        private const val BLEND_COLOR_ARRAY_LENGTH = 4
        private const val SF_CORNER_RADIUS = 60f
        private const val SF_MAX_BLUR_RADIUS = 800f
        private const val SF_BLUR_RADIUS_FULL_HIDE_THRESHOLD = 1f

        private const val DEFAULT_BLEND_COLOR_ALPHA = 0.3f
        private const val DEFAULT_BLEND_COLOR_ALPHA_DARK = 0.15f
        /**
         * RGBA values in 0..1. onApplyBlurProperties overwrites index 3 with blendColorAlpha, and
         * because these arrays sit in the companion object, that write is shared by every
         * instance.
         */
        private val blurBlendColor = floatArrayOf(0.6f, 0.6f, 0.6f, DEFAULT_BLEND_COLOR_ALPHA)
        private val darkModeBlurBlendColor =
            floatArrayOf(200f / 255f, 200f / 255f, 200f / 255f, DEFAULT_BLEND_COLOR_ALPHA_DARK)
    }

    /**
     * @property blurRadius The surface blur radius, valid range in 0 ~ 800
     */
    class BlurProperties {
        var blurRadius: Int = 0

        override fun toString(): String {
            return "BlurProperties(blurRadius=$blurRadius)"
        }

    }

    override val base: BaseTransientTaskbarBackground = BaseTransientTaskbarBackground(this)
    /**
     * Last arguments given to updateBackgroundView, kept so onSurfaceUpdate can repeat that call
     * when the surface is created or changed.
     */
    private var taskbarDp: TaskBarParam? = null
    private var tac: TaskbarActivityContext? = null
    private val blurProperties = BlurProperties()
    private val oplusBlurParam = OplusBlurParam()
    private val tempFloatArray4 = FloatArray(BLEND_COLOR_ARRAY_LENGTH)
    private var blendColorAlpha = DEFAULT_BLEND_COLOR_ALPHA
    private var isThemeDark = false
    /**
     * Set by onAttachToController; selects smooth corners in onApplyBlurProperties and is required
     * by canDrawStrokeAndShadow.
     */
    private var enableStrokeAndShadow = false
    override var shadowLayer: TransientTaskbarBackgroundShadow? = null

    @Volatile
    private var hasDeviceProfileInit = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context, attrs, defStyleAttr, 0
    )

    /**
     * Passes true for disableBackgroundLayer, so every shorter constructor ends up with it
     * enabled.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : this(context, attrs, defStyleAttr, defStyleRes, true)

    /**
     * The view starts fully transparent with no view-level corner radius; rounding comes from the
     * transaction built in onApplyBlurProperties.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int,
        disableBackgroundLayer: Boolean
    ) : super(context, attrs, defStyleAttr, defStyleRes, disableBackgroundLayer) {
        alpha = 0f
        cornerRadius = 0f
        oplusBlurParam.setBlurType(2)
    }

    override val backgroundAlpha: OplusMultiValueAlpha
        get() = base.getBackgroundAlpha()

    override val backgroundBounds: Rect
        get() = base.bgBounds

    /**
     * Both base and this view get the translation, and the value read back is the view's own
     * translationY.
     */
    override var backgroundTranslationY: Float
        get() = translationY
        set(translationY) {
            base.setBackgroundTranslationY(translationY)
            this.translationY = translationY
        }

    override val backgroundView: View
        get() = this

    /**
     * True while nothing should be pushed to the surface: before valid bounds were seen, or while
     * the view has zero width or height. Both onApplyBlurProperties and onSurfaceUpdate check this
     * first.
     */
    private fun inInvalidatedState(): Boolean {
        if (!hasDeviceProfileInit) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "updateBlurProperties:" + blurProperties +
                            " but DP not init."
                )
            }
            return true
        }
        if (width == 0 || height == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "updateBlurProperties:" + blurProperties +
                            " but invalidated surface size[w:$width,h:$height]."
                )
            }
            return true
        }
        return false
    }

    /**
     * Applies the blur properties to this view's surface.
     * @return the transaction applied on the current background (may be null)
     */
    private fun onApplyBlurProperties(): SurfaceControl.Transaction? {
        if (inInvalidatedState()) {
            return null
        }
        // Only a valid surface is touched; without one, nothing is applied and null is returned.
        val target: SurfaceControl? =
            surfaceControl?.takeIf { it.isValid }
        target?.let {
            val t = SurfaceControl.Transaction()
            // The surface is reparented to the window's root surface only when that root surface
            // is valid as well.
            val parent: SurfaceControl? =
                viewRootImpl.surfaceControl?.takeIf { surfaceControl -> surfaceControl.isValid }
            parent?.let { t.reparent(target, it) }
            // Smooth corners are used only when enableStrokeAndShadow is on; otherwise a plain
            // corner radius of the same size is set.
            if (enableStrokeAndShadow) {
                val scPortWrapper = com.oplus.wrapper.view.SurfaceControl.Transaction(t)
                // smooth corner radius applied by SurfaceFlinger
                scPortWrapper.setSmoothCornerRadius(
                    target,
                    OplusHotseat.getBackgroundRadius(base.bgBounds.height().toFloat()),
                    SmoothRoundedManager.TASKBAR_SF_CORNER_RADIUS_SMOOTH_WEIGHT
                )
            } else {
                t.setCornerRadius(
                    target,
                    OplusHotseat.getBackgroundRadius(base.bgBounds.height().toFloat())
                )
            }
            // The current blendColorAlpha is written into the chosen array before it is handed to
            // the blur parameters.
            val blendColor = if (isThemeDark) darkModeBlurBlendColor else blurBlendColor
            blendColor[3] = blendColorAlpha
            oplusBlurParam.setMaterialParams(
                1,
                tempFloatArray4,
                blendColor
            )
            OplusBlurManager.setBackgroundBlurRadius(
                t,
                target,
                blurProperties.blurRadius,
                oplusBlurParam
            )

            t.show(target)
            // With a view root, the transaction is applied together with the next frame draw;
            // without one, it is applied at once.
            viewRootImpl?.applyTransactionOnDraw(t) ?: t.apply()
            return t
        }
        return null
    }

    /**
     * Called from surfaceCreated and surfaceChanged. In the invalid state it drops the blur, hides
     * the surface and redraws. Otherwise it repeats updateBackgroundView with the saved arguments.
     */
    private fun onSurfaceUpdate() {
        if (inInvalidatedState()) {
            resetToInitState()
            invalidate()
            return
        }
        tac?.also { tacNonnull ->
            taskbarDp?.also { taskbarDpNonnull ->
                updateBackgroundView(taskbarDpNonnull, tacNonnull)
                // Writing the first alpha property's current value back to itself makes its setter
                // run again, so whatever that setter triggers happens once more for the new
                // surface.
                val property: MultiPropertyFactory<*>.MultiProperty = backgroundAlpha.get(0)
                property.value = property.value
                invalidate()
            }
        }

    }

    /**
     * Applies the background blur properties now and requests a redraw.
     */
    private fun requestUpdateBlurProperties() {
        onApplyBlurProperties()
        invalidate()
    }

    /**
     * Sets the blur radius to 0 and hides the surface, then lets base reset its own state.
     */
    private fun resetToInitState() {
        surfaceControl?.also { sfPrivate ->
            val t = SurfaceControl.Transaction()
            OplusBlurManager.setBackgroundBlurRadius(t, sfPrivate, 0, oplusBlurParam)
            t.hide(sfPrivate)
            viewRootImpl?.applyTransactionOnDraw(t) ?: t.apply()
        }
        base.resetToInitState()
    }

    /**
     * Besides the base check, the outline and shadow need enableStrokeAndShadow and a height that
     * differs from the taskbar window spec height.
     */
    override fun canDrawStrokeAndShadow(): Boolean {
        return super.canDrawStrokeAndShadow() && enableStrokeAndShadow &&
                height != TaskbarUtils.getTaskbarWindowSpecHeight(resources)
    }

    override fun isBlurBackground(): Boolean {
        return true
    }

    /**
     * Forces the invalid state until the next updateBackgroundView, so bounds from before
     * attaching are never applied.
     */
    override fun onAttachToController(anotherTac: TransientTaskbarBackgroundController) {
        base.onAttachToController(anotherTac)
        hasDeviceProfileInit = false
        enableStrokeAndShadow = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Surface callbacks are registered only while the view is attached to a window, paired
        // with the removal in onDetachedFromWindow.
        holder.addCallback(this)
    }

    override fun onDetachFromController(controller: TransientTaskbarBackgroundController) {
        // Blur is cleared and the surface hidden before base releases the controller.
        resetToInitState()
        base.onDetachFromController(controller)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        holder.removeCallback(this)
    }

    override fun onLayoutBackground(bounds: Rect, animated: Boolean) {
        // Non-animated layouts apply nothing here.
        if (animated) {
            requestUpdateBlurProperties()
        }
    }

    override fun onSetBackgroundAlpha(background: View, alpha: Float) {
        // Alpha drives the blur strength and the blend alpha linearly. For example, alpha 0.5
        // gives radius 400 of SF_MAX_BLUR_RADIUS 800, and a blend alpha of 0.15 in light theme or
        // 0.075 in dark. Nothing changes while the view has zero width.
        if (background != null && background.width == 0) return
        // Map alpha 0 ~ 1 to radius 0 ~ max
        val radius = Utilities.mapBoundToRange(
            alpha,
            0f,
            1f,
            0f,
            SF_MAX_BLUR_RADIUS,
            Interpolators.LINEAR
        ).toInt()

        blurProperties.blurRadius = radius
        blendColorAlpha = Utilities.mapBoundToRange(
            alpha, 0f, 1f,
            0.0f, if (!isThemeDark) DEFAULT_BLEND_COLOR_ALPHA else DEFAULT_BLEND_COLOR_ALPHA_DARK,
            Interpolators.LINEAR
        )

        requestUpdateBlurProperties()
    }

    override fun onSetSurfacePositionAndScale(
        transaction: SurfaceControl.Transaction,
        surfaceController: SurfaceControl,
        positionLeft: Int,
        positionTop: Int,
        postScaleX: Float,
        postScaleY: Float
    ) {
        super.onSetSurfacePositionAndScale(
            transaction,
            surfaceController,
            positionLeft,
            positionTop,
            postScaleX,
            postScaleY
        )

        // After the surface is moved or scaled, the blur and corners are pushed again.
        onApplyBlurProperties()
    }

    override fun onTaskbarStashAnimEnd(isStashed: Boolean) {
        base.onTaskbarStashAnimEnd(isStashed)
    }

    /**
     * Logs at debug level only when alpha actually changes to exactly 0 or 1, with seven caller
     * frames.
     */
    override fun setAlpha(alpha: Float) {
        val previous = getAlpha()
        val same = alpha == previous
        super.setAlpha(alpha)
        if (!same) {
            if ((alpha == 0f || alpha == 1f) && LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, " setAlpha:$alpha," +
                            " previous:$previous, visibility=$visibility, caller:" +
                            Debug.getCallers(7)
                )
            }
        }

    }

    override fun setVisibility(visibility: Int) {
        // Only real visibility changes are logged, before they are applied.
        if (getVisibility() != visibility &&
            (LogUtils.isLoggableDebug())
        ) {
            LogUtils.d(
                TAG,
                " setVisibility:" + visibility + ", alpha=" + alpha
                        + ", caller:" + Debug.getCallers(7)
            )
        }
        super.setVisibility(visibility)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        LogUtils.i(
            TAG, "surfaceChanged. format:" + format +
                    ", w:" + width + ", h:" + height
        )
        onSurfaceUpdate()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        LogUtils.i(TAG, "surfaceCreated@$this")
        onSurfaceUpdate()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        LogUtils.i(TAG, "surfaceDestroyed@$this")
    }

    /**
     * Stores the arguments for onSurfaceUpdate and reads the dark-mode flag used to pick blend
     * colours. The view is VISIBLE while the taskbar profile reports a taskbar present, and
     * INVISIBLE otherwise.
     */
    override fun updateBackgroundView(
        taskbarDp: TaskBarParam, taskbarActivityContext: TaskbarActivityContext
    ): Rect {
        val result = base.updateBackgroundView(taskbarDp, taskbarActivityContext)
        this.taskbarDp = taskbarDp
        this.tac = taskbarActivityContext
        this.isThemeDark = ThemeUtils.isDarkMode(context)

        if (taskbarActivityContext.taskbarProfile.isTaskbarPresent() &&
            visibility != View.VISIBLE
        ) {
            visibility = View.VISIBLE
        } else if (!taskbarActivityContext.taskbarProfile.isTaskbarPresent() &&
            visibility != View.INVISIBLE
        ) {
            visibility = View.INVISIBLE
        }

        hasDeviceProfileInit = taskbarDp.hotseatDependenciesInit
        // Validity comes from the returned rect: it is true only when the rect is non-empty with
        // nonzero width and height. Valid bounds apply the blur now; otherwise the surface is
        // reset.
        hasDeviceProfileInit = !result.isEmpty && result.width() != 0 && result.height() != 0
        if (hasDeviceProfileInit) {
            requestUpdateBlurProperties()
        } else {
            // Reset to the initial state
            resetToInitState()
        }
        return result
    }

    /**
     * Re-applies the blur after SurfaceView updates its surface, so the properties follow a new or
     * resized surface.
     */
    override fun updateSurface() {
        super.updateSurface()
        onApplyBlurProperties()
    }
}
