/*
 * Decides when the launcher may follow the device's rotation on an expanded foldable, and when
 * touch input should be held while an orientation switch is pending. A single shared instance is
 * set up with initialize(), which reads the system auto-rotate setting, watches it for changes and
 * registers a fold-state callback; release() undoes this. When an app opens,
 * requestOrientation(BEHIND, info) records whether it is fixed landscape or one of two listed
 * portrait packages, and starts the accelerometer so portraitHold tracks how the device is held.
 * Going home calls requestOrientation(USER), usually through restoreOrientationWhenAppToHome(),
 * which restores the user orientation and stops the sensor. The input checks call maybeRotate() to
 * predict whether that restore will rotate the screen.
 */
package com.oplus.quickstep.gesture.helper

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Debug
import android.os.Handler
import android.provider.Settings
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FoldStateMonitor
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.views.OplusTaskViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.SingletonHolder
import com.oplus.util.PackageCacheUtils
import java.util.function.Consumer
import kotlin.math.abs

class SystemAutoRotateHelper {

    /**
     * Holds the result of registerListener, so it is false if registration failed and
     * unregisterSensorListener then does nothing.
     */
    private var sensorRegistered = false
    private var autoRotateOn = false
    private var registered = false
    private var accelerometer: Sensor? = null
    private lateinit var sensorManager: SensorManager
    /**
     * Updated only while the accelerometer listener is registered; a stale value remains after it
     * stops.
     */
    private var portraitHold = false
    private var context: Context? = null
    /**
     * Both fixed flags are set in the BEHIND branch of requestOrientation and cleared when the
     * USER orientation is restored.
     */
    private var isFixedLandscapeOrientation = false
    private var isFixedPortraitAndDisableOrientation = false
    /**
     * Stays true for at most RESET_DELAY, and is cleared early once a BEHIND request consumes it.
     */
    private var clickFromTaskbar = false
    private var clickComponentName: ComponentName? = null
    private var mAllowChangeOrientation = true
    /**
     * Java callers see this function and the property setter as two distinct methods, because the
     * setter has its own JVM name.
     */
    fun setMIsStartRecents(value: Boolean) {
        mIsStartRecents = value
    }

    @set:JvmName("setMIsStartRecentsProp")
    var mIsStartRecents = false
    /**
     * Becomes true while a user-orientation restore is expected to rotate the screen, and is
     * cleared on the main handler after ORIENTATION_CHANGE_DELAY; while it is set, both intercept
     * checks return true.
     */
    var mIsOrientationChange = false

    fun setAllowChangeOrientation(value: Boolean) {
        allowChangeOrientation = value
    }

    /**
     * Setting false is ignored when a task animation manager exists and no recents animation is
     * running; if the service or manager is null, the value is written anyway.
     */
    @set:JvmName("setAllowChangeOrientationProp")
    var allowChangeOrientation: Boolean
        get() = mAllowChangeOrientation
        set(value) {
            if(!value) {
                val instance = OplusBaseTouchInteractionService.getInstance()
                instance?.mTaskAnimationManager?.let {
                    if(!it.isRecentsAnimationRunning) {
                        LogUtils.i(TAG, "setAllowChangeOrientation, only recents animation is running can set false")
                        return
                    }
                }
            }
            // Writes and logs only on a real change, so repeated equal values produce no log.
            if(mAllowChangeOrientation != value) {
                mAllowChangeOrientation = value
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "setAllowChangeOrientation, allow=$value, caller=${Debug.getCallers(5)}"
                    )
                }
            }
        }

    /**
     * Makes restoreOrientationWhenAppToHome fire once per app session; it is cleared again only
     * when a BEHIND request fixes the orientation.
     */
    private var mOrientationRestore = false

    /**
     * A Handler built with no arguments binds to the creating thread's looper, so the singleton
     * must be created on a thread that has one.
     */
    private val systemAutoRotateObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            updateAutoRotateSetting()
        }
    }

    /**
     * A fold or unfold returns both gating flags to their defaults, so a stale recents state
     * cannot block the next restore.
     */
    private val mFoldStateChangeCallback: Consumer<Boolean> = Consumer {
        mAllowChangeOrientation = true
        mIsStartRecents = false
    }

    // Clears the taskbar click state once it has not been consumed in time
    private val resetRunnable: Runnable = Runnable {
        setClickFromTaskbar(false)
        clickComponentName = null
    }

    private fun updateAutoRotateSetting() {
        context?.let {
            // A missing setting reads as 1, so auto-rotate counts as on unless the setting is
            // explicitly 0.
            autoRotateOn = Settings.System.getInt(
                it.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1
            ) == 1
            LogUtils.d(TAG, "updateAutoRotateSetting(), autoRotateOn=$autoRotateOn")
        }
    }

    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            val values = event?.values ?: return
            if (values.isEmpty()) return
            // Held in portrait when gravity acts mostly along the y axis
            val xAbs = abs(values[0])
            val yAbs = abs(values[1])
            // Example: x=3, y=9 gives true; x=9, y=2 gives false; equal magnitudes count as
            // portrait.
            portraitHold = xAbs <= yAbs
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /**
     * Every public entry point checks this first, so on a folded or non-fold device none of them
     * has any effect.
     */
    fun supportChangeOrientation(): Boolean {
        return ScreenUtils.isFoldScreenExpanded()
    }

    fun initialize(context: Context) {
        LogUtils.d(TAG, "initialize()")
        this.context = context
        // The sensor manager and accelerometer are obtained only on fold devices; elsewhere
        // accelerometer stays null, so registerSensorListener never touches the uninitialized
        // sensorManager.
        if (AppFeatureUtils.isFoldScreen()) {
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.rotationHelper?.forceNotifyChange()
        }
        register()
    }

    fun shouldInterceptInput(printLog: Boolean): Boolean {
        if (!supportChangeOrientation()) return false
        if (printLog) {
            LogUtils.d(
                TAG,
                "shouldInterceptInput, isAutoRotateOn=$isAutoRotateOn" +
                        ", isLandscapeAppToBackground=$isLandscapeAppToBackground" +
                        ", portraitHold=$portraitHold"
            )
        }
        // Intercepts while a landscape app is in the background and the restore would rotate, or
        // while a rotation is already in progress.
        return (isLandscapeAppToBackground && maybeRotate()) || mIsOrientationChange
    }

    fun canInterceptRecentsTouchEvent(): Boolean {
        if (!supportChangeOrientation()) return false
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return false
        // Same as shouldInterceptInput except that it skips the BACKGROUND_APP state check.
        return (launcher.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND
                && maybeRotate()) || mIsOrientationChange
    }

    /**
     * True only when the launcher is in BACKGROUND_APP state and still defers to the app's
     * orientation with BEHIND.
     */
    private val isLandscapeAppToBackground: Boolean
        get() {
            if (!supportChangeOrientation()) return false
            val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
                ?: return false
            val isInBackgroundApp = launcher.stateManager?.let {
                LauncherState.BACKGROUND_APP == it.state
            } ?: false
            return isInBackgroundApp && launcher.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }

    private val isRotationDifferent: Boolean
        get() {
            val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
                ?: return false
            val rotation = launcher.application.resources.configuration.windowConfiguration.rotation
            val lockedRotation = context?.let {
                // USER_ROTATION is the rotation locked in by the user; if no context is set it
                // defaults to ROTATION_0. Example: display at ROTATION_90 (1) with locked 0 gives
                // true.
                Settings.System.getInt(it.contentResolver, Settings.System.USER_ROTATION, Surface.ROTATION_0)
            } ?: Surface.ROTATION_0
            LogUtils.d(TAG, "isRotationDifferent, rotation=$rotation, lockedRotation=$lockedRotation")
            return rotation != lockedRotation
        }

    /**
     * With auto-rotate on, a rotation is predicted when the app was fixed landscape but the device
     * is held portrait, or the app was a listed portrait app but the device is held landscape.
     * With auto-rotate off, the prediction is whether the current display rotation differs from
     * the locked one.
     */
    private fun maybeRotate(): Boolean {
        return if (isAutoRotateOn) {
            isFixedLandscapeOrientation && portraitHold
                    || isFixedPortraitAndDisableOrientation && !portraitHold
        } else {
            isRotationDifferent
        }
    }

    fun isAutoRotateOn(): Boolean = isAutoRotateOn

    /**
     * Renamed getter, so it does not clash on the JVM with the isAutoRotateOn() function.
     */
    @get:JvmName("isAutoRotateOnProp")
    val isAutoRotateOn: Boolean
        get() = autoRotateOn

    /**
     * Recorded so the next BEHIND request can check the clicked component instead of the reported
     * running activity.
     */
    fun setClickComponentFromTaskbar(cn: ComponentName?) {
        setClickFromTaskbar(true)
        clickComponentName = cn
    }

    fun release() {
        unregister()
        unregisterSensorListener()
        // Hands orientation back to the app on the way out, mirroring the BEHIND request.
        if (AppFeatureUtils.isFoldScreen()) {
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.apply {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
            }
        }
    }

    fun requestOrientation(orientation: Int) {
        requestOrientation(orientation, null)
        // Runs even when the two-argument call returned early, and releases the rotation lock only
        // for a user restore that is allowed and not during recents start.
        if (PanoramaUtil.supportPanoramic() || PanoramaUtil.supportPanoramicSmallRAMTablet()) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_USER && allowChangeOrientation && !mIsStartRecents) {
                ScreenUtils.requestScreenRotationLockState(false)
            }
        }
    }

    fun requestOrientation(orientation: Int, activityInfo: ActivityInfo? = null) {
        if (!supportChangeOrientation()) return
        val launcher =
            LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return
        // A request for the orientation already in place is dropped, so repeated calls have no
        // side effects.
        if (orientation == launcher.requestedOrientation) return
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_USER) {
            // On panoramic foldables in an overview state, the rotation lock is applied instead of
            // the orientation being changed.
            if (PanoramaUtil.supportPanoramicFold() && launcher.stateManager.state.overviewUi) {
                ScreenUtils.panoramicRequestOrientationLocked()
                return
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "requestOrientation, restore orientation," +
                            "sIsTaskViewLaunchWithoutDrag=${OplusTaskViewImpl.sIsTaskViewLaunchWithoutDrag}" +
                            ",mAllowChangeOrientation=$mAllowChangeOrientation" +
                            ",mIsStartRecents=$mIsStartRecents" +
                            ", mIsOrientationChange=$mIsOrientationChange, caller=${Debug.getCallers(5)}"
                )
            }
            // A restore is skipped while a task view launch without drag is happening, while
            // changes are disallowed, during recents start, or while a previous rotation is still
            // settling.
            if (!OplusTaskViewImpl.sIsTaskViewLaunchWithoutDrag
                && mAllowChangeOrientation
                && !mIsStartRecents
                && !mIsOrientationChange) {
                // Must be evaluated before the fixed flags are cleared below, because maybeRotate
                // reads them.
                if (maybeRotate()) {
                    mIsOrientationChange = true
                }
                isFixedLandscapeOrientation = false
                isFixedPortraitAndDisableOrientation = false
                launcher.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                launcher.mainThreadHandler.postDelayed({
                    mIsOrientationChange = false
                }, ORIENTATION_CHANGE_DELAY)
                // The hold direction matters only while an app is fixed, so the sensor stops once
                // the user orientation is back.
                unregisterSensorListener()
            }
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // If the app itself requests BEHIND, the launcher keeps its orientation and only the
            // lock is applied.
            if (isAppBehindOrientation(activityInfo)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "running task is behind orientation, ignore")
                }
                ScreenUtils.panoramicRequestOrientationLocked()
                return
            }
            mAllowChangeOrientation = true
            isFixedPortraitAndDisableOrientation =
                isPortraitAppDisableOrientation(activityInfo)
            val rotation = launcher.application.resources.configuration
                .windowConfiguration.rotation
            // The app counts as fixed landscape if the display is currently at 90 or 270 degrees.
            isFixedLandscapeOrientation =
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            // For a taskbar launch, the current rotation alone is not enough; the target activity
            // must also declare a fixed landscape orientation.
            if (clickFromTaskbar) {
                isFixedLandscapeOrientation =
                    isFixedLandscapeOrientation(activityInfo) && isFixedLandscapeOrientation
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "requestOrientation, rotation=$rotation" +
                            ", isFixedLandscapeOrientation=$isFixedLandscapeOrientation" +
                            ", isFixedPortraitAndDisableOrientation=$isFixedPortraitAndDisableOrientation" +
                            ", clickFromTaskbar=$clickFromTaskbar"
                )
            }
            // Clearing mOrientationRestore re-arms the restore for this app, and the sensor begins
            // tracking the hold so maybeRotate has a value to work with.
            if (isFixedLandscapeOrientation || isFixedPortraitAndDisableOrientation) {
                mOrientationRestore = false
                launcher.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_BEHIND
                registerSensorListener()
            }
            if (!isFixedLandscapeOrientation && !isFixedPortraitAndDisableOrientation) {
                ScreenUtils.panoramicRequestOrientationLocked()
            }
            // Clearing here makes the taskbar click apply to one BEHIND request only.
            setClickFromTaskbar(false)
        }
    }

    private fun isAppBehindOrientation(activityInfo: ActivityInfo?): Boolean {
        if (activityInfo == null) return false
        return activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND
    }

    /**
     * When a taskbar click named a different component than the running activity, that clicked
     * activity's declared orientation is used; if its info cannot be loaded, the result is false.
     */
    private fun isFixedLandscapeOrientation(activityInfo: ActivityInfo?): Boolean {
        if (activityInfo == null) return false
        if (clickComponentName != null && clickComponentName != activityInfo!!.componentName) {
            context?.let {
                val clickActivityInfo = PackageCacheUtils.getActivityInfoWithMeta(clickComponentName, it.packageManager)
                clickActivityInfo?.let {
                    return ActivityInfo.isFixedOrientationLandscape(it.screenOrientation)
                }
            }
            return false
        }
        return ActivityInfo.isFixedOrientationLandscape(activityInfo.screenOrientation)
    }

    /**
     * Only two fixed package names qualify: the first unconditionally, and the second only when it
     * declares a fixed portrait orientation.
     */
    fun isPortraitAppDisableOrientation(activityInfo: ActivityInfo?): Boolean {
        if (activityInfo == null) return false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                " " + activityInfo.packageName + " screen orientation:" + activityInfo.screenOrientation)
        }
        if ("com.oplus.consumerIRApp" == activityInfo.packageName) return true
        return if ("com.oplus.wallpapers" == activityInfo.packageName && ActivityInfo.isFixedOrientationPortrait(
                activityInfo.screenOrientation
            )
        ) {
            true
        } else false
    }

    /**
     * Fires once when the swipe-home progress passes THRESHOLD, for example at 0.99 but not at
     * 0.988, and then calls the single-argument overload so the panoramic unlock also runs.
     */
    fun restoreOrientationWhenAppToHome(progress: Float) {
        if (supportChangeOrientation() && !mOrientationRestore && progress > THRESHOLD) {
            mOrientationRestore = true
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        }
    }

    /**
     * The registered flag makes repeated calls harmless; if context is null, the flag is still set
     * but nothing is registered.
     */
    private fun register() {
        LogUtils.d(TAG, "register: registered = $registered")
        if (registered) return
        registered = true
        context?.let {
            it.contentResolver.asyncRegisterContentObserverPurely(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false /* notifyDescendants */,
                systemAutoRotateObserver
            )
            // Reads the setting immediately, so autoRotateOn is correct before any change
            // notification arrives.
            updateAutoRotateSetting()
            FoldStateMonitor.getInstance(it).addCallback(mFoldStateChangeCallback)
        }
    }

    /**
     * Clears the flag first, so a second call returns at once.
     */
    private fun unregister() {
        LogUtils.d(TAG, "unregister: registered = $registered")
        if (!registered) return
        registered = false
        context?.let {
            it.contentResolver.asyncUnregisterObserverPurely(
                systemAutoRotateObserver
            )
            FoldStateMonitor.getInstance(it).removeCallback(mFoldStateChangeCallback)
        }
    }

    /**
     * Does nothing when no accelerometer was found, or on non-fold devices where it was never
     * looked up.
     */
    private fun registerSensorListener() {
        accelerometer?.apply {
            if (!sensorRegistered) {
                sensorRegistered = sensorManager.registerListener(
                    sensorEventListener, accelerometer,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }
    }

    private fun unregisterSensorListener() {
        if (sensorRegistered) {
            sensorManager.unregisterListener(sensorEventListener)
            sensorRegistered = false
        }
    }

    /**
     * Only a true value schedules the reset; passing false just clears the flag and leaves any
     * pending reset in place.
     */
    private fun setClickFromTaskbar(fromTaskbar: Boolean) {
        clickFromTaskbar = fromTaskbar
        if (fromTaskbar) {
            val executor = Executors.MAIN_EXECUTOR
            // Removing the pending reset first means a new click gets its full delay instead of
            // being cleared by an earlier timer.
            executor.handler.removeCallbacks(resetRunnable)
            executor.postDelayed(resetRunnable, RESET_DELAY)
        }
    }

    /**
     * The companion object provides the shared instance, created with the no-argument constructor.
     */
    companion object INSTANCE :
        SingletonHolder<SystemAutoRotateHelper>(::SystemAutoRotateHelper) {
        /**
         * Progress fraction that restoreOrientationWhenAppToHome must exceed.
         */
        private const val THRESHOLD = 0.988f
        private const val RESET_DELAY = 1000L
        private const val TAG = "SystemAutoRotateHelper"
        private const val ORIENTATION_CHANGE_DELAY = 500L
    }
}
