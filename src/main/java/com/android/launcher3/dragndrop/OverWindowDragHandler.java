/*
 * Turns system drag-and-drop events from other windows into drags inside the launcher, so that
 * cards, widgets and file-manager items can be dropped on the home screen. handleDragEvent sends
 * each DragEvent action to a start, enter, exit, drop or end handler. The start handler checks the
 * clip description, builds a card or widget info and a preview view, and starts an internal drag;
 * later events are fed to it through DragController.onDragEvent. As the DragSource it gets
 * onDropCompleted, reports the result back and animates or removes the system drag surface.
 * Per-drag state lives in fields, most of which onSysDragEnd clears, and setupDefaultManager must
 * run before any event arrives.
 */
package com.android.launcher3.dragndrop;

import android.animation.AnimatorSet;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;

import com.android.common.config.AnimationConstant;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherUtil;
import com.android.common.util.ThemeUtils;
import com.android.common.util.ToastUtils;
import com.android.launcher.Launcher;
import com.android.launcher.pagepreview.PagePreviewListView;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.card.CardCreator;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.card.reorder.CardReorderInject;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.hotseat.expand.FileManagerContentProvider;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.util.DragSurfaceManager;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetHostViewLoader;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.statistics.WidgetCardStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.CardManager;

import strings.MessageFormatter;

/**
 * Acts as both the event handler and the drag source, so the object that starts an internal drag
 * for a new card also receives that drag's completion in onDropCompleted.
 */
public class OverWindowDragHandler implements IDragEventHandler, DragSource {

    private static final String TAG = "OverWindowDragHandler";

    private final Launcher mLauncher;

    /**
     * Holds the launcher once setupDefaultManager has run and is null before then; preview views
     * and drawable radii are built from it.
     */
    private Context mContext;
    private DragController mDragController;
    /**
     * Card view inflated by preLoadCardView for non-widget drags; the drop handler pushes the
     * clip's preview text into it.
     */
    private LauncherCardView mGlobalCardView;

    /**
     * Deferred until the drop so that the config update reaches the preview card after its preview
     * data has been set.
     */
    private Runnable mPendingConfigUpdate;

    /**
     * Parsed from the "drag_config" extra at drag start; most later handlers do nothing or return
     * early while it is null.
     */
    private DragCardInfo mDragCardInfo;
    /**
     * Built by assembleCardInfo, or taken from the original view's tag; for category 5 configs it
     * is turned into the widget form below and then nulled.
     */
    private LauncherCardInfo mAssembleCardInfo;
    private LauncherAppWidgetInfo mAssembleWidgetInfo;

    /**
     * Kept across events because isFileManagerDrag reads it on drop and end, not only at start.
     */
    private ClipDescription mClipDescription;
    /**
     * The system drag surface, taken at start and replaced at drop only while an internal drag is
     * still running; the animate methods hand it to DragSurfaceAnimHelper.
     */
    private SurfaceControl mSurfaceControl;
    /**
     * Set from outside through setOriginalView; when present and the source is 2, it is hidden and
     * dragged in place of a newly inflated preview.
     */
    private View mOriginalView;

    // True while the system drag is treated as being inside the launcher.
    private boolean mDraggingInLauncher;
    // True once the system drag has entered the launcher window.
    private boolean mEnterLauncher;

    /**
     * Stays null when the card feature is turned off; config lookups then return null, so every
     * non-file-manager drag is declined at start.
     */
    private CardManager mCardManager;
    /**
     * Drag position recorded at ACTION_DRAG_STARTED; it sets the internal drag offset and feeds
     * the surface animations.
     */
    private float mEnterLauncherX;
    private float mEnterLauncherY;
    /**
     * Latest drag position, updated by every event that passes through handleDragEvent.
     */
    private float mCurrentX;
    private float mCurrentY;

    /**
     * Share of workspace width the overlay translation must stay under to count as inside; with a
     * 1080 px workspace the limit is 108 px.
     */
    public static final float DRAG_IN_LAUNCHER_PERCENT = 0.1f;

    /**
     * Animator returned by animateSurfaceToPosition, kept so cancelSurfaceAnimation can stop it.
     */
    private AnimatorSet mSurfaceHideAnim;

    /**
     * Only stores the launcher; the controller, card manager and context stay null until
     * setupDefaultManager runs.
     */
    public OverWindowDragHandler(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * Returns true to keep getting events for this drag; false declines it. Checks run in order:
     * existing system drag, foreground user, one-handed mode, file-manager MIME, then card config.
     */
    private boolean onSysDragStart(DragEvent dragEvent) {
        // Collapses the card store before any checks, so this happens even for drags that are then
        // declined.
        mLauncher.getToggleBarManager().setCardStoreExpandState(false);
        mEnterLauncherX = dragEvent.getX();
        mEnterLauncherY = dragEvent.getY();
        mCurrentX = mEnterLauncherX;
        mCurrentY = mEnterLauncherY;
        mClipDescription = dragEvent.getClipDescription();
        boolean isFileManagerDrag = isFileManagerDrag();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Drag", TAG, "onSysDragStart: isDragging = " +
                    mDragController.isDragging() + ", isFileManagerDrag = " + isFileManagerDrag + ", event = "
                    + dragEvent);
        }
        // A drag already driven by system events is not restarted by a second start event.
        if (mDragController.isDragging()) {
            if (mDragController.mDragDriver instanceof DragDriver.SystemDragDriver) {
                return false;
            }
        }

        // Done before the early returns below, so the flag is set on the event even for drags this
        // handler declines.
        DragSurfaceManager.setSkipSurfaceReleaseFlag(dragEvent, true);

        try {
            // A missing cache, a background user or any exception from the check all decline the
            // drag.
            UserCache userCache = UserCache.INSTANCE.getNoCreate();
            if (userCache == null || !userCache.isUserForeground()) {
                LogUtils.i("Drag", TAG, "onSysDragStart: user: " + UserHandle.myUserId() + " is NOT foreground.");
                return false;
            }
        } catch (Exception e) {
            ExceptionLogger.log("onSysDragStart: isUserForeground exception: ", TAG, e);
            return false;
        }

        if (GlobalInputReceiverClient.INSTANCE.isOneHandedModeActivated()) {
            LogUtils.d("Drag", TAG, "global drag in OneHandedMode!");
            return false;
        }

        // File-manager drags need no card info: an open folder is closed so the drop lands on the
        // workspace, and no internal drag is started here.
        if (isFileManagerDrag) {
            mDragController.setFileManagerGlobalDragging(true);
            AbstractFloatingView folder = Folder.getOpen(mLauncher);
            if (folder != null) {
                folder.close(true);
            }
            return true;
        }

        // Requires a non-empty "drag_config" extra; a missing "drag_to_launcher" flag defaults to
        // true, so only an explicit false blocks the drag.
        if (mClipDescription == null || mClipDescription.getExtras() == null
                || TextUtils.isEmpty(mClipDescription.getExtras().getString("drag_config"))
                || !mClipDescription.getExtras().getBoolean("drag_to_launcher", true)) {
            LogUtils.i("Drag", TAG, "onSysDragStart: empty dragData!!");
            return false;
        }

        // Null means the config string could not be parsed into drag info.
        mDragCardInfo = DragCardInfo.Companion.convertDragInfo(mClipDescription.getExtras().getString("drag_config"));
        if (mDragCardInfo == null) {
            LogUtils.i("Drag", TAG, "onSysDragStart: DragCardInfo convert failed! " + mClipDescription);
            return false;
        }

        // An unknown card type also drops the drag info, leaves spring-loaded state and clears the
        // global dragging flag, so no half-started drag remains.
        CardConfigInfo configInfo = mCardManager != null ? mCardManager.getCardConfigInfo(mDragCardInfo.getCardType()) : null;
        if (configInfo == null) {
            LogUtils.i("Drag", TAG, "cardType not found, dragInfo = " + mDragCardInfo);
            mDragCardInfo = null;
            if (mLauncher.isInState(LauncherState.SPRING_LOADED)) {
                mLauncher.getStateManager().goToState(LauncherState.NORMAL);
            }
            mDragController.setGlobalDragging(false);
            return false;
        }

        // Source 3 begins as outside the launcher until ACTION_DRAG_ENTERED; every other source
        // begins as inside.
        mDraggingInLauncher = mDragCardInfo.getSource() != 3;
        CardReorderInject.setLastDragFromAssistant(mDragCardInfo.getSource() == 3);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "onSysDragStart: mDraggingInLauncher = " +
                    mDraggingInLauncher + ",mDragCardInfo.getSource = " + mDragCardInfo.getSource());
        }
        mDragController.setGlobalDragging(true);

        // When the drag comes from an existing card (source 2), that card is told the drag has
        // started.
        if (mDragCardInfo.getSource() == 2) {
            View origin = getOriginalView();
            if (origin instanceof LauncherCardView) {
                ((LauncherCardView) origin).executeCardOnDragStart();
            }
        }

        // The original view is reused only when one was set and the source is 2; otherwise a new
        // info and preview are built.
        boolean useHalfTransparent = mOriginalView != null && mDragCardInfo.getSource() == 2;

        View card = null;
        if (!useHalfTransparent) {
            // If no preview can be built, the drag is still accepted (true) but no internal drag
            // starts; the config update is queued only once a preview exists.
            assembleCardInfo(mDragCardInfo);
            card = preLoadCardView();
            if (card == null) {
                return true;
            }
            mPendingConfigUpdate = () -> applyCardConfigUpdate(configInfo);
        } else if (mOriginalView != null) {
            if (mOriginalView.getTag() instanceof LauncherCardInfo) {
                card = (LauncherCardView) mOriginalView;
                mAssembleCardInfo = (LauncherCardInfo) mOriginalView.getTag();
                mAssembleCardInfo.dragSource = mDragCardInfo.getSource();
                mAssembleCardInfo.mDragFromAssistant = false;
            } else {
                card = (LauncherAppWidgetHostView) mOriginalView;
                mAssembleWidgetInfo = (LauncherAppWidgetInfo) mOriginalView.getTag();
            }

            card.setVisibility(View.INVISIBLE);
        }

        if (mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            ToggleBarUtils.onDragStart(mLauncher);
        }

        // When the original view is reused, the running internal drag is first switched to the
        // system driver; a new drag is started only if that switch fails. For new previews,
        // tryChangeDragDriver is not called at all.
        if (!useHalfTransparent || !tryChangeDragDriver(true)) {
            DragOptions dragOptions = new DragOptions();

            // The drag view's top-left is the entry point minus the touch offset inside the card:
            // entering at (500, 800) with offset (120, 60) places it at (380, 740).
            Point touchPoint = new Point((int) mEnterLauncherX, (int) mEnterLauncherY);
            dragOptions.simulatedDndStartPoint = touchPoint;
            dragOptions.preDragCondition = null;
            final int x = (int) (mEnterLauncherX - mDragCardInfo.getTouchPointX());
            final int y = (int) (mEnterLauncherY - mDragCardInfo.getTouchPointY());

            // The card's tag becomes the drag info, and its title is replaced by the configured
            // card name.
            DraggableView view = (DraggableView) card;
            ItemInfo dragItemInfo = (ItemInfo) card.getTag();
            dragItemInfo.title = configInfo.getCardName(mLauncher);

            // A reused original reports its drop to the workspace; a new preview reports to this
            // handler, so onDropCompleted runs here.
            mDragController.startDrag(dragDrawable(card), view, x, y, useHalfTransparent ? mLauncher.getWorkspace() : this,
                    dragItemInfo, null, null, 1.0f, 1.0f, dragOptions);
        }

        // The helper's surface is cleared so that no earlier surface is animated until an animate
        // method hands it the current one.
        mSurfaceControl = dragEvent.getDragSurface();
        DragSurfaceAnimHelper.INSTANCE.setSurfaceControl(null);

        return true;
    }

    /**
     * Returns true only when the internal drag consumed the drop and the drop event carried a
     * valid surface.
     */
    private boolean onSysDragDrop(DragEvent dragEvent) {
        mCurrentX = dragEvent.getX();
        mCurrentY = dragEvent.getY();

        // For file-manager drops of more than one file, the content provider is told the drop
        // finished on a background executor, with position 2 for the hotseat and 1 elsewhere.
        if (isFileManagerDrag() && mClipDescription != null && mClipDescription.getExtras() != null) {
            int fileSize = mClipDescription.getExtras().getInt("file_size", 0);
            if (mLauncher != null && mLauncher.isResumed() && fileSize > 1) {
                int position = isClickInHotseat(mLauncher, dragEvent.getX(), dragEvent.getY()) ? 2 : 1;
                OplusExecutors.INSTANCE.getDOCKER_TASK_EXECUTOR().execute(() -> {
                    FileManagerContentProvider provider = new FileManagerContentProvider();
                    Bundle bundle = new Bundle();
                    bundle.putInt("file_size", fileSize);
                    bundle.putInt("position", position);
                    bundle.putBoolean("result", false);
                    provider.call("dragToLauncherFinish", null, bundle);
                });
            }

            if (LogUtils.isLoggableInfo()) {
                DisplayDensityLogger.log(fileSize,"fileSize = ", TAG);
            }
        }

        // Card drops cannot go on without the parsed drag info.
        if (mDragCardInfo == null) {
            LogUtils.i(TAG, "onSysDragDrop mDragCardInfo null return false");
            return false;
        }
        LogUtils.d("Drag",TAG,"onSysDragDrop: mCurrentX = " + mCurrentX + ", mCurrentY = "+mCurrentY);

        // The drop's surface replaces the start surface only while an internal drag runs; the
        // return value checks this local copy either way.
        SurfaceControl control = dragEvent.getDragSurface();
        if (mDragController.isDragging()) {
            mSurfaceControl = control;
        }

        // The first clip item's text becomes the preview data; group cards take it even when
        // empty, other cards only when it is not empty.
        ClipData clipData = dragEvent.getClipData();
        if (clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (mGlobalCardView != null) {
                if (GroupCardUtil.isGroupCard(mDragCardInfo)) {
                    mGlobalCardView.setPreviewUiData(String.valueOf(item.getText()));
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Drag", TAG, "onSysDragStart: GroupCard setPreviewUiData ");
                    }
                } else if (!TextUtils.isEmpty(item.getText())) {
                    mGlobalCardView.setPreviewUiData(String.valueOf(item.getText()));
                }
            }
        }

        // Runs the deferred config update after the preview data, so the update applies to the
        // filled preview.
        if (mPendingConfigUpdate != null) {
            mPendingConfigUpdate.run();
        }

        // The drop is rejected when the global flag is still set but the internal drag has already
        // ended, or when card type 222220070 cannot be added; the callback is told with result
        // codes 1 and 3.
        if ((mDragController.isGlobalDragging() && !mDragController.isDragging())
                || (mDragCardInfo.getCardType() == 222220070 &&
                !LauncherUtil.checkCardAddEnable(mLauncher, mDragCardInfo.getCardType()))) {
            LogUtils.i(TAG, "onSysDragDrop isGlobalDragging null return false");
            DragResultInfo result = new DragResultInfo(mDragCardInfo.getCardType(), mDragCardInfo.getCardId(),
                    mDragCardInfo.getHostId(), 1, 3);
            mLauncher.getAssistantDragCallBack().notifyWidgetDragEnd(result);
            return false;
        }

        // Resets the drag view's screen id to -1 before the drop is forwarded to the controller.
        DragView dragView = mDragController.mDragObject.dragView;
        if (dragView instanceof OplusDragView) {
            ((OplusDragView)dragView).updateScreenId(-1);
        }

        mDragController.onDragEvent(dragEvent);
        return control != null && control.isValid();
    }

    /**
     * Marks the drag as inside the launcher. When the assembled card or widget can't be added and
     * the source is not 2, a toast is scheduled 400 ms later; otherwise the global touch listener
     * is added.
     */
    private boolean onSysDragEnter(DragEvent dragEvent) {
        mCurrentX = dragEvent.getX();
        mCurrentY = dragEvent.getY();
        Log.d(TAG, "onSysDragEnter: dragX=" + mCurrentX + ",mDragY=" + mCurrentY);
        mDraggingInLauncher = true;
        mEnterLauncher = true;

        if (mAssembleCardInfo != null && !LauncherUtil.checkCardAddEnable(mLauncher, mAssembleCardInfo.mCardType)
                && mDragCardInfo != null && mDragCardInfo.getSource() != 2) {
            mLauncher.getMainThreadHandler().postDelayed(mDragCountSufficient, 400);
        } else if (mAssembleWidgetInfo != null &&
                !LauncherUtil.checkCardAddEnable(mLauncher, mAssembleWidgetInfo.mCardType)) {
            if (mDragCardInfo != null && mDragCardInfo.getSource() != 2) {
                mLauncher.getMainThreadHandler().postDelayed(mDragCountSufficient, 400);
            } else {
                GlobalInputReceiverClient.INSTANCE.addGlobalTouchListener();
            }
        } else {
            GlobalInputReceiverClient.INSTANCE.addGlobalTouchListener();
        }
        // Hides any view the drag layer is still animating while the system drag is over the
        // launcher.
        if (mLauncher.getDragLayer().getAnimatedView() != null) {
            mLauncher.getDragLayer().getAnimatedView().setVisibility(View.INVISIBLE);
        }

        mLauncher.getWorkspace().onSyncDragEnter();

        return true;
    }

    /**
     * Forwards the exit, clears both inside flags and removes the global touch listener. A pending
     * toast from onSysDragEnter is not removed, but it checks these flags, so leaving within 400
     * ms stops it.
     */
    private boolean onSysDragExited(DragEvent dragEvent) {
        Log.d(TAG, "onSysDragExited: dragEvent=" + dragEvent);
        mDragController.onDragEvent(dragEvent);
        mDraggingInLauncher = false;
        mEnterLauncher = false;

        mLauncher.getWorkspace().onSyncDragExit();

        GlobalInputReceiverClient.INSTANCE.removeGlobalTouchListener();

        mDragController.setFileManagerGlobalDragging(false);
        return true;
    }

    /**
     * Precondition: assembleCardInfo must have set at least one info, or this throws. Returns null
     * when the type can't be added, which makes the start handler accept the drag without starting
     * an internal one.
     */
    private View preLoadCardView() {
        if (mAssembleCardInfo == null && mAssembleWidgetInfo == null) {
            throw new IllegalStateException("assembleCardInfo must call before construct view.");
        }

        if (mAssembleWidgetInfo != null) {
            if (!LauncherUtil.checkCardAddEnable(mLauncher, mAssembleWidgetInfo.mCardType)) {
                if (mLauncher.isInState(LauncherState.SPRING_LOADED)) {
                    mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
                }
                return null;
            }
            // Widget previews use a new host view tagged with a pending-add info (container -105)
            // that carries the dragged card type.
            LauncherAppWidgetHostView hostView = new LauncherAppWidgetHostView(mContext);
            PendingAddWidgetInfo pendingWidgetInfo = new PendingAddWidgetInfo(mAssembleWidgetInfo.providerInfo,
                    mContext, -105);
            pendingWidgetInfo.mCardType = mDragCardInfo.getCardType();
            hostView.setTag(pendingWidgetInfo);

            // The loader is added as a drag listener and its onDragStart is called at once, since
            // the internal drag has not started yet.
            WidgetHostViewLoader vl = new WidgetHostViewLoader(mLauncher, hostView);
            mLauncher.getDragController().addDragListener(vl);
            vl.onDragStart(null, null);
            return hostView;
        } else {
            // Card type 222220070 is still inflated when it can't be added, after leaving
            // spring-loaded state; other blocked types return null.
            if (!LauncherUtil.checkCardAddEnable(mLauncher, mAssembleCardInfo.mCardType)) {
                if (mLauncher.isInState(LauncherState.SPRING_LOADED)) {
                    mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
                }
                if (mAssembleCardInfo.mCardType != 222220070) {
                    return null;
                }
            }
            mGlobalCardView = CardCreator.inflateCardViewWithInfo(mAssembleCardInfo, mLauncher.getWorkspace(), mDragCardInfo);
            return mGlobalCardView;
        }
    }

    /**
     * Does nothing when no config exists for the type. Sources 1 and 2 get host id 1 and a newly
     * allocated card id; other sources keep the ids from the drag info.
     */
    private void assembleCardInfo(DragCardInfo dragCardInfo) {
        CardConfigInfo configInfo = mCardManager != null ? mCardManager.getCardConfigInfo(dragCardInfo.getCardType()) : null;
        if (configInfo == null) {
            return;
        }

        mAssembleCardInfo = new LauncherCardInfo();
        mAssembleCardInfo.mCardType = dragCardInfo.getCardType();
        mAssembleCardInfo.mCardId = dragCardInfo.getCardId();
        mAssembleCardInfo.mHostId = dragCardInfo.getHostId();

        if (dragCardInfo.getSource() == 1 || dragCardInfo.getSource() == 2) {
            mAssembleCardInfo.mHostId = 1;
            mAssembleCardInfo.mCardId = CardManager.getInstance().allocateCardId(dragCardInfo.getCardType());
        }

        // Spans must be set up before they are read into the cell-and-span fields; the item is
        // placed at cell 0,0 with container -100.
        configInfo.initSpans();
        mAssembleCardInfo.setCellAndSpan(0, 0, configInfo.getSpanX(), configInfo.getSpanY());
        mAssembleCardInfo.container = -100;
        mAssembleCardInfo.mProviderName = configInfo.getProvider();
        mAssembleCardInfo.minSpanX = mAssembleCardInfo.getSpanX();
        mAssembleCardInfo.minSpanY = mAssembleCardInfo.getSpanY();
        mAssembleCardInfo.minWidth = dragCardInfo.getCardWidth();
        mAssembleCardInfo.minHeight = dragCardInfo.getCardHeight();
        mAssembleCardInfo.title = configInfo.getCardName(mLauncher);
        mAssembleCardInfo.mServiceId = configInfo.getServiceId();
        mAssembleCardInfo.dragSource = mDragCardInfo.getSource();
        mAssembleCardInfo.mDragFromAssistant = dragCardInfo.getSource() == 3;
        mAssembleCardInfo.mCategory = configInfo.getCategory();

        // Category 5 configs become widgets: on success the card info is nulled so preLoadCardView
        // takes the widget branch; with no component name the widget info is nulled and the card
        // branch is used.
        if (configInfo.getCategory() == 5) {
            mAssembleWidgetInfo = LauncherAppWidgetInfo.convertFromCard(mAssembleCardInfo);

            if (!TextUtils.isEmpty(configInfo.getComponentName()) &&
                    !TextUtils.isEmpty(configInfo.getPackageName())) {
                ComponentName cn = new ComponentName(configInfo.getPackageName(), configInfo.getComponentName());

                LauncherAppWidgetProviderInfo info = mLauncher.getModel().mBgDataModel.widgetsModel
                        .getWidgetProviderInfoByComponentNameName(cn);
                // If no provider matches, both infos stay set and providerInfo is not filled, so
                // preLoadCardView still takes the widget branch.
                if (info == null) {
                    LogUtils.i("Drag", TAG, "assembleCardInfo failed: AppWidgetProviderInfo, CN = " + cn);
                    return;
                }

                mAssembleWidgetInfo.providerInfo = info;
                mAssembleWidgetInfo.providerName = cn;
                mAssembleCardInfo = null;
            } else {
                LogUtils.i("Drag", TAG, "assembleCardInfo failed: ComponentName, configInfo = " + configInfo);
                mAssembleWidgetInfo = null;
            }
        }
    }

    /**
     * Run 400 ms after entering; it checks both flags again, so it shows nothing if the drag has
     * exited or ended in the meantime.
     */
    private final Runnable mDragCountSufficient = new Runnable() {

        @Override
        public void run() {
            if (mDraggingInLauncher && mEnterLauncher) {
                Resources res = mLauncher.getResources();
                int count = res.getInteger(R.integer.card_drag_sufficient_limit);
                String tip;
                if (getDragCardInfo() != null && getDragCardInfo().getCardType() == 222220070) {
                    tip = res.getString(R.string.xiaobu_advice_card_exist);
                } else {
                    // The limit from resources both picks the plural form and fills its
                    // placeholder, so a limit of 5 chooses the "other" form with 5 shown.
                    tip = res.getQuantityString(R.plurals.card_drag_sufficient_tip_plurals, count, count);
                }
                ToastUtils.toastSingle(mLauncher, tip);
            }
        }
    };

    /**
     * Lets callers end file-manager detection early, since isFileManagerDrag depends only on this
     * field.
     */
    public void clearClipDescription() {
        this.mClipDescription = null;
    }

    public boolean isFileManagerDrag() {
        return mClipDescription != null && mClipDescription.hasMimeType("fileManager/*");
    }

    /**
     * The end event is forwarded first so its result can be returned. File-manager drags and drags
     * without card info only reset the global flags and listener; card drags also report and clear
     * all per-drag state.
     */
    private boolean onSysDragEnd(DragEvent dragEvent) {
        Log.d(TAG, "onSysDragEnd: dragEvent = " + dragEvent);
        mCurrentX = dragEvent.getX();
        mCurrentY = dragEvent.getY();
        boolean internalRet = mDragController.onDragEvent(dragEvent);

        if (isFileManagerDrag()) {
            mDragController.setGlobalDragging(false);
            mDragController.setFileManagerGlobalDragging(false);
            GlobalInputReceiverClient.INSTANCE.removeGlobalTouchListener();
            mClipDescription = null;
            LogUtils.w(TAG, "onSysDragEnd : is file manager drag. result = " + internalRet);
            return internalRet;
        }

        if (mDragCardInfo == null) {
            LogUtils.w(TAG, "onSysDragEnd: dragEvent = null removeGlobalTouchListener");
            mDragController.setGlobalDragging(false);
            GlobalInputReceiverClient.INSTANCE.removeGlobalTouchListener();
            return false;
        }

        mDragController.setGlobalDragging(false);

        // An internal driver here means the drag was never switched to the system driver, so it is
        // cancelled and reported as failed.
        if (mDragController.mDragDriver instanceof DragDriver.InternalDragDriver) {
            mDragController.cancelDrag();
            internalRet = false;
        }

        // A source-3 drag that ended outside the launcher is reported with result codes 2 and 3.
        if (mDragCardInfo.getSource() == 3 && !mDraggingInLauncher) {
            DragResultInfo result = new DragResultInfo(mDragCardInfo.getCardType(), mDragCardInfo.getCardId(),
                    mDragCardInfo.getHostId(), 2, 3);
            mLauncher.getAssistantDragCallBack().notifyWidgetDragEnd(result);
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "onSysDragEnd: mDragCardInfo.getSource = " + mDragCardInfo.getSource()
                    + ",mDraggingInLauncher = " + mDraggingInLauncher + ",isAssistScreenShown = " + mLauncher.isAssistScreenShown());
        }

        // A source-2 card that ended inside the launcher is told its drag ended with false, unless
        // the assistant screen is showing.
        if (mDragCardInfo.getSource() == 2 &&
                mDraggingInLauncher) {
            View origin = getOriginalView();
            if (origin instanceof LauncherCardView) {
                if (!mLauncher.isAssistScreenShown()) {
                    ((LauncherCardView) origin).executeCardOnDragEnd(false);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Drag", TAG, "onSysDragEnd: OnDragEnd, false");
                    }
                }
            }
        }

        // mSurfaceControl, mOriginalView and mSurfaceHideAnim are not reset here; the surface
        // animate methods and setOriginalView manage them.
        mDraggingInLauncher = false;
        mEnterLauncher = false;
        mAssembleCardInfo = null;
        mAssembleWidgetInfo = null;
        mClipDescription = null;
        mGlobalCardView = null;
        mDragCardInfo = null;
        mPendingConfigUpdate = null;
        GlobalInputReceiverClient.INSTANCE.removeGlobalTouchListener();

        return internalRet;
    }

    /**
     * Builds the preview drawable from the current page's cell size and the item's spans, which
     * default to 1x1 when neither info is set.
     */
    private Drawable dragDrawable(View view) {
        int spanX = 1;
        int spanY = 1;
        if (mAssembleCardInfo != null) {
            spanX = mAssembleCardInfo.getSpanX();
            spanY = mAssembleCardInfo.getSpanY();
        } else if (mAssembleWidgetInfo != null) {
            spanX = mAssembleWidgetInfo.getSpanX();
            spanY = mAssembleWidgetInfo.getSpanY();
        }

        OplusWorkspace workspace = mLauncher.getWorkspace();
        CellLayout cellLayout = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
        ShortcutAndWidgetContainer scw = cellLayout.getShortcutsAndWidgets();
        Rect margin;
        float scale = 1.0f;
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        // In multi-window mode the smaller widget-scale factor is applied; otherwise scale stays
        // 1.
        if (dp.config().isMultiWindowMode()) {
            scale = Math.min(dp.appWidgetScale.x, dp.appWidgetScale.y);
        }
        if (GroupCardUtil.isGroupCard(mDragCardInfo)) {
            margin = LauncherUtil.getMarginRectForUSCardContainer(scw);
        } else {
            margin = LauncherUtil.getMarginRectForCard(this.mLauncher, scw);
        }
        int preViewWidth = scw.getCellWidthHeight()[0] * spanX;
        // Example: cell width 200, spanX 2 and scale 0.8 give preViewWidth 400 and left =
        // round((margin.left - 40) * 0.8), so a 60 px margin gives 16, then raised to at least the
        // outline dimension.
        int left = Math.round((margin.left - (1 - scale) * preViewWidth / 2) * scale);
        left = Math.max(this.mLauncher.getResources().getDimensionPixelSize(
                R.dimen.launcher_card_blur_size_medium_outline), left);
        // Top is divided by scale while bottom is used unscaled.
        int top = Math.round(margin.top / scale);
        int bottom = margin.bottom;
        Rect outlineRect = new Rect();
        float radius = IconUtils.getBigFolderOrCardRadius(mContext,
                this.mLauncher.getDeviceProfile().icon().getIconSizePx());
        // 2x1 cards get their own corner radius; widgets always use the folder-or-card radius.
        if (mAssembleCardInfo != null && spanX == 2 && spanY == 1) {
            radius = IconUtils.getOnePlusTwoCardRadius(mContext, this.mLauncher.getDeviceProfile().icon().getIconSizePx());
        }
        outlineRect.left = 0;
        outlineRect.top = 0;
        outlineRect.right = scw.getCellWidthHeight()[0] * spanX;
        // Height is divided by scale: one 300 px cell at scale 0.8 gives 375 px.
        outlineRect.bottom = (int) ((scw.getCellWidthHeight()[1] * spanY) / scale);
        Rect bgRect = new Rect();
        bgRect.left = left;
        bgRect.top = top;
        bgRect.right = outlineRect.right - left;
        bgRect.bottom = outlineRect.bottom - bottom;

        boolean noNeedDraw = false;
        // Suggested cards shown as title cards are marked so the drawable skips drawing.
        if (view instanceof TitleCardView) {
            Object tag = view.getTag();
            noNeedDraw = LauncherCardUtil.isSuggestCard(tag);
        }
        LogUtils.d("LogUtils", "dragDrawable mAssembleCardInfo=" + mAssembleCardInfo + ",noNeedDraw=" + noNeedDraw);
        // A card info gives a card drawable; otherwise the view must be a widget host view, which
        // the cast assumes.
        return mAssembleCardInfo != null ?
                new SmartCardDrawable(outlineRect, bgRect, ThemeUtils.isDarkMode(mContext),
                        radius, noNeedDraw) :
                new OplusAppWidgetHostViewDrawable((LauncherAppWidgetHostView) view, outlineRect);

    }

    /**
     * Only category 100 configs are pushed to the preview card.
     */
    private void applyCardConfigUpdate(CardConfigInfo info) {
        if (info.getCategory() == 100) {
            if (mGlobalCardView != null) mGlobalCardView.onUpdateCardConfig(info);
        }
    }

    /**
     * Returns false when no drag is running, the request is not for the system driver, or there is
     * no driver. Otherwise the driver is replaced while its secondary event consumer is kept.
     */
    private boolean tryChangeDragDriver(boolean isSystem) {
        if (!mDragController.isDragging()) {
            return false;
        }

        if (!isSystem) {
            return false;
        }

        DragDriver lastDriver = mDragController.mDragDriver;
        if (lastDriver == null) {
            return false;
        }

        mDragController.mDragDriver = new DragDriver.SystemDragDriver(
                mDragController, lastDriver.mSecondaryEventConsumer);
        return true;
    }

    /**
     * The card's drag-end callback gets true when there is no drag info or the source is 3; other
     * sources leave the card as it is.
     */
    private void tryReplaceHostIfNeed(LauncherCardView cardView) {
        if (mDragCardInfo == null) {
            cardView.executeCardOnDragEnd(true);
            LogUtils.i("Drag", TAG, "tryReplaceHostIfNeed: mDragCardInfo is null.");
        } else if (mDragCardInfo.getSource() == 3) {
            cardView.executeCardOnDragEnd(true);
            LogUtils.d("Drag", TAG, "tryReplaceHostIfNeed: drag from AssistantScreen.");
        } else {
            LogUtils.d("Drag", TAG, "tryReplaceHost: NOT replace: mDragCardInfo = " + mDragCardInfo);
        }
    }

    @Override
    public View getOriginalView() {
        return mOriginalView;
    }

    /**
     * Passes the current position and the touch offset inside the card to the helper. The surface
     * reference is then dropped, so later animate calls here get none.
     */
    @Override
    public void animateSurfaceToHide(IDragEventHandler.SurfaceAnimParams animationParams, long delay) {
        if (animationParams == null || mDragCardInfo == null) {
            LogUtils.i(TAG, "animateSurfaceToHide animPara:" + animationParams + " mDragCardInfo:" + mDragCardInfo);
            return;
        }

        DragViewAnimHelper.cancelDragViewScaleAnim(animationParams.mDragObject.dragView);
        animationParams.setCurrentXY(mCurrentX, mCurrentY);
        animationParams.mOriginalOffsetX = (int) mDragCardInfo.getTouchPointX();
        animationParams.mOriginalOffsetY = (int) mDragCardInfo.getTouchPointY();

        DragSurfaceAnimHelper.INSTANCE.setSurfaceControl(mSurfaceControl);
        DragSurfaceAnimHelper.INSTANCE.animateSurfaceToHide(animationParams, delay);
        mSurfaceControl = null;
    }

    @Override
    public void animateSurfaceToPosition(IDragEventHandler.SurfaceAnimParams animationParams, Runnable onAnimationEnd) {
        if (animationParams == null) {
            LogUtils.i(TAG, "animateSurfaceToPosition animPara is null");
            return;
        }
        // Outside the launcher the added card is shown at once and the deferred drag end runs
        // without any surface animation.
        if (!mDraggingInLauncher) {
            animationParams.mAddingCard.setVisibility(View.VISIBLE);
            mDragController.onDeferredEndDrag(animationParams.mDragObject.dragView);
            LogUtils.i(TAG, "animateSurfaceToPosition mDraggingInLauncher false");
            return;
        }

        if (mDragCardInfo == null) {
            LogUtils.i(TAG, "animateSurfaceToPosition mDragCardInfo is null");
            return;
        }

        // Any running scale animation is cancelled before the helper gets the surface, both
        // positions, the touch offset and the drag source values.
        DragViewAnimHelper.cancelDragViewScaleAnim(animationParams.mDragObject.dragView);
        DragSurfaceAnimHelper.INSTANCE.setSurfaceControl(mSurfaceControl);
        animationParams.setCurrentXY(mCurrentX, mCurrentY);
        animationParams.mEnterLauncherX = mEnterLauncherX;
        animationParams.mEnterLauncherY = mEnterLauncherY;
        animationParams.mOriginalOffsetX = (int) mDragCardInfo.getTouchPointX();
        animationParams.mOriginalOffsetY = (int) mDragCardInfo.getTouchPointY();
        animationParams.mDragSource = mDragCardInfo.getSource();
        animationParams.mDragFromLauncherSource = mDragCardInfo.getFromLauncherSource();

        mSurfaceHideAnim = DragSurfaceAnimHelper.INSTANCE.animateSurfaceToPosition(animationParams, onAnimationEnd);
    }

    /**
     * Scales the drag view only while the drag is inside the launcher with drag info, and only
     * when the helper finds the scale valid for the current surface.
     */
    @Override
    public void animateDragViewScale(StackGroupView stackGroupView, View defaultView, View currentView,
                                     DropTarget.DragObject dragObject, DragView dragView, boolean isExpandDrawer) {
        if (!mDraggingInLauncher) {
            LogUtils.i(TAG, "getScaleAnimator mDraggingInLauncher false");
            return;
        }
        if (mDragCardInfo == null) {
            LogUtils.i(TAG, "getScaleAnimator mDragCardInfo is null");
            return;
        }

        IDragEventHandler.SurfaceAnimParams params = new IDragEventHandler.SurfaceAnimParams(mLauncher, stackGroupView,
                defaultView, currentView, dragObject, null, dragView);

        if (DragSurfaceAnimHelper.INSTANCE.isDragViewScaleAnimValid(params, mSurfaceControl)) {
            DragViewAnimHelper.animateDragViewScale(stackGroupView, defaultView, currentView, dragView,
                    isExpandDrawer, mLauncher, DragSurfaceAnimHelper.INSTANCE, mSurfaceControl);
        }
    }

    /**
     * Cancels only while the animator runs; a finished animator stays referenced.
     */
    @Override
    public void cancelSurfaceAnimation() {
        if (AnimationConstant.isAnimatorRunning(mSurfaceHideAnim)) {
            if (mSurfaceHideAnim != null) {
                mSurfaceHideAnim.cancel();
            }
            mSurfaceHideAnim = null;
        }
    }

    @Override
    public DragCardInfo getDragCardInfo() {
        return mDragCardInfo;
    }

    @Override
    public void setOriginalView(View originalView) {
        mOriginalView = originalView;
    }

    /**
     * Must run before any drag event, because the event handlers use the controller and context
     * without null checks; the card manager stays null when the card feature is off.
     */
    @Override
    public void setupDefaultManager() {
        mDragController = mLauncher.getDragController();
        if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard()) {
            mCardManager = CardManager.getInstance();
        }
        mContext = mLauncher;
    }

    /**
     * Returns the chosen handler's result; any other action, such as location updates, refreshes
     * the current position and is forwarded to the controller.
     */
    @Override
    public boolean handleDragEvent(DragEvent dragEvent) {
        if (dragEvent == null) {
            LogUtils.i(TAG, "handleDragEvent return false");
            return false;
        }

        LogUtils.i(TAG, "handleDragEvent action = " + dragEvent.getAction());

        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return onSysDragStart(dragEvent);
            case DragEvent.ACTION_DRAG_ENTERED:
                return onSysDragEnter(dragEvent);
            case DragEvent.ACTION_DRAG_EXITED:
                return onSysDragExited(dragEvent);
            case DragEvent.ACTION_DROP:
                return onSysDragDrop(dragEvent);
            case DragEvent.ACTION_DRAG_ENDED:
                return onSysDragEnd(dragEvent);
            default:
                mCurrentX = dragEvent.getX();
                mCurrentY = dragEvent.getY();
                return mDragController.onDragEvent(dragEvent);
        }
    }

    /**
     * Because && binds tighter than ||, this is (inside flag and overlay shift under 10% of width)
     * or entered. Example: width 1080 and shift 50 gives true; after entering it is true whatever
     * the shift.
     */
    @Override
    public boolean isDraggingInLauncher() {
        OplusWorkspace workspace = mLauncher.getWorkspace();
        return mDraggingInLauncher &&
                Math.abs(workspace.getOverlayTranslation()) <
                        workspace.getWidth() * DRAG_IN_LAUNCHER_PERCENT || mEnterLauncher;
    }

    /**
     * Success returns to the toggle bar; failure first clears the toggle bar's back action and
     * then does the same.
     */
    public void onDropWidgetToDesktop(boolean statusOK) {
        if (statusOK) {
            gotoToggleBarState();
        } else {
            gotoWidgetListState();
        }
    }

    /**
     * Leaves the current state through its own back handling after resetting the page-preview
     * buttons.
     */
    private void gotoToggleBarState() {
        mLauncher.getPagePreviewManager().setupDefaultButtonState();
        mLauncher.getStateManager().getState().onBackPressed(mLauncher);
    }

    private void gotoWidgetListState() {
        mLauncher.getToggleBarManager().clearBackAction();
        gotoToggleBarState();
    }

    /**
     * Reports the drop result to the callback: card infos use codes 0 or 1 with source 3, widgets
     * use the drag info's own source. Drops that never entered the launcher end after the
     * page-preview move and host replacement; entered drops also ripple nearby items and either
     * hide the surface or record exposure stats.
     */
    @Override
    public void onDropCompleted(final View target, final DropTarget.DragObject dragObject, boolean success) {
        LogMessageBuilder.log(MessageFormatter.build("onDropCompleted: success = ", ",mEnterLauncher=", success),
                mEnterLauncher, "Drag", TAG);
        if (mAssembleCardInfo == null && mAssembleWidgetInfo == null) {
            LogUtils.i("Drag", TAG, "onDropCompleted: mAssembleCard\\WidgetInfo is null." + success);
            return;
        }

        // Stays null when only the widget info exists and the drag info is already cleared, and is
        // passed on as null.
        DragResultInfo result = null;
        if (mAssembleCardInfo != null) {
            result = new DragResultInfo(mAssembleCardInfo.mCardType, mAssembleCardInfo.mCardId,
                    mAssembleCardInfo.mHostId, success ? 0 : 1,
                    3);
        } else if (mDragCardInfo != null) {

            result = new DragResultInfo(mDragCardInfo.getCardType(), mDragCardInfo.getCardId(),
                    mDragCardInfo.getHostId(),
                    success ? 0 : 1,
                    mDragCardInfo.getSource());
        }

        mLauncher.getAssistantDragCallBack().notifyWidgetDragEnd(result);

        dropWidgetToPagePreview(target, dragObject);

        // A drop that never entered the launcher moves page preview back to the toggle bar.
        if (!mEnterLauncher && mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            mLauncher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
        }

        if (!mEnterLauncher) {
            if (dragObject != null) {
                if (dragObject.originalView instanceof LauncherCardView && success) {
                    tryReplaceHostIfNeed((LauncherCardView) dragObject.originalView);
                }
            }
            return;
        }

        if (dragObject != null && dragObject.dragInfo != null) {
            ItemsRippleAnimator.doNearbyRippling(dragObject.dragView, null);
        }

        // Failed drops hide the surface with delay -1; successful ones record exposure stats and
        // may replace the card's host.
        if (!success) {
            animateSurfaceToHide(new IDragEventHandler.SurfaceAnimParams(mLauncher, null, dragObject, null,
                    dragObject != null ? dragObject.dragView : null), -1);
        } else {
            WidgetCardStatisticsManager.getInstance().statWidgetsAndCardsExposure();

            if (dragObject != null) {
                if (dragObject.originalView instanceof LauncherCardView) {
                    tryReplaceHostIfNeed((LauncherCardView) dragObject.originalView);
                }
            }
        }
    }

    /**
     * Only widget drops (itemType 5) onto the page-preview list are handled: the workspace snaps
     * to the target screen's page when it exists, and the add is posted so it runs after the
     * current drop handling.
     */
    private void dropWidgetToPagePreview(View target, DropTarget.DragObject dragObject) {
        if (target == null) {
            LogUtils.d(TAG, "DropWidgetToPagePreview target is null");
            return;
        }
        if (dragObject == null) {
            LogUtils.d(TAG, "DropWidgetToPagePreview dragObject is null");
            return;
        }
        if (target instanceof PagePreviewListView && dragObject.dragInfo.itemType == 5) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "DropWidgetToPagePreview is in");
            }
            int pageIndex = mLauncher.getWorkspace().getPageIndexForScreenId(dragObject.dragInfo.screenId);
            if (pageIndex >= 0) {
                mLauncher.getWorkspace().snapToPage(pageIndex);
            }
            mLauncher.getDragLayer().post(() -> handleDropWidgetToPagePreview(dragObject));
        }
    }

    /**
     * Adds the widget, removes and releases the system surface if it is still valid, then picks
     * the next state from whether the add worked.
     */
    private void handleDropWidgetToPagePreview(DropTarget.DragObject dragObject) {
        PendingAddWidgetInfo pendingAddWidgetInfo = (PendingAddWidgetInfo) dragObject.dragInfo;
        boolean added = mLauncher.addWidgetFromToggleItemOps(pendingAddWidgetInfo, true, false);
        if (mSurfaceControl != null && mSurfaceControl.isValid()) {
            SurfaceTransaction tx = new SurfaceTransaction();
            tx.forSurface(mSurfaceControl).setRemove();
            tx.getTransaction().apply();
            mSurfaceControl.release();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "DropWidgetToPagePreview mSurfaceControl release");
            }
        }
        onDropWidgetToDesktop(added);
    }

    /**
     * Tests the point against the hotseat's on-screen rectangle; coordinates are cut to ints, and
     * a missing launcher or hotseat counts as outside.
     */
    public static boolean isClickInHotseat(Launcher launcher, float x, float y) {
        if (launcher == null || launcher.getHotseat() == null) {
            return false;
        }

        Rect rect = new Rect();
        launcher.getHotseat().getGlobalVisibleRect(rect);
        return rect.contains((int) x, (int) y);
    }
}
