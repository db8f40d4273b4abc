/*
 * Runs the swipe-up-to-home window animation whose end target is an icon surface supplied by a
 * remote client. start() posts a timeout, asks the client icon surface helper to fetch the icon
 * for the current app targets, and tells listeners the animation started. When the icon arrives,
 * the timeout is removed, and on the main thread the surface is shown and a spring animation
 * toward it is built and started. If the timeout fires first, the shared ended flag is set and
 * listeners get an end callback. Once ended is set by the timeout, cancel() or end(), later calls
 * return early and a late icon surface is released instead of shown.
 */
package com.oplus.quickstep.integration

import android.animation.Animator
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.common.debug.DebugLog
import com.android.common.util.AnimationLogHelper
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LogAppendHelper
import com.android.common.util.LogMessageBuilder
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.anim.light.Utils
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.animation.ActualEndAnimListener
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RotationConversion
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil
import logging.DebugLogHelper
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lastRunningAnimRecord lets this animation continue from an earlier one, and homeAnim is
 * passed through to the window animation builder.
 */
class GestureToClientHomeAnimWrapper(
    val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    val startProgress: Float,
    val velocityPxPerMs: PointF,
    private val lastRunningAnimRecord: AnimationRecord?,
    reusedIconSfInfo: IconSurfaceInfoWrapper?,
    val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
    private val launcher: BaseQuickstepLauncher?,
    private val homeAnim: AnimatorPlaybackController,
    private val clientProxy: IBlockAnimClient,
    private val targets: RemoteAnimationTargets,
    private val dp: DeviceProfile
) {
    /**
     * Built once at construction. The cast throws ClassCastException if the factory returns any
     * other record type.
     */
    val animRecord: ClientAnimationRecord =
        homeAnimationFactory.createToHomeAnimRecord(
            targets,
            lastRunningAnimRecord,
            true,
            true,
            reusedIconSfInfo
        ) as ClientAnimationRecord
    /**
     * First set in init by connecting to the previous animation, then replaced by
     * createWindowAnimToClientHome. It may stay null, so every use checks it first.
     */
    var rectFSpringAnim: CustomRectFSpringAnim? = null
        private set
    /**
     * Set by the timeout, cancel() and end(), and never reset. It gates icon surface handling and
     * provides the value of isRunning.
     */
    private val ended: AtomicBoolean = AtomicBoolean(false)
    private val mAnimListeners: MutableList<AnimationSuccessListener> =
        ArrayList<AnimationSuccessListener>()
    /**
     * Bound to the main looper, so the timeout message is handled on the main thread through
     * handleMessage.
     */
    private val mainHandler: Handler =
        Handler(Looper.getMainLooper(), Handler.Callback { msg: Message? -> handleMessage(msg) })

    /**
     * Connects to the last record's running spring animation, starting from the icon rect of that
     * record's icon info. The info is null when the last record is not a ClientAnimationRecord.
     * Rotation converts to portrait only when the handler has a task view opening animation.
     */
    init {
        rectFSpringAnim = animRecord.tryConnectExistingAnim(
            lastRunningAnimRecord,
            IntegrationRemoteAnimUtil.getIconRectF(
                (lastRunningAnimRecord as? ClientAnimationRecord)?.iconSurfaceInfo?.info,
                dp
            ),
            0f,
            null,
            if (swipeUpHandler.hasTaskViewOpeningAnim) RotationConversion.TO_PORTRAIT else RotationConversion.NONE
        )
    }

    /**
     * Each call* helper passes a null Animator, because these notifications stand for the whole
     * wrapper rather than one animator.
     */
    private fun callOnAnimActualEnd() {
        for (animationSuccessListener in mAnimListeners) {
            if (animationSuccessListener == null) {
                continue
            }
            animationSuccessListener.onAnimActualEnd(null)
        }
    }

    private fun callOnAnimCancel() {
        for (animationSuccessListener in mAnimListeners) {
            if (animationSuccessListener == null) {
                continue
            }
            animationSuccessListener.onAnimationCancel(null)
        }
    }

    private fun callOnAnimEnd() {
        for (animationSuccessListener in mAnimListeners) {
            if (animationSuccessListener == null) {
                continue
            }
            animationSuccessListener.onAnimationEnd(null)
        }
    }

    private fun callOnAnimStart() {
        for (animationSuccessListener in mAnimListeners) {
            if (animationSuccessListener == null) {
                continue
            }
            animationSuccessListener.onAnimationStart(null)
        }
    }

    /**
     * Sets ended before notifying, so an icon that arrives after the timeout is released rather
     * than shown. Listeners get only an end callback here, with no cancel.
     */
    private fun failedToFetchIcon() {
        ended.set(true)
        LogUtils.e(
            TAG,
            "Fail to fetch icon from other app."
        )
        callOnAnimEnd()
    }

    /**
     * Returning true for every non-null message stops the Handler's own handleMessage from
     * running. Only MESSAGE_TIME_OUT triggers any action.
     */
    private fun handleMessage(msg: Message?): Boolean {
        if (msg == null) {
            return false
        }
        val what: Int = msg.what
        if (what == MESSAGE_TIME_OUT) {
            failedToFetchIcon()
        }
        return true
    }

    /**
     * When already ended, the surface is released by request code on a background executor, with
     * errors only logged, and the wrapper is reset right away. Otherwise the helper is asked to
     * show the surface for the remote app targets, and its result is only logged. When there are
     * no remote app targets, nothing happens.
     */
    private fun showIconSurfaceIfNeeded(iconSurfaceInfo: IconSurfaceInfoWrapper) {
        LogUtils.d(TAG, "showIconSurfaceIfNeeded, ended=$ended")
        if (ended.get()) {
            OplusExecutors.UX_TASK_EXECUTOR.execute(Runnable {
                try {
                    if (clientProxy != null) {
                        clientProxy.releaseIconSurface(iconSurfaceInfo.requestCode)
                    }
                } catch (e: Throwable) {
                    DebugLog.logThrowable("releaseIconSurface fail, cause: ", TAG, e)
                }
            })
            iconSurfaceInfo.reset()
            return
        }
        val nonClosingUnfilteredApps =
            targets.unfilteredApps
        val remoteAppTargets =
            LauncherRemoteAnimUtil.getRemoteAppTargets(nonClosingUnfilteredApps)
        if (remoteAppTargets != null) {
            val absClientResult: AbsClientResult =
                object : AbsClientResult() {
                    override fun onResult(requestCode: Int, type: Int, result: Boolean) {
                        LogAppendHelper.appendAndLog(
                            LogMessageBuilder.build(
                                "Gesture to client home. show icon surface result=",
                                ", reqCode=",
                                ", type=",
                                requestCode,
                                result
                            ),
                            type,
                            TAG
                        )
                    }
                }
            IntegrationRemoteAnimManager.get()
                .clientIconSfHelper
                .notifyToShowIconSurface(
                    remoteAppTargets,
                    absClientResult,
                    clientProxy,
                    false,
                    iconSurfaceInfo
                )
        }
    }

    /**
     * Runs on the main thread, either after the icon is fetched or in the panoramic fallback with
     * no icon. It returns without doing anything if the timeout, cancel() or end() already ran.
     */
    private fun successToFetchIcon() {
        val isDisableReturnToViewPosition =
            homeAnimationFactory.isDisableReturnToViewPosition()
        LogUtils.d(
            TAG, "successToFetchIcon, ended=" + ended
                    + ", isDisableReturnToViewPosition:" + isDisableReturnToViewPosition
        )
        if (ended.get()) {
            LogUtils.e(TAG, "Abandon as invalidate state.")
            return
        }
        val iconSurfaceInfo = animRecord.iconSurfaceInfo
        // Retargets the connected animation to the fetched icon's rect before it is handed to the
        // new window animation.
        if (rectFSpringAnim != null) {
            rectFSpringAnim!!.setEndTargetRectF(
                IntegrationRemoteAnimUtil.getIconRectF(
                    iconSurfaceInfo?.info,
                    dp
                )
            )
        }
        animRecord.iconSurfaceInfo = iconSurfaceInfo
        IntegrationRemoteAnimManager.get().setClientInputConsumerEnable(true)
        // The current spring animation is passed in, so the builder can continue from it. The
        // result replaces the field.
        rectFSpringAnim =
            swipeUpHandler.createWindowAnimToClientHome(
                startProgress,
                velocityPxPerMs,
                homeAnimationFactory,
                iconSurfaceInfo,
                homeAnim,
                rectFSpringAnim,
                animRecord
            )
        if (rectFSpringAnim != null) {
            rectFSpringAnim!!.setAnimationId(animRecord.animationId)
        }
        // When returning to the view position is disabled, the end rect is recomputed from null
        // icon info instead of the fetched icon.
        if (homeAnimationFactory.isDisableReturnToViewPosition()) {
            if (rectFSpringAnim != null) {
                rectFSpringAnim!!.setEndTargetRectF(
                    IntegrationRemoteAnimUtil.getIconRectF(
                        null,
                        dp
                    )
                )
            }
        }
        IntegrationRemoteAnimUtil.buildAnimPendingEnd(
            rectFSpringAnim,
            animRecord,
            false,
            clientProxy
        )
        if (rectFSpringAnim != null) {
            // Trace begin and end, and the freeze frame true and false calls behind the tablet
            // feature check, are paired across onAnimationStart and onAnimActualEnd. On actual
            // end, the async flag set below is cleared and the manager's gestureToClientAnimRecord
            // is dropped.
            rectFSpringAnim!!.addAnimatorListener(object : ActualEndAnimListener() {
                override fun onAnimActualEnd(animator: Animator?) {
                    if (AppFeatureUtils.isLightOSTablet()) {
                        swipeUpHandler.updateAnimationFreezeFrame(false)
                    }
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_CLIENT_HOME)
                    AnimationLogHelper.log(
                        "#",
                        getAnimationId(),
                        " gesture to client home anim actual end",
                        "GestureToClientHomeAnimWrapper"
                    )
                    swipeUpHandler.remoteTargetHandles?.get(0)?.transformParams?.applier
                        ?.setAsyncAnimStarted(false)
                    callOnAnimActualEnd()
                    IntegrationRemoteAnimManager.get().gestureToClientAnimRecord = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    AnimationLogHelper.log(
                        "#",
                        getAnimationId(),
                        " to client home anim canceled.",
                        "GestureToClientHomeAnimWrapper"
                    )
                    callOnAnimCancel()
                }

                override fun onAnimationEnd(animation: Animator) {
                    AnimationLogHelper.log(
                        "#",
                        getAnimationId(),
                        " to client home anim end",
                        "GestureToClientHomeAnimWrapper"
                    )
                    callOnAnimEnd()
                }

                override fun onAnimationStart(animation: Animator?) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_CLIENT_HOME)
                    if (AppFeatureUtils.isLightOSTablet()) {
                        swipeUpHandler.updateAnimationFreezeFrame(true)
                    }
                    AnimationLogHelper.log(
                        "#",
                        getAnimationId(),
                        " to client home anim start.",
                        "GestureToClientHomeAnimWrapper"
                    )
                }
            })
        }
        // Marked before start() and cleared again in onAnimActualEnd.
        if (OplusBaseAppTransitionHelper.supportAsyncTransition()) {
            swipeUpHandler.remoteTargetHandles?.get(0)?.transformParams?.applier
                ?.setAsyncAnimStarted(true)
        }
        if (rectFSpringAnim != null) {
            rectFSpringAnim!!.start()
        }
    }

    /**
     * Each listener is stamped with the record's animation id. Only listeners added before start()
     * receive its synchronous onAnimationStart. Adding the same listener twice notifies it twice.
     */
    fun addAnimatorListener(listener: AnimationSuccessListener) {
        listener.setAnimationId(animRecord.animationId)
        mAnimListeners.add(listener)
    }

    /**
     * Calls after the first do nothing. With no running spring animation, listeners get cancel and
     * then end directly. Otherwise the animation is cancelled and its listener forwards the
     * callbacks.
     */
    fun cancel() {
        LogUtils.d(
            TAG,
            "Cancel called, ended=$ended"
        )
        if (ended.get()) {
            return
        }
        ended.set(true)
        if (!(rectFSpringAnim != null && rectFSpringAnim!!.isRunning())) {
            callOnAnimCancel()
            callOnAnimEnd()
            return
        }
        if (rectFSpringAnim != null) {
            rectFSpringAnim!!.cancel()
        }
    }

    /**
     * Mirrors cancel(), but skips the running animation to its end and reports only an end.
     */
    fun end() {
        LogUtils.d(
            TAG,
            "End called, ended=$ended"
        )
        if (ended.get()) {
            return
        }
        ended.set(true)
        if (!(rectFSpringAnim != null && rectFSpringAnim!!.isRunning())) {
            callOnAnimEnd()
            return
        }
        if (rectFSpringAnim != null) {
            rectFSpringAnim!!.skipToEnd()
        }
    }

    /**
     * Reflects only the ended flag, not whether rectFSpringAnim is running.
     */
    val isRunning: Boolean
        get() = !ended.get()

    /**
     * The timeout is posted before the fetch begins, so an early onLoaded can still remove it.
     * With a 20 ms delay, an icon that has not loaded by then leads to failedToFetchIcon and an
     * onAnimationEnd.
     */
    fun start() {
        DebugLogHelper.log(
            "Start. apps:",
            Utils.getRemoteTargetsString(targets.unfilteredApps),
            TAG
        )
        // Falls back to ending the animation if the icon is not fetched in time.
        mainHandler.sendEmptyMessageDelayed(MESSAGE_TIME_OUT, FETCH_ICON_TIME_OUT)
        val fetchCallback: FetchCallback =
            object : FetchCallback {
                // Stores the surface, and the key code or -1 when the info is null. It then posts
                // to the front of the main queue, so showing the surface and starting the
                // animation run before other queued work, in that order.
                override fun onLoaded(iconSurfaceInfo: IconSurfaceInfoWrapper) {
                    LogUtils.i(
                        TAG,
                        "Gesture to client home. fetched icon surface $iconSurfaceInfo"
                    )
                    mainHandler.removeMessages(MESSAGE_TIME_OUT)
                    animRecord.iconSurfaceInfo = iconSurfaceInfo
                    animRecord.setKeyCodeId((iconSurfaceInfo.info)?.keyCode ?: -1)
                    Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(Runnable {
                        showIconSurfaceIfNeeded(iconSurfaceInfo)
                        successToFetchIcon()
                    })
                }
            }
        val nonClosingUnfilteredApps =
            targets.unfilteredApps
        // With no remote app targets but a non-empty panoramicApps list, the fetch is skipped and
        // the animation starts without an icon. If both are absent, nothing is fetched and the
        // timeout alone ends the wrapper.
        if (LauncherRemoteAnimUtil.getRemoteAppTargets(nonClosingUnfilteredApps) == null) {
            if (targets.panoramicApps != null
                && targets.panoramicApps!!.size != 0
            ) {
                LogUtils.e(
                    TAG,
                    "Null app target or client proxy. but panoramicApps is not null or empty"
                )
                mainHandler.removeMessages(MESSAGE_TIME_OUT)
                animRecord.iconSurfaceInfo = null
                animRecord.setKeyCodeId(-1)
                Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(Runnable {
                    successToFetchIcon()
                })
            }
        } else {
            IntegrationRemoteAnimManager.get()
                .clientIconSfHelper
                .fetchIconSurface(
                    clientProxy,
                    launcher,
                    false,
                    nonClosingUnfilteredApps,
                    fetchCallback
                )
        }
        // Fires synchronously in every branch, before any icon arrives. The spring animation's own
        // onAnimationStart does not notify listeners again.
        callOnAnimStart()
    }

    companion object {
        private const val TAG = "GestureToClientHomeAnimWrapper"

        /**
         * In milliseconds, because sendEmptyMessageDelayed takes a delay in ms.
         */
        private const val FETCH_ICON_TIME_OUT = 20L
        /**
         * The only message code handleMessage acts on.
         */
        private const val MESSAGE_TIME_OUT = 201
    }
}
