/*
 * Hosts a translucent OpenGL ES 3 surface drawn above the window and hands all drawing to a
 * LogBooleanHelper renderer. The constructor wires up the renderer and shares the app's asset
 * manager with StatusBarBitmapLogRunnable. Callers then feed it a resource id or a bitmap, and
 * frames render only when requested, for example by renderTicker. Detaching from the window stops
 * the renderer, releases its GL objects and unposts the ticker.
 */
package com.sdk.deleteview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.util.AttributeSet

import f9.StatusBarBitmapLogRunnable

import w8.LogBooleanHelper
import w8.ResourceLoadRunnable

class DeleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GLSurfaceView(context, attrs) {
    val renderer: LogBooleanHelper

    init {
        renderer = LogBooleanHelper(context)
        val assets = getContext().assets
        getContext().resources
        // Shared asset manager used by the effect code
        StatusBarBitmapLogRunnable.assetManager = assets
        // GLSurfaceView needs the context version and config chooser set before setRenderer. The
        // config asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, so alpha
        // can show through.
        setEGLContextClientVersion(3)
        setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        holder.setFormat(PixelFormat.TRANSLUCENT)
        setZOrderOnTop(true)
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        renderer.isRunning = false
        renderer.primaryRunnable?.release()
        renderer.secondaryRunnable?.release()
        renderer.entryRunnable?.release()
        renderer.effectOperator?.release()
        renderer.primaryTexture?.release()
        renderer.secondaryTexture?.release()
        removeCallbacks(renderTicker)
    }

    // Requests a new frame about every 16 ms while posted
    val renderTicker: Runnable = object : Runnable {
        override fun run() {
            requestRender()
            postDelayed(this, 1000L / 60L)
        }
    }


    fun setSpeed(speed: Float) {
        // The speed has no effect on rendering
    }


    fun setDefaultResource(id: Int) {
        val task = ResourceLoadRunnable(renderer, id)
        // The lock is the list itself, so any code that drains it must take the same lock.
        synchronized(renderer.pendingTasks) {
            renderer.pendingTasks.add(task)
        }
    }

    fun setDefaultBitmap(bitmap: Bitmap?) {
        // A null bitmap throws NullPointerException here. A recycled bitmap is ignored and the
        // previous default stays.
        val nonNullBitmap = bitmap!!
        if (!nonNullBitmap.isRecycled) {
            renderer.defaultBitmap = nonNullBitmap
        }
    }
}
