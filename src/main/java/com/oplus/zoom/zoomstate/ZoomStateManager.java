/*
 * Runs one zoomed task window through a set of state objects (idle, zoom, mini, float, scale,
 * super-mini), held in a map by integer id, with one current state that receives input, IME,
 * focus, rotation and display events. Requests from the decor, the root-task manager, broadcasts
 * and outside callers all end in switchState. switchState exits the old state, enters the new one,
 * starts a transition from the new state's animation info and reports the result to the root-task
 * manager. The manager keeps the root leash, the unscaled task bound and a shared
 * SurfaceControl.Transaction, and writes crop, scale, position, alpha and shadow either at once or
 * through the sync queue, so they land together with window-container changes. Most methods use
 * mTaskInfo, mLeash or mZoomDecorManager, which onZoomEnter fills in, so onZoomEnter is expected
 * to run first.
 */
package com.oplus.zoom.zoomstate;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.SurfaceControl;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.transition.Transitions;
import com.oplus.view.OplusWindowManager;
import com.oplus.zoom.ZoomRootTaskManager;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomPackageListManager;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.draganimation.OplusZoomPointerEventPretreatment;
import com.oplus.zoom.feature.ZoomDisplaySwitchHelper;
import com.oplus.zoom.pointerhandler.ZoomDecorPointerHelper;
import com.oplus.zoom.pointerhandler.ZoomPhysicalDragManager;
import com.oplus.zoom.transition.ZoomTransitionController;
import com.oplus.zoom.transition.ZoomTransitionManager;
import com.oplus.zoom.ui.IZoomUiManager;
import com.oplus.zoom.ui.floathandle.FloatHandleInfo;
import com.oplus.zoom.zoommenu.ZoomDecorManager;
import com.oplus.zoomwindow.OplusZoomTaskInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoomStateManager implements IZoomStateManager {
    protected static final String TAG = "ZoomStateManager";

    /**
     * In landscape, getHalfBarHeight adds half of this height, converted to pixels, to the bottom
     * of the task bound.
     */
    private static final int ZOOM_BAR_HEIGHT_DP = 30;

    /**
     * This is compared with the callPkg field of the enter info, not with a package name; a match
     * suppresses shadows for POCKET_STUDIO_ZOOM_DELAY_TIME ms after enter.
     */
    private static final String POCKET_STUDIO_ANIMATION_REASON = "drag embedded split task to zoom task";

    private static final int POCKET_STUDIO_ZOOM_DELAY_TIME = 100;

    /**
     * HALF is the divisor for float arithmetic; HALF_INT is the divisor for integer pixel
     * arithmetic.
     */
    private static final float HALF = 2f;

    /**
     * isZoomTaskPkgInFullVisible checks only top activities of this package; for any other package
     * it returns false at once.
     */
    private static final String NOTE_PKG = "com.coloros.note";

    /**
     * Delay in ms before an IME change reaches the current state while that state is mini; in
     * every other state the delay is 0.
     */
    private static final int TIME_DELAY_FOR_SHOWIME_FORM_MINI_TO_ZOOM = 500;

    /**
     * A launch whose callPkg is GAME_CENTER_PKG or SMART_SIDE_BAR_PKG starts with alpha 0 unless
     * launchFrom is 16 (see shouldHideZoomWindow(info)).
     */
    private static final String GAME_CENTER_PKG = "com.oplus.games";

    private static final String SMART_SIDE_BAR_PKG = "com.coloros.smartsidebar";

    private static final int HALF_INT = 2;

    /**
     * Delay in ms, after a fixed rotation finishes, before the surface visibility is checked
     * again.
     */
    private static final int TIME_DELAY_FOR_SHOW_ZOOM_WINDOW = 2000;

    /**
     * Number of running tasks that isZoomTaskPkgInFullVisible fetches and scans.
     */
    private static final int MAX_TASK_NUM = 6;

    /**
     * Bundle key under which notifyZoomStateChanged(int) stores its reason in the task info
     * extension.
     */
    private static final String KEY_REASON = "reason";

    /**
     * Maps state ids 0 to 5 to their state objects. It is filled once in init. switchState and
     * getAdjustedPosition look states up here.
     */
    private final Map<Integer, ZoomBaseState> mZoomStateList = new HashMap<>();

    /**
     * Shared transaction for changes that are applied at once, outside the sync queue. Several
     * methods write to it and apply it.
     */
    private final SurfaceControl.Transaction mSurfaceTransaction = new SurfaceControl.Transaction();

    private final Context mContext;

    private final SyncTransactionQueue mSyncQueue;

    private final ShellExecutor mMainExecutor;

    private final ZoomTransitionManager mTransitionManager;

    private final ZoomDecorPointerHelper mZoomDecorPointerHelper;

    private final ZoomPhysicalDragManager mZoomPhysicalDragManager;

    private final ZoomDisplaySwitchHelper mZoomDisplaySwitchHelper;

    private ZoomState mZoomState;

    private ZoomMiniState mZoomMiniState;

    private ZoomFloatState mZoomFloatState;

    private ZoomIdleState mZoomIdleState;

    private ZoomScaleState mZoomScaleState;

    private ZoomSuperMiniState mZoomSuperMiniState;

    /**
     * Starts as the idle state and is replaced only in switchState. Scale, scale rect, crop and
     * position info are all read through it.
     */
    private ZoomBaseState mCurrentState;

    private IZoomUiManager mUiManager;

    private BroadcastReceiver mReceiver;

    /**
     * Root leash of the zoom task. Every surface write first checks that it is non-null and valid.
     */
    private SurfaceControl mLeash;

    /**
     * Unscaled task bound; the size on screen is this rect times the current scale.
     * getCurrentBound hands out this same instance, so setCurrentBound and the resize methods
     * change it in place with set rather than replacing it.
     */
    private Rect mCurrentBound = new Rect();

    private ActivityManager.RunningTaskInfo mTaskInfo;

    private ComponentName mTopActivity;

    private String mPkgName;

    /**
     * Holds the pending IME notification, so that a newer IME event can remove it before it runs.
     */
    private Runnable mTimeDelayShowImeFormMiniToZoomRunnable;

    /**
     * Method-reference field, so that one stable instance can be posted and later removed in
     * onFixedRotationFinished and prepareForZoomExit.
     */
    private Runnable mTimeoutShowZoomSurfaceRunnable = this::updateZoomSurfaceVisibilityDeferred;

    /**
     * Orientation of the app in the zoom window, taken from the enter or zoom info. It picks the
     * default bound and adds the landscape bar padding.
     */
    private boolean mLandScape;

    /**
     * Display rotation last handled. onDisplayChanged compares it with the controller's rotation
     * to skip duplicate work.
     */
    private int mRotation;

    private boolean mHasFocus;

    /**
     * mReadyShowShadows, mChildVisible and mIsNeedIgnoreShadowRadius together decide the shadow
     * radius in updateShadowsRadius.
     */
    private boolean mReadyShowShadows;

    private boolean mIsNeedIgnoreShadowRadius;

    /**
     * Last radius in dp written to the leash, so that an unchanged radius is not written again.
     */
    private int mShadowRadius;

    private boolean mChildVisible;

    private boolean mRootVisible;

    /**
     * While true, shouldHideZoomWindow reports true and the leash is kept at alpha 0.
     */
    private boolean mInSplitDragToZoom;

    /**
     * Set by prepareForZoomExit and cleared in initZoomInfo. Public requests and display callbacks
     * return early while it is set.
     */
    private boolean mIsExiting;

    private final ZoomRootTaskManager mMainZoom;

    private ZoomDecorManager mZoomDecorManager;

    protected OplusZoomPointerEventPretreatment mPretreatment;

    /**
     * Task info copied at drag events 7 and 8. getZoomPosInfoByDragState sizes and places the
     * target window from it.
     */
    private OplusZoomTaskInfo mDragBeforeZoomInfo = new OplusZoomTaskInfo();

    /**
     * Screen edge at which the last drag stopped: true for right, false for left. It is set only
     * by events 7 and 8.
     */
    private boolean isDragStopRight = false;

    /**
     * Caller package from the enter info. It is added to every window animation info.
     */
    private String mCallPkg;

    /**
     * Last top-left corner recorded for the leash, kept for getCurrentPosition.
     */
    private Point mPosition = new Point();

    /**
     * Builds the record handed to the UI manager when the window goes to float. The record holds
     * the top visible child task's identity, a copy of the position to restore, the current state
     * id, the screen side and the finger height as a fraction of the screen. If no child task info
     * is found, an empty record comes back.
     */
    private FloatHandleInfo createFloatHandleInfo(ZoomPositionInfo posInfo,
            boolean isUp, int xByFinger, int yByFinger) {
        FloatHandleInfo floatHandleInfo = new FloatHandleInfo();

        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();

        ActivityManager.RunningTaskInfo taskInfo =
                getChildTaskInfo(getTopVisibleTaskId());
        if (taskInfo != null) {
            floatHandleInfo.taskId = taskInfo.taskId;
            floatHandleInfo.componentName = taskInfo.realActivity;
            floatHandleInfo.packageName = (floatHandleInfo.componentName != null)
                    ? floatHandleInfo.componentName.getPackageName() : null;
            floatHandleInfo.userId = taskInfo.userId;
            floatHandleInfo.currentUser = ActivityManager.getCurrentUser();
            floatHandleInfo.zoomPositionInfo = new ZoomPositionInfo(posInfo);
            floatHandleInfo.zoomState = mCurrentState.getStateId();
            // 0: left side, 1: right side
            floatHandleInfo.side = (getCurrentScaleRect().centerX() < (screenWidth
                    / HALF_INT)) ? 0 : 1;

            if (screenHeight != 0) {
                // Example: yByFinger 600 on a screen 2400 high gives 0.25. Calls from outside pass
                // isUp false and get -1. A zero screen height leaves scaleY at its default.
                floatHandleInfo.scaleY = isUp ? ((float) yByFinger / (float) screenHeight)
                        : -1.0f;
            }

            if (ZoomUtil.TEST) {
                LogD.d(TAG, "createFloatHandleInfo zoominfo = " + floatHandleInfo.toString());
            }
        }
        return floatHandleInfo;
    }

    /**
     * Full-screen rect used as the task bounds when the window is promoted to full size.
     */
    private Rect getBoundToFullZoom() {
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        return new Rect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Integer half of the 30 dp bar converted to pixels; if the conversion gives 90 px, the result
     * is 45.
     */
    private int getHalfBarHeight() {
        int halfBarHeight = ZoomUtil.dip2px(ZoomDisplayController.getInstance().getDensity(),
                ZOOM_BAR_HEIGHT_DP) / HALF_INT;
        LogD.i(TAG, "getHalfBarHeight halfBarHeight = " + halfBarHeight);
        return halfBarHeight;
    }

    /**
     * Works out where the window lands after a drag. The snapshot rect is unscaled, rescaled to
     * the target state's scale, centred vertically on the old rect and pinned to the left or right
     * edge with a margin. Case 3 restores the snapshot, and any other state returns an empty
     * position. Case 6 reuses the snapshot and edge left by the last event 7 or 8.
     */
    private ZoomPositionInfo getZoomPosInfoByDragState(int state) {
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        Rect beforeRect = mDragBeforeZoomInfo.scaleRect;
        int beforeHeight = beforeRect.bottom - beforeRect.top;
        int beforeWidth = beforeRect.right - beforeRect.left;
        ZoomPositionInfo positionInfo = new ZoomPositionInfo();

        switch (state) {
            case 5: {
                float scale = ZoomParameterHelper.getInstance()
                        .getMinMiniZoomScale(isLandScape());
                float beforeScale = mDragBeforeZoomInfo.scale;
                // Example: a 400 x 800 snapshot at scale 0.5 with target scale 0.3 gives w = 800 x
                // 0.3... more exactly w = (400 / 0.5) x 0.3 = 240 and h = (800 / 0.5) x 0.3 = 480;
                // y is then top + (800 - 480) / 2 = top + 160.
                int w = (int) ((beforeWidth / beforeScale) * scale);
                int h = (int) ((beforeHeight / beforeScale) * scale);
                int y = (int) (beforeRect.top
                        + (beforeHeight - h) / HALF_INT);
                int sLeft;
                int sRight;
                int sTop = y;
                int sBottom = y + h;
                // 18dp margin from the screen edge
                if (isDragStopRight) {
                    // On the right edge the window ends one margin short of the screen width, so
                    // its left is width - margin - w.
                    sLeft = screenWidth
                            - ZoomUtil.dip2px(mContext, 18.0f)
                            - w;
                    sRight = screenWidth
                            - ZoomUtil.dip2px(mContext, 18.0f);
                } else {
                    sLeft = ZoomUtil.dip2px(mContext, 18.0f);
                    sRight = sLeft + w;
                }
                positionInfo.setScaleRect(new Rect(sLeft, sTop, sRight, sBottom));
                positionInfo.setScale(scale);
                break;
            }
            case 6:
            case 7:
            case 8: {
                float scale = ZoomParameterHelper.getInstance()
                        .getSuperMiniZoomScale(isLandScape());
                float beforeScale = mDragBeforeZoomInfo.scale;
                int w = (int) ((beforeWidth / beforeScale) * scale);
                int h = (int) ((beforeHeight / beforeScale) * scale);
                // Same unscale-and-rescale and vertical centring as case 5, but with the
                // super-mini scale and a 20 dp edge margin.
                int sTop = (int) (beforeRect.top
                        + (beforeHeight - h) / HALF_INT);
                int sBottom = sTop + h;

                int sLeft;
                int sRight;
                // 20dp margin from the screen edge
                if (isDragStopRight) {
                    sLeft = screenWidth - ZoomUtil.dip2px(mContext,
                            20.0f) - w;
                    sRight = screenWidth - ZoomUtil.dip2px(mContext,
                            20.0f);
                } else {
                    sLeft = ZoomUtil.dip2px(mContext,
                            20.0f);
                    sRight = sLeft + w;
                }
                positionInfo.setScaleRect(new Rect(sLeft, sTop, sRight, sBottom));
                positionInfo.setScale(scale);
                break;
            }

            case 3: {
                // Returns the size and place the window had before the drag began.
                positionInfo.setScaleRect(mDragBeforeZoomInfo.scaleRect);
                positionInfo.setScale(mDragBeforeZoomInfo.scale);
                break;
            }

            default:
                break;
        }

        LogD.d(TAG, "getZoomPosInfoByDragState zoomPositionInfo =" + positionInfo);

        return positionInfo;
    }

    /**
     * Starts from the default position. When isRight is set and the default rect's left lies past
     * the screen middle, or isRight is clear and it lies before the middle, the rect is mirrored
     * across the screen; otherwise it is kept. Example: width 1080, default 700 to 1000, isRight
     * true: 700 > 540, so the new rect runs from 80 to 380. The caller's info.scaleRect and
     * info.scale are overwritten with the result.
     */
    private ZoomPositionInfo getZoomPositionInfoWhenNeedShowWithPositionFlag(
            OplusZoomTaskInfo info, boolean isRight) {
        ZoomPositionInfo positionInfo = ZoomParameterHelper.getInstance()
                .getDefaultZoomPositionInfo(isLandScape());
        Rect rect = positionInfo.getScaleRect();
        int width = ZoomDisplayController.getInstance().getScreenWidth();
        if ((isRight && rect.left > width / HALF_INT)
                || (!isRight && rect.left < width / HALF_INT)) {
            info.scaleRect.left = width - rect.right;
            info.scaleRect.right = width - rect.left;
        } else {
            info.scaleRect.left = rect.left;
            info.scaleRect.right = rect.right;
        }
        info.scaleRect.top = rect.top;
        info.scaleRect.bottom = rect.bottom;
        info.scale = positionInfo.getScale();
        positionInfo = new ZoomPositionInfo(info.scaleRect, info.scale);
        return positionInfo;
    }

    /**
     * Builds the helpers that call back into this manager, then init creates the state objects and
     * registers the user-switch receiver.
     */
    public ZoomStateManager(Context context, SyncTransactionQueue syncQueue,
            ShellExecutor mainExecutor, ShellExecutor sparseMainExecutor,
            IZoomUiManager uiManager, ZoomRootTaskManager rootZoom) {
        mMainZoom = rootZoom;
        mContext = context;
        mSyncQueue = syncQueue;
        mMainExecutor = mainExecutor;
        mUiManager = uiManager;
        mTransitionManager =
                new ZoomTransitionManager(context, this, mainExecutor, sparseMainExecutor);
        mZoomDecorPointerHelper = new ZoomDecorPointerHelper(syncQueue, this);
        mZoomPhysicalDragManager = new ZoomPhysicalDragManager(context);
        mZoomDisplaySwitchHelper = new ZoomDisplaySwitchHelper(this, mContext);
        init();
    }

    /**
     * Sets the leash's first crop, corner radius, scale, position and alpha inside the sync queue,
     * so they apply with the queued bounds change. The start point depends on launchFrom: 12
     * centres the scaled window on the scale rect's centre, 10 centres it on the screen, and any
     * other value uses the rect's top-left. The recorded position is always the rect's top-left.
     */
    private void initSurfaceState(OplusZoomTaskInfo info) {
        mSyncQueue.runInSync(t -> {
            if (mLeash == null || !mLeash.isValid()) {
                LogD.e(TAG, "initSurfaceState mLeash is null or not valid");
                return;
            }
            int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
            int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
            float w = mCurrentBound.width();
            int width = (int) (w * getCurrentScale());
            float h = mCurrentBound.height();
            int height = (int) (h * getCurrentScale());
            int y;
            int x;
            // Example for 12: rect centre (600, 1200) with a 1000 x 2000 bound at scale 0.4 gives
            // x = 600 - 200 = 400 and y = 1200 - 400 = 800.
            if (info.launchFrom == 12) {
                x = getCurrentScaleRect().centerX();
                y = getCurrentScaleRect().centerY();
                float cw = mCurrentBound.width();
                x -= (int) (cw * getCurrentScale() / HALF);
                float ch = mCurrentBound.height();
                y -= (int) (ch * getCurrentScale() / HALF);
            } else if (info.launchFrom == 10) {
                // Example for 10: a 1080 x 2400 screen and a 1000 x 2000 bound at scale 0.5 give a
                // 500 x 1000 window, so x = 290 and y = 700.
                x = (screenWidth - width) / HALF_INT;
                y = (screenHeight - height) / HALF_INT;
            } else {
                x = getCurrentScaleRect().left;
                y = getCurrentScaleRect().top;
            }

            // The start point above was computed from the bound before this reset, which happens
            // when the enter rotation differs from the parameter helper's rotation.
            if (info.rotation != ZoomParameterHelper.getInstance().getRotation()) {
                mCurrentBound.set(ZoomParameterHelper.getInstance()
                        .getDefaultZoomBound(mLandScape));
            }
            if (mLandScape) {
                resizeTaskBound();
            }
            t.setWindowCrop(mLeash, mCurrentBound.width(),
                    mCurrentBound.height() - mCurrentState.getCropY())
                    .setCornerRadius(mLeash, ZoomParameterHelper.getInstance()
                            .getZoomCornerRadius())
                    .setScale(mLeash, getCurrentScale(), getCurrentScale())
                    .setPosition(mLeash, x, y)
                    .setAlpha(mLeash, shouldHideZoomWindow(info) ? 0 : 1);
            setCurrentPosition(new Point(getCurrentScaleRect().left,
                    getCurrentScaleRect().top));
            // With shell transitions enabled the leash is not shown here; only its alpha is set.
            if (!Transitions.ENABLE_SHELL_TRANSITIONS) {
                t.show(mLeash);
            }
            LogD.d(TAG, "initSurfaceState positionInfo = " + getZoomPositionInfo()
                    + " ; height = " + mCurrentBound.height()
                    + " ; width = " + mCurrentBound.width()
                    + " ; getCurrentScale = " + getCurrentScale());
        });
        // This runs its own runInSync, so the shadow update is queued after the surface setup
        // above.
        setReadyForShadowsRadius(true);
    }

    /**
     * A new decor manager is made on each enter. The pointer helper must get it before the decor
     * view is created on the leash.
     */
    private void initZoomDecorView() {
        LogD.d(TAG, "initZoomDecorView");
        mZoomDecorManager = new ZoomDecorManager(this, mSyncQueue, mZoomDecorPointerHelper,
                mContext);
        mZoomDecorPointerHelper.init(mZoomDecorManager);
        mZoomDecorManager.createZoomDecorView(mContext, mLeash, mCurrentBound, mTopActivity,
                mSurfaceTransaction);
    }

    /**
     * Stores the task, leash and caller data and sets the bound; in landscape the bottom grows by
     * half the bar height.
     */
    private void initZoomInfo(OplusZoomTaskInfo info,
            ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        mTaskInfo = taskInfo;
        mLeash = leash;
        mTopActivity = taskInfo.topActivity;
        mPkgName = info.pkgName;
        mLandScape = info.landScape;
        mCallPkg = info.callPkg;
        Rect taskRect = taskInfo.configuration.windowConfiguration.getBounds();

        Rect boundRect = ZoomParameterHelper.getInstance().getDefaultZoomBound(mLandScape);
        if (mLandScape) {
            mCurrentBound.set(new Rect(boundRect.left, boundRect.top, boundRect.right,
                    boundRect.bottom + getHalfBarHeight()));
        } else {
            mCurrentBound.set(boundRect);
        }

        // resize the task when its height differs from the expected zoom bound
        if (Math.abs(taskRect.height() - boundRect.height()) > 1) {
            resizeTaskBound();
        }

        // Resets the per-session flags, so a window entered after an exit starts neither exiting
        // nor showing shadows.
        mIsExiting = false;
        mReadyShowShadows = false;
        mRotation = ZoomDisplayController.getInstance().getRotation();
        mIsNeedIgnoreShadowRadius = false;
        // Static flag that other zoom code reads, kept in step with mLandScape.
        ZoomUtil.sIsZoomLandApp = mLandScape;
    }

    /**
     * Returns true only when the top activity belongs to NOTE_PKG and, among the first
     * MAX_TASK_NUM running tasks, a visible task whose parent is not this zoom root shows an
     * activity of the same package. floatZoom refuses to float in that case.
     */
    private boolean isZoomTaskPkgInFullVisible(ComponentName topActivity) {
        if (topActivity == null || topActivity.getPackageName() == null
                || !topActivity.getPackageName().equals(NOTE_PKG)) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> infos =
                ActivityTaskManager.getInstance().getTasks(MAX_TASK_NUM);
        String topPkgName = topActivity.getPackageName();
        for (int i = 0; i < infos.size(); i++) {
            ActivityManager.RunningTaskInfo taskInfo = infos.get(i);
            if (mTaskInfo.taskId != taskInfo.getParentTaskId()
                    && taskInfo.isVisible && taskInfo.topActivity != null
                    && topPkgName.equals(taskInfo.topActivity.getPackageName())) {
                LogD.d(TAG, "isZoomTaskPkgInFullVisible "
                        + " pkgName" + topPkgName + " ; taskInfo = "
                        + taskInfo.topActivity.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * Posted POCKET_STUDIO_ZOOM_DELAY_TIME ms after enter to end the shadow suppression started
     * there.
     */
    private void logPocketStudioSplitDragEnd() {
        LogD.d(TAG, "onPocketStudioSplitDragAnimationEnd");
        onPocketStudioSplitDragAnimationEnd();
    }

    private void updateZoomSurfaceVisibilityDeferred() {
        updateZoomSurfaceVisibility();
    }

    /**
     * Target of the delayed IME runnable. It reads mCurrentState when it runs, not when it was
     * posted.
     */
    private void notifyImePositionChanged(boolean imeShowing, int imeTop, boolean needAnimate) {
        mCurrentState.onImePositionChanged(imeShowing, imeTop, needAnimate);
    }

    /**
     * Fling and transition are stopped before the bound is recomputed, so nothing keeps moving the
     * leash against the old geometry. Passing false sends the resize through the sync queue.
     */
    private void onOrientationChanged(boolean landScape) {
        LogD.d(TAG, "onOrientationChanged landScape = " + landScape);
        mZoomPhysicalDragManager.stopPhysicsAnimation();
        cancelTransition();
        mLandScape = landScape;
        ZoomUtil.sIsZoomLandApp = landScape;
        mCurrentState.onOrientationChanged();
        resizeZoomBound(false);
        notifyZoomStateChanged();
    }

    /**
     * On a user switch the window is exited with animation and a task change. The action check
     * also covers a null intent.
     */
    private void registerUserChangeBroadcast() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null
                        || !Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    return;
                }
                LogD.d(TAG, "onReceive, intent = " + intent.getAction());
                requestExitZoomFromOutside(true, false);
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_SWITCHED);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Switches to idle with transit 102, or -1 without animation. Unless skipTaskChange is set, it
     * then asks the root for task change 6 with the same animation flag.
     */
    private void requestExitZoomFromOutside(boolean needAnim, boolean skipTaskChange) {
        if (needAnim) {
            switchState(0,
                    getZoomPositionInfo(), 102, false);
        } else {
            switchState(0,
                    getZoomPositionInfo(), -1, false);
        }
        if (!skipTaskChange) {
            requestChangeZoomTask(6, needAnim);
        }
    }

    /**
     * The float handle record is added before the state switch, using the current position and
     * scaleY -1, since there is no finger position.
     */
    private void requestFloatZoomFromOutside(boolean needAnim, boolean skipTaskChange) {
        if (isUnSupportSwitchToFloat()) {
            LogD.w(TAG, "requestFloatZoomFromOutside current zoom can not switch to float");
            return;
        }
        mUiManager.addFloatHandle(createFloatHandleInfo(getZoomPositionInfo(), false, 0, 0));
        if (needAnim) {
            switchState(3,
                    getZoomPositionInfo(), 104, false);
        } else {
            switchState(3,
                    getZoomPositionInfo(), -1, false);
        }
        if (!skipTaskChange) {
            requestChangeZoomTask(5, needAnim);
        }
    }

    /**
     * With animation, the full-screen bounds are queued first and the idle switch runs inside
     * runInSync, so it follows the bounds change. Without animation the bounds are not touched
     * here.
     */
    private void requestFullZoomFromOutside(boolean needAnim, boolean skipTaskChange) {
        if (needAnim) {
            WindowContainerTransaction wct = new WindowContainerTransaction();
            wct.setBounds(mTaskInfo.token, getBoundToFullZoom());
            mSyncQueue.queue(wct);
            mSyncQueue.runInSync(t -> {
                switchState(0, null, 202, false);
            });

        } else {
            switchState(0, null, -1, false);
        }
        if (!skipTaskChange) {
            requestChangeZoomTask(4, needAnim);
        }
    }

    private void resetZoomDecorView(SurfaceControl.Transaction transaction) {
        LogD.d(TAG, "resetZoomDecorView");
        mZoomDecorManager.removeZoomDecorView(transaction);
    }

    /**
     * Queues a bounds change to the current unscaled bound; it takes effect when the sync queue
     * applies it.
     */
    private void resizeTaskBound() {
        WindowContainerTransaction wct = new WindowContainerTransaction();
        wct.setBounds(mTaskInfo.token, mCurrentBound);
        mSyncQueue.queue(wct);
    }

    /**
     * Stores the reference as given; every caller in this file passes a new Point.
     */
    private void setCurrentPosition(Point point) {
        mPosition = point;
    }

    /**
     * Picks the first state, position, transit and animation flag from launchFrom. The default is
     * zoom state 1 with transit 101, animation on and no explicit position. Mini starts are 2 and
     * 9. Cases 4 and 12 and the 10/17/26 group turn animation off.
     */
    private void setInitialState(OplusZoomTaskInfo info) {
        int stateId = 1;
        int transit = 101;
        boolean needAnim = true;
        ZoomPositionInfo setPositionInfo = null;
        switch (info.launchFrom) {
            case 2:
                stateId = 2;
                break;
            case 9:
                stateId = 2;
                transit = -1;
                break;
            case 10:
                // fall-through
            case 17:
                // fall-through
            case 26: {
                setPositionInfo = new ZoomPositionInfo(info.scaleRect, info.scale);
                transit = -1;
                needAnim = false;
                break;
            }
            case 11: {
                setPositionInfo = new ZoomPositionInfo(info.scaleRect, info.scale);
                transit = 105;
                break;
            }
            case 13:
                // check whether the default position is left or right
                setPositionInfo = getZoomPositionInfoWhenNeedShowWithPositionFlag(info,
                        true);
                break;
            case 14: {
                setPositionInfo = getZoomPositionInfoWhenNeedShowWithPositionFlag(
                        info, false);
                break;
            }
            // Restores the position and state saved in the float handle record of the child task;
            // without a record only the transit changes.
            case 4: {
                FloatHandleInfo floatHandleInfo =
                        mUiManager.getFloatHandleInfo(info.topChildTaskId);
                if (floatHandleInfo != null && floatHandleInfo.zoomPositionInfo != null) {
                    setPositionInfo = floatHandleInfo.zoomPositionInfo;
                    stateId = floatHandleInfo.zoomState;
                }
                transit = 103;
                needAnim = false;
                break;
            }
            case 12: {
                // In landscape the rect's width and height are swapped around its centre. Example:
                // centre (500, 800), 300 wide and 600 high, becomes left 200, top 650, right 800,
                // bottom 950.
                if (mLandScape) {
                    int x = info.scaleRect.centerX();
                    int y = info.scaleRect.centerY();
                    int w = info.scaleRect.width();
                    int h = info.scaleRect.height();
                    info.scaleRect.left = x - h / HALF_INT;
                    info.scaleRect.top = y - w / HALF_INT;
                    info.scaleRect.right = x + h / HALF_INT;
                    info.scaleRect.bottom = y + w / HALF_INT;
                }
                setPositionInfo = new ZoomPositionInfo(info.scaleRect, info.scale);
                transit = 106;
                needAnim = false;
                break;
            }
            default:
                break;
        }
        switchState(stateId, setPositionInfo, transit, needAnim);
    }

    /**
     * Runs inside the sync queue and applies its own transaction. It sets alpha to 1 without
     * consulting shouldHideZoomWindow.
     */
    private void applyZoomLeashAlphaInSync() {
        mSyncQueue.runInSync(transaction -> {
            if (mLeash != null && mLeash.isValid()) {
                LogD.d(TAG, "set rootLeash alpha to 1f in the end");
                transaction.setAlpha(mLeash, 1f);
                transaction.apply();
            }
        });
    }

    /**
     * Posted 300 ms after enter to raise the leash alpha at the end of enter.
     */
    private void setZoomLeashShowInEnd() {
        mMainExecutor.executeDelayed(this::applyZoomLeashAlphaInSync, 300L);
    }

    /**
     * The radius is 0 unless shadows are ready, the child is visible and not ignored; then it is
     * 10 dp when focused and 6 dp otherwise. mShadowRadius changes only when the leash is valid,
     * so with an invalid leash a later call tries again. Example: focused and visible gives 10;
     * losing focus writes 6.
     */
    private void updateShadowsRadius(SurfaceControl.Transaction t) {
        // shadow radius in dp: 10 when focused, 6 otherwise
        int shadowRadius = (mReadyShowShadows && mChildVisible && !mIsNeedIgnoreShadowRadius)
                ? (mHasFocus ? 10 : 6) : 0;
        if (mShadowRadius == shadowRadius) {
            return;
        }
        if (mLeash != null && mLeash.isValid()) {
            float density = ZoomDisplayController.getInstance().getDensity();
            t.setShadowRadius(mLeash, ZoomUtil.dip2px(density, shadowRadius));
            mShadowRadius = shadowRadius;
            LogD.d(TAG, "updateShadowsRadius shadowRadius = " + shadowRadius);
        }
    }

    /**
     * Writes position, scale, crop and corner radius into the given transaction without applying
     * it; the caller applies it or the sync queue does.
     */
    private void updateSurface(SurfaceControl.Transaction transaction) {
        if (mLeash == null || !mLeash.isValid()) {
            return;
        }

        updateSurfacePosition(transaction);
        transaction
                .setWindowCrop(mLeash, mCurrentBound.width(),
                        mCurrentBound.height() - mCurrentState.getCropY())
                .setCornerRadius(mLeash, ZoomParameterHelper.getInstance()
                        .getZoomCornerRadius());
    }

    /**
     * A null top activity leaves the cached one and the decor unchanged.
     */
    private void updateTopActivityIfNeed(ActivityManager.RunningTaskInfo taskInfo) {
        ComponentName topActivity = taskInfo.topActivity;
        if (topActivity == null || topActivity == mTopActivity) {
            return;
        }
        mTopActivity = topActivity;
        mZoomDecorManager.onTopActivityChanged(topActivity);
    }

    /**
     * The zoomState argument is ignored; every running transition is cancelled.
     */
    @Override
    public void cancelRemoteTransition(int zoomState) {
        mTransitionManager.cancelTransition();
    }

    public void cancelTransition() {
        mTransitionManager.cancelTransition();
    }

    /**
     * Hides tips, switches to idle with transit 102 and asks the root for task change 6 with
     * animation.
     */
    public void exitZoom() {
        if (isExiting()) {
            LogD.w(TAG, "exitZoom current zoom is exiting");
            return;
        }
        LogD.d(TAG, "exitZoom");
        mUiManager.hideAllTipsView();
        switchState(0,
                getZoomPositionInfo(), 102, false);
        requestChangeZoomTask(6, true);
    }

    /**
     * Uses the position saved before the current gesture, not the dragged one, both for the handle
     * record and for the float state. The finger height goes into the record as a screen fraction.
     */
    public void floatZoom(int xByFinger, int yByFinger) {
        if (isExiting()) {
            LogD.w(TAG, "floatZoom current zoom is exiting");
            return;
        }
        if (isUnSupportSwitchToFloat() || isZoomTaskPkgInFullVisible(mTopActivity)) {
            LogD.w(TAG, "floatZoom current zoom can not switch to float");
            return;
        }
        LogD.d(TAG, "floatZoom");
        mUiManager.addFloatHandle(createFloatHandleInfo(mCurrentState
                .getPositionInfoBeforeInput(), true, xByFinger, yByFinger));
        switchState(3,
                mCurrentState.getPositionInfoBeforeInput(),
                104, false);
        requestChangeZoomTask(5, true);
    }

    /**
     * The root is told state 0 at once, before the full-screen bounds are queued. The idle switch
     * and task change 4 then run in sync after the bounds apply. switchState sends a second
     * notification with launchFrom 8 because of transit 202.
     */
    public void fullZoom() {
        if (isExiting()) {
            LogD.w(TAG, "fullZoom current zoom is exiting");
            return;
        }
        LogD.d(TAG, "fullZoom");
        OplusZoomTaskInfo zoomTaskInfo = getZoomTaskInfo();
        zoomTaskInfo.state = 0;
        mMainZoom.notifyZoomStateChange(zoomTaskInfo);
        WindowContainerTransaction wct = new WindowContainerTransaction();
        wct.setBounds(mTaskInfo.token, getBoundToFullZoom());
        mSyncQueue.queue(wct);
        mSyncQueue.runInSync(t -> {
            switchState(0, null, 202, false);
            requestChangeZoomTask(4, true);
        });
    }

    /**
     * For an unknown state id the given position is returned unchanged.
     */
    public ZoomPositionInfo getAdjustedPosition(
            int stateType, ZoomPositionInfo positionInfo) {
        ZoomBaseState state = mZoomStateList.get(stateType);
        return state != null ? state.getAdjustedPosition(positionInfo) : positionInfo;
    }

    /**
     * The parameter is passed straight to the root; callers in this file pass the top visible task
     * id.
     */
    public ActivityManager.RunningTaskInfo getChildTaskInfo(int displayId) {
        return mMainZoom.getChildTaskInfo(displayId);
    }

    public SurfaceControl getChildTaskLeash(int displayId) {
        return mMainZoom.getChildTaskLeash(displayId);
    }

    public boolean getChildVisible() {
        return mChildVisible;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the live rect, not a copy.
     */
    @Override
    public Rect getCurrentBound() {
        return mCurrentBound;
    }

    public Point getCurrentPosition() {
        return mPosition;
    }

    /**
     * Scale and scale rect come from whichever state is current, so both change as soon as
     * switchState replaces it.
     */
    @Override
    public float getCurrentScale() {
        return mCurrentState.getCurrentScale();
    }

    @Override
    public Rect getCurrentScaleRect() {
        return mCurrentState.getCurrentScaleRect();
    }

    public ZoomBaseState getCurrentState() {
        return mCurrentState;
    }

    public boolean getLastDragToSplit() {
        return mPretreatment.getLastDragToSplit();
    }

    public ShellExecutor getMainExecutor() {
        return mMainExecutor;
    }

    public ZoomPhysicalDragManager getPhysicalDragManager() {
        return mZoomPhysicalDragManager;
    }

    @Override
    public SurfaceControl getRootLeash() {
        return mLeash;
    }

    public ActivityManager.RunningTaskInfo getRootTaskInfo() {
        return mTaskInfo;
    }

    public int getTopVisibleTaskId() {
        return mMainZoom.getTopVisibleZoomTask();
    }

    public IZoomUiManager getUiManager() {
        return mUiManager;
    }

    public ZoomDecorManager getZoomDecorManager() {
        return mZoomDecorManager;
    }

    public ZoomDecorPointerHelper getZoomDecorPointerHelper() {
        return mZoomDecorPointerHelper;
    }

    public ZoomDisplaySwitchHelper getZoomDisplaySwitchHelper() {
        return mZoomDisplaySwitchHelper;
    }

    public ZoomPositionInfo getZoomPositionInfo() {
        return mCurrentState.getZoomPositionInfo();
    }

    /**
     * Builds a fresh info on each call. scaleRect is whatever the current state returns and is not
     * copied here.
     */
    @Override
    public OplusZoomTaskInfo getZoomTaskInfo() {
        OplusZoomTaskInfo info = new OplusZoomTaskInfo();
        info.scaleRect = getCurrentScaleRect();
        info.scale = getCurrentScale();
        info.state = getCurrentState().getStateId();
        info.pkgName = mPkgName;
        info.token = mTaskInfo.token;
        info.taskId = mTaskInfo.taskId;
        return info;
    }

    /**
     * Adds orientation and caller to the state's animation info; a null info is returned as is.
     */
    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        ZoomAnimationInfo zoomWindowAnimInfo =
                mCurrentState.getZoomWindowAnimInfo();
        if (zoomWindowAnimInfo != null) {
            zoomWindowAnimInfo.setIsLandScape(mLandScape);
            zoomWindowAnimInfo.setCallPkg(mCallPkg);
        }
        return zoomWindowAnimInfo;
    }

    /**
     * Ids must match stateToString: 0 idle, 1 zoom, 2 mini, 3 float, 4 scale, 5 super-mini. The
     * first state is idle, so the first switchState always changes state.
     */
    private void init() {
        mZoomIdleState = new ZoomIdleState(this, mSyncQueue);
        mZoomState = new ZoomState(this, mSyncQueue, mMainExecutor);
        mZoomMiniState = new ZoomMiniState(this, mSyncQueue, mMainExecutor);
        mZoomScaleState = new ZoomScaleState(this, mSyncQueue);
        mZoomFloatState = new ZoomFloatState(this, mSyncQueue);
        mZoomSuperMiniState = new ZoomSuperMiniState(this, mSyncQueue);
        mZoomStateList.put(0, mZoomIdleState);
        mZoomStateList.put(1, mZoomState);
        mZoomStateList.put(2, mZoomMiniState);
        mZoomStateList.put(4, mZoomScaleState);
        mZoomStateList.put(3, mZoomFloatState);
        mZoomStateList.put(5,
                mZoomSuperMiniState);
        mCurrentState = mZoomIdleState;

        mPretreatment = new OplusZoomPointerEventPretreatment(this, mContext);
        registerUserChangeBroadcast();
    }

    public boolean hasFocus() {
        return mHasFocus;
    }

    public void hideZoomDecorView(SurfaceControl.Transaction transaction) {
        mZoomDecorManager.hideZoomDecorView(transaction);
    }

    public void initDragInfo(int xByFinger, int yByFinger) {
        mPretreatment.initDragInfo(xByFinger, yByFinger);
    }

    public boolean isAnimating() {
        return mTransitionManager.isTransitionRunning();
    }

    public boolean isExiting() {
        return mIsExiting;
    }

    @Override
    public boolean isFloatState() {
        return mCurrentState.isFloatState();
    }

    public boolean isLandScape() {
        return mLandScape;
    }

    /**
     * True when the top activity appears on the package list manager's no-float list.
     */
    public boolean isUnSupportSwitchToFloat() {
        return ZoomPackageListManager.isUnSupportFloatZoom(mTopActivity);
    }

    public boolean isWaitForFixRotationEnd() {
        return mMainZoom.isWaitForFixRotationEnd();
    }

    public boolean needStopPhysicsAnimation() {
        return mPretreatment.needStopPhysicsAnimation();
    }

    public void notifyZoomDecorChange(int scenesChanged) {
        mZoomDecorManager.notifyDecorationChange(scenesChanged);
    }

    public void notifyZoomRotateChanged(int fromRotation, int toRotation) {
        mMainZoom.notifyZoomRotateChanged(fromRotation, toRotation, getZoomTaskInfo());
    }

    public void notifyZoomStateChanged() {
        mMainZoom.notifyZoomStateChange(getZoomTaskInfo());
    }

    /**
     * A repeated focus value is ignored. The state and decor react at once; the shadow change goes
     * through the sync queue.
     */
    @Override
    public void onChildTaskFocusChanged(boolean hasFocus) {
        if (mHasFocus == hasFocus) {
            return;
        }
        mHasFocus = hasFocus;
        mCurrentState.onFocusChanged(mHasFocus);
        mZoomDecorManager.onFocusChanged(mHasFocus);
        mSyncQueue.runInSync(t -> {
            updateShadowsRadius(t);
        });
        LogD.d(TAG, "onChildTaskFocusChanged focus =" + hasFocus);
    }

    /**
     * Both branches move the decor onto the leash of the current top visible child first, so show
     * or hide acts on the decor where that child now is.
     */
    @Override
    public void onChildTaskVisibilityChanged(boolean visible) {
        mChildVisible = visible;
        if (visible) {
            mSyncQueue.runInSync(t -> {
                int leashTaskId = getTopVisibleTaskId();
                mZoomDecorManager.attachToNewParent(mMainZoom.getChildTaskLeash(leashTaskId), t);
                showZoomDecorView(t);
                updateShadowsRadius(t);
            });
        } else {
            mSyncQueue.runInSync(t -> {
                int leashTaskId = getTopVisibleTaskId();
                mZoomDecorManager.attachToNewParent(mMainZoom.getChildTaskLeash(leashTaskId), t);
                hideZoomDecorView(t);
                updateShadowsRadius(t);
            });
        }
        LogD.d(TAG, "onChildTaskVisibilityChanged visible =" + visible);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        mZoomDecorManager.onConfigChanged(configuration);
    }

    /**
     * Only changes with bit 0 or 1 of chang set go on; both reach the display switch helper and
     * the decor. After that, a change without bit 1 and with an unchanged rotation stops.
     * Otherwise the state is told, and bit 1 makes resizeZoomBound apply at once instead of
     * through the sync queue. Example: chang 1 at the same rotation stops after the helpers; chang
     * 2 resizes at once.
     */
    @Override
    public void onDisplayChanged(int chang, Configuration configuration) {
        if (isExiting()) {
            LogD.d(TAG, "onDisplayChanged zoom window is exiting");
            return;
        }
        if ((chang & 3) == 0) {
            LogD.d(TAG, "onDisplayChanged not size change for current display");
            return;
        }

        mZoomDisplaySwitchHelper.onDisplayChanged(chang, configuration);
        mZoomDecorManager.onDisplayConfigChanged(configuration);
        int newRotation =
                ZoomDisplayController.getInstance().getRotation();
        int rc = chang & 2;
        if (rc == 0 && mRotation == newRotation) {
            LogD.d(TAG, "onDisplayChanged rotation has been changed");
            return;
        }
        LogD.d(TAG, "onDisplayChanged chang = " + chang);
        mRotation = newRotation;
        mZoomPhysicalDragManager.stopPhysicsAnimation();
        cancelTransition();
        mCurrentState.onDisplayChanged(chang);
        resizeZoomBound(rc != 0);
        notifyZoomStateChanged();
    }

    /**
     * Any earlier pending check is removed first, so only one visibility check is left, 2000 ms
     * after the last finish.
     */
    @Override
    public void onFixedRotationFinished() {
        LogD.d(TAG, "onFixedRotationFinished");
        mMainExecutor.removeCallbacks(mTimeoutShowZoomSurfaceRunnable);
        mMainExecutor.executeDelayed(mTimeoutShowZoomSurfaceRunnable,
                TIME_DELAY_FOR_SHOW_ZOOM_WINDOW);
    }

    @Override
    public void onFixedRotationStarted(int toRotation) {
        if (isExiting()) {
            LogD.d(TAG, "onFixedRotationStarted zoom window is exiting");
            return;
        }
        LogD.d(TAG, "onFixedRotationStarted newRotation = " + toRotation);
    }

    /**
     * The IME status reaches the pretreatment at once, while the state gets it later. The delay is
     * 500 ms in mini and otherwise a post with no delay. A newer event removes the older pending
     * runnable, so the state sees only the latest values.
     */
    @Override
    public void onImePositionChanged(boolean imeShowing, int imeTop,
            boolean needAnimate) {
        mPretreatment.saveImeStatus(imeShowing);
        mMainExecutor.removeCallbacks(
                mTimeDelayShowImeFormMiniToZoomRunnable);
        mTimeDelayShowImeFormMiniToZoomRunnable =
                () -> notifyImePositionChanged(imeShowing, imeTop, needAnimate);
        mMainExecutor.executeDelayed(mTimeDelayShowImeFormMiniToZoomRunnable,
                mCurrentState.isMiniState() ? TIME_DELAY_FOR_SHOWIME_FORM_MINI_TO_ZOOM : 0);
    }

    public boolean onInputEvent(MotionEvent event, int displayId) {
        return mCurrentState.onInputEvent(event, displayId);
    }

    /**
     * Pairs with onPocketStudioSplitDragAnimationStart: that one hides shadows and this one allows
     * them again.
     */
    public void onPocketStudioSplitDragAnimationEnd() {
        mIsNeedIgnoreShadowRadius = false;
        setReadyForShadowsRadius(true);
    }

    public void onPocketStudioSplitDragAnimationStart() {
        mIsNeedIgnoreShadowRadius = true;
        setReadyForShadowsRadius(false);
    }

    @Override
    public void onRecentHomeClicked() {
        mCurrentState.onRecentHomeClicked();
    }

    /**
     * Skipped while exiting or when the rotation does not change. Rotations 0 and 180 count as
     * portrait. Landscape apps get their new bound written into the caller's wct, which this
     * method does not apply. Tips are hidden, the decor resized to the bound and the snackbar
     * dismissed.
     */
    @Override
    public void onRotateDisplay(int fromRotation, int toRotation,
            WindowContainerTransaction wct) {
        if (isExiting()) {
            LogD.d(TAG, "onRotateDisplay zoom window is exiting");
            return;
        }

        if (fromRotation == toRotation) {
            return;
        }

        if (isWaitForFixRotationEnd()) {
            // refresh the zoom window visibility while the fixed rotation is pending
            updateZoomSurfaceVisibility();
        }
        LogD.d(TAG, "onRotateDisplay fromRotation = " + fromRotation
                + ", toRotation = " + toRotation);
        boolean isPortrait = toRotation == Surface.ROTATION_0
                || toRotation == Surface.ROTATION_180;
        mRotation = toRotation;
        mZoomPhysicalDragManager.stopPhysicsAnimation();
        cancelTransition();
        if (ZoomUtil.isTabletDevice()) {
            notifyZoomRotateChanged(fromRotation, toRotation);
        }
        getUiManager().hideAllTipsView();
        mCurrentState.onRotateDisplay(isPortrait, wct);
        if (mLandScape) {
            resizeZoomBound(wct);
        }
        resizeZoomDecorView();
        notifyZoomStateChanged();
        getUiManager().dismissSnackBar();
    }

    /**
     * forceExit is ignored; the end of the drag only clears the forced hide and refreshes alpha.
     */
    @Override
    public void onSplitDragAnimationEnd(boolean forceExit) {
        if (isExiting()) {
            LogD.d(TAG, "onSplitDragAnimationEnd zoom window is exiting");
            return;
        }
        LogD.d(TAG, "onSplitDragAnimationEnd");
        mInSplitDragToZoom = false;
        updateZoomSurfaceVisibility();
    }

    /**
     * forceHide decides whether the leash goes to alpha 0 during the drag.
     */
    @Override
    public void onSplitDragAnimationStart(boolean forceHide) {
        if (isExiting()) {
            LogD.d(TAG, "onSplitDragAnimationStart zoom window is exiting");
            return;
        }
        LogD.d(TAG, "onSplitDragAnimationStart");
        mInSplitDragToZoom = forceHide;
        updateZoomSurfaceVisibility();
    }

    @Override
    public void onSwitchToMini() {
        switchState(2,
                ZoomParameterHelper.getInstance().getDefaultMiniPositionInfo(isLandScape()),
                201, false);
    }

    /**
     * Replaces the cached task info, whose token later bounds changes use.
     */
    @Override
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        mTaskInfo = taskInfo;
        mRootVisible = taskInfo.isVisible;
        updateTopActivityIfNeed(taskInfo);
        LogD.d(TAG, "onTaskInfoChanged taskInfo =" + taskInfo);
    }

    @Override
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo runningTaskInfo) {
        mUiManager.onTaskMovedToFront(runningTaskInfo);
    }

    /**
     * Type 200 reports the state to the root, and type 202 asks for task change 4 without
     * animation; other types do nothing here.
     */
    public void onTransitionFinish(ZoomAnimationInfo zoomAnimationInfo) {
        int type = zoomAnimationInfo.getType();
        switch (type) {
            case 200:
                notifyZoomStateChanged();
                break;
            case 202:
                requestChangeZoomTask(4, false);
                break;
            default:
                break;

        }
    }

    public void onTransitionStart() {
        mMainZoom.requestAnimationStart();
    }

    /**
     * Order matters. Info, leash and bound are stored before the decor is built on them, and the
     * decor exists before setInitialState, because switchState calls into it. initSurfaceState
     * runs after the state switch, so it reads the new state's scale rect.
     */
    @Override
    public void onZoomEnter(OplusZoomTaskInfo zoomTaskInfo,
            ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        LogD.d(TAG, "onZoomEnter zoomTaskInfo = " + zoomTaskInfo);
        ZoomDCSManager.getInstance().onZoomEnter(zoomTaskInfo.taskId,
                zoomTaskInfo.pkgName, zoomTaskInfo.callPkg);
        initZoomInfo(zoomTaskInfo, taskInfo, leash);
        // onZoomExit clears the receiver, so a later enter registers it again.
        if (mReceiver == null) {
            registerUserChangeBroadcast();
        }
        initZoomDecorView();
        setInitialState(zoomTaskInfo);
        // initZoomInfo has just synced mRotation with the display controller, so chang 1 here
        // usually stops after the display switch helper and decor are told.
        if (zoomTaskInfo.rotation != mRotation) {
            onDisplayChanged(1, mContext.getResources()
                    .getConfiguration());
        }
        if (POCKET_STUDIO_ANIMATION_REASON.equals(zoomTaskInfo.callPkg)) {
            onPocketStudioSplitDragAnimationStart();
            mMainExecutor.executeDelayed(this::logPocketStudioSplitDragEnd,
                    POCKET_STUDIO_ZOOM_DELAY_TIME);
        }
        initSurfaceState(zoomTaskInfo);
        onTaskMovedToFront(taskInfo);
        setZoomLeashShowInEnd();
    }

    /**
     * mReceiver is cleared after unregistering. The receiver is registered in init and again on
     * a later enter.
     */
    @Override
    public void onZoomExit(ActivityManager.RunningTaskInfo taskInfo) {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        getUiManager().hideAllTipsView();
        ZoomDCSManager.getInstance().onZoomExit(taskInfo.taskId);
        // The decor removal goes into the shared transaction, which this method does not apply.
        resetZoomDecorView(mSurfaceTransaction);
    }

    /**
     * Only a change of orientation is acted on; other changes are only logged.
     */
    @Override
    public void onZoomInfoChanged(OplusZoomTaskInfo zoomTaskInfo) {
        if (mLandScape != zoomTaskInfo.landScape) {
            onOrientationChanged(zoomTaskInfo.landScape);
        }
        LogD.d(TAG, "onZoomInfoChanged zoomTaskInfo =" + zoomTaskInfo);
    }

    /**
     * Events 2 and 4 go to the current state. Event 3 restores zoom from the drag snapshot, 5 goes
     * to mini and 6 to super-mini. Events 7 and 8 record the edge and take a fresh snapshot before
     * going to super-mini at that edge.
     */
    @Override
    public void onZoomTaskEvent(int event) {
        switch (event) {
            case 2:
                mCurrentState.onGlobalDragChanged(event);
                break;
            case 3: {
                switchState(1,
                        getZoomPosInfoByDragState(3),
                        201, false);
                break;
            }
            case 4:
                mCurrentState.onGlobalDragChanged(event);
                break;
            case 5: {
                switchState(2,
                        getZoomPosInfoByDragState(5),
                        201, false);
                break;
            }
            case 6: {
                switchState(5,
                        getZoomPosInfoByDragState(6),
                        201, false);
                break;
            }
            case 7: {
                isDragStopRight = true;
                mDragBeforeZoomInfo.copy(getZoomTaskInfo());
                switchState(5,
                        getZoomPosInfoByDragState(7),
                        201, false);
                break;
            }
            case 8: {
                isDragStopRight = false;
                mDragBeforeZoomInfo.copy(getZoomTaskInfo());
                switchState(5,
                        getZoomPosInfoByDragState(8),
                        201, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the exiting guard, clears the forced hide, hides shadows and removes the pending
     * visibility check, so no late alpha change reaches a leaving window.
     */
    public void prepareForZoomExit() {
        mIsExiting = true;
        mInSplitDragToZoom = false;
        setReadyForShadowsRadius(false);
        mMainExecutor.removeCallbacks(mTimeoutShowZoomSurfaceRunnable);
    }

    public void pretreatMentEvent(MotionEvent motionEvent) {
        mPretreatment.handleEvent(motionEvent);
    }

    public void removeControlButtonIfInSimpleModeIfNeed() {
        mZoomDecorManager.removeControlButtonIfNeed();
    }

    /**
     * Type 1 goes to mini and type 2 to zoom; both ignore needAnim and skipTaskChange. Types 3 and
     * 4 go to full, 5 to float and 6 to exit. Other types are ignored.
     */
    @Override
    public void requestChangeZoomStateFromOutside(int zoomTaskType, boolean needAnim,
            boolean skipTaskChange) {
        if (isExiting()) {
            LogD.w(TAG, "requestChangeZoomStateFromOutside current zoom is exiting");
            return;
        }
        switch (zoomTaskType) {
            case 1:
                switchState(2, null, 201, false);
                break;

            case 2:
                switchState(1, null, 201, false);
                break;

            case 3:
                // fall-through
            case 4:
                requestFullZoomFromOutside(needAnim, skipTaskChange);
                break;

            case 5:
                requestFloatZoomFromOutside(needAnim, skipTaskChange);
                break;

            case 6:
                requestExitZoomFromOutside(needAnim, skipTaskChange);
                break;
            default:
                break;
        }

    }

    /**
     * Passes the layer code with the root task token; the root decides what the code means.
     */
    public void requestChangeZoomTask(int layer, boolean needAnim) {
        mMainZoom.requestChangeZoomTask(mTaskInfo.token, layer, needAnim);
    }

    /**
     * Only asks for focus when this window does not already have it.
     */
    public void requestGainFocus() {
        if (!hasFocus()) {
            ZoomUtil.requestGainFocus(mTaskInfo.taskId);
            LogD.d(TAG, "requestGainFocus taskId = " + mTaskInfo.taskId);
        }
    }

    /**
     * Recomputes the bound from orientation and whether the current rotation gives a portrait
     * screen. With needUpdate the bounds go straight to the window organizer, the transit is reset
     * to -1 and the surface is applied through the shared transaction. Otherwise the bounds and
     * surface wait in the sync queue. A RemoteException is only logged; the surface is still
     * updated.
     */
    public void resizeZoomBound(boolean needUpdate) {
        WindowContainerTransaction wct = new WindowContainerTransaction();
        boolean isPortScreen = ZoomParameterHelper.getInstance().isPortScreen(mRotation);
        Rect boundRect = ZoomParameterHelper
                .getInstance().getDefaultZoomBound(mLandScape, isPortScreen);
        if (mLandScape) {
            mCurrentBound.set(new Rect(boundRect.left, boundRect.top, boundRect.right,
                    boundRect.bottom + getHalfBarHeight()));
        } else {
            mCurrentBound.set(boundRect);
        }
        wct.setBounds(mTaskInfo.token, mCurrentBound);
        if (needUpdate) {
            try {
                ActivityTaskManager.getService()
                        .getWindowOrganizerController()
                        .applyTransaction(wct);
            } catch (RemoteException e) {
                LogD.e(TAG, "resizeZoomBound error  " + e.getMessage());
            }
            mCurrentState.mTransit = -1;
            updateSurface(mSurfaceTransaction);
            mSurfaceTransaction.apply();
            resizeZoomDecorView();
        } else {
            mSyncQueue.queue(wct);
            mSyncQueue.runInSync(t -> {
                updateSurface(t);
                resizeZoomDecorView();
            });
        }
    }

    public void resizeZoomDecorView() {
        mZoomDecorManager.resizeZoomDecorView(mCurrentBound);
    }

    public void resizeZoomDecorViewHeight(int y) {
        mZoomDecorManager.resizeZoomDecorViewHeight(y);
    }

    /**
     * Copies into the existing rect, so references from getCurrentBound stay current.
     */
    public void setCurrentBound(Rect currentBound) {
        mCurrentBound.set(currentBound);
    }

    public void setInputToken(IBinder inputToken) {
        mMainZoom.setInputToken(mTaskInfo.token, inputToken);
    }

    /**
     * The shadow update runs in sync, after any window-container change already queued.
     */
    public void setReadyForShadowsRadius(boolean ready) {
        mReadyShowShadows = ready;
        mSyncQueue.runInSync(t -> {
            updateShadowsRadius(t);
        });
        LogD.d(TAG, "setReadyForShadowsRadius ready = " + ready);
    }

    /**
     * Same as shouldHideZoomWindow(info) with a null info: only a pending fixed rotation or a
     * split drag hides the window.
     */
    public boolean shouldHideZoomWindow() {
        return isWaitForFixRotationEnd() || mInSplitDragToZoom;
    }

    public void showZoomDecorView(SurfaceControl.Transaction transaction) {
        mZoomDecorManager.showZoomDecorView(transaction);
    }

    @Override
    public boolean startRemoteTransition(
            int zoomTaskType, RemoteAnimationTarget[] targets,
            ZoomTransitionController.FinishCallback callback) {
        return mTransitionManager.startRemoteTransition(
                zoomTaskType, targets, mLeash, getCurrentBound(), callback);
    }

    /**
     * Uses the root leash and the live unscaled bound of the current session.
     */
    public void startTransition(ZoomAnimationInfo animationInfo) {
        mTransitionManager.startTransition(animationInfo, mLeash, getCurrentBound());
    }

    public String stateToString(int stateId) {
        switch (stateId) {
            case 0:
                return "IDLE";
            case 1:
                return "ZOOM";
            case 2:
                return "MINI";
            case 3:
                return "FLOAT";
            case 4:
                return "SCALE";
            case 5:
                return "SUPER_MINI";
            default:
                return "ERROR";
        }
    }

    /**
     * Switching to the current state id does nothing: no transition and no notification. The old
     * state exits before the new one enters. Mini-type states get "previous was zoom" as their
     * animation flag instead of needAnim; example: zoom to mini animates even when needAnim is
     * false. mCurrentState is replaced before startTransition, so the animation info comes from
     * the new state.
     */
    public void switchState(int zoomTaskStateId, ZoomPositionInfo zoomPosInfo,
            int transit, boolean needAnim) {
        LogD.d(TAG, "switchState next state = " + stateToString(zoomTaskStateId)
                + ", transit = " + ZoomAnimationUtils.transitToString(transit) + ", position = "
                + zoomPosInfo);
        if (mCurrentState.getStateId() == zoomTaskStateId) {
            return;
        }
        ZoomBaseState state = mZoomStateList.get(zoomTaskStateId);

        mCurrentState.onExit(state);
        state.onEnter(mCurrentState, zoomPosInfo, transit,
                state.isMiniState() ? mCurrentState.isZoomState() : needAnim);
        mCurrentState = state;

        startTransition(getZoomWindowAnimInfo());

        // notify the root task of the new zoom state
        OplusZoomTaskInfo zoomTaskInfo = getZoomTaskInfo();
        // For transit 202 the report carries launchFrom 8.
        if (transit == 202) {
            zoomTaskInfo.launchFrom = 8;
        }
        mMainZoom.notifyZoomStateChange(zoomTaskInfo);
        mZoomDecorManager.onZoomStateChanged();
        // Static copy of the state id for other zoom code.
        ZoomUtil.sZoomTaskState = zoomTaskStateId;
    }

    /**
     * Applies the crop for the given bounds at once, then passes the transaction to the window
     * manager sync together with the decor view. The decor view must exist.
     */
    public void updateSurfaceBounds(Rect bounds) {
        if (mLeash == null || !mLeash.isValid() || mZoomDecorManager.getDecorView() == null) {
            LogD.e(TAG, "mLeash is null or invalid or mDecorView donot initialize.");
            return;
        }

        mSurfaceTransaction.setWindowCrop(mLeash,
                bounds.width(), bounds.height()
                        - mCurrentState.getCropY()).setCornerRadius(mLeash,
                ZoomParameterHelper.getInstance().getZoomCornerRadius()).apply();

        OplusWindowManager.syncSurfaceTransaction(mSurfaceTransaction,
                mLeash, mZoomDecorManager.getDecorView());

    }

    /**
     * Writes scale and position into the shared transaction and syncs it with the decor view; it
     * needs both a valid leash and a decor view.
     */
    public void updateSurfacePosition() {
        if (mLeash == null || !mLeash.isValid() || mZoomDecorManager.getDecorView() == null) {
            LogD.e(TAG, "mLeash is null or invalid or mDecorView donot initialize.");
            return;
        }
        updateSurfacePosition(mSurfaceTransaction);

        OplusWindowManager.syncSurfaceTransaction(mSurfaceTransaction,
                mLeash, mZoomDecorManager.getDecorView());
    }

    @Override
    public boolean startTransition(SurfaceControl.Transaction transition,
            SurfaceControl taskLeash, Transitions.TransitionFinishCallback callback) {
        LogD.d(TAG, "startTransition taskLeash = " + taskLeash);
        return mTransitionManager.startTransition(
                transition, taskLeash, mLeash, callback);
    }

    /**
     * Writes scale and position and records the top-left without applying; the caller applies.
     */
    public void updateSurfacePosition(SurfaceControl.Transaction t) {
        if (mLeash == null || !mLeash.isValid()) {
            return;
        }
        t.setScale(mLeash, getCurrentScale(), getCurrentScale())
                .setPosition(mLeash, getCurrentScaleRect().left,
                        getCurrentScaleRect().top);
        setCurrentPosition(new Point(getCurrentScaleRect().left,
                getCurrentScaleRect().top));
    }

    /**
     * Applies alpha 0 or 1 at once and tells the transition manager, so transitions keep the same
     * forced hide.
     */
    public void updateZoomSurfaceVisibility() {
        if (mLeash == null || !mLeash.isValid()) {
            LogD.d(TAG, "updateZoomSurfaceVisibility surface is invalid");
            return;
        }
        LogD.d(TAG, "updateZoomSurfaceVisibility forceHide = " + shouldHideZoomWindow());
        if (shouldHideZoomWindow()) {
            mSurfaceTransaction.setAlpha(mLeash, 0);
            mSurfaceTransaction.apply();
            mTransitionManager.setForceHideZoomWindow(true);
        } else {
            mSurfaceTransaction.setAlpha(mLeash, 1);
            mSurfaceTransaction.apply();
            mTransitionManager.setForceHideZoomWindow(false);
        }
    }

    /**
     * Same bound calculation as resizeZoomBound(boolean), but it only writes into the caller's wct
     * and leaves the surface and decor alone.
     */
    public void resizeZoomBound(WindowContainerTransaction wct) {
        boolean isPortScreen =
                ZoomParameterHelper.getInstance().isPortScreen(mRotation);
        Rect boundRect =
                ZoomParameterHelper.getInstance().getDefaultZoomBound(mLandScape, isPortScreen);
        if (mLandScape) {
            mCurrentBound.set(new Rect(boundRect.left, boundRect.top, boundRect.right,
                    boundRect.bottom + getHalfBarHeight()));
        } else {
            mCurrentBound.set(boundRect);
        }
        wct.setBounds(mTaskInfo.token, mCurrentBound);
    }

    /**
     * Same report as notifyZoomStateChanged(), with the reason stored under KEY_REASON in the
     * extension bundle.
     */
    public void notifyZoomStateChanged(int reason) {
        OplusZoomTaskInfo zoomTaskInfo = getZoomTaskInfo();
        zoomTaskInfo.extension.putInt(KEY_REASON, reason);
        mMainZoom.notifyZoomStateChange(zoomTaskInfo);
    }

    /**
     * A pending fixed rotation or a split drag always hides the window. Otherwise only launches
     * from the caller constants GAME_CENTER_PKG and SMART_SIDE_BAR_PKG hide it, and only when
     * launchFrom is not 16. A null info falls through to false.
     */
    public boolean shouldHideZoomWindow(OplusZoomTaskInfo info) {
        if (isWaitForFixRotationEnd() || mInSplitDragToZoom) {
            return true;
        }

        if (info != null && (GAME_CENTER_PKG.equals(info.callPkg)
                || SMART_SIDE_BAR_PKG.equals(info.callPkg))) {
            return info.launchFrom != 16;
        }

        return false;
    }
}
