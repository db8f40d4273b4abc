/*
 * Reads and writes blur requests and results in a Bundle. A request set is a count under
 * KEY_BUFFER_SIZE plus, per index, a HardwareBuffer and a radius under indexed keys. Entry 0 uses
 * the bare keys, and entry 2 uses keys such as "blur_buffers_radius[2]". The reader loops over the
 * stored count. A result is a result code plus a list of output buffers.
 */
@file:JvmName("BlurBufferContract")

package com.oplus.posteffect.contract

import android.hardware.HardwareBuffer
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi

import com.oplus.posteffect.util.Log

/* 生成BlurBuffer所需的Buffer参数 - INPUT */

const val KEY_INPUT_BUFFER = "blur_buffers_input"
const val KEY_RADIUS = "blur_buffers_radius"
const val KEY_BUFFER_SIZE = "blur_buffers_buffer_size"

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurBufferRequests(): List<BlurBufferRequest> {
    // A missing count reads as 0, and any count of 0 or below yields an empty list.
    val bufferSize = getInt(KEY_BUFFER_SIZE, 0)
    if (bufferSize <= 0) {
        return emptyList()
    }
    val blurBufferRequests = mutableListOf<BlurBufferRequest>()
    for (index in 0 until bufferSize) {
        val inputBuffer =
            getParcelable(getIndexedDataKey(KEY_INPUT_BUFFER, index), HardwareBuffer::class.java)
        val radius = getFloat(getIndexedDataKey(KEY_RADIUS, index), 0.0f)
        // One missing or closed buffer, or a radius of zero or below, rejects the whole batch with
        // an empty list instead of returning the valid entries before it.
        if (inputBuffer == null || inputBuffer.isClosed) {
            Log.e(TAG, "[getBlurBufferRequests] no available input at pos=$index")
            return emptyList()
        }
        if (radius <= 0.0f) {
            Log.e(TAG, "[getBlurBufferRequests] illegal radius=$radius at pos=$index")
            return emptyList()
        }
        blurBufferRequests += BlurBufferRequest(inputBuffer, radius)
    }
    return blurBufferRequests
}

/**
 * Writes a single request with count 1, which getBlurBufferRequests reads back as a one-element
 * list.
 */
fun Bundle.putBlurBufferRequest(request: BlurBufferRequest) {
    putInt(KEY_BUFFER_SIZE, 1)
    putParcelable(getIndexedDataKey(KEY_INPUT_BUFFER, 0), request.inputBuffer)
    putFloat(getIndexedDataKey(KEY_RADIUS, 0), request.radius)
}

fun Bundle.putBlurBufferRequests(requests: List<BlurBufferRequest>) {
    // Empty input leaves the bundle untouched, so any count written earlier stays in place.
    if (requests.isEmpty()) {
        return
    }
    putInt(KEY_BUFFER_SIZE, requests.size)
    requests.forEachIndexed { index, request ->
        putParcelable(getIndexedDataKey(KEY_INPUT_BUFFER, index), request.inputBuffer)
        putFloat(getIndexedDataKey(KEY_RADIUS, index), request.radius)
    }
}

@RequiresApi(Build.VERSION_CODES.M)
fun Bundle.putBlurBufferRequests(buffers: List<HardwareBuffer>, radius: FloatArray) {
    val bufferSize = buffers.size
    // Buffers and radii are paired by index; on a length mismatch the function logs and writes
    // nothing.
    if (bufferSize != radius.size) {
        Log.e(TAG, "[putBlurBufferRequests] missing blur radius param")
        return
    }
    putInt(KEY_BUFFER_SIZE, bufferSize)
    for (index in buffers.indices) {
        putParcelable(getIndexedDataKey(KEY_INPUT_BUFFER, index), buffers[index])
        putFloat(getIndexedDataKey(KEY_RADIUS, index), radius[index])
    }
}

/* 返回BlurBuffer的结果 - OUTPUT */

const val KEY_OUTPUT_BUFFER = "blur_buffers_output"
const val KEY_BLUR_RESULT_CODE = "blur_buffers_success"
const val CODE_SUCCESS = 1
const val CODE_ILLEGAL_INPUT = 2
const val CODE_ERROR_SERVICE = 3

/**
 * [resultCode] 有效值为{@link CODE_SUCCESS}, {@link CODE_ILLEGAL_INPUT}, {@link CODE_ERROR_SERVICE}
 */
@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurBufferResultCode(defaultValue: Int = -1): Int {
    return getInt(KEY_BLUR_RESULT_CODE, defaultValue)
}

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.getBlurBuffers(): List<HardwareBuffer> =
    getParcelableArrayList(KEY_OUTPUT_BUFFER, HardwareBuffer::class.java) ?: emptyList()

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.putBlurBufferResult(errorCode: Int) {
    putInt(KEY_BLUR_RESULT_CODE, errorCode)
}

@RequiresApi(Build.VERSION_CODES.S)
fun Bundle.putBlurBufferResult(outputBuffers: ArrayList<HardwareBuffer>) {
    // The success code is written together with the buffers, so a reader can check the code before
    // reading the list.
    putInt(KEY_BLUR_RESULT_CODE, CODE_SUCCESS)
    putParcelableArrayList(KEY_OUTPUT_BUFFER, outputBuffers)
}

private const val TAG = "BlurBuffersContract"
