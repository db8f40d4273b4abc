package com.oplus.posteffect.contract

import android.hardware.HardwareBuffer
import android.os.Build
import androidx.annotation.RequiresApi

/* 传入BlurBuffer的请求: 1.HardwareBuffer: 待处理的图；2, radius模糊值. */
@RequiresApi(Build.VERSION_CODES.S)
data class BlurBufferRequest(val inputBuffer: HardwareBuffer, val radius: Float)
