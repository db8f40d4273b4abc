/*
 * Manages icon surfaces that a remote block-animation client supplies for Launcher's app open and
 * close animations, with one state-tracking wrapper for opening and one for closing. A surface is
 * fetched from the client, or prefetched ahead of time, on a background executor, with a
 * main-thread timeout that races the fetch through a shared AtomicBoolean. Callers that arrive
 * while a fetch is pending queue a callback on the wrapper. Once fetched, the surface is shown by
 * sending a leash transaction back to the client, marked ACTIVE, and later hidden and reset. A
 * wrapper can borrow the other direction's surface when rotation is unchanged and the key codes
 * match, or when a close animation can use a pending open surface.
 */
package com.oplus.quickstep.integration

import android.app.ActivityManager
import android.graphics.Rect
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.Trace
import android.util.Log
import android.view.SurfaceControl
import com.android.common.LauncherApplication
import com.android.launcher3.Launcher
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.util.window.WindowManagerProxy
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.thread.OplusLooperExecutor
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.ThreadUtils
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IClientResult
import com.oplus.blocksdk.common.RequestResult
import com.oplus.blocksdk.common.TransitionInfo
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

class ClientIconSurfaceHelper {
    /**
     * Main-looper handler that runs the fetch and hide timeouts; the fetch code also cancels its
     * timeout through it.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Background executor for the remote show and fetch calls when the caller is on the main
     * thread.
     */
    private var looperExecutor: OplusLooperExecutor = OplusExecutors.UX_TASK_EXECUTOR
    private var requestCode = AtomicInteger(0)
    /**
     * One long-lived wrapper per direction; the methods mutate and reset these two objects rather
     * than replacing them, so callers may hold references to them.
     */
    private var openAnimIconSurface = IconSurfaceInfoWrapper(true)
    private var closeAnimIconSurface = IconSurfaceInfoWrapper(false)


    /**
     * Returns the matched wrapper through fetchCallback, either at once or later. If the wrapper
     * is FETCHED or in another settled state it is delivered immediately. If it is PRELOADING the
     * callback is queued. If it is NOT_INIT the callback is queued and a fetch starts. Without a
     * client or app target it logs and never calls fetchCallback.
     */
    fun fetchIconSurface(client: IBlockAnimClient?, launcher: Launcher?, openAnim: Boolean,
                         apps: Array<RemoteAnimationTargetCompat?>,
                         fetchCallback: FetchCallback) {
        val appTarget = LauncherRemoteAnimUtil.getRemoteAppTargets(apps)
        if (client == null || appTarget == null) {
            LogUtils.e(TAG, "Null app target or client proxy.")
            return
        }
        val currentTaskInfo = appTarget.taskInfo
        val iconSurfaceInfo = getMatchedIconSfWrapper(openAnim)
        // Clears any earlier reused flag before this animation decides whether to borrow a
        // surface.
        iconSurfaceInfo.reused = false
        iconSurfaceInfo.scrollLeash = appTarget.appLeashForClientOpt
        LogUtils.d(TAG, "fetchIconSurface, openAnim=" + openAnim + ", curMatchedIcon: "
                + iconSurfaceInfo)
        if (iconSurfaceInfo.state == ClientIconState.FETCHED) {
            fetchCallback.onLoaded(iconSurfaceInfo)
            return
        } else if (iconSurfaceInfo.state == ClientIconState.PRELOADING) {
            iconSurfaceInfo.fetchCallback.add(fetchCallback)
            return
        } else if (iconSurfaceInfo.state == ClientIconState.NOT_INIT) {
            iconSurfaceInfo.fetchCallback.add(fetchCallback)
            // Support blur prefetch when app disable transition.
            fetchIconSurface(client, launcher, openAnim, currentTaskInfo, iconSurfaceInfo,
                IntegrationRemoteAnimUtil.disableBlurAnim(appTarget)
            )
            return
        }
        // Any other state, such as ERROR or ACTIVE, delivers the current wrapper unchanged.
        fetchCallback.onLoaded(iconSurfaceInfo)
    }

    /**
     * Same state dispatch as fetchIconSurface, but it also shows the surface through
     * notifyToShowIconSurface once it is available. In the pending states a second queued callback
     * performs the show after fetchCallback. Unlike fetchIconSurface, a missing target or client
     * still answers both callbacks, reporting failure with DEFAULT_REQ_CODE.
     */
    fun fetchAndShowIconSurface(shownCallback: IClientResult,
                               apps: Array<RemoteAnimationTargetCompat?>,
                               clientProxy: IBlockAnimClient?, launcher: Launcher?,
                               openAnim: Boolean, fetchCallback: FetchCallback) {
        val matchedIconSurface = getMatchedIconSfWrapper(openAnim)
        LogUtils.d(TAG, "prepareToShowIconSurface, openAnim=" + openAnim
                + ", matchedIconSurface=" + matchedIconSurface)
        matchedIconSurface.reused = false
        val appTarget = LauncherRemoteAnimUtil.getRemoteAppTargets(apps)
        if (appTarget == null || clientProxy == null) {
            LogUtils.e(TAG, "Null app target or client proxy.")
            fetchCallback.onLoaded(matchedIconSurface)
            shownCallback.onResult(DEFAULT_REQ_CODE, 1, false)
            return
        }
        matchedIconSurface.scrollLeash = appTarget.appLeashForClientOpt
        LogUtils.d(TAG, "prepareToShowIconSurface:" + matchedIconSurface)
        if (matchedIconSurface.state === ClientIconState.FETCHED) {
            fetchCallback.onLoaded(matchedIconSurface)
            notifyToShowIconSurface(appTarget,
                    shownCallback, clientProxy, openAnim, matchedIconSurface)
            return
        } else if (matchedIconSurface.state === ClientIconState.PRELOADING) {
            matchedIconSurface.fetchCallback.add(fetchCallback)
            matchedIconSurface.fetchCallback.add(object : FetchCallback {
                override fun onLoaded(iconSurfaceInfo: IconSurfaceInfoWrapper) {
                    notifyToShowIconSurface(appTarget, shownCallback,
                            clientProxy, openAnim, matchedIconSurface)
                }
            })
            return
        } else if (matchedIconSurface.state === ClientIconState.NOT_INIT) {
            matchedIconSurface.fetchCallback.add(fetchCallback)
            matchedIconSurface.fetchCallback.add(object : FetchCallback {
                override fun onLoaded(iconSurfaceInfo: IconSurfaceInfoWrapper) {
                    notifyToShowIconSurface(appTarget, shownCallback,
                            clientProxy, openAnim, matchedIconSurface)
                }
            })
            // Support blur prefetch when app disable transition.
            fetchIconSurface(clientProxy, launcher, openAnim, appTarget.taskInfo, matchedIconSurface,
                IntegrationRemoteAnimUtil.disableBlurAnim(appTarget))
            return
        }

        // Other states: set up the leash with the current icon surface.
        appTarget.setupClientIconLeash(matchedIconSurface.info?.iconSurface, openAnim,
                matchedIconSurface.info?.rect,
                false).apply()
        // The leash is applied before both callbacks fire, and success is reported with the
        // wrapper's current request code.
        fetchCallback.onLoaded(matchedIconSurface)
        shownCallback.onResult(matchedIconSurface.requestCode, 1, true)
    }

    /**
     * Decides whether the client should show its icon surface. If system animations are disabled,
     * it sets up the leash and reports false without releasing. If the wrapper is already ACTIVE,
     * it sets up the leash and reports true. If the app disables the blur transition or there is
     * no surface, it reports false and releases the request on the client. Otherwise it builds a
     * leash transaction, marks the wrapper ACTIVE and sends the show request.
     */
    fun notifyToShowIconSurface(appTarget: RemoteAnimationTargetCompat, callback: IClientResult,
                                clientProxy: IBlockAnimClient?, openAnim: Boolean,
                                iconSurfaceInfoWrapper: IconSurfaceInfoWrapper) {
        LogUtils.d(TAG, "notifyToShowIconSurface. " + iconSurfaceInfoWrapper)
        val isDisableAnim: Boolean = AppLaunchAnimSpeedHandler.isSystemDisableAnimation()
        if (isDisableAnim) {
            LogUtils.d(TAG, "notifyToShowIconSurface: isSystemDisableAnimation" +
                    " no need to show iconSurface")

            appTarget.setupClientIconLeash(
                    iconSurfaceInfoWrapper.info?.iconSurface, openAnim,
                    iconSurfaceInfoWrapper.info?.rect, false
            ).apply()

            callback.onResult(iconSurfaceInfoWrapper.requestCode, 1, false)

            return
        }

        if (iconSurfaceInfoWrapper.state == ClientIconState.ACTIVE) {
            // Already active: show the icon surface directly without crop or radius.
            appTarget.setupClientIconLeash(
                    iconSurfaceInfoWrapper.info?.iconSurface, openAnim,
                    iconSurfaceInfoWrapper.info?.rect, false
            ).apply()

            callback.onResult(iconSurfaceInfoWrapper.requestCode, 1, true)
            return
        }

        // On this path the wrapper may hold DEFAULT_REQ_CODE (-1), for example after the
        // translucent shortcut in the private fetch, and that value is what gets released.
        if (IntegrationRemoteAnimUtil.disableBlurAnim(appTarget)
            || iconSurfaceInfoWrapper.info?.iconSurface == null) {
            LogUtils.d(TAG, "Ignore notify to show as app disable icon transition. "
                    + iconSurfaceInfoWrapper.info?.iconSurface)
            callback.onResult(iconSurfaceInfoWrapper.requestCode, 1, false)
            try {
                clientProxy?.releaseIconSurface(iconSurfaceInfoWrapper.requestCode)
                ClientUtil.inputEnable(clientProxy)
            } catch (e: RemoteException) {
                Log.e(TAG, "Error release icon surface", e)
            }
            return
        }

        // The true flag distinguishes this real show from the earlier branches, which all pass
        // false.
        val leashTransaction = appTarget.setupClientIconLeash(
            iconSurfaceInfoWrapper.info?.iconSurface, openAnim,
            iconSurfaceInfoWrapper.info?.rect, true
        )

        // Show leash for client.
        if (iconSurfaceInfoWrapper.info?.iconSurface?.isValid == true) {
            // The wrapper's info is re-read into a local so the smart cast to non-null holds for
            // the calls below.
            val info = iconSurfaceInfoWrapper.info
            if (info != null) {
                leashTransaction.show(info.iconSurface)
                // Crop and round item type 0 when radius animation is disabled.
                if (info.itemType == 0
                    && !AnimationFeatureHelper.getInstance().radiusAnimationEnable) {
                    // The crop is in the surface's own coordinates and uses only the rect's size;
                    // a 96x144 rect at any position crops to Rect(0, 0, 96, 144).
                    leashTransaction.setCrop(info.iconSurface, Rect(0, 0,
                        info.rect.width(), info.rect.height()))
                    if (!info.supportSmoothCorner) {
                        leashTransaction.setCornerRadius(info.iconSurface, info.radius)
                    } else {
                        // Smooth corners go through the platform wrapper around the same
                        // transaction, with the fixed 1.1f argument.
                        com.oplus.wrapper.view.SurfaceControl.Transaction(leashTransaction)
                                .setSmoothCornerRadius(info.iconSurface, info.radius, 1.1f)
                    }
                }
            }
        }

        // Marked ACTIVE before the asynchronous show runs, so a repeat call takes the ACTIVE
        // branch above and reuseActiveIconImmediately can borrow this surface.
        iconSurfaceInfoWrapper.state = ClientIconState.ACTIVE
        val confirmRunnable = Runnable {
            runShowIconSurface(iconSurfaceInfoWrapper, clientProxy, leashTransaction, callback)
        }
        // From the main thread the remote call is queued at the front of the background executor;
        // from any other thread it runs inline.
        if (ThreadUtils.isMainThread()) {
            looperExecutor.executeAtFrontOfQueueAsynchronously(confirmRunnable)
        } else {
            confirmRunnable.run()
        }
    }

    /**
     * Stores a request result obtained elsewhere in the open wrapper as FETCHED, with a fresh
     * client state and the current rotation. It then tries to borrow the close wrapper's surface.
     * showClient is set only when that reuse succeeds.
     */
    fun wrapOpenAnimIconSurface(requestResult: RequestResult?,
                                client: IBlockAnimClient?): IconSurfaceInfoWrapper {
        val openAnimIcon = getMatchedIconSfWrapper(true)
        openAnimIcon.info = requestResult?.iconSurfaceInfo
        openAnimIcon.state = ClientIconState.FETCHED
        // A null result leaves info null and the request code at DEFAULT_REQ_CODE.
        openAnimIcon.requestCode = requestResult?.requestCode?: DEFAULT_REQ_CODE
        openAnimIcon.reused = false
        openAnimIcon.showClient = null
        openAnimIcon.currentClient = null
        val context = LauncherApplication.getAppContext()
        openAnimIcon.rotation = WindowManagerProxy.INSTANCE.get(context).getRotation(context)
        if (reuseIconSurfaceIfPossible(openAnimIcon, true, client, openAnimIcon.requestCode)) {
            openAnimIcon.showClient = client
        }

        return openAnimIcon
    }

    fun getOpenAnimIconSurface(): IconSurfaceInfoWrapper {
        return getMatchedIconSfWrapper(true)
    }

    /**
     * Reuse the icon surface of the opposite animation if possible.
     */
    private fun reuseIconSurfaceIfPossible(newIconWrapper: IconSurfaceInfoWrapper,
                                           openAnim: Boolean,
                                           clientProxy: IBlockAnimClient?,
                                           newReqCode: Int = DEFAULT_REQ_CODE): Boolean {
        // The donor is always the wrapper for the other direction.
        val originIconWrapper = if (openAnim) closeAnimIconSurface else openAnimIconSurface

        LogUtils.d(TAG, "reuseIconSurfaceIfPossible, newIcon-" + newIconWrapper
                + ", oldIcon=" + originIconWrapper)
        // A donor qualifies only if it has surface info and has left NOT_INIT.
        if (originIconWrapper.info != null && originIconWrapper.state != ClientIconState.NOT_INIT) {
            val context = LauncherApplication.getAppContext()
            val rotation = WindowManagerProxy.INSTANCE.get(context).getRotation(context)
            // A rotation change since the donor was fetched invalidates it. The donor's surface is
            // released on the client it was shown on, the donor is reset, and no reuse happens.
            if (originIconWrapper.rotation != rotation) {
                try {
                    originIconWrapper.currentClient?.releaseIconSurface(originIconWrapper.requestCode)
                } catch (e: RemoteException) {
                    Log.e(TAG, "Error release icon surface", e)
                }
                originIconWrapper.reset()
                return false
            }
            // The key-code match needs info on the new wrapper too. A prefetch that has not
            // returned yet has none, so it can only use the branch below.
            if (newIconWrapper.info != null && originIconWrapper.info!!.keyCode
                                                == newIconWrapper.info!!.keyCode) {
                LogUtils.d(TAG, "Reuse icon surface as key code match")
                newIconWrapper.reuse(originIconWrapper, clientProxy, openAnim, newReqCode)
                return true
            } else if (originIconWrapper.openAnim && !newIconWrapper.openAnim) {
                LogUtils.d(TAG, "Reuse icon surface for close anim as exists opeing anim")
                newIconWrapper.reuse(originIconWrapper, clientProxy, openAnim, newReqCode)
                return true
            }
            return false
        }

        return false
    }

    /**
     * Reuse a previous active icon surface for the matched animation.
     */
    fun reuseActiveIconImmediately(openAnim: Boolean,
                                   oldIconWrapper: IconSurfaceInfoWrapper?,
                                   newClient: IBlockAnimClient?,
                                   scrollLeash: SurfaceControl?,
                                   newReqCode: Int = DEFAULT_REQ_CODE): IconSurfaceInfoWrapper? {
        // Hands a surface that is still ACTIVE in oldIconWrapper to the wrapper for openAnim,
        // together with the new scroll leash. It returns null when there is no info or the old
        // wrapper is not ACTIVE.
        LogUtils.d(TAG, "getReusedIconSurfaceIfExist, openAnim="
                + openAnim + ", oldIconWrapper=" + oldIconWrapper)
        if (oldIconWrapper?.info != null &&
                oldIconWrapper.state == ClientIconState.ACTIVE) {
            val iconSurfaceWrapper = getMatchedIconSfWrapper(openAnim)
            iconSurfaceWrapper.scrollLeash = scrollLeash
            iconSurfaceWrapper.reuse(oldIconWrapper, newClient, openAnim, newReqCode)
            return iconSurfaceWrapper
        }
        return null
    }

    fun setIconLeashAlpha(transactionApplier: SurfaceTransactionApplier?,
                          toAlpha: Float, iconLeash: SurfaceControl?) {
        // A null or released leash is ignored, so no transaction is scheduled.
        if (iconLeash == null || !iconLeash.isValid) {
            LogUtils.e(TAG, "Cannot set leash alpha as invalid leash.")
            return
        }

        LogUtils.d(TAG, "setIconLeashAlpha: " + toAlpha + ", iconLeash="
            + iconLeash + ", " + (transactionApplier != null))
        val surfaceParams = SurfaceTransaction()
        surfaceParams.forSurface(iconLeash).setAlpha(toAlpha)
        // With a null applier the alpha is only logged and never applied.
        transactionApplier?.scheduleApply(surfaceParams)
    }

    /**
     * Asks the client that showed the surface to hide it. It returns true only when a hide
     * transaction was actually sent, or when that remote call failed. onHideComplete receives true
     * on every path, including the early returns. The wrapper is reset on most paths, but not when
     * the info itself is null.
     */
    fun notifyToHideIconSurface(iconSurfaceInfo: IconSurfaceInfoWrapper?,
                              openAnim: Boolean, clientProxy: IBlockAnimClient?,
                              onHideComplete: Consumer<Boolean>?): Boolean {
        if (clientProxy == null) {
            LogUtils.e(TAG, "Cannot notify to hide ic as null client proxy.")
            iconSurfaceInfo?.reset()
            onHideComplete?.accept(true)
            return false
        } else if (iconSurfaceInfo == null) {
            LogUtils.e(TAG, "Cannot notify to hide ic as null icon surface info")
            onHideComplete?.accept(true)
            return false
        }

        // A reused wrapper is only reset here: it sends no hide to any client.
        if (iconSurfaceInfo.reused) {
            LogUtils.d(TAG, "Cannot notify to hide ic as has been reused.")
            iconSurfaceInfo.reset(false)
            onHideComplete?.accept(true)
            return false
        }

        val iconSurface = iconSurfaceInfo.info?.iconSurface
        if (iconSurface == null || !iconSurface.isValid) {
            LogUtils.e(TAG, "Cannot notify to hide ic as invalid " +
                    "or null icon surface, " + (iconSurface == null))
            iconSurfaceInfo.reset(false)
            onHideComplete?.accept(true)
            return false
        }

        // The request code is read before the reset at the end clears the wrapper.
        val reqCode = iconSurfaceInfo.requestCode
        LogUtils.d(TAG, "notifyToHideIconSurface. info=" + iconSurfaceInfo)
        val timeoutRunnable = Runnable { runHideTimeoutFallback(onHideComplete) }
        // If the client does not answer within HIDE_TIMEOUT_MS (200 ms), the fallback completes
        // the hide on the main looper.
        mHandler.postDelayed(timeoutRunnable, HIDE_TIMEOUT_MS)

        // Complete on the client result or on time out.
        val hideCallback = object : AbsClientResult() {
            override fun onResult(code: Int, type: Int, success: Boolean) {
                LogUtils.d(TAG, "notifyToHideIconSurface result=" + success
                        + ", reqCode=" + code + ", type=" + type)
                mHandler.removeCallbacks(timeoutRunnable)
                onHideComplete?.accept(true)
            }
        }

        // Hide and detach the icon surface.
        val hideTransaction = SurfaceControl.Transaction()
            .setAlpha(iconSurface, 0.0f)
            .hide(iconSurface)
            .reparent(iconSurface, null)
        // The hide goes to currentClient, which runShowIconSurface set when the surface was shown,
        // and not to clientProxy.
        if (iconSurfaceInfo.currentClient != null) {
            try {
                // A CPU boost is raised around the remote call and always cleared in the finally
                // block.
                LauncherBooster.getCpu().setAsyncUx(1)
                iconSurfaceInfo.currentClient?.hideIconSurface(reqCode,
                    hideTransaction, hideCallback, true)
            } catch (e: DeadObjectException) {
                // A failed remote call cancels the timeout and completes at once, so the fallback
                // does not fire for it.
                mHandler.removeCallbacks(timeoutRunnable)
                LogUtils.e(TAG, "The peer is dead", e)
                onHideComplete?.accept(true)
            } catch (e: RemoteException) {
                mHandler.removeCallbacks(timeoutRunnable)
                LogUtils.e(TAG, "A remote exception occurred", e)
                onHideComplete?.accept(true)
            } finally {
                LauncherBooster.getCpu().setAsyncUx(0)
            }
        } else {
            LogUtils.w(TAG, "currentClient is null")
            mHandler.removeCallbacks(timeoutRunnable)
            onHideComplete?.accept(true)
        }
        // The wrapper is reset right after sending, without waiting for the client's result.
        iconSurfaceInfo.reset()
        return true
    }

    /**
     * Starts fetching ahead of an animation. The wrapper is set to PRELOADING first so that later
     * fetch or fetch-and-show calls queue their callbacks instead of starting a second fetch.
     */
    fun prefetchIconSurface(client: IBlockAnimClient?, launcher: Launcher?,
                            openAnim: Boolean, oriTaskInfo: ActivityManager.RunningTaskInfo?) {
        LogUtils.d(TAG, "prefetchIconSurface, open=" + openAnim + ", taskId="
                + oriTaskInfo?.taskId + ", act=" + oriTaskInfo?.baseActivity)
        if (client == null) {
            LogUtils.d(TAG, "Null client proxy found.")
            return
        }
        val monitor = getMatchedIconSfWrapper(openAnim)
        monitor.state = ClientIconState.PRELOADING
        fetchIconSurface(client, launcher,
                openAnim, oriTaskInfo, monitor)
    }

    /**
     * Fetch icon surface from the client with a time out limit.
     */
    private fun fetchIconSurface(clientProxy: IBlockAnimClient, launcher: Launcher?,
                                 openAnim: Boolean,
                                 oriTaskInfo: ActivityManager.RunningTaskInfo?,
                                 iconSurfaceInfo: IconSurfaceInfoWrapper,
                                 isTranslucent : Boolean = false) {
        // Try to reuse an existing icon surface if possible.
        if (reuseIconSurfaceIfPossible(iconSurfaceInfo, openAnim, clientProxy)) {
            // A successful reuse fills the wrapper from the donor, so no remote request or timeout
            // is set up.
            LogUtils.d(TAG, "Success to reuse, need not to fetch")
            return
        }

        // The translucent shortcut leaves info untouched and the code at DEFAULT_REQ_CODE, so a
        // later show sees no fresh surface from this fetch.
        if (isTranslucent) {
            LogUtils.d(TAG, "Don't need to fetch icon surface as translucent app.")
            iconSurfaceInfo.requestCode = DEFAULT_REQ_CODE
            iconSurfaceInfo.state = ClientIconState.FETCHED
            return
        }

        // Fetch icon surface from client side.
        LogUtils.d(TAG, "fetchIconSurface")
        // Without a launcher or drag layer the client is asked for a 0x0 transition.
        val dragLayer = launcher?.dragLayer
        val width = dragLayer?.width ?: 0
        val height = dragLayer?.height ?: 0
        val context = LauncherApplication.getAppContext()
        // Rotation is captured now and stored with the result, so a later reuse check can tell
        // whether the screen turned.
        val rotation = WindowManagerProxy.INSTANCE.get(context).getRotation(context)
        // Shared between the fetch and the timeout. Whichever calls compareAndSet first writes the
        // wrapper, and the other then does nothing.
        val isCompleted = AtomicBoolean(false)
        val timeoutRunnable = Runnable {
            runFetchTimeoutFallback(isCompleted, iconSurfaceInfo, rotation)
        }
        val fetchRunnable = Runnable {
            runFetchIconSurface(
                clientProxy, oriTaskInfo,
                width, height, isCompleted, this,
                timeoutRunnable, iconSurfaceInfo, rotation)
        }
        // The timeout is posted before the fetch starts, so even a fetch that runs inline on this
        // thread is covered by it.
        mHandler.postDelayed(timeoutRunnable, FETCH_ICON_SURFACE_TIMEOUT_MS)
        if (ThreadUtils.isMainThread()) {
            looperExecutor.executeAtFrontOfQueueAsynchronously(fetchRunnable)
        } else {
            fetchRunnable.run()
        }
    }

    private fun getMatchedIconSfWrapper(openAnim: Boolean): IconSurfaceInfoWrapper {
        return if (openAnim) openAnimIconSurface else closeAnimIconSurface
    }

    /**
     * Resets both directions, so the next fetch for either one starts from the state the reset
     * leaves.
     */
    fun clearIconSurfaceWrapper() {
        LogUtils.d(TAG, "clearIconSurfaceWrapper.")
        openAnimIconSurface.reset(true)
        closeAnimIconSurface.reset(true)
    }

    companion object {
        private const val TAG = "ClientIconSurfaceHelper"
        const val DEFAULT_REQ_CODE = -1
        private const val MAX_CODE = 10000
        /**
         * After 3000 ms with no reply, the wrapper goes to ERROR. A reply arriving at 3500 ms
         * loses the compareAndSet and is discarded.
         */
        private const val FETCH_ICON_SURFACE_TIMEOUT_MS = 3000L
        private const val HIDE_TIMEOUT_MS = 200L

        /**
         * Records the client as both showClient and currentClient before the remote call, which
         * makes notifyToHideIconSurface and the rotation-based release target this client. Any
         * exception from the call is logged.
         */
        private fun runShowIconSurface(iconSurfaceInfoWrapper: IconSurfaceInfoWrapper,
                                       client: IBlockAnimClient?,
                                       transaction: SurfaceControl.Transaction,
                                       callback: IClientResult) {
            LogUtils.d(TAG, "Execute show icon surface runnable.")
            iconSurfaceInfoWrapper.showClient = client
            iconSurfaceInfoWrapper.currentClient = client
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "notifyToShowIconSurface")
            try {
                client?.showIconSurface(iconSurfaceInfoWrapper.requestCode,
                    transaction, iconSurfaceInfoWrapper.scrollLeash, callback)
            } catch (e: Exception) {
                Log.e(TAG, "Error occur while show icon surface", e)
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }

        private fun runFetchIconSurface(client: IBlockAnimClient,
                                        info: ActivityManager.RunningTaskInfo?,
                                        width: Int, height: Int,
                                        isCompleted: AtomicBoolean,
                                        helper: ClientIconSurfaceHelper,
                                        timeoutRunnable: Runnable,
                                        targetWrapper: IconSurfaceInfoWrapper,
                                        rotation: Int) {
            try{
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "fetchIconSurface")
                // The result is used directly, so this call blocks the thread until the client
                // replies; that is why callers move it off the main thread.
                val result = client.requestIconSurface(TransitionInfo(
                    info, width, height))
                // The wrapper is written only if the timeout has not already claimed it, and the
                // pending timeout is cancelled.
                if (isCompleted.compareAndSet(false, true)) {
                    helper.mHandler.removeCallbacks(timeoutRunnable)
                    LogUtils.d(TAG, "Fetch icon surface result:#" + result.requestCode)
                    targetWrapper.requestCode = result.requestCode
                    targetWrapper.info = result.iconSurfaceInfo
                    targetWrapper.state = ClientIconState.FETCHED
                    targetWrapper.rotation = rotation
                }
            } catch (e: RemoteException) {
                // A remote failure marks ERROR but keeps the previous info and request code,
                // unlike the timeout path, which clears both.
                if (isCompleted.compareAndSet(false, true)) {
                    helper.mHandler.removeCallbacks(timeoutRunnable)
                    targetWrapper.state = ClientIconState.ERROR
                    Log.e(TAG, "Error occur while request icon surface.", e)
                }
            } finally {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }

        private fun runFetchTimeoutFallback(isCompleted: AtomicBoolean,
                                            targetWrapper: IconSurfaceInfoWrapper,
                                            rotation: Int) {
            // Timeout path: clears info, resets the request code to DEFAULT_REQ_CODE and marks
            // ERROR, unless the fetch finished first.
            if (isCompleted.compareAndSet(false, true)) {
                LogUtils.w(TAG, "fetchIconSurface timeout after " + FETCH_ICON_SURFACE_TIMEOUT_MS
                        + "ms")
                targetWrapper.requestCode = DEFAULT_REQ_CODE
                targetWrapper.info = null
                targetWrapper.state = ClientIconState.ERROR
                targetWrapper.rotation = rotation
            }
        }

        /**
         * Completes the hide as if it had succeeded, so callers waiting on onHideComplete continue
         * even if the client never answers.
         */
        private fun runHideTimeoutFallback(onHideComplete: Consumer<Boolean>?) {
            LogUtils.w(TAG, "Fallback: Hide timeout")
            onHideComplete?.accept(true)
        }
    }
}
