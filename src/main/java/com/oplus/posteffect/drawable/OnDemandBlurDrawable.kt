/*
 * Requests blurred bitmaps one result at a time from a BlurBitmapFactory bound to a
 * SurfaceControl, instead of staying registered. requestBlur creates the factory on first use or
 * resumes it. isPause then rejects further requests until onBlurComplete arrives, and that
 * callback pauses the factory's drawable in the manager and stores the bitmap for the next draw.
 * stopBlur and release both detach and release the factory, so the next request builds a new one;
 * release also recycles the held bitmap. Position changes are only forwarded as state names to an
 * optional callback on mainHandler.
 */
package com.oplus.posteffect.drawable

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceControl
import com.oplus.posteffect.BlurBitmapFactory
import com.oplus.posteffect.BlurParam
import com.oplus.posteffect.image.BlurImage
import com.oplus.posteffect.manager.BlurDrawableManager
import com.oplus.posteffect.util.Log

class OnDemandBlurDrawable(
    context: Context,
    var onPositionStateChangedAction: ((oldState: String, newState: String) -> Unit)? = null
) : BaseDrawable(context, false), BlurBitmapFactory.BlurBitmapListener {

    /**
     * The factory's hashCode serves as its drawable id in the pause, resume and update calls to
     * the manager.
     */
    private var bitmapFactory: BlurBitmapFactory? = null
    private var blurBitmap: Bitmap? = null
    /**
     * Starts true so the first requestBlur proceeds; it is false while a request awaits its
     * result.
     */
    private var isPause = true

    override fun onBlurComplete(blurBitmap: Bitmap?, bitmapRotation: Int, bitmapScale: Float) {
        synchronized(dataLock) {
            if (blurBitmap != null) {
                // Pausing after each result makes every request yield one bitmap.
                bitmapFactory?.blurDrawManager?.pauseBlurDrawable(bitmapFactory.hashCode())
                if (this.blurBitmap != blurBitmap) {
                    this.blurBitmap = blurBitmap
                    // The bitmap is wrapped in a BlurImage with an empty lambda.
                    pendingImageInfo = ImageInfo(
                        BlurImage(blurBitmap) {},
                        bitmapRotation,
                        bitmapScale,
                    )
                    invalidate()
                } else {
                    Log.w(TAG, "[onBlurComplete] the same blur bitmap = ${blurBitmap.hashCode()}")
                }
            }
            // Set even for a null bitmap, so a failed result still lets the next request through.
            isPause = true
        }
    }

    /**
     * Draws the blurBitmap field directly, not pendingImageInfo.
     */
    override fun onDrawBlurContent() {
        if (contentDirty) {
            val canvas = renderNode.beginRecording()
            val bitmap = blurBitmap
            if (bitmap == null || bitmap.isRecycled) {
                drawPlaceholder(canvas, paint)
            } else {
                drawBlur(canvas, paint, bitmap, foregroundBlurParams)
            }
            renderNode.endRecording()
            paint.reset()
            contentDirty = false
        }
    }

    override fun onPositionStateChanged(oldState: PositionState, newState: PositionState) {
        synchronized(dataLock) {
            // Posted to mainHandler, so the callback runs on that handler's thread rather than the
            // caller's.
            onPositionStateChangedAction?.let { action ->
                mainHandler.post { action.invoke(oldState.name, newState.name) }
            }
        }
    }

    fun release() {
        synchronized(dataLock) {
            if (!isPause) Log.w(TAG, "[release] execute improperly.")
            bitmapFactory?.removeBlurBitmapListener(this)
            bitmapFactory?.release(true)
            bitmapFactory = null
            // Only release recycles the bitmap; stopBlur keeps it, so the last result can still be
            // drawn.
            blurBitmap?.recycle()
            isPause = true
        }
    }

    /**
     * @return request result
     */
    fun requestBlur(surfaceControl: SurfaceControl): Boolean {
        // An invalid surface is rejected before isPause is touched, so a later valid request can
        // still start.
        if (!surfaceControl.isValid) {
            Log.w(TAG, "[requestBlur] Fail cause by invalid sfc.")
            return false
        }
        synchronized(dataLock) {
            if (isPause) {
                isPause = false
                bitmapFactory?.let {
                    Log.w(TAG, "[requestBlur] blur resume")
                    it.blurDrawManager.resumeBlurDrawable(
                        it.hashCode(),
                        surfaceControl
                    )
                    // Parameters are sent again on resume because setBlurParams only stores them
                    // locally.
                    it.setBlurParams(blurParam)
                } ?: run {
                    Log.w(TAG, "[requestBlur] blur init")
                    bitmapFactory = BlurBitmapFactory(
                        appContext,
                        surfaceControl
                    ).also {
                        it.setBlurParams(blurParam)
                        it.addBlurBitmapListener(this)
                    }
                }
                return true
            } else {
                Log.w(TAG, "[requestBlur] Ignore cause by resuming.")
            }
        }
        return false
    }

    override fun setBlurParams(blurParams: BlurParam) {
        synchronized(dataLock) {
            // Stores the given object itself; it reaches the factory only on the next requestBlur.
            blurParam = blurParams
        }
    }

    /**
     * Set the brightness scope and push the updated params to the manager.
     * @param minValue The lower brightness value
     * @param maxValue The upper brightness value
     */
    fun setBrightnessScope(minValue: Float, maxValue: Float) {
        synchronized(dataLock) {
            blurParam.setBrightnessScope(minValue, maxValue)
            // Without a factory nothing is sent, but the scope stays in blurParam for the next
            // request.
            bitmapFactory?.blurDrawManager?.updateDrawableParams(
                bitmapFactory.hashCode(),
                BlurDrawableManager.FloatArrayWrapper(blurParam.toFloatArray(enableShader)),
                false,
            )
            invalidate()
        }
    }

    fun stopBlur() {
        synchronized(dataLock) {
            if (!isPause) Log.w(TAG, "[stopBlur] execute improperly.")
            bitmapFactory?.removeBlurBitmapListener(this)
            bitmapFactory?.release(false)
            bitmapFactory = null
            isPause = true
        }
    }

    companion object {
        const val TAG = "OnDemandBlurDrawable"
    }
}
