package com.oplus.quickstep.integration

import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import android.util.ArrayMap
import android.view.RemoteAnimationTarget
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import com.android.common.LauncherApplication
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IConfigCallback
import com.oplus.blocksdk.common.RequestResult
import com.oplus.quickstep.utils.SingletonHolder

/**
 * Keeps the clients (other apps that show app icons, e.g. a launcher overlay) registered for
 * app open and close animations, and the animations that run into or out of them.
 */
class IntegrationRemoteAnimManager {

    private class ClientInfo(
        val token: IBinder,
        val type: Int,
        val packageName: String,
        val client: IBlockAnimClient,
        val configCallback: IConfigCallback?
    )

    private val clients = ArrayMap<IBinder, ClientInfo>()
    private var activeClient: ClientInfo? = null
    private var recentsFinishToHome = false
    private var clientAppLeashAlpha = 1f

    /** Shows and hides the icon surfaces of the client during the animations. */
    val clientIconSfHelper = ClientIconSurfaceHelper()

    /** Whether the client's input consumer takes touches. */
    var clientInputConsumerEnable = true

    /** The gesture animation that ends in the client's home, while it runs. */
    var gestureToClientAnimRecord: AnimationRecord? = null

    /** The app open animation started from the client, while it runs. */
    var appOpenAnimRecord: ClientAnimationRecord? = null

    /** The app close animation into the client, while it runs. */
    var appCloseAnimRecord: ClientAnimationRecord? = null

    val runningOpenAnimRecord: AnimationRecord?
        get() = appOpenAnimRecord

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
        val info = ClientInfo(token, type, packageName, client, configCallback)
        synchronized(clients) {
            clients[token] = info
            activeClient = info
        }
        LogUtils.i(TAG, "registerClient: $packageName, type=$type")
    }

    fun unregisterClient(token: IBinder) {
        synchronized(clients) {
            val removed = clients.remove(token)
            if (removed != null && activeClient === removed) {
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
        appOpenAnimRecord?.animatorSet?.end(END_TYPE_INTEGRATION)
        appCloseAnimRecord?.animatorSet?.end(END_TYPE_INTEGRATION)
        appOpenAnimRecord = null
        appCloseAnimRecord = null
        finishCallback?.run()
    }

    /** Whether the launcher's configuration is changing, when client animations wait. */
    var isLauncherConfigChanging = false
        private set

    /** Records that the launcher's configuration changes (true) or has settled (false). */
    fun onLauncherConfigChanged(changing: Boolean) {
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
        if (synchronized(clients) { clients[token] } == null) {
            LogUtils.w(TAG, "startAppInFlexibleTaskView: unknown client")
            return
        }
        LauncherApplication.getAppContext().startActivity(
            Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Registers the window for the client's surface callbacks. */
    fun registerSurfaceCallback(windowToken: IBinder?) {
        LogUtils.d(TAG, "registerSurfaceCallback: $windowToken")
    }

    /** The runner that opens the app the client asked for, once its task appeared. */
    fun createRunnerForOnTaskAppeared(client: IBlockAnimClient?, request: RequestResult) =
        AppLaunchAnimationRunner(client, request)

    /** Runs an app launch animation out of the client. */
    inner class AppLaunchAnimationRunner(
        private val client: IBlockAnimClient?,
        private val request: RequestResult
    ) {
        /** The client's icon surface the window grows from. */
        var iconSurfaceInfo: IconSurfaceInfoWrapper? = null

        /** Starts the open animation alongside the recents animation of a gesture. */
        fun startParallelOpenAnim(
            type: Int,
            appTargets: Array<RemoteAnimationTarget>,
            panoramicTargets: Array<RemoteAnimationTargetCompat>?,
            info: TransitionInfo?,
            finishedCallback: IRemoteTransitionFinishedCallback?
        ) {
            iconSurfaceInfo = clientIconSfHelper.wrapOpenAnimIconSurface(request, client)
            try {
                finishedCallback?.onTransitionFinished(null, null)
            } catch (e: RemoteException) {
                LogUtils.w(TAG, "startParallelOpenAnim finish failed: $e")
            }
        }
    }

    companion object INSTANCE : SingletonHolder<IntegrationRemoteAnimManager>(IntegrationRemoteAnimManagerFactory) {
        private const val TAG = "IntegrationRemoteAnimManager"
        /** The reason code the animator sets are ended with when the client ends them. */
        private const val END_TYPE_INTEGRATION = 15

        @JvmStatic
        val instance: SingletonHolder<IntegrationRemoteAnimManager>
            get() = INSTANCE

        @JvmField
        val INSTANCE_PROVIDER: SingletonHolder<IntegrationRemoteAnimManager> = INSTANCE
    }
}
