/*
 * Builds a Bitmap from a HardwareBuffer, first through a vendor bitmap extension found by
 * reflection and then through the platform Bitmap.wrapHardwareBuffer. The lazy property resolves
 * the extension method once; if the class or method is missing, it logs and caches null. When the
 * property is null or the call throws, createBitmapFromHardwareBuffer falls back to the platform
 * call.
 */
package com.android.systemui.shared.recents.model

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.hardware.HardwareBuffer
import com.oplus.basecommon.log.LogUtils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

private const val TAG = "SystemApiUtil"

private const val CLASS_OPLUS_BITMAP = "com.oplus.graphics.OplusBitmap"

private const val METHOD_WRAP_BUFFER_WITHOUT_ALLOCATION = "wrapHardwareBufferWithoutAllocation"


/**
 * 获取Bitmap扩展方法，屏蔽非原子功能设备报错
 */
private val wrapHardwareBufferExt: Method? by lazy {
    // Runs only on first access, so a failed lookup is logged once and later calls go straight to
    // the platform path.
    return@lazy try {
        val cls = Class.forName(CLASS_OPLUS_BITMAP)
        cls.getMethod(METHOD_WRAP_BUFFER_WITHOUT_ALLOCATION,HardwareBuffer::class.java, ColorSpace::class.java)
    } catch (exception: ClassNotFoundException) {
        LogUtils.e(TAG, "Fail to find bitmap extension")
        null
    } catch (exception: NoSuchMethodException) {
        LogUtils.e(TAG, "Fail to find bitmap extension method")
        null
    } catch (exception: SecurityException) {
        LogUtils.e(TAG, "Disallow to get bitmap extension method", exception)
        null
    }
}

/**
 * 通过HardwareBuffer生成Bitmap, 优先使用ColorOS定制接口，屏蔽反射错误兜底使用原生接口
 */
fun createBitmapFromHardwareBuffer(hardwareBuffer: HardwareBuffer, colorSpace: ColorSpace?): Bitmap? {
    wrapHardwareBufferExt?.let { method ->
        try {
            // The null receiver calls the method as a static one; a result that is not a Bitmap
            // returns null here without falling back.
            return method.invoke(null, hardwareBuffer, colorSpace) as? Bitmap
        } catch (exception: IllegalAccessException) {
            LogUtils.e(TAG, "IllegalAccessException, Fail to get bitmap extension ${exception.message}")
        } catch (exception: IllegalArgumentException) {
            LogUtils.e(TAG, "IllegalArgumentException, Fail to get bitmap extension ${exception.message}")
        } catch (exception: InvocationTargetException) {
            LogUtils.e(TAG, "InvocationTargetException, Fail to get bitmap extension ${exception.message}")
        }
    }
    // Reached when the extension is absent or threw one of the three caught exceptions; any other
    // exception propagates to the caller.
    return Bitmap.wrapHardwareBuffer(hardwareBuffer, colorSpace)
}
