/*
 * Adds a second, short tip alarm to spring-loaded dragging and reuses the inherited page-snap
 * alarm for a second job: starting a system-wide drag of a card or special widget toward the
 * assistant screen. Both alarms call back into onAlarm. The mSnapToAssistant flag decides whether
 * the shared alarm starts that drag or falls back to the normal page snap. setAlarm clears the
 * flag and setSnapToAssistant sets it, so whichever ran last decides what the next firing does.
 * startGlobalDrag checks the current drag object, builds DragCardInfo and ClipData, can first call
 * tryDragToAssistant, and then hands the drag view to View.startDragAndDrop.
 */
package com.android.launcher3.dragndrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ToastUtils;
import com.android.launcher3.Alarm;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.reorder.CardReorderInject;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.overlay.OverlayUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class OplusSpringLoadedDragController extends SpringLoadedDragController {
    private static final String TAG = "OplusSpringLoadedDrag";
    /**
     * These two flags are combined with DRAG_FLAG_GLOBAL and DRAG_FLAG_OPAQUE in the single
     * startDragAndDrop call.
     */
    private static final int DRAG_FLAG_CUSTOM_RETURN_ANIMATION = 0x80000000;
    private static final int DRAG_FLAG_CUSTOM_CANCEL_ANIMATION = 0x40000000;
    /**
     * Both delays are in milliseconds. Armed together, the tip alarm fires at 40 ms and the snap
     * or assistant alarm at 400 ms.
     */
    private static final long ENTER_LOAD_NEXT_PAGE_TIME = 400;
    private static final long ENTER_LOAD_TIP_TIME = 40;
    /**
     * This is a separate Alarm from the inherited mAlarm. onAlarm tells the two apart by comparing
     * the fired alarm with mAlarm.
     */
    private final Alarm mTipAlarm;
    /**
     * Decides what the shared mAlarm does when it fires. It is true only after setSnapToAssistant
     * has armed the alarm and false after any setAlarm.
     */
    private boolean mSnapToAssistant;
    // Hides the original view once the global drag starts, restores it otherwise.
    private final DragOptions.PreDragCondition mGlobalPreDragCondition = new DragOptions.PreDragCondition() {
        @Override
        public boolean shouldStartDrag(double distanceDragged) {
            // Always true, so the drag starts without any minimum distance.
            return true;
        }

        @Override
        public void onPreDragStart(DropTarget.DragObject dragObject) {

        }

        @Override
        public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
            if (dragObject == null || dragObject.originalView == null) {
                return;
            }
            View view = (View) dragObject.originalView;
            if (dragStarted) {
                view.setVisibility(View.INVISIBLE);
            } else {
                // When the drag never started, the view is shown again and, if its grandparent is
                // a CellLayout, its cells are marked occupied in that layout again.
                view.setVisibility(View.VISIBLE);
                if (view.getParent() != null && view.getParent().getParent() instanceof CellLayout) {
                    ((CellLayout) view.getParent().getParent()).markCellsAsOccupiedForView(view);
                }
            }
        }
    };

    public OplusSpringLoadedDragController(Launcher launcher) {
        super(launcher);
        mTipAlarm = new Alarm();
        // One listener serves both alarms, so every firing reaches onAlarm.
        mTipAlarm.setOnAlarmListener(this);
    }

    /**
     * True while either the tip alarm or the shared snap/assistant alarm is waiting.
     */
    public boolean isAlarmPending() {
        return mTipAlarm.alarmPending() || mAlarm.alarmPending();
    }

    private ClipData assembleClipData(LauncherCardView targetView, DragCardInfo dragCardInfo, ItemInfo dragInfo) {
        ClipDescription clipDescription = new ClipDescription("", new String[]{"card/*"});
        PersistableBundle extras = new PersistableBundle();
        if (dragCardInfo != null) {
            extras.putString("drag_config", dragCardInfo.toString());
        }
        extras.putBoolean("disable_sidebar_file_transfer_receive", true);
        clipDescription.setExtras(extras);
        String dragUiData = "";
        if (targetView != null) {
            dragUiData = targetView.getUiDataForDrag();
        }
        return new ClipData(clipDescription, new ClipData.Item(dragUiData));
    }

    @Override
    public void onAlarm(final Alarm alarm) {
        // The shared alarm starts the assistant drag in assistant mode and the inherited page snap
        // otherwise. Any other alarm is the tip alarm.
        if (alarm != null && alarm.equals(mAlarm)) {
            if (mSnapToAssistant) {
                startGlobalDrag(true);
            } else {
                super.onAlarm(alarm);
            }
        } else {
            // The tip animation plays only when the target screen is off screen. Its argument is
            // true when the target lies before the current page, and the current page is recorded
            // as mSnapFromPage. With no target screen, the whole drag is cancelled.
            if (mScreen != null) {
                OplusWorkspace workspace = mLauncher.getWorkspace();
                int index = workspace.indexOfChild(mScreen);
                if (!workspace.isVisible(mScreen)) {
                    workspace.showTipAnimationForDragDrop(index < workspace.getCurrentPage());
                    mSnapFromPage = workspace.getCurrentPage();
                }
            } else {
                mLauncher.getDragController().cancelDrag();
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Both alarms must be cancelled, or a pending tip could still fire after the drag ended.
        mTipAlarm.cancelAlarm();
    }

    @Override
    public void onSnapToPage(final int newScreen) {

    }

    @Override
    public void setAlarm(final CellLayout targetScreen) {
        // Clearing assistant mode first means a later mAlarm firing snaps pages rather than
        // starting a global drag.
        mSnapToAssistant = false;
        // Arming happens only when a tip is still waiting or the workspace scroller has finished,
        // and no folder or stack is open during the drag. Otherwise the call does nothing.
        if ((mTipAlarm.alarmPending() || mLauncher.getWorkspace().getScroller().isFinished())
                && !mLauncher.getWorkspace().isFolderOrStackOpenInDragging()) {
            // This is the case where the tip has already fired but the snap has not. The same
            // screen keeps its timer, while a new screen reschedules only the snap, to 200 ms,
            // with no new tip. For example, hovering from t=0 gives the tip at 40 and the snap at
            // 400, and moving to another screen at t=100 moves the snap to 300.
            if (mAlarm.alarmPending() && !mTipAlarm.alarmPending()) {
                if (mScreen == targetScreen) return;
                mAlarm.cancelAlarm();
                mAlarm.setAlarm(200);
                mScreen = targetScreen;
            } else {
                // This is a fresh hover, so both alarms are restarted: tip at 40 ms and snap at
                // 400 ms.
                mAlarm.cancelAlarm();
                mAlarm.setAlarm(ENTER_LOAD_NEXT_PAGE_TIME);
                mTipAlarm.cancelAlarm();
                mTipAlarm.setAlarm(ENTER_LOAD_TIP_TIME);
                mScreen = targetScreen;
            }
        }
    }

    /**
     * Also true while an assistant drag is pending, because both uses share mAlarm.
     */
    public boolean snapToNextPagePending() {
        return mAlarm.alarmPending();
    }

    public void cancelSnapNextPage() {
        mAlarm.cancelAlarm();
    }

    public void cancelSnapToAssistant() {
        // Cancels only in assistant mode, so a pending ordinary page snap is left running.
        if (mSnapToAssistant && mAlarm.alarmPending()) {
            mAlarm.cancelAlarm();
        }
    }

    public CellLayout getScreen() {
        return mScreen;
    }

    public int getSnapToPage() {
        return mSnapToPage;
    }

    public void setSnapToPage(final int page) {
        mSnapToPage = page;
    }

    public int getSnapFromPage() {
        return mSnapFromPage;
    }

    public void setSnapFromPage(final int page) {
        mSnapFromPage = page;
    }

    /**
     * Returns true only after every check passes and the overlay scroll interaction has run. Any
     * failed check returns false with no effect, except a workspace that is not resting, which is
     * also snapped. When the launcher is not this launcher type or the assist screen is disabled,
     * the method falls through to false.
     */
    public boolean tryDragToAssistant(DragCardInfo dragCardInfo, ItemInfo dragInfo) {
        if (!LauncherCardUtil.isAllowedItemToOverlay(dragInfo)) {
            return false;
        }
        // A null dragCardInfo skips this host id check.
        if (dragInfo.id == -1 && dragCardInfo != null && dragCardInfo.getHostId() != 0) {
            LogUtils.i("Drag", TAG, "The quick card cannot be dragged to the Assistant, return");
            return false;
        }
        if (dragCardInfo != null) {
            // A negative state means the assistant refused the drag. The user-facing reaction to
            // that is handled in handleDisallowState.
            int state = checkDragAllow(dragCardInfo);
            if (state < 0) {
                handleDisallowState(state, dragCardInfo);
                return false;
            }
        }

        if (mLauncher.isOplusLauncher() &&
                ((com.android.launcher.Launcher) mLauncher).isAssistScreenEnable()) {
            if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                return false;
            }
            if (!FeatureOption.getSIsSupportCardGlobalDrag()) {
                return false;
            }
            if (FeatureOption.isExp) {
                LogUtils.i("Drag", TAG, "exp not support drag card to assistant screen, return");
                return false;
            }
            if (GlobalInputReceiverClient.INSTANCE.isOneHandedModeActivated()) {
                return false;
            }

            OplusWorkspace workSpace = mLauncher.getWorkspace();
            if (workSpace == null) {
                return false;
            }

            if (workSpace.getOverlayTranslation() != 0) {
                LogUtils.i("Drag", TAG, "tryDragToAssistant "
                        + "OverlayTranslation = " + workSpace.getOverlayTranslation());
                return false;
            }
            // The workspace must be at rest on the first page scroll position. For example, with
            // pageScrolls[0] = 0 and the scroller at 540, it snaps to the destination page and
            // refuses. A missing or empty scroll array counts as position 0.
            int[] pageScrolls = workSpace.getPageScrolls();
            int pageScrollX = (pageScrolls != null && pageScrolls.length >= 1) ? pageScrolls[0] : 0;
            int scrollX = workSpace.getScroller() != null
                    ? workSpace.getScroller().getCurrX() : workSpace.getWorkSpaceScrollX();
            if (scrollX != pageScrollX) {
                LogUtils.i("Drag", TAG, "tryDragToAssistant "
                        + "getWorkSpaceScrollX = " + workSpace.getWorkSpaceScrollX());
                workSpace.snapToPage(workSpace.getDestinationPage());
                return false;
            }

            LogUtils.d("Drag", TAG, "tryDragToAssistant dragCardInfo = "
                    + dragCardInfo);
            if (!workSpace.hasOverlay()) {
                LogUtils.i("Drag", TAG, "tryDragToAssistant, mOverlayEdgeEffect is not init");
                return false;
            }
            // Runs one begin, change and end scroll interaction on the launcher overlay with
            // progress 0.001, then reports the drag to the card reorder logic.
            workSpace.getLauncherOverlay().onScrollInteractionBegin();
            workSpace.getLauncherOverlay().onScrollChange(0.001f, false);
            workSpace.getLauncherOverlay().onScrollInteractionEnd();

            CardReorderInject.onDragCardToAssistant(mLauncher, workSpace);
            return true;
        }

        return false;
    }

    public void setSnapToAssistant() {
        // Large-display devices never arm the assistant drag.
        if (ScreenUtils.isLargeDisplayDevice()) {
            LogUtils.i("Drag", TAG, "setSnapToAssistant but LargeDisplayDevice not supported, return");
            return;
        }

        // An assistant alarm that is already waiting is kept, so repeated calls do not push back
        // its firing time.
        if (mSnapToAssistant && mAlarm.alarmPending()) {
            return;
        }
        if (mLauncher.isOplusLauncher() &&
                ((com.android.launcher.Launcher) mLauncher).isAssistScreenEnable()) {
            if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                LogUtils.i("Drag", TAG, "setSnapToAssistant but is NOT permissionAllowed, return");
                return;
            }
            if (!FeatureOption.getSIsSupportCardGlobalDrag()) {
                return;
            }
            if (FeatureOption.isExp) {
                LogUtils.i("Drag", TAG, "exp not support drag card to assistant screen, return");
                return;
            }
            if (mLauncher.getWorkspace().isOverlayShown()) {
                LogUtils.i("Drag", TAG, "setSnapToAssistant but isOverlayShown, return");
                return;
            }
            if (GlobalInputReceiverClient.INSTANCE.isOneHandedModeActivated()) {
                LogUtils.i("Drag", TAG, "setSnapToAssistant but isOneHandedMode, return");
                return;
            }
            // Any pending page snap is replaced by the same alarm in assistant mode. When it fires
            // 400 ms later, onAlarm calls startGlobalDrag(true).
            mAlarm.cancelAlarm();
            mSnapToAssistant = true;
            mAlarm.setAlarm(ENTER_LOAD_NEXT_PAGE_TIME);
        }
    }

    /**
     * Asks the assistant callback on the thread pool and waits at most 40 ms for the answer. A
     * missing launcher or callback, an exception, or a timeout all give -1, which
     * tryDragToAssistant treats as a refusal.
     */
    private int checkDragAllow(DragCardInfo dragCardInfo) {
        Future<Integer> submit = Executors.THREAD_POOL_EXECUTOR.submit(() -> {
            try {
                if (mLauncher != null) {
                    if (mLauncher.getAssistantDragCallBack() != null) {
                        return mLauncher.getAssistantDragCallBack().checkoutAssistantAllowDrag(dragCardInfo);
                    }
                }
                return -1;
            } catch (Exception e) {
                LogUtils.w(TAG, "checkDragAllow, exception = " + e);
                return -1;
            }
        });
        try {
            return submit.get(40, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.w(TAG, "checkDragAllow: ", e);
            return -1;
        }
    }

    private void handleDisallowState(int state, DragCardInfo dragCardInfo) {
        // Only states -1 and -2 show a toast, whose text depends on whether the shelf assistant
        // screen is selected. Other negative states are only logged at debug level.
        if (state == -1
                || state == -2) {
            if (OverlayUtils.selectedShelfAssistantScreen()) {
                ToastUtils.toastSingle(mLauncher,
                        R.string.drag_wait_assistant_loading_shelf);
            } else {
                ToastUtils.toastSingle(mLauncher,
                        R.string.drag_wait_assistant_loading);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "handleDisallowState, state = " + state
                    + ", card = " + dragCardInfo);
        }
    }
    /**
     * Returns without dragging when there is no drag view, no card permission, a negative touch
     * offset, no drag object or info, or an original view that is neither a card view nor a widget
     * host view.
     */
    public void startGlobalDrag(boolean snapToAssistant) {
        LogUtils.d("Drag", TAG, "startGlobalDrag: andScrollToAssistant = " + snapToAssistant);
        final DragView dragView = (DragView) mLauncher.getDragController().getDragView();
        if (dragView == null) {
            LogUtils.i("Drag", TAG, "startGlobalDrag dragView is null return");
            return;
        }

        if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
            return;
        }

        Rect globalRect = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(dragView, globalRect);
        DragCardInfo dragCardInfo;
        // Content sizes are scaled only in page preview state. For example, a 400 px wide card at
        // workspace scale 0.8 is reported as 320.
        float scale = 1.0f;
        if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            scale = mLauncher.getWorkspace().getScaleX();
        }
        // The offset is the touch point relative to the drag view's top-left corner in drag-layer
        // coordinates. For example, touch (300, 500) with the rect at (250, 420) gives (50, 80).
        // It later becomes the shadow touch point.
        final int offsetX = dragView.getTouchX() - globalRect.left;
        final int offsetY = dragView.getTouchY() - globalRect.top;
        if (offsetX < 0 || offsetY < 0) {
            LogUtils.i("Drag", TAG,
                    "startGlobalDrag offset is invalid return");
            return;
        }

        if (mLauncher.getDragController().mDragObject == null ||
                mLauncher.getDragController().mDragObject.dragInfo == null) {
            LogUtils.i("Drag", TAG,
                    "startGlobalDrag mDragObject.dragInfo is null return");
            return;
        }

        if (!(mLauncher.getDragController().mDragObject.originalView instanceof LauncherCardView)
                && !(mLauncher.getDragController().mDragObject.originalView instanceof LauncherAppWidgetHostView)) {
            LogUtils.i("Drag", TAG,
                    "startGlobalDrag mDragObject.originalView not is LauncherCardView return");
            return;
        }

        final ItemInfo dragInfo = mLauncher.getDragController().mDragObject.dragInfo;

        LauncherCardView targetView = null;
        LauncherAppWidgetHostView targetSpecialWidgetView = null;

        // Card infos take their size from the card content bounds. App widget infos need a
        // non-negative card type and use appWidgetId and the widget corner rect. Pending add
        // widgets also need a non-negative card type. Any other item type ends the method.
        if (dragInfo instanceof LauncherCardInfo) {
        targetView = (LauncherCardView) mLauncher.getDragController().mDragObject.originalView;
        LauncherCardInfo launcherCardInfo = (LauncherCardInfo) dragInfo;
        dragCardInfo = new DragCardInfo(launcherCardInfo.mCardType,
        launcherCardInfo.mCardId, launcherCardInfo.mHostId,
        (int) (targetView.getCardContentBounds().width() * scale),
        (int) (targetView.getCardContentBounds().height() * scale), offsetX, offsetY,
        targetView.getCardContentBounds().left, targetView.getCardContentBounds().top,
        2, 0);
        } else if (dragInfo instanceof LauncherAppWidgetInfo) {
        LauncherAppWidgetInfo launcherSpecialWidgetInfo = (LauncherAppWidgetInfo) dragInfo;
        int cardType = launcherSpecialWidgetInfo.mCardType;
        int cardHostId = launcherSpecialWidgetInfo.appWidgetId;
        targetSpecialWidgetView =
        (LauncherAppWidgetHostView) mLauncher.getDragController().mDragObject.originalView;
        if (cardType < 0) {
        LogUtils.i("Drag", TAG, "onAlarm: drag card only. it's NOT special widget.");
        return;
        }
        dragCardInfo = new DragCardInfo(cardType, cardHostId, 1,
        (int) (targetSpecialWidgetView.getWidgetCornerRect().width() * scale),
        (int) (targetSpecialWidgetView.getWidgetCornerRect().height() * scale),
        offsetX, offsetY,
        targetSpecialWidgetView.getWidgetCornerRect().left,
        targetSpecialWidgetView.getWidgetCornerRect().top,
        2, 0);
        } else if (dragInfo instanceof PendingAddWidgetInfo) {
        int targetCardType = ((PendingAddWidgetInfo) dragInfo).mCardType;
        if (targetCardType < 0) {
        LogUtils.i("Drag", TAG, "onAlarm: drag card only. neither card nor special widget.");
        return;
        }
        // A pending widget carries no card info, so dragCardInfo stays null from here on.
        dragCardInfo = null;
        } else {
        LogUtils.i("Drag", TAG, "onAlarm: drag card only. neither card nor special widget.");
        return;
        }
        if (snapToAssistant) {
        // With no DragCardInfo, as on the pending-widget path, tryDragToAssistant skips its
        // host-id and allow checks.
        if (!tryDragToAssistant(dragCardInfo, dragInfo)) {
        LogUtils.i("Drag", TAG, "tryDragToAssistant: false and return");
        return;
        }
        }
        if (mLauncher.getDragEventHandler() == null) {
            return;
        }
        DragCardInfo exitsDragCard = mLauncher.getDragEventHandler().getDragCardInfo();
        // A new system drag starts only when the drag event handler holds no card and no global
        // drag is already running. Otherwise the call just logs.
        if (exitsDragCard == null && !mLauncher.getDragController().isGlobalDragging()) {
            if (mLauncher.getDragEventHandler() != null) {
                // For a pending widget both views are null, so null is passed.
                mLauncher.getDragEventHandler().setOriginalView(
                        targetView != null ? targetView : targetSpecialWidgetView);
            }
            if (targetView != null) {
                targetView.pauseCard();
            }
            OplusDragController dragController =
                    mLauncher.getDragController();
            // The global-dragging flag is set before the system drag starts and is rolled back
            // together with cancelDrag if the start fails.
            dragController.setGlobalDragging(true);
            final DragOptions dragOptions = dragController.mOptions;
            if (dragOptions != null) {
                // Installing the pre-drag condition here makes the end of the pre-drag phase hide
                // or restore the original view.
                dragOptions.preDragCondition = mGlobalPreDragCondition;
            }
            LogUtils.d("Drag", TAG, "onAlarm: startDragAndDrop offsetX = "
                    + offsetX + ", offsetY = " + offsetY);
            // In page preview the shadow is drawn and sized at the workspace scale, so a 200×100
            // shadow at scale 0.5 becomes 100×50. In every state the touch point is forced to the
            // offsets computed above.
            View.DragShadowBuilder customDragShadowBuilder =
                    new View.DragShadowBuilder(dragView) {
                        @Override
                        public void onDrawShadow(Canvas canvas) {
                            if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                                float s = mLauncher.getWorkspace().getScaleX();
                                canvas.save();
                                canvas.scale(s, s);
                                super.onDrawShadow(canvas);
                                canvas.restore();
                            } else {
                                super.onDrawShadow(canvas);
                            }
                        }

                        @Override
                        public void onProvideShadowMetrics(Point outShadowSize,
                                                           Point outShadowTouchPoint) {
                            super.onProvideShadowMetrics(outShadowSize,
                                    outShadowTouchPoint);
                            if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                                float scale = mLauncher.getWorkspace().getScaleX();
                                if (outShadowSize != null) {
                                    outShadowSize.set((int) (outShadowSize.x * scale),
                                            (int) (outShadowSize.y * scale));
                                }
                            }
                            outShadowTouchPoint.x = offsetX;
                            outShadowTouchPoint.y = offsetY;
                        }
                    };
            ClipData clipData = assembleClipData(targetView, dragCardInfo, dragInfo);
            // A false return means the system rejected the drag. Global dragging is then cleared
            // and the local drag cancelled.
            boolean ret = dragView.startDragAndDrop(clipData, customDragShadowBuilder, null,
                    DRAG_FLAG_CUSTOM_RETURN_ANIMATION | DRAG_FLAG_CUSTOM_CANCEL_ANIMATION
                            | View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_OPAQUE);
            if (!ret) {
                LogUtils.d("Drag", TAG,
                        "startGlobalDrag: fail, check log by inputDispatcher");
                dragController.setGlobalDragging(false);
                dragController.cancelDrag();
            }
        } else {
        LogUtils.i("Drag", TAG, "onAlarm: exitsDragCard = " + exitsDragCard);
        }
    }
}
