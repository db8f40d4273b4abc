/*
 * Adjusts the workspace's state-transition animations: it picks interpolators, decides whether a
 * page's alpha is handled here or left to the caller, and drives cell-layout background,
 * cell-layout scale and workspace scale. Every method is a stateless static hook that reads the
 * launcher's current state, the target state, the drag state and the toggle-bar scaling flag. The
 * spring-loaded and toggle-bar states get their own interpolators, and getWpScaleInterpolator is
 * shared by the background and workspace-scale paths. Some branches write values through the given
 * PropertySetter, while others only return an interpolator or a Boolean for the caller to act on.
 */
package com.android.launcher3

import android.view.View
import android.view.animation.Interpolator

import com.android.launcher.AbsCellLayoutBgRender
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.states.OplusSpringLoadedState
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

/**
 * Watchpoints for WorkspaceStateTransitionAnimation's state transition
 */
object WorkspaceStateTransitionAnimationInjector {

    private const val TAG = "WorkspaceStateTransitionAnimation"

    @JvmStatic
    fun getWpScaleInterpolator(
        state: LauncherState,
        interpolator: Interpolator,
        launcher: Launcher,
    ): Interpolator {
        // Uses the spring-loaded path when either the target or the current state is
        // SPRING_LOADED, so entering and leaving spring-loaded share one curve; every other
        // transition keeps the interpolator passed in.
        return if (state == LauncherState.SPRING_LOADED || launcher.isInState(
                LauncherState.SPRING_LOADED)
        ) {
            OplusSpringLoadedState.LOAD_TRANSLATE_PATH
        } else {
            interpolator
        }
    }

    @JvmStatic
    fun injectCellLayoutAlpha(
        launcher: Launcher,
        state: LauncherState,
        cellLayout: CellLayout,
        toAlpha: Float,
        childIndex: Int,
    ): Boolean {
        // Counts as dragging if any of three things is true: a local drag is running, the drag
        // layer still holds an animated view, or a global drag is running.
        val isDragging = launcher.dragController.isDragging
                || launcher.dragLayer.getAnimatedView() != null
                || launcher.dragController.isGlobalDragging
        val workspace = launcher.workspace
        val isPageInTransition = workspace.isPageInTransition
        val launcherInLauncher = launcher as? com.android.launcher.Launcher
        // Matches a workspace page transition toward PAGE_PREVIEW from a stable OVERVIEW, made
        // while the toggle bar is not scaling the workspace; the safe cast above yields null on
        // other launcher types and ends the check early.
        val isPagePreviewTransition = isPageInTransition
                && launcherInLauncher?.toggleBarManager != null
                && !launcherInLauncher.toggleBarManager.workSpaceScaling
                && state == LauncherState.PAGE_PREVIEW
                && (launcher as com.android.launcher.Launcher).stateManager.getCurrentStableState() ==
                LauncherState.OVERVIEW
        // Page preview cases return true at once, without touching the background alpha.
        if (launcher.isInState(LauncherState.PAGE_PREVIEW) || isPagePreviewTransition) {
            LogUtils.d(TAG, "In pagePreview or is $isPagePreviewTransition , no need bg alpha anim")
            return true
        }
        // While dragging, only overview or a visible page in all apps goes through the checks below
        val skipDraggingPage = isDragging
                && state != LauncherState.OVERVIEW
                && ((state != LauncherState.ALL_APPS
                        && !launcher.isInState(LauncherState.ALL_APPS))
                        || !launcher.workspace.visiblePageIndices.contains(childIndex))
        if (!skipDraggingPage) {
            // Any running drag-surface animation is cancelled before the page's alpha changes.
            if (DragSurfaceAnimHelper.isSurfaceAnimRunning() && launcher.dragEventHandler != null) {
                LogUtils.d(TAG, "SurfaceAnim is running, cancel it.")
                launcher.dragEventHandler.cancelSurfaceAnimation()
            }
            // Only a TOGGLE_BAR target on a page that is not visible gets past this point; every
            // other case returns false here.
            if (state != LauncherState.TOGGLE_BAR
                || launcher.workspace.visiblePageIndices.contains(childIndex)
            ) {
                return false
            }
            // Hidden pages under TOGGLE_BAR jump straight to toAlpha with no animation, then fall
            // through; the check below cannot match because state is TOGGLE_BAR, so the result is
            // true.
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(cellLayout.shortcutsAndWidgets,
                LauncherAnimUtils.VIEW_ALPHA, toAlpha, null)
        }
        // Covers a drag that leaves a stable ALL_APPS through SPRING_LOADED toward NORMAL; visible
        // pages in that case return false.
        if (isDragging
            && launcher.getStateManager().getCurrentStableState() == LauncherState.ALL_APPS
            && state == LauncherState.SPRING_LOADED
            && OPlusBaseState.getTargetLauncherState() == LauncherState.NORMAL
            && launcher.workspace.visiblePageIndices.contains(childIndex)
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "injectCellLayoutAlpha stable=ALL_APPS, "
                        + "state=SPRING_LOADED, target=NORMAL return false")
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun injectCellLayoutBg(
        toState: LauncherState,
        cellLayout: CellLayout,
        launcher: Launcher,
        interpolator: Interpolator,
        setter: PropertySetter,
    ) {
        (cellLayout as OplusCellLayout).cancelBackgroundAnimation()
        // The target alpha comes from the destination state, and the running background animation
        // is cancelled just above so the two cannot fight over PAINT_ALPHA.
        val finalBgAlpha = toState.getCellLayoutBgAlpha(launcher)
        val bgInterpolator = getWpScaleInterpolator(toState, interpolator, launcher)
        setter.setInt(cellLayout, AbsCellLayoutBgRender.PAINT_ALPHA, finalBgAlpha, bgInterpolator)
    }

    @JvmStatic
    fun injectCellLayoutScale(
        launcher: Launcher,
        state: LauncherState,
        cellLayout: CellLayout,
        setter: PropertySetter,
        childIndex: Int,
    ) {
        // Scale is written only when the target state resets translation and scale and the toggle
        // bar is not already scaling the workspace itself.
        if (state.shouldResetWorkspaceTranslationAndScale()) {
            val realLauncher = launcher as com.android.launcher.Launcher
            if (!realLauncher.toggleBarManager.workSpaceScaling) {
                val interpolator: Interpolator = Interpolators.ZOOM_OUT
                val tp = state
                    .getCellLayoutScaleAndTranslation(launcher, cellLayout)
                if (LayoutSpringAnimationHelper.getInstance()
                        .isRunning() && realLauncher.workspace != null) {
                    // While the layout-switch spring animation runs, the current page and the one
                    // after it keep their scale; with currentPage 2, indices 2 and 3 return early
                    // and all other pages are animated.
                    if (realLauncher.workspace.currentPage == childIndex || realLauncher.workspace.currentPage + 1 == childIndex) {
                        LogUtils.d(
                            TAG,
                            "injectCellLayoutScale return, when layout switch anim running! " +
                                    "cellLayout index:" + childIndex + ", targetScale:" + tp.scale
                                    + ", currentScale:" + cellLayout.scaleX
                        )
                        return
                    }
                }
                setter.setFloat(cellLayout, LauncherAnimUtils.SCALE_PROPERTY, tp.scale,
                    interpolator
                )
            }
        }
    }

    @JvmStatic
    fun injectWorkspaceScale(
        launcher: Launcher,
        workspace: Workspace<*>,
        targetScale: Float,
        toState: LauncherState,
        setter: PropertySetter,
    ): Interpolator? {
        // Stays null when none of the branches match, so the caller gets null for ordinary
        // transitions.
        var translatePath: Interpolator? = null
        // When a toggle-bar animation is starting, only the workspace-scale interpolator is
        // returned and nothing is written to the setter.
        if (ToggleBarUtils.isGoingToggleBarAnimation(launcher as com.android.launcher.Launcher, toState, setter)) {
            translatePath = ToggleBarAnimHelper.INTERPOLATOR_WORKSPACE_SCALE
        } else if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
            val interpolator: Interpolator = ToggleBarAnimHelper.INTERPOLATOR_TOGGLE_BAR
            if (!(launcher as com.android.launcher.Launcher).toggleBarManager.workSpaceScaling) {
                // Already in TOGGLE_BAR: the workspace scale is animated with no delay over 420
                // ms, unless the toggle bar is already scaling the workspace; both cases return
                // the toggle-bar interpolator.
                setter.setFloat(workspace, WorkspaceStateTransitionAnimation.WORKSPACE_SCALE_PROPERTY,
                    targetScale, interpolator, 0, 420L)
                translatePath = interpolator
            } else {
                translatePath = interpolator
            }
        } else if (launcher.isInState(LauncherState.SPRING_LOADED)
            || toState == LauncherState.SPRING_LOADED
        ) {
            val tempFlag1 = launcher.findViewById<View>(R.id.desktop_drag_view)
            val tempFlag = launcher.findViewById<View>(R.id.shortcut_drag_view)
            LogUtils.d(TAG, "desktopAppDragView = $tempFlag1, shortcutsDragView = $tempFlag")
            var interpolator: Interpolator = OplusSpringLoadedState.LOAD_TRANSLATE_PATH
            // Passing SPRING_LOADED always returns LOAD_TRANSLATE_PATH, so this call keeps the
            // value assigned above.
            interpolator = getWpScaleInterpolator(LauncherState.SPRING_LOADED, interpolator,
                launcher)
            // The desktop drag view is scaled with the workspace only when both drag views exist
            // and its item's container is not -101; the workspace pivot is first moved onto that
            // view so both shrink around the same point.
            if (tempFlag1 != null && tempFlag != null
                && (tempFlag1 as OplusDragView).itemInfo.container != -101
            ) {
                workspace.setPivotToScaleWithSelf(tempFlag1)
                setter.setFloat(tempFlag1, LauncherAnimUtils.SCALE_PROPERTY, targetScale,
                    interpolator
                )
            }
            setter.setFloat(workspace, WorkspaceStateTransitionAnimation.WORKSPACE_SCALE_PROPERTY,
                targetScale, interpolator)
            translatePath = interpolator
        }
        return translatePath
    }
}
