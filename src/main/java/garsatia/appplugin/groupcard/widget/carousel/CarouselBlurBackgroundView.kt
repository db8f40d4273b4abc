package garsatia.appplugin.groupcard.widget.carousel

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.RectEvaluator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import com.oplus.groupcard.plugin.utils.GCPLog
import corner.SmoothCornerUtil
import kotlin.math.abs
import outline.SmoothOutlineProvider
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.anim.AnimatorConfig
import garsatia.appplugin.groupcard.anim.AnimatorEndListener
import garsatia.appplugin.groupcard.anim.CardAnimator
import garsatia.appplugin.groupcard.utils.TracePrintUtil
import garsatia.appplugin.groupcard.widget.ClipOutlineBackgroundView

/**
 * Background drawn behind a carousel card: it grows from the inset rect to the full view bounds as
 * the fade fraction goes from 0 to 1, and its alpha tracks the same fraction.
 */
open class CarouselBlurBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ClipOutlineBackgroundView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "CarouselBlurBackgroundView"
        private const val ANIMATOR_SET_TAG = "GroupCardAnimatorSet"

        // 0.0001浮点精度
        private const val FLOAT_EQ_ATOM = 0.0001F
    }

    /**
     * Registered with the animators on attach and removed on detach, so fade updates reach this
     * view only while it is attached.
     */
    private val fadeAnimatorProvider: AnimatorConfig by lazy {
        AnimatorConfig(AnimAction.Target.BACKGROUND, 1.0f, 0.0f)
    }

    private var weight: Float = 0f
    private var radius = 0f
    private var outerRadius = 0f
    private var margin = 0

    private val animators = CardAnimator()

    //Rect coordinate axis, left, top, right, bottom only
    //minimal Rect
    private val minRect = Rect()

    //maximal Rect
    private val maxRect = Rect()

    //current Rect
    private val currentRect = Rect()

    //margin between background and content
    private val bgRect = Rect()
    private val evaluator = RectEvaluator()
    private var width = 0
    private var height = 0
    private var fraction: Float = 0f

    /**
     * Starts fully transparent; the first fadeBg call sets the real alpha and visibility.
     */
    init {
        alpha = 0.0f
        visibility = VISIBLE
    }

    private fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        updateRect()
    }

    private fun setVisible(targetVisibility: Int) {
        if (visibility != targetVisibility) {
            GCPLog.d(TAG, "Set Bg visible from $visibility to $targetVisibility")
            visibility = targetVisibility
        }
    }

    /**
     * The fraction drives both size and alpha, e.g. 0.5 with a 100x100 view and margin 10 gives
     * rect (5,5,95,95) at alpha 0.5. forceUpdate also stores the fraction in the provider, so the
     * next animation starts from this value.
     */
    fun fadeBg(targetFraction: Float, forceUpdate: Boolean = false) {
        if (forceUpdate) {
            fadeAnimatorProvider.fraction = targetFraction
        }
        fraction = targetFraction
        updateCurrentRect()
        alpha = fraction
        // A fraction within 0.0001 of zero counts as hidden, so rounding leftovers from an
        // animation still end in GONE.
        if (abs(fraction - 0f) <= FLOAT_EQ_ATOM) {
            setVisible(GONE)
        } else {
            setVisible(VISIBLE)
        }

        invalidate()
    }

    private fun updateCurrentRect() {
        // RectEvaluator interpolates each edge, so fraction 0 gives minRect and fraction 1 gives
        // maxRect.
        currentRect.set(evaluator.evaluate(fraction, minRect, maxRect))
        updatePath(RectF(currentRect), this.radius)
        GCPLog.d(TAG, "Set Bg to $currentRect with radius $radius, fraction:$fraction, alpha:$alpha, isVisible:${visibility == VISIBLE}")
    }

    /**
     * maxRect is the full view and minRect is inset by bgRect on every side; the current rect is
     * recomputed so a size or margin change shows at the current fraction.
     */
    private fun updateRect() {
        maxRect.set(0, 0, width, height)
        minRect.set(
            maxRect.left + bgRect.left,
            maxRect.top + bgRect.top,
            maxRect.right - bgRect.right,
            maxRect.bottom - bgRect.bottom
        )
        updateCurrentRect()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animators.registerProvider(fadeAnimatorProvider)
        // The provider reports a Number, which is passed to fadeBg as the new fraction.
        fadeAnimatorProvider.setUpdateListener({
            fadeBg((it as Number).toFloat())
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GCPLog.d(ANIMATOR_SET_TAG, "unregisterProvider $fadeAnimatorProvider")
        animators.providers.remove(fadeAnimatorProvider)
        // Calling setUpdateListener with no argument here clears the listener set on attach.
        fadeAnimatorProvider.setUpdateListener()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        setSize(measuredWidth, measuredHeight)
    }

    /**
     * Measured size set from outside applies straight away, without waiting for the next layout
     * pass.
     */
    fun setCustomMeasuredDimension(measureWidth: Int, measureHeight: Int) {
        setMeasuredDimension(measureWidth, measureHeight)
        GCPLog.d(TAG, "Set measured width $measureWidth height $measureHeight")
        setSize(measureWidth, measureHeight)
    }

    fun setSpacingBetweenBgAndContent(spacing: Int) {
        bgRect.set(spacing, spacing, spacing, spacing)
        updateRect()
    }

    fun setOuterRadius(radius: Float, weight: Float, withoutSmooth: Boolean? = false) {
        this.outerRadius = radius
        // The stored radius is the outer radius plus the margin, so the corner stays concentric
        // with the content after the inset.
        this.radius = margin + radius
        this.weight = weight
        GCPLog.d(TAG, "set radius to $radius and margin $margin, withoutSmooth $withoutSmooth")
        updateRect()
        clipToOutline = true
        outlineProvider = SmoothOutlineProvider(this.radius, this.weight, withoutSmooth)
        invalidateOutline()
    }

    fun setMargin(margin: Int) {
        if (this.margin == margin) {
            return
        }
        this.margin = margin
        GCPLog.d(TAG, "set margin to $margin")
        bgRect.set(margin, margin, margin, margin)
        // Without smooth corners the radius is recomputed from the outer radius; with smooth
        // corners it keeps its value until setOuterRadius is called again.
        if (!SmoothCornerUtil.isSmoothCornerEnabled(context)) {
            this.radius = outerRadius + margin
        }
        updateRect()
    }

    /**
     * Returns the margin-adjusted radius, not the value passed to setOuterRadius.
     */
    fun getOuterRadius(): Float {
        return radius
    }

    fun getWeight(): Float {
        return weight
    }

    fun isCurrentEqualsMinRect(): Boolean {
        return currentRect == minRect
    }

    /**
     * Showing means grown past the inset rect and VISIBLE; at fraction 0 the view is not showing.
     */
    fun isShowing(): Boolean {
        return !isCurrentEqualsMinRect() && visibility == VISIBLE
    }

    fun cancelAnimation(animAction: AnimAction) {
        GCPLog.d(TAG, "cancelAnimation AnimAction $animAction")
        animators.cancelAnimation(animAction)
    }

    fun playAnimation(animAction: AnimAction): Boolean {
        GCPLog.d(TAG, "playAnimation AnimAction $animAction")
        GCPLog.d(ANIMATOR_SET_TAG, "start AnimAction $animAction")
        // Cancels any run of the same action first, so two sets never drive one target together.
        animators.cancelAnimation(animAction)
        val animatorList = ArrayList<Animator>()
        // Only providers that accept the action contribute animators
        val activeProviders = animators.providers.filter { provider ->
            runCatching { provider.applyAction(animAction) }
                .onFailure {
                    GCPLog.w(ANIMATOR_SET_TAG, "Error whiling running applyAction for $provider with action $animAction")
                }
                .getOrDefault(false)
        }
        activeProviders.forEach { provider ->
            runCatching {
                provider.createAnimators(animAction).forEach { animator ->
                    if (animator != null) {
                        animatorList.add(animator)
                    }
                }
            }.onFailure {
                GCPLog.w(ANIMATOR_SET_TAG, "Error whiling running createAnimator for $provider with action $animAction")
            }
        }
        // Returns false when no provider produced an animator; nothing is stored or started in
        // that case.
        val animatorSet = if (animatorList.isEmpty()) {
            null
        } else {
            AnimatorSet().apply { playTogether(animatorList) }
        }
        if (animatorSet == null) {
            return false
        }
        // Kept under its target so a later cancelAnimation can find it.
        animators.runningAnimators[animAction.target] = animatorSet
        animatorSet.addListener(AnimatorEndListener(animators, animAction, animAction))
        TracePrintUtil.printTrace(TracePrintUtil.Type.GCP_VIEW_ANIMATION_CHILD_CARD)
        animatorSet.start()
        GCPLog.d(ANIMATOR_SET_TAG, "AnimAction $animAction started.")
        return true
    }

}
