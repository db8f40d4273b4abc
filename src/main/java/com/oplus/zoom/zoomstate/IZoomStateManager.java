/*
 * Declares what a zoom-window state manager exposes to the rest of the shell: integer ids for its
 * states, event callbacks for task, display, rotation, IME, split-drag and transition changes, and
 * queries for bounds, scale and leash. Every method has a default body that does nothing or
 * returns an empty Rect, a new OplusZoomTaskInfo, null, false or zero. An implementation therefore
 * overrides only the events and queries it supports.
 */
package com.oplus.zoom.zoomstate;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.transition.Transitions;
import com.oplus.zoom.transition.ZoomTransitionController;
import com.oplus.zoomwindow.OplusZoomTaskInfo;

public interface IZoomStateManager {
    /**
     * State ids run from 0 to 5, and ZoomBaseState subclasses store one of them in mStateId:
     * ZoomIdleState uses ZOOM_IDLE_STATE and ZoomFloatState uses ZOOM_FLOAT_STATE.
     */
    int ZOOM_IDLE_STATE = 0;
    int ZOOM_STATE = 1;
    int ZOOM_MINI_STATE = 2;
    int ZOOM_FLOAT_STATE = 3;
    int ZOOM_SCALE_STATE = 4;
    int ZOOM_SUPER_MINI_STATE = 5;

    default void onZoomTaskEvent(int type) {
    }

    default void onZoomEnter(OplusZoomTaskInfo zoomTaskInfo, ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
    }

    default void onZoomExit(ActivityManager.RunningTaskInfo taskInfo) {
    }

    default void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }

    default void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
    }

    default void onDisplayChanged(int displayId, Configuration config) {
    }

    /**
     * The bound and task-info defaults return fresh empty objects, while getRootLeash and
     * getCurrentScaleRect return null, so only the first two can be read without a null check when
     * not overridden.
     */
    default Rect getCurrentBound() {
        return new Rect();
    }

    default OplusZoomTaskInfo getZoomTaskInfo() {
        return new OplusZoomTaskInfo();
    }

    default SurfaceControl getRootLeash() {
        return null;
    }

    default void onRotateDisplay(int fromRotation, int toRotation, WindowContainerTransaction wct) {
    }

    default void onZoomInfoChanged(OplusZoomTaskInfo zoomTaskInfo) {
    }

    default void onFixedRotationStarted(int newRotation) {
    }

    default void onFixedRotationFinished() {
    }

    default void onConfigChanged(Configuration newConfig) {
    }

    default void onSplitDragAnimationStart(boolean isDRLeft) {
    }

    default void onSplitDragAnimationEnd(boolean needUpdate) {
    }

    default void onImePositionChanged(boolean isImeShowing, int imeHeight, boolean imeHeightAnimChanged) {
    }

    default void onChildTaskVisibilityChanged(boolean visible) {
    }

    default void onChildTaskFocusChanged(boolean hasFocus) {
    }

    default void onSwitchToMini() {
    }

    default boolean startTransition(SurfaceControl.Transaction t, SurfaceControl leash, Transitions.TransitionFinishCallback callback) {
        return false;
    }

    default boolean isFloatState() {
        return false;
    }

    default boolean startRemoteTransition(int type, RemoteAnimationTarget[] appTargets, ZoomTransitionController.FinishCallback callback) {
        return false;
    }

    default void cancelRemoteTransition(int canceledTransit) {
    }

    default void onRecentHomeClicked() {
    }

    default Rect getCurrentScaleRect() {
        return null;
    }

    default void requestChangeZoomStateFromOutside(int stateId, boolean performAnimation, boolean updatePosition) {
    }

    /**
     * The default scale is 0.0, not the 1.0 that ZoomIdleState uses for a full-screen window.
     */
    default float getCurrentScale() {
        return 0.0F;
    }
}
