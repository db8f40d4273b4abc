/*
 * Stores blur-ready data in a Bundle: a count, then per index a HardwareBuffer and the drawable
 * ids it belongs to. One rotation and one scale are shared by all entries. Keys come from
 * getIndexedDataKey, so the single-entry writer and entry 0 of the merged writer use the same keys
 * and one reader serves both.
 */
@file:JvmName("BlurConnectionContract")

package com.oplus.posteffect.contract

import android.hardware.HardwareBuffer
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurReadyBuffer(index: Int): HardwareBuffer? =
    getParcelable(getIndexedDataKey(READY_KEY_BUFFER, index), HardwareBuffer::class.java)

/**
 * A missing id list comes back as a new empty list.
 */
fun Bundle.getBlurReadyDrawables(index: Int): ArrayList<Int> =
    getIntegerArrayList(getIndexedDataKey(READY_KEY_DRAWABLES, index)) ?: arrayListOf()

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurReadyBufferRotation(): Int =
    getInt(READY_KEY_BUFFER_ROTATION, -1)

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.putBlurReadyData(
    drawableIds: ArrayList<Int>,
    blurBuffer: HardwareBuffer,
    bufferRotation: Int,
    bufferScale: Float
) {
    putInt(READY_KEY_BUFFER_SIZE, 1)
    putIntegerArrayList(getIndexedDataKey(READY_KEY_DRAWABLES, 0), drawableIds)
    putParcelable(getIndexedDataKey(READY_KEY_BUFFER, 0), blurBuffer)
    putInt(READY_KEY_BUFFER_ROTATION, bufferRotation)
    putFloat(READY_KEY_BUFFER_SCALE, bufferScale)
}

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.putMergedBlurReadyData(
    drawableIds: List<ArrayList<Int>>,
    blurBuffers: List<HardwareBuffer>,
    bufferRotation: Int,
    bufferScale: Float
) {
    val size = blurBuffers.size
    // Each buffer is paired with the id list at the same index, so nothing is written when there
    // are no buffers or the two lists differ in length.
    if (size == 0 || size != drawableIds.size) {
        return
    }
    putInt(READY_KEY_BUFFER_SIZE, size)
    for (i in 0 until size) {
        val ids = drawableIds[i]
        val buffer = blurBuffers[i]
        putIntegerArrayList(getIndexedDataKey(READY_KEY_DRAWABLES, i), ids)
        putParcelable(getIndexedDataKey(READY_KEY_BUFFER, i), buffer)
    }
    putInt(READY_KEY_BUFFER_ROTATION, bufferRotation)
    putFloat(READY_KEY_BUFFER_SCALE, bufferScale)
}

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurReadyBufferScale(): Float =
    getFloat(READY_KEY_BUFFER_SCALE, 1.0f)

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurReadyBufferSize(): Int =
    getInt(READY_KEY_BUFFER_SIZE, 1)

const val READY_KEY_DRAWABLES = "on_blur_ready_drawable_ids"
const val READY_KEY_BUFFER = "on_blur_ready_blur_buffer"
const val READY_KEY_BUFFER_ROTATION = "on_blur_ready_buffer_rotation"
const val READY_KEY_BUFFER_SIZE = "on_blur_ready_buffer_size"
const val READY_KEY_BUFFER_SCALE = "on_blur_ready_buffer_scale"
