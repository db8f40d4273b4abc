/*
 * Estimates pointer velocity from successive positions. updatePosition turns each move into
 * per-axis speeds in pixels per millisecond and stores them in five-slot ring buffers. getVelocity
 * averages the nonzero entries and scales them to pixels per second. Call reset between gestures
 * so old samples and the previous position do not carry over.
 */
package com.android.launcher.batchdrag

import kotlin.math.pow
import kotlin.math.sqrt

class MoveVelocityTrackHelper {

    // 存储最近N次移动的速度数据（用于平滑处理）
    private val speedBufferX = FloatArray(DEFAULT_BUFFER_SIZE)
    private val speedBufferY = FloatArray(DEFAULT_BUFFER_SIZE)
    private var bufferIndex = 0

    // 上次移动的位置和时间
    private var lastX = 0f
    private var lastY = 0f
    private var lastTime = 0L

    private fun calculateAverageSpeed(buffer: FloatArray): Float {
        // Zero slots count as empty, so real zero-speed samples are also left out; for example,
        // [2, 0, 4, 0, 0] averages to 3.
        val validSpeeds = buffer.filter { it != 0f }
        return if (validSpeeds.isEmpty()) 0f else validSpeeds.average().toFloat()
    }

    fun getTotalVelocity(): Float {
        val velocity = getVelocity()
        // Magnitude of the two axes; for example, (3000, 4000) gives 5000.
        return sqrt(velocity[0].toDouble().pow(2.0) + velocity[1].toDouble().pow(2.0)).toFloat()
    }

    fun getVelocity(): FloatArray {
        return floatArrayOf(
            calculateAverageSpeed(speedBufferX) * VELOCITY_UNIT,
            calculateAverageSpeed(speedBufferY) * VELOCITY_UNIT
        )
    }

    fun reset() {
        speedBufferX.fill(0f)
        speedBufferY.fill(0f)
        lastX = 0f
        lastY = 0f
        lastTime = 0L
        bufferIndex = 0
    }

    fun updatePosition(currentX: Float, currentY: Float) {
        val currentTime = System.currentTimeMillis()

        // 计算时间差（毫秒）
        val deltaTime = currentTime - lastTime

        // A lastTime of 0 means there is no earlier sample. A call less than 5 ms after the last
        // one adds no speed, but it still becomes the new reference point below.
        if (lastTime != 0L && deltaTime >= MIN_TIME_DELTA) {
            // 计算位置差（像素）
            val deltaX = currentX - lastX
            val deltaY = currentY - lastY

            // 计算速度（像素/毫秒）
            val speedX = deltaX / deltaTime
            // For example, 30 px in 10 ms gives 3 px/ms, which getVelocity reports as 3000.
            val speedY = deltaY / deltaTime

            // 存储到缓冲区
            speedBufferX[bufferIndex] = speedX
            speedBufferY[bufferIndex] = speedY
            // Wraps after five samples, so each new sample overwrites the oldest.
            bufferIndex = (bufferIndex + 1) % speedBufferX.size
        }

        lastX = currentX
        lastY = currentY
        lastTime = currentTime
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 5
        private const val MIN_TIME_DELTA = 5L
        private const val VELOCITY_UNIT = 1000f
    }
}
