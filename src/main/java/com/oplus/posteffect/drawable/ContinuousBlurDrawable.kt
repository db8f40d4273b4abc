/*
 * Keeps a blur drawable registered with BlurDrawableManager while its position is known and its
 * blur radius is non-zero, and draws each blurred image the manager pushes back. Registration
 * follows position state changes and parameter updates through syncBlurParams; a LOST position, a
 * zero radius or a removal callback unregisters it. The listener callbacks store each new image as
 * pendingImageInfo under dataLock and invalidate. onDrawBlurContent then re-records renderNode
 * from drawingImageInfo, but only while registered and contentDirty. isRegistered,
 * pendingImageInfo and blurParam are shared between the manager callbacks and the setters, which
 * change them inside dataLock.
 */
package com.oplus.posteffect.drawable

import android.content.Context
import android.view.SurfaceControl
import com.oplus.posteffect.BlurParam
import com.oplus.posteffect.ForegroundBlurParam
import com.oplus.posteffect.image.BlurImage
import com.oplus.posteffect.manager.BlurDrawableManager
import com.oplus.posteffect.manager.BlurStateListener
import com.oplus.posteffect.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Drawable that stays registered with [BlurDrawableManager] and keeps receiving blurred images.
 */
open class ContinuousBlurDrawable(
    val surfaceControl: SurfaceControl,
    context: Context,
    enableBlurShader: Boolean = true,
) : BaseDrawable(context, enableBlurShader) {

    /**
     * Lazy, so the manager instance is fetched only on the first registration or parameter push.
     */
    private val blurDrawableManager by lazy {
        BlurDrawableManager.getInstance(appContext)
    }
    private val blurStateListener = object : BlurStateListener {
        override fun onBlurComplete(
            drawableId: Int,
            image: BlurImage,
            bitmapRotation: Int,
            bitmapScale: Float
        ) {
            // The return also stops the release below from freeing the image it is about to store,
            // since the same object may already be pending.
            synchronized(dataLock) {
                // If the pending image is not the same as the new one and is not recycled,
                // then release the pending image and do the following steps.
                if (pendingImageInfo?.image === image || image.isRecycled) return@synchronized
                // Compares the bitmap objects so a log line appears only when the drawn bitmap
                // would actually change.
                if (drawingImageInfo?.image?.get() != image.get()) {
                    Log.d(
                        TAG,
                        "[onBlurComplete] drawable=$drawableId update bitmap=${image.get()}"
                    )
                }
                // Drops the previous pending image before it is overwritten by the new one.
                releasePendingBitmap()
                pendingImageInfo = ImageInfo(image, bitmapRotation, bitmapScale)
                invalidate()
                // onDrawBlurContent re-records renderNode only when contentDirty is set.
                if (enableHardwareDrawing) {
                    contentDirty = true
                }
            }
        }

        override fun onBlurReleased(drawableId: Int) {
            synchronized(dataLock) {
                releasePendingBitmap()
                invalidate()
            }
        }

        // The manager has already dropped this drawable, so removeBlurDrawable(true) unregisters
        // locally without notifying the manager again.
        override fun onBlurRemoved(drawableId: Int) {
            synchronized(dataLock) {
                removeBlurDrawable(true)
                releasePendingBitmap()
                invalidate()
            }
        }
    }
    /**
     * Guards addBlurDrawable and removeBlurDrawable, so repeated calls register or unregister only
     * once.
     */
    private var isRegistered = false
    /**
     * Atomic so setExclusive can use compareAndSet to detect a real change.
     */
    private val exclusive = AtomicBoolean(false)
    val isExclusive: Boolean
        get() = exclusive.get()

    private fun addBlurDrawable() {
        Log.d(TAG, "addBlurDrawable sfc=$surfaceControl")
        // Add drawable to manager.
        if (!isRegistered) {
            blurDrawableManager.addBlurDrawable(
                surfaceControl,
                drawableId,
                blurParam,
                isExclusive,
                blurStateListener,
                enableShader,
            )
            // In debug builds the shader blend mode follows the manager's static blend type value
            // at registration time.
            if (Log.isDebug) {
                setShaderBlendTypeValue(BlurDrawableManager.sBlendTypeValue)
            }
            isRegistered = true
        }
    }

    /**
     * @param avoidNotify skip notifying the blur engine to remove the drawable
     */
    private fun removeBlurDrawable(avoidNotify: Boolean = false) {
        if (isRegistered) {
            if (!avoidNotify) {
                blurDrawableManager.removeBlurDrawable(drawableId)
            }
            // With a non-zero radius the content is kept and the position is marked LOST, so a
            // later move out of LOST can register again through onPositionStateChanged. A zero
            // radius means nothing should show, so the content is cleared.
            if (isValidBlurRadius()) {
                curPosition.set(LOST_POSITION_RECT)
                curPositionState = PositionState.LOST
            } else {
                // Clear content
                clearContent()
            }
            isRegistered = false
            onBlurDrawableRemoved()
            resetBlurUpdateFlagForPath()
        }
    }

    /**
     * Callback when the drawable is removed from [BlurDrawableManager]
     */
    open fun onBlurDrawableRemoved() {}

    /**
     * Example: with the shader on and only blend values changed, isDiffBlur can be false, so the
     * shader is updated locally and a registered drawable sends no update. Without the shader,
     * every change sets diffBlur, so the manager always receives the new parameters.
     */
    private fun setBlurParamsInternal(
        backgroundParams: BlurParam,
        foregroundParams: ForegroundBlurParam?,
        isSyncBinder: Boolean = false,
    ) {
        synchronized(dataLock) {
            val foregroundParamsChanged = setForeColorParams(foregroundParams)
            if (blurParam != backgroundParams || foregroundParamsChanged) {
                val diffBlur: Boolean
                if (enableShader) {
                    // Unstable params
                    diffBlur = blurParam.isDiffBlur(backgroundParams)
                    if (blurParam.zoomScale != backgroundParams.zoomScale) {
                        setMatrixDirty(true)
                    }
                    // Stable params
                    if (blurParam.isDiffBlend(backgroundParams) || foregroundParamsChanged) {
                        blurShader.setBgAndFgBlendParams(backgroundParams, foregroundBlurParams)
                    }
                    invalidate()
                } else {
                    diffBlur = true
                }
                blurParam.copyFrom(backgroundParams)
                // The radius check runs after copyFrom, so it sees the new value; a radius of 0
                // unregisters the drawable and drops the pending image.
                if (!isValidBlurRadius()) {
                    invalidate()
                    Log.w(TAG, "[setBlurParamsInternal] drawable $drawableId blurRadius is 0, " +
                        "removeBlurDrawable")
                    removeBlurDrawable()
                    releasePendingBitmap()
                } else {
                    Log.d(
                        TAG,
                        "[setBlurParamsInternal] drawable=$drawableId params=$blurParam " +
                                "requestUpdate=$diffBlur"
                    )
                    syncBlurParams(diffBlur, isSyncBinder)
                }
            }
        }
    }

    private fun setForeColorParams(foregroundParams: ForegroundBlurParam?): Boolean {
        val notEqual = foregroundBlurParams != foregroundParams
        if (notEqual) {
            foregroundBlurParams = foregroundParams
            invalidate()
        }
        return notEqual
    }

    /**
     * Change the blend mode of blur shader
     * @param blendTypeValue blending is disabled when it is 0 or 2
     */
    private fun setShaderBlendTypeValue(blendTypeValue: Int) {
        synchronized(dataLock) {
            if (enableShader) {
                // Example: 1 enables blending, while 0 or 2 disable it.
                val enableBlend = blendTypeValue != 0 && blendTypeValue != 2
                blurShader.setEnableBlend(enableBlend)
                if (isRegistered) {
                    // Refresh content manually
                    invalidate()
                }
            }
        }
    }

    /**
     * When the drawable is not registered, the drawing bitmap is released instead of recording
     * anything. contentDirty is cleared before recording, so one dirty flag yields one recording.
     */
    override fun onDrawBlurContent() {
        if (!isRegistered) {
            releaseDrawingBitmap()
        } else if (contentDirty) {
            contentDirty = false
            val image = drawingImageInfo?.image
            val canvas = renderNode.beginRecording()
            // A missing or recycled image falls back to the placeholder rather than drawing a
            // freed bitmap.
            if (image == null || image.isRecycled) {
                drawPlaceholder(canvas, paint)
            } else {
                blurShaderPaint.shader = if (enableShader) blurShader.shaderOrNull else null
                // Prefers the blur shader; otherwise the image is drawn directly, and nothing is
                // drawn at all when paintAlpha is 0.
                if (blurShaderPaint.shader != null) { // Blur shader is applied.
                    drawBlurShader(canvas)
                } else if (paintAlpha != 0) {
                    drawBlur(canvas, paint, image.require(), foregroundBlurParams)
                }
            }
            renderNode.endRecording()
            // Resets paint after each recording, so settings made while drawing do not carry over.
            paint.reset()
        }
    }

    /**
     * Decides from curPositionState, not from newState.
     */
    override fun onPositionStateChanged(oldState: PositionState, newState: PositionState) {
        if (curPositionState == PositionState.LOST) {
            // Release blur drawable
            removeBlurDrawable()
        } else if (isValidBlurRadius()) {
            // Register blur drawable
            addBlurDrawable()
        }
    }

    override fun setBlurParams(backgroundParams: BlurParam, foregroundParams: ForegroundBlurParam?) {
        setBlurParamsInternal(backgroundParams, foregroundParams)
    }

    /**
     * @param backgroundParams The background blur params
     * @param foregroundParams The foreground blur params
     */
    override fun setBlurParamsSync(backgroundParams: BlurParam, foregroundParams: ForegroundBlurParam?) {
        setBlurParamsInternal(backgroundParams, foregroundParams, true)
    }

    /**
     * Set the brightness scope and push the updated params to the manager when registered.
     * @param minValue The lower brightness value
     * @param maxValue The upper brightness value
     */
    fun setBrightnessScope(minValue: Float, maxValue: Float) {
        synchronized(dataLock) {
            // The scope is always stored in blurParam, so a later registration sends it; it is
            // pushed at once only while registered.
            blurParam.setBrightnessScope(minValue, maxValue)
            if (isRegistered) {
                blurDrawableManager.updateDrawableParams(
                    drawableId,
                    BlurDrawableManager.FloatArrayWrapper(blurParam.toFloatArray(enableShader)),
                    isExclusive
                )
            }
        }
        invalidate()
    }

    /**
     * Set blend mode to exclusive.
     * @param isExclusive whether this drawable is exclusive; params are synced when it changes
     */
    fun setExclusive(isExclusive: Boolean) {
        synchronized(dataLock) {
            // compareAndSet(!x, x) succeeds only when the value flips. For example, false to true
            // syncs, while true to true does nothing.
            if (exclusive.compareAndSet(!isExclusive, isExclusive)) {
                Log.d(TAG, "[setExclusive] drawable=$drawableId isExclusive=$isExclusive")
                syncBlurParams(true)
            }
        }
    }

    /**
     * An unregistered drawable registers here when its position is not LOST and its radius is
     * valid. Registration passes blurParam, so no separate update is sent. A registered drawable
     * sends parameters only when needToSendUpdateRequest is true.
     */
    override fun syncBlurParams(needToSendUpdateRequest: Boolean, isSyncBinder: Boolean) {
        if (!isRegistered) {
            if (curPositionState != PositionState.LOST && isValidBlurRadius()) {
                // Register blur drawable
                addBlurDrawable()
                return
            }
        } else if (needToSendUpdateRequest) {
            blurDrawableManager.updateDrawableParams(
                drawableId,
                BlurDrawableManager.FloatArrayWrapper(blurParam.toFloatArray(enableShader)),
                isExclusive,
                isSyncBinder,
            )
        }
    }

    companion object {
        const val TAG = "ContinuousBlurDrawable"
    }
}
