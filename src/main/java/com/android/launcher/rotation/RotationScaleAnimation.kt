/*
 * Scales the cell layout, page indicator and hotseat together through one spring animation whose
 * property setter writes the same value to all three views. The constructor builds two springs
 * from the shared constants: a shrink from 1 to 0.9 and a restore from 0.9 back to 1. When the
 * shrink ends without being canceled, its end handler calls q() on the restore spring. The
 * restore's end handler resets the indicator and hotseat pivots and closes the trace section
 * opened in init. Without a cell layout, both springs stay null.
 */
package com.android.launcher.rotation

import android.os.Trace
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

/**
 * title : RotationScaleAnimation
 * describe ： 整体缩放动画，
 * 作用于 cellLayout、页面指示器和 hotseat，先缩小（1 -> 0.9），结束后再恢复（0.9 -> 1）
 */
class RotationScaleAnimation(  private val mCellLayout: View?,
                              private val mPageIndicatorView: View,
                              private val mHotSeatView: View ) {

    /**
     * Shrink spring built in init; it is null when no cell layout is given, and it can be read or
     * replaced through the accessors below.
     */
    private var zoomInAnimation: COUISpringAnimation? = null // 缩小动画
    /**
     * Restore spring; onZoomInAnimationEnd reads this field when the shrink ends, so a spring
     * installed later through setZoomOutAnimation is the one it calls q() on.
     */
    private var zoomOutAnimation: COUISpringAnimation? = null // 恢复动画

    companion object {
        private const val TAG = "RotationScaleAnimation"
        private const val SCALE_START_VALUE =1f

        /**
         * 缩小动画结束
         */
        private fun onZoomInAnimationEnd(
            self: RotationScaleAnimation,
            animation: COUIDynamicAnimation<*>,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            // When the shrink is canceled, q() is not called on the restore spring.
            if(!canceled) {  // 未取消时，缩小结束后接着执行恢复动画
                self.zoomOutAnimation?.q()
            }

            LogUtils.d(TAG, "RotationScaleAnimation mZoomInAnimation  onAnimationEnd = ")

        }


    }


    init {
        LogUtils.d(TAG, "RotationScaleAnimation  mZoomInAnimation start = ")
        // This section is closed only in onZoomOutAnimationEnd, so it spans from construction to
        // the end of the restore spring.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationScaleAnimation#mZoomInAnimation START")
        zoomInAnimation = createSpringAnimation(
            1f,
            RotationSpringAnimConstants.ZOOM_SCALE_FINAL_VALUE,
            RotationSpringAnimConstants.ZOOM_IN_RESPONSE,
            RotationSpringAnimConstants.ZOOM_IN_BOUNCE,
            RotationSpringAnimConstants.ZOOM_IN_SCALE_MIN_VISIBLE_CHANGE_SCALE
        )?.apply {
            // The lambda forwards all four end arguments, together with this instance, to the
            // companion function.
            a { animation, canceled, value, velocity ->
                onZoomInAnimationEnd(this@RotationScaleAnimation, animation, canceled, value, velocity)
            }
            b { animation, value, velocity ->
                LogUtils.d(TAG, "RotationScaleAnimation mZoomInAnimation  precess = $value")
            }

        }
        // Runs from 0.9 back to SCALE_START_VALUE (1), with response 0.5 instead of 0.1 and a much
        // finer minimum visible change.
        zoomOutAnimation = createSpringAnimation(
            RotationSpringAnimConstants.ZOOM_SCALE_FINAL_VALUE,
            SCALE_START_VALUE,
            RotationSpringAnimConstants.ZOOM_OUT_RESPONSE,
            RotationSpringAnimConstants.ZOOM_OUT_BOUNCE,
            RotationSpringAnimConstants.ZOOM_OUT_SCALE_MIN_VISIBLE_CHANGE_SCALE
        )

        zoomOutAnimation?.apply {
            a(::onZoomOutAnimationEnd)
            b { animation, value, velocity ->
                LogUtils.d(TAG, "RotationScaleAnimation mZoomInAnimation  precess = $value")
            }
        }
    }

    /**
     * 创建动画
     */
    private fun createSpringAnimation(from:Float,final :Float,response:Float, bounce:Float,minVisChange:Float):COUISpringAnimation?{
        // Without a cell layout there is no target view, so null is returned and both apply blocks
        // in init are skipped.
        mCellLayout?: return null
        val mFloatProperty: FloatPropertyCompat<View> =
            object : FloatPropertyCompat<View>("scaleX") {
                override fun getValue(t: View): Float {
                    return t.scaleX
                }

                // The view argument is ignored: each value is written to all three views, so the
                // cell layout, indicator and hotseat share one scale.
                override fun setValue(cellLayout: View, v: Float) {
                    mCellLayout?.apply { setScale(this,v) }

                    mPageIndicatorView.apply { setScale(this,v) }
                    mHotSeatView.apply { setScale(this,v) }
                }

            }

        return COUISpringAnimation(mCellLayout,mFloatProperty).apply {
            A = COUISpringForce(final).apply {
                d(response)
                a(bounce)
            }
            k(minVisChange)
            i(from)
        }
    }

    /**
     * 恢复动画结束，重置缩放中心并结束 trace
     */
    private fun onZoomOutAnimationEnd(
        animation: COUIDynamicAnimation<*>,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        // Only these two pivots are reset; the cell layout's pivot is left untouched.
        mPageIndicatorView.resetPivot()
        mHotSeatView.resetPivot()
        LogUtils.d(TAG, "RotationScaleAnimation mZoomOutAnimation  onAnimationEnd = ")
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }


    /**
     * Writes the same value to both axes so the scaling stays uniform; a null view is skipped.
     */
    private fun setScale(view: View?, value: Float) {
        view?.apply {
            scaleX=value
            scaleY=value
        }
    }



    fun getZoomInAnimation(): COUISpringAnimation? {
        return zoomInAnimation
    }

    fun getZoomOutAnimation(): COUISpringAnimation? {
        return zoomOutAnimation
    }

    fun setZoomInAnimation(zoomInAnimation: COUISpringAnimation?) {
        this.zoomInAnimation = zoomInAnimation
    }

    fun setZoomOutAnimation(zoomOutAnimation: COUISpringAnimation?) {
        this.zoomOutAnimation = zoomOutAnimation
    }
}
