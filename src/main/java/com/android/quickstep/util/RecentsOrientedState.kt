package com.android.quickstep.util

import android.content.Context
import android.graphics.Matrix
import android.view.OrientationEventListener
import android.view.Surface
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.SettingsCache
import com.android.quickstep.BaseActivityInterface
import java.lang.ref.WeakReference
import java.util.function.IntConsumer

/**
 * Keeps the rotations recents works with (the display's, the touch's and the one recents is laid
 * out for) and the orientation handler that maps paging onto the screen for them.
 */
open class RecentsOrientedState(
    context: Context?,
    @JvmField protected val mSizeStrategy: BaseActivityInterface<out BaseState<*>, out StatefulActivity<*>>?,
    @JvmField protected var mRotationChangeListener0: IntConsumer?
) {
    companion object {
        /** Flag: rotation of recents is allowed by the home settings. */
        const val FLAG_HOME_ROTATION_ALLOWED_IN_PREFS = 1 shl 0
        /** Flag: the device is large enough for recents to rotate. */
        const val FLAG_ROTATION_WATCHER_SUPPORTED = 1 shl 1
        /** Flag: the system auto-rotate setting is on. */
        const val FLAG_SYSTEM_ROTATION_ALLOWED = 1 shl 2
        const val FLAG_MULTIWINDOW_ROTATION_ALLOWED = 1 shl 3
        /** Flag: a gesture is running (cleared when 0x100 is set, see isGestureActive). */
        const val FLAG_SWIPE_UP_NOT_RUNNING = 1 shl 8

        /**
         * Maps a point of a display rotated by [rotation] back to the natural display of width
         * [w] and height [h], by post-concatenating onto [out].
         */
        @JvmStatic
        fun postDisplayRotation(rotation: Int, w: Float, h: Float, out: Matrix) {
            when (rotation) {
                Surface.ROTATION_0 -> {}
                Surface.ROTATION_90 -> {
                    out.postRotate(270f)
                    out.postTranslate(0f, w)
                }
                Surface.ROTATION_180 -> {
                    out.postRotate(180f)
                    out.postTranslate(w, h)
                }
                Surface.ROTATION_270 -> {
                    out.postRotate(90f)
                    out.postTranslate(h, 0f)
                }
            }
        }
    }

    @JvmField
    protected val mContextRef: WeakReference<Context?> = WeakReference(context)

    @JvmField
    protected val mApplicationContext: Context? = context?.applicationContext

    @JvmField
    protected var mOrientationListener: OrientationEventListener? = null

    @JvmField
    protected var mRotationChangeListener: SettingsCache.OnChangeListener? = null

    @JvmField
    protected var mFlags = FLAG_SWIPE_UP_NOT_RUNNING

    @JvmField
    protected var mPreviousRotation = Surface.ROTATION_0

    private var mDisplayRotation = Surface.ROTATION_0
    private var mTouchRotation = Surface.ROTATION_0
    private var mRecentsActivityRotation = Surface.ROTATION_0
    private var mOrientationHandler: PagedOrientationHandler = PagedOrientationHandler.PORTRAIT

    open fun setFlag(mask: Int, enabled: Boolean) {
        mFlags = if (enabled) mFlags or mask else mFlags and mask.inv()
    }

    open fun setGestureActive(isGestureActive: Boolean) {
        setFlag(FLAG_SWIPE_UP_NOT_RUNNING, !isGestureActive)
    }

    open fun setMultiWindowMode(isMultiWindow: Boolean) {
        setFlag(FLAG_MULTIWINDOW_ROTATION_ALLOWED, isMultiWindow)
    }

    /** Recents may rotate with the device when home rotation is allowed or the device supports it. */
    open fun isRecentsActivityRotationAllowed(): Boolean =
        (mFlags and (FLAG_HOME_ROTATION_ALLOWED_IN_PREFS or FLAG_MULTIWINDOW_ROTATION_ALLOWED)) != 0 ||
            (mFlags and FLAG_ROTATION_WATCHER_SUPPORTED) != 0

    /** The rotation recents is laid out for when the display has [displayRotation]. */
    open fun inferRecentsActivityRotation(displayRotation: Int): Int =
        if (isRecentsActivityRotationAllowed()) displayRotation else Surface.ROTATION_0

    /** Updates the rotations; true when any of them changed. */
    open fun update(touchRotation: Int, displayRotation: Int): Boolean {
        val recentsRotation = inferRecentsActivityRotation(displayRotation)
        val changed = touchRotation != mTouchRotation || displayRotation != mDisplayRotation ||
            recentsRotation != mRecentsActivityRotation
        mDisplayRotation = displayRotation
        mTouchRotation = touchRotation
        mPreviousRotation = mRecentsActivityRotation
        mRecentsActivityRotation = recentsRotation
        mOrientationHandler = when (touchRotation) {
            Surface.ROTATION_90 -> PagedOrientationHandler.LANDSCAPE
            Surface.ROTATION_270 -> PagedOrientationHandler.SEASCAPE
            else -> PagedOrientationHandler.PORTRAIT
        }
        if (changed) updateHandler()
        return changed
    }

    /** Tells the rotation listener about the current recents rotation; true when there is one. */
    open fun updateHandler(): Boolean {
        val listener = mRotationChangeListener0 ?: return false
        listener.accept(mRecentsActivityRotation)
        return true
    }

    open fun setRecentsRotation(recentsRotation: Int) {
        mRecentsActivityRotation = recentsRotation
    }

    /** Reads the system auto-rotate setting again. */
    open fun updateAutoRotateSetting() {
        val context = mApplicationContext ?: return
        val enabled = android.provider.Settings.System.getInt(
            context.contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, 1
        ) == 1
        setFlag(FLAG_SYSTEM_ROTATION_ALLOWED, enabled)
    }

    open fun getDisplayRotation(): Int = mDisplayRotation

    open fun getTouchRotation(): Int = mTouchRotation

    open fun getRecentsActivityRotation(): Int = mRecentsActivityRotation

    open fun getOrientationHandler(): PagedOrientationHandler = mOrientationHandler
}
