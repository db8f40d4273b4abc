/*
 * Provides shared helpers for a zoom-window mode in the window-manager shell: dp/px conversion,
 * device-feature checks, thread boosts, haptics, and the surface-transaction setup for zoom
 * transitions. setupZoomStartState walks a transition's changes to prepare its start and finish
 * transactions. handleRecentEnterZoom sends entry from recents either to handleRecentToZoomAnim or
 * to the flexible path. Both paths record leashes (and, for flexible, a copied bundle) in static
 * fields through updateCurrentLeash or setEnterFlexibleFreeformLeashInfo. updateFinishTransition
 * later reads those fields to fix up the finish transaction of an open transition merged into
 * recents, so the recording call must come before it.
 */
package com.oplus.zoom.common;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.window.TransitionInfo;
import android.window.WindowOrganizer;

import com.android.systemui.shared.system.k_2;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.WMShellBooster;
import com.android.wm.shell.common.SchedUtil;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.android.wm.shell.transition.Transitions;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;
import com.oplus.osense.OsenseResClient;
import com.oplus.osense.info.OsenseSaRequest;
import com.oplus.transition.ShellContinuousTransitionUtils;
import com.oplus.zoomwindow.OplusZoomTaskInfo;

import java.util.ArrayList;
import java.util.Locale;

public final class ZoomUtil {
    private static final String TAG = "ZoomUtil";
    /**
     * Read once when the class loads, so changing the property takes effect only in a new process.
     */
    public static final boolean TEST = SystemProperties.getBoolean("persist.sys.zoom_test", false);

    private static final String FOLD_FEATURE = "oplus.hardware.type.fold";
    private static final String TABLET_FEATURE = "oplus.hardware.type.tablet";
    private static final String FEATURE_LMVIBRATOR_SUPPORT = "oplus.software.vibrator_lmvibrator";
    private static final String FEATURE_FOLD_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled";
    public static final String FOLD_MODE = "oplus_system_folding_mode";
    public static final String FOLD_OPEN_MODE = "1";
    /**
     * Passed as the timeout argument of the request built in zoomOrms.
     */
    private static final int ORMS_TIMEOUT = 500;
    /**
     * Waveform timings in milliseconds: no delay, then 50 ms on; used with repeat index -1, so it
     * plays once.
     */
    private static final long[] VIBRATER_ONCE = new long[]{ 0, 50 };
    /**
     * Added before truncating to int, which rounds positive results half-up: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px.
     */
    private static final float DIFF_DP_VALUE = 0.5f;
    /**
     * Created lazily and cached by zoomOrms; stays null while the lookup keeps failing.
     */
    private static OsenseResClient sOsenseClient = null;
    /**
     * Fallback layer for the task leash in handleRecentToFlexibleAnim when the bundle carries no
     * positive topTaskLayer.
     */
    private static final int RECENT_TASK_ANIM_LAYER = 100;
    /**
     * Float division, so the value is about 1.667 rather than the integer 1.
     */
    public static final float ZOOM_LANDSCAPE_APP_RATIO = 5 / 3f; // 5 : 3
    public static final float ZOOM_SCALE_FOR_PORTRAIT_DEFAULT = 0.667f;
    public static final float ZOOM_SCALE_FOR_LANDSCAPE_DEFAULT = 0.600f;
    public static final float ZOOM_LANDSCAPE_RATIO = 29 / 20f; // 29 : 20
    public static final int ZOOM_CORNER_RADIUS_PORTRAIT = 22;
    public static final int TRANSIT_ZOOM_CLOSE = 101;
    public static final int ENTER_ZOOM_ALPHA_DURATION = 400;

    /**
     * Public mutable state shared across callers; setupZoomRotationStartState reads sIsZoomLandApp
     * and sZoomTaskState to choose default geometry.
     */
    public static OplusZoomTaskInfo sCurrentZoomTaskInfo = null;
    public static boolean sIsZoomLandApp = false;
    public static int sZoomTaskState = 0;
    public static final int MINI_ZOOM_LEFT_TOP = 1;
    public static final int MINI_ZOOM_LEFT_BOTTOM = 2;
    public static final int MINI_ZOOM_RIGHT_TOP = 3;
    public static final int MINI_ZOOM_RIGHT_BOTTOM = 4;

    /**
     * The static surfaces and bundle are written by updateCurrentLeash and
     * setEnterFlexibleFreeformLeashInfo and read by updateFinishTransition, so whichever path last
     * entered zoom from recents decides how the finish transaction is fixed up.
     */
    private static SurfaceControl mZoomSurface;
    private static SurfaceControl mZoomRootSurface;
    private static SurfaceControl mZoomSnapshotSurface;
    /**
     * Holds a deep copy of the flexible bundle plus endRect and windowCrop; a null value makes
     * updateFinishTransition take the non-flexible reparent branch.
     */
    private static Bundle mFlexibleBundle;
    /**
     * One interpolator instance is shared by every snapshot alpha animation.
     */
    private static final ZoomUtil.COUIEaseInterpolator mEnterZoomAlphaInterpolator  = new ZoomUtil.COUIEaseInterpolator();
    /**
     * Both offsets come from integer properties and are widened to float; they default to 0.
     */
    private static final float FLEXIBLE_SHADOW_OFFSET_X = SystemProperties.getInt("persist.flexible.shadows.offsetX", 0);
    private static final float FLEXIBLE_SHADOW_OFFSET_Y = SystemProperties.getInt("persist.flexible.shadows.offsetY", 0);
    /**
     * The property is a percentage, so the default 22 becomes a spot alpha of 0.22.
     */
    private static final float FLEXIBLE_SHADOW_SPOT_ALPHA = SystemProperties.getInt("persist.flexible.shadows.spotAlpha", 22) / 100f;
    public static float getFlexibleShadowOffsetX() {
        return FLEXIBLE_SHADOW_OFFSET_X;
    }
    public static float getFlexibleShadowOffsetY() {
        return FLEXIBLE_SHADOW_OFFSET_Y;
    }
    public static float getFlexibleShadowSpotAlpha() {
        return FLEXIBLE_SHADOW_SPOT_ALPHA;
    }

    /**
     * Uses the context's display density; same rounding as the density overload.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + DIFF_DP_VALUE);
    }

    public static int dip2px(float density, float dpValue) {
        return (int) (density * dpValue + DIFF_DP_VALUE);
    }

    /**
     * Truncates toward zero without the half rounding of dip2px: 55 px at density 2.75 gives 20,
     * and 54 px gives 19. A zero density returns 0 instead of dividing by it.
     */
    public static int px2dip(float density, float pxValue) {
        if (density == 0) {
            return 0;
        }
        return (int) (pxValue / density);
    }

    public static boolean isFlipDevice() {
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED);
    }

    public static boolean isFoldDevice() {
        return OplusFeatureConfigManager.getInstance().hasFeature(FOLD_FEATURE);
    }

    /**
     * Returns true only when the global setting string equals "1"; an unset setting reads as null
     * and gives false.
     */
    public static boolean isFoldOpenMode(Context context) {
        return TextUtils.equals(FOLD_OPEN_MODE, Settings.Global.getString(context.getContentResolver(), FOLD_MODE));
    }

    /**
     * Based on the default locale, not on any view's configured direction.
     */
    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTabletDevice() {
        return OplusFeatureConfigManager.getInstance().hasFeature(TABLET_FEATURE);
    }

    /**
     * Boosts the calling thread's own id, so it must be called from the thread that should be
     * boosted.
     */
    public static void setAnimationThreadUx(boolean value) {
        LogD.d(TAG, "setAnimationThreadUx value:" + value);
        WMShellBooster.setUx(value, Process.myTid());
    }

    /**
     * The render thread id is looked up for this process; 0 means the lookup failed, and then no
     * boost or scheduler change is made.
     */
    public static void setRenderThreadUx(boolean value) {
        int tid = ReflectionHelper.OplusActivityManager_getRenderThreadTid(Process.myPid());
        if (tid == 0) {
            LogD.e(TAG, "setRenderThreadUx fail!");
            return;
        }
        LogD.d(TAG, "setRenderThreadUx value:" + value);
        WMShellBooster.setUx(value, tid);
        SchedUtil.optimizeRenderThread(value);
    }

    /**
     * Any failure is only printed, so the caller cannot tell whether focus moved.
     */
    public static void requestGainFocus(int taskId) {
        try {
            ActivityTaskManager.getService().setFocusedTask(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the zoom task leash for a zoom change whose rotation differs between start and end,
     * using default position info for the end orientation.
     */
    public static void setupZoomRotationStartState(TransitionInfo.Change change, WindowOrganizer wm,
            SurfaceControl.Transaction startT) {
        // End rotations 0 and 180 count as portrait; 90 and 270 as landscape.
        boolean isPort = (change.getEndRotation() == Surface.ROTATION_0
                || change.getEndRotation() == Surface.ROTATION_180);
        // The zoom task surface is looked up by the change's parent task id, not by its own id.
        int taskId = change.getTaskInfo().getParentTaskId();
        ShellTaskOrganizer to = (ShellTaskOrganizer) wm;
        SurfaceControl zoomTaskLeash = to.getZoomTaskSurface(taskId);

        ZoomPositionInfo zoomPositionInfo = null;
        // state 2 is the mini zoom state
        if (ZoomUtil.sZoomTaskState != 2) {
            zoomPositionInfo = ZoomParameterHelper.getInstance().getDefaultZoomPositionInfo(ZoomUtil.sIsZoomLandApp, isPort);
        } else {
            zoomPositionInfo = ZoomParameterHelper.getInstance().getDefaultMiniPositionInfo(ZoomUtil.sIsZoomLandApp, isPort);
        }
        Rect zoomBound = ZoomParameterHelper.getInstance().getDefaultZoomBound(ZoomUtil.sIsZoomLandApp, isPort);
        float scale = zoomPositionInfo.getScale();
        Rect scaleofrect = zoomPositionInfo.getScaleRect();

        // Without a valid zoom task leash only the change's leash is moved to the anchor;
        // otherwise the zoom leash gets scale, full alpha, position, crop and corner radius in the
        // start transaction.
        if (zoomTaskLeash == null || !zoomTaskLeash.isValid()) {
            int anchorX = scaleofrect.left;
            int anchorY = scaleofrect.top;
            startT.setPosition(change.getLeash(), anchorX, anchorY);
        } else {
            // The crop uses the unscaled default bound size because it is in the leash's own
            // coordinates, which the scale set below then shrinks.
            int windowW = zoomBound.width();
            int windowH = zoomBound.height();
            int anchorX = scaleofrect.left;
            int anchorY = scaleofrect.top;
            startT.setScale(zoomTaskLeash, scale, scale);
            startT.setAlpha(zoomTaskLeash, 1.0f);
            startT.setPosition(zoomTaskLeash, anchorX, anchorY);
            startT.setWindowCrop(zoomTaskLeash, windowW, windowH);
            startT.setCornerRadius(zoomTaskLeash, ZoomParameterHelper.getInstance().getZoomCornerRadius());
            startT.show(zoomTaskLeash);
        }
    }

    /**
     * Prepares start and finish transactions for the zoom-related changes of a transition before
     * any animation runs.
     */
    public static void setupZoomStartState(TransitionInfo info, SurfaceControl.Transaction startT, SurfaceControl.Transaction finishT, WindowOrganizer wm) {
        // Decides, for independent opening changes, whether they start hidden and whether plain
        // CHANGE modes are shown.
        boolean isPlayOpenAnim = TransitionUtil.isOpeningType(info.getType());

        // Walks the changes from the index returned by k_2.a(info, 1) down to 0.
        for (int i = k_2.a(info, 1); i >= 0; --i) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            if (change.hasFlags(65794)) {
                // ignore the animated changes.
                continue;
            }
            final SurfaceControl leash = change.getLeash();
            final int mode = info.getChanges().get(i).getMode();

            // A to-front change whose size differs between start and end is cropped to the default
            // zoom bound for the current screen rotation.
            if (mode == TRANSIT_TO_FRONT) {
            Rect begin = change.getStartAbsBounds();
            Rect endzz = change.getEndAbsBounds();
            if (begin.height() != endzz.height() || begin.width() != endzz.width()) {
                int mRotation = ZoomParameterHelper.getInstance().getRotation();
                boolean mIsPort = ZoomParameterHelper.getInstance().isPortScreen(mRotation);
                Rect zoomBound = ZoomParameterHelper.getInstance()
                    .getDefaultZoomBound(ZoomUtil.sIsZoomLandApp, mIsPort);
                int windowW = zoomBound.width();
                int windowH = zoomBound.height();
                startT.setWindowCrop(leash, windowW, windowH);
            }
            }
            // Dependent changes get their own handling here and then skip the general handling
            // below through the continue.
            if (!TransitionInfo.isIndependent(change, info)) {
                // windowing mode 100 is the zoom windowing mode
                if (change.getTaskInfo() != null && change.getTaskInfo().getWindowingMode() == 100) {
                    if (change.getTaskInfo() != null && change.getTaskInfo().getWindowingMode() == 100) {
                        // A zoom-mode CHANGE is moved under its parent's zoom task surface; a
                        // rotation also resets the zoom geometry for the new orientation.
                        if (mode == TRANSIT_CHANGE) {
                            int taskId = change.getTaskInfo().getParentTaskId();
                            ShellTaskOrganizer to = (ShellTaskOrganizer) wm;
                            SurfaceControl zoomTaskLeash = to.getZoomTaskSurface(taskId);
                            startT.reparent(leash, zoomTaskLeash);
                            startT.show(leash);

                            if (change.getStartRotation() != change.getEndRotation()) {
                                setupZoomRotationStartState(change, wm, startT);
                            }
                        } else if (mode == TRANSIT_TO_FRONT) {
                            // Resets any leftover transform so the leash sits at its end offset
                            // inside its parent at full opacity.
                            startT.show(leash);
                            startT.setMatrix(leash, 1, 0, 0, 1);
                            startT.setAlpha(leash, 1);
                            startT.setPosition(leash, change.getEndRelOffset().x, change.getEndRelOffset().y);
                        }
                    }
                } else if (mode == TRANSIT_OPEN || mode == TRANSIT_CHANGE || mode == TRANSIT_TO_FRONT) {
                    startT.show(leash);
                    startT.setMatrix(leash, 1, 0, 0, 1);
                    startT.setAlpha(leash, 1);
                    startT.setPosition(leash, change.getEndRelOffset().x, change.getEndRelOffset().y);
                }
                continue;
            }
            // An independent opening or to-front change is reset to identity and stays shown after
            // the finish transaction is applied.
            if (mode == TRANSIT_OPEN || mode == TRANSIT_TO_FRONT) {
                startT.show(leash);
                startT.setMatrix(leash, 1, 0, 0, 1);
                // Start fully transparent for opening transitions unless flag 8 is set
                boolean shouldHideFromStart = isPlayOpenAnim &&
                        (change.getFlags() & 8) == 0;
                if (shouldHideFromStart) {
                    startT.setAlpha(leash, 0);
                }
                finishT.show(leash);
            } else if (mode == TRANSIT_CLOSE || mode == TRANSIT_TO_BACK) {
                // Hide closing changes once the transition finishes.
                finishT.hide(leash);
            } else if (isPlayOpenAnim && mode == TRANSIT_CHANGE) {
                startT.show(leash);
            }
        }
    }

    /**
     * Records the leashes for the non-flexible path and drops any flexible bundle, so a later
     * updateFinishTransition only reparents.
     */
    public static void updateCurrentLeash(SurfaceControl curLeash, SurfaceControl rootLeash) {
        mZoomSurface = curLeash;
        mZoomRootSurface = rootLeash;
        mFlexibleBundle = null;
    }

    /**
     * Fixes up the zoom leashes in the finish transaction of an open transition merged into recents.
     */
    public static void updateFinishTransition(Transitions.TransitionHandler handler,
            SurfaceControl.Transaction finishT, TransitionInfo info) {
        // Does nothing unless the adaptive smooth transition flag is on.
        if (!ShellContinuousTransitionUtils.ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION) return;
        // Have't getting current leash ready,do nothing
        if (mZoomSurface == null || !mZoomSurface.isValid()
                || mZoomRootSurface == null || !mZoomRootSurface.isValid()
                || info == null || info.getType() != TRANSIT_OPEN
                || finishT == null || !(handler instanceof RecentsTransitionHandler)) {
            return;
        }
        // Only handle the gesture trigger flexibleTask opened case(type is OPEN)
        if (!info.getChanges().stream().anyMatch(change -> {
            if (change.getLeash().getLayerId() == mZoomSurface.getLayerId()
                    || (change.getTaskInfo() != null
                    && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME)) {
                return true;
            }
            return false;
        })) {
            return;
        }

        // Flexibility is read from the bundle copy saved by setEnterFlexibleFreeformLeashInfo, not
        // from the live bundle, which handleRecentEnterZoom clears.
        final BaseBundle bundle = mFlexibleBundle;
        final boolean isFlexible = bundle != null ? bundle.getBoolean("isFlexibleTask", false) : false;
        TransitionLog.always("updateFinishTransition isFlexible:" + isFlexible);
        for (TransitionInfo.Change chg : info.getChanges()) {
            if ((chg.getMode() == TRANSIT_OPEN || chg.getMode() == TRANSIT_TO_FRONT)
                    && chg.getLeash().getLayerId() == mZoomSurface.getLayerId()) {
                if (isFlexible) {
                    // On a landscape small screen the flexible animation would bail out anyway, so
                    // the surface is hidden and the snapshot removed directly.
                    if (isLandSmallScreen()) {
                        if (mZoomSurface != null && mZoomSurface.isValid()) {
                            LogD.d(TAG, "open anim merge to recent and into flexible when land small screen, will hide " + mZoomSurface);
                            finishT.hide(mZoomSurface);
                        }
                        if (mZoomSnapshotSurface != null && mZoomSnapshotSurface.isValid()) {
                            LogD.d(TAG, "open anim merge to recent and into flexible when land small screen, will remove " + mZoomSnapshotSurface);
                            finishT.remove(mZoomSnapshotSurface);
                        }
                    } else {
                        // Rebuilds the flexible geometry in the finish transaction from the saved
                        // endRect and windowCrop, with the recorded root leash as the new parent.
                        handleRecentToFlexibleAnim(mZoomRootSurface, mZoomSnapshotSurface, mZoomSurface, finishT, mFlexibleBundle.getParcelable("endRect", Rect.class),
                                mFlexibleBundle.getParcelable("windowCrop", Rect.class), mFlexibleBundle);
                    }
                } else {
                    // Non-flexible entry only needs the zoom surface moved under the root leash
                    // when the transition finishes.
                    finishT.reparent(mZoomSurface, mZoomRootSurface);
                }

                TransitionLog.always("current leash was entering zoom mode, so reparent current leash to zoomRootTask, id= #"
                        + info.getDebugId() + " change= " + chg);
            } else if (((chg.getMode() == TRANSIT_CLOSE || chg.getMode() == TRANSIT_TO_BACK)
                    && chg.getTaskInfo() != null
                    && chg.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME)) {
                if (chg.getLeash() != null && chg.getLeash().isValid()) {
                    // show the launcher
                    finishT.show(chg.getLeash());
                }
                TransitionLog.always("current leash was entering zoom mode, so show Launcher id= #"
                        + info.getDebugId() + " change= " + chg);
            }
        }
    }

    public static void zoomOrms() {
        // Retries the client lookup on each call until it succeeds; while it returns null no
        // request is sent.
        if (sOsenseClient != null || (sOsenseClient = OsenseResClient.get(ZoomUtil.class)) != null) {
            OsenseSaRequest requester = new OsenseSaRequest("", "OSENSE_ACTION_LAUNCH", ORMS_TIMEOUT);
            sOsenseClient.osenseSetSceneAction(requester);
        }
    }

    /**
     * Plays one haptic tick unless haptic feedback is off for the current user; an unset setting
     * reads as 0 and also skips vibration. Any exception is only printed.
     */
    public static void performHapticFeedback(Context ctx, int effectId, boolean async) {
        try {
            if (Settings.System.getIntForUser(ctx.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0, UserHandle.USER_CURRENT) == 0) {
                return;
            }
            if (OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_LMVIBRATOR_SUPPORT)) {
                // With the linear-motor feature the effectId and async flag choose the waveform;
                // the fallback ignores both and plays the fixed single pulse.
                LinearmotorVibrator v = (LinearmotorVibrator) ctx.getSystemService("linearmotor");
                WaveformEffect linearEffect = new WaveformEffect.Builder().setEffectType(effectId).setAsynchronous(async).build();
                LogD.d(TAG, "LinearmotorVibrator vibrator : " + v + " , effect : " + linearEffect);
                if (v != null && linearEffect != null) {
                    v.vibrate(linearEffect);
                }
            } else {
                Vibrator v = ctx.getSystemService(Vibrator.class);
                VibrationEffect effect = VibrationEffect.createWaveform(VIBRATER_ONCE, -1);
                v.vibrate(effect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSupportPocketStudio() {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pocketstudio.support");
    }

    /**
     * Acts only for an open animation with non-null transaction, transitions and bundle, and
     * returns false on every path. The flexible path saves a deep copy of the bundle before
     * animating, so clearing the caller's bundle afterwards does not affect
     * updateFinishTransition.
     */
    public static boolean handleRecentEnterZoom(boolean isOpenAnim, SurfaceControl.Transaction t, Transitions transitions,
            final Bundle bundle, SurfaceControl leash, SurfaceControl snapshotLeash,
            SurfaceControl windowContainerLeash, Rect endBounds, Rect toBoundsWithBorder) {
        if (isOpenAnim && t != null && transitions != null && bundle != null) {
            LogD.i(TAG, "FinishZoom enterZoomFromRecent");
            if (bundle.getBoolean("isFlexibleTask", false)) {
                setEnterFlexibleFreeformLeashInfo(leash, snapshotLeash, windowContainerLeash, endBounds, toBoundsWithBorder, bundle);
                // The flexible setup goes into the finish transaction of the merged transition
                // that carries the flexible task, when there is one.
                ZoomUtil.handleRecentToFlexibleAnim(leash, snapshotLeash, windowContainerLeash, getZoomTransaction(t, transitions, bundle), endBounds, toBoundsWithBorder, bundle);
            } else {
                updateCurrentLeash(windowContainerLeash, leash);
                ZoomUtil.handleRecentToZoomAnim(leash, windowContainerLeash, t, endBounds, toBoundsWithBorder, bundle);
            }
            bundle.clear();
        }
        return false;
    }

    /**
     * Scales the root leash uniformly by ZoomScale, moves it to the top-left of endBounds, and
     * reparents sc under it with an identity transform. For example, ZoomScale 0.667 with
     * endBounds at (100, 200) shows 1080 px of content about 720 px wide at (100, 200). A missing
     * ZoomScale reads as 0.
     */
    public static void handleRecentToZoomAnim(SurfaceControl zoomRootLeash, SurfaceControl sc, SurfaceControl.Transaction t,
                                              Rect endBounds, Rect toBoundsWithBorder, Bundle b) {
        if (!(sc == null || !sc.isValid() || zoomRootLeash == null || !zoomRootLeash.isValid() || endBounds == null || b == null)) {
            final float scaleRatio = b.getFloat("ZoomScale");
            final boolean hideWindow = b.getBoolean("hideWindow");
            final int windowCornerRadius = b.getInt("zoomRadius");
            t.setMatrix(zoomRootLeash, scaleRatio, 0f, 0f, scaleRatio);
            t.setPosition(zoomRootLeash, endBounds.left, endBounds.top);
            t.setCrop(zoomRootLeash, toBoundsWithBorder);
            t.setCornerRadius(zoomRootLeash, windowCornerRadius);
            t.reparent(sc, zoomRootLeash);
            // the leash is new, always reset the transformation.
            t.setMatrix(sc, 1, 0, 0, 1);
            t.setPosition(sc, 0, 0);
            t.show(zoomRootLeash);
            t.show(sc);
            // hideWindow keeps the root leash at alpha 0 so it is placed but not yet visible.
            if (hideWindow) {
                t.setAlpha(zoomRootLeash, 0);
            } else {
                t.setAlpha(zoomRootLeash, 1);
            }
        }
    }

    private static boolean isValidEnterMiniFlexibleArgs(SurfaceControl launchingContainer,
                                                        SurfaceControl task,
                                                        Rect zoomBounds, Rect toBoundsWithBorder, Bundle b) {
        // Requires valid task and container surfaces plus non-null bounds, crop and bundle.
        if (task == null || !task.isValid() || launchingContainer == null || !launchingContainer.isValid()
                || toBoundsWithBorder == null || zoomBounds == null || b == null) {
            return false;
        }
        return true;
    }

    /**
     * Places the task leash at its flexible end bounds under the root leash. On a landscape small
     * screen or with bad arguments it only removes the snapshot so it is not left on screen.
     */
    public static void handleRecentToFlexibleAnim(SurfaceControl zoomRootLeash, SurfaceControl snapshotLeash,
            SurfaceControl sc, SurfaceControl.Transaction t, Rect endBounds, Rect toBoundsWithBorder, Bundle b) {
        if (isLandSmallScreen()
                || !isValidEnterMiniFlexibleArgs(zoomRootLeash, sc, endBounds, toBoundsWithBorder, b)) {
            if (snapshotLeash != null && snapshotLeash.isValid()) {
                t.remove(snapshotLeash);
            }
            return;
        }

        final float taskScale = b.getFloat("flexibleScale");
        final float snapshotScale = b.getFloat("flexibleSnapshotScale");
        final int windowCornerRadius = b.getInt("flexibleRadius");
        final int flexibleShadowsRadius = b.getInt("flexibleShadows");
        final boolean isAlphaFloatAnim = b.getBoolean("isAlphaFloatAnim");
        final int topTaskLayer = b.getInt("topTaskLayer");

        t.setPosition(sc, endBounds.left, endBounds.top);
        t.setCrop(sc, toBoundsWithBorder);
        t.setMatrix(sc, taskScale, 0.0f, 0.0f, taskScale);
        t.setCornerRadius(sc, windowCornerRadius);
        // The task sits just below the top task: a topTaskLayer of 5 gives layer 4, and 0 or a
        // missing key gives 100.
        t.setLayer(sc, topTaskLayer > 0 ? topTaskLayer - 1 : RECENT_TASK_ANIM_LAYER);
        t.reparent(sc, zoomRootLeash);
        t.show(sc);
        if (snapshotLeash != null && snapshotLeash.isValid()) {
            // With the alpha-float animation the scaled snapshot is put near the top layer and
            // faded out by its own animator; otherwise it is removed at once.
            if (isAlphaFloatAnim) {
                t.setMatrix(snapshotLeash, snapshotScale, 0.0f, 0.0f, snapshotScale);
                t.setLayer(snapshotLeash, Integer.MAX_VALUE - 1);
                t.show(snapshotLeash);
                startSnapShotSurfaceAlphaAnim(new SurfaceControl.Transaction(), snapshotLeash, sc, flexibleShadowsRadius);
            } else {
                t.remove(snapshotLeash);
            }
        }
    }

    /**
     * Searches the recents transition's merged transitions from the newest backwards for one,
     * other than the one owning finishT, with a change for flexibleTaskId, and returns its finish
     * transaction. Otherwise it falls back to finishT.
     */
    private static SurfaceControl.Transaction getZoomTransaction(SurfaceControl.Transaction finishT, Transitions transitions, Bundle b) {
        Transitions.ActiveTransition at = transitions.getPlayingRecents();
        if (at != null && at.mMerged != null && !at.mMerged.isEmpty()) {
            ArrayList<Transitions.ActiveTransition> ats = at.mMerged;
            int taskId = b.getInt("flexibleTaskId");
            LogD.d(TAG, "getZoomTransaction merged size = " + ats.size() + " taskId = " + taskId);
            for (int j = ats.size() - 1; j >= 0; j--) {
                Transitions.ActiveTransition curat = ats.get(j);
                if (curat != null && curat.mFinishT != finishT && curat.mInfo != null
                        && curat.mInfo.getChanges() != null && !curat.mInfo.getChanges().isEmpty()) {
                    for (int i = 0, n = curat.mInfo.getChanges().size(); i < n; i++) {
                        final TransitionInfo.Change change = curat.mInfo.getChanges().get(i);
                        ActivityManager.RunningTaskInfo tk = change.getTaskInfo();
                        if (tk != null && tk.taskId == taskId) {
                            LogD.d(TAG, "getZoomTransaction find finishT = " + curat.mFinishT);
                            return curat.mFinishT;
                        }
                    }
                }
            }
        }
        return finishT;
    }

    /**
     * Records the surfaces for updateFinishTransition: Leash becomes the zoom surface and
     * draggedTaskLeash the root. A null or empty bundle drops any earlier saved copy.
     */
    public static void setEnterFlexibleFreeformLeashInfo(SurfaceControl draggedTaskLeash, SurfaceControl snapshotLeash,
            SurfaceControl Leash, Rect endBounds, Rect toBoundsWithBorder, Bundle b) {
        mZoomSurface = Leash;
        mZoomRootSurface = draggedTaskLeash;
        mZoomSnapshotSurface = snapshotLeash;
        if (b != null && !b.isEmpty()) {
            // A deep copy is kept because the caller clears its bundle right after the animation
            // is set up.
            mFlexibleBundle = b.deepCopy();
            mFlexibleBundle.putParcelable("endRect", endBounds);
            mFlexibleBundle.putParcelable("windowCrop", toBoundsWithBorder);
        } else if (mFlexibleBundle != null) {
            mFlexibleBundle.clear();
            mFlexibleBundle = null;
        }
    }

    /**
     * Over 400 ms the shadow grows from 0 to its full radius while the snapshot fades from 1 to 0.
     * At eased fraction 0.25 with radius 40, the shadow is 10 and the snapshot alpha is 0.75. Each
     * frame applies the given transaction itself.
     */
    private static void startSnapShotSurfaceAlphaAnim(SurfaceControl.Transaction t,
            SurfaceControl snapShotSurface, SurfaceControl launchingContainerSurface, int flexibleShadowsRadius) {
        ValueAnimator a = ValueAnimator.ofFloat(0, 1);
        a.setInterpolator(mEnterZoomAlphaInterpolator);
        com.oplus.wrapper.view.SurfaceControl.Transaction wrapperTransaction =
                new com.oplus.wrapper.view.SurfaceControl.Transaction(t);
        // Exceptions during an update are caught and logged, so one failed frame does not stop the
        // animator.
        a.addUpdateListener(animation -> {
            try {
                float alphaV = animation.getAnimatedFraction();
                wrapperTransaction.setShadowParams(launchingContainerSurface, alphaV * flexibleShadowsRadius, ZoomUtil.getFlexibleShadowOffsetX(), ZoomUtil.getFlexibleShadowOffsetY(), ZoomUtil.getFlexibleShadowSpotAlpha());
                if (snapShotSurface != null && snapShotSurface.isValid()) {
                    wrapperTransaction.getTransaction().setAlpha(snapShotSurface, 1f - alphaV);
                }
                wrapperTransaction.getTransaction().apply();
            } catch (Exception e) {
                LogD.d(TAG, "startSnapShotSurfaceAlphaAnim updateListener e = " + e.getMessage());
            }
        });
        a.setDuration(ENTER_ZOOM_ALPHA_DURATION);
        // End and cancel both set the full shadow and remove the snapshot, so the final state is
        // the same however the animation stops.
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                LogD.d(TAG, "startSnapShotSurfaceAlphaAnim onAnimationCancel");
                wrapperTransaction.setShadowParams(launchingContainerSurface, flexibleShadowsRadius, ZoomUtil.getFlexibleShadowOffsetX(), ZoomUtil.getFlexibleShadowOffsetY(), ZoomUtil.getFlexibleShadowSpotAlpha());
                if (snapShotSurface != null && snapShotSurface.isValid()) {
                    wrapperTransaction.remove(snapShotSurface);
                }
                wrapperTransaction.getTransaction().apply();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogD.d(TAG, "startSnapShotSurfaceAlphaAnim  onAnimationEnd");
                wrapperTransaction.setShadowParams(launchingContainerSurface, flexibleShadowsRadius, ZoomUtil.getFlexibleShadowOffsetX(), ZoomUtil.getFlexibleShadowOffsetY(), ZoomUtil.getFlexibleShadowSpotAlpha());
                if (snapShotSurface != null && snapShotSurface.isValid()) {
                    wrapperTransaction.remove(snapShotSurface);
                }
                wrapperTransaction.getTransaction().apply();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogD.d(TAG, "startSnapShotSurfaceAlphaAnim  onAnimationStart");
            }
        });
        a.start();
    }

    /**
     * True when the screen type is 1 and the current rotation is not portrait.
     */
    private static boolean isLandSmallScreen() {
        // screen type 1 is the small screen
        return (ZoomParameterHelper.getInstance().getScreenType() == 1) &&
                (!ZoomParameterHelper.getInstance().isPortScreen(ZoomParameterHelper.getInstance().getRotation()));
    }
    /**
     * Cubic Bezier ease with control points (0.33, 0) and (0.67, 1), which gives a symmetric slow
     * start and slow finish.
     */
    public static class COUIEaseInterpolator extends PathInterpolator {
        private static final float CONTROL_X1 = 0.33f;
        private static final float CONTROL_Y1 = 0.0f;
        private static final float CONTROL_X2 = 0.67f;
        private static final float CONTROL_Y2 = 1.0f;
        public COUIEaseInterpolator() {
            super(CONTROL_X1, CONTROL_Y1, CONTROL_X2, CONTROL_Y2);
        }
    }
}
