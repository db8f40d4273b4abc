/*
 * Wraps a remote-transition finish callback so that finishing can go through the panoramic path
 * instead. Callers first record panoramic apps through initPanoramicApps and may set the
 * resident-remote mini flag through the two check methods. finish then asks
 * finishPanoramicTransition to hand everything to PanoramicReflectUtil, and calls the plain
 * callback only if that path is skipped or throws. clearPanoramicFlag forces the plain path. The
 * transition id and click-split flag are read once from info at construction.
 */
package com.oplus.systemui.shared.system

import android.os.Bundle
import android.util.Log
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import android.window.WindowContainerTransaction
import com.android.common.config.AnimDebugLogger
import com.android.common.config.ConfigLogUtils
import com.android.common.debug.DebugLog2
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.panoramic.PanoramicAppInfo
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.oplus.systemui.shared.panoramic.PanoramicTransitionHelper

class RemoteAnimFinishCbCompat(
    private val finishCallback: IRemoteTransitionFinishedCallback?,
    val info: TransitionInfo?,
    private val scene: RemoteScene,
    private val launchExtras: Bundle?
) {

    companion object {
        private const val TAG = "RemoteAnimFinishCbCompat"
    }

    /**
     * Only ever set to true, never reset; once it is set, the panoramic path uses enter state 5
     * whatever the scene.
     */
    private var mIsNeedToMiniWithResidentRemote = false

    private var transitionId = -1

    val panoramicAppList = mutableListOf<PanoramicAppInfo>()

    private var finishPanoramicTransition = true
    private var isFromClickSplit = false

    init {
        transitionId = RemoteAnimationUtil.getRemoteTransitionId(info)
        isFromClickSplit = RemoteAnimInflectUtil.getFlexibleWindowForRecentTasks(info)
        if (LogUtils.isLoggableInfo()) {
            val sb = AnimDebugLogger.buildMessage(
                "#",
                " init. finishPanoramicTransitionFlag: ",
                ", #scene=",
                transitionId,
                finishPanoramicTransition
            )
            sb.append(scene)
            sb.append(", isFromClickSplit=")
            sb.append(isFromClickSplit)
            sb.append(", finishCb:")
            sb.append(finishCallback?.hashCode())
            LogUtils.i(TAG, sb.toString())
        }
    }

    private fun finishPanoramicTransition(
        wct: WindowContainerTransaction?,
        finishT: SurfaceControl.Transaction?
    ): Boolean {
        // Skipped when clearPanoramicFlag was called or no panoramic apps were recorded; returning
        // false lets finish use the plain callback.
        if (finishPanoramicTransition && panoramicAppList.isNotEmpty()) {
            // For example, a click-split transition uses 5 even if its scene would map to another
            // state; otherwise the state comes from the scene and the launch extras.
            val openResidentToMini = if (isFromClickSplit || mIsNeedToMiniWithResidentRemote) {
                5
            } else {
                RemoteAnimSceneUtil.getEnterStateByScene(scene, launchExtras)
            }
            try {
                PanoramicReflectUtil.finishRemoteTransition(
                    openResidentToMini,
                    PanoramicReflectUtil.getFlexibleAppTasks(
                        panoramicAppList,
                        openResidentToMini
                    ),
                    PanoramicReflectUtil.getFlexibleAppTaskRotateRadianMap(
                        panoramicAppList,
                        openResidentToMini
                    ),
                    finishCallback,
                    wct,
                    finishT,
                    Bundle()
                )
                // True means the finish callback was handed to the panoramic path, so finish must
                // not call it again.
                return true
            } catch (th: Throwable) {
                DebugLog2.logError("Failed to finish Panoramic RemoteTransition. ", TAG, th)
                return false
            }
        }
        return false
    }

    fun checkIsOpenFullScreenWithResidentRemote(
        unfilterTargets: Array<RemoteAnimationTargetCompat>,
        panoramicApps: Array<RemoteAnimationTargetCompat>
    ) {
        if (scene != RemoteScene.RESIDENT_REMOTE_TRANSITION) {
            return
        }
        // Example: panoramic targets that are all closing, with unfiltered targets [closing,
        // opening], set the flag given V3 support; any opening panoramic target returns before the
        // unfiltered ones are checked.
        var hasOpeningTarget = false
        val length = panoramicApps.size
        var i = 0
        while (i < length) {
            if (panoramicApps[i].mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                return
            }
            i++
        }
        val length2 = unfilterTargets.size
        var targetIndex = 0
        while (true) {
            if (targetIndex >= length2) {
                break
            } else if (unfilterTargets[targetIndex].mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                hasOpeningTarget = true
                break
            } else {
                targetIndex++
            }
        }
        if (PanoramicReflectUtil.supportPanoramicV3() && hasOpeningTarget) {
            mIsNeedToMiniWithResidentRemote = true
        }
    }

    /**
     * The return value ignores V3 support; only the setting of the mini flag depends on it.
     */
    fun checkIsResidentRemoteWithFullScreen(): Boolean {
        val residentRemoteWithFullScreen = scene == RemoteScene.RESIDENT_REMOTE_TRANSITION &&
                RemoteAnimInflectUtil.getResidentRemoteWithFullScreen(info)
        if (PanoramicReflectUtil.supportPanoramicV3() && residentRemoteWithFullScreen) {
            mIsNeedToMiniWithResidentRemote = true
        }
        return residentRemoteWithFullScreen
    }

    fun clearPanoramicFlag() {
        // After this, finish always uses the plain callback, even with panoramic apps recorded.
        finishPanoramicTransition = false
    }

    fun existFinishCallback(): Boolean {
        return finishCallback != null
    }

    /**
     * With a null callback and the panoramic path skipped, nothing is notified. Errors from the
     * callback are logged, not rethrown.
     */
    fun finish(wct: WindowContainerTransaction?, finishT: SurfaceControl.Transaction?) {
        Log.i(
            TAG,
            "Remote finish call #" + transitionId + " scene=" + scene + ". finishCallback:" + finishCallback?.hashCode()
        )
        try {
            if (!finishPanoramicTransition(wct, finishT)) {
                finishCallback?.onTransitionFinished(wct, finishT)
            }
        } catch (th: Throwable) {
            Log.e(TAG, "onTransitionFinished occur error. $th")
        }
    }

    /**
     * An empty array keeps any earlier list and does not signal transition start; otherwise the
     * list is replaced by each target's info in order.
     */
    fun initPanoramicApps(panoramicTargets: Array<RemoteAnimationTargetCompat>) {
        ConfigLogUtils.logCount(
            panoramicTargets.size,
            "initPanoramicApps. target size: ",
            TAG
        )
        if (panoramicTargets.isEmpty()) {
            return
        }
        PanoramicTransitionHelper.onTransitionStart()
        panoramicAppList.clear()
        for (target in panoramicTargets) {
            panoramicAppList.add(target.panoramicAppInfo)
        }
    }

    /**
     * Unlike the array overload, this does not call PanoramicTransitionHelper.onTransitionStart;
     * an empty input likewise keeps the existing list.
     */
    fun initPanoramicApps(panoramicAppInfoList: MutableList<PanoramicAppInfo>) {
        LogUtils.d(TAG, "initPanoramicApps. panoramicAppInfoList size: ${panoramicAppInfoList.size}")
        if (panoramicAppInfoList.isEmpty()) {
            return
        }
        panoramicAppList.clear()
        panoramicAppList.addAll(panoramicAppInfoList)
    }
}
