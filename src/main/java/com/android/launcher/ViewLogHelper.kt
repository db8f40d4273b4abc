/*
 * The four log names all route to log, which writes msg followed by the view's string form as one
 * debug line. The four interpolation names all route to the Float lerp; the Int overload only
 * widens its first argument.
 */
package com.android.launcher

import com.oplus.basecommon.log.LogUtils

/**
 * Debug logs of a view after a message, and the linear step (a - b) * c + d that the callers use
 * to interpolate between two values or to scale about a pivot.
 */
object ViewLogHelper {
    @JvmStatic fun log(view: Any?, msg: String?, tag: String?) = LogUtils.d(tag, msg + view)
    @JvmStatic fun b(view: Any?, msg: String?, tag: String?) = log(view, msg, tag)
    @JvmStatic fun logView(view: Any?, msg: String?, tag: String?) = log(view, msg, tag)
    @JvmStatic fun logWithPrefix(view: Any?, msg: String?, tag: String?) = log(view, msg, tag)

    /**
     * Example: lerp(5, 1, 2, 3) is (5 - 1) * 2 + 3 = 11. With b and d both equal to a start value
     * s, the result is s + (a - s) * c.
     */
    @JvmStatic fun lerp(a: Float, b: Float, c: Float, d: Float): Float = (a - b) * c + d
    @JvmStatic fun lerp(a: Int, b: Float, c: Float, d: Float): Float = lerp(a.toFloat(), b, c, d)
    @JvmStatic fun interpolate(a: Float, b: Float, c: Float, d: Float): Float = lerp(a, b, c, d)
    @JvmStatic fun blendValue(a: Float, b: Float, c: Float, d: Float): Float = lerp(a, b, c, d)
}
