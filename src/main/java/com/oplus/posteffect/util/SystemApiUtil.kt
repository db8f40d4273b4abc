/*
 * Creates a Bitmap backed by a HardwareBuffer. It prefers a static OplusBitmap method found by
 * reflection and falls back to Bitmap.wrapHardwareBuffer when that lookup failed.
 */
package com.oplus.posteffect.util

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.hardware.HardwareBuffer
import java.lang.reflect.Method

private const val TAG = "SystemApiUtil"
private const val CLASS_OPLUS_BITMAP = "com.oplus.graphics.OplusBitmap"
private const val METHOD_WRAP_BUFFER_WITHOUT_ALLOCATION = "wrapHardwareBufferWithoutAllocation"

fun createBitmapFromHardwareBuffer(hardwareBuffer: HardwareBuffer, colorSpace: ColorSpace?): Bitmap? {
    val extMethod: Method? = wrapHardwareBufferExt
    return if (extMethod != null) {
        // The null receiver means the method is called as static; a result that is not a Bitmap,
        // including null, comes back as null.
        extMethod.invoke(null, hardwareBuffer, colorSpace) as? Bitmap
    } else {
        Bitmap.wrapHardwareBuffer(hardwareBuffer, colorSpace)
    }
}

/**
 * Lazy, so the reflection lookup runs once on first use. Each caught failure is logged and stored
 * as null, which then selects the fallback for every later call.
 */
private val wrapHardwareBufferExt by lazy {
    try {
        Class.forName(CLASS_OPLUS_BITMAP).getMethod(
            METHOD_WRAP_BUFFER_WITHOUT_ALLOCATION,
            HardwareBuffer::class.java,
            ColorSpace::class.java
        )
    } catch (e: ClassNotFoundException) {
        Log.e(TAG, "Fail to find bitmap extension")
        null
    } catch (e: NoSuchMethodException) {
        Log.e(TAG, "Fail to find bitmap extension method")
        null
    } catch (e: SecurityException) {
        Log.e(TAG, "Disallow to get bitmap extension method", e)
        null
    }
}
