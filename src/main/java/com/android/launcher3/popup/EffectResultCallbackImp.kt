/*
 * A base effect callback that, when an effect finishes, first destroys the OplusEffect registered
 * through setBlurEffect, then hands the bitmap to the subclass's effectDone, and finally forgets
 * the effect.
 */
package com.android.launcher3.popup

import android.graphics.Bitmap

import com.oplus.basecommon.log.LogUtils
import com.oplus.effectengine.EffectResultCallback
import com.oplus.effectengine.OplusEffect

abstract class EffectResultCallbackImp : EffectResultCallback {

    companion object {
        private const val TAG = "EffectResultCallbackImp"
    }

    private var mBlurEffect: OplusEffect?= null

    override fun onEffectDone(result: Bitmap) {
        LogUtils.d(TAG,"onEffectDone, mBlurEffect = $mBlurEffect")
        mBlurEffect?.destroy()
        effectDone(result)
        mBlurEffect = null
    }

    fun setBlurEffect(blurEffect: OplusEffect){
        mBlurEffect = blurEffect
    }

    abstract fun effectDone(result: Bitmap?)
}
