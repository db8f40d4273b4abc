/*
 * Drives the toggle bar and page preview visuals during launcher state changes. As a StateManager
 * handler, it sends both instant (setState) and animated (setStateWithAnimation) changes into
 * setTransitionProperty. That method sets the root background alpha, may add workspace scale
 * animations to the PendingAnimation, fades the hotseat, and starts spring animations on the
 * toggle bar bottom container, the page indicator and the page preview root. Each spring is kept
 * in a field and passed back to ToggleBarAnimHelper on the next transition, and the cancel, end
 * and init methods work on those stored instances. The companion predicates tell other code which
 * states need hotseat, indicator, workspace or page preview transforms.
 */
package com.android.launcher.togglebar

import android.os.Debug
import android.view.View

import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.pagepreview.PagePreviewRoot
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher.togglebar.controller.ArrangeState
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherRootView
import com.android.launcher3.RootViewBackgroundRenderer
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.anim.ScaleTarget
import com.android.launcher3.folder.Folder
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.StackExternalAnimationHelper
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

/**
 * 面板动画类，用于管理ToggleBar的显示/隐藏动画
 * 负责处理Toolbar显示相关的动画控制
 *
 */
class ToggleBarHookTransitionController(launcher: Launcher) : StateManager.StateHandler<LauncherState> {

    companion object {
        private const val TAG = "CustomTransitionController"
        /**
         * Passed as the duration when the hotseat alpha is set through the property setter instead
         * of through the hotseat spring.
         */
        const val INVALID_DURATION = -1L
        private const val DELAY_HOTSEAT_ALPHA = 50

        /**
         * 是否需要对Hotseat进行缩放，仅在进入/离开 toggleBar/pagePreview 的时候需要缩放;
         */
        @JvmStatic
        fun hookScaleHotseat(state: LauncherState): Boolean {
            // Depends only on the target state, not on whether the change is animated, so it also
            // holds for instant changes.
            return (state == LauncherState.TOGGLE_BAR) || (state == LauncherState.PAGE_PREVIEW)
        }

        /**
         * 是否需要对PageIndicator进行缩放
         */
        @JvmStatic
        fun hookScalePageIndicator(state: LauncherState, propertySetter: PropertySetter): Boolean {
            // Scaling the indicator needs a TOGGLE_BAR or PAGE_PREVIEW target and a setter that is
            // a PendingAnimation; any other setter fails the check.
            val scaleIndicator = (state == LauncherState.TOGGLE_BAR || state == LauncherState.PAGE_PREVIEW) && propertySetter is PendingAnimation
            val taskbarReversing = TaskbarStateUtils.isTaskbarPresentAndNotStashedInApp() && TaskbarUtils.isRecentReverseScene
            if (taskbarReversing) {
                LogUtils.i(TAG, "Taskbar presents and reverse animation is running, do not change pageIndicator's scale")
            }
            // Also true while the taskbar reverse scene runs, whatever the state, even NORMAL; the
            // log line above records that the indicator's scale is then left unchanged.
            return scaleIndicator || taskbarReversing
        }

        /**
         * 是否对主工作区进行缩放，只有在进入toolbar的时候需要缩放
         */
        @JvmStatic
        fun hookScaleWorkspace(
            state: LauncherState,
            propertySetter: PropertySetter,
        ): Boolean {
            // Only TOGGLE_BAR counts here, while the hotseat and indicator checks also accept
            // PAGE_PREVIEW.
            return state == LauncherState.TOGGLE_BAR && propertySetter is PendingAnimation
        }

        /**
         * 是否需要对pagePreview做位移动画：进入toolbar（带动画）或pagePreview时需要
         */
        @JvmStatic
        fun hookTranslateYPagePreview(
            state: LauncherState, propertySetter: PropertySetter,
        ): Boolean {
            // For TOGGLE_BAR only an animated transition qualifies, but PAGE_PREVIEW returns true
            // even for an instant change.
            if (state === LauncherState.TOGGLE_BAR && propertySetter is PendingAnimation) {
                return true
            }
            return state === LauncherState.PAGE_PREVIEW
        }
    }

    private var mBottomButtonAlphaSpringAnimation: COUISpringAnimation? = null
    private var mBottomButtonTranslationYSpringAnimation: COUISpringAnimation? = null
    private var mPageIndicatorAlphaSpringAnimation: COUISpringAnimation? = null
    private var mPageIndicatorTranslationYSpringAnimation: COUISpringAnimation? = null

    // toolbar 底部view动画
    private var mToggleBarBottomTranslationYSpringAnimation: COUISpringAnimation? = null
    private var mToggleBarBottomAlphaSpringAnimation: COUISpringAnimation? = null

    // pagePreview 底部view动画
    private var mPagePreviewBottomTranslationYSpringAnimation: COUISpringAnimation? = null
    private var mPagePreviewBottomAlphaSpringAnimation: COUISpringAnimation? = null
    /**
     * These views are read once at construction, so toggleBarManager and pagePreviewManager must
     * already hold their layouts when this controller is created.
     */
    private var mLauncher: Launcher = launcher
    private var mToggleBarRootView: View = mLauncher.toggleBarManager.toggleBarContainer
    private var mPagePreviewRoot: PagePreviewRoot = mLauncher.pagePreviewManager.pagePreviewLayout
    /**
     * Groups the workspace, hotseat and page indicator as targets for two scale animations: the
     * one added when entering the toggle bar and the one added when returning to NORMAL with a
     * bottom search box.
     */
    private var mScaleTarget = ScaleTarget(
        mLauncher.workspace,
        mLauncher.hotseat,
        mLauncher.workspace.pageIndicator
    )

    init {
        // Pivots for the toggle bar state are set once here, before any transition runs.
        ToggleBarAnimHelper.setPivotForToggleBarState(launcher)
    }

    /**
     * Cancels spring animations for PagePreview state transitions.
     */
    fun cancelPagePreviewAnimations() {
        // A spring is cancelled and its field cleared only when its j flag is set; otherwise the
        // instance is kept, and the next pagePreviewBottomAnimation call passes it back to the
        // helper.
        mPagePreviewBottomAlphaSpringAnimation?.also {
            if (it.j) {
                it.c()
                mPagePreviewBottomAlphaSpringAnimation = null
            }
        }

        mPagePreviewBottomTranslationYSpringAnimation?.also {
            if (it.j) {
                it.c()
                mPagePreviewBottomTranslationYSpringAnimation = null
            }
        }

        // Whichever springs were cancelled, the preview root is then forced to full alpha at
        // translationY 0.
        mPagePreviewRoot?.apply {
            alpha = 1f
            translationY = 0f
        }
    }

    /**
     * Covers only the indicator and toggle bar bottom springs; the page preview springs belong to
     * cancelPagePreviewAnimations. Null slots and springs whose q() is false are skipped, and
     * every field keeps its instance.
     */
    fun endSpringAnimations() {
        listOf(
            mPageIndicatorAlphaSpringAnimation,
            mPageIndicatorTranslationYSpringAnimation,
            mToggleBarBottomAlphaSpringAnimation,
            mToggleBarBottomTranslationYSpringAnimation,
        ).forEach { spring ->
            if (spring != null && spring.q()) {
                spring.u()
            }
        }
    }

    fun hideToggleBarBottom(reason: String?) {
        // Runs only while the container sits at translationY 0, so a container that is already
        // offset is not started again. The exit uses translation and the switch values, and no end
        // callback is passed, so nothing here sets it GONE.
        if (mToggleBarRootView.translationY == 0f) {
            toggleBarBottomAnimation(mToggleBarRootView, false, true, true, null)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "hideToggleBarBottom. reason = $reason")
            }
        }
    }

    /**
     * 按isEnter重新初始化已存在的PageIndicator和ToggleBarBottom的Alpha、translationY动画
     */
    fun initSpringAnimation(isEnter: Boolean) {
        // Each stored spring is rebuilt with a null target only when its j flag is set, passing
        // the existing instance and the new isEnter. Null or unflagged springs stay as they are.
        mPageIndicatorAlphaSpringAnimation?.also {
            if (it.j) {
                mPageIndicatorAlphaSpringAnimation = ToggleBarAnimHelper.getAlphaSpringAnimation(null, isEnter, false, it)
            }
        }
        mPageIndicatorTranslationYSpringAnimation?.also {
            if (it.j) {
                mPageIndicatorTranslationYSpringAnimation = ToggleBarAnimHelper.getTranslationYSpringAnimation(null, isEnter, false, it)
            }
        }
        mToggleBarBottomAlphaSpringAnimation?.also {
            if (it.j) {
                mToggleBarBottomAlphaSpringAnimation = ToggleBarAnimHelper.getAlphaSpringAnimation(null, isEnter, false, it)
            }
        }
        mToggleBarBottomTranslationYSpringAnimation?.also {
            if (it.j) {
                mToggleBarBottomTranslationYSpringAnimation = ToggleBarAnimHelper.getTranslationYSpringAnimation(null, isEnter, false, it)
            }
        }
    }

    /**
     * On enter the translation spring is always requested, even when the field is null. On exit it
     * is rebuilt only from an existing instance with j set, so an exit with no earlier entry does
     * not translate. The alpha spring is requested in both directions.
     */
    fun pagePreviewBottomAnimation(target: View?, isEnter: Boolean) {
        if (isEnter) {
            mPagePreviewBottomTranslationYSpringAnimation = ToggleBarAnimHelper.getTranslationYSpringAnimation(target, isEnter, false, mPagePreviewBottomTranslationYSpringAnimation)
        } else {
            mPagePreviewBottomTranslationYSpringAnimation?.also {
                if (it.j) {
                    mPagePreviewBottomTranslationYSpringAnimation = ToggleBarAnimHelper.getTranslationYSpringAnimation(target, isEnter, false, it)
                }
            }
        }
        mPagePreviewBottomAlphaSpringAnimation = ToggleBarAnimHelper.getAlphaSpringAnimation(target, isEnter, false, mPagePreviewBottomAlphaSpringAnimation)
    }

    /** 0.设置状态 */
    override fun setState(state: LauncherState) {
        // This handler touches nothing when the target is OVERVIEW.
        if (state == LauncherState.OVERVIEW) {
            return
        }
        // For BACKGROUND_APP the root background alpha is set to 0 here first.
        // setTransitionProperty then sets it again from the state's getLauncherRootViewBgAlpha.
        if (state == LauncherState.BACKGROUND_APP) {
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setInt(
                (mLauncher.rootView as OplusLauncherRootView).backgroundRender, RootViewBackgroundRenderer.BACKGROUND_ALPHA, 0,
                ToggleBarAnimHelper.INTERPOLATOR_APPEAR_TOOLBAR_ALPHA
            )
        }
        // Instant changes take the same path as animated ones, using the no-animation setter and a
        // default config.
        setTransitionProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER, StateAnimationConfig())
    }

    override fun setStateWithAnimation(toState: LauncherState, config: StateAnimationConfig, animation: PendingAnimation) {
        // Skipped entirely when the state manager does not allow drag layer animation for the
        // target state.
        if (!mLauncher.stateManager.isDragLayerInternalAnimateAllowed(toState)) {
            return
        }
        val stack = Stack.getOpen(mLauncher)
        // When the A-plus stack animation is on and a stack is open, entering PAGE_PREVIEW plays
        // none of these animations.
        if (StackExternalAnimationHelper.isAPlusAnim && stack != null && toState == LauncherState.PAGE_PREVIEW) {
            LogUtils.w(TAG, "The stack is open, do not play toolbar animation, stack: $stack")
            return
        }
        setTransitionProperty(toState, animation, config)
    }

    /** 1.设置状态动画 */
    private fun setTransitionProperty(
        toState: LauncherState?, propertySetter: PropertySetter, config: StateAnimationConfig?,
    ) {
        if (toState == null) {
            LogUtils.i(TAG, "Don't support the state: $toState")
            return
        }
        // lastState is the last stable state, while curState can already be the state of a
        // transition in progress. The checks below test both, so a move out of NORMAL is caught
        // either way.
        val lastState = mLauncher.stateManager.currentStableState
        val curState = mLauncher.stateManager.state
        LogUtils.d(TAG, "setTransitionProperty, toState = $toState, last state = $lastState, curState = $curState, propertySetter = $propertySetter")

        val progress = 0f
        val visibleElements = toState.getVisibleElements(mLauncher)

        //动画状态开始时通知ToolbarManager
        mLauncher.toggleBarManager.startToolbarAnimation(toState)

        // The background alpha follows the target state and is animated or applied at once,
        // depending on the setter.
        val alpha = toState.getLauncherRootViewBgAlpha(mLauncher)
        propertySetter.setInt(
            (mLauncher.rootView as OplusLauncherRootView).backgroundRender, RootViewBackgroundRenderer.BACKGROUND_ALPHA, alpha,
            ToggleBarAnimHelper.INTERPOLATOR_APPEAR_TOOLBAR_ALPHA
        )

        // 从NORMAL进入ToggleBar时加入workspace的缩放动画
        if (hookScaleWorkspace(toState, propertySetter) && mLauncher.stateManager.state == LauncherState.NORMAL) {
            (propertySetter as PendingAnimation).add(
                ToggleBarAnimHelper.workspaceStateTransitionForToggleBar(mLauncher, mScaleTarget),
                550L
            )
        }

        // The arrange controller is looked up only for NORMAL, through the activity tracker's
        // created Launcher; for every other state it is null.
        val arrangeUIController = if (toState === LauncherState.NORMAL) {
            (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as? Launcher)?.toggleBarArrangeUIController
        } else {
            null
        }
        // True only when a controller exists and is not in ArrangeState.Normal. A null controller
        // gives null == false, which is false, so arranging never blocks the hotseat fade outside
        // NORMAL.
        val arrangeEnable = arrangeUIController?.inState(ArrangeState.Normal) == false

        val isFolderOpen = Folder.isFolderOpened(mLauncher)
        // The hotseat fade is skipped while a folder is open, while a stack is open (unless the
        // A-plus stack animation is on), or while arranging is active.
        if (!isFolderOpen && (!Stack.isStackOpened(mLauncher) || StackExternalAnimationHelper.isAPlusAnim) && !arrangeEnable) {
            val targetAlpha =
                if ((visibleElements and LauncherState.HOTSEAT_ICONS) != 0) 1f else 0f
            val isWorkSpaceScaling = mLauncher.toggleBarManager.getWorkSpaceScaling()
            // Spring value for the hotseat. It is 0.2f when entering TOGGLE_BAR or when lastState
            // is not TOGGLE_BAR, and 0.35f when leaving TOGGLE_BAR, so TOGGLE_BAR to NORMAL gives
            // 0.35f. Without workspace scaling and with the spring-continue flag set, entering
            // TOGGLE_BAR gives 0.15f instead.
            val spring = when {
                isWorkSpaceScaling -> {
                    if ((toState == LauncherState.TOGGLE_BAR) || lastState != LauncherState.TOGGLE_BAR) 0.2f else 0.35f
                }

                mLauncher.toggleBarManager.getWorkSpaceSpringContinue() && toState == LauncherState.TOGGLE_BAR -> {
                    0.15f
                }

                else -> {
                    if ((toState == LauncherState.TOGGLE_BAR) || lastState != LauncherState.TOGGLE_BAR) 0.2f else 0.35f
                }
            }
            // The hotseat spring utility is used only between NORMAL and TOGGLE_BAR, in either
            // direction. Every other transition first cancels any running hotseat spring, then
            // sets alpha through the setter with the workspace page interpolator.
            val hotSeatAlphaAnimFlag = (toState == LauncherState.TOGGLE_BAR) && (lastState == LauncherState.NORMAL || curState == LauncherState.NORMAL)
            val hotSeatAlphaAnimFlag2 = (toState == LauncherState.NORMAL) && lastState == LauncherState.TOGGLE_BAR
            if (hotSeatAlphaAnimFlag || hotSeatAlphaAnimFlag2) {
                val hotseatView = mLauncher.hotseat
                HotSeatSpringAnimationUtil.getInstance().startHotseatSpringAnimation(hotseatView, targetAlpha, spring, progress)
            } else {
                HotSeatSpringAnimationUtil.getInstance().cancelHotseatSpringAnimation()
                propertySetter.setViewAlpha(
                    mLauncher.hotseat, targetAlpha, toState.getWorkspacePageAlphaProvider(mLauncher).interpolator,
                    0, INVALID_DURATION
                )
            }
        }

        // shouldRecreate marks a move from TOGGLE_BAR to NORMAL. triggerToolbarObtain marks a move
        // from NORMAL into TOGGLE_BAR, judged by either the stable or the current state.
        val shouldRecreate = lastState == LauncherState.TOGGLE_BAR && toState == LauncherState.NORMAL
        val triggerToolbarObtain = (lastState == LauncherState.NORMAL || curState == LauncherState.NORMAL) && toState == LauncherState.TOGGLE_BAR
        // When the target, stable and current states are all TOGGLE_BAR, the bottom animations are
        // skipped and running springs are left untouched.
        val playLazyScrollingAnim = (lastState == LauncherState.TOGGLE_BAR && curState == LauncherState.TOGGLE_BAR) && (toState == LauncherState.TOGGLE_BAR)
        // Bottom views animate when entering TOGGLE_BAR or PAGE_PREVIEW, and when leaving
        // TOGGLE_BAR for NORMAL.
        val shouldAnimateToolbarBottom = toState == LauncherState.TOGGLE_BAR || toState == LauncherState.PAGE_PREVIEW || shouldRecreate
        if (shouldAnimateToolbarBottom && !playLazyScrollingAnim) {
            val isEnter = toState == LauncherState.TOGGLE_BAR
            // Since shouldRecreate needs a stable TOGGLE_BAR, this can only be true on the enter
            // path, when coming from a stable PAGE_PREVIEW.
            val needResetAlpha = mLauncher.stateManager?.currentStableState == LauncherState.PAGE_PREVIEW
            // Existing springs are pointed at the new direction before any of them is requested
            // below.
            initSpringAnimation(isEnter)
            if (isEnter || shouldRecreate) {
                // Set visible on the exit to NORMAL as well, so that the fade-out can be seen.
                mToggleBarRootView.visibility = View.VISIBLE
                if (needResetAlpha) {
                    // Coming back from PAGE_PREVIEW, the toolbar bottom enters with translation
                    // but without the switch values.
                    toggleBarBottomAnimation(mToggleBarRootView, true, true, false, null)
                    if (!isFolderOpen) {
                        mPageIndicatorAlphaSpringAnimation = ToggleBarAnimHelper.getAlphaSpringAnimation(
                            mLauncher.workspace?.let { it.mPageIndicator as OplusPageIndicator? }, true, false, mPageIndicatorAlphaSpringAnimation
                        )
                        val bottomView = BottomSearchManager.getBottomView()
                        // With the bottom search feature and a bottom view present, the
                        // indicator's end position comes from the bottom search box layout;
                        // otherwise it uses the state's hotseat translation.
                        val endValue = if (BottomSearchManager.oplusFeatureSupport(mLauncher.applicationContext) && bottomView != null)
                            toState.getPageIndicatorScaleAndTranslationWithBottomSearchBox(mLauncher).translationY
                        else toState.getHotseatScaleAndTranslation(mLauncher).translationY
                        // The pivot is updated once here. Pivot updates on global layout are then
                        // turned off while the translation spring runs and turned back on in its
                        // end listener, so layout passes do not move the pivot during the
                        // animation.
                        val pageIndicator = mLauncher.workspace?.mPageIndicator as OplusPageIndicator?
                        pageIndicator?.updatePivot()
                        mPageIndicatorTranslationYSpringAnimation = ToggleBarAnimHelper.getTranslationYSpringAnimation(
                            pageIndicator, true, false, mPageIndicatorTranslationYSpringAnimation,
                            object : COUIDynamicAnimation.OnAnimationEndListener {
                                override fun onAnimationEnd(animation: COUIDynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                                    pageIndicator?.setDisableUpdatePivotWhenGlobalLayout(false)
                                }
                            }, endValue
                        )?.also {
                            pageIndicator?.setDisableUpdatePivotWhenGlobalLayout(true)
                        }
                    }
                    // 整理桌面是否有选中的应用
                    val hasChecked = (mLauncher.batchDragViewManager?.getSelectedViewCount() ?: 0) > 0
                    // With a folder open, the preview root re-enters only when batch drag has
                    // selected views. With no folder open it exits. An open folder with nothing
                    // selected leaves it as it is.
                    if (isFolderOpen && hasChecked) {
                        pagePreviewBottomAnimation(mPagePreviewRoot, true)
                    } else {
                        if (!isFolderOpen) {
                            pagePreviewBottomAnimation(mPagePreviewRoot, false)
                        }
                    }
                } else {
                    // Leaving TOGGLE_BAR for NORMAL: the bottom exits with the switch values. The
                    // callback sets the container GONE only if the fade really ended at alpha 0,
                    // so a reversed fade stays visible.
                    if (shouldRecreate) {
                        toggleBarBottomAnimation(
                            mToggleBarRootView,
                            false,
                            true,
                            triggerToolbarObtain || shouldRecreate,
                            Runnable {
                                // 渐隐结束后完全透明则隐藏
                                if (mToggleBarRootView.alpha == 0f) {
                                    mToggleBarRootView.visibility = View.GONE
                                }
                            }
                        )
                    } else {
                        // Entering TOGGLE_BAR from any state other than PAGE_PREVIEW. The switch
                        // values apply only when coming from NORMAL.
                        toggleBarBottomAnimation(
                            mToggleBarRootView,
                            true,
                            true,
                            triggerToolbarObtain || shouldRecreate,
                            null
                        )
                    }
                }
            } else {
                // The remaining case is entering PAGE_PREVIEW. The indicator fades out unless a
                // folder is open, the preview root enters, and the toolbar bottom fades out
                // without translation.
                if (!isFolderOpen) {
                    mPageIndicatorAlphaSpringAnimation = ToggleBarAnimHelper.getAlphaSpringAnimation(
                        mLauncher.workspace.mPageIndicator, false, false, mPageIndicatorAlphaSpringAnimation
                    )
                }
                pagePreviewBottomAnimation(mPagePreviewRoot, true)
                // toolbar组件消失时
                toggleBarBottomAnimation(mToggleBarRootView, false, false, false, Runnable {
                    // 动画结束时若已不在ToggleBar/PagePreview且workspace未在缩放，则隐藏并停止整理动画
                    if (!mLauncher.toggleBarManager.getWorkSpaceScaling()
                        && !mLauncher.isInState(LauncherState.TOGGLE_BAR)
                        && !mLauncher.isInState(LauncherState.PAGE_PREVIEW)
                    ) {
                        mToggleBarRootView.visibility = View.GONE
                        mLauncher.toggleBarManager.animateTopViewAlpha(0f)
                        ArrangeLayoutSpringAnimationHelper.getInstance().stopCoeAnim("all")
                    }
                })
                // From OVERVIEW into PAGE_PREVIEW, the indicator and toolbar springs are also
                // passed through endSpringAnimations.
                if (lastState == LauncherState.OVERVIEW && toState == LauncherState.PAGE_PREVIEW) {
                    endSpringAnimations()
                }
            }
        }

        // Entering NORMAL hides the container at once, with one exception: leaving TOGGLE_BAR
        // while the manager's top state is ToggleBarMainState. In that case the exit fade's
        // callback hides it.
        if (toState == LauncherState.NORMAL && (!shouldRecreate || mLauncher.toggleBarManager.topState !is ToggleBarMainState)) {
            mToggleBarRootView.visibility = View.GONE
        }

        if (BottomSearchManager.hasOplusBottomSearchBoxView(mLauncher)
            && toState == LauncherState.NORMAL
            && this.mLauncher.stateManager.state == LauncherState.TOGGLE_BAR
        ) {
            // Applies only for NORMAL while the state manager is still in TOGGLE_BAR and a bottom
            // search box exists. A pending restore flag is consumed instead of animating;
            // otherwise the return scale animation is added only if the workspace is not already
            // scaling.
            if (mLauncher.mHasRestoreGoToState) {
                mLauncher.mHasRestoreGoToState = false
            } else
                if (mLauncher.toggleBarManager.getWorkSpaceScaling().not()) {
                    (propertySetter as PendingAnimation).add(
                        ToggleBarAnimHelper.animScaleToNormalWithBottomSearchBox(mLauncher, mScaleTarget), 420L
                    )
                }
        }

    }

    fun toggleBarBottomAnimation(
        target: View?, isEnter: Boolean, needTranslationY: Boolean,
        normalToggleBarSwitch: Boolean, endCallBack: Runnable?,
    ) {
        // Caller stacks are collected only when debug logging is enabled.
        if (LogUtils.isLoggableDebug()) {
            val callers = Debug.getCallers(5)
            LogUtils.d(TAG, "toggleBarBottomAnimation  isEnter = $isEnter needTranslationY = $needTranslationY normalToggleBarSwitch = $normalToggleBarSwitch targetView = $target caller = $callers")
        }
        // When needTranslationY is false, only alpha animates and the stored translation spring is
        // neither requested nor changed.
        if (needTranslationY) {
            // An entering view still at 0 is first moved to a start offset: 320f with the switch
            // values, 100f without. For example, entering from NORMAL at translationY 0 starts at
            // 320f, while a view already offset keeps its current value.
            if (isEnter && target != null && target.translationY == 0f) {
                val translationY = if (normalToggleBarSwitch) {
                    320f
                } else {
                    100f
                }
                target.translationY = translationY
                LogUtils.w(TAG, "toggleBarBottomAnimation. reset mToggleBarRootView translationY = ${target.translationY} ")
            }
            mToggleBarBottomTranslationYSpringAnimation = ToggleBarAnimHelper.getTranslationYSpringAnimation(target, isEnter, normalToggleBarSwitch, mToggleBarBottomTranslationYSpringAnimation)
        }
        mToggleBarBottomAlphaSpringAnimation =
            ToggleBarAnimHelper.getAlphaSpringAnimation(target, isEnter, normalToggleBarSwitch, mToggleBarBottomAlphaSpringAnimation)

        // Visibility is set only on enter; on exit, hiding is left to endCallBack or to the
        // callers.
        if (isEnter) {
            target?.visibility = View.VISIBLE
        }
        // endCallBack runs from an end listener given to the alpha spring, so it follows the fade
        // rather than the translation. A null endCallBack still adds a listener, which then does
        // nothing.
        mToggleBarBottomAlphaSpringAnimation?.also {
            it.a(COUIDynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
                endCallBack?.run()
            })
        }
    }

}
