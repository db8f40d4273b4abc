/*
 * Registers itself with the shared BlurDrawableManager for the given SurfaceControl, keyed by its
 * own hashCode(), and receives blurred images back through a BlurStateListener. Each finished
 * image is stored and its bitmap is passed, with rotation and scale, to every BlurBitmapListener.
 * Parameter changes reach the manager only when they differ from the stored ones. Calling
 * release() recycles the image if asked and unregisters the drawable.
 */
package com.oplus.posteffect

import android.content.Context
import android.graphics.Bitmap
import android.view.SurfaceControl
import com.oplus.posteffect.image.BlurImage
import com.oplus.posteffect.manager.BlurDrawableManager
import com.oplus.posteffect.manager.BlurStateListener
import com.oplus.posteffect.util.Log
import java.util.ArrayList

private const val TAG = "BlurBitmapFactory"

class BlurBitmapFactory(context: Context,val surfaceControl:SurfaceControl) : IBlurable {
    private var image: BlurImage? = null
    /**
     * Guarded by synchronizing on the list itself in every add, remove and notify.
     */
    private val blurBitmapListener: MutableList<BlurBitmapListener> = ArrayList();

    interface BlurBitmapListener {
        fun onBlurComplete(blurBitmap: Bitmap, bitmapRotation:Int, bitmapScale:Float);
    }

    private val appContext: Context = context.applicationContext
    private val blurDrawableManager = BlurDrawableManager.getInstance(appContext)
    private val blurStateListener = object : BlurStateListener {
        override fun onBlurComplete(drawableId: Int, image: BlurImage, bitmapRotation:Int, bitmapScale:Float) {
            Log.d(TAG, "Factory#${hashCode()} update blur[drawableId#$drawableId]")
            // The blurred image arrives here from the manager, keyed by the drawable id, and is
            // forwarded to the factory.
            this@BlurBitmapFactory.updateBitmap(image, bitmapRotation, bitmapScale)
        }

        override fun onBlurRemoved(drawableId: Int) {
            Log.i(TAG, "Factory#${hashCode()} remove blur[drawableId#$drawableId]")
            // The factory's hashCode() is used, so this key matches the one used in init.
            blurDrawableManager.removeBlurDrawable(this@BlurBitmapFactory.hashCode())
        }

        override fun onBlurReleased(drawableId: Int) {
        }
    }

    private fun notifyBlurComplete(blurBitmap: Bitmap, bitmapRotation: Int, bitmapScale: Float) {
        synchronized(blurBitmapListener) {
            // Iterates a snapshot, so a listener can add or remove listeners from inside
            // onBlurComplete without breaking the loop; the lock is reentrant for the same thread.
            blurBitmapListener.toList().forEach {
                it.onBlurComplete(blurBitmap, bitmapRotation, bitmapScale)
            }
        }
    }

    private var currentBlurParams: BlurParam = BlurParam()

    override var blurParams: BlurParam
        get() {
            // Returns a copy rather than the stored instance.
            return currentBlurParams.copy()
        }
        set(blurParams) {
            setBlurParamsInternal(blurParams)
        }

    private fun syncBlurParams() {
        blurDrawableManager.updateDrawableParams(
            hashCode(),
            BlurDrawableManager.FloatArrayWrapper(currentBlurParams.toFloatArray()),
            false
        )
    }

    init {
        Log.i(TAG, "Factory#${hashCode()} init.")
        // The key is hashCode(), so the later update and remove calls must use the same value to
        // reach this drawable.
        blurDrawableManager.addBlurDrawable(
            surfaceControl,
            hashCode(),
            currentBlurParams,
            false,
            blurStateListener
        )
    }

    private fun onRemovedFromWindow() {
        blurDrawableManager.removeBlurDrawable(hashCode())
    }

    private fun updateBitmap(
        image: BlurImage,
        bitmapRotation: Int,
        bitmapScale: Float
    ) {
        // The image is stored before notifying, so getBitmap() reflects it even if notification
        // fails.
        this.image = image
        // If image.require() throws IllegalStateException, the error is logged, no listener is
        // called, and the image stays stored.
        try {
            notifyBlurComplete(
                image.require(),
                bitmapRotation, bitmapScale
            )
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Factory#${hashCode()} updateBitmap failed, e=$e")
        }
    }

    fun removeBlurBitmapListener(listener: BlurBitmapListener) {
        synchronized(blurBitmapListener) {
            blurBitmapListener.remove(listener)
        }
    }
    fun addBlurBitmapListener(listener: BlurBitmapListener){
        synchronized(blurBitmapListener) {
            // Adding the same listener twice has no effect.
            if (!blurBitmapListener.contains(listener)) {
                blurBitmapListener.add(listener)
            }
        }
    }

    fun getBitmap(): Bitmap? {
        // Null before the first blur completes and after release(true).
        return this.image?.get()
    }

    /**
     * Removes the blur drawable; recycles the current bitmap first if [recycleBitmap] is true.
     */
    fun release(recycleBitmap:Boolean = true) {
        Log.i(TAG, "Factory#${hashCode()} release. BlurBitmap=${getBitmap()} recycleBitmap=$recycleBitmap")
        // With recycleBitmap false the image is kept, and getBitmap() still returns it after the
        // drawable is removed.
        if (recycleBitmap) {
            image?.let {
                it.recycle()
                image = null
            }
        }
        onRemovedFromWindow()
    }

    private fun setBlurParamsInternal(blurParams: BlurParam, isSyncBinder: Boolean = false) {
        // Compared before assigning: setting params equal to the current ones replaces the stored
        // reference but sends nothing to the manager.
        val isEqualsParams = this.currentBlurParams == blurParams
        this.currentBlurParams = blurParams
        if (!isEqualsParams) {
            Log.d(TAG, "Factory#${hashCode()} setBlurParams: ${this.currentBlurParams.toFloatArray().contentToString()}")
            blurDrawableManager.updateDrawableParams(
                hashCode(),
                BlurDrawableManager.FloatArrayWrapper(this.currentBlurParams.toFloatArray()),
                false, isSyncBinder
            )
        }
    }

    /**
     * Sets the blur params with isSyncBinder = true.
     */
    override fun setBlurParamsSync(blurParams: BlurParam) {
        // Passes true for isSyncBinder; equal params are still skipped, so no update is sent in
        // that case.
        setBlurParamsInternal(blurParams, true)
    }

    public fun getBlurDrawManager():BlurDrawableManager{
        return blurDrawableManager
    }
}
