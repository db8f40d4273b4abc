/*
 * Extends the launcher drag controller with multi-finger touch routing, drop-target search, drag
 * cleanup and drag-view effects. Touch events arrive through onControllerInterceptTouchEvent and
 * onControllerTouchEvent, which track an active pointer and a second pointer. Second-finger events
 * go to the DragScroller found under that finger in mDragScrollerTargets, or else to the fixed
 * scroller from setDragScroller. The active pointer's id is handed to the drag driver. Drags start
 * through startDrag, which then calls onStartDrag to cache the flags read by
 * shouldDispatchDragViewMoveEvent, or through startBatchDrag. cancelDragAndDrop, endDrag and
 * onDeferredEndDrag restore launcher state, card drawing and batch managers, and a
 * DeferredRemoveForPopup holds back drag-view removal while a popup is open.
 */
package com.android.launcher3.dragndrop;

import logging.DebugLogger;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.SpringForces;

import com.android.common.LauncherApplication;
import com.android.common.LauncherAssetManager;
import com.android.common.config.FeatureOption;
import com.android.common.debug.TraceLog;
import com.android.common.util.LauncherUtil;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StateSwitchUtils;
import com.android.common.util.VibrationUtils;
import com.android.launcher.Launcher;
import com.android.launcher.OplusDeleteDropTarget;
import com.android.launcher.ViewLogHelper;
import com.android.launcher.batchdrag.AllAppsBatchDragViewManager;
import com.android.launcher.batchdrag.BatchDragObject;
import com.android.launcher.batchdrag.BatchDragView;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.pagepreview.PagePreviewListView;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.DropTargetBar;
import com.android.launcher3.ICreateFolderBaseView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.Workspace;
import com.android.launcher3.accessibility.DragViewStateAnnouncer;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.hotseat.HotseatDragController;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.DeferredRemoveForPopup;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.UiThreadHelper;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.views.OplusWidgetsFullSheet;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.quickstep.util.SurfaceTransactionApplier;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.basecommon.util.PointUtils;
import com.oplus.basecommon.util.TouchEventUtils;
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LauncherDragController with Oplus-specific drag features.
 */
public class OplusDragController extends LauncherDragController {
    private static final String TAG = "OplusDragController";
    /**
     * Duration in milliseconds of the surface fade that drop runs when the target page has no free
     * cell.
     */
    private static final int TRANSPARENT_TIME = 200;
    private static final int INVALID_POINTER = -1;
    /**
     * Delay in milliseconds before onStartDrag applies the edit-state change to a dragged widget
     * when system animations are disabled.
     */
    private static final long DELAY_CHECK_DRAG_IN_EDIT = 150;
    /**
     * Fallback scroller for second-pointer events when no registered scroller lies under that
     * finger; it is dereferenced without a null check, so setDragScroller must run before
     * multi-finger events arrive.
     */
    private DragScroller mFixedDragScroller;
    /**
     * Reused by getDragScroller for each visible-rect query so the lookup allocates nothing per
     * event.
     */
    private final Rect mScrollerRect = new Rect();
    /**
     * Scroller chosen when the second finger went down; it keeps receiving second-pointer moves
     * until a pointer-up leaves two or fewer pointers, or a cancel arrives, and either one clears
     * it.
     */
    private DragScroller mVariableScroller = null;
    /**
     * Registered scrollers, searched in insertion order by getDragScroller; addDragScrollerTarget
     * refuses duplicates.
     */
    private ArrayList<DragScroller> mDragScrollerTargets = new ArrayList<>();
    /**
     * Pointer id whose position drives the drag; INVALID_POINTER after up or cancel, and
     * reassigned to the remaining finger in onSecondaryPointerUp.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Set from the action index on each pointer-down and reset to INVALID_POINTER when that
     * pointer lifts in onSecondaryPointerUp.
     */
    private int mSecondPointerId = INVALID_POINTER;
    /**
     * Non-null only between onDeferredEndDrag, when a popup was showing, and
     * runDeferredRemoveCallback, which clears it.
     */
    private DeferredRemoveForPopup mDeferredRemoveCallback = null;
    /**
     * Drag surface captured from the system ACTION_DROP event in onDragEvent and animated or
     * hidden in drop.
     */
    private SurfaceControl mSurfaceControl;
    /**
     * Scale given to search-item drag views when they are dropped.
     */
    private float mScale = 1.2F;
    /**
     * Keyframes for the drop fade of the drag surface: 1, then 0.5, back to 1, then 0, spread over
     * TRANSPARENT_TIME.
     */
    private float mAlphaMax = 1.0f, mAlphaMiddle = 0.5f, mAlphaProcess = 1.0f, mAlphaMin = 0.0f;
    /**
     * Cached in onStartDrag so shouldDispatchDragViewMoveEvent can answer per move event without
     * querying the device profile.
     */
    private boolean mActivityLandscape;
    /**
     * Read at drag start both in callOnDragStart and onStartDrag; a locked layout stops drag-view
     * move events from being dispatched.
     */
    private boolean mIsLayoutLocked;
    /**
     * True when the dragged item may not leave its container; computed in onStartDrag and reset to
     * false in endDrag.
     */
    private boolean mShouldNotDragOut;
    /**
     * Created lazily in animScaleIn and reused for every later scale-in so only one spring drives
     * the drag view scale.
     */
    private COUISpringAnimation mDragViewScaleAnimas = null;

    /**
     * Target of the scale spring: setValue scales every view of a batch drag that has big items,
     * otherwise only a single OplusDragView whose origin view counts as a big item for squeezing;
     * any other drag ignores the value.
     */
    private final FloatValueHolder SCALE_PROPERTY = new FloatValueHolder() {
        @Override
        public void setValue(float scale) {
            if (mDragObject != null && mDragObject instanceof BatchDragObject
                    && ((BatchDragObject) mDragObject).batchDragViewList != null
                    && ((BatchDragObject) mDragObject).hasBigItems()) {
                for (BatchDragView dragView : ((BatchDragObject) mDragObject).batchDragViewList) {
                    dragView.setScaleX(scale);
                    dragView.setScaleY(scale);
                }
                return;
            }
            if (mDragObject != null) {
                if (mDragObject.dragView instanceof OplusDragView) {
                    OplusDragView dragView = (OplusDragView) mDragObject.dragView;
                    if (dragView.mOriginView instanceof ICreateFolderBaseView
                            && CommonUtils.isBigItemFroSqueeze((ICreateFolderBaseView) dragView.mOriginView)) {
                        dragView.setScaleX(scale);
                        dragView.setScaleY(scale);
                    }
                }
            }
        }
    };
    private PowerManager mPowerManager;

    /**
     * Replaces the inherited fling-to-delete helper with the Oplus variant before any touch is
     * recorded.
     */
    public OplusDragController(Launcher launcher) {
        super(launcher);
        mFlingToDeleteHelper = new OplusFlingToDeleteHelper(launcher);
        mPowerManager = (PowerManager) launcher.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Must be called before any multi-finger event, since the touch handlers use this scroller
     * without a null check.
     */
    public void setDragScroller(DragScroller dragScroller) {
        mFixedDragScroller = dragScroller;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            LogUtils.d(TAG, "onControllerInterceptTouchEvent, ev == null, return false");
            return false;
        }
        if (mOptions != null && mOptions.isAccessibleDrag) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: mOptions.isAccessibleDrag");
            return false;
        }
        mFlingToDeleteHelper.recordMotionEvent(ev);
        final int action = ev.getActionMasked();
        // Positions are clamped to the drag layer so mMotionDown and mLastTouch never hold points
        // outside it.
        final Point dragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
        final int dragLayerX = dragLayerPos.x;
        final int dragLayerY = dragLayerPos.y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                mMotionDown.x = dragLayerX;
                mMotionDown.y = dragLayerY;
                mActivePointerId = ev.getPointerId(0);
                mLastTouch.set(dragLayerX, dragLayerY);
                break;
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER;
                break;
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER;
                // The scroller lookup uses the event's raw x and y, unclamped, compared against
                // each scroller's global visible rect.
                DragScroller scroller = getDragScroller((int) ev.getX(), (int) ev.getY());
                if (scroller != null) {
                    scroller.handleMotionEvent(ev);
                } else {
                    mFixedDragScroller.handleMotionEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Records the index of the finger that just went down and routes the event to the
                // scroller under that finger, storing it, possibly null, as mVariableScroller.
                mSecondPointerId = ev.getActionIndex();
                DragScroller scroller = getDragScroller((int)
                        TouchEventUtils.safeGetX(ev, mSecondPointerId),
                        (int) TouchEventUtils.safeGetY(ev, mSecondPointerId));
                mVariableScroller = scroller;
                if (scroller != null) {
                    scroller.handleMotionEvent(ev);
                } else {
                    mFixedDragScroller.handleMotionEvent(ev);
                }
                break;
            }
            default:
                break;
        }
        BatchDragViewManager batchDragViewManager = mActivity.getBatchDragViewManager();
        AllAppsBatchDragViewManager allAppsBatchDragViewManager = mActivity.getAllAppsBatchDragViewManager();
        // Evaluated first and short-circuited: once the drag driver claims the event, neither
        // batch manager is offered it, and the all-apps manager is asked only when the workspace
        // batch manager declines.
        final boolean isDragDriverHandled = mDragDriver != null && mDragDriver.onInterceptTouchEvent(ev);
        final boolean intercepted = isDragDriverHandled
                || (batchDragViewManager != null && batchDragViewManager.onInterceptTouchEvent(ev))
                || (allAppsBatchDragViewManager != null && allAppsBatchDragViewManager.onInterceptTouchEvent(ev));
        if (intercepted && LogUtils.isLoggableInfo()) {
            TouchLogger.Companion.getINSTANCE().debug(ev.getAction(),
                    "TouchIntercept::OplusDragController",
                    "onControllerInterceptTouchEvent had intercepted event and isDragDriverHandled: "
                            + isDragDriverHandled + " and drag mDragDriver is "
                            + FunctionsKt.debugFormat(mDragDriver));
        }
        return intercepted;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // A touch is handled only when a drag driver and options exist and the drag is not
        // accessibility driven.
        if (ev == null || mDragDriver == null || mOptions == null || mOptions.isAccessibleDrag) {
            LogUtils.i(TAG, "onControllerTouchEvent: mOptions.isAccessibleDrag " +
                    "or mDragDriver" + " || mOptions = null || ev == null");
            return false;
        }

        // While dragging, a second finger is refused when the layout is locked or the item may not
        // leave its container; the toast is shown only on the event where the pointer at index 1
        // goes down, so following moves do not repeat it.
        if (isDragging() && ev.getPointerCount() >= 2 &&
                (LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(mActivity)
                        || HotseatDragController.abnormalItemShouldNotDragOutAndToast(mDragObject.dragInfo, false))) {
            if (ev.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
                LauncherSettingsUtils.checkLauncherLockedAndToast(mActivity);
            }
            LogUtils.i(TAG, "onControllerTouchEvent: isDragging && (ev.getPointerCount() >= 2)"
                    + " && isLauncherLayoutLocked || HotseatDragController.abnormalItemShouldNotDragOutAndToast");
            return false;
        }
        // Multi-finger dragging is also refused in landscape, before any event is recorded or
        // routed.
        if (isDragging() && ev.getPointerCount() >= 2
                && mActivity.getDeviceProfile().config().isLandscape()) {
            LogUtils.i(TAG, "onControllerTouchEvent: "
                    + " isDragging && (ev.getPointerCount() >= 2)"
                    + " && mActivity.getDeviceProfile().config().isLandscape()");
            return false;
        }
        mFlingToDeleteHelper.recordMotionEvent(ev);
        final int action = ev.getActionMasked();
        // Pointer id passed to the drag driver; it stays 0 for pointer-down, pointer-up and
        // cancel, where no branch assigns it.
        int activePointerIdForDragDriver = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Point clampedDragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
                int x_ = clampedDragLayerPos.x;
                int y_ = clampedDragLayerPos.y;

                // Remember location of down touch
                mMotionDown.x = x_;
                mMotionDown.y = y_;
                mActivePointerId = ev.getPointerId(0);
                activePointerIdForDragDriver = mActivePointerId;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Drag", TAG, "onTouchEvent -- ACTION_DOWN "
                            + " ev.getRawX() = " + ev.getRawX() + ", ev.getRawY() = "
                            + ev.getRawY() + ",ev=" + ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    // findPointerIndex returns -1 when an id is absent from this event, so a
                    // second pointer that is not tracked yields a negative indexSecond.
                    int index = ev.findPointerIndex(mActivePointerId);
                    int indexSecond = ev.findPointerIndex(mSecondPointerId);
                    if (index >= ev.getPointerCount()) {
                        LogUtils.i(TAG, "onTouchEvent -- pointerIndex = " + index
                                + "/ ev.getPointerCount() = " + ev.getPointerCount());
                        return true;
                    }
                    activePointerIdForDragDriver = mActivePointerId;
                    // Moves are sent to a scroller only while two or more fingers are down; if the
                    // second pointer is not found, the fixed scroller receives the move instead of
                    // the variable one.
                    if (ev.getPointerCount() >= 2) {
                        if (indexSecond >= 0) {
                            if (mVariableScroller != null) {
                                mVariableScroller.handleMotionEvent(ev);
                            } else {
                                mFixedDragScroller.handleMotionEvent(ev);
                            }
                        } else {
                            mFixedDragScroller.handleMotionEvent(ev);
                        }
                    }
                } catch (Exception e) {
                    androidx.fragment.app.ErrorAndDebugLog.logError(" onTouchEvent ",
                            TAG, e);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d("Drag", TAG, "onTouchEvent -- ACTION_POINTER_DOWN ");
                mSecondPointerId = ev.getActionIndex();
                DragScroller scroller = getDragScroller((int)
                        TouchEventUtils.safeGetX(ev, mSecondPointerId),
                        (int) TouchEventUtils.safeGetY(ev, mSecondPointerId));
                if (scroller != null) {
                    // Unlike the intercept path, a miss leaves mVariableScroller at its previous
                    // value rather than clearing it.
                    mVariableScroller = scroller;
                    mVariableScroller.handleMotionEvent(ev);
                } else {
                    mFixedDragScroller.handleMotionEvent(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d("Drag", TAG, "onTouchEvent -- ACTION_POINTER_UP ");
                // Runs before the scrollers see the event so the drag can move to the remaining
                // finger first.
                onSecondaryPointerUp(ev);
                if (mVariableScroller != null) {
                    mVariableScroller.handleMotionEvent(ev);
                    // When the lifted finger leaves at most one pointer down, the variable
                    // scroller is released and the fixed scroller is also notified so both see the
                    // multi-touch end.
                    if (ev.getPointerCount() <= 2) {
                        mFixedDragScroller.handleMotionEvent(ev);
                        mVariableScroller = null;
                    }
                } else {
                    mFixedDragScroller.handleMotionEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d("Drag", TAG, "onTouchEvent -- CANCEL -- cancelDragAndDrop ");
                mActivePointerId = INVALID_POINTER;
                mFixedDragScroller.handleMotionEvent(ev);
                if (mVariableScroller != null) {
                    mVariableScroller.handleMotionEvent(ev);
                    mVariableScroller = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d("Drag", TAG, "onTouchEvent -- ACTION_UP "
                        + " ev.getRawX() = " + ev.getRawX() + ", ev.getRawY() = "
                        + ev.getRawY());
                activePointerIdForDragDriver = mActivePointerId;
                mActivePointerId = INVALID_POINTER;
                // On release, a fully opaque drop target bar whose first child is the delete
                // target starts its exit animation.
                DropTargetBar dropTargetBar = mActivity.getDropTargetBar();
                if (dropTargetBar != null && dropTargetBar.getChildCount() > 0 &&
                        dropTargetBar.getChildAt(0) instanceof OplusDeleteDropTarget
                        && dropTargetBar.getAlpha() == 1.0F) {
                    dropTargetBar.startExitAnim();
                }
                break;
            default:
                break;
        }
        // The cast assumes the driver created for this controller is an OplusDragDriver; the
        // chosen pointer id lets it follow the active finger rather than index 0.
        final boolean handled = ((OplusDragDriver) mDragDriver).onTouchEvent(ev, activePointerIdForDragDriver);
        if (handled && LogUtils.isLoggableInfo()) {
            TouchLogger.Companion.getINSTANCE().debug(ev.getAction(),
                    "TouchIntercept::OplusDragController",
                    "onControllerTouchEvent had handled event and activePointIdForDragDriver is "
                            + activePointerIdForDragDriver + " and drag scroller is "
                            + FunctionsKt.debugFormat(mFixedDragScroller));
        }
        return handled;
    }

    /**
     * Hands the drag to another finger when the active one lifts: the new index is 1 if the lifted
     * pointer was at index 0, else 0. For example, lifting index 0 while index 1 rests at (300,
     * 900) makes (300, 900), clamped, the new mMotionDown and dispatches a move there, then adopts
     * that pointer's id. Lifting the second pointer only clears mSecondPointerId.
     */
    public void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (LogUtils.isLoggableDebug()) {
            StringBuilder stringBuilder = new StringBuilder("onSecondaryPointerUp , ev.getActionMasked() = ");
            stringBuilder.append(ev.getActionMasked());
            stringBuilder.append(", getPointerCount = ");
            stringBuilder.append(ev.getPointerCount());
            stringBuilder.append(", pointerIndex = ");
            stringBuilder.append(pointerIndex);
            stringBuilder.append(", pointerId = ");
            stringBuilder.append(pointerId);
            stringBuilder.append(", mActivePointerId = ");
            androidx.compose.ui.graphics.colorspace.ModuleDebugLog.log(stringBuilder, mActivePointerId, "Drag", TAG);
        }
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            final Point clampedDragLayerPos = getClampedDragLayerPos(
                    TouchEventUtils.safeGetX(ev, newPointerIndex),
                    TouchEventUtils.safeGetY(ev, newPointerIndex));
            final int x1 = clampedDragLayerPos.x;
            final int y1 = clampedDragLayerPos.y;
            mMotionDown.x = x1;
            mMotionDown.y = y1;
            handleMoveEvent(x1, y1);
            androidx.compose.ui.graphics.colorspace.ModuleDebugLog.log(
                    new StringBuilder(" onSecondaryPointerUp mMotionDownX = ")
                            .append(mMotionDown.x).append(", mMotionDownY = "),
                    mMotionDown.y, "Drag", TAG);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        } else if (pointerId == mSecondPointerId) {
            mSecondPointerId = INVALID_POINTER;
        }
    }

    @Override
    public DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        // Delegates with accessible set to true, so the workspace hit rect is always recomputed in
        // the fallback path.
        return findDropTarget(x, y, dropCoordinates, true);
    }

    @Override
    public DropTarget findDropTarget(final int x, final int y, final int[] dropCoordinates, boolean accessible) {
        mDragObject.x = x;
        mDragObject.y = y;

        final Rect r = mRectTemp;

        final ArrayList<DropTarget> dropTargets = mDropTargets;
        final int count = dropTargets.size();
        for (int i = 0; i < count; i++) {
            final DropTarget target = dropTargets.get(i);
            if (target instanceof View && ((View) target).getVisibility() != View.VISIBLE) {
                continue;
            }

            if (!target.isDropEnabled()) {
                continue;
            }

            target.getHitRectRelativeToDragLayer(r);

            // Non-folder targets count as pending, so only a folder can bypass the hit test
            // through this flag: a folder whose exit alarm is not pending captures the drag
            // wherever the point lies.
            boolean isFolderExitAlarmPending = target instanceof OplusFolder
                    ? ((OplusFolder) target).ifOnExitAlarmPending() : true;
            // A folder also captures the drag while AbstractFloatingView.hasOpenView reports an
            // open view for flag 2, and a MultipleSizeGroup does so during its external drag.
            boolean isFolderItemLongPress = (target instanceof OplusFolder)
                    && AbstractFloatingView.hasOpenView(mActivity, 2);
            boolean isExternalDragInProgress = (target instanceof MultipleSizeGroup)
                    && ((MultipleSizeGroup) target).isExternalDragInProgress();
            if (r.contains(x, y) || !isFolderExitAlarmPending
                    || isExternalDragInProgress || isFolderItemLongPress) {
                dropCoordinates[0] = x;
                dropCoordinates[1] = y;
                mActivity.getDragLayer().mapCoordInSelfToDescendant((View) target, dropCoordinates);
                if (LogUtils.isLoggableDebug()) {
                    StringBuilder msg = new StringBuilder("findDropTarget , target = ");
                    msg.append(target.getClass().getSimpleName());
                    msg.append(", rect = ");
                    msg.append(r);
                    msg.append(", isFolderExitAlarmPending = ");
                    msg.append(isFolderExitAlarmPending);
                    msg.append(", isExternalDragInProgress = ");
                    msg.append(isExternalDragInProgress);
                    msg.append(", isFolderItemLongPress = ");
                    msg.append(isFolderItemLongPress);
                    LogUtils.d("Drag", TAG, msg.toString());
                }
                return target;
            }
            // A recommended or hidden-folder item dragged inside its own folder stays on that folder
            if (target instanceof OplusFolder && mDragObject.dragSource == target
                    && mDragObject.dragInfo instanceof WorkspaceItemInfo
                    && (FolderRecommendUtils.isRecommendItemInfo((WorkspaceItemInfo) mDragObject.dragInfo)
                    || target instanceof AppHiddenFolder)) {
                dropCoordinates[0] = x;
                dropCoordinates[1] = y;
                mActivity.getDragLayer().mapCoordInSelfToDescendant((View) target, dropCoordinates);
                return target;
            }
        }

        // Fall back to the workspace
        dropCoordinates[0] = x;
        dropCoordinates[1] = y;
        final Workspace workspace = mActivity.getWorkspace();

        mActivity.getDragLayer().mapCoordInSelfToDescendant(workspace, dropCoordinates);
        final DeviceProfile profile = mActivity.getDeviceProfile();
        // Skipped when a folder is open and the caller passed accessible as false.
        if (accessible || Folder.getOpen(mActivity) == null) {
            workspace.getHitRectRelativeToDragLayer(r);
            // exclude the nav bar area from the workspace hit rect
            if (!profile.config().isMultiWindowMode() && profile.config().isNarBarShowingInNavMode()) {
                r.bottom -= profile.config().getNavBarHeight();
            }
        }
        // Scale the hit rect back up while the workspace is shrunk in spring-loaded state
        if (mActivity.isInState(LauncherState.SPRING_LOADED)) {
            LauncherState state = LauncherState.SPRING_LOADED;
            // The factor is the inverse of the spring-loaded workspace scale; for a scale of 0.8
            // it is 1.25.
            float initialScale = 1.0f / state.getWorkspaceScaleAndTranslation(mActivity).scale;
            PointUtils.offsetRectAboutPoint(r, initialScale, new PointF(r.centerX(), r.centerY()));
        }
        // In vertical bar layout, ignore points beyond the workspace on the bar side
        if (profile.config().isVerticalBarLayout()) {
            // In seascape, points left of the rect return null; otherwise points right of it do,
            // and null means no drop target.
            if (profile.config().isSeascape() && (x < r.left)) {
                return null;
            }
            if (!profile.config().isSeascape() && (x > r.right)) {
                return null;
            }
        }
        return workspace;
    }

    @Override
    public DropTarget.DragObject getDragObject() {
        // Returns null once dragging stops even though mDragObject still holds the last drag.
        return isDragging() ? mDragObject : null;
    }

    /**
     * Returns the first visible registered scroller whose global visible rect contains the point,
     * or null; each scroller is cast to View, so every registered DragScroller must be a View.
     */
    public DragScroller getDragScroller(int x, int y) {
        ArrayList<DragScroller> dragScrollerList = mDragScrollerTargets;
        final int count = dragScrollerList.size();
        final Rect r = mScrollerRect;
        for (int i = 0; i < count; i++) {
            DragScroller scroller = dragScrollerList.get(i);
            if (scroller.getVisibility() != View.VISIBLE) {
                continue;
            }
            ((View) scroller).getGlobalVisibleRect(r);

            if (r.contains(x, y)) {
                return scroller;
            }
        }
        return null;
    }

    /**
     * Adding the same scroller twice has no effect.
     */
    public void addDragScrollerTarget(DragScroller dragScroller) {
        if (mDragScrollerTargets != null && !mDragScrollerTargets.contains(dragScroller)) {
            mDragScrollerTargets.add(dragScroller);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mActivity instanceof Launcher) {
            Launcher launcher = mActivity;
            BatchDragViewManager batchDragViewManager = launcher.getBatchDragViewManager();
            if (batchDragViewManager != null) {
                batchDragViewManager.dispatchTouchEvent(event);
            }

            AllAppsBatchDragViewManager allAppsBatchDragViewManager = mActivity
                    .getAllAppsBatchDragViewManager();
            if (allAppsBatchDragViewManager != null) {
                allAppsBatchDragViewManager.dispatchTouchEvent(event);
            }
        }
        return false;
    }

    /**
     * Posts the pending removal to the main executor and clears the field, so one deferral runs at
     * most once.
     */
    public void runDeferredRemoveCallback() {
        if (mDeferredRemoveCallback != null) {
            Executors.MAIN_EXECUTOR.execute(mDeferredRemoveCallback);
            mDeferredRemoveCallback = null;
        }
    }

    /**
     * Runs the given operation now, or defers it until the pending popup removal when one exists.
     */
    public void addShowOriginalIconOpsForPop(Runnable r) {
        if (mDeferredRemoveCallback == null) {
            r.run();
        } else {
            // Queued on the callback created in onDeferredEndDrag while a popup was showing.
            mDeferredRemoveCallback.addShowOriginalIconOps(r);
        }
    }

    /**
     * Runs the queued show-original-icon operations early; the removal callback itself stays
     * pending.
     */
    public void showOriginalIconOpsAhead() {
        if (mDeferredRemoveCallback != null) {
            mDeferredRemoveCallback.runShowOriginalIconOps();
        }
    }

    public boolean isAddShowOriginalIconOpsForPop() {
        if (mDeferredRemoveCallback != null) {
            return mDeferredRemoveCallback.isAddShowOriginalIconOps();
        } else {
            return false;
        }
    }

    public DeferredRemoveForPopup getDeferredRemoveCallback() {
        return mDeferredRemoveCallback;
    }
    /**
     * False when no drag object exists yet.
     */
    public boolean isDragCancelled() {
        if (mDragObject != null) {
            return mDragObject.cancelled;
        }
        return false;
    }

    @Override
    public void callOnDragStart() {
        super.callOnDragStart();
        mIsLayoutLocked = LauncherSettingsUtils.INSTANCE
                .isLauncherLayoutLocked(LauncherApplication.getAppContext());
        final DraggableView view = mDragObject.originalView;
        if (view instanceof BubbleTextView) {
            BubbleTextView draggedView = (BubbleTextView) view;
            if (!needHideSoftInput(mDragObject.originalView)) {
                draggedView.postDelayed(() -> hideSoftInputOnDragStart(draggedView), 50);
            }
        }
    }

    @Override
    public void callOnDragEnd() {
        // Evaluated as an expand or subscribe hotseat item, or a docker-expand device whose
        // hotseat has exactly one normal item; either case forces mIsInPreDrag before the base end
        // handling runs.
        if (HotseatDragController.isDragHotseatExpandOrSubscribeItem(mDragObject)
                || FeatureOption.getSIsSupportDockerExpandDevice()
                && HotseatItemUtils.getNormalItemCount(mActivity.getHotseat()) == 1) {
            if (!mIsInPreDrag) {
                mIsInPreDrag = true;
                LogUtils.d("Hotseat", TAG, "drag hotseat expand item callOnDragEnd ensure mIsInPreDrag true");
            }
        }
        super.callOnDragEnd();
    }

    private void hideSoftInputOnDragStart(BubbleTextView draggedView) {
        // Uses the dragged view's window token; the keyboard is hidden asynchronously.
        UiThreadHelper.hideKeyboardAsync(mActivity, draggedView.getApplicationWindowToken());
    }

    private void applyStateChangeOnView(LauncherAppWidgetHostView view) {
        // The check matters for the delayed call from onStartDrag, where the drag may have ended
        // by the time it runs.
        if (mActivity.getDragController().isDragging()) {
            StateSwitchUtils.applyStateChangeWithCertainView(view,
                    false, 0, false, mActivity);
        }
    }

    public View getDragView() {
        // Returns null whenever no drag is in progress.
        return getDragView(false);
    }

    @Override
    public DragView getDragView(boolean checkVisibility) {
        // With checkVisibility set, the drag view is returned even after dragging stops, as long
        // as a drag object exists.
        if ((isDragging() || checkVisibility) && mDragObject != null) {
            return mDragObject.dragView;
        }
        return null;
    }

    @Override
    public boolean shouldDispatchDragViewMoveEvent() {
        // Move events are dispatched only for portrait drags on an unlocked layout whose item may
        // leave its container, using values cached at drag start.
        return !mActivityLandscape && !mIsLayoutLocked && !mShouldNotDragOut;
    }

    public void addDropTarget(int index, DropTarget target) {
        // Lower indices are checked first in findDropTarget, so insertion position sets priority.
        mDropTargets.add(index, target);
    }

    @Override
    public void cancelDrag() {
        // During a global drag under the internal driver only the drag view is hidden and the drag
        // keeps running; every other drag is fully cancelled.
        if (mDragDriver instanceof DragDriver.InternalDragDriver && isGlobalDragging()) {
            mDragObject.dragView.setVisibility(View.INVISIBLE);
        } else {
            cancelDragAndDrop();
        }
    }

    public void cancelGlobalDragIfNeed() {
        if (mIsGlobalDragging && mDragObject != null) {
            LogUtils.d("Drag", "cancelGlobalDragIfNeed,animateSurfaceToHide");
            IDragEventHandler.SurfaceAnimParams params = new IDragEventHandler.SurfaceAnimParams(
                    mActivity, (View) mDragObject.originalView, mDragObject, null,
                    mDragObject.dragView);
            // Hides the drag surface first; the drag view's own drag is then cancelled only when
            // the event handler still has an original view and getDragView, which needs an active
            // drag, returns one.
            mActivity.getDragEventHandler().animateSurfaceToHide(params, 1L);
            if (mActivity.getDragEventHandler().getOriginalView() != null && getDragView() != null) {
                LogUtils.d("Drag", TAG, "cancelGlobalDragIfNeed,cancelDragAndDrop dragView");
                mDragObject.dragView.cancelDragAndDrop();
            }
        }
    }

    /**
     * While dragging, it marks the drag cancelled, may still deliver the drop to the last target,
     * tells the source the drop completed and logs a trace; then, whether or not a drag was
     * running, both batch managers cancel and endDrag runs.
     */
    private void cancelDragAndDrop() {
        final boolean isDragging = isDragging();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "cancelDragAndDrop, mDragging = "
                    + isDragging + ", mLastDropTarget = " + mLastDropTarget);
        }
        boolean acceptDropForStatsLog = false;
        if (isDragging) {
            if (mDragObject.dragSource instanceof OplusPopupContainerWithArrow) {
                // A popup drag whose item type is 100 is marked pre-drag, which later skips
                // onDropCompleted and the trace.
                if (mDragObject.dragInfo != null && mDragObject.dragInfo.itemType == 100) {
                    mIsInPreDrag = true;
                }
            }

            final View v = OplusPopupContainerWithArrow.getPopupContainer(mActivity);
            // Cleanup after the drag-view animation is deferred only while the popup floating view
            // is open; otherwise it is turned off here.
            if (v instanceof AbstractFloatingView && ((AbstractFloatingView) v).isOpen()) {
                LogUtils.d("Drag", TAG, "floating view is opened." + v);
            } else {
                mDragObject.deferDragViewCleanupPostAnimation = false;
            }
            // A locked layout marks the drag complete and cancelled at the last coordinates even
            // when no drop target was recorded.
            if (mLastDropTarget != null || LauncherSettingsUtils.
                    INSTANCE.isLauncherLayoutLocked(mActivity)) {
                mDragObject.x = mCoordinatesTemp[0];
                mDragObject.y = mCoordinatesTemp[1];
                mDragObject.dragComplete = true;
                mDragObject.cancelled = true;
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                    // A cancel can still end as a drop: outside pre-drag and overview, a last
                    // target that accepts receives onDrop, except global card drags the card check
                    // refuses and file-manager global drags the system driver is cancelling.
                    if (!mIsInPreDrag && !mActivity.isInState(LauncherState.OVERVIEW)
                            && mLastDropTarget.acceptDrop(mDragObject)) {
                        boolean dropAllow = true;
                        if (isGlobalDragging() && mDragObject.dragInfo instanceof LauncherCardInfo) {
                            LauncherCardInfo info = (LauncherCardInfo) mDragObject.dragInfo;
                            dropAllow = LauncherUtil.checkCardAddEnable(mActivity, info.mCardType);
                        } else if (isFileManagerGlobalDragging()) {
                            if (mDragDriver instanceof DragDriver.SystemDragDriver
                                    && isDriverDragCanceling()) {
                                dropAllow = false;
                            }
                        }
                        if (dropAllow) {
                            mLastDropTarget.onDrop(mDragObject, mOptions);
                        }
                        // This value is what onDropCompleted receives as the success flag, so a
                        // refused card or file drop is reported as not accepted.
                        acceptDropForStatsLog = dropAllow;
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "cancelDragAndDrop: accepted = " + acceptDropForStatsLog
                                    + ", mDragDriver" + mDragDriver + ", isDriverDragCanceling() = "
                                    + isDriverDragCanceling());
                        }
                    } else {
                        if (mActivity.isInState(LauncherState.OVERVIEW)) {
                            // In overview a target that did not get the drop is told to force the
                            // item back.
                            mLastDropTarget.onDragCancelAndForceGoBack(mDragObject);
                        }
                    }
                }
            }

            if (!mIsInPreDrag) {
                // Called with a null view when no drop target was recorded; skipped in pre-drag,
                // which the popup check above can set.
                mDragObject.dragSource.onDropCompleted(
                        (View) mLastDropTarget, mDragObject, acceptDropForStatsLog);
                String item = "isBatchDrag: " + (mDragObject instanceof BatchDragObject)
                        + ", DropTarget = "
                        + mLastDropTarget;
                TraceLog.traceAction(
                        "Cancel Drag", mDragObject.dragInfo, item);
            }
        }
        // Batch managers are cleaned up whether or not a drag was running.
        BatchDragViewManager batchDragViewManager = mActivity.getBatchDragViewManager();
        if (batchDragViewManager != null) {
            batchDragViewManager.cancelDragAndDropIfNeed(null);
        }
        AllAppsBatchDragViewManager allAppsBatchDragViewManager = mActivity
                .getAllAppsBatchDragViewManager();
        if (allAppsBatchDragViewManager != null) {
            allAppsBatchDragViewManager.cancelDragAndDropIfNeed(null);
        }
        endDrag();
    }

    @Override
    public void dropTraceLayoutInject(boolean accepted, DropTarget dropTarget) {
        // Only rejected drops are traced.
        if (!accepted) {
            String item = "dropTarget = " + dropTarget;
            TraceLog.traceAction("Can not Drop", mDragObject.dragInfo,
                    item);
        }
    }

    @Override
    public void endDrag() {
        final Launcher launcher = mActivity;
        final boolean isPreviewOpen = launcher.isInState(LauncherState.PAGE_PREVIEW);
        final boolean preState = launcher.isInState(LauncherState.TOGGLE_BAR);
        if (isPreviewOpen) {
            // Drags from an OverWindowDragHandler source leave the state unchanged here.
            if (mDragObject == null || !(mDragObject.dragSource instanceof OverWindowDragHandler)) {
                StateSwitchUtils.applyStateChange(true, 0, false, launcher);
            }
            int selectedViewCount = launcher.getBatchDragViewManager().getSelectedViewCount();
            launcher.getToggleBarManager().getToggleToolbar().setSecondaryTitle(
                    selectedViewCount, false);
            launcher.getBatchDragViewManager().isShowFolderNumber(true);
            // Page preview returns to the toggle bar only when nothing is selected, a drag object
            // exists, it is not a pending widget and no surface animation is running.
            if (selectedViewCount > 0 || mDragObject == null
                    || mDragObject.dragInfo instanceof PendingAddWidgetInfo
                    || DragSurfaceAnimHelper.INSTANCE.isSurfaceAnimRunning()) {
                // do nothing
            } else {
                launcher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
            }
        }

        if (preState && !launcher.getToggleBarManager().isCardStorePanelExpand()) {
            ToggleBarBaseState state = launcher.getToggleBarManager().getTopState();
            boolean selected;
            if (state != null) {
                // Without a top state the icons count as selected.
                selected = state.supportIconSelected();
            } else {
                selected = true;
            }
            boolean scrollTriggerDrop = false;
            if (mLastDropTarget != null) {
                if (mLastDropTarget instanceof PagePreviewListView) {
                    scrollTriggerDrop = true;
                }
            }
            boolean isStackControlOpen = Stack.isAnyStackOpen();
            // An accepted drop that did not land on the page preview list while no stack is open
            // leaves the state change for later; every other case applies it now.
            if (mAccepted && !scrollTriggerDrop && !isStackControlOpen) {
                LogUtils.d(TAG, "applyStateChange later if drop in scene of preview -> toggle.");
            } else {
                StateSwitchUtils.applyStateChange(selected, 0, false, launcher);
            }
        }

        // Runs between the state restoration and the card handling below, so mDragObject must not
        // be cleared by it for the code below to run.
        super.endDrag();

        // Cards that should be shown, directly or as the visible item of a stack group, stop
        // drawing their drag screenshot on the next main-thread turn.
        if (mDragObject != null) {
            DraggableView draggedView = mDragObject.originalView;
            LauncherCardView view = null;
            if (draggedView instanceof LauncherCardView) {
                LauncherCardView cardView = (LauncherCardView) draggedView;
                if (cardView.shouldShowCard()) {
                    view = cardView;
                }
            } else if (draggedView instanceof StackGroupView) {
                StackGroupView contentView = (StackGroupView) draggedView;
                View itemView = StackUtils.Views.getItemView(contentView.getVisibleViewInGroup());
                if (itemView instanceof LauncherCardView
                        && ((LauncherCardView) itemView).shouldShowCard()) {
                    view = (LauncherCardView) itemView;
                }
            }
            if (view != null) {
                final LauncherCardView finalView = view;
                Executors.MAIN_EXECUTOR.post(() -> {
                    // Group cards keep their screenshot while the activity is paused.
                    if (finalView instanceof GroupCardView && launcher.isPaused()) {
                        // not draw picture for group card when activity go into pause
                    } else {
                        LogUtils.d(TAG, "no more need screenShot draw on view, dragSource:"
                                + mDragObject.dragSource + ", dragInfo:" + mDragObject.dragInfo);
                        finalView.setDrawPicForDrag(false);
                        // When the drag came from a Stack, the card draws its parent-replace
                        // picture instead.
                        if (mDragObject.dragSource instanceof Stack) {
                            finalView.setDrawPicForParentReplace(true);
                        }
                        finalView.postInvalidate();
                    }
                });
            }
            if (draggedView instanceof GroupCardView) {
                GroupCardView groupCardView = (GroupCardView) draggedView;
                // Group cards update their stored location once the drag ends.
                groupCardView.setCurrentLocationIfNeeded();
            }
        }

        // Posted so it runs on the main thread after this call returns.
        Executors.MAIN_EXECUTOR.post(new EndDragTask());

        if (mDragObject != null && mDragObject.dragSource != null && mDragObject.dragInfo != null) {
            // The workspace is told which screen the item belongs to, using the item's screenId.
            launcher.getWorkspace().notifyEndDrag(mDragObject.dragInfo.screenId, mDragObject);
        }
        // Reset here so the next drag starts without the global flag or the drag-out block.
        setGlobalDragging(false);
        mShouldNotDragOut = false;
    }

    @Override
    public DragView startDrag(View v, DraggableView b, int dragLayerX, int dragLayerY,
                              DragSource source, ItemInfo dragInfo, Point dragOffset, Rect dragRect,
                              float initialDragViewScale, float dragViewScaleOnDrop, DragOptions options) {
        // onStartDrag runs after the base start so it sees the new drag object.
        DragView dragView = super.startDrag(v, b, dragLayerX, dragLayerY, source, dragInfo, dragOffset, dragRect,
                initialDragViewScale, dragViewScaleOnDrop, options);
        onStartDrag(dragView);
        return dragView;
    }

    /**
     * Starts a drag with a drawable as the drag view.
     */
    @Override
    public DragView startDrag(Drawable drawable, DraggableView b, int dragLayerX, int dragLayerY,
                              DragSource source, ItemInfo dragInfo, Point dragOffset, Rect dragRect,
                              float initialDragViewScale, float dragViewScaleOnDrop, DragOptions options) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "startDrag -- dragInfo = " + dragInfo.toString());
        }
        // A pending widget outside a global drag is centred on the down touch: a 200 by 100
        // drawable with the touch at (500, 800) starts at (400, 750). Popup sources drop the drag
        // rect instead.
        if (dragInfo instanceof PendingAddWidgetInfo && !mIsGlobalDragging) {
            dragLayerX = mMotionDown.x - drawable.getIntrinsicWidth() / 2;
            dragLayerY = mMotionDown.y - drawable.getIntrinsicHeight() / 2;
        } else if (source instanceof PopupContainerWithArrow) {
            dragRect = null;
        }
        DragView dragView = super.startDrag(drawable, b, dragLayerX, dragLayerY, source, dragInfo,
                dragOffset, dragRect, initialDragViewScale, dragViewScaleOnDrop, options);
        int dragType = dragInfo.itemType;
        // Parsed as item type 5 from the widgets sheet, or item type 100 from a popup; only these
        // two cases vibrate when the drag starts.
        if (dragType == 5
                && source instanceof OplusWidgetsFullSheet
                || dragType == 100
                && source instanceof PopupContainerWithArrow) {
            VibrationUtils.vibrate(mActivity, 1);
        }
        onStartDrag(dragView);
        return dragView;
    }

    /**
     * Builds a BatchDragObject directly instead of calling the base startDrag: the selected view
     * becomes the drag view, the list holds all views, and the batch type is 2 for all-apps and 1
     * otherwise. A copy of the item info is kept, a driver is created that records motion for
     * fling detection, a move to the down point positions the views, and state switches with
     * selection off.
     */
    public void startBatchDrag(BatchDragView selectedDragView, List<BatchDragView> batchDragViewList, Rect tempRect,
                               int dragLayerX, int dragLayerY, int xOffset, int yOffset, DragSource source, ItemInfo dragInfo,
                               DragOptions dragOptions, boolean isAllAppsBatchDrag) {
        this.mOptions = dragOptions;
        // Clearing pre-drag makes a later cancel report drop completion to the source.
        mIsInPreDrag = false;
        mDragObject = new BatchDragObject(mActivity);
        mDragObject.dragView = selectedDragView;
        ((BatchDragObject) mDragObject).batchDragViewList = batchDragViewList;
        ((BatchDragObject) mDragObject).batchDragType = isAllAppsBatchDrag ? 2 : 1;
        mDragObject.dragComplete = false;

        mDragObject.xOffset = xOffset;
        mDragObject.yOffset = yOffset;
        mDragObject.stateAnnouncer = DragViewStateAnnouncer.createFor(selectedDragView);

        mDragDriver = DragDriver.create(this, mOptions,
                mFlingToDeleteHelper::recordMotionEvent);
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        mDragObject.originalDragInfo = new ItemInfo();
        mDragObject.originalDragInfo.copyFrom(dragInfo);

        mMotionDown.x = dragLayerX;
        mMotionDown.y = dragLayerY;
        // Called once the drag object is fully populated, since start handling reads its original
        // view.
        callOnDragStart();

        mDistanceSinceScroll = 0;

        mLastTouch.set(mMotionDown.x, mMotionDown.y);
        // The first move at the down point places the views before any finger movement arrives.
        handleMoveEvent(mMotionDown.x, mMotionDown.y);
        mActivity.getWorkspace().invalidate();
        AppIconShortcutStatisticsManager.getInstance().statsBatchDrag();
        StateSwitchUtils.applyStateChange(false, 0, false, mActivity);
    }

    public void cancelDragBeforeHotseatExpandAnim() {
        // Cancels when the dragged item came from the hotseat, or when the layout currently under
        // the drag is the hotseat.
        if (isDragging() && mDragObject != null) {
            if (mDragObject.dragInfo != null && mDragObject.dragInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                cancelDrag();
                LogUtils.d("Hotseat_expand", TAG, "cancelDragBeforeHotseatExpandAnim for drag out hotseat");
            } else {
                CellLayout currLayout = mActivity.getWorkspace().getDragTargetLayout();
                if (mActivity.isHotseatLayout(currLayout)) {
                    cancelDrag();
                    LogUtils.d("Hotseat_expand", TAG, "cancelDragBeforeHotseatExpandAnim for drag in hotseat");
                }
            }
        }
    }

    @Override
    public void handleNotDrawnDragView() {
        if (mDragObject.dragView.hasDrawn()) {
            return;
        }

        if (mDragObject.originalView instanceof View) {
            if (!(mDragObject.originalView instanceof FlexibleFolderIcon)
                    && ((!(mDragObject.originalView instanceof LauncherAppWidgetHostView)
                    && !(mDragObject.originalView instanceof OplusBubbleTextView)
                    && !(mDragObject.originalView instanceof ShortcutContainer))
                    || mDragObject.dragView.getVisibility() != View.VISIBLE)) {
                ((View) mDragObject.originalView).setVisibility(View.VISIBLE);
            }
        }

        final PopupContainerWithArrow popupView = PopupContainerWithArrow.getOpen(mActivity);
        LogUtils.d("Drag", TAG, "handleNotDrawnDragView, popupView = " + popupView);
        if (popupView == null) {
            // remove dragView if popup is not visible
            if (mDragObject.originalView instanceof View) {
                if (((View) mDragObject.originalView).getVisibility() != View.VISIBLE) {
                    ((View) mDragObject.originalView).setVisibility(View.VISIBLE);
                }
            }
            mDragObject.dragView.remove();
        } else {
            ((OplusDragView) mDragObject.dragView).stopAnimation();
        }
    }

    @Override
    public void onDeferredEndDrag(DragView dragView) {
        View popView = OplusPopupContainerWithArrow.getPopupContainer(mActivity);
        ViewLogHelper.logWithPrefix(popView,
                "onDeferredEndDrag, popView = ", "OplusDragController");
        if (dragView != null) {
            if (popView != null) {
                mDeferredRemoveCallback = new DeferredRemoveForPopup(dragView);
            } else {
                dragView.remove();
            }
        } else {
            LogUtils.d(TAG, "dragView == null");
        }

        // End notifications skipped earlier are delivered now: the full end handling if dragging
        // stopped, otherwise each listener directly, over a copy so listeners can unregister while
        // iterating.
        if (mDragObject.deferDragViewCleanupPostAnimation) {
            // If we skipped calling onDragEnd() before, do it now.
            if (!isDragging()) {
                callOnDragEnd();
            } else {
                final ArrayList<DragListener> listeners = getListeners();
                for (DragListener listener : new ArrayList<>(listeners)) {
                    listener.onDragEnd();
                }
            }
        }

        // Clears the stack drag flag that onStartDrag set.
        StackGroupView.setDragState(false);
    }

    @Override
    public void onDriverDragEndPre(float finalVelocityX, float finalVelocityY) {
        if (OplusHotseat.needHotseatShowCenterMode(mActivity.getHotseat())) {
            mActivity.getHotseat().finishAnimation();
        }
    }

    /**
     * Caches landscape, layout-lock and drag-out flags for move dispatch, starts long-press
     * effects on group cards and stack groups, sets the stack drag flag, and in toggle-bar or
     * page-preview state applies the edit state to a dragged widget and shows a count of 1 in the
     * toolbar.
     */
    public void onStartDrag(DragView dragView) {
        mActivityLandscape = mActivity.getDeviceProfile().config().isLandscape();
        mIsLayoutLocked = LauncherSettingsUtils.INSTANCE
                .isLauncherLayoutLocked(LauncherApplication.getAppContext());
        if (mDragObject != null) {
            mShouldNotDragOut = HotseatDragController
                    .abnormalItemShouldNotDragOutAndToast(mDragObject.dragInfo, false);
        } else {
            mShouldNotDragOut = false;
        }
        if (mDragObject != null && mDragObject.originalView instanceof GroupCardView) {
            GroupCardView groupCardView = (GroupCardView) mDragObject.originalView;
            // Card effects are skipped only in sell mode when the drag was already cancelled.
            if (!FeatureOption.isSellMode || !isDragCancelled()) {
                groupCardView.animBg(true);
                groupCardView.animCardAlpha(false, false);
                groupCardView.getLongPressObserver().setValue(true);
            }
        }
        if (mDragObject != null && mDragObject.originalView instanceof StackGroupView) {
            StackGroupView groupCardView = (StackGroupView) mDragObject.originalView;
            groupCardView.getIndicatorHelper().onLongPress(true);
        }
        StackGroupView.setDragState(true);

        if (mActivity.isInState(LauncherState.TOGGLE_BAR)
                || mActivity.isInState(LauncherState.PAGE_PREVIEW)) {
            LauncherAppWidgetHostView widgetHostView = null;
            // hostView stays null when the drag content is not a widget host view.
            if (dragView.getContentView() instanceof LauncherAppWidgetHostView) {
                widgetHostView = ((LauncherAppWidgetHostView) dragView.getContentView());
            }
            final LauncherAppWidgetHostView hostView = widgetHostView;
            if (!AnimationUtils.areAnimationsEnabled(mActivity)) {
                // without animations, apply the state change after a short delay
                mActivity.getMainThreadHandler().postDelayed(
                        () -> applyStateChangeOnView(hostView),
                        DELAY_CHECK_DRAG_IN_EDIT);
            } else {
                applyStateChangeOnView(hostView);
            }
            mActivity.getToggleBarManager().getToggleToolbar().setSecondaryTitle(1, false);
        }
        LauncherAssetManager.getInstance(mActivity).reloadCategoryMapIfNeeded(mActivity);
    }

    public void removeDragScrollerTarget(DragScroller dragScroller) {
        if (mDragScrollerTargets != null) {
            mDragScrollerTargets.remove(dragScroller);
        }
    }

    /**
     * Uses the same view choice as the scale property for batch drags, but a single drag view is
     * cancelled only when its item has extended grids.
     */
    private void cancelDragViewScaleAnim() {
        if (mDragObject != null && mDragObject instanceof BatchDragObject
                && ((BatchDragObject) mDragObject).batchDragViewList != null
                && ((BatchDragObject) mDragObject).hasBigItems()) {
            for (BatchDragView dragView : ((BatchDragObject) mDragObject).batchDragViewList) {
                DragViewAnimHelper.cancelDragViewScaleAnim((OplusDragView) dragView);
                ((OplusDragView) dragView).forceCancelAnimation();
            }
            return;
        }

        if (mDragObject != null && mDragObject.dragView instanceof OplusDragView) {
            OplusDragView dragView = (OplusDragView) mDragObject.dragView;
            if (mDragObject.dragInfo.hasExtendedGrids()) {
                DragViewAnimHelper.cancelDragViewScaleAnim(dragView);
                dragView.forceCancelAnimation();
            }
        }
    }

    /**
     * Aims the drag-view spring at 0.8 on drag start, otherwise at endScale, which is the view's
     * initial scale on an expanded fold screen in toggle-bar state and 1.0 elsewhere. startScale
     * is the view's current x scale, so a view at 0.8 springs back to 1.0 when dropped in a normal
     * state.
     */
    public void animScaleIn(boolean dragStart) {
        cancelDragViewScaleAnim();

        float startScale = 1.0f, endScale = 1.0f;
        if (mDragObject != null && mDragObject.dragView != null) {
            startScale = mDragObject.dragView.getScaleX();
            endScale = ScreenUtils.isFoldScreenExpanded() && StackUtils.ToggleBar.isToggleBarState() ?
                    mDragObject.dragView.getInitialScale() : 1.0f;
        }

        if (mDragViewScaleAnimas == null) {
            COUISpringAnimation animation = new COUISpringAnimation(SCALE_PROPERTY);
            // Built once with bounce 0.12 and response 0.4; finalPosition starts at 0.8 and the
            // value begins at the first call's startScale.
            COUISpringForce springForce = SpringForces.withBounceAndResponse(
                    0.12f, 0.4f);
            springForce.finalPosition = 0.8f;
            animation.A = springForce;
            animation.k(0.01f);

            animation.value = startScale;
            animation.startValueSet = true;

            mDragViewScaleAnimas = animation;
        }

        // Restart from the current scale unless the animation is already running
        if (mDragViewScaleAnimas.running) {
            mDragViewScaleAnimas.p((dragStart ? 0.8f : endScale));
        } else {
            mDragViewScaleAnimas.m(startScale);
            mDragViewScaleAnimas.p((dragStart ? 0.8f : endScale));
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (event == null) {
            LogUtils.d(TAG, "onDragEvent, event == null, return false");
            return false;
        }

        // The surface is stored before the base handling so drop, reached from it, can animate the
        // surface.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            mSurfaceControl = event.getDragSurface();
        }
        return super.onDragEvent(event);
    }

    @Override
    public void drop(DropTarget dropTarget, Runnable flingOntoDropTargetRunnable) {
        if (getDragView() instanceof OplusDragView) {
            OplusDragView oplusDragView = (OplusDragView) getDragView();
            if (oplusDragView.getItemInfo() instanceof PendingSearchAddItemInfo
                    || (mDragObject.dragSource instanceof FileManagerItemDragListener)) {
                if (!(mDragObject.dragSource instanceof FileManagerItemDragListener)) {
                    oplusDragView.setScaleX(mScale);
                    oplusDragView.setScaleY(mScale);
                }
                if (mSurfaceControl != null && mSurfaceControl.isValid()) {
                    SurfaceTransactionApplier surfaceApplier = new SurfaceTransactionApplier(oplusDragView);
                    SurfaceTransaction transaction = new SurfaceTransaction();
                    DebugLogger.logBoolean(TAG, new StringBuilder("pageIsFull:"),
                            pageIsFull() && !mActivity.getWorkspace().isWillToFolder());
                    if (pageIsFull() && !mActivity.getWorkspace().isWillToFolder()) {
                        ValueAnimator animator = new ValueAnimator();
                        animator.setDuration(TRANSPARENT_TIME);
                        animator.setFloatValues(mAlphaMax, mAlphaMiddle, mAlphaProcess, mAlphaMin);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // One transaction object is reused for every frame, setting the
                                // surface alpha and scheduling it to apply with the view.
                                transaction.forSurface(mSurfaceControl)
                                        .setAlpha((Float) animation.getAnimatedValue());
                                surfaceApplier.scheduleApply(transaction);
                                // The last keyframe is mAlphaMin, 0, so the final frame also hides
                                // the surface.
                                if ((float) animation.getAnimatedValue() == 0.0F) {
                                    transaction.forSurface(mSurfaceControl)
                                            .setVisibility(false);
                                    surfaceApplier.scheduleApply(transaction);
                                }
                            }
                        });
                        animator.start();
                    } else {
                        oplusDragView.getContentView().setVisibility(View.VISIBLE);
                        transaction.forSurface(mSurfaceControl).setVisibility(false);
                        surfaceApplier.scheduleApply(transaction);
                    }
                }
            }
        }
        super.drop(dropTarget, flingOntoDropTargetRunnable);
    }

    /**
     * Looks for a free 1 by 1 cell in the current drop layout and, on multi-panel workspaces, its
     * paired screen. Returns false when there is no drop layout or a cell such as (2, 3) is found;
     * true when neither layout has room or the found cell has a negative coordinate.
     */
    private boolean pageIsFull() {
        final CellLayout dropTarget = mActivity.getWorkspace().getCurrentDropLayout();
        if (dropTarget == null) return false;
        CellLayout dropTargetBeyond = null;
        if (mActivity.getWorkspace().getPanelCount() > 1) {
            dropTargetBeyond = mActivity.getWorkspace().getScreenPair(dropTarget);
        }
        final int[] targetCell = new int[2];
        if (dropTarget.findCellForSpan(targetCell, 1, 1)
                || (dropTargetBeyond != null && dropTargetBeyond.findCellForSpan(targetCell, 1, 1))) {
            return targetCell[0] < 0 || targetCell[1] < 0;
        }
        targetCell[0] = -1;
        targetCell[1] = -1;
        return true;
    }

    public void tryMarkIsInPreDrag() {
        // Can only set the flag: a non-global drag leaves it unchanged rather than clearing it.
        mIsInPreDrag |= isGlobalDragging();
    }
}
