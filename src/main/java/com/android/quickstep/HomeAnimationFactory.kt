/*
 * Builds the swipe-up-to-home animation that the swipe handler uses to shrink the app window into
 * a workspace icon, widget, card or drawer item, and lets that animation be turned back into the
 * app. The factory keeps almost no state of its own. Apart from the constructor values and the
 * inherited animation type, everything it reads or changes lives on the handler: the animation
 * record, icon layer updater, reverse and force-end flags, and workspace animation.
 * createToHomeAnimRecord must run first, because it sets the record and icon layer updater that
 * setAnimation, playAtomicAnimation, playClientContentAnim and onEnd read. When reversing is
 * allowed, setAnimation adds click and touch callbacks that send the running spring back toward
 * the app bounds through tryReverseRecentAnim. onEnd and onCancel release the icon layer and end
 * the workspace animation.
 */
package com.android.quickstep

import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.search.SwipeUpSearchAppSpringAnim
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.OverviewState
import com.android.launcher3.views.OplusFloatingIconView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.OplusStaggeredWorkspaceAnim
import com.oplus.quickstep.appswitch.AppSwitchController
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.ClientCompact
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper
import com.oplus.quickstep.panorama.PanoramaReverseToOpenAnimParams
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.systemui.shared.panoramic.AnimationFlag
import callback.RecentClickCallback
import callback.RecentTouchCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier
import kotlin.jvm.internal.Ref

/**
 * True when the recents targets hold only panorama tasks or no valid task. playAtomicAnimation
 * passes this to the launcher content animation as "is_strategy_continue_anyway".
 */
private fun OplusLauncherSwipeHandlerV2Impl.shouldStrategyContinueAnyway() = PanoramaUtil.isOnlyPanoramaTasks(mRecentsAnimationTargets) || PanoramaUtil.noAnnyValidTask(mRecentsAnimationTargets)

/**
 * The Ref parameters are read through .element at each use, so any later change the caller makes
 * to the workspace view, task view or card and hotseat flags shows up here. AtomicBoolean
 * iconDisappear and isReverse are shared with the caller, and the reverse end runnable writes to
 * isReverse.
 */
internal class HomeAnimationFactory(
    private val handler: OplusLauncherSwipeHandlerV2Impl,
    val workspaceView: Ref.ObjectRef<View?>,
    private val canUseWorkspaceView: Ref.BooleanRef,
    private val iconLocation: RectF,
    private val isBackToAllApps: Boolean,
    private val allAppsToNormal: Boolean,
    val iconView: View?,
    private val isBreenoIndicator: Boolean,
    private val isIconSupportAsync: Boolean,
    private val iconId: Int,
    private val isFolderIcon: Boolean,
    private val isCard: Boolean,
    private val isValidBigFolderItem: Boolean,
    private val isMorphIcon: Boolean,
    private val viewInfoOptions: Int?,
    private val isHotSeatIcon: Boolean,
    val runningTaskView: Ref.ObjectRef<TaskView>,
    private val isAS1x2QueryCard: Boolean,
    private val isWidget: Boolean,
    private val isOnePlusTwoCard: Ref.BooleanRef,
    private val isDrawerIcon: Boolean,
    private val isDrawerColorFilterIcon: Boolean,
    private val iconDisappear: AtomicBoolean,
    private val isReverse: AtomicBoolean,
    private val hotseatIcon: Ref.BooleanRef,
    private val workspaceStartScrollX: Int,
    private val folderPage: Int,
    private val startWorkSpacePage: Int,
    private val drawerStartScrollX: Int,
    private val drawerColorFilterStartScrollX: Int,
    private val runningTaskTarget: RemoteAnimationTargetCompat?
) : LauncherSwipeHandlerV2.LauncherHomeAnimationFactory() {
    // Maps the running task's fullscreen bounds through the matrix and writes the rounded result
    // back into the same Rect. For example, bounds 0,0,1080,2400 under a 0.5 scale become
    // 0,0,540,1200. If the bounds are null, nothing changes.
    override fun applyTaskFullRect(matrix: Matrix) {
        val bounds = handler.mRunningTaskFullscreenBounds ?: return
        val rectF = RectF(bounds)
        matrix.mapRect(rectF)
        // The field is read again here, so if it was cleared after the first read, the mapped rect
        // is dropped instead of written.
        handler.mRunningTaskFullscreenBounds?.let { rectF.round(it) }
    }

    // Since !A || !B is false only when both hold, the workspace item view is usable unless icon
    // animation is disabled and adaptive animation is on at the same time, or the captured flag is
    // false.
    override fun canUseWorkspaceItemView(): Boolean {
        return canUseWorkspaceView.element && (!LauncherAnimConfig.isDisableIconAnim() || !LauncherAnimConfig.isAdaptiveAnimation())
    }

    // Picks NORMAL or ALL_APPS as the target launcher state, builds the state-animation flags, and
    // returns a controller for that transition.
    override fun createActivityAnimationToHome(): AnimatorPlaybackController {
        val widthPx = handler.mDp.config().widthPx
        val heightPx = handler.mDp.config().heightPx
        // Animation duration accuracy: twice the longer screen side
        val accuracy = (if (widthPx < heightPx) heightPx else widthPx) * 2
        val inFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()
        val toCapsuleAnim = handler.mCapsuleAnimationController.state.isToCapsuleAnim
        val launcher = handler.mActivity as BaseQuickstepLauncher
        // Starts at 32. It is replaced by 160 in the background-to-all-apps case, and bit 1 is
        // ORed in on every path except the panorama-only jump to ALL_APPS. This gives 33 or 161 in
        // the usual cases.
        var flags = 32
        val state: LauncherState
        // Since && binds tighter than ||, the target is ALL_APPS only when returning to all apps,
        // allAppsToNormal is false, isInSelected is false, and at least one of the capsule,
        // to-home or flexible task view conditions is true. Every other case goes to NORMAL.
        if (!toCapsuleAnim && !handler.toHomeAnim && !inFlexibleTaskView || !isBackToAllApps || allAppsToNormal
            || RecentsViewAnimUtil.isInSelected
        ) {
            // Again && binds first. The flags become 160 either when returning to all apps from
            // BACKGROUND_APP, or on panoramic devices when the last color state was PAGE_PREVIEW
            // or TOGGLE_BAR.
            if (isBackToAllApps && launcher.stateManager.state == LauncherState.BACKGROUND_APP
                || PanoramaUtil.supportPanoramic() && launcher.stateManager.state == LauncherState.BACKGROUND_APP
                && (launcher.stateManager.lastColorState == LauncherState.PAGE_PREVIEW
                        || launcher.stateManager.lastColorState == LauncherState.TOGGLE_BAR)
            ) {
                flags = 160
            }
            (launcher.stateManager.state as? OverviewState)?.setIsLastStateAllApps(false)
            // Coming from BACKGROUND_APP after TOGGLE_BAR, any extra empty workspace screens are
            // removed before the NORMAL animation.
            if (launcher.stateManager.state == LauncherState.BACKGROUND_APP
                && launcher.stateManager.lastState == LauncherState.TOGGLE_BAR
                && handler.mActivity.workspace.hasExtraEmptyScreens()
            ) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(handler.TAG, "launcher from background to normal, clean empty screen")
                }
                handler.mActivity.workspace.removeExtraEmptyScreen(true)
            }
            state = LauncherState.NORMAL
        } else {
            state = LauncherState.ALL_APPS
        }
        if (PanoramaUtil.isOnlyPanoramaTasks(handler.recentsAnimationTargets)) {
            val lastState = launcher.stateManager.lastState
            // For panorama-only tasks that began in all apps, with no paused motion, a NORMAL
            // target and no open folder, the launcher is switched to ALL_APPS right away with
            // false as the animate argument, and bit 1 stays off. The controller below is still
            // built for NORMAL.
            if (lastState == LauncherState.ALL_APPS && !handler.mHasMotionEverBeenPaused
                && state == LauncherState.NORMAL
                && AbstractFloatingView.getOpenFolder(handler.mActivity) == null
            ) {
                launcher.stateManager.goToState(LauncherState.ALL_APPS, false)
            } else {
                flags = flags or 1
            }
        } else {
            flags = flags or 1
        }
        // The duration is the accuracy value above, so the state animation scales with the longer
        // screen side.
        return launcher.stateManager.createAnimationToNewWorkspace(state, accuracy.toLong(), flags)
    }

    override fun forceEndAnim() {
        // Once this is set, tryReverseRecentAnim refuses to reverse the animation.
        handler.mForceEndAnim.set(true)
    }

    // The icon counts as disappeared only until a reverse finishes. The reverse end runnable sets
    // isReverse, which makes this false.
    override fun getIsDisappear() = iconDisappear.get() && !isReverse.get()

    override fun update(
        alpha: Float,
        scale: Float,
        currentRect: RectF,
        progress: Float,
        radius: Float,
        canStartForegroundAnim: Supplier<Boolean>,
        shouldGetIconImmediately: Supplier<Boolean>,
        cropHeight: Boolean
    ) {
        // Forwards the frame to the floating icon view, if there is one. Alpha is reduced to 1 or
        // 0 (0.3 gives 1, 0 gives 0), scale is not used, and 0.4f is passed as a fixed value.
        handler.floatingIconView?.let {
            it.update(
                currentRect, if (alpha > 0) 1f else 0f, progress, 0.4f, radius,
                false, canStartForegroundAnim, shouldGetIconImmediately, cropHeight
            )
        }
    }

    override fun setAnimType(animType: Int) {
        // mAnimType is inherited. isReverseEnable returns false for any non-zero type, and
        // playAtomicAnimation passes it to the staggered workspace animation.
        mAnimType = animType
    }

    // Variant for RectFSpringAnim. It adds the floating icon's animator listener, makes the spring
    // follow target rect changes through windowTargetRect, and ends the spring when the icon asks
    // for a fast finish.
    override fun setAnimation(anim: RectFSpringAnim?) {
        (handler.floatingIconView as? OplusFloatingIconView)?.apply statement@{
            // return@statement leaves only the apply block, so the target-change and fast-finish
            // runnables below are still installed when anim is null. Their calls on anim then do
            // nothing.
            anim ?: return@statement
            anim.addAnimatorListener(getAnimatorListener(true))
        }
        handler.floatingIconView?.onTargetChangeListener = Runnable {
            val targetRect = windowTargetRect
            LogUtils.i("", handler.TAG, "setAnimation onGlobalLayoutDone new targetRect: $targetRect")
            (anim as? OplusRectFSpringAnim)?.updateTargetRect(targetRect)
            anim?.onTargetPositionChanged()
        }
        handler.floatingIconView?.setFastFinishRunnable {
            anim?.end()
        }
    }

    // Variant for CustomRectFSpringAnim. It adds the radius limit for large items, the animator
    // listener and the fast-finish path, and then, unless reversing is disabled, the click and
    // touch callbacks that can turn the to-home spring back into the app.
    override fun setAnimation(anim: CustomRectFSpringAnim?) {
        iconView?.let {
            val info = it.tag as? ItemInfo
            // Single-cell items return early. For example, a 1x1 item is skipped, while a 2x2 item
            // whose itemType is 5, 99 or 100 sets mLimitRadioFlag.
            if (info == null || info.spanX <= 1 && info.spanY <= 1) return@let
            val type = info.itemType
            if (type == 5 || type == 99 || type == 100) {
                anim?.mLimitRadioFlag = true
            }
        }
        (handler.floatingIconView as? OplusFloatingIconView)?.apply statement@{
            anim ?: return@statement
            anim.addAnimatorListener(getAnimatorListener(true))
        }

        handler.mIconLayerUpdater?.iconLayerHolder?.apply {
            setFastFinishRunnable {
                // A fast finish from the icon layer ends the whole multi-animator set of the
                // current record, passing 15.
                handler.mAnimationRecord?.animatorSet?.end(15)
            }
        }

        // The result is only logged here. Whether the reverse callbacks are installed depends on
        // mReverseDisable and on the fullscreen bounds below.
        val isReverseEnable = isReverseEnable()
        LogUtils.d(handler.TAG, "setAnimation, isReverseEnable = $isReverseEnable")
        if (handler.mReverseDisable) {
            LogUtils.d(handler.TAG, "setAnimation, Disable reverse anim ")
            return
        }

        // Without fullscreen bounds there is no rect to reverse toward, so no reverse callbacks
        // are installed.
        val runningTaskFullscreenBounds = handler.mRunningTaskFullscreenBounds ?: return
        if (runningTaskFullscreenBounds.isEmpty || runningTaskFullscreenBounds.isValid) {
            val fullRect: Rect = runningTaskFullscreenBounds
            val state = handler.mGestureState
            if (state is OplusGestureState) {
                // Marks the gesture state as able to reverse, before any click or touch can start
                // a reverse.
                state.setCanReverseGestureAnim(true)
            }

            // Runs when the floating icon or client is clicked. It clears the common to-home
            // running flag and picks the rect to reverse into: the flexible window's visual bounds
            // when that scene is active, otherwise the full task bounds.
            val clickAndContinueForRecentAnim = RecentClickCallback<Any> { client ->
                GestureViewModel.get(handler.mActivity)?.setToHomeGestureCommonAnimRunning(false)
                val visualBounds = if (handler.mAnimationRecord?.isFlexibleWindowScene() == true) {
                    handler.mAnimationRecord?.flexibleWindowInfo?.visualBounds ?: RectF(fullRect)
                } else {
                    RectF(fullRect)
                }
                if (handler.toClientAnim && client is ClientCompact) {
                    // The cast holds because createToHomeAnimRecord sets toClientAnim and a
                    // ClientAnimationRecord together. For example, an icon rect at 100,200 and a
                    // client rect at 40,50 shift the bounds by 60,150.
                    val iconRect = (handler.mAnimationRecord as ClientAnimationRecord).iconSurfaceInfo?.info?.rect
                    if (iconRect != null) {
                        val clientRect = client.info?.rect
                        if (clientRect != null) {
                            visualBounds.offset(
                                (iconRect.left - clientRect.left).toFloat(),
                                (iconRect.top - clientRect.top).toFloat()
                            )
                        }
                    }
                }
                // The icon surface is reused only for a ClientCompact caller. A click on the
                // launcher's own icon passes null, so the runnable does nothing.
                tryReverseRecentAnim(anim, visualBounds, Runnable {
                    if (client is ClientCompact) {
                        handler.mIconLayerUpdater?.iconLayerHolder?.reuseIconSurface()
                    }
                })
            }
            // Only ACTION_DOWN has an effect: it marks the gesture as possibly reversing. Moves
            // and ups are ignored.
            val recentTrackingDismissListener = RecentTouchCallback<MotionEvent> { event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    LogUtils.i(handler.TAG, "Down touch for recent anim reverse")
                    (handler.mGestureState as? OplusGestureState)?.setMaybeReverseGestureAnimation(true)
                }
            }

            // In client mode the callbacks go on the client animation record. Otherwise they go on
            // the launcher's icon layer holder.
            if (handler.toClientAnim) {
                (handler.mAnimationRecord as ClientAnimationRecord).apply {
                    setDownTouchOpts(recentTrackingDismissListener)
                    setClickOpts(clickAndContinueForRecentAnim)
                }
            } else {
                handler.mIconLayerUpdater?.iconLayerHolder?.apply {
                    // Only touches inside the floating icon's visible region are forwarded.
                    // Returning false leaves the event unconsumed, so the click listener below can
                    // still fire.
                    setOnTouchListener { v, event ->
                        if ((handler.floatingIconView as? OplusFloatingIconView)?.isTouchVisibleRegion(
                                event
                            ) == true
                        ) {
                            recentTrackingDismissListener.accept(event)
                        }
                        false
                    }
                }

                handler.mIconLayerUpdater?.iconLayerHolder?.apply {
                    setOnClickListener {
                        LogUtils.i(
                            "",
                            handler.TAG,
                            "floating icon view clicked"
                        )
                        // A null client means no rect offset and no surface reuse in the click
                        // callback.
                        clickAndContinueForRecentAnim.onClick(null)
                    }
                }
                handler.mIconLayerUpdater?.iconLayerHolder?.apply {
                    // The holder also gets both callbacks, for its own reverse handling.
                    prepareForRecentAnimReverse(
                        recentTrackingDismissListener,
                        clickAndContinueForRecentAnim
                    )
                }
            }
        }
    }

    override fun setDisableReturnToViewPosition(disable: Boolean) {
        handler.mDisableReturnToViewPosition = disable
    }

    // Records whether the animation targets a client, and wraps a new SWIPE_TO_HOME
    // MultiAnimatorSet in a client or launcher AnimationRecord. It then builds or reuses the icon
    // layer, stores the record on the handler and returns it. The record is never null on return.
    override fun createToHomeAnimRecord(
        targets: RemoteAnimationTargets,
        lastAnimRecord: AnimationRecord?,
        isCropHeight: Boolean,
        toClient: Boolean,
        iconSurfaceInfo: IconSurfaceInfoWrapper?
    ): AnimationRecord {
        handler.toClientAnim = toClient
        val animType = CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
        val animator = MultiAnimatorSet(animType)
        if (toClient) {
            handler.mAnimationRecord = ClientAnimationRecord(
                animator, targets, iconSurfaceInfo
            )
        } else {
            handler.mAnimationRecord = AnimationRecord(
                animator, targets, iconView
            )
            // Only launcher-side records register their animator with the app transition manager.
            // Client records do not.
            handler.mActivity.appTransitionManager.recordTransition(animator)
        }
        var holder: IconHolder? = null

        // Uses the same icon-animation test as canUseWorkspaceItemView, without the captured flag.
        // It also needs an icon view.
        if (iconView != null && (!LauncherAnimConfig.isDisableIconAnim() || !LauncherAnimConfig.isAdaptiveAnimation())) {
            // The previous record's icon layer is reused when that record allows it and this is
            // not a Breeno indicator. Otherwise the previous record is made to release its layer,
            // so two layers never stay alive together.
            val reuseIcon = run {
                if (lastAnimRecord != null && handler.mAnimationRecord?.canReuseIconLayer(
                        lastAnimRecord, handler.mActivity as? com.android.launcher.Launcher
                    ) == true && !isBreenoIndicator
                ) {
                    holder = lastAnimRecord.iconLayerHolder
                    LogUtils.d(handler.TAG, "Reuse icon layer")
                    holder?.reuseIconSurface()
                    return@run true
                }
                lastAnimRecord?.forceReleaseIconLayerIfNeeded()
                return@run false
            }
            val reusedHolder = holder
            // A reused holder is kept only if it still has a floating icon surface or does not
            // load asynchronously. Otherwise a fresh holder is built around a surface taken from
            // the handler.
            val iconHolder: IconHolder = if (reusedHolder != null && (reusedHolder.getCurrentFloatingIconSurface() != null || !reusedHolder.isViewSupportAsync)) {
                (handler.mActivity as? com.android.launcher.Launcher)?.floatingIconContainer?.mOriginalView = workspaceView.element
                reusedHolder.updateForBlockReuse(false)
                reusedHolder
            } else {
                val iconSurface = handler.releaseIconSurfaceAndGetFIV(
                    canUseWorkspaceView.element,
                    workspaceView.element,
                    true,
                    iconLocation,
                    false, isIconSupportAsync
                )

                IconHolder(
                    handler.mActivity as Launcher,
                    handler.mActivity.deviceProfile
                ).apply {
                    val widgetView = workspaceView.element
                    // Zero-radius widgets are drawn without corner rounding
                    val needCornerRadius = widgetView !is LauncherAppWidgetHostView || widgetView.widgetCornerRadius != 0
                    preLoadIcon(iconView, true, animator.animType)
                    setUpFloatingIconSurface(
                        iconSurface,
                        iconView,
                        isCropHeight,
                        iconId,
                        needCornerRadius,
                        true,
                        false
                    )
                }
            }
            holder = iconHolder
            // The original icon is hidden here only for a layer that was not reused, and only in
            // adaptive animation mode.
            if (!reuseIcon && LauncherAnimConfig.isAdaptiveAnimation()) {
                LogUtils.d(handler.TAG, "createToHomeAnimRecord, hide hideOriginalIcon, ${iconHolder.floatingIconView != null}")
                iconHolder.hideOriginalIcon(iconView, false)
            }
            val floatingIconView = iconHolder.floatingIconView
            // Stores the folder flag as a Boolean tag on the floating icon view.
            floatingIconView?.tag = isFolderIcon
            // Links the holder to this record's id. onEnd releases the icon layer by that id.
            iconHolder.setAnimationRecordId(handler.mAnimationRecord!!.animationId)
            iconHolder.startWindowAnim(iconView, false)

            // The updater goes on both the handler and the record, so updateIconLayer, the
            // fast-finish runnables and onEnd can reach it. Distort scaling comes from the card,
            // folder, big-folder and morph flags.
            handler.mIconLayerUpdater = IconLayerUpdater(
                animType,
                iconHolder,
                handler.iconSurfaceManager,
                LauncherRemoteAnimUtil.isDistortScale(isCard, isFolderIcon, isValidBigFolderItem, isMorphIcon, false, viewInfoOptions),
                isHotSeatIcon
            )

            handler.mAnimationRecord!!.iconLayerUpdater = handler.mIconLayerUpdater
        } else {
            // Even with no icon animation, a layer left by the previous record is released.
            lastAnimRecord?.forceReleaseIconLayerIfNeeded()
        }
        LogUtils.i(handler.TAG, "createToHomeAnimRecord, iconView = $iconView, floatingIconView:${holder?.floatingIconView}")
        // The holder is null when there was no icon view or icon animation was turned off.
        handler.mAnimationRecord!!.setIconLayerHolder(holder)
        return handler.mAnimationRecord!!
    }

    override fun getAnimRecord(): AnimationRecord? = handler.mAnimationRecord

    // Cleanup after the animation ends: it ends any workspace animation, releases the icon layer
    // for this id, and detaches the updater from the record. It then resets the blockable icon
    // alpha, clears the async app-close flag and lets the blur animation continue.
    override fun onEnd(animationId: Int) {
        handler.workspaceAnim?.end()
        handler.mAnimationRecord?.apply {
            releaseIconLayerIfNeeded(animationId)
            iconLayerUpdater = null
        }
        handler.mIconLayerUpdater?.resetBlockableIconAlphaAnim()
        val launcher = handler.mActivity as? com.android.launcher.Launcher
        launcher?.appTransitionManager?.setIsAppCloseAsyncAniRunning(false)
        (handler.mActivity as? com.android.launcher.Launcher)?.depthController?.setShouldContinueBlurAnim(true)
    }

    override fun onCancel(animType: Int) {
        // Fast-finishes the icon layer first, then ends the workspace animation.
        handler.mIconLayerUpdater?.iconLayerHolder?.fastFinish()
        handler.workspaceAnim?.end()
    }

    override fun getWindowTargetRect(): RectF {
        // Returns a copy, so a caller that changes the rect cannot alter iconLocation.
        return if (canUseWorkspaceItemView()) {
            RectF(
                iconLocation
            )
        } else handler.getOplusWindowTargetRect()
    }

    // Starts the launcher-side part of the return. It does nothing if there is no workspace or no
    // cell layout on the current page, and runs a task-view animation instead when one can be
    // returned to. Otherwise it plays the record's content animation or, if there is no record, a
    // staggered workspace animation.
    override fun playAtomicAnimation(velocity: Float) {
        val launcher = handler.mActivity
        val workspace = launcher.workspace ?: run {
            LogUtils.i("", handler.TAG, "playAtomicAnimation: launcher has no workspace.")
            return
        }
        if (workspace.getChildAt(workspace.currentPage) == null) {
            LogUtils.i("", handler.TAG, "playAtomicAnimation: launcher.workspace has no cellLayout.")
            return
        }

        if (TaskViewCommonUtils.canGoBackToTaskView(handler.mActivity)) {
            TaskViewAnimationUtil.HomeAnimation.createWindowAnimationToTaskViewAnimation(
                handler.mActivity as Launcher
            ).start()
            return
        }

        if (SwipeUpSearchAppSpringAnim.isDockSearch(runningTaskView.element)) {
            // Dock search uses type 2. This also makes isReverseEnable return false for the rest
            // of this gesture.
            setAnimType(2)
        }

        val isReverseEnable = isReverseEnable()
        LogUtils.d(handler.TAG, "playAtomicAnimation, isReverseEnable = $isReverseEnable")

        if (handler.mAnimationRecord != null) {
            val args = Bundle().apply {
                // True only when returning to all apps without the switch to normal.
                putBoolean("is_all_apps_anim", isBackToAllApps && !allAppsToNormal)
                putBoolean(
                    "is_flexible_window_scene",
                    handler.mAnimationRecord?.isFlexibleWindowScene() ?: false
                )
                putBoolean(
                    "is_strategy_continue_anyway",
                    handler.shouldStrategyContinueAnyway()
                )
            }
            handler.mActivity.contentViewAnimManager.startLauncherContentAnim(
                handler.mAnimationRecord!!.animatorSet,
                handler.mAnimationRecord!!.animatorSet.isAppOpenType,
                args
            )
        } else {
            // Used only when no animation record exists. It is kept on the handler so that onEnd
            // and onCancel can end it.
            handler.workspaceAnim =
                OplusStaggeredWorkspaceAnim(handler.mActivity, velocity, false, mAnimType)
            handler.workspaceAnim?.start()
        }
    }

    // Needs createToHomeAnimRecord to have run, since it reads the record's animator set. It
    // starts only if a running app target is found or panorama targets exist.
    override fun playClientContentAnim(
        appTargets: Array<RemoteAnimationTargetCompat>,
        panoramAppTargets: Array<RemoteAnimationTargetCompat>
    ) {
        var runningAppTarget: RemoteAnimationTargetCompat? = null
        runningAppTarget = LauncherRemoteAnimUtil.getRemoteAppTargets(appTargets)
        if (runningAppTarget != null || panoramAppTargets.isNotEmpty()) {
            handler.mActivity.contentViewAnimManager.startClientSceneContentAnim(
                handler.mAnimationRecord!!.animatorSet, runningAppTarget, false, true
            )
        }
    }

    // Corner radius for the card-shaped window animation. It tries, in order, a widget host view's
    // own radius, the AS 1x2 query card's stored radius, a LauncherCardView radius, and finally
    // the base class.
    override fun getCardAnimRadius(resources: Resources?): Int {
        val launcher = com.android.launcher.Launcher.getLauncherOrNull(handler.getRecentsView()?.context)
        val widgetView = workspaceView.element
        if (widgetView is LauncherAppWidgetHostView) {
            return widgetView.getWidgetCornerRadius()
        }

        if (isAS1x2QueryCard) {
            val info = widgetView?.tag as? LauncherCardInfo
            // The Float radius is truncated, so 24.7 becomes 24. A missing card info gives 0.
            return info?.mRoundCornerRadius?.toInt() ?: 0
        }

        // With no launcher, or a view that is not a LauncherCardView, this is null and the method
        // falls through to the base class.
        val cornerRadius = launcher?.let {
            if (isOnePlusTwoCard.element) {
                (widgetView as? LauncherCardView)?.getOnePlusTwoAppTransAnimRadius(it)
            } else {
                (widgetView as? LauncherCardView)?.getAppTransAnimRadius(it)
            }
        }
        if (cornerRadius != null) {
            return cornerRadius
        }
        return super.getCardAnimRadius(resources)
    }

    // Reversing needs the default animation type and either a usable non-folder workspace view or
    // a client record. It also needs reversing not disabled, fullscreen bounds present, and the
    // multi-open helper not reporting a reverse on abort for the running target's transition id.
    // That id is -1 when there is no target.
    override fun isReverseEnable(): Boolean {
        if (mAnimType != 0) {
            return false
        }
        if (canUseWorkspaceView.element && !(workspaceView.element is FolderIcon)
            || handler.mAnimationRecord is ClientAnimationRecord
        ) {
            if (!handler.mReverseDisable && handler.mRunningTaskFullscreenBounds != null) {
                if (!OplusAnimManager.getMultiOpenPreStartHelper().isReverseMultiOpenOnAbort(
                        runningTaskTarget?.transitionId ?: -1
                    )
                ) {
                    return true
                }
            }
        }

        return false
    }

    override fun getWorkspaceView(): View? = workspaceView.element

    override fun isFolder(): Boolean = isFolderIcon

    override fun isMorphIcon(): Boolean = isMorphIcon

    override fun isOnePlusTwoCard(): Boolean = isOnePlusTwoCard.element

    override fun isViewSupportAsync(): Boolean = isIconSupportAsync

    // Shares the handler flag written by setDisableReturnToViewPosition.
    override fun isDisableReturnToViewPosition(): Boolean = handler.mDisableReturnToViewPosition

    override fun isBreenoIndicator(): Boolean = isBreenoIndicator

    // Fetches the created activity lazily and returns 0 if there still is none. The floating icon
    // container is passed only when the workspace item view is usable, so that the offset can
    // follow it.
    override fun calculateScrollX(windowAlpha: Float): Int {
        if (handler.mActivity == null) {
            handler.mActivity = handler.mActivityInterface.createdActivity
            if (handler.mActivity == null) {
                return 0
            }
        }
        val iconContainer =
            if (handler.mActivity is com.android.launcher.Launcher && canUseWorkspaceItemView()) (handler.mActivity as com.android.launcher.Launcher).floatingIconContainer else null
        return TransitionManager.calculateScrollOffset(
            canUseWorkspaceView.element, hotseatIcon.element,
            handler.mActivity.workspace, workspaceStartScrollX,
            iconContainer, windowAlpha, folderPage,
            Folder.getOpen(handler.mActivity), startWorkSpacePage, isBreenoIndicator
        )
    }

    override fun calculateDrawerScrollX(): Int {
        (handler.mActivity as? BaseQuickstepLauncher)?.appsView?.contentView?.let {
            // Start minus current scroll. For example, a start of 0 and a current scrollX of 300
            // give -300. The result is 0 when the drawer has no content view.
            return drawerStartScrollX - (handler.mActivity as BaseQuickstepLauncher).appsView.contentView.scrollX
        }
        return 0
    }

    override fun calculateDrawerColorFilterScrollX(): Int {
        (handler.mActivity as? BaseQuickstepLauncher)?.appsView?.colorFilterContentView?.let {
            // Same calculation for the color-filter content view, using its own starting scroll.
            return drawerColorFilterStartScrollX - (handler.mActivity as BaseQuickstepLauncher).appsView.colorFilterContentView.scrollX
        }
        return 0
    }

    override fun isAS1x2QueryCard(): Boolean = isAS1x2QueryCard

    override fun isWidget(): Boolean = isWidget

    override fun isDrawerIcon(): Boolean = isDrawerIcon

    override fun isDrawerColorFilterIcon(): Boolean = isDrawerColorFilterIcon

    override fun isCard(): Boolean = isCard

    override fun updateIconLayer(
        curRectF: RectF, transformParams: RectTransformHelper.TransformParams, transaction: SurfaceTransaction
    ) {
        // Does nothing when createToHomeAnimRecord built no icon layer updater.
        handler.mIconLayerUpdater?.update(curRectF, transformParams, transaction, false)
    }

    // Sends the running to-home spring back into the app bounds. It returns false without side
    // effects if the spring is missing, has stopped, or a force end was requested.
    private fun tryReverseRecentAnim(
        anim: CustomRectFSpringAnim?,
        targetRectF: RectF,
        clientReuseIconSurface: Runnable
    ): Boolean {
        LogUtils.i(handler.TAG, "tryReverseRecentAnim")
        if (anim == null || !anim.isRunning() || handler.mForceEndAnim.get()) {
            Log.e(handler.TAG, "Ignore reverse as anim has ended.")
            return false
        }
        // Before reversing, this clears the holder's reverse callbacks, removes the recents input
        // consumers and launcher listeners, and resets RecentsViewAnimUtil, so the home gesture no
        // longer takes input.
        handler.mIconLayerUpdater?.iconLayerHolder?.resetRecentReverseOpts()
        handler.mInputConsumerProxy.destroy()
        handler.mRecentsAnimationController?.disableInputConsumer()
        RecentsViewAnimUtil.reset()
        handler.resetLauncherListeners()

        if (TaskbarStateUtils.isTaskbarPresent()) {
            // The non-short-circuit and evaluates both sides. A transient taskbar never counts as
            // stashed.
            val isStashed =
                (TaskbarStateUtils.isTaskbarStashedInApp() || TaskbarStateUtils.isTaskbarStashRunning()) and !TaskbarUtils.isTransientTaskbar()
            if (!isStashed) {
                // The taskbar gets a recents cancel unless interruption is supported and the
                // current controller is an AnimationController.
                if (!OplusAnimManager.supportInterruption() || OplusAnimManager.getAnimController() !is AnimationController) {
                    TaskbarUtils.getTaskbarLauncherStateRecentsAnimationListener()
                        ?.onRecentsAnimationCanceled(null, null, true)
                }
            } else {
                LogUtils.i("Taskbar",
                    handler.TAG, "Taskbar is stashed,do not pass cancel event when interrupt"
                )
            }
        }

        val appSwitchController = AppSwitchController.INSTANCE
        // Records the running task id and adds the app switch controller's listener, so it follows
        // the return from home to the open app.
        appSwitchController.get(handler.mContext).setRevertHomeToOpenRunningTaskId(handler.mGestureState.runningTaskId)
        anim.addAnimatorListener(appSwitchController.get(handler.mContext).revertHomeToOpenAnimListener)
        anim.addOnUpdateListener(ReverseAnimUpdateListener(handler))

        // Runs when the reverse ends. It marks the reverse, which makes getIsDisappear false, and
        // makes the original icon visible again if it had disappeared.
        val endRunnable = Runnable {
            isReverse.set(true)
            if (iconDisappear.get()) {
                iconView?.visibility = View.VISIBLE
            }
        }
        // A square window when radius is disabled, otherwise the launcher's window corner radius.
        val targetRadius = if (LauncherAnimConfig.isDisableRadiu()) {
            0f
        } else {
            LauncherRemoteAnimUtil.getWindowCorner(handler.mActivity, true)
        }

        anim.reverseToOpen(
            targetRectF,
            targetRadius,
            endRunnable,
            clientReuseIconSurface = clientReuseIconSurface,
            panoramaReverseToOpenAnimParams = PanoramaReverseToOpenAnimParams(AnimationFlag.ICON_REVERSE_TO_APP)
        )
        return true
    }

    override fun setReverseDisable(disable: Boolean) {
        handler.mReverseDisable = disable
    }

    // Only for hotseat icons with a taskbar alignment runner. The closing app's ItemInfo and cellX
    // are passed on, so the taskbar animation can line up with that hotseat slot.
    override fun setHotseatClosingAppForTaskbar() {
        var info: ItemInfo? = null
        val taskbarAnimAlignmentRunner = handler.mActivity.taskbarUIController
            ?.taskbarLauncherStateController
            ?.iconAlignmentRunnerInterface
        if (hotseatIcon.element && taskbarAnimAlignmentRunner != null) {
            val tag = workspaceView.element?.tag
            info = (if (tag is ItemInfo) tag else null)
            if (info != null) {
                taskbarAnimAlignmentRunner.setHotseatAnimatingApp(info.cellX, info)
            }
        }
    }
}
