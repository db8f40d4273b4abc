/*
 * Extension helpers for views: one registers a one-shot draw callback, and the other returns the
 * view's bounds in screen coordinates.
 */
package com.oplus.basecommon.util

import android.graphics.RectF
import android.view.View
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

/**
 * 在下一次绘制时将 View 给到回调，只回调一次
 *
 * @param consumer 接收 View 的回调
 * @return 注册的监听，注册失败时为 null
 */
fun View.addSingleOnDrawListener(
    consumer: Consumer<View>,
): SingleOnDrawListener? {
    val listener = object : SingleOnDrawListener(this) {
        override fun handleDraw(view: View) {
            consumer.accept(view)
        }
    }
    return try {
        this.viewTreeObserver.addOnDrawListener(listener)
        listener
    } catch (it: Throwable) {
        // When adding throws IllegalStateException, the add is retried later on the view's queue
        // and skipped if destroyListen ran in between; the listener is still returned so the
        // caller can cancel it.
        if (it is IllegalStateException) {
            this.post {
                LogUtils.i("ViewUtils", "post addSingleOnDrawListener; ${listener.isDestroyed}")
                if (!listener.isDestroyed) {
                    this.viewTreeObserver.addOnDrawListener(listener)
                }
            }
            listener
        } else {
            null
        }
    }
}

fun View.getAreaOnScreen(outArea: RectF = RectF()): RectF {
    getBoundsOnScreen(outArea, false)
    return outArea
}
