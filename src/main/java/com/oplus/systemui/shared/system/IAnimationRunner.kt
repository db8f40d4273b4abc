/*
 * Defines the contract an animation runner offers to the shell for remote transitions:
 * interruption checks, reverse-to-open hand-off, pre-started multi-open animations, app leash
 * bookkeeping and recents or back-gesture queries. Callers pass transition info, surface
 * transactions, break parameters and finish callbacks in, and get back booleans, runnables or ids.
 * Abstract members must be implemented by every runner. Members with bodies give defaults: no-op
 * setters, false for capability checks, null runnables and break params, and View.NO_ID for ids. A
 * runner therefore only overrides the optional features it supports.
 */
package com.oplus.systemui.shared.system

import android.os.IBinder
import android.util.ArrayMap
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.view.View
import android.window.TransitionInfo

import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.recents.IRecentsAnimationController

interface IAnimationRunner {
    /**
     * The default does nothing, so a runnable passed to a runner that does not override this is
     * dropped and never run.
     */
    fun addReverseToOpenRunnable(runnable: Runnable?, transId: Int) {}

    /**
     * 是否可以继续下一个动画
     */
    fun continueNextAnimDirectlyIfCould(
        info: TransitionInfo?,
        t: SurfaceControl.Transaction?,
        param: RemoteAnimationTargetCompat.BreakParam?,
        recentsController: IRecentsAnimationController?
    ): Boolean

    /**
     * 中断时，继续下一个remote动画
     */
    fun continueNextRemoteAnimDirectly(
        mergeParent: IBinder?,
        info: TransitionInfo?,
        startT: SurfaceControl.Transaction?,
        finishT: SurfaceControl.Transaction?,
        isMergeToTransitLeash: Boolean,
        cb: Runnable?,
        openCb: Runnable?,
        commitCallback: Runnable?
    ): Boolean { return false }

    /**
     * This has no default, so each runner must state whether app transitions may be interrupted,
     * alongside supportInterruption below.
     */
    fun isAppTransitionDisableInterruption(): Boolean

    /**
     * 是否支持动画中断
     */
    fun supportInterruption(): Boolean

    fun supportLightOsPreStart(): Boolean

    /**
     * 设置reverse转open的transition id
     */
    fun setReverseToOpenTransitionId(transId: Int) {}

    /**
     * 保存transition的runningTaskInfo
     */
    fun setRunningTaskInfo(info: TransitionInfo?) {}

    /**
     * This must be implemented; the boolean result goes back to the caller together with both
     * transactions, the pausing targets and the finish callback.
     */
    fun preStartMultiOpenAnim(
        leashPid: Int,
        startT: SurfaceControl.Transaction?,
        finishT: SurfaceControl.Transaction?,
        pausingTasks: Array<RemoteAnimationTarget?>?,
        info: TransitionInfo?,
        cb: RemoteAnimFinishCbCompat?
    ): Boolean

    fun mergeTask(mergeTaskInfo: MergeTaskInfo?)

    /**
     * 是否支持并行scale/alpha动画
     */
    fun supportParallelAnimByView(): Boolean

    fun isSupportedPanoram(): Boolean

    fun isCapsuleAnim(): Boolean { return false }

    /**
     * 是否支持预执行返回导航模式发生的动画中断
     */
    fun supportInterruptionNaviMode(): Boolean { return false }

    /**
     * 是否支持动画过程中 衔接返回手势动画
     */
    fun supportPredictBackBlockableAnim(): Boolean { return false }

    /**
     * 是否支持opent/reverse : 动画剩余未结束返回阻塞
     */
    fun shouldInterceptBackEvent(): Boolean { return false }

    fun onTransitionAbortLocal()

    fun setResidentRemoteMerged() {}

    /**
     * invoke reverse动画前的未结束的remote runner是否可以打断
     */
    fun canRecentsViewAnimInterrupt(): Boolean { return false }

    fun isRecentsRunning(): Boolean
    fun setSameTaskMultiBlock(isMulti: Boolean) {}

    fun addAppLeashMap(iAppToken: Int, lastLeash: SurfaceControl?, leashMap: ArrayMap<SurfaceControl, SurfaceControl>?) {}

    fun resetAppLeashMap() {}

    /**
     * View.NO_ID is the default for this id and the other id getters, so callers can compare
     * against it to tell that no id was recorded.
     */
    fun getMultiOpenTransitionId(): Int { return View.NO_ID }
    fun setMultiOpenTransitionId(openType: Int) {}
    fun getReverseToOpenTransitionId(): Int { return View.NO_ID }
    fun isReverseToOpenAnimRunning(): Boolean { return false }
    fun getReverseToOpenBreakParam(): RemoteAnimationTargetCompat.BreakParam? { return null }
    /**
     * The default returns null, so a caller that passes runImmediately=true to a runner without an
     * override runs nothing.
     */
    fun getOrExecReverseToOpenRemoteRunnable(runImmediately: Boolean): Runnable? { return null }
    fun invokeReverse(finishRunnable: Runnable) {}
    fun invokeReverseContentAnimation(appTarget: RemoteAnimationTargetCompat) {}
    /**
     * This, isMultiOpenAnimStart, updateMultiOpenTaskInfoOnPreStart and multiOpenAnimStart have no
     * defaults, so every runner must handle the multi-open pre-start cycle.
     */
    fun abortPreStartMultiOpenAnim(leashId: Int)
    fun isMultiOpenAnimStart(taskId: Int): Boolean
    fun updateMultiOpenTaskInfoOnPreStart(info: Array<RemoteAnimationTarget?>?)
    fun multiOpenAnimStart(remoteTarget: RemoteAnimationTarget?)
    fun isClientAppAnim(): Boolean { return false }
    fun isAssistantScreenShowing(): Boolean { return false }
    fun assistantScreenRemoteAnimRunning(): Boolean { return false }
    fun getMatchViewId(): Int { return View.NO_ID }

    /**
     * These two finishers have no defaults; the boolean from finishOpenRemoteTransitionIfNeeded
     * goes back to the caller.
     */
    fun endOpenRemoteFromRecentsIfNeed()
    fun finishOpenRemoteTransitionIfNeeded(runnable: Runnable?): Boolean
    fun isFromToggleBar(): Boolean { return false }
}
