package com.android.quickstep

import android.content.Intent
import android.os.IBinder
import com.android.systemui.shared.system.InputConsumerController
import com.oplus.quickstep.proxy.OplusAbsOverviewProxyImpl

/**
 * The service system UI binds to for navigation gestures: it keeps the gesture state objects,
 * turns each touch stream into an input consumer, and preloads overview.
 */
class TouchInteractionService : OplusBaseTouchInteractionService() {

    private val mOverviewProxy = OverviewProxy(this)

    /** The consumer that takes over dragging while overview scrolls, if any. */
    private var mDragScrollConsumer: InputConsumer? = null

    override fun onCreate() {
        super.onCreate()
        mDeviceState = RecentsAnimationDeviceState(this)
        mTaskAnimationManager = TaskAnimationManager(this)
        mOverviewComponentObserver = OverviewComponentObserver(this, mDeviceState)
        mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer()
        mResetGestureInputConsumer =
            com.android.quickstep.inputconsumers.OplusResetGestureInputConsumerImpl(mTaskAnimationManager)
        sIsInitialized = true
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return mOverviewProxy
    }

    override fun onDestroy() {
        sIsInitialized = false
        super.onDestroy()
    }

    /** Makes sure the overview activity exists so the next gesture starts without delay. */
    override fun preloadOverview(fromInit: Boolean) {
        if (!mDeviceState.isUserUnlocked()) {
            return
        }
        if (mOverviewComponentObserver.isHomeAndOverviewSame) {
            // The launcher is the home and stays created; nothing to preload.
            return
        }
        if (mTaskAnimationManager.isRecentsAnimationRunning()) {
            return
        }
        RecentsModel.INSTANCE.get(this).getTasks(null, 0)
    }

    /** Drops the consumer of the gesture that just ended. */
    override fun reset() {
        mConsumer = mResetGestureInputConsumer
        mUncheckedConsumer = mConsumer
    }

    /** The binder system UI calls; drag-scroll consumers are kept by the service. */
    private inner class OverviewProxy(service: TouchInteractionService) :
        OplusAbsOverviewProxyImpl(service) {

        override fun registerDragScrollConsumer(inputConsumer: InputConsumer) {
            mDragScrollConsumer = inputConsumer
        }

        override fun unRegisterDragScrollConsumer() {
            mDragScrollConsumer = null
        }
    }

    companion object {
        @Volatile
        private var sIsInitialized = false

        /** Whether the service was created and is not destroyed. */
        @JvmStatic
        fun isInitialized(): Boolean = sIsInitialized
    }
}
