/*
 * Paces GLSurfaceView rendering from Choreographer vsync callbacks: resume switches the view to
 * render-when-dirty and starts the callback loop, and each doFrame requests a render only once a
 * full frame interval has passed and no frame is being drawn. The renderer brackets each frame
 * with beginFrame and endFrame, and endFrame feeds back a target fps that sets the interval. In
 * continuous mode every interval renders; otherwise only intervals after a requestRendering call
 * do. resume and pause must run on the main thread; pause restores continuous rendering and stops
 * the loop.
 */
package com.oplus.glcomponent.utils

import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.Choreographer
import com.oplus.glcomponent.math.MathUtils
import java.util.concurrent.atomic.AtomicBoolean

class FPSThrottler : Choreographer.FrameCallback {
    /**
     * Written from endFrame via updateFrameTime and read in doFrame; starts at 1,000,000,000 / 60
     * = 16,666,666 ns.
     */
    @Volatile
    private var mFrameTimeNanos: Long = NANOS_PER_SECOND / HIGH_FPS
    private var mGLSurfaceView: GLSurfaceView? = null
    private var mPowerSaveMode = false
    private var mFps = HIGH_FPS
    private val mContinuousRendering = AtomicBoolean(true)
    private val mIsDrawing = AtomicBoolean(false)
    private val mRequestRender = AtomicBoolean(false)
    /**
     * INVALIDATE_LONG means no baseline yet, so the next doFrame takes its own timestamp as the
     * baseline.
     */
    private var mLastFrameTimeNanos = INVALIDATE_LONG

    private val isMainThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()

    private fun requestRendering() {
        mGLSurfaceView?.requestRender()
    }

    private fun updateFrameTime() {
        // Outside continuous mode the interval stays at 60 fps, so on-demand requests are held
        // only to one per 16,666,666 ns.
        val fps = if (mContinuousRendering.get()) mFps else HIGH_FPS
        if (Debugger.isDevelopMode()) Debugger.d("$TAG:: updateFrameTime: $fps")
        mFrameTimeNanos = NANOS_PER_SECOND / fps
    }

    fun beginFrame() {
        mIsDrawing.set(true)
    }

    fun destroy() {
        pause()
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (mLastFrameTimeNanos == INVALIDATE_LONG) {
            mLastFrameTimeNanos = frameTimeNanos
            requestRendering()
        } else {
            // While a frame is being drawn the callback skips without moving the baseline, and the
            // check resumes once endFrame clears the flag.
            if (!mIsDrawing.get()) {
                val diff = frameTimeNanos - mLastFrameTimeNanos
                if (diff >= mFrameTimeNanos) {
                    if (mContinuousRendering.get() || mRequestRender.get()) {
                        requestRendering()
                        // A pending on-demand request is cleared only after it has been served.
                        mRequestRender.compareAndSet(true, false)
                    }
                    // The baseline advances by exactly one interval rather than to frameTimeNanos,
                    // so lateness carries over: at 30 fps the interval is 33,333,333 ns, and a
                    // callback 40,000,000 ns after the baseline renders and leaves the baseline
                    // 6,666,667 ns behind it.
                    mLastFrameTimeNanos += mFrameTimeNanos
                }
            }
        }
        // Re-posting keeps the loop running on every vsync until pause removes it.
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun endFrame(fps: Int) {
        // Power save halves the reported rate before clamping to 1..60, so 30 becomes 15, giving
        // an interval of 66,666,666 ns.
        val rawFps = if (mPowerSaveMode) fps / 2 else fps
        if (mFps != rawFps) {
            mFps = MathUtils.clamp(rawFps, MIN_FPS, HIGH_FPS)
            updateFrameTime()
        }
        mIsDrawing.set(false)
    }

    fun pause() {
        if (Debugger.isDevelopMode()) Debugger.d("$TAG::pause")
        if (!isMainThread) {
            throw RuntimeException("$TAG.pause(). Must run in UIThread.")
        }
        mGLSurfaceView?.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        mGLSurfaceView = null
        Choreographer.getInstance().removeFrameCallback(this)
        requestRendering()
    }

    fun resume(view: GLSurfaceView?) {
        if (Debugger.isDevelopMode()) Debugger.d("$TAG:: resume")
        if (!isMainThread) {
            throw RuntimeException("$TAG.resume(). Must run in UIThread.")
        }
        mGLSurfaceView = view
        // From here on, renders happen only through requestRender calls made by doFrame.
        view?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        mRequestRender.set(false)
        mIsDrawing.set(false)
        updateFrameTime()
        // Removing first keeps a repeated resume from leaving two callbacks posted.
        Choreographer.getInstance().removeFrameCallback(this)
        mLastFrameTimeNanos = INVALIDATE_LONG
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun setContinuousRendering(b: Boolean) {
        if (Debugger.isDevelopMode()) Debugger.d("$TAG:: setContinuousRendering: $b")
        mContinuousRendering.set(b)
    }

    fun setPowerSaveMode(b: Boolean) {
        mPowerSaveMode = b
    }

    fun requestRendering(force: Boolean) {
        if (!mContinuousRendering.get()) {
            // Marks a pending request that the next doFrame past the interval serves; continuous
            // mode renders every interval and needs no flag.
            mRequestRender.set(true)
        }
        // force renders right away, without waiting for the interval check.
        if (force) requestRendering()
    }

    companion object {
        private const val TAG = "FPSThrottler"
        private const val NANOS_PER_SECOND = 1000000000L
        private const val INVALIDATE_LONG = -1L
        const val HIGH_FPS = 60
        const val MED_FPS = 30
        const val LOW_FPS = 18
        const val LOWER_FPS = 14
        const val LOWEST_FPS = 4
        const val POWER_SAVE_FPS = 5
        const val MIN_FPS = 1
    }
}
