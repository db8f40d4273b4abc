/*
 * Draws the color-filter main button, a circle at the end edge of the view. It cross-fades between
 * the filter icon and the clear icon using alpha and scale fields that the container sets. When
 * expanded, it also draws a shadow while the main button is hovered, or a shadow plus a focus ring
 * when keyboard focus is on it. A spring on a private draw scale enlarges the icons on hover.
 * Alpha and visibility changes are logged with their callers when info logging is on.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.SpringForces
import com.android.common.util.CallerLogUtils
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog

class MainButtonContainerView @JvmOverloads constructor(private val containerView: OplusColorFilterContainerView,
                                                        context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * The clear icon starts hidden at 70% size, while the filter icon starts fully opaque at full
     * size; both alphas use a 0–255 scale.
     */
    var clearIconAlpha = 0f
    var clearIconScale = 0.7f

    var colorFilterIconScale = 1f
    var colorFilterIconAlpha = 255f

    lateinit var focusBorderPaint: Paint
    lateinit var shadowPaint: Paint

    /**
     * Created lazily by updateHoverScale and dropped on detach. mTargetScale remembers the last
     * requested end value, so repeated calls with the same target do nothing.
     */
    private var mSpringScale: COUISpringAnimation? = null
    private var mTargetScale = 1f
    private var mDrawScale = 1f
    /**
     * This is the property the spring animates: it writes mDrawScale and invalidates, so onDraw
     * picks up the new scale.
     */
    private val floatPropertyScale: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("drawScale") {
        override fun getValue(view: View): Float {
            return mDrawScale
        }

        override fun setValue(view: View, value: Float) {
            mDrawScale = value
            invalidate()
        }
    }


    /**
     * 动画产品参数 [w=0.0, d=0.3]
     */
    private fun getScaleSpringAnimation(
        view: View,
        property: FloatPropertyCompat<View>,
        finalPos: Float,
    ): COUISpringAnimation {
        val spring = COUISpringAnimation(view, property, finalPos)
        spring.setSpring(SpringForces.withBounceAndResponse(0f, 0.3f).apply {
            setFinalPosition(finalPos)
        })
        // The start value comes from the current draw scale, so a fresh spring continues from what
        // is on screen rather than jumping.
        spring.setMinimumVisibleChange(0.001f)
        spring.setStartValue(property.getValue(view))
        return spring
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Whether running or not, the spring ends up null: an idle one is simply dropped, and a
        // running one is cancelled first.
        mSpringScale?.let {
            if (!it.isRunning) {
                mSpringScale = null
            }
            mSpringScale?.let { mSpringScale?.cancel()
                mSpringScale=null }


        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The center sits one main-button radius in from the right edge in left-to-right layouts,
        // and from the left edge otherwise.
        val cx = if (containerView.isLTR) {
            this.width - containerView.mainButtonRadius
        } else {
            containerView.mainButtonRadius
        }
        val cy = (this.height / 2).toFloat()
        val hoveredButtonIndex = containerView.hoveredButtonIndex
        // A hovered index of -1 marks the main button and -2 marks no hover. A keyboard index
        // equal to the sub button count points at the main button.
        val isMainButtonHovered = hoveredButtonIndex == -1
        if (containerView.currentColorFilterState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            if (isMainButtonHovered) {
                // The shadow radius is a quarter of the clear icon height times the hover scale;
                // for example, a 48 px icon at scale 1.2 gives 12 × 1.2 = 14.4.
                canvas.drawCircle(
                    cx,
                    cy,
                    (containerView.clearIcon.intrinsicHeight / CLEAR_ICON_SHADOW_RADIUS_DIVISOR) * mDrawScale,
                    shadowPaint
                )
            } else if (containerView.hasFocus()
                && containerView.keyboardSelectedIndex == containerView.subButtonInfoList.size
                && hoveredButtonIndex == HOVERED_INDEX_NONE
            ) {
                val radius = (containerView.clearIcon.intrinsicHeight / CLEAR_ICON_SHADOW_RADIUS_DIVISOR).toFloat()
                // Adding half the stroke width puts the ring's inner edge on the shadow's rim;
                // this focus variant is not scaled.
                val focusRadius = radius + focusBorderPaint.strokeWidth / 2
                canvas.drawCircle(cx, cy, radius, shadowPaint)
                canvas.drawCircle(cx, cy, focusRadius, focusBorderPaint)
            }
        }
        // The scale applies only between save and restore, so just the icons grow on hover and
        // nothing drawn later is affected.
        val restoreCount = canvas.save()
        if (mDrawScale != 1f) {
            canvas.scale(mDrawScale, mDrawScale, cx, cy)
        }
        // Both icons share one center, and the clear icon is drawn over the filter icon.
        containerView.colorFilterHelper.drawMainButton(canvas,containerView.colorFilterIcon,cx,cy,colorFilterIconScale,colorFilterIconAlpha)
        containerView.colorFilterHelper.drawMainButton(canvas,containerView.clearIcon,cx,cy,clearIconScale,clearIconAlpha)
        canvas.restoreToCount(restoreCount)

    }

    /**
     * Logs the last five callers when info logging is on and shouldPrintAlphaLog accepts the
     * change.
     */
    override fun setAlpha(alpha: Float) {
        val oldAlpha = getAlpha()
        super.setAlpha(alpha)
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha, oldAlpha)) {
            CallerLogUtils.logCallers(Debug.getCallers(5),
                TAG,
                "setAlpha: oldAlpha=$oldAlpha, newAlpha=$alpha, caller:"
            )
        }
    }

    /**
     * Logs the last five callers only when info logging is on and the visibility actually changes.
     */
    override fun setVisibility(visibility: Int) {
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        if (LogUtils.isLoggableInfo() && visibility != oldVisibility) {
            CallerLogUtils.logCallers(
                Debug.getCallers(5),
                TAG,
                "setVisibility: oldVisibility=$oldVisibility, newVisibility=$visibility, caller:"
            )
        }
    }

    companion object {
        private const val CLEAR_ICON_SHADOW_RADIUS_DIVISOR = 4f
        private const val HOVERED_INDEX_NONE = -2
        private const val TAG = "MainButtonContainerView"

    }

    /**
     * Outside the expanded state the target is forced back to 1; when expanded, hovering targets
     * 1.2 and leaving targets 1. The first change creates the spring, and later changes retarget
     * the existing one.
     */
    fun updateHoverScale(isHover: Boolean) {
        if (containerView.currentColorFilterState !=
            OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            if (mTargetScale != 1.0f) {
                mTargetScale = 1.0f
                if (mSpringScale == null) {
                    mSpringScale =
                        getScaleSpringAnimation(this, floatPropertyScale, mTargetScale)
                } else {
                    mSpringScale?.animateToFinalPosition(mTargetScale)
                }
            }
            return
        }
        val scale = if (isHover) 1.2f
        else 1f
        if (mTargetScale != scale) {
            mTargetScale = scale
            if (mSpringScale == null) {
                mSpringScale = getScaleSpringAnimation(this, floatPropertyScale, mTargetScale)
            } else {
                mSpringScale?.animateToFinalPosition(mTargetScale)
            }
        }
    }
}
