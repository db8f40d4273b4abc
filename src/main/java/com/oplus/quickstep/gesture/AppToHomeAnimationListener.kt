/*
 * Reacts to each stage of the window-to-home animation of a swipe-up gesture and drives the
 * related launcher, surface and system UI work. On start it begins the home animation, boosts
 * SurfaceFlinger and CPU, freezes SurfaceFlinger frames for the closing app unless a search-box
 * exception applies, and hides or detaches recents as needed. On actual end and on cancel it
 * unfreezes those frames. On end and on success it queues most of its work on the workspace's
 * swipe-up-end pending callbacks instead of running it at once. State is shared through Ref
 * wrappers: the spring animation's reverse-to-open flag decides whether target surfaces are hidden
 * and whether sys-UI flags are updated.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FreezeSFFrameUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.UiConfig
import com.android.launcher.LauncherLog
import com.android.launcher3.Launcher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.relay.data.RelayState
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import kotlin.jvm.internal.Ref

/**
 * 返回桌面动画处理监听器
 *
 * 负责处理从应用界面返回桌面时的动画序列和状态管理，包括：
 * - 动画启动和结束处理
 * - Surface事务管理
 * - 系统UI状态更新
 * - 性能相关处理（CPU、SF帧冻结）
 * - 多任务操作处理
 *
 * @param handler 滑动手势处理器
 * @param homeAnimationFactory home动画工厂
 * @param forceInvisibleRecentsView 是否强制隐藏最近任务视图
 * @param rectFSpringAnim 弹簧动画控制器
 * @param homeAnim Home动画控制器
 * @param transformParams 变换参数
 * @param transactionHelper 事务创建助手
 * @param rectTransformHelper 矩形变换助手
 * @param targets 远程动画目标数组
 *
 */
internal class AppToHomeAnimationListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
    private val forceInvisibleRecentsView: Ref.BooleanRef,
    private val rectFSpringAnim: Ref.ObjectRef<CustomRectFSpringAnim>,
    private val homeAnim: AnimatorPlaybackController,
    private val transformParams: TransformParams,
    private val transactionHelper: CreateTransactionHelper,
    private val rectTransformHelper: RectTransformHelper,
    private val targets: Array<RemoteAnimationTargetCompat>
) : AnimationSuccessListener() {
    
    /**
     * 动画实际结束处理
     *
     * 处理动画完成后的清理工作，包括：
     * - 隐藏远程动画目标
     * - 通知全画幅任务隐藏
     * - 添加滑动结束回调
     *
     * @param animation 动画对象
     */
    override fun onAnimActualEnd(animation: Animator?) {
        // 如果不是重新打开，隐藏所有远程动画目标
        if (!rectFSpringAnim.element.isReverseToOpen()) {
            // A fresh transaction is created here only when the spring did not reverse toward
            // reopening the app. When it did reverse, the target surfaces are left as they are.
            val transaction = transactionHelper.createSurfaceTransaction()
            rectTransformHelper.hideSurface(
                targets,
                transaction,
                1
            )
            
            // 通知全画幅任务隐藏
            targets?.let { targetsArray ->
                if (PanoramaUtil.supportPanoramic()) {
                    // Picks the first target that the helper classifies as an app target, using
                    // the same literal argument as the hide call. If no target matches, no
                    // panoramic notification is sent.
                    val targetApp = targetsArray.firstOrNull { app ->
                        rectTransformHelper.isAppTarget(
                            1,
                            app
                        )
                    }
                    
                    targetApp?.let { app ->
                        // 所有通知到panoramic相关的
                        OplusExecutors.UX_TASK_EXECUTOR.execute {
                            // Only the chosen target's taskId is captured. The reflective call
                            // runs on the UX task executor, not on the thread that delivers the
                            // end callback.
                            PanoramicReflectUtil.notifyHideFullScreenTaskInPanoramaLayout(app.taskId)
                        }
                    }
                }
            }
        }
        
        // 记录动画结束
        LauncherLog.logWithId("createWindowAnimationToHome onAnimActualEnd, #", getAnimationId(), "", handler.TAG)
        
        // 添加滑动结束回调
        (handler.mActivity as? Launcher)?.workspace?.addSwipeUpEndPendingCallback(
            "OplusBaseSwipeUpHandler#onAnimActualEnd",
            Runnable { homeAnimationFactory.onEnd(getAnimationId()) }
        )
        
        // 取消冻结SF帧
        FreezeSFFrameUtils.freezeSFFrame(
            handler.mGestureState?.runningTask?.topTask?.topActivity?.packageName,
            false
        )
        
        // 结束异步追踪
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_HOME)
        
        // 重置异步动画标志
        transformParams.applier?.setAsyncAnimStarted(false)
        
        // 添加清理回调
        (handler.mActivity as? Launcher)?.workspace?.addSwipeUpEndPendingCallback(
            "OplusBaseSwipeUpHandler#onAnimActualEnd#resetForceHideBackArrow",
            Runnable { handler.mActivityInterface.resetForceHideBackArrow() }
        )
    }
    
    /**
     * 动画取消处理
     *
     * 当动画被取消时清理资源和状态
     *
     * @param animation 动画对象
     */
    override fun onAnimationCancel(animation: Animator?) {
        // Calls the base cancel handling first so that it still runs before this class's logging
        // and frame unfreeze.
        super.onAnimationCancel(animation)
        
        // 记录动画取消日志
        LauncherLog.logWithId("createWindowAnimationToHome onAnimationCancel, #", getAnimationId(), "", handler.TAG)
        
        // 取消冻结SF帧
        FreezeSFFrameUtils.freezeSFFrame(
            handler.mGestureState?.runningTask?.topTask?.topActivity?.packageName,
            false
        )
    }
    
    /**
     * 动画结束处理
     *
     * 处理动画完成时的操作，包括：
     * - 更新小部件模糊背景
     * - 清理动画状态
     * - 添加待处理回调
     *
     * @param animation 动画对象
     */
    override fun onAnimationEnd(animation: Animator?) {
        // Base end handling runs before the widget blur update and before the launcher state
        // resets below.
        super.onAnimationEnd(animation)
        
        // 记录动画结束日志
        LauncherLog.logWithId("createWindowAnimationToHome onAnimationEnd, #", getAnimationId(), "", handler.TAG)
        
        // 更新小部件模糊背景
        OplusAppWidgetUtils.updateAppWidgetBlurBg(
            true,
            homeAnimationFactory.workspaceView,
            handler.mActivity as? com.android.launcher.Launcher,
            true,
            false
        )
        
        // 重置异步动画运行状态
        (handler.mActivity as? com.android.launcher.Launcher)?.appTransitionManager?.setIsAppCloseAsyncAniRunning(false)
        (handler.mActivity as? Launcher)?.setWaitingForResult(null)
        
        // 重置异步动画标志
        transformParams.applier?.setAsyncAnimStarted(false)
        
        // 添加结束回调
        (handler.mActivity as? com.android.launcher3.Launcher)?.workspace?.addSwipeUpEndPendingCallback(
            "OplusBaseSwipeUpHandler#onAnimationEnd",
            Runnable {
                // This check is made when the pending callback runs, not at animation end. If the
                // combined app-to-home and swipe-to-recents animation is still running then, the
                // status bar is not un-hidden here.
                if (!RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning) {
                    SystemBarHelper.notifyStatusBarHidden(false)
                }
                // Re-reads the shared spring Ref at callback time. Sys-UI flags are only
                // considered when the spring reversed toward reopening the app.
                if (rectFSpringAnim.element.isReverseToOpen()) {
                    // Posting to the main executor again means the cancel and launch checks are
                    // made on a later main-thread turn.
                    Executors.MAIN_EXECUTOR.execute {
                        // Skipped if the spring was canceled. Also skipped if the app was launched
                        // while interruption is supported. For example, mLaunched true with
                        // interruption supported means no update, while mLaunched true without
                        // interruption support means the update still runs.
                        if (!rectFSpringAnim.element.hasCanceled()
                            && (!handler.mLaunched || !OplusAnimManager.supportInterruption())
                        ) {
                            handler.updateSysUiFlags(false)
                        }
                    }
                }
            }
        )
    }
    
    /**
     * 动画开始处理
     *
     * 动画开始时的初始化操作，包括：
     * - 初始化动画状态
     * - 设置性能优化
     * - 处理多任务操作
     * - 冻结SF帧
     *
     * @param animation 动画对象
     */
    override fun onAnimationStart(animation: Animator?) {
        // 记录动画开始日志
        LauncherLog.logWithId("createWindowAnimationToHome onAnimationStart, #", getAnimationId(), "", handler.TAG)
        
        // 开始home动画
        homeAnimationFactory.onStart()
        
            // 低帧率动画相关逻辑
            if (LauncherAnimConfig.isAdaptiveLowAnimation()) {
                // Under adaptive low animation, the first-move marker is cleared and any pending
                // scrim fade is canceled before the boosts and the frame freeze below.
                handler.isWindowFirstMove = false
                handler.cancelScrimFadeAnimIfNeed()
            }
        
        // RLM设备优化
        if (FeatureOption.isRLMDevice() && UiConfig.isAmber()) {
            // Uses the animator's duration converted to Int as the SurfaceFlinger boost length. It
            // falls back to 500 when the animation is null, and the second argument is passed
            // unchanged.
            LauncherBooster.getSf().open(animation?.duration?.toInt() ?: 500, 30000)
        }
        
        // 开始异步追踪
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_HOME)
        
        // 冻结SF帧，底部搜索快捷搜索需要特殊处理
        if ((!handler.mIsStartFromBottomSearch
            || !OplusSpecialListHelper.getInstance().isBottomSearchBoxPkg(
                handler.mClosingPkg,
                handler.mClosingTopActivityComponent
            ))
            && !OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(
                handler.mClosingPkg,
                handler.mClosingTopActivityComponent
            )
        ) {
            // Frames are frozen unless the gesture started from bottom search with a
            // bottom-search-box package, or the closing package is a quick-search box. For
            // example, starting from bottom search with an ordinary app still freezes. The
            // unfreeze calls in onAnimActualEnd and onAnimationCancel use the same running-task
            // package lookup, so that lookup should stay in step with this one.
            FreezeSFFrameUtils.freezeSFFrame(
                handler.mGestureState?.runningTask?.topTask?.topActivity?.packageName,
                true
            )
        }
        
        // 通知CPU窗口动画状态
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, true)
        
        // 多点菜单操作时取消移动到app窗口的recent
        if (AppFeatureUtils.isSupportMultiTapMenu && handler.transitionFromMenuKey) {
            // Only on devices with the multi-tap menu and when the transition came from the menu
            // key: recents is detached from the app window.
            handler.mAnimationFactory.setRecentsAttachedToAppWindow(false, false)
        }
        
        // 需要强制隐藏时，将最近任务视图透明度设为0
        if (forceInvisibleRecentsView.element) {
            // The shared boolean Ref is read at start time, so a value set by its owner before
            // this point hides recents for the whole animation.
            handler.mRecentsView?.alpha = 0f
        }
        
        // 全画幅窗口滑动消失动画运行中时，从缓存重新加载任务
        val flexibleWindowAnim = rectFSpringAnim.element.getFlexibleWindowAnim()
        // A null flexible-window animation skips the reload. All of these must also hold:
        // panoramic is supported, the animation is running, and its scene is SWIPE_TO_GONE.
        if (PanoramaUtil.supportPanoramic()
            && flexibleWindowAnim != null
            && flexibleWindowAnim.isRunning
            && flexibleWindowAnim.animSceneFlag == AnimationFlag.SWIPE_TO_GONE
        ) {
            // Tasks are reloaded from cache while the panoramic swipe-to-gone animation is still
            // running.
            handler.mRecentsView?.reloadTasksFromCache()
        }
        
        // 运行延迟的拖拽移除回调
        if (handler.mActivity is com.android.launcher.Launcher) {
            (handler.mActivity as com.android.launcher.Launcher).dragController?.runDeferredRemoveCallback()
        }
        
        // 分发home动画开始回调
        homeAnim.dispatchOnStart()
        
        // 通知最近任务接力交互立即退出
        (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.relayInteraction?.update(RelayState.ExitRecentImmediately)
        // 取消正在运行的最近任务视图Y方向弹簧动画
        (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.recentInterruptSpringCtrl?.recentsViewTransYAnimator?.takeIf { it.isRunning }?.cancel()
    }
    
    /**
     * 动画成功完成处理
     *
     * 处理动画成功完成时的操作，包括：
     * - 通知多开到桌面动画结束
     * - 添加滑动结束回调
     *
     * @param animation 动画对象
     */
    override fun onAnimationSuccess(animation: Animator?) {
        // 记录动画成功完成
        LogUtils.i("", handler.TAG, "createWindowAnimationToHome onAnimationSuccess, #${getAnimationId()}")
        // For a multi-close, the multi-open-to-home animation is finished with the first target's
        // transitionId, or -1 when targets is empty.
        if (OplusAnimManager.getAnimController().isMultiClose()) {
            val transitionId = targets.firstOrNull()?.transitionId ?: -1
            OplusAnimManager.getMultiOpenPreStartHelper().onFinishMultiOpenToHomeAnim(transitionId, false)
        }
        (handler.mActivity as? Launcher)?.workspace?.addSwipeUpEndPendingCallback(
            "createWindowAnimationToHome onAnimationSuccess",
            Runnable {
                // Resolves the home animation's end before its player is forced to the end, so
                // this step always comes first.
                handler.resolveHomeAnimEnd(homeAnim)
                // Jumps the home animation player to its end instead of letting it run on.
                homeAnim.animationPlayer.end()
                (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.interruptAnimatorSetController?.cancelInterruptAnimatorSet()
                (handler.mRecentsView as? OplusRecentsViewImpl<*, *>)?.recentInterruptSpringCtrl?.recentsViewScaleAnimator?.springAnimation?.cancel()
                // Posted to the recents view, so the combined-animation check and resetTaskVisuals
                // run on a later frame. If the combined animation is running at that point,
                // visuals are not reset.
                handler.mRecentsView?.post {
                    handler.mRecentsView
                        ?.takeIf { !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning }
                        ?.resetTaskVisuals()
                }
                // Recents is marked as not attached. Only after that is the activity interface
                // told that the swipe up to home is complete.
                handler.maybeUpdateRecentsAttachedState(false)
                // Gets the handler's device state and is the last step queued in this pending
                // callback.
                handler.mActivityInterface.onSwipeUpToHomeComplete(handler.mDeviceState)
            }
        )
        // 重置异步动画
        transformParams.applier?.setAsyncAnimStarted(false)
    }
}
