/*
 * Tracks client processes by binder token in a lock-guarded map and marks the latest registration
 * active. Those registrations gate app starts: a start or pending intent for an unknown token is
 * refused, and any other is queued on the main executor. getActivityLaunchOptions builds
 * remote-animation options around a fresh AppLaunchAnimationRunner, which it also keeps. The open,
 * close and gesture animation records are plain fields without a lock; endAppTransitions ends and
 * clears the open and close ones. A few flags and the leash alpha are stored here for readers
 * elsewhere, and one instance is shared through the companion singleton holder.
 */
package com.oplus.quickstep.integration

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.util.ArrayMap
import android.view.RemoteAnimationTarget
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import com.android.common.LauncherApplication
import com.android.launcher.Launcher
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IConfigCallback
import com.oplus.blocksdk.common.RequestResult
import com.oplus.quickstep.utils.SingletonHolder

/**
 * Keeps the clients (other apps that show app icons, e.g. a launcher overlay) registered for
 * app open and close animations, and the animations that run into or out of them.
 */
class IntegrationRemoteAnimManager {

    /**
     * Everything passed to one registration, kept together under its token.
     */
    private class ClientInfo(
        val token: IBinder,
        val type: Int,
        val packageName: String,
        val client: IBlockAnimClient,
        val configCallback: IConfigCallback?
    )

    /**
     * Every access below goes through synchronized(clients), and activeClient changes under the
     * same lock.
     */
    private val clients = ArrayMap<IBinder, ClientInfo>()
    /**
     * The client of the latest registration, until that client is unregistered.
     */
    private var activeClient: ClientInfo? = null
    /**
     * Written by setRecentsFinishToHome and cleared by resetRecentsFinishToHomeFlag.
     */
    private var recentsFinishToHome = false
    /**
     * Starts at full opacity, and resetClientAppLeash puts it back to 1.
     */
    private var clientAppLeashAlpha = 1f

    /** Shows and hides the icon surfaces of the client during the animations. */
    val clientIconSfHelper = ClientIconSurfaceHelper()

    /** Whether the client's input consumer takes touches. */
    @set:JvmName("setClientInputConsumerEnableProp")
    var clientInputConsumerEnable = true

    /** The gesture animation that ends in the client's home, while it runs. */
    var gestureToClientAnimRecord: AnimationRecord? = null

    /** The app open animation started from the client, while it runs. */
    var appOpenAnimRecord: ClientAnimationRecord? = null

    /** The app close animation into the client, while it runs. */
    var appCloseAnimRecord: ClientAnimationRecord? = null

    /**
     * Typed as the base record, so callers see only AnimationRecord members.
     */
    val runningOpenAnimRecord: AnimationRecord?
        get() = appOpenAnimRecord

    /**
     * The app close record wins when both it and the gesture record are set.
     */
    val runningCloseAnimRecord: AnimationRecord?
        get() = appCloseAnimRecord ?: gestureToClientAnimRecord

    /** The client animations block on, the one registered last. */
    val blockAnimClientProxy: IBlockAnimClient?
        get() = activeClient?.client

    /** Registers the client for the token; a client of the same token is replaced. */
    fun registerClient(
        token: IBinder, type: Int, packageName: String, client: IBlockAnimClient,
        configCallback: IConfigCallback?
    ) {
        // Built outside the lock; only the map write and the switch of the active client need it.
        val info = ClientInfo(token, type, packageName, client, configCallback)
        synchronized(clients) {
            // A second registration with the same token replaces the first and becomes active.
            clients[token] = info
            activeClient = info
        }
        LogUtils.i(TAG, "registerClient: $packageName, type=$type")
    }

    /**
     * Registers the client for the token and lets it take touches in the region through the
     * client input consumer.
     */
    fun registerClientAndInput(
        token: IBinder, type: Int, packageName: String, client: IBlockAnimClient,
        touchRegion: Rect?, configCallback: IConfigCallback?
    ) {
        // The input side is registered first, with true and the touch region, then the animation
        // side.
        RemoteClientManager.addClient(token, client, type, packageName, true, touchRegion, configCallback)
        registerClient(token, type, packageName, client, configCallback)
    }

    fun unregisterClient(token: IBinder) {
        // RemoteClientManager.removeClient runs only when it finds a package for the token.
        if (RemoteClientManager.findCallPackageByToken(token) != null) {
            RemoteClientManager.removeClient(token)
        }
        synchronized(clients) {
            val removed = clients.remove(token)
            if (removed != null && activeClient === removed) {
                // When the active client leaves, the entry at the map's last index takes over, in
                // ArrayMap's key-hash order, and removing the last client leaves null. Removing a
                // client that is not active keeps the active one: with A, B and C registered in
                // that order, dropping B keeps C.
                activeClient = if (clients.isEmpty()) null else clients.valueAt(clients.size - 1)
            }
        }
    }

    /** Whether any client is registered. */
    fun existingAnimClient(): Boolean = synchronized(clients) { !clients.isEmpty() }

    /** Whether an open or close animation of the client is running. */
    fun exitingRunningIntegrationAnim(): Boolean =
        appOpenAnimRecord != null || appCloseAnimRecord != null || gestureToClientAnimRecord != null

    /** Whether the running close animation moves only panoramic windows. */
    fun closeAnimOnlyContainPanoramicWindow(): Boolean {
        // With no running close animation this is false. Otherwise it is true only for no app
        // targets and at least one panoramic target, for example 0 apps and 1 panoramic window.
        val targets = appCloseAnimRecord?.targets ?: return false
        return targets.apps.isEmpty() && targets.panoramicApps.isNotEmpty()
    }

    /** Ends the running client animations, then runs the callback. */
    @JvmOverloads
    fun endAppTransitions(
        reason: SpringAnimConstants.ReasonEndTransition = SpringAnimConstants.ReasonEndTransition.UNKNOWN,
        finishCallback: Runnable? = null
    ) {
        LogUtils.i(TAG, "endAppTransitions: $reason")
        // Both animator sets end with END_TYPE_INTEGRATION before their records are dropped; the
        // gesture record is left as it is.
        appOpenAnimRecord?.animatorSet?.end(END_TYPE_INTEGRATION)
        appCloseAnimRecord?.animatorSet?.end(END_TYPE_INTEGRATION)
        appOpenAnimRecord = null
        appCloseAnimRecord = null
        // Runs synchronously after the records are cleared, even if nothing was running.
        finishCallback?.run()
    }

    /** Whether the launcher's configuration is changing, when client animations wait. */
    var isLauncherConfigChanging = false
        private set

    /** Records that the launcher's configuration changes (true) or has settled (false). */
    fun onLauncherConfigChanged(changing: Boolean) {
        // The only writer, since the setter is private.
        isLauncherConfigChanging = changing
    }

    fun setClientInputConsumerEnable(enable: Boolean) {
        clientInputConsumerEnable = enable
    }

    /** Sets the alpha the client's app leash is shown with. */
    fun setClientAppLeashAlpha(alpha: Float, immediately: Boolean) {
        clientAppLeashAlpha = alpha
    }

    /** Shows the client's app leash again after an animation hid it. */
    fun resetClientAppLeash() {
        // Puts the alpha back to its starting value of 1.
        setClientAppLeashAlpha(1f, true)
    }

    fun setRecentsFinishToHome(toHome: Boolean) {
        recentsFinishToHome = toHome
    }

    fun resetRecentsFinishToHomeFlag() {
        recentsFinishToHome = false
    }

    /** Starts the app a registered client asked for, in a new task. */
    fun startAppInFlexibleTaskView(token: IBinder, intent: Intent) {
        // An unregistered token is logged and ignored, so nothing starts.
        if (synchronized(clients) { clients[token] } == null) {
            LogUtils.w(TAG, "startAppInFlexibleTaskView: unknown client")
            return
        }
        // The application context is not an activity, so the copied intent needs
        // FLAG_ACTIVITY_NEW_TASK; copying leaves the caller's intent flags unchanged.
        LauncherApplication.getAppContext().startActivity(
            Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** The launcher that starts the apps the clients ask for, while it is created. */
    val launcher: Launcher?
        get() = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?

    /** The time (uptime millis) of the latest app start asked for by a client, 0 before any. */
    var lastStartTime = 0L
        /**
         * Written only by updateTimeStamp.
         */
        private set

    fun updateTimeStamp() {
        // Uptime stops during deep sleep, so gaps measured against this exclude it.
        lastStartTime = SystemClock.uptimeMillis()
    }

    /** The runner of the latest app start asked for by a client; kept while it may run. */
    var appLaunchRunner: AppLaunchAnimationRunner? = null
        /**
         * Replaced by every getActivityLaunchOptions call.
         */
        private set

    /**
     * The options an app start of the client is launched with: the launcher runs the open
     * transition, and the launch cookie the client gave tells the task it starts apart.
     */
    fun getActivityLaunchOptions(
        launcher: Launcher, client: IBlockAnimClient?, requestResult: RequestResult, cookie: IBinder?
    ): ActivityOptions {
        LogUtils.d(TAG, "getActivityLaunchOptions: $launcher, client=$client, $requestResult")
        // The runner is kept before it is wrapped, so appLaunchRunner matches the options being
        // built.
        val runner = createRunnerForOnTaskAppeared(client, requestResult).also { appLaunchRunner = it }
        // The wrapper is given the main executor's handler and the integration launch scene.
        val remoteRunner = com.android.launcher3.LauncherAnimationRunner(
            Executors.MAIN_EXECUTOR.handler, runner, true,
            com.oplus.systemui.shared.system.RemoteScene.APP_LAUNCH_FROM_HOME_INTEGRATION
        )
        // The adapter carries the 500 ms open duration and the launcher's application thread.
        val options = ActivityOptions.makeRemoteAnimation(
            android.view.RemoteAnimationAdapter(remoteRunner, APP_LAUNCH_DURATION, 0, launcher.iApplicationThread)
        )
        // Without a cookie, the options carry none.
        if (cookie != null) {
            options.setLaunchCookie(cookie)
        }
        return options
    }

    /** Sends the client's pending intent with the launcher's launch options; false if it can't. */
    fun sendPendingIntent(
        token: IBinder, pendingIntent: PendingIntent?, options: Bundle?, client: IBlockAnimClient?,
        requestResult: RequestResult
    ): Boolean {
        // The null checks run before the token check, so a missing argument is reported even for
        // an unknown token; launcher is looked up again on each read.
        if (pendingIntent == null || client == null || launcher == null) {
            LogUtils.w(TAG, "sendPendingIntent: no pendingIntent, client or launcher")
            return false
        }
        if (synchronized(clients) { clients[token] } == null) {
            LogUtils.w(TAG, "sendPendingIntent: unknown client")
            return false
        }
        // The intent is sent later on the main thread, so true means queued, not sent.
        Executors.MAIN_EXECUTOR.execute(
            SendPendingIntentRunnable(options, this, client, requestResult, pendingIntent)
        )
        return true
    }

    /** Starts the activity the client asked for; an app clone starts under the bundle's userId. */
    fun startActivity(
        intent: Intent?, bundle: Bundle, client: IBlockAnimClient?, token: IBinder,
        requestResult: RequestResult
    ) {
        if (intent == null || client == null) {
            LogUtils.w(TAG, "startActivity: no intent or client")
            return
        }
        if (synchronized(clients) { clients[token] } == null) {
            LogUtils.w(TAG, "startActivity: unknown client")
            return
        }
        // Only the key's presence counts; its value is not read here.
        val isAppClone = bundle.containsKey(KEY_USER_ID)
        // Queued like the pending-intent path, and the caller gets no result.
        Executors.MAIN_EXECUTOR.execute(
            StartActivityRunnable(bundle, this, client, requestResult, isAppClone, intent)
        )
    }

    /** Registers the window for the client's surface callbacks. */
    fun registerSurfaceCallback(windowToken: IBinder?) {
        // Only logs the token.
        LogUtils.d(TAG, "registerSurfaceCallback: $windowToken")
    }

    /** The runner that opens the app the client asked for, once its task appeared. */
    fun createRunnerForOnTaskAppeared(client: IBlockAnimClient?, request: RequestResult) =
        AppLaunchAnimationRunner(client, request)

    /** Runs an app launch animation out of the client. */
    inner class AppLaunchAnimationRunner(
        private val client: IBlockAnimClient?,
        private val request: RequestResult
    ) : com.android.launcher3.LauncherAnimationRunner.RemoteAnimationFactory {
        /** The client's icon surface the window grows from. */
        var iconSurfaceInfo: IconSurfaceInfoWrapper? = null

        /** The app opens out of the client: the launcher takes the client's icon surface. */
        override fun onCreateAnimation(
            transit: Int,
            targets: com.android.quickstep.RemoteAnimationTargets,
            animationResult: com.android.launcher3.LauncherAnimationRunner.AnimationResult
        ) {
            // Takes the client's icon surface for the request and hands the result no animator,
            // with the launcher as its context.
            iconSurfaceInfo = clientIconSfHelper.wrapOpenAnimIconSurface(request, client)
            animationResult.setAnimation(null, launcher)
        }

        /** Starts the open animation alongside the recents animation of a gesture. */
        fun startParallelOpenAnim(
            type: Int,
            appTargets: Array<RemoteAnimationTarget>,
            panoramicTargets: Array<RemoteAnimationTargetCompat>?,
            info: TransitionInfo?,
            finishedCallback: IRemoteTransitionFinishedCallback?
        ) {
            // Wraps the icon surface as onCreateAnimation does, then reports the transition
            // finished at once with no transaction.
            iconSurfaceInfo = clientIconSfHelper.wrapOpenAnimIconSurface(request, client)
            try {
                finishedCallback?.onTransitionFinished(null, null)
            } catch (e: RemoteException) {
                // A failed report is logged, not thrown.
                LogUtils.w(TAG, "startParallelOpenAnim finish failed: $e")
            }
        }
    }

    /**
     * The companion is the singleton holder itself, built from
     * IntegrationRemoteAnimManagerFactory.
     */
    companion object INSTANCE : SingletonHolder<IntegrationRemoteAnimManager>(IntegrationRemoteAnimManagerFactory) {
        private const val TAG = "IntegrationRemoteAnimManager"
        /** The reason code the animator sets are ended with when the client ends them. */
        private const val END_TYPE_INTEGRATION = 15
        /** The bundle key of the user an app clone is started under. */
        private const val KEY_USER_ID = "userId"
        /** How long the open transition out of a client takes, in ms. */
        private const val APP_LAUNCH_DURATION = 500L

        /**
         * This getter and INSTANCE_PROVIDER both hand Java callers the same companion object.
         */
        @JvmStatic
        val instance: SingletonHolder<IntegrationRemoteAnimManager>
            get() = INSTANCE

        @JvmField
        val INSTANCE_PROVIDER: SingletonHolder<IntegrationRemoteAnimManager> = INSTANCE
    }
}
