/*
 * onCreate builds the gesture objects in a fixed order: the rotation touch helper, the device
 * state, the animation manager, then the observer and command helper that depend on them. A
 * taskbar manager is added only where the feature option allows one. onBind returns one inner
 * OverviewProxy binder. The binder's callbacks either post work to the main executor or store
 * values on the service for dump to print. After each gesture, reset points the consumers at the
 * reset-gesture consumer. A volatile flag in the companion tells other code whether a created,
 * undestroyed instance exists.
 */
package com.android.quickstep

import com.android.common.config.FeatureOption
import com.android.launcher3.taskbar.OplusTaskbarManager
import android.content.Intent
import android.os.IBinder
import com.android.launcher3.util.Executors
import com.android.systemui.shared.system.InputConsumerController
import com.oplus.quickstep.proxy.OplusAbsOverviewProxyImpl

/**
 * The service system UI binds to for navigation gestures: it keeps the gesture state objects,
 * turns each touch stream into an input consumer, and preloads overview.
 */
class TouchInteractionService : OplusBaseTouchInteractionService() {

    /**
     * One binder per service, created with it, so every onBind returns the same object.
     */
    private val mOverviewProxy = OverviewProxy(this)

    /** The consumer that takes over dragging while overview scrolls, if any. */
    private var mDragScrollConsumer: InputConsumer? = null

    /** How visible the assistant is (0 hidden, 1 shown), as system UI reports it. */
    private var mAssistantVisibility = 0f

    /** How dark the navigation buttons are drawn, as system UI reports it. */
    private var mNavButtonsDarkIntensity = 0f

    /** The taskbar of the devices that have one is made with the service (mTaskbarManager). */
    fun getTaskbarManager(): OplusTaskbarManager? = mTaskbarManager

    /** Writes the service's gesture state; public, as the launcher's dump helper calls it. */
    public override fun dump(fd: java.io.FileDescriptor?, pw: java.io.PrintWriter?, args: Array<out String>?) {
        // A null writer prints nothing.
        pw ?: return
        pw.println("TouchInteractionService:")
        pw.println("  assistantVisibility=$mAssistantVisibility")
        pw.println("  navButtonsDarkIntensity=$mNavButtonsDarkIntensity")
        pw.println("  dragScrollConsumer=$mDragScrollConsumer")
    }

    override fun onCreate() {
        super.onCreate()
        // Made before the device state: making it builds the swipe regions, and the device
        // state's touch-bounds listener rebuilds them through the helper it holds.
        OplusRotationTouchHelperImpl.INSTANCE.get(this)
        mDeviceState = RecentsAnimationDeviceState(this)
        // The observer and the command helper take the device state and animation manager, so
        // those two are made first.
        mTaskAnimationManager = TaskAnimationManager(this)
        mOverviewComponentObserver = OverviewComponentObserver(this, mDeviceState)
        mOverviewCommandHelper =
            OplusOverviewCommandHelperImpl(this, mOverviewComponentObserver, mTaskAnimationManager)
        mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer()
        mResetGestureInputConsumer =
            com.android.quickstep.inputconsumers.OplusResetGestureInputConsumerImpl(mTaskAnimationManager)
        // Without taskbar support the manager stays null, and getTaskbarManager returns null.
        if (FeatureOption.getSIsSupportTaskBar()) {
            mTaskbarManager = OplusTaskbarManager(this)
        }
        // Set last, so isInitialized turns true only after every object above exists.
        sIsInitialized = true
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return mOverviewProxy
    }

    override fun onDestroy() {
        // A replaced instance is destroyed again later; the flag then belongs to the new service.
        if (getInstance() === this) {
            sIsInitialized = false
        }
        // Nulled after destroy, so a later read finds no destroyed manager.
        mTaskbarManager?.destroy()
        mTaskbarManager = null
        super.onDestroy()
    }

    /** Makes sure the overview activity exists so the next gesture starts without delay. */
    override fun preloadOverview(fromInit: Boolean) {
        // Skips while the user is locked, when home and overview are the same component, or while
        // a recents animation runs. Otherwise it only asks the recents model for its tasks,
        // passing a null callback.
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
        // Both fields point at the reset consumer, so any event before the next gesture's consumer
        // is chosen lands there.
        mConsumer = mResetGestureInputConsumer
        mUncheckedConsumer = mConsumer
    }

    /** The overview key was pressed on a navigation bar. */
    fun onOverviewToggle() {
        onOverviewToggle(false)
    }

    /** Shows overview, as when system UI asks for it. */
    fun showOverView() {
        // Queued on the main executor, as the binder's onOverviewShown does, so show commands
        // reach the helper from one thread.
        Executors.MAIN_EXECUTOR.execute {
            mOverviewCommandHelper.addCommand(OverviewCommandHelper.TYPE_SHOW)
        }
    }

    /** System UI's state flags changed from the given ones; input monitoring follows them. */
    fun onSystemUiFlagsChanged(lastSysUIFlags: Long) {
        // The input monitor is rebuilt only when the flags really differ. Equal flags leave
        // monitoring as it is.
        if (lastSysUIFlags != mDeviceState.getSystemUiStateFlags()) {
            initInputMonitor()
        }
    }

    /** The binder system UI calls; drag-scroll consumers are kept by the service. */
    private inner class OverviewProxy(service: TouchInteractionService) :
        OplusAbsOverviewProxyImpl(service) {

        override fun onInitialize(bundle: android.os.Bundle?) {
            // The system UI proxy gets the bundle before the base class runs its own
            // initialization.
            SystemUiProxy.INSTANCE.get(this@TouchInteractionService).setProxy(bundle)
            super.onInitialize(bundle)
        }

        override fun onOverviewToggle() {
            interceptOnOverviewToggle()
        }

        /**
         * triggeredFromHome is not used. Every call queues a show command on the main thread.
         */
        override fun onOverviewShown(triggeredFromHome: Boolean) {
            Executors.MAIN_EXECUTOR.execute {
                mOverviewCommandHelper.addCommand(OverviewCommandHelper.TYPE_SHOW)
            }
        }

        override fun onSystemUiStateChanged(stateFlags: Long) {
            interceptOnSystemUiStateChanged(stateFlags)
        }

        override fun onAssistantAvailable(available: Boolean, longPressHomeEnabled: Boolean) {
            // Only availability reaches the device state, on the main thread. longPressHomeEnabled
            // is not used.
            Executors.MAIN_EXECUTOR.execute { mDeviceState.setAssistantAvailable(available) }
        }

        override fun onAssistantVisibilityChanged(visibility: Float) {
            // Stored on the calling thread with no hop. In this code only dump reads it.
            mAssistantVisibility = visibility
        }

        override fun onNavButtonsDarkIntensityChanged(darkIntensity: Float) {
            mNavButtonsDarkIntensity = darkIntensity
        }

        override fun onRotationProposal(rotation: Int, isValid: Boolean) {
        }

        override fun onSystemBarAttributesChanged(displayId: Int, behavior: Int) {
        }

        override fun onOplusSystemBarAttributesChanged(
            displayId: Int, appearance: Int, behavior: Int, pkgName: String?
        ) {
        }

        override fun disable(displayId: Int, state1: Int, state2: Int, animate: Boolean) {
        }

        override fun iconPaperZoomOut(buttonAlpha: Float) {
        }

        override fun registerDragScrollConsumer(inputConsumer: InputConsumer) {
            // Only one drag-scroll consumer is kept. Registering another replaces it, and
            // unregistering clears whatever is set.
            mDragScrollConsumer = inputConsumer
        }

        override fun unRegisterDragScrollConsumer() {
            mDragScrollConsumer = null
        }
    }

    companion object {
        /**
         * Volatile so that a read from any thread sees the latest write made by onCreate or
         * onDestroy.
         */
        @Volatile
        private var sIsInitialized = false

        /** Whether the service was created and is not destroyed. */
        @JvmStatic
        fun isInitialized(): Boolean = sIsInitialized
    }
}
