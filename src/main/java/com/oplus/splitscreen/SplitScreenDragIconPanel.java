/*
 * Draws a tinted, rounded panel under the icon of a drag-and-drop and animates it as the drag
 * moves, is dropped, or turns into a zoom window. handleDragStart checks the event and parses it
 * into a DragItemInfo, which also looks up the matching running task. It then records the screen
 * size and builds the panel as a child layer of the drag surface. handleHidePanel grows or shrinks
 * the panel through startScalePanel. handleDragDrop builds a drop animator that starts either from
 * the minimized-split callback or from a one-second timeout. startZoomWindowFromDrag fades the
 * drag surface while stretching the panel, then launches the app's intent. All of these share one
 * SurfaceControl.Transaction and the icon size and offsets set at drag start, so a drag must start
 * before any other step.
 */
package com.oplus.splitscreen;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSET;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.UserHandle;
import android.util.SparseArray;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.window.TaskAppearedInfo;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.splitscreen.MinimizedSplitManager;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one drag at a time: a new handleDragStart releases whatever the previous drag
 * left behind before taking the new drag surface.
 */
public class SplitScreenDragIconPanel {
    private static final String TAG = SplitScreenDragIconPanel.class.getSimpleName();
    /**
     * Divides an 8-bit colour channel into the 0..1 range that SurfaceControl colours use, for
     * example 0x4D = 77 becomes 77 / 255 ≈ 0.302.
     */
    private static final float COLOR_RGB = 255.0f;
    /**
     * Panel alpha for the tablet zoom look; the hint text's alpha is also capped at this value
     * while the panel scales.
     */
    private static final float DRAG_PANEL_ALPHA = 0.8f;
    private static final long DRAG_ANIM_SURFACE_LOCATION_SCALE_DURATION = 250;
    private static final long DROP_ANIM_SURFACE_RECT_SCALE_DURATION = 432;
    /**
     * Used twice: as the wait before the drop animation starts without the minimized callback, and
     * as the delay before the zoom panel is force-released.
     */
    private static final long DROP_WAIT_TIMEOUT_MS = 1000;
    private static final float DRAG_ANIM_SURFACE_CORNER_RADIUS = 80.0f;
    private static final float ZOOM_RATIO = 1.7777778f;
    /**
     * Size of the zoom-style panel in dp; the constructor turns these into the pixel fields
     * mZoomPanelWith and mZoomPanelHeight.
     */
    private static final float ZOOM_AREA_WIDTH = 132.0f;
    private static final float ZOOM_AREA_HEIGHT = 235.0f;
    private static final double ZOOM_SCALE = 0.7d;
    private static final long MSG_DELAY_RELEASE_SURFACE_DURATION = 100;
    private static final int MSG_RELEASE_SURFACE = 1;
    /**
     * Panel size state: IDLE until a drag starts, SMALL right after handleDragStart, then toggled
     * by handleHidePanel so that a repeated request for the same size does nothing.
     */
    private static final int PANEL_STATUS_ENLARGE = 1;
    private static final int PANEL_STATUS_SMALL = 2;
    private static final int PANEL_STATUS_IDLE = -1;
    private static final float BLUR = 60f;
    private static final float ALPHA_SHOW = 1.0f;
    private static final int ZOOM_WIDTH_IN_DP = 432;
    private static final String DRAG_ZOOM_TIPS_COLOR = "#99000000";
    private static final String DRAG_ZOOM_TIPS_COLOR_NIGHT = "#D9FFFFFF";
    private static final String EXTRA_HANDWRITING_PEN_ARRAY = "extra_Handwriting_pen_array";
    private static final long ZOOM_CONTENT_DURATION = 300;
    private static final long ZOOM_HIDE_DURATION = 117;
    private static final Interpolator DROP_PANEL_IN = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    private static final Interpolator FAST_OUT_FAST_IN = new PathInterpolator(0.3f, 0.0f, 0.1f, 1);
    private static final float DOUBLE_FLOAT = 2f;
    private static final int DOUBLE = 2;
    private static final int ZOOM_CONTENT_COLOR = 0xFF4D4D4D;
    private static final int ZOOM_CONTENT_COLOR_NORMAL = 0xFFFFFFFF;
    /**
     * Z-order of the hint text surface inside the drag surface, above the panel, which sits at
     * layer -1.
     */
    private static final int LAYER = 1;

    private Context mContext;
    private SplitScreenController mSplitScreen;
    private WindowManager mWindowManager;

    private SplitScreenDragUtils mSplitScreenDragUtils = new SplitScreenDragUtils();

    private int mScreenPixelWidth;
    private int mScreenPixelHeight;
    private int mIconWidth;
    private int mIconHeight;
    int mPortraitMiniVisiableSize = 0;
    int mLandscapeMiniVisiableSize = 0;
    private int mIconThumbOffsetX;
    private int mIconThumbOffsetY;
    /**
     * Side-bar bounds parsed from the drag event at drag start; drops and zoom requests inside it
     * are ignored, and every release path clears it.
     */
    private Rect mSmartSideBarRegion = null;
    private boolean mIsFullZoom;
    private SurfaceControl mPanelSurface = null;
    /**
     * Last crop rectangle written by the scale animation, in drag-surface coordinates centred on
     * the icon.
     */
    private Rect mPanelCropRect;

    /**
     * One transaction shared by every animator and release path; each caller applies it right
     * after queuing its changes, so no change waits for a later frame.
     */
    SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    private SurfaceControl mDragSurface;
    private ValueAnimator mDropSplitAnimator = null;
    private DropAnimationListener mDropAnimatorListener =
            new DropAnimationListener();
    private ValueAnimator mDragScaleAnimator = null;
    private ScalePaneListener mScalePaneListener = new ScalePaneListener();
    /**
     * Starts IDLE so the first handleHidePanel call after drag start is judged against SMALL, not
     * a stale size from an earlier drag.
     */
    private int mPanelStatus = PANEL_STATUS_IDLE;
    private SurfaceControlViewHost mTextViewHost;
    private SurfaceControl mZoomTextPanelSurface = null;
    private boolean mHasLargeScreenFeature = false;
    private boolean mIsDragging = false;
    /**
     * Set from outside through setStatusDragToSplitMiniZed; handleDragDrop only animates a drop
     * while it is true, and isZoom returns false while it is true.
     */
    private boolean mIsDragToSplitMiniZed = false;
    private boolean mIsZoom;
    private boolean mIsEnterNoSupportMode = false;
    private boolean mIsDragSupportZoom;
    private boolean mIsDragSupportSplit;
    private boolean mIsDragCenter;
    private boolean mIsMini;
    /**
     * Only for the dock side value 5, this cancels the pending drop timeout and starts the drop
     * animator. startDropAnimation ignores an animator that has already started, so the timeout
     * and this callback can never start it twice.
     */
    private SplitScreenStateChangedDispatcher.SplitStatusListener mSplitStatusListener =
            new SplitScreenStateChangedDispatcher.SplitStatusListener(){
        @Override
        public void onEnterMinimizedFinish(final int dockSide) {
            LogUtil.debugD(TAG, "onEnterMinimizedFinish() type=" + dockSide);
            if (dockSide == 5)  {
                mHandler.removeCallbacks(mDropTimeoutRunnable);
                startDropAnimation("onEnterMinimizedFinish");
            }
        }
    };
    private int mZoomPanelWith;
    private int mZoomPanelHeight;
    /**
     * Posted by createDropAnimator; if the minimized callback does not arrive within
     * DROP_WAIT_TIMEOUT_MS, this starts the drop animation anyway.
     */
    private Runnable mDropTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Timeout waiting for onEnterMinimizedFinish
            startDropAnimation("DropTimeoutRunnable");
        }
    };
    /**
     * Posted when the zoom-show animation ends; it releases the panel with force, because a normal
     * release is refused while isZoom() is true.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            releaseOnTimeout();
        }
    };
    /**
     * Replaced on every handleDragStart and every isSupportApkCalled call; the zoom launch
     * callback checks it for null before using it.
     */
    private DragItemInfo mDragItemInfo = null;
    private AnimatorSet mZoomAnimSet;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object; the release message and both runnables run on that thread.
     */
    private Handler mHandler;

    public SplitScreenDragIconPanel(Context context, SplitScreenController splitScreen) {
        mContext = context;
        mSplitScreen = splitScreen;
        mHasLargeScreenFeature = SplitToggleHelper.getInstance().hasLargeScreenFeature();
        mWindowManager = mContext.getSystemService(WindowManager.class);
        Resources resources = mContext.getResources();
        // Converts the zoom panel size once; startScalePanel and ZoomShowListener read these pixel
        // values on every drag.
        mZoomPanelWith = DividerUtils.dpToPx(ZOOM_AREA_WIDTH,resources);
        mZoomPanelHeight = DividerUtils.dpToPx(ZOOM_AREA_HEIGHT,resources);
        mPortraitMiniVisiableSize = mContext.getResources().getDimensionPixelSize(R.dimen.oplus_split_minimized_portrait_visible_size);
        mLandscapeMiniVisiableSize = mContext.getResources().getDimensionPixelSize(R.dimen.oplus_split_minimized_landscape_visible_size);
        // Handles only MSG_RELEASE_SURFACE, which the drop animation sends
        // MSG_DELAY_RELEASE_SURFACE_DURATION ms after it ends normally; the release it triggers is
        // not forced.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RELEASE_SURFACE) {
                    releaseSurface("handmessage");
                }
            }
        };

        // Registers for split-state callbacks so that onEnterMinimizedFinish can start a pending
        // drop animation.
        SplitScreenStateChangedDispatcher.getInstance().addListener(mSplitStatusListener);
        LogUtil.debugD(TAG, "SplitScreenDragIconPanel()  feature:" + mHasLargeScreenFeature);
    }

    /**
     * Forced so that the panel and the hint text are removed even though isZoom() would block a
     * normal release.
     */
    private void releaseOnTimeout() {
        releasePanelSurface("mTimeOutRunnable", true);
    }

    /**
     * Only a running animator is cancelled and cleared; one that has been built but not started
     * stays in place for startDropAnimation.
     */
    private void cancelDropAnimatorIfNeed() {
        if (mDropSplitAnimator != null && mDropSplitAnimator.isRunning()) {
            mDropSplitAnimator.cancel();
            mDropSplitAnimator = null;
        }
    }

    private void cancelScalePanelAnimator() {
        if (mDragScaleAnimator != null && mDragScaleAnimator.isRunning()) {
            mDragScaleAnimator.cancel();
            mDragScaleAnimator = null;
        }
    }

    /**
     * Builds the drop animator but does not start it: it starts when onEnterMinimizedFinish
     * arrives or when the one-second timeout fires. The start box is centred on the drop point and
     * uses the fully enlarged panel size from mScalePaneListener, for example icon 120×120 plus
     * offset 600×400 gives 720×520. The end box comes from SplitScreenDragUtils for the chosen
     * direction. This method always returns true.
     */
    private boolean createDropAnimator(DragEvent dragEvent, int direction) {
        int x = (int) dragEvent.getX();
        int y = (int) dragEvent.getY();
        // Stops any scale or earlier drop animation first, so that neither one writes crop or
        // position to the panel while the new drop runs.
        cancelScalePanelAnimator();
        cancelDropAnimatorIfNeed();
        SplitToggleHelper.getInstance().updateMinimizedVisibleSize();
        int minimizedVisibleSize = MinimizedSplitManager.MINIMIZED_VISIBLE_SIZE;
        int panelWidth = mScalePaneListener.getPanelWidth();
        int panelHeight = mScalePaneListener.getPanelHeight();
        DropAnimatorInfo startPos = new DropAnimatorInfo(x, y, panelWidth, panelHeight);
        DropAnimatorInfo endPos = mSplitScreenDragUtils.getDropTargetPosition(startPos,
                direction, mScreenPixelWidth, mScreenPixelHeight, minimizedVisibleSize);
        // Reuses one listener and clears its canceled flag, so a new drop still schedules its
        // release even if the last drop was cancelled.
        mDropAnimatorListener.resetRect(startPos, endPos, mIconThumbOffsetX, mIconThumbOffsetY);
        mDropSplitAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mDropSplitAnimator.setDuration(DROP_ANIM_SURFACE_RECT_SCALE_DURATION);
        mDropSplitAnimator.setInterpolator(DROP_PANEL_IN);
        mDropSplitAnimator.addListener(mDropAnimatorListener);
        mDropSplitAnimator.addUpdateListener(mDropAnimatorListener);
        // start the drop animation anyway if minimizing does not finish in time
        mHandler.postDelayed(mDropTimeoutRunnable, DROP_WAIT_TIMEOUT_MS);
        LogUtil.debugD(TAG, "createDropAnimator  x=" + x + ",y=" + y + ",targetDirection" + direction
                + ",startPos{" + startPos + "},endPos{" + endPos + "},miniSize=" + minimizedVisibleSize);
        return true;
    }

    /**
     * Runs from 0 to 1 over ZOOM_HIDE_DURATION, and HideBackgroundListener turns each value v into
     * alpha 1 - v on the drag and hint surfaces. startZoomWindowFromDrag plays it together with
     * the zoom-show animator.
     */
    private ValueAnimator createZoomBgAlphaAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(FAST_OUT_FAST_IN);
        animator.setDuration(ZOOM_HIDE_DURATION);
        animator.removeAllUpdateListeners();
        HideBackgroundListener listener = new HideBackgroundListener();
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        return animator;
    }

    /**
     * Returns null without querying tasks when the package is unknown or the user id is negative.
     * Otherwise it scans the task list from the last index down and keeps tasks of the same
     * package and user, skipping flexible-embedded tasks whose configuration scenario is 1. The
     * first match on the default display wins at once. If there is none, the first match found on
     * any other display is returned. For example, matches at index 4 on display 2 and index 1 on
     * display 0 return the index 1 task.
     */
    private ActivityManager.RunningTaskInfo findDragRunningTask(DragItemInfo dragItemInfo) {
        final String packName = dragItemInfo != null ? dragItemInfo.getPackName() : null;
        final int userId = dragItemInfo != null ? dragItemInfo.getUserId() : -1;
        ActivityManager.RunningTaskInfo taskInfo = null;
        if (packName != null && userId >= 0) {
            SparseArray<TaskAppearedInfo> taskInfos = getRunningTasks();
            if (taskInfos != null && taskInfos.size() != 0) {
                ActivityManager.RunningTaskInfo mirageTaskInfo = null;
                for (int index = taskInfos.size() - 1; index >= 0; --index) {
                    ActivityManager.RunningTaskInfo taskInfoTemp = taskInfos.valueAt(index).getTaskInfo();
                    LogUtil.debugD(TAG, "findDragRunningTask [" + index + "]" + taskInfoTemp);
                    if ( taskInfoTemp != null
                            && taskInfoTemp.realActivity != null
                            && packName.equals(taskInfoTemp.realActivity.getPackageName())
                            && userId == taskInfoTemp.userId
                            // skip flexible-embedded tasks of scenario 1
                            && !(TransitionAnimationUtil.getScenario(taskInfoTemp.getConfiguration()) == 1
                            && ReflectionHelper.FlexibleWindowManager_isInFlexibleEmbedded(taskInfoTemp)) ) {
                        if (taskInfoTemp.displayId == Display.DEFAULT_DISPLAY) {
                            taskInfo =  taskInfoTemp;
                            break;
                        } else if (mirageTaskInfo == null && taskInfoTemp.displayId != Display.DEFAULT_DISPLAY) {
                            mirageTaskInfo =  taskInfoTemp;
                        }
                    }
                }
                if (taskInfo == null) {
                    taskInfo = mirageTaskInfo;
                }
            }
        }
        LogUtil.debugD(TAG, "findDragRunningTask " + dragItemInfo + "," + taskInfo);
        return taskInfo;
    }

    /**
     * Returns null when there is no controller or no task organizer; findDragRunningTask then
     * treats the task as not running.
     */
    private SparseArray<TaskAppearedInfo> getRunningTasks() {
        ShellTaskOrganizer taskOrganizer = mSplitScreen != null ? mSplitScreen.getExtImpl().getTaskOrganizer() : null;
        SparseArray<TaskAppearedInfo> taskInfos = taskOrganizer != null ? taskOrganizer.getTasks() : null;
        return taskInfos;
    }

    /**
     * Each guard returns false and leaves the panel as it is. An animator is built only while a
     * drag is in progress and minimized-split mode is flagged, outside split-screen mode, for a
     * region that maps to a known direction, outside the side bar, and for a task that is not a
     * mirage background task.
     */
    private boolean handleDragDrop(DragEvent dragEvent, int dragRegion) {
        if (!mIsDragging || !mIsDragToSplitMiniZed) {
            LogUtil.debugD(TAG,"handleDragDrop no need animator,isDragging=" + mIsDragging +",dragToSplitMiniZed=" + mIsDragToSplitMiniZed);
            return false;
        }
        if (mSplitScreen.isInSplitScreenMode()) {
            LogUtil.debugD(TAG, "handleDragDrop  was in  isInSplit");
            return false;
        }
        // convertPosToDirection reports -1 for a region it cannot map, which is handled just
        // below.
        int targetDirection = SplitScreenDragUtils.convertPosToDirection(false, dragRegion);
        if (targetDirection == -1) {
            LogUtil.debugD(TAG, "handleDragDrop  direction was in unknown");
            return false;
        }
        if (isInSideBarRegion(dragEvent)) {
            LogUtil.debugD(TAG, "handleDragDrop   drop in sideBar ");
            return false;
        }
        if (isDragMirageBgTask()) {
            LogUtil.debugD(TAG, "handleDragDrop isDragMirageTask,no drop animator");
            return false;
        }
        return createDropAnimator(dragEvent, targetDirection);
    }

    /**
     * Returns false for every input; none of the arguments are read.
     */
    private boolean handleDragLocation(DragEvent dragEvent, boolean isStart, Rect dockTargetBounds) {
        return false;
    }

    /**
     * Clears mIsZoom, drops any earlier drag, then requires a valid drag MIME type, a non-empty
     * side-bar region and a drag surface. After parsing the item and reading the window bounds it
     * marks the drag as active with a SMALL panel and builds the panel surface. It returns false
     * when any check fails.
     */
    private boolean handleDragStart(DragEvent dragEvent) {
        mIsZoom = false;
        // An earlier drag that is still marked as active has its animators cancelled and its
        // surfaces released with force; without force, a tablet in zoom state would keep the old
        // surfaces.
        if (mIsDragging){
            LogUtil.debugD(TAG,"handleDragStart() need to cancel and reset");
            cancelScalePanelAnimator();
            cancelDropAnimatorIfNeed();
            releaseSurface("handleDragStart", true);
        }
        mDragSurface = dragEvent != null ? dragEvent.getDragSurface() : null;
        boolean hasType = mSplitScreenDragUtils.isValidDragMimetype(dragEvent);
        Rect sidBarRegion = mSplitScreenDragUtils.parseSmartSideBarRegion(dragEvent);
        boolean hasRect = sidBarRegion != null && !sidBarRegion.isEmpty();
        if (!hasType || !hasRect || mDragSurface == null) {
            LogUtil.debugD(TAG, "handleDragStart()  no Valid hasType=" + hasType + ",hasRect=" + hasRect + ",surface=" + mDragSurface);
            return false;
        }
        mSmartSideBarRegion = sidBarRegion;
        // Parsing also updates the split and zoom support flags that showPanelSurfaceZoom later
        // reads.
        mDragItemInfo = parseDragEvent(dragEvent);
        WindowMetrics windowMetrics = mWindowManager != null ? mWindowManager.getCurrentWindowMetrics() :null;
        Rect screenRect = (windowMetrics != null) ? windowMetrics.getBounds() : null;
        if (screenRect == null || screenRect.isEmpty()) {
            LogUtil.debugD(TAG,"handleDragStart()  screenRect no Valid.");
            return false;
        }
        // Screen size feeds both the panel offset in startScalePanel and the drop target in
        // createDropAnimator.
        mScreenPixelWidth = screenRect.width();
        mScreenPixelHeight = screenRect.height();
        mIsDragging = true;
        // Starting as SMALL means handleHidePanel(true) does nothing at first, and the first
        // handleHidePanel(false) grows the panel.
        mPanelStatus = PANEL_STATUS_SMALL;
        LogUtil.debugD(TAG,"handleDragStart() sidBarRegion" + mSmartSideBarRegion + ",width="
                + mScreenPixelWidth + ",height=" + mScreenPixelHeight + "," + mDragItemInfo);
        return createDragIconPanelSurface();
    }

    /**
     * A package lookup failure falls back to UNSPECIFIED, so an unknown component counts as not
     * landscape. Only the four landscape constants return true; UNSET is folded into UNSPECIFIED,
     * which also gives false.
     */
    private boolean isFixedOrientationLandscape(ComponentName componentName) {
        int screenOrientation = SCREEN_ORIENTATION_UNSPECIFIED;
        try {
            ActivityInfo activityInfo = mContext.getPackageManager().getActivityInfo(componentName, 0);
            screenOrientation = activityInfo.screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debugE(TAG, "isFixedOrientationLandscape package not found:" + componentName);
        }
        if (screenOrientation == SCREEN_ORIENTATION_UNSPECIFIED
                || screenOrientation == SCREEN_ORIENTATION_UNSET) {
            screenOrientation = SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return screenOrientation == SCREEN_ORIENTATION_LANDSCAPE ||
                screenOrientation == SCREEN_ORIENTATION_USER_LANDSCAPE ||
                screenOrientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                screenOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * Takes the intent of the first clip item, then requires a user handle and a pending intent in
     * its extras. The component comes from the first activity the pending intent resolves to, or
     * is null if none resolves. The support flags are side effects of this call. Any exception is
     * logged and swallowed: if it is thrown after the DragItemInfo is built, that object is still
     * returned, and flags not yet reached keep their previous values.
     */
    private DragItemInfo parseDragEvent(DragEvent dragEvent) {
        DragItemInfo dragItemInfo = null;
        try {
            ClipData clipData = dragEvent != null ? dragEvent.getClipData() : null;
            Intent intent = clipData != null ? clipData.getItemAt(0).getIntent() : null;
            if (dragEvent == null || clipData == null || intent == null) {
                return null;
            }
            UserHandle userHandle = (UserHandle) intent.getParcelableExtra("android.intent.extra.USER");
            PendingIntent pendingIntent =
                    (PendingIntent) intent.getParcelableExtra("android.intent.extra.PENDING_INTENT");
            if (userHandle == null || pendingIntent == null) {
                return null;
            }
            List<ResolveInfo> resolveInfos = pendingIntent.queryIntentComponents(0);
            ComponentName componentName = !resolveInfos.isEmpty()
                    ? resolveInfos.get(0).activityInfo.getComponentName() : null;
            int dragFlag = SplitScreenDragUtils.parseDragFlag(dragEvent);
            dragItemInfo = new DragItemInfo(componentName, dragFlag, userHandle, pendingIntent);
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(dragItemInfo.getPackName());
            int launchState = OplusSplitScreenManager.getInstance().getSplitScreenState(launchIntent);
            LogUtil.debugD(TAG, "parseDragEvent launchState:" + launchState);
            // Split support is true only when the reported state equals 1001.
            mIsDragSupportSplit = launchState == 1001;
            mIsDragSupportZoom = OplusZoomWindowManager.getInstance().isSupportZoomMode(
                    dragItemInfo.getPackName(), dragItemInfo.getUserId(), mContext.getPackageName(), null);
            boolean isInSplit = mSplitScreen != null && mSplitScreen.isInSplitScreenMode();
            LogUtil.debugD(TAG, "parseDragEvent drag isDragSupportSplit:" + mIsDragSupportSplit
                    + ",isDragSupportZoom:" + mIsDragSupportZoom + ",isInSplit:" + isInSplit
                    + ",mIsDragToSplitMiniZed:" + mIsDragToSplitMiniZed + ",isMinimized:false,tag:" + dragFlag);
        } catch (Exception e) {
            LogUtil.debugD(TAG, "parseDragEvent failed " + e);
        }
        return dragItemInfo;
    }

    private boolean releasePanelSurface(String from) {
        return releasePanelSurface(from, false);
    }

    private void releaseSurface(String from) {
        releaseSurface(from, false);
    }

    /**
     * Does nothing while no panel exists. Showing on a tablet in zoom mode applies the zoom look;
     * in any other case showing sets full opacity. Hiding sets alpha 0 and keeps the surface, and
     * all changes are applied here in one step.
     */
    private void showPanelSurface(boolean show, boolean isLand) {
        if (mPanelSurface != null) {
            if (show) {
                // for tablet add zoom effect
                if (SplitToggleHelper.getInstance().isTabletDevice() && isLand) {
                    showPanelSurfaceZoom();
                } else {
                    mTransaction.setAlpha(mPanelSurface, ALPHA_SHOW);
                }
            } else {
                mTransaction.setAlpha(mPanelSurface, 0.0f);
            }
            mTransaction.apply();
        }
    }

    /**
     * Moves the drag surface and stretches the panel crop from the start box to the end box. A
     * normal end schedules the delayed surface release; a cancelled run skips it. Both cases clear
     * the controller's drop-animation status.
     */
    public class DropAnimationListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private DropAnimatorInfo startPos = null;
        private DropAnimatorInfo endPos = null;
        private int thumbOffsetX;
        private int thumbOffsetY;
        private boolean canceled;

        @Override
        public void onAnimationCancel(Animator animation) {
            // Set by cancel so that the onAnimationEnd that always follows a cancel does not
            // schedule the release.
            canceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            LogUtil.debugD(TAG, "DropAnimation::onAnimationEnd   canceled=" + canceled);
            mDropSplitAnimator = null;
            if (!canceled) {
                mHandler.sendEmptyMessageDelayed(MSG_RELEASE_SURFACE, MSG_DELAY_RELEASE_SURFACE_DURATION);
            }
            if (mSplitScreen != null && mSplitScreen.getExtImpl() != null) {
                mSplitScreen.getExtImpl().setDropAnimalStatus(false);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            LogUtil.debugD(TAG, "DropAnimation::onAnimationStart");
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: startPos.posX 300, endPos.posX 900 and scale 0.5 give posX 600; minus a
            // thumb offset of 60, the drag surface is placed at x 540. Width from 720 to 1080
            // gives 900, so the crop runs from 60 - 450 = -390 to 510, centred on the icon because
            // the panel is a child of the drag surface.
            final float scale = (Float) animation.getAnimatedValue();
            if (mPanelSurface != null) {
                try {
                    int posX = startPos.posX + (int) ((endPos.posX - startPos.posX) * scale);
                    int posY = startPos.posY + (int) ((endPos.posY - startPos.posY) * scale);
                    int dragSurfacePositionX = posX - thumbOffsetX;
                    int dragSurfacePositionY = posY - thumbOffsetY;
                    // The drag surface may already be released while the animation runs, so it is
                    // checked before it is moved.
                    if (mDragSurface != null && mDragSurface.isValid()) {
                        mTransaction.setAlpha(mDragSurface, 1.0f);
                        mTransaction.setPosition(mDragSurface, dragSurfacePositionX, dragSurfacePositionY);
                    }
                    int fixWidth = startPos.posWidth + (int) ((endPos.posWidth - startPos.posWidth) * scale);
                    int fixHeight = startPos.posHeight + (int) ((endPos.posHeight - startPos.posHeight) * scale);
                    // Uses the mIconThumbOffset fields, which createDropAnimator also passed in as
                    // thumbOffsetX/Y, so the crop centre and the position offset match.
                    int left = mIconThumbOffsetX - fixWidth / 2;
                    int top = mIconThumbOffsetY - fixHeight / 2;
                    int right = mIconThumbOffsetX + fixWidth / 2;
                    int bottom = mIconThumbOffsetY + fixHeight / 2;
                    Rect frame = new Rect(left, top, right, bottom);
                    mTransaction.setCrop(mPanelSurface, frame);
                    mTransaction.setAlpha(mPanelSurface, 1.0f);
                    mTransaction.apply();
                } catch (Exception e) {
                    LogUtil.debugD(TAG, "DropAnimation::onAnimationUpdate  failed  " + e);
                }
            } else {
                LogUtil.debugD(TAG, "DropAnimation::onAnimationUpdate    mAnimSurfaceControl null");
            }
        }

        /**
         * Called for each new drop; clearing canceled lets the reused listener release surfaces
         * again.
         */
        public void resetRect(DropAnimatorInfo startRect, DropAnimatorInfo endRect,
                              int x, int y) {
            startPos = startRect;
            endPos = endRect;
            thumbOffsetX = x;
            thumbOffsetY = y;
            canceled = false;
        }
    };

    /**
     * panelOffsetRect holds the extra width and height that the panel grows by beyond the icon.
     * The animator runs 0→1 to enlarge and 1→0 to shrink. The panel becomes visible when an
     * enlarge starts and is hidden when a shrink ends.
     */
    public class ScalePaneListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private boolean isEnlarge = false;
        private Rect panelOffsetRect;
        public void init(Rect panelOffsetRect, boolean isEnlarge) {
            this.panelOffsetRect = panelOffsetRect;
            this.isEnlarge = isEnlarge;

        }
        /**
         * Returns the fully enlarged size whatever the animation progress or direction, and the
         * bare icon size before init has ever been called.
         */
        public int getPanelHeight() {
            return panelOffsetRect != null ? mIconHeight + panelOffsetRect.height() : mIconHeight;
        }

        public int getPanelWidth() {
            return panelOffsetRect != null ? mIconWidth + panelOffsetRect.width() : mIconWidth;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Cleared on every end, including the end that follows a cancel.
            mDragScaleAnimator = null;
            if (!isEnlarge) {
                // Uses the current mIsZoom; a hide does not read it, so the last zoom choice has
                // no effect here.
                showPanelSurface(false, mIsZoom);
            }
            LogUtil.debugD(TAG, "ScaleAnimation:onAnimationEnd mPanelSurface=" + mPanelSurface);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (isEnlarge) {
                showPanelSurface(true, mIsZoom);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final float scale = (Float) valueAnimator.getAnimatedValue();
            // An empty offset rectangle means there is nothing to grow into, so no update is
            // written.
            if (mPanelSurface != null && mPanelSurface.isValid() && !panelOffsetRect.isEmpty()) {
                try {
                    // Example: icon 120 wide, offset 600, scale 0.25 gives 120 + 150 = 270, so the
                    // crop spans 60 - 135 = -75 to 195 around the icon centre.
                    int fixWidth = mIconWidth + (int) (panelOffsetRect.width() * scale);
                    int fixHeight = mIconHeight + (int) (panelOffsetRect.height() * scale);
                    int left = mIconThumbOffsetX - fixWidth / 2;
                    int top = mIconThumbOffsetY - fixHeight / 2;
                    int right = mIconThumbOffsetX + fixWidth / 2;
                    int bottom = mIconThumbOffsetY + fixHeight / 2;
                    mPanelCropRect = new Rect(left, top, right, bottom);
                    mTransaction.setCrop(mPanelSurface, mPanelCropRect);
                    boolean isTablet = SplitToggleHelper.getInstance().isTabletDevice();
                    // On a tablet in zoom mode the panel is translucent with blur and the zoom
                    // corner radius; in any other case it is fully opaque.
                    if (isTablet && mIsZoom) {
                        mTransaction.setAlpha(mPanelSurface, DRAG_PANEL_ALPHA);
                        mTransaction.setCornerRadius(mPanelSurface, ZoomParameterHelper.getInstance().getZoomCornerRadius());
                        mTransaction.setBackgroundBlurRadius(mPanelSurface, DividerUtils.dpToPx(BLUR, mContext.getResources()));
                    } else {
                        mTransaction.setAlpha(mPanelSurface, ALPHA_SHOW);
                    }
                    if (mDragSurface != null && mDragSurface.isValid()) {
                        mTransaction.setAlpha(mDragSurface, 1.0f);
                    }
                    if (isTablet && mZoomTextPanelSurface != null && mZoomTextPanelSurface.isValid()) {
                        // The text fades in with the scale but never above DRAG_PANEL_ALPHA, so
                        // scale 0.5 gives 0.5 and scale 1.0 gives 0.8. It is placed at the crop's
                        // top-left so that it follows the panel corner.
                        mTransaction.setAlpha(mZoomTextPanelSurface, Math.min(scale, DRAG_PANEL_ALPHA));
                        mTransaction.setPosition(mZoomTextPanelSurface,left,top);

                    }
                    mTransaction.apply();
                } catch (Exception e) {
                    LogUtil.debugD(TAG, "mExpandScaleAnim failed surface is null "+ e);
                }
            } else {
                LogUtil.debugD(TAG, "mAnimSurfaceControl is null animEnlarge ");
            }
        }
    };

    /**
     * Starts only an animator that exists and has not started yet, so whichever of the minimized
     * callback and the timeout comes second does nothing.
     */
    private void startDropAnimation(String loggable) {
        if (mDropSplitAnimator != null && !mDropSplitAnimator.isStarted()) {
            LogUtil.debugD(TAG, "startDropAnimation " + loggable);
            mDropSplitAnimator.start();
        }
    }


    /**
     * Renders the zoom hint layout into its own SurfaceControlViewHost at the zoom panel size and
     * keeps that host's surface. It returns early while a valid hint surface already exists, so
     * repeated enlarges do not stack copies.
     */
    public void createTextSurface() {
        if (mZoomTextPanelSurface != null && mZoomTextPanelSurface.isValid()) {
            LogUtil.debugD(TAG, "ignore createTextSurface: surface already existed.");
            return;
        }
        Context windowContext = mContext.createWindowContext(mContext.getDisplay(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
        mTextViewHost =  new SurfaceControlViewHost(windowContext, windowContext.getDisplay(), (IBinder) null /* hostToken */);
        View inflate = LayoutInflater.from(windowContext).inflate(R.layout.drag_zoom_text_panel_layout, null);
        FrameLayout overlayFrameLayout = (FrameLayout)inflate;
        TextView windowLabelView = overlayFrameLayout.findViewById(R.id.drag_to_zoom_notify_tips_textview);
        // Picks the light text colour when the night bit of uiMode is set, and the dark one when
        // it is not.
        windowLabelView.setTextColor(Color.parseColor((mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0? DRAG_ZOOM_TIPS_COLOR_NIGHT:DRAG_ZOOM_TIPS_COLOR));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.width = mZoomPanelWith ;
        layoutParams.height = mZoomPanelHeight ;
        // A fresh Binder serves as the window token, because this view is hosted outside any app
        // window.
        layoutParams.token = new Binder();
        layoutParams.setTitle("zoomTextPanelIcon");
        layoutParams.privateFlags |=
                (WindowManager.LayoutParams.PRIVATE_FLAG_NO_MOVE_ANIMATION
                        | WindowManager.LayoutParams.PRIVATE_FLAG_TRUSTED_OVERLAY);
        mTextViewHost.setView(overlayFrameLayout, layoutParams);
        SurfaceControlViewHost.SurfacePackage pkg = mTextViewHost.getSurfacePackage();
        // When no surface package is produced, mZoomTextPanelSurface keeps its previous value.
        if (pkg != null) {
            LogUtil.debugD(TAG, "zoomTextPanelIcon called sp:" + pkg + " width:" + layoutParams.width);
            mZoomTextPanelSurface = pkg.getSurfaceControl();
        }
    }

    public DragItemInfo getDragItemInfo() {
        return mDragItemInfo;
    }

    /**
     * Null when no item was parsed or no matching running task was found.
     */
    public ActivityManager.RunningTaskInfo getDragTaskinfo() {
        return mDragItemInfo != null ? mDragItemInfo.taskInfo : null;
    }

    /**
     * showBar true shrinks the panel and showBar false enlarges it, zoom-style when isZoomAllow is
     * true. A vibration and an animation happen only on an actual state change, and the return
     * value says whether one happened. Items tagged 2 are never resized. Example: status SMALL,
     * then (false, true) sets ENLARGE and returns true; the same call again returns false.
     */
    public boolean handleHidePanel(boolean showBar, boolean isZoomAllow) {
        if (mDragItemInfo != null && mDragItemInfo.getTagId() == 2) {
            LogUtil.debugI(TAG, "handleHidePanel mDragItemInfo:");
            return false;
        }
        boolean handlePanel = false;
        if (showBar) {
            if (mPanelStatus != PANEL_STATUS_SMALL) {
                mPanelStatus = PANEL_STATUS_SMALL;
                SplitScreenVibrator.vibrateEffectId(mContext, 0, true);
                // Shrinking reuses mIsZoom, so the shrink goes back through the same offset
                // rectangle as the last enlarge.
                startScalePanel(false, mIsZoom);
                handlePanel = true;
            }
        } else {
            if (mPanelStatus != PANEL_STATUS_ENLARGE) {
                mPanelStatus = PANEL_STATUS_ENLARGE;
                SplitScreenVibrator.vibrateEffectId(mContext, 0, true);
                startScalePanel(true, isZoomAllow);
                handlePanel = true;
            }
        }
        return handlePanel;
    }

    public boolean isDragMirageBgTask() {
        return  mDragItemInfo != null ? mDragItemInfo.isMirageBackgroundTask : false;
    }

    public boolean isDragSupportSplit() {
        return mIsDragSupportSplit;
    }

    public boolean isDragSupportZoom() {
        return mIsDragSupportZoom;
    }

    /**
     * A null event is tested at (0, 0). The result is always false while no drag is active or no
     * region is recorded.
     */
    public boolean isInSideBarRegion(DragEvent dragEvent) {
        int x = dragEvent != null ? (int)dragEvent.getX() : 0;
        int y = dragEvent != null ? (int)dragEvent.getY() : 0;
        boolean res = mIsDragging && mSmartSideBarRegion != null && mSmartSideBarRegion.contains(x, y);
        LogUtil.debugD(TAG, "isInSideBarRegion() res=" + res + ",region=" + mSmartSideBarRegion
                + ",x=" + x +",y=" + y + ",mIsDragging:" + mIsDragging);
        return res;
    }

    public boolean isSideBarDragging() {
        return mIsDragging;
    }

    /**
     * Parses the event again and replaces mDragItemInfo along with the support flags; tags 1, 2, 3
     * and 100 count as supported.
     */
    public boolean isSupportApkCalled(DragEvent dragEvent) {
        mDragItemInfo = parseDragEvent(dragEvent);
        return mDragItemInfo != null && (mDragItemInfo.getTagId() == 2 || mDragItemInfo.getTagId() == 1|| mDragItemInfo.getTagId() == 3
                || mDragItemInfo.getTagId() == 100);
    }

    /**
     * True only outside minimized-split mode and mini state, and when the drag is centred or in
     * full zoom; the non-forced release paths refuse to run while it holds.
     */
    public boolean isZoom() {
        return !mIsDragToSplitMiniZed && !mIsMini && (mIsDragCenter || mIsFullZoom);
    }

    public void setIsEnterNoSupportMode(boolean mode) {
        mIsEnterNoSupportMode = mode;
    }

    public void setStatusDragToSplitMiniZed(boolean mode) {
        mIsDragToSplitMiniZed = mode;
    }

    /**
     * A non-forced call during zoom returns false and keeps everything. Otherwise it cancels the
     * zoom timeout, removes the hint surface and detaches the panel; the drag surface is left for
     * releaseSurface. It returns true even when a step throws.
     */
    private boolean releasePanelSurface(String loggable, boolean force) {
        LogUtil.debugD(TAG, "releasePanelSurface   -E reason=" + loggable);
        if (!force && isZoom()) {
            LogUtil.debugE(TAG, "releasePanelSurface zoom");
            return false;
        }
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeOutRunnable);
            }
            if (mZoomTextPanelSurface != null && mZoomTextPanelSurface.isValid()) {
                mTransaction.remove(mZoomTextPanelSurface).apply();
                mZoomTextPanelSurface = null;
            }
            if (mPanelSurface != null) {
                mTransaction.reparent(mPanelSurface, null).apply();
                mPanelSurface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears the drag state; here force true skips the surface release entirely, unlike
     * releaseSurface, where force only bypasses the zoom check.
     */
    private void releaseWhenDrop(boolean force) {
        mIsDragging = false;
        mIsDragToSplitMiniZed = false;
        mSmartSideBarRegion = null;
        if (!force) {
            releaseSurface("releaseWhenDrop");
        }
    }

    /**
     * Applies the zoom look without applying the transaction; showPanelSurface applies it. Night
     * mode uses 0xFF4D4D4D, about 0.302 per channel, and day mode uses white. The hint text is
     * added when the no-support mode is on, or when the app supports zoom but not split.
     */
    private void showPanelSurfaceZoom() {
        mTransaction.setAlpha(mPanelSurface, DRAG_PANEL_ALPHA);
        mTransaction.setCornerRadius(mPanelSurface, ZoomParameterHelper.getInstance().getZoomCornerRadius());
        if ((mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0) {
            mTransaction.setColor(mPanelSurface, new float[]{Color.red(ZOOM_CONTENT_COLOR) / COLOR_RGB,
                Color.green(ZOOM_CONTENT_COLOR) / COLOR_RGB, Color.blue(ZOOM_CONTENT_COLOR) / COLOR_RGB});
        } else {
            mTransaction.setColor(mPanelSurface, new float[]{Color.red(ZOOM_CONTENT_COLOR_NORMAL) / COLOR_RGB,
                Color.green(ZOOM_CONTENT_COLOR_NORMAL) / COLOR_RGB, Color.blue(ZOOM_CONTENT_COLOR_NORMAL) / COLOR_RGB});
        }
        LogUtil.debugD(TAG, "showPanelSurface mIsEnterNoSupportMode:" + mIsEnterNoSupportMode + ",mIsDragSupportSplit:"
                + mIsDragSupportSplit + ",mIsDragSupportZoom:" + mIsDragSupportZoom);
        if (mIsEnterNoSupportMode || (!mIsDragSupportSplit && mIsDragSupportZoom)) {
            createTextSurface();
            // The text surface goes under the drag surface at layer 1 and starts invisible;
            // ScalePaneListener raises its alpha as the panel grows.
            mTransaction.reparent(mZoomTextPanelSurface, mDragSurface);
            mTransaction.setLayer(mZoomTextPanelSurface,LAYER);
            mTransaction.setAlpha(mZoomTextPanelSurface, 0.0f);
            mTransaction.show(mZoomTextPanelSurface);
        }
    }

    /**
     * Sets mIsZoom first, because the offset chosen next and the listener both read it. In zoom
     * mode the offset is the zoom panel size minus the icon, for example 264 - 120 = 144 px wide;
     * in any other mode SplitScreenDragUtils supplies it from the screen size.
     */
    private void startScalePanel(boolean isEnlarge, boolean isLand) {
        mIsZoom = isLand;
        // Cancels a running scale so that only one animator writes the crop.
        cancelScalePanelAnimator();
        if (isEnlarge) {
            mDragScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            mDragScaleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        Rect panelOffsetRect = mIsZoom
                ? new Rect(0, 0, mZoomPanelWith - mIconWidth,
                mZoomPanelHeight - mIconHeight)
                : mSplitScreenDragUtils.getPanelRect(mScreenPixelWidth,
                mScreenPixelHeight, false, mIconWidth, mIconHeight);

        mScalePaneListener.init(panelOffsetRect,isEnlarge);
        mDragScaleAnimator.setDuration(DRAG_ANIM_SURFACE_LOCATION_SCALE_DURATION);
        mDragScaleAnimator.setInterpolator(FAST_OUT_FAST_IN);
        mDragScaleAnimator.removeAllUpdateListeners();
        mDragScaleAnimator.addListener(mScalePaneListener);
        mDragScaleAnimator.addUpdateListener(mScalePaneListener);
        mDragScaleAnimator.start();
        LogUtil.debugD(TAG, "startScalePanel  isEnlarge=" + isEnlarge
                + ",panelOffsetRect="+panelOffsetRect + ",isLandScreen=false,mIsZoom:" + mIsZoom);
    }

    /**
     * On a tablet, a non-forced call is refused while isZoom() holds; on other devices the zoom
     * state is ignored. It detaches the panel and then the drag surface, but leaves the hint
     * surface and the zoom timeout alone. It returns true even if a step throws.
     */
    public boolean releaseSurface(String loggable, boolean force) {
        LogUtil.debugD(TAG, "releaseSurface   -E reason=" + loggable);
        if (SplitToggleHelper.getInstance().isTabletDevice() && !force) {
            if (isZoom()) {
                LogUtil.debugI(TAG, "releaseSurface return");
                return false;
            }
        }
        try {
            if (mPanelSurface != null) {
                mTransaction.reparent(mPanelSurface, null).apply();
                mPanelSurface = null;
            }
            if (mDragSurface != null) {
                mTransaction.reparent(mDragSurface, null).apply();
                mDragSurface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Ends the drag without a drop. The release is not forced, so during zoom the panel stays
     * until the timeout posted by ZoomShowListener removes it with force.
     */
    public void releaseWhenEndNoDrop() {
        mIsDragging = false;
        mIsDragToSplitMiniZed = false;
        mSmartSideBarRegion = null;
        releasePanelSurface("releaseWhenEndNoDrop");
    }

    /**
     * On a tablet, a still-valid earlier panel is removed first. The new panel is a colour layer
     * parented to the drag surface and starts hidden at alpha 0 until an enlarge makes it visible.
     * The icon size and thumb offsets come from the drag surface. Example: a 160×160 drag surface
     * gives offsets 80 and an initial crop of (0, 0, 80, 80). It always returns true.
     */
    private boolean createDragIconPanelSurface() {
        SurfaceSession surfaceSession = new SurfaceSession();
        if (SplitToggleHelper.getInstance().isTabletDevice()) {
            if (mPanelSurface != null && mPanelSurface.isValid()) {
                mTransaction.remove(mPanelSurface).apply();
            }
        }
        mPanelSurface = new SurfaceControl.Builder(surfaceSession).setName("panel surface of drag surface")
                .setParent(mDragSurface).setColorLayer()
                .setCallsite("View.startDragAndDrop").build();

        mIconWidth = mDragSurface.getWidth();
        mIconHeight = mDragSurface.getHeight();
        mIconThumbOffsetX = mIconWidth/2;
        mIconThumbOffsetY = mIconHeight/2;
        Rect frame = new Rect(0, 0, mIconThumbOffsetX, mIconThumbOffsetY);
        int panelColor;
        if((mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0) {
            panelColor = mContext.getResources().getColor(R.color.split_drag_icon_panel_color_dark);
        } else {
            panelColor = mContext.getResources().getColor(R.color.split_drag_icon_panel_color_normal);
        }
        mTransaction.setColor(mPanelSurface, new float[]{Color.red(panelColor) / COLOR_RGB,
                                Color.green(panelColor) / COLOR_RGB, Color.blue(panelColor) / COLOR_RGB});
        mTransaction.setAlpha(mPanelSurface, 0.0f);
        // A negative layer puts the panel below the drag surface's own content, so the icon stays
        // on top.
        mTransaction.setLayer(mPanelSurface, -1);
        mTransaction.setCrop(mPanelSurface, frame);
        mTransaction.setCornerRadius(mPanelSurface, DRAG_ANIM_SURFACE_CORNER_RADIUS);
        mTransaction.show(mPanelSurface);
        mTransaction.apply();
        LogUtil.debugD(TAG, "createDragIconPanelSurface  " +
                " ,mIconThumbOffsetX=" + mIconThumbOffsetX + ",mIconThumbOffsetY=" + mIconThumbOffsetY +
                ",icon.width=" + mIconWidth + ",icon.height=" + mIconHeight);
        return true;
    }

    /**
     * Needs a non-null event outside the side bar, a parsed item with a pending intent, and
     * isZoom(). The target box is 432×768 dp scaled by 0.7 and centred on the drop point. Example:
     * 864×1536 px becomes 604×1075, and at point (500, 800) that gives (198, 263, 802, 1338). The
     * zoom window itself starts only when the show animation ends.
     */
    public boolean startZoomWindowFromDrag(DragEvent dragEvent) {
        if (dragEvent == null) {
            LogUtil.debugD(TAG, "startZoomWindow event null");
            return false;
        }
        if (isInSideBarRegion(dragEvent)) {
            LogUtil.debugD(TAG, "startZoomWindow isInSideBarRegion");
            return false;
        }
        if (mDragItemInfo != null && mDragItemInfo.pendingIntent != null) {
            if (!isZoom()) {
                LogUtil.debugD(TAG, "startZoomWindow is zoom");
                return false;
            }
            // Removes a pending forced release, so that an earlier timeout cannot pull the panel
            // away during this zoom.
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeOutRunnable);
            }
            final Intent mIntent = mDragItemInfo.pendingIntent.getIntent();
            final Bundle mBundle = new Bundle();
            mBundle.putInt("extra_window_mode", 100);
            mBundle.putInt("launch_from_pocket_studio_zoom", 12);
            Rect zoomRect = new Rect(0, 0,
                    DividerUtils.dpToPx(ZOOM_WIDTH_IN_DP, mContext.getResources()),
                    DividerUtils.dpToPx(768, mContext.getResources()));

            int scaleWidth = (int) (zoomRect.width() * ZOOM_SCALE);
            int scaleHeight = (int) (zoomRect.height() * ZOOM_SCALE);
            int centerX = (int) dragEvent.getX();
            int centerY = (int) dragEvent.getY();

            final Rect toZoomRect = new Rect(centerX - scaleWidth / DOUBLE, centerY - scaleHeight / DOUBLE,
                    scaleWidth + centerX - scaleWidth / DOUBLE, scaleHeight + centerY - scaleHeight / DOUBLE);
            ArrayList<Integer> mScaleRect = new ArrayList<>();
            mScaleRect.add(toZoomRect.left);
            mScaleRect.add(toZoomRect.top);
            mScaleRect.add(toZoomRect.right);
            mScaleRect.add(toZoomRect.bottom);
            // The four edges are passed in left, top, right, bottom order under this extra key.
            mBundle.putIntegerArrayList(EXTRA_HANDWRITING_PEN_ARRAY, mScaleRect);
            // A zoom animation from an earlier call is cancelled before the new one starts.
            if (mZoomAnimSet != null && mZoomAnimSet.isRunning()) {
                mZoomAnimSet.cancel();
            }
            LogUtil.debugD(TAG, "startZoomWindow x:" + centerX + " y:" + centerY + ",zoomRect:"
                    + toZoomRect);

            final ValueAnimator zoomShownAnimator = ValueAnimator.ofFloat(0f, 1f);
            zoomShownAnimator.setInterpolator(FAST_OUT_FAST_IN);
            zoomShownAnimator.setDuration(ZOOM_CONTENT_DURATION);
            zoomShownAnimator.removeAllUpdateListeners();
            // Runs at the end of the show animation; it skips the launch if the drag item has been
            // cleared by then.
            FlexibleZoomListener flexibleZoomListener = () -> {
                if (mDragItemInfo == null) {
                    return;
                }
                OplusZoomWindowManager.getInstance().startZoomWindow(mIntent, mBundle,
                        mDragItemInfo.getUserId(), mContext.getPackageName());
            };
            ZoomShowListener listener = new ZoomShowListener();
            boolean isLand = false;
            // A landscape-only activity makes ZoomShowListener swap the box's width and height.
            if (mDragItemInfo.componentName != null) {
                isLand = isFixedOrientationLandscape(mDragItemInfo.componentName);
            }
            listener.init(flexibleZoomListener, isLand ,toZoomRect);
            zoomShownAnimator.addListener(listener);
            zoomShownAnimator.addUpdateListener(listener);
            mZoomAnimSet = new AnimatorSet();
            // The background fade and the panel stretch start together.
            mZoomAnimSet.play(createZoomBgAlphaAnimation()).with(zoomShownAnimator);
            mZoomAnimSet.start();
            return true;
        }
        LogUtil.debugD(TAG, "startZoomWindow null " + mDragItemInfo);
        return false;
    }

    /**
     * Fades the drag surface and the hint text from 1 to 0 as the animated value rises; an
     * exception, for example from a surface that is no longer usable, is logged and that frame is
     * skipped.
     */
    public class HideBackgroundListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener{
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            try {
                if (mDragSurface != null && mDragSurface.isValid()) {
                    mTransaction.setAlpha(mDragSurface, 1.0f - alpha);
                }
                if (mZoomTextPanelSurface != null && mZoomTextPanelSurface.isValid()) {
                    mTransaction.setAlpha(mZoomTextPanelSurface, 1.0f - alpha);
                }
                mTransaction.apply();
            } catch (Exception e) {
                LogUtil.debugD(TAG,
                        "HideBackgroundListener onAnimationUpdate error:" + e.getMessage());
            }
        }
        @Override
        public void onAnimationEnd(Animator animation, boolean isReverse) {
            super.onAnimationEnd(animation, isReverse);
        }

        @Override
        public void onAnimationStart(Animator animation, boolean isReverse) {
            super.onAnimationStart(animation, isReverse);
        }
    };

    /**
     * Single callback run by ZoomShowListener when the panel stretch ends.
     */
    public interface FlexibleZoomListener {
        void end();
    }

    /**
     * Moves the panel into the display area and stretches its crop from the zoom panel size to the
     * target box, keeping both centred on the box centre. When the show ends it runs the launch
     * callback and re-arms the one-second forced release.
     */
    public class ZoomShowListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener{
        private float mEndX, mStartX;
        private float mEndY, mStartY;
        private FlexibleZoomListener mFlexibleZoomListener;
        private Rect mZoomRect, mScaleRect;
        private boolean mIsLand;

        /**
         * Example: box centre (500, 800) with a 264×470 panel starts at (368, 565). A portrait
         * 604×1075 box ends at (198, 262.5); landscape uses the box's height as width and its
         * width as height.
         */
        public void init(FlexibleZoomListener mFlexibleZoomListener, boolean isLand, Rect mZoomRects) {
            this.mFlexibleZoomListener = mFlexibleZoomListener;
            this.mIsLand = isLand;
            this.mZoomRect = mZoomRects;
            int centerX = mZoomRect.centerX();
            int centerY = mZoomRect.centerY();
            mStartX = centerX - mZoomPanelWith / DOUBLE_FLOAT;
            mStartY = centerY - mZoomPanelHeight / DOUBLE_FLOAT;
            if (mIsLand) {
                mEndX = centerX - mZoomRect.height() / DOUBLE_FLOAT;
                mEndY = centerY - mZoomRect.width() / DOUBLE_FLOAT;

            } else {
                mEndX = centerX - mZoomRect.width() / DOUBLE_FLOAT;
                mEndY = centerY - mZoomRect.height() / DOUBLE_FLOAT;
            }
            mScaleRect = new Rect(0, 0, mZoomPanelWith,mZoomPanelHeight);
            try {
                if (mPanelSurface != null && mPanelSurface.isValid()) {
                    if (mSplitScreen != null) {
                        // After the panel is attached to the default display area it takes the top
                        // layer value, so it sorts above its siblings there and its position is
                        // read in that area's coordinates.
                        mSplitScreen.attachToDisplayArea(Display.DEFAULT_DISPLAY,
                                mPanelSurface, mTransaction);
                        mTransaction.setLayer(mPanelSurface, Integer.MAX_VALUE);
                    }
                    mTransaction.setPosition(mPanelSurface, mStartX, mStartY);
                    mTransaction.setCrop(mPanelSurface, mScaleRect);
                    mTransaction.setAlpha(mPanelSurface, 0.8f);
                    mTransaction.setColor(mPanelSurface,
                            new float[] {Color.red(Color.WHITE) / COLOR_RGB,
                                    Color.green(Color.WHITE) / COLOR_RGB,
                                    Color.blue(Color.WHITE) / COLOR_RGB});
                    LogUtil.debugD(TAG, "init mIsLand:" + mIsLand + ",mZoomRect:" + mZoomRect + ",mZoomPanelWith:" + mZoomPanelWith + ",mZoomPanelHeight:" + mZoomPanelHeight);
                }
                mTransaction.apply();
            } catch (Exception e) {
                LogUtil.debugE(TAG, "init:" + e.getMessage());
            }
        }
        @Override
        public void onAnimationEnd(Animator animation, boolean isReverse) {
            // The launch callback runs first; the forced release is then re-posted, replacing any
            // earlier one.
            super.onAnimationEnd(animation, isReverse);
            if (mFlexibleZoomListener != null) {
                mFlexibleZoomListener.end();
            }
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimeOutRunnable);
                mHandler.postDelayed(mTimeOutRunnable, DROP_WAIT_TIMEOUT_MS);
            }
        }

        @Override
        public void onAnimationStart(Animator animation, boolean isReverse) {
            super.onAnimationStart(animation, isReverse);
        }

        /**
         * Moves and resizes the crop in step. Example for portrait at value 0.5: right = 264 + 0.5
         * × (604 - 264) = 434.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (mPanelSurface != null && mPanelSurface.isValid()) {
                float posX = mStartX + value * (mEndX - mStartX);
                float posY = mStartY + value * (mEndY - mStartY);
                mTransaction.setPosition(mPanelSurface, posX, posY);
                if (mIsLand) {
                    mScaleRect.right = (int) (mZoomPanelWith + value * (mZoomRect.height() - mZoomPanelWith));
                    mScaleRect.bottom = (int) (mZoomPanelHeight + value * (mZoomRect.width() - mZoomPanelHeight));
                } else {
                    mScaleRect.right = (int) (mZoomPanelWith + value * (mZoomRect.width() - mZoomPanelWith));
                    mScaleRect.bottom = (int) (mZoomPanelHeight + value * (mZoomRect.height() - mZoomPanelHeight));
                }
                mTransaction.setAlpha(mPanelSurface, ALPHA_SHOW);
                mTransaction.setCrop(mPanelSurface, mScaleRect);
            }
            mTransaction.apply();
        }
    }
    /**
     * Describes the dragged item and the state of its running task; the lookup happens once, when
     * the object is built.
     */
    public class DragItemInfo {
        public ComponentName componentName;
        public UserHandle userHandle;
        public ActivityManager.RunningTaskInfo taskInfo;
        public boolean isMirageBackgroundTask;
        public int tagId = -1;
        public PendingIntent pendingIntent;
        public boolean isVisible = false;
        public boolean isRunning = false;
        public int displayId = Display.INVALID_DISPLAY;

        public DragItemInfo(ComponentName component, int tagId, UserHandle userHandle,
                            PendingIntent pendingIntent) {
            this.componentName = component;
            this.userHandle = userHandle;
            // findDragRunningTask reads only the component and user, so both must be assigned
            // before this call; tagId and pendingIntent are set afterwards.
            taskInfo = findDragRunningTask(this);
            // A task whose display id is 10000 or higher is marked as a mirage background task,
            // and handleDragDrop then skips the drop animation for it.
            if (taskInfo != null && taskInfo.displayId >= 10000) {
                isMirageBackgroundTask = true;
            }
            if (taskInfo != null) {
                isVisible = taskInfo.isVisible;
                isRunning = taskInfo.isRunning;
                displayId = taskInfo.displayId;
                // Flexible-embedded tasks are reported as not visible and not running, even though
                // a task was found.
                if (ReflectionHelper.FlexibleWindowManager_isInFlexibleEmbedded(taskInfo)) {
                    isVisible = false;
                    isRunning = false;
                    LogUtil.debugD(TAG," DragItemInfo isInFlexibleEmbedded " + this.componentName);
                }
            }
            this.tagId = tagId;
            this.pendingIntent = pendingIntent;
        }

        public String getPackName() {
            return componentName != null ? componentName.getPackageName() : null;
        }

        public int getTagId() {
            return tagId;
        }

        public int getUserId() {
            // Returns -1 without a user handle, which makes findDragRunningTask skip the lookup.
            return userHandle != null ? userHandle.getIdentifier() : -1;
        }

        @Override
        public String toString() {
            return "DragItemInfo{" + componentName + "," + userHandle
                    + ",isMirageTask" + isMirageBackgroundTask +",taskInfo=" + taskInfo
                    + " ,tagId=" + tagId + ",isVisible=" + isVisible + ",isRunning="
                    + isRunning + ",displayId=" + displayId  + "}";
        }
    }
}
