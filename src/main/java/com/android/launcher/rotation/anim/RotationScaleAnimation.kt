/*
 * Scales the cell layout, page indicator and hotseat together for a launcher rotation using two
 * springs. zoomInAnimation runs from 1.0 toward ZOOM_SCALE_FINAL_VALUE, and zoomOutAnimation runs
 * from that value back toward 1.0. Both springs drive one custom property on the cell layout, and
 * its setter writes the same value to scaleX and scaleY of all three views, so they stay in step.
 * Without a cell layout neither spring is built and both fields stay null. The trace section begun
 * in init is ended in the callback attached to zoomOutAnimation.
 */
package com.android.launcher.rotation.anim

import android.os.Trace
import android.view.View

import androidx.dynamicanimation.animation.FloatPropertyCompat

import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_IN_BOUNCE
import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_IN_RESPONSE
import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_IN_SCALE_MIN_VISIBLE_CHANGE_SCALE
import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_OUT_BOUNCE
import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_OUT_RESPONSE
import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_OUT_SCALE_MIN_VISIBLE_CHANGE_SCALE
import com.android.launcher.rotation.anim.RotationSpringAnimConstants.ZOOM_SCALE_FINAL_VALUE
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

/**
 * For launcher config change (rotation):
 * Scale anim(cell layout / pager dots / hot seat)
 */
class RotationScaleAnimation(
    private val mCellLayout: View?,
    private val mPageIndicatorView: View,
    private val mHotSeatView: View
) {
    companion object {
        private const val TAG = "RotationScaleAnimation"

        /**
         * 1.0 is the unscaled size, where zoom-in starts and zoom-out ends.
         */
        private const val SCALE_START_VALUE = 1.0f
    }

    /**
     * getValue reads only the animated view, which is the cell layout. setValue ignores its view
     * argument and writes every target, so one spring moves all three views.
     */
    private val mScaleXProperty = object : FloatPropertyCompat<View>("scaleX") {
        override fun getValue(view: View): Float {
            return view.scaleX
        }

        override fun setValue(view: View, value: Float) {
            // The cell layout is optional here, while the indicator and hotseat are scaled on
            // every update.
            mCellLayout?.let {
                setScale(it, value)
            }
            setScale(mPageIndicatorView, value)
            setScale(mHotSeatView, value)
        }
    }

    /**
     * Both fields stay null when mCellLayout is null, so callers must null-check them before use.
     */
    var zoomInAnimation: COUISpringAnimation? = null
    var zoomOutAnimation: COUISpringAnimation? = null

    init {
        LogUtils.d(TAG, "RotationScaleAnimation  mZoomInAnimation start = ")
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RotationScaleAnimation#mZoomInAnimation START")
        // Example: scale goes from 1.0 toward 0.9 with response 0.1 and bounce 0.
        zoomInAnimation = createSpringAnimation(
            SCALE_START_VALUE,
            ZOOM_SCALE_FINAL_VALUE,
            ZOOM_IN_RESPONSE,
            ZOOM_IN_BOUNCE,
            ZOOM_IN_SCALE_MIN_VISIBLE_CHANGE_SCALE
        )?.apply {
            this.a { animation, canceled, value, velocity ->
                if (!canceled) {
                    // Only the non-canceled path calls v() on zoomOutAnimation. That field is
                    // assigned further down in init, and this callback runs later, so it reads the
                    // assigned value.
                    zoomOutAnimation?.v()
                }
                LogUtils.d(TAG, "RotationScaleAnimation mZoomInAnimation  onAnimationEnd = ")
            }
            this.b { animation, value, velocity ->
                LogUtils.d(TAG, "RotationScaleAnimation mZoomInAnimation  precess = $value")
            }
        }

        zoomOutAnimation = createSpringAnimation(
            ZOOM_SCALE_FINAL_VALUE,
            SCALE_START_VALUE,
            ZOOM_OUT_RESPONSE,
            ZOOM_OUT_BOUNCE,
            ZOOM_OUT_SCALE_MIN_VISIBLE_CHANGE_SCALE
        )?.apply {
            this.a { animation, canceled, value, velocity ->
                mPageIndicatorView.resetPivot()
                mHotSeatView.resetPivot()
                LogUtils.d(TAG, "RotationScaleAnimation mZoomOutAnimation  onAnimationEnd = ")
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
            this.b { animation, value, velocity ->
                LogUtils.d(TAG, "RotationScaleAnimation mZoomInAnimation  precess = $value")
            }
        }
    }

    private fun createSpringAnimation(
        startValue: Float,
        finalValue: Float,
        response: Float,
        bounce: Float,
        minVisibleChange: Float
    ): COUISpringAnimation? {
        // A null cell layout yields no animation, which leaves the fields above null.
        mCellLayout ?: return null
        // The animated target is the cell layout, and the property fans each value out to all
        // three views.
        return COUISpringAnimation(mCellLayout, mScaleXProperty).apply {
            A = COUISpringForce(finalValue).apply {
                this.d(response)
                this.a(bounce)
            }
            k(minVisibleChange)
            m(startValue)
        }
    }

    /**
     * A null view is skipped; otherwise both axes get the same value so scaling stays uniform.
     */
    private fun setScale(view: View?, value: Float) {
        view?.apply {
            scaleX = value
            scaleY = value
        }
    }
}
