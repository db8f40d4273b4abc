/*
 * Extends RecentsOrientedState with its own rotation handling. It swaps in a settings listener
 * that holds the state only weakly and an orientation listener whose callback does nothing. On an
 * expanded fold screen with forceUseDisplayRotation set, it decides the recents rotation itself.
 * It also tracks the current and previous recents rotation, sets a flag from a density-scaled
 * smallest width, and offers a static mapping from sensor degrees to a new rotation.
 */
package com.android.quickstep.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.OrientationEventListener
import android.view.Surface
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.SettingsCache
import com.android.quickstep.BaseActivityInterface
import java.lang.ref.WeakReference
import java.util.function.IntConsumer

class OplusRecentsOrientedStateImpl(
    context: Context?,
    sizeStrategy: BaseActivityInterface<out BaseState<*>, out StatefulActivity<*>>?,
    rotationChangeListener: IntConsumer?,
    val forceUseDisplayRotation: Boolean,
) : RecentsOrientedState(context, sizeStrategy, rotationChangeListener) {
    private var mCurrentRotation = 0

    init {
        initRotationChangeListener()
        val notifyRotationListener: Runnable = Runnable { rotationChangeListener?.accept(mCurrentRotation) }
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MESSAGE_RUN_ROTATION_CHANGE_TASK) {
                    notifyRotationListener.run()
                }
                super.handleMessage(msg)
            }
        }
        // onOrientationChanged has an empty body, so sensor events received through this listener
        // change no state.
        mOrientationListener = object : OrientationEventListener(mApplicationContext) {
            override fun onOrientationChanged(degrees: Int) {
            }
        }
    }

    private fun initRotationChangeListener() {
        // The listener keeps only a weak reference, so the settings cache does not keep this state
        // object alive.
        mRotationChangeListener = OplusRecentsRotationChangeListener(this)
    }

    override fun inferRecentsActivityRotation(displayRotation: Int): Int {
        var dispRotation = displayRotation
        // Example: with forceUseDisplayRotation set on an unfolded screen, ROTATION_90 is returned
        // as is if recents rotation is allowed, and ROTATION_0 if it is not; any other case uses
        // the superclass logic.
        dispRotation = if (forceUseDisplayRotation && ScreenUtils.isFoldScreenExpanded()) {
            if (isRecentsActivityRotationAllowed()) dispRotation else Surface.ROTATION_0
        } else {
            super.inferRecentsActivityRotation(dispRotation)
        }
        return dispRotation
    }

    val isGestureActive: Boolean
        get() = (mFlags and 0x100) == 0

    fun notifyRecentsRotationChange() {
        // The old current value has to be saved before it is overwritten; swapping these two lines
        // would make the previous and current rotation equal.
        mPreviousRotation = mCurrentRotation
        mCurrentRotation = recentsActivityRotation
    }

    fun setSupportedByDensity() {
        // Tries the stored context, then the created launcher activity, then the application
        // context; if all three are null, the flag is left unchanged.
        var context = mContextRef.get()
        if (context == null) {
            context = Launcher.ACTIVITY_TRACKER.getCreatedActivity()
        }
        if (context == null) {
            context = mApplicationContext
        }

        if (context != null) {
            val resources = context.resources
            val configuration = resources.configuration
            val densityDpi = resources.displayMetrics.densityDpi
            // Integer math rescales the width to stable density. Example: 411 dp at 480 dpi with a
            // stable density of 440 gives 197280 / 440 = 448, which is below 615, so the flag is
            // set unless the fold screen is expanded.
            setFlag(
                2,
                (configuration.smallestScreenWidthDp * densityDpi) / DisplayMetrics.DENSITY_DEVICE_STABLE < SMALLEST_WIDTH && !ScreenUtils.isFoldScreenExpanded()
            )
        }
    }

    override fun updateHandler(): Boolean {
        return super.updateHandler()
    }

    class OplusRecentsRotationChangeListener (state: OplusRecentsOrientedStateImpl) :
        SettingsCache.OnChangeListener {
        private val stateRef: WeakReference<OplusRecentsOrientedStateImpl> = WeakReference<OplusRecentsOrientedStateImpl>(state)

        /**
         * isEnabled is ignored, because the state re-reads the auto-rotate setting itself; once
         * the state has been collected, this does nothing.
         */
        override fun onSettingsChanged(isEnabled: Boolean) {
            val state: RecentsOrientedState? = stateRef.get()
            if (state != null) {
                state.updateAutoRotateSetting()
            }
        }
    }

    companion object {
        private const val TAG = "OplusRecentsOrientedStateImpl"
        /**
         * The limit compared with the density-scaled smallest width in setSupportedByDensity.
         */
        private const val SMALLEST_WIDTH = 615
        private const val MESSAGE_RUN_ROTATION_CHANGE_TASK = 11

        /**
         * Only ROTATION_90 and ROTATION_270 are handled; any other current rotation returns -1.
         * The threshold widens the dead zone before a change. Example with threshold 10 from
         * ROTATION_90: 5 or 285 gives ROTATION_0, 100 gives ROTATION_270, 200 gives ROTATION_180,
         * and 265 keeps ROTATION_90.
         */
        fun getRotationForUserDegreesRotated(
            degrees: Float,
            currentRotation: Int,
            threshold: Int,
        ): Int {
            when (currentRotation) {
                Surface.ROTATION_90 -> {
                    if (degrees >= 270 + threshold) {
                        return Surface.ROTATION_0
                    }
                    if (degrees <= threshold) {
                        return Surface.ROTATION_0
                    }
                    if (degrees > threshold && degrees < 180 - threshold) {
                        return Surface.ROTATION_270
                    }
                    if (degrees >= 180 - threshold && degrees <= 270 - threshold) {
                        return Surface.ROTATION_180
                    }
                    return currentRotation
                }

                Surface.ROTATION_270 -> {
                    // Example with threshold 10: 355 or 60 gives ROTATION_0, 250 gives
                    // ROTATION_90, 150 gives ROTATION_180, and 85 keeps ROTATION_270.
                    if (degrees >= 360 - threshold || degrees <= 90 - threshold) {
                        return Surface.ROTATION_0
                    }
                    if (degrees > 180 + threshold && degrees < 360 - threshold) {
                        return Surface.ROTATION_90
                    }
                    if (degrees <= 180 + threshold && degrees >= 90 + threshold) {
                        return Surface.ROTATION_180
                    }
                    return currentRotation
                }

                else -> return -1
            }
        }
    }
}
