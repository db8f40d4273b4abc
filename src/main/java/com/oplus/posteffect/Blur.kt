package com.oplus.posteffect

import android.content.Context
import android.hardware.HardwareBuffer
import android.view.SurfaceControl
import com.oplus.posteffect.manager.BlurDrawableManager

/**
 * 模糊驱动管理通用接口。
 * 提供模糊驱动的各种操作。
 */
public object Blur {

    /**
     * 模糊效果刷新率：只刷新一次。
     */
    public const val BLUR_FREQUENCY_ONCE: Int = -1

    /**
     * 模糊效果刷新率：120Hz刷新。
     */
    public const val BLUR_FREQUENCY_120FPS: Int = 1

    /**
     * 模糊效果刷新率：60Hz刷新。
     */
    public const val BLUR_FREQUENCY_60FPS: Int = 2

    /**
     * 模糊效果刷新率：30Hz刷新。
     */
    public const val BLUR_FREQUENCY_30FPS: Int = 4

    /**
     * 模糊效果刷新率：20Hz刷新。
     */
    public const val BLUR_FREQUENCY_20FPS: Int = 6

    /**
     * 初始化模糊驱动。
     * @param [context] 用于调用模糊管理。
     */
    @JvmStatic
    public fun initBlur(context: Context): Unit {
        // Every method here looks up the manager through the given context, so any context may be
        // passed; the manager instance is shared rather than owned by this object.
        BlurDrawableManager.getInstance(context).init()
    }

    /**
     * 获取模糊刷新率的方法。
     * @param [context] 用于调用模糊管理。
     * @return 模糊画面刷新帧率。
     * @see Blur.BLUR_FREQUENCY_60FPS 60帧
     * @see Blur.BLUR_FREQUENCY_120FPS 120帧
     */
    @JvmStatic
    @BlurFrequency
    public fun getBlurFrequency(context: Context): Int {
        return BlurDrawableManager.getInstance(context).blurFrequency
    }

    /**
     * 模糊刷新率的设置方法。
     * @param [context] 用于调用模糊管理。
     * @param [blurFrequency] 模糊画面刷新帧率。
     * @see Blur.BLUR_FREQUENCY_60FPS 60帧
     * @see Blur.BLUR_FREQUENCY_120FPS 120帧
     */
    @JvmStatic
    public fun setBlurFrequency(context: Context, @BlurFrequency blurFrequency: Int): Unit {
        // Accepted values are the BLUR_FREQUENCY constants; ONCE is -1, and the others are the
        // frame divisor of 120Hz, e.g. 4 gives 120 / 4 = 30Hz.
        BlurDrawableManager.getInstance(context).blurFrequency = blurFrequency
    }

    /**
     * 设置模糊效果是否可被抢占。
     * @param [context] 用于调用模糊管理。
     * @param [preemptive] 是否可被抢占。
     */
    @JvmStatic
    public fun setBlurPreemptive(context: Context, preemptive: Boolean): Unit {
        BlurDrawableManager.getInstance(context).isPreemptive = preemptive
    }

    /**
     * 判断当前模糊效果是否可被抢占。
     * @param [context] 用于调用模糊管理。
     * @return 当前模糊效果是否可被抢占。
     */
    @JvmStatic
    public fun isBlurPreemptive(context: Context): Boolean {
        return BlurDrawableManager.getInstance(context).isPreemptive
    }

    /**
     * 暂停窗口模糊绘制。
     * @param [context] 用于调用模糊管理。
     */
    @JvmStatic
    public fun pauseWindowBlur(context: Context): Unit {
        // Pause and resume act on the shared manager, so a pause from one caller affects every
        // window blur it drives.
        BlurDrawableManager.getInstance(context).pauseWindowBlur()
    }

    /**
     * 恢复窗口模糊绘制。
     * @param [context] 用于调用模糊管理。
     */
    @JvmStatic
    public fun resumeWindowBlur(context: Context): Unit {
        BlurDrawableManager.getInstance(context).resumeWindowBlur()
    }

    /**
     * 对Buffer添加单一模糊效果的方法。
     * @param [context] 用于调用模糊管理。
     * @param [inputBuffers] 输入的Buffer对象。
     * @param [radius] 模糊系数，用于所有的Buffer。
     * @return 模糊后的Buffer对象。
     */
    @JvmStatic
    public fun blurBuffers(
        context: Context,
        inputBuffers: List<HardwareBuffer>,
        radius: Float
    ): List<HardwareBuffer> {
        // Every buffer gets the same radius, so the array length always equals the buffer count;
        // an empty list yields an empty array.
        val radiusArray: FloatArray = FloatArray(inputBuffers.size) { radius }
        return BlurDrawableManager.getInstance(context).blurBuffers(inputBuffers, radiusArray)
    }

    /**
     * 对Buffer添加模糊效果的方法。
     * @param [context] 用于调用模糊管理。
     * @param [inputBuffers] 输入的Buffer对象。
     * @param [radius] 模糊系数。
     * @return 模糊后的Buffer对象。
     */
    @JvmStatic
    public fun blurBuffers(
        context: Context,
        inputBuffers: List<HardwareBuffer>,
        radius: FloatArray
    ): List<HardwareBuffer> {
        // The radius array is passed through unchanged, so matching its length to the buffer list
        // is the caller's job.
        return BlurDrawableManager.getInstance(context).blurBuffers(inputBuffers, radius)
    }

    /**
     * 更新模糊捕获的方法。
     * @param [context] 用于调用模糊管理。
     * @param [surfaceControl] 更新后的 SurfaceControl 对象。
     */
    @JvmStatic
    public fun updateCapture(context: Context, surfaceControl: SurfaceControl): Unit {
        BlurDrawableManager.getInstance(context).updateCapture(surfaceControl)
    }
}
