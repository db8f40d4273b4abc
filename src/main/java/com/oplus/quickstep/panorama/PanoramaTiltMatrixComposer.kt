/*
 * Builds a 4x4 tilt-and-perspective matrix for an animating app window and writes it into a
 * 16-float array supplied by the caller, so each frame needs no new allocation.
 * composeTiltMatrixToArray first checks the array size and converts the task configuration's dp
 * sizes to pixels. It then either delegates to
 * TransactionSetMatrix4x4Refactor.composeFlexibleMatrix, when that reports support, or signs the
 * frame angle by which side of the screen centre the window lies on and computes the matrix
 * locally in composeTiltMatrixInnerToArray. The MATRIX_INDEX_r_c constants map row r, column c to
 * index r*4+c.
 */
package com.oplus.quickstep.panorama

import android.graphics.Rect

import com.android.common.LauncherApplication
import com.android.quickstep.util.TransactionSetMatrix4x4Refactor
import com.android.quickstep.util.animation.FrameResult
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

object PanoramaTiltMatrixComposer {
    private const val TAG = "PanoramaTiltMatrixComposer"
    /**
     * Multiplied by the window's scaleX to give cameraFactor, which fills the bottom (perspective)
     * row and the terms that depend on depth.
     */
    private const val CAMERA_PERSPECTIVE = -0.001f
    private const val MATRIX_INDEX_0_0 = 0
    private const val MATRIX_INDEX_0_1 = 1
    private const val MATRIX_INDEX_0_2 = 2
    private const val MATRIX_INDEX_0_3 = 3
    private const val MATRIX_INDEX_1_0 = 4
    private const val MATRIX_INDEX_1_1 = 5
    private const val MATRIX_INDEX_1_2 = 6
    private const val MATRIX_INDEX_1_3 = 7
    private const val MATRIX_INDEX_2_0 = 8
    private const val MATRIX_INDEX_2_1 = 9
    private const val MATRIX_INDEX_2_2 = 10
    private const val MATRIX_INDEX_2_3 = 11
    private const val MATRIX_INDEX_3_0 = 12
    private const val MATRIX_INDEX_3_1 = 13
    private const val MATRIX_INDEX_3_2 = 14
    private const val MATRIX_INDEX_3_3 = 15
    private const val IDENTITY_MATRIX_INDEX_0 = 0
    private const val IDENTITY_MATRIX_INDEX_5 = 5
    private const val IDENTITY_MATRIX_INDEX_10 = 10
    private const val IDENTITY_MATRIX_INDEX_15 = 15
    private const val MATRIX_ZERO_VALUE = 0.0f
    private const val MATRIX_IDENTITY_VALUE = 1.0f
    private const val MATRIX_SIZE = 16
    private const val CENTER_DIVISOR_FLOAT = 2.0f
    private const val CENTER_DIVISOR = 2
    private const val NONZERO_TOLERANCE = 1e-6f
    private const val DEFAULT_ROTATION_DIRECTION = 1.0f

    /**
     * Writes all 16 entries on every path, so earlier contents of a reused array never remain. A
     * zero or non-finite angle produces the identity matrix.
     */
    private fun composeTiltMatrixInnerToArray(
        rotateRadians: Float,
        screenWidth: Float,
        screenHeight: Float,
        boundsIn: Rect,
        outputArray: FloatArray
    ) {
        // This is an exact comparison, so even a very small nonzero angle goes through the full
        // computation below.
        if (rotateRadians == 0f) {
            // Identity matrix when no rotation
            outputArray.fill(MATRIX_ZERO_VALUE)
            outputArray[IDENTITY_MATRIX_INDEX_0] = MATRIX_IDENTITY_VALUE
            outputArray[IDENTITY_MATRIX_INDEX_5] = MATRIX_IDENTITY_VALUE
            outputArray[IDENTITY_MATRIX_INDEX_10] = MATRIX_IDENTITY_VALUE
            outputArray[IDENTITY_MATRIX_INDEX_15] = MATRIX_IDENTITY_VALUE
            return
        }
        if (rotateRadians.isNaN() || rotateRadians.isInfinite()) {
            LogUtils.w(TAG, "Invalid rotateRadians: $rotateRadians, returning identity matrix")
            outputArray.fill(MATRIX_ZERO_VALUE)
            outputArray[IDENTITY_MATRIX_INDEX_0] = MATRIX_IDENTITY_VALUE
            outputArray[IDENTITY_MATRIX_INDEX_5] = MATRIX_IDENTITY_VALUE
            outputArray[IDENTITY_MATRIX_INDEX_10] = MATRIX_IDENTITY_VALUE
            outputArray[IDENTITY_MATRIX_INDEX_15] = MATRIX_IDENTITY_VALUE
            return
        }
        // Window width as a fraction of the screen. For example, a 540 px window on a 1080 px
        // screen gives 0.5, and posRatio and cameraFactor both scale with this value.
        val scaleX = boundsIn.width() / screenWidth
        val relativeMiddlePtY = screenHeight / CENTER_DIVISOR_FLOAT
        // Chooses the vertical pivot line of the rotation. With perspective ignored, row 0 reads
        // (cos, 0, sin, W - W*cos) and row 2 reads (-sin, 0, cos, W*sin), so a point at x = W, z =
        // 0 maps to itself. A negative angle therefore pivots about x = 0 and a positive one about
        // the right edge.
        val windowPositionRatio = if (rotateRadians < 0) 0.0f else screenWidth
        val windowPositionY = boundsIn.top
        // Distance from the window top to the screen's vertical middle, divided by scaleX. For
        // example, height 2400, top 600 and scaleX 0.5 give (1200 - 600) / 0.5 = 1200, which feeds
        // the row-1 perspective terms.
        val posRatio = (relativeMiddlePtY - windowPositionY) / scaleX
        val cosVal = cos(rotateRadians.toDouble()).toFloat()
        val sinVal = sin(rotateRadians.toDouble()).toFloat()
        val cameraFactor = CAMERA_PERSPECTIVE * scaleX
        // Perspective correction that depends on the pivot. It is subtracted from entry [0][0] and
        // added to entry [3][3]. With W = 1080 and scaleX = 0.5, cameraFactor is -0.0005 and tZ is
        // -0.54*sin.
        val tZ = cameraFactor * windowPositionRatio * sinVal
        outputArray[MATRIX_INDEX_0_0] = cosVal - tZ
        outputArray[MATRIX_INDEX_0_1] = MATRIX_ZERO_VALUE
        outputArray[MATRIX_INDEX_0_2] = windowPositionRatio * cameraFactor * cosVal + sinVal
        outputArray[MATRIX_INDEX_0_3] =
            windowPositionRatio * windowPositionRatio * cameraFactor * sinVal - windowPositionRatio * cosVal + windowPositionRatio
        outputArray[MATRIX_INDEX_1_0] = -posRatio * cameraFactor * sinVal
        outputArray[MATRIX_INDEX_1_1] = MATRIX_IDENTITY_VALUE
        outputArray[MATRIX_INDEX_1_2] = posRatio * cameraFactor * cosVal
        outputArray[MATRIX_INDEX_1_3] = posRatio * cameraFactor * windowPositionRatio * sinVal
        outputArray[MATRIX_INDEX_2_0] = -sinVal
        outputArray[MATRIX_INDEX_2_1] = MATRIX_ZERO_VALUE
        outputArray[MATRIX_INDEX_2_2] = cosVal
        outputArray[MATRIX_INDEX_2_3] = windowPositionRatio * sinVal
        // The bottom row makes the output w depend on x and z through cameraFactor, which is what
        // produces the foreshortening after the homogeneous divide.
        outputArray[MATRIX_INDEX_3_0] = -cameraFactor * sinVal
        outputArray[MATRIX_INDEX_3_1] = MATRIX_ZERO_VALUE
        outputArray[MATRIX_INDEX_3_2] = cameraFactor * cosVal
        outputArray[MATRIX_INDEX_3_3] = MATRIX_IDENTITY_VALUE + tZ
    }

    /**
     * Compose tilt matrix and write to output array to avoid memory allocation.
     *
     * @param app The app being animated
     * @param frameResult The frame result containing rotation angle
     * @param screenWidth The screen width in pixels
     * @param screenHeight The screen height in pixels
     * @param bounds The bounds of the app window
     * @param outputArray The output array to write the matrix values (must be at least 16 elements)
     * @return true if matrix was composed successfully, false otherwise
     */
    fun composeTiltMatrixToArray(
        app: RemoteAnimationTargetCompat,
        frameResult: FrameResult,
        screenWidth: Float,
        screenHeight: Float,
        bounds: Rect,
        outputArray: FloatArray
    ): Boolean {
        // This check runs before any write, so when it returns false the array is left unchanged.
        if (outputArray.size < 16) {
            LogUtils.e(TAG, "outputArray size must be at least 16, got ${outputArray.size}")
            return false
        }
        val configuration = app.taskInfo.configuration
        // Converts dp to px as dp*dpi/160. For example, 411 dp at 420 dpi gives 1078.875 px.
        val screenWidthPx = (configuration.screenWidthDp * configuration.densityDpi) / 160.0f
        val screenHeightPx = (configuration.screenHeightDp * configuration.densityDpi) / 160.0f
        val isComposeFlexibleMatrixSupported = TransactionSetMatrix4x4Refactor.isComposeFlexibleMatrixSupported
        if (isComposeFlexibleMatrixSupported) {
            TransactionSetMatrix4x4Refactor.composeFlexibleMatrix(
                LauncherApplication.getAppContext(),
                bounds,
                frameResult.angle,
                screenWidthPx,
                screenHeightPx,
                outputArray
            )
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "composeTiltMatrix by launcher")
            }
            // Screen centre minus window centre. The window centre uses integer division, so an
            // odd sum truncates. For example, a 1080 screen with bounds 100..500 gives 540 - 300 =
            // 240, which is positive.
            val relativeMiddleX = screenWidth / CENTER_DIVISOR_FLOAT - ((bounds.right + bounds.left) / CENTER_DIVISOR)
            // Reduces the offset to +1 or -1. A window centred within 1e-6 falls back to +1
            // instead of dividing by zero.
            val middleXSign = if (abs(relativeMiddleX) < NONZERO_TOLERANCE) DEFAULT_ROTATION_DIRECTION else (relativeMiddleX / abs(relativeMiddleX))
            // A window left of centre keeps the angle's sign and one right of centre flips it. The
            // inner method then picks the pivot edge from the sign of the result.
            val correctRotate = frameResult.angle * middleXSign
            // In this branch the width comes from the task configuration in pixels, while the
            // height is the screenHeight argument the caller passed in.
            composeTiltMatrixInnerToArray(
                correctRotate,
                screenWidthPx,
                screenHeight,
                bounds,
                outputArray
            )
        }
        // Returns true on both branches; whatever composeFlexibleMatrix does is not reflected in
        // this value.
        return true
    }
}
