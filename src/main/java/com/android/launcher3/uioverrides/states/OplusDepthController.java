package com.android.launcher3.uioverrides.states;

import logflags.FloatHashCombiner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FloatProperty;
import android.view.SurfaceControl;
import android.view.SyncRtSurfaceTransactionApplier;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.compose.runtime.SuffixJoiner;
import androidx.fragment.app.LineBuildersAndCentering;

import logvalues.DebugLogger;
import logtext.DebugLogHelper;

import com.android.common.LauncherApplication;
import com.android.common.config.ConfigLogger;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.FloatTextBuilder;
import com.android.keyguardservice.ScreenLockState;
import com.android.launcher.controller.DualBoolLogHelper;
import com.android.launcher.touch.IconFallenStatesTouchController;
import com.android.launcher.views.OplusStaticBlurView;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.statehandlers.DepthController;
import com.android.launcher3.states.OplusSpringLoadedState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.OplusWSNAnimationHelper;
import com.android.launcher3.views.WorkSpaceScrimView;
import com.android.quickstep.util.animation.AnimInfo;
import com.android.quickstep.util.animation.DepthAnimImpl;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.graphics.OplusBlurManager;
import com.oplus.graphics.OplusBlurParam;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.uifirst.OplusUIFirstManager;

/**
 * mDepth, mBlur, mIconBlur, mSurface, mCurrentBlur, mWallpaperManager, mOverlayScrollProgress and
 * the other fields used here without a declaration are inherited from DepthController; this
 * subclass overrides how they are applied.
 */
public class OplusDepthController extends DepthController {
    /**
     * Command name sent with mExtras by setWallpaperUxEnable; the extras carry the UXENABLE
     * boolean under the key defined below.
     */
    private static final String ACTION_WALLPAPER_SET_THREADUX = "wallpaper.set.animationThreadUx";

    public static final String APP_BACKGROUND_RESET = "app_background_reset";
    private static final double APP_CLOSE_WALLPAPER_DAMPINGRATIO = 1.0;
    private static final double APP_CLOSE_WALLPAPER_STIFFNESS = 50.0;
    public static final int APP_CLOSE_WALLPAPER_TIME = 1000;
    public static final String APP_EXIT = "app_exit";
    private static final String APP_GOING_TO_SLEEP_WALLPAPER = "app_going_to_sleep_wallpaper";
    public static final String APP_LAUNCHER = "app_launch";
    private static final double APP_OPEN_WALLPAPER_DAMPINGRATIO = 1.0;
    private static final float APP_OPEN_WALLPAPER_SCALE = 1.2f;
    private static final double APP_OPEN_WALLPAPER_STIFFNESS = 50.0;
    private static final int APP_OPEN_WALLPAPER_TIME = 650;
    public static final String APP_RECENT_ENTER = "app_recent_enter";
    public static final String APP_RECENT_EXIT = "app_recent_exit";
    public static final String APP_RESET_SCALE = "app_reset_scale";
    public static final String APP_RESET_SCALE_WITHOUT_ANIM = "app_reset_scale_without_anim";
    public static final String APP_REVERSE = "interrupt_anim";
    private static final float APP_REVERSE_WALLPAPER_SCALE = 1.2f;
    private static final int APP_REVERSE_WALLPAPER_TIME = 1000;
    public static final String APP_SET_SCALE = "app_set_scale";
    public static final String APP_UNLOCK = "app_unlock";
    private static final float APP_UNLOCK_WALLPAPER_DAMPINGRATIO = 1.0f;
    private static final float APP_UNLOCK_WALLPAPER_SCALE = 1.2f;
    private static final int APP_UNLOCK_WALLPAPER_STIFFNESS = 150;
    private static final int APP_UNLOCK_WALLPAPER_TIME = 1100;
    public static final String APP_WSN_RESET_WALLPAPER = "app_wsn_reset_wallpaper";
    public static final String EDIT_OPEN_CLOSE = "edit_open_close";
    private static final int EDIT_WALLPAPER_TIME = 320;
    public static final String FIRST_IN_LAUNCHER = "first_in_launcher";
    private static final int FOLDER_CLOSE_WALLPAPER_TIME = 405;
    public static final String FOLDER_OPEN_CLOSE = "folder_open_close";
    private static final int FOLDER_OPEN_WALLPAPER_TIME = 360;
    /**
     * Trace type ids that shouldSetBinderThreadUx passes to TracePrintUtil.isWindowAnimating to
     * learn whether a go-home window animation is in progress.
     */
    private static final int GESTURE_TO_HOME = TracePrintUtil.Type.GESTURE_TO_HOME.getId();
    private static final int GOING_TO_SLEEP_WALLPAPER_DURATION_MS = 400;
    private static final double GOING_TO_SLEEP_WALLPAPER_SPRING_DAMPING = 0.0d;
    private static final double GOING_TO_SLEEP_WALLPAPER_SPRING_STIFFNESS = 110.0d;
    private static final float HALF = 0.5f;
    /**
     * Same -1 value that setBlur writes into mBlur when the surface is invalid, so that any later
     * target blur in 0..1 compares as different.
     */
    private static final float INVALID_DEPTH_BLUR_VALUE = -1.0f;
    private static final int MENU_BACK_TO_HOME = TracePrintUtil.Type.MENU_BACK_TO_HOME.getId();
    private static final int NUMBER_0 = 0;
    private static final int NUMBER_1 = 1;
    private static final String TAG = "OplusDepthController";
    private static final String UXENABLE = "uxEnable";
    private static final String WALLPAPER_ACTION_MOVE = "move_animation";
    private static final String WALLPAPER_ACTION_PLAY_ANIMATION = "play_animation";
    private static final String WALLPAPER_ANIMATION_ACTION = "oplus.wallpaper.animation";
    /**
     * One end of the mirror scale pairs that setStateWithAnimation passes to the mirror blur
     * animator; updateMirrorScaleValue logs callers when the scale lands on this value or on 1.0.
     */
    public static final float WALLPAPER_MIRROR_SCALE = 0.92f;
    private static final int WALLPAPER_VELOCITY_UNIT = 15000;
    /**
     * Target scale of the last wallpaper command, shared by every instance because it is static.
     * It is written only inside the task posted by the private startWallpaperAnimation and read on
     * the caller's thread, hence volatile. Since getWallpaperScaleAnimationEndValue returns only
     * 1.0 or 1.2, the exact float comparisons against those two numbers elsewhere are reliable.
     */
    private static volatile float mWallpaperScaleEndValue = 1.0f;
    /**
     * Routes values to setZoomOut through applyZoomOut; the getter returns mDepth, and setZoomOut
     * clamps to 0..1 and ignores a value equal to the current depth. setDepthWithoutAnim uses it.
     */
    private static final FloatProperty<OplusDepthController> ZOOM_OUT = new FloatProperty<OplusDepthController>("ZOOM_OUT") {

        public Float get(OplusDepthController oplusDepthController) {
            return Float.valueOf(oplusDepthController.mDepth);
        }

        public void setValue(OplusDepthController oplusDepthController, float value) {
            OplusDepthController.applyZoomOut(oplusDepthController, value);
        }
    };
    /**
     * Non-mirror blur path: setBlur with shouldBlurWithMirror false, which also recomputes
     * mMirrorScale from the blur fraction.
     */
    private static final FloatProperty<OplusDepthController> BLUR = new FloatProperty<OplusDepthController>("BLUR") {

        public Float get(OplusDepthController oplusDepthController) {
            return Float.valueOf(oplusDepthController.mBlur);
        }

        public void setValue(OplusDepthController oplusDepthController, float value) {
            OplusDepthController.applyBlur(oplusDepthController, value);
        }
    };
    /**
     * Shares the mBlur getter with BLUR but sets through the mirror path, so setBlur leaves
     * mMirrorScale as it is and only passes it into the blur parameters.
     */
    private static final FloatProperty<OplusDepthController> MIRROR_BLUR = new FloatProperty<OplusDepthController>("MIRROR_BLUR") {

        public Float get(OplusDepthController oplusDepthController) {
            return Float.valueOf(oplusDepthController.mBlur);
        }

        public void setValue(OplusDepthController oplusDepthController, float value) {
            OplusDepthController.applyMirrorBlur(oplusDepthController, value);
        }
    };
    /**
     * Routes to setIconBlur, which stores the value only when the workspace scrim supports icon
     * blur; otherwise mIconBlur keeps its old value.
     */
    private static final FloatProperty<OplusDepthController> ICON_BLUR = new FloatProperty<OplusDepthController>("ICON_BLUR") {

        public Float get(OplusDepthController oplusDepthController) {
            return Float.valueOf(oplusDepthController.mIconBlur);
        }

        public void setValue(OplusDepthController oplusDepthController, float value) {
            OplusDepthController.applyIconBlur(oplusDepthController, value);
        }
    };
    /**
     * Guards registerAODObserver against registering the same observer twice;
     * unregisterAODObserver clears it.
     */
    private boolean mAodObserverRegistered;
    private ContentObserver mAodSettingsObserver;
    /**
     * Both AOD fields are volatile because the observer refreshes them on the main looper while
     * isPanoramicAOD may be called from any thread.
     */
    private volatile boolean mPanoramicAod;
    /**
     * Set only when both settings were read without SettingNotFoundException, so a failed read is
     * retried on the next isPanoramicAOD call.
     */
    private volatile boolean mHasPanoramicAodCache;
    /**
     * Running depth animation started by onMultiWindowModeChanged; its end listener sets it back
     * to null, and setState cancels it when a new state arrives.
     */
    private AnimatorSet mMultiWindowChangeAnim = null;
    private ObjectAnimator mZoomOutAnim = null;
    private ObjectAnimator mBlurAnimation = null;
    /**
     * Decided by shouldSetBinderThreadUx just before each zoom-out call and read by
     * setBinderThreadUxFlag around that call.
     */
    private boolean mShouldSetBinderThreadUx = false;
    /**
     * Reused extras bundle for the UX command; each call overwrites the single UXENABLE key before
     * sending.
     */
    private final Bundle mExtras = new Bundle();
    /**
     * Used only when dynamic blur is unavailable: setBlur then drives this view's alpha instead of
     * a surface blur radius.
     */
    private OplusStaticBlurView mStaticBlurView = null;
    /**
     * Four blend components; setBlur multiplies each by the clamped blur fraction, so blur 0 sends
     * all zeros and blur 1 sends these values unchanged.
     */
    private final float[] mBlurBlendColor = {0.10980392f, 0.14901961f, 0.20392157f, 0.3f};
    /**
     * Last blur endpoint (0 or 1) that was logged, so the info-level log fires once per arrival at
     * an endpoint; starting at -1 lets the first endpoint log.
     */
    private float oldBlurValue = -1.0f;
    /**
     * Marks that a background or going-to-sleep reset shrank the wallpaper to 1.0, so
     * backgroundResetWallpaper(false) may later restore 1.2; cleared when that restore runs or
     * when the public startWallpaperAnimation sends a command.
     */
    private boolean mBackgroundResetWallpaperSizeFlag = false;
    /**
     * Mirror scale passed into every dynamic blur; the non-mirror setBlur path pulls it toward 1.0
     * as blur drops, and updateMirrorScaleValue sets it directly.
     */
    private float mMirrorScale = 1f;
    /**
     * Builds the zoom-out, blur, mirror blur and icon blur animators and immediate setters for
     * this controller; most paths in this class delegate to it.
     */
    private DepthAnimImpl mDepthAnimImpl = new DepthAnimImpl(this);
    /** False while an icon animation holds the blur; set true again when the blur may go on. */
    private boolean mShouldContinueBlurAnim = true;

    public void setShouldContinueBlurAnim(boolean shouldContinue) {
        mShouldContinueBlurAnim = shouldContinue;
    }

    public boolean shouldContinueBlurAnim() {
        return mShouldContinueBlurAnim;
    }

    public OplusDepthController(Launcher launcher) {
        super(launcher);
    }

    private String buildBlurLogStr(boolean useMirrorBlur) {
        return "updateBlur {blurRadius: " + this.mCurrentBlur + ",floatValue: " + this.mBlur + " shouldBlurWithMirror: " + useMirrorBlur + " mMirrorScale: " + this.mMirrorScale + " surface:(" + this.mSurface + ")}";
    }

    /**
     * Every bundle that goes through this helper is marked with animation type "scale".
     */
    private void composeDurationAndAnimType(Bundle bundle, int duration) {
        bundle.putInt("duration", duration);
        bundle.putString("animation_type", "scale");
    }

    /**
     * Spring parameters for the going-to-sleep scale back to 1.0. It sets its own action and
     * noStartScale and writes no scale_from values; getAnimationParams returns right after it, so
     * the shared tail does not replace the action or add a pivot.
     */
    private void composeGoingToSleepAnimParams(Bundle params) {
        params.putString("action", WALLPAPER_ACTION_PLAY_ANIMATION);
        params.putString("interpolator_type", "spring_interpolator");
        params.putDouble("spring_stiffness", GOING_TO_SLEEP_WALLPAPER_SPRING_STIFFNESS);
        params.putDouble("spring_dampingRatio", GOING_TO_SLEEP_WALLPAPER_SPRING_DAMPING);
        params.putBoolean("noStartScale", true);
        params.putFloat("targetZoom", 1.0f);
        params.putFloat("scale_to_x", 1.0f);
        params.putFloat("scale_to_y", 1.0f);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getAnimationParams--going_to_sleep bundle:" + params.toShortString());
        }
    }

    private void composePathInterpolator(Bundle bundle, float controlX1, float controlY1, float controlX2, float controlY2) {
        bundle.putString("interpolator_type", "path_interpolator");
        bundle.putFloat("path_controlX1", controlX1);
        bundle.putFloat("path_controlY1", controlY1);
        bundle.putFloat("path_controlX2", controlX2);
        bundle.putFloat("path_controlY2", controlY2);
    }

    /**
     * Both pivot types are set to 1 and the pivot values given; the only caller passes 0.5, 0.5.
     */
    private void composePivotParams(Bundle bundle, float pivotX, float pivotY) {
        bundle.putInt("pivotXType", NUMBER_1);
        bundle.putInt("pivotYType", NUMBER_1);
        bundle.putFloat("pivotXValue", pivotX);
        bundle.putFloat("pivotYValue", pivotY);
    }

    private void composeScaleParams(Bundle bundle, float fromX, float fromY, float toX, float toY) {
        bundle.putFloat("scale_from_x", fromX);
        bundle.putFloat("scale_from_y", fromY);
        bundle.putFloat("scale_to_x", toX);
        bundle.putFloat("scale_to_y", toY);
    }

    /**
     * Writes the spring parameters under the keys the wallpaper side reads; every caller in this
     * class passes velocity 0, cut ratio 1 and velocity unit 15000, differing only in stiffness.
     */
    private void composeSpringInterpolator(Bundle bundle, double stiffness, double dampingRatio, double velocity, float cutValueRatio, float velocityUnit) {
        bundle.putString("interpolator_type", "spring_interpolator");
        bundle.putDouble("spring_stiffness", stiffness);
        bundle.putDouble("spring_dampingRatio", dampingRatio);
        bundle.putDouble("spring_velocity", velocity);
        bundle.putFloat("spring_cutRatio", cutValueRatio);
        bundle.putFloat("spring_velocityUnit", velocityUnit);
    }

    /**
     * Called from the end listener of the multi-window animation so setState no longer sees a
     * finished animator.
     */
    public static void clearMultiWindowChangeAnim(OplusDepthController oplusDepthController) {
        oplusDepthController.mMultiWindowChangeAnim = null;
    }

    /**
     * Static entry points used by the FloatProperty objects and the clamped property classes; the
     * blur variant chooses the non-mirror path, the mirror variant the mirror path.
     */
    public static void applyBlur(OplusDepthController oplusDepthController, float value) {
        oplusDepthController.setBlur(value);
    }

    public static void applyMirrorBlur(OplusDepthController oplusDepthController, float value) {
        oplusDepthController.setBlur(value, true);
    }

    /**
     * Builds the wallpaper command bundle for a type. Types that break out of the switch fall
     * through to the tail, which sets the action to WALLPAPER_ANIMATION_ACTION and a centre pivot.
     * The going-to-sleep, background reset, reset-without-anim and WSN reset cases return early
     * with their own action and no pivot. An empty bundle means the wallpaper is already at the
     * target; the public startWallpaperAnimation checks isEmpty and sends nothing. An unknown type
     * gets only the tail's action and pivot.
     */
    private Bundle getAnimationParams(String type, boolean startEnter) {
        Bundle bundle = new Bundle();
        float closeFromScale = 1.2f;
        float openFromScale = 1.0f;
        switch (type) {
            case APP_RECENT_ENTER:
            case APP_LAUNCHER:
                // The open start comes from the recorded end value, so it is 1.0 or 1.2. If the
                // previous command already ended at 1.2, for example a second app launch without a
                // close in between, the empty bundle returned below stops a duplicate zoom.
                if (mWallpaperScaleEndValue != 1.0f) {
                    openFromScale = mWallpaperScaleEndValue;
                }
                if (openFromScale == 1.2f) {
                    LogUtils.d(TAG, "getAnimationParams alreay open");
                    return bundle;
                }
                composeScaleParams(bundle, openFromScale, openFromScale, 1.2f, 1.2f);
                composeDurationAndAnimType(bundle, APP_OPEN_WALLPAPER_TIME);
                composeSpringInterpolator(bundle, APP_OPEN_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            case APP_GOING_TO_SLEEP_WALLPAPER:
                composeDurationAndAnimType(bundle, GOING_TO_SLEEP_WALLPAPER_DURATION_MS);
                composeGoingToSleepAnimParams(bundle);
                return bundle;
            case APP_REVERSE:
                // Reverse always starts at 1.0; startEnter picks 1.2 as the target, otherwise the
                // command runs from 1.0 to 1.0.
                composeScaleParams(bundle, 1.0f, 1.0f, startEnter ? 1.2f : 1.0f, startEnter ? 1.2f : 1.0f);
                composeDurationAndAnimType(bundle, 1000);
                composeSpringInterpolator(bundle, APP_CLOSE_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            case APP_RECENT_EXIT:
            case APP_EXIT:
                // Only APP_RECENT_EXIT reads the recorded value; APP_EXIT always starts at 1.2.
                // For recent exit the recorded value can only be 1.0 here, so the check below
                // returns an empty bundle: nothing is sent when the wallpaper is already back at
                // rest.
                if (mWallpaperScaleEndValue != 1.2f && APP_RECENT_EXIT.equals(type)) {
                    closeFromScale = mWallpaperScaleEndValue;
                }
                if (closeFromScale == 1.0f) {
                    LogUtils.d(TAG, "getAnimationParams alreay exit");
                    return bundle;
                }
                composeScaleParams(bundle, closeFromScale, closeFromScale, 1.0f, 1.0f);
                composeDurationAndAnimType(bundle, 1000);
                composeSpringInterpolator(bundle, APP_CLOSE_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            case APP_SET_SCALE:
                composeScaleParams(bundle, 1.0f, 1.0f, 1.2f, 1.2f);
                // A 1 ms duration with the stiffness 150 spring used for unlock, so the wallpaper
                // jumps to 1.2 almost at once.
                composeDurationAndAnimType(bundle, 1);
                composeSpringInterpolator(bundle, 150.0d, (double) APP_UNLOCK_WALLPAPER_DAMPINGRATIO, 0.0d, 1.0f, 15000.0f);
                break;
            case FIRST_IN_LAUNCHER:
                // Scales down from 1.2 to rest over 1500 ms, the longest duration among these
                // cases.
                composeScaleParams(bundle, 1.2f, 1.2f, 1.0f, 1.0f);
                composeDurationAndAnimType(bundle, 1500);
                composeSpringInterpolator(bundle, APP_CLOSE_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            case APP_RESET_SCALE:
                // Starts from whatever scale was last recorded; when that is already 1.0 a 1.0 to
                // 1.0 command is still built and sent.
                composeScaleParams(bundle, mWallpaperScaleEndValue, mWallpaperScaleEndValue, 1.0f, 1.0f);
                composeDurationAndAnimType(bundle, 1000);
                composeSpringInterpolator(bundle, APP_CLOSE_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            case FOLDER_OPEN_CLOSE:
                // startEnter true runs 1.2 to 1.0 over FOLDER_OPEN_WALLPAPER_TIME; false runs 1.0
                // to 1.2 over FOLDER_CLOSE_WALLPAPER_TIME.
                composeScaleParams(bundle, startEnter ? 1.2f : 1.0f, startEnter ? 1.2f : 1.0f, startEnter ? 1.0f : 1.2f, startEnter ? 1.0f : 1.2f);
                composeDurationAndAnimType(bundle, startEnter ? FOLDER_OPEN_WALLPAPER_TIME : FOLDER_CLOSE_WALLPAPER_TIME);
                composeSpringInterpolator(bundle, APP_CLOSE_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            case APP_BACKGROUND_RESET:
                // A move action with zero duration: the scale jumps from the recorded value to 1.0
                // when startEnter is true, else to 1.2.
                bundle.putString("action", WALLPAPER_ACTION_MOVE);
                composeDurationAndAnimType(bundle, 0);
                composeScaleParams(bundle, mWallpaperScaleEndValue, mWallpaperScaleEndValue, startEnter ? 1.0f : 1.2f, startEnter ? 1.0f : 1.2f);
                LogUtils.d(TAG, "getAnimationParams--reset bundle:" + bundle.toShortString());
                return bundle;
            case APP_UNLOCK:
                // Unlock scales 1.2 to 1.0 over 1100 ms with the stiffer 150 spring.
                composeScaleParams(bundle, 1.2f, 1.2f, 1.0f, 1.0f);
                composeDurationAndAnimType(bundle, APP_UNLOCK_WALLPAPER_TIME);
                composeSpringInterpolator(bundle, 150.0d, (double) APP_UNLOCK_WALLPAPER_DAMPINGRATIO, 0.0d, 1.0f, 15000.0f);
                break;
            case EDIT_OPEN_CLOSE: {
                // Both branches of the next line yield the recorded end value, so edit transitions
                // start from the last scale sent: enter goes to 1.2, exit to 1.0.
                float expectedScale = startEnter ? 1.0f : 1.2f;
                float fromScale = mWallpaperScaleEndValue != expectedScale ? mWallpaperScaleEndValue : expectedScale;
                composeScaleParams(bundle, fromScale, fromScale, startEnter ? 1.2f : 1.0f, startEnter ? 1.2f : 1.0f);
                composeDurationAndAnimType(bundle, EDIT_WALLPAPER_TIME);
                composeSpringInterpolator(bundle, APP_CLOSE_WALLPAPER_STIFFNESS, 1.0d, 0.0d, 1.0f, 15000.0f);
                break;
            }
            case APP_RESET_SCALE_WITHOUT_ANIM:
                bundle.putString("action", WALLPAPER_ACTION_MOVE);
                // Move straight to 1.0 with zero duration, ignoring the recorded value.
                composeScaleParams(bundle, 1.0f, 1.0f, 1.0f, 1.0f);
                composeDurationAndAnimType(bundle, 0);
                LogUtils.d(TAG, "getAnimationParams--reset bundle:" + bundle.toShortString());
                return bundle;
            case APP_WSN_RESET_WALLPAPER:
                bundle.putString("action", WALLPAPER_ACTION_MOVE);
                composeDurationAndAnimType(bundle, 0);
                composeScaleParams(bundle, mWallpaperScaleEndValue, mWallpaperScaleEndValue, startEnter ? 1.0f : 1.2f, startEnter ? 1.0f : 1.2f);
                LogUtils.d(TAG, "getAnimationParams--reset bundle:" + bundle.toShortString());
                return bundle;
            default:
                break;
        }
        // Shared tail for the animated cases: the generic animation action and a pivot at the
        // centre of the wallpaper.
        bundle.putString("action", WALLPAPER_ANIMATION_ACTION);
        composePivotParams(bundle, 0.5f, 0.5f);
        LogUtils.d(TAG, "getAnimationParams bundle:" + bundle.toShortString());
        return bundle;
    }

    /**
     * App and folder blur and depth are fixed at full strength; setState, addDepthAnimation and
     * setSurface substitute the folder values while a folder or stack is open.
     */
    public static float getAppBlur() {
        return getAppDepth();
    }

    public static float getAppDepth() {
        return 1.0f;
    }

    public static float getFolderBlur() {
        return getFolderDepth();
    }

    public static float getFolderDepth() {
        return 1.0f;
    }

    /**
     * Returns the scale that the command built by getAnimationParams for the same type and flag
     * ends at, 1.2 or 1.0. For example FOLDER_OPEN_CLOSE with startEnter false scales 1.0 to 1.2,
     * and this returns 1.2. The result is stored in mWallpaperScaleEndValue when the command is
     * sent.
     */
    private float getWallpaperScaleAnimationEndValue(String type, boolean startEnter) {
        switch (type) {
            case APP_RECENT_ENTER:
            case APP_SET_SCALE:
            case APP_LAUNCHER:
                return 1.2f;
            case APP_REVERSE:
                if (startEnter) {
                    return 1.2f;
                }
                break;
            case FOLDER_OPEN_CLOSE:
                if (!startEnter) {
                    return 1.2f;
                }
                break;
            case APP_BACKGROUND_RESET:
                if (!startEnter) {
                    return 1.2f;
                }
                break;
            case EDIT_OPEN_CLOSE:
                if (startEnter) {
                    return 1.2f;
                }
                break;
            case APP_WSN_RESET_WALLPAPER:
                if (!startEnter) {
                    return 1.2f;
                }
                break;
            default:
                break;
        }
        return 1.0f;
    }

    /**
     * Lists the only types the public startWallpaperAnimation(boolean, String) will send.
     * EDIT_OPEN_CLOSE is in the list, so the calls from setStateWithAnimation with that type
     * are sent.
     */
    private boolean getWallpaperScaleAnimationStartResultByType(String type) {
        // Types rejected here return after a log line; the reset, WSN reset and going-to-sleep
        // types reach the wallpaper through the private overload, which takes a prebuilt bundle.
        switch (type) {
            case APP_RECENT_ENTER:
            case EDIT_OPEN_CLOSE:
            case APP_REVERSE:
            case APP_RECENT_EXIT:
            case FIRST_IN_LAUNCHER:
            case APP_LAUNCHER:
            case APP_EXIT:
                return true;
            default:
                return false;
        }
    }

    public static void applyIconBlur(OplusDepthController oplusDepthController, float value) {
        oplusDepthController.setIconBlur(value);
    }

    /**
     * Returns false when the surface is valid so the caller goes on to blur. With a missing or
     * invalid surface and a started launcher it returns true, telling the caller to skip the blur;
     * for every state but BACKGROUND_APP it also registers the inherited mOnDrawListener on the
     * drag layer. With the launcher not started it returns false, and the blur then takes
     * setBlur's invalid-surface path.
     */
    private boolean handleInvalidSurface(LauncherState state) {
        if (this.mSurface != null && this.mSurface.isValid()) {
            return false;
        }
        if (!this.mLauncher.isStarted()) {
            return false;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "handleInvalidSurface but surface is invalid, surface = " + this.mSurface + ", state = " + state);
        }
        if (state == LauncherState.BACKGROUND_APP) {
            return true;
        }
        this.mLauncher.getDragLayer().getViewTreeObserver().addOnDrawListener(this.mOnDrawListener);
        return true;
    }

    public static void applyZoomOut(OplusDepthController oplusDepthController, float value) {
        oplusDepthController.setZoomOut(value);
    }

    /**
     * True only when a launcher activity exists, panoramic AOD is on, the lock wallpaper is live
     * or shared with the home screen, and the current lock state equals 2; any missing piece gives
     * false.
     */
    public static boolean needInterceptWallpaperAnim() {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return false;
        }
        OplusDepthController depthController = launcher.getDepthController();
        ScreenLockState curScreenLockState = launcher.getCurScreenLockState();
        return depthController != null && depthController.isPanoramicAOD() && depthController.isLockScreenDynamicOrSingleLayerWallpaper() && curScreenLockState != null && curScreenLockState.getLockState() == 2;
    }

    /**
     * Sends the flag only while mShouldSetBinderThreadUx is set; any Throwable is logged and
     * swallowed so that the zoom-out call between the two flag calls still runs.
     */
    private void setBinderThreadUxFlag(int flag) {
        if (OplusUIFirstManager.getInstance() != null && this.mShouldSetBinderThreadUx) {
            try {
                OplusUIFirstManager.getInstance().setBinderThreadUxFlag(-1, flag);
            } catch (Throwable th) {
                LogUtils.e(TAG, "setBinderThreadUxFlag Throwable!", th);
            }
        }
    }

    private boolean setBlur(float blur) {
        return setBlur(blur, false);
    }

    /**
     * Works only for the com.android.launcher.Launcher subclass whose workspace scrim supports
     * icon blur; in every other case mIconBlur stays unchanged and false is returned.
     */
    private boolean setIconBlur(float iconBlur) {
        if (!(this.mLauncher instanceof com.android.launcher.Launcher)) {
            return false;
        }
        WorkSpaceScrimView workspaceScrim = com.android.launcher.Launcher.class.cast(this.mLauncher).getWorkspaceScrim();
        if (workspaceScrim == null || !workspaceScrim.isSupportIconBlur()) {
            return false;
        }
        this.mIconBlur = iconBlur;
        workspaceScrim.setIconBlur(iconBlur);
        return true;
    }

    /**
     * Does nothing when wallpaper zoom-out is disabled. The WallpaperManager is fetched lazily,
     * and the command is sent only while the root view's window token is alive, so calls before
     * attach or after detach have no effect beyond updating mExtras.
     */
    private void setWallpaperUxEnable(boolean uxEnable) {
        if (this.mLauncher == null || AppFeatureUtils.INSTANCE.isDisableWallPaperZoomOut()) {
            return;
        }
        if (uxEnable) {
            this.mExtras.putBoolean(UXENABLE, true);
            LogUtils.d(TAG, "setWallpaperUxEnable sendWallpaperCommand uxEnable true");
        } else {
            this.mExtras.putBoolean(UXENABLE, false);
            LogUtils.d(TAG, "setWallpaperUxEnable sendWallpaperCommand uxEnable false");
        }
        if (this.mWallpaperManager == null) {
            this.mWallpaperManager = this.mLauncher.getSystemService(WallpaperManager.class);
        }
        IBinder windowToken = this.mLauncher.getRootView().getWindowToken();
        if (windowToken != null && windowToken.isBinderAlive()) {
            this.mWallpaperManager.sendWallpaperCommand(windowToken, ACTION_WALLPAPER_SET_THREADUX, 0, 0, 0, this.mExtras);
        }
    }

    /**
     * Returns true only when a zoom-out command was issued. mDepth is stored after the equality
     * check but before the zoom-out support check, so the ZOOM_OUT getter reflects the new value
     * even on devices that never send it.
     */
    private boolean setZoomOut(float value) {
        if (AppFeatureUtils.INSTANCE.isDisableWallPaperZoomOut()) {
            return false;
        }
        if (LauncherAnimConfig.INSTANCE.isAppTransitionByLightAnim()) {
            return false;
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "setZoomOut: value=" + value);
        }
        // Out-of-range animator values are clamped first, so 1.3 becomes 1.0 and is then compared
        // with the current depth.
        float boundToRange = Utilities.boundToRange(value, 0.0f, 1.0f);
        ensureDependencies();
        if (Float.compare(this.mDepth, boundToRange) == 0) {
            return false;
        }
        this.mDepth = boundToRange;
        if (!FeatureOption.getSIsSupportZoomOut()) {
            return false;
        }
        // The wallpaper zooms by the larger of the state depth and the overlay scroll progress:
        // depth 0.3 with overlay progress 0.6 sends 0.6.
        float max = Math.max(boundToRange, this.mOverlayScrollProgress);
        IBinder windowToken = this.mLauncher.getRootView().getWindowToken();
        if (windowToken != null && windowToken.isBinderAlive()) {
            try {
                if (Float.isNaN(max)) {
                    max = 0.0f;
                }
                // Decides the UX flag from the value about to be sent, then marks the binder
                // thread before the call and clears it after.
                shouldSetBinderThreadUx(max);
                setBinderThreadUxFlag(1);
                this.mWallpaperManager.setWallpaperZoomOut(windowToken, max);
                setBinderThreadUxFlag(0);
            } catch (Exception e) {
                LogUtils.e(TAG, "setZoomOut error!", e);
            }
            // True is returned even when the call above threw, since the exception is caught and
            // only logged.
            return true;
        }
        return false;
    }

    /**
     * Set while a gesture-to-home or menu-back-to-home window animation is running; a value of 0
     * clears it afterwards, so with both true the flag ends false. In any other case the previous
     * decision is kept.
     */
    private void shouldSetBinderThreadUx(float overlayScrollProgress) {
        if (TracePrintUtil.isWindowAnimating(GESTURE_TO_HOME) || TracePrintUtil.isWindowAnimating(MENU_BACK_TO_HOME)) {
            this.mShouldSetBinderThreadUx = true;
        }
        if (overlayScrollProgress == 0.0f) {
            this.mShouldSetBinderThreadUx = false;
        }
    }

    /**
     * Skipped while a WSN animation is needed. It calls the private overload directly, so the
     * public type list does not apply and mBackgroundResetWallpaperSizeFlag is left as the caller
     * set it.
     */
    private void startBackgroundResetWallpaper(boolean startEnter) {
        if (OplusWSNAnimationHelper.needDoWsnAnimation()) {
            LogUtils.e(TAG, "startBackgroundResetWallpaper but need do wsn animation, return.");
        } else {
            startWallpaperAnimation(startEnter, APP_BACKGROUND_RESET, getAnimationParams(APP_BACKGROUND_RESET, startEnter));
        }
    }

    /**
     * Schedules the blur transaction to be applied with the next frame of the given view through
     * SyncRtSurfaceTransactionApplier. When the surface is null or invalid only a log line is
     * written and the transaction is not applied.
     */
    private void syncSurfaceTransaction(SurfaceControl.Transaction surfaceTransaction, View view) {
        SyncRtSurfaceTransactionApplier syncRtSurfaceTransactionApplier = new SyncRtSurfaceTransactionApplier(view);
        SyncRtSurfaceTransactionApplier.SurfaceParams build = new SyncRtSurfaceTransactionApplier.SurfaceParams.Builder(this.mSurface).withMergeTransaction(surfaceTransaction).build();
        if (this.mSurface == null || !this.mSurface.isValid()) {
            LogUtils.d(TAG, "mSurface is null");
        } else {
            syncRtSurfaceTransactionApplier.scheduleApply(build);
        }
    }

    /**
     * Adds no animators when there is no surface, when config has animation flag 4, or while the
     * multi-window depth animation runs. Both animators start from the current mDepth and mBlur
     * rather than a state value and share the caller's interpolator.
     */
    public void addDepthAnimation(LauncherState state, StateAnimationConfig config, PendingAnimation builder, Interpolator interpolator) {
        if (this.mSurface != null && !config.hasAnimationFlag(4)) {
            if (!this.mIgnoreStateChangesDuringMultiWindowAnimation) {
                float depth = state.getDepth(this.mLauncher);
                float blur = state.getBlur(this.mLauncher);
                // A folder opened without animation forces the folder depth and blur, both 1.0,
                // over the state's own values.
                if (AbstractFloatingView.getOpenFolderNoAnim(this.mLauncher)) {
                    depth = getFolderDepth();
                    blur = getFolderBlur();
                }
                AnimInfo sceneFlag = new AnimInfo(this.mDepth, depth).setSceneFlag(1);
                Animator createZoomOutAnim = this.mDepthAnimImpl.createZoomOutAnim(sceneFlag);
                createZoomOutAnim.setInterpolator(interpolator);
                builder.add(createZoomOutAnim);
                AnimInfo sceneFlag2 = new AnimInfo(this.mBlur, blur).setSceneFlag(1);
                Animator createWallpaperBlurAnim = this.mDepthAnimImpl.createWallpaperBlurAnim(sceneFlag2);
                createWallpaperBlurAnim.setInterpolator(interpolator);
                builder.add(createWallpaperBlurAnim);
            }
        }
    }

    public void addDepthAnimationForToCapsule(OplusDepthController oplusDepthController, PendingAnimation builder, Interpolator interpolator) {
        // Blur animates from full strength to the folder blur (1.0) when a folder is open, else to
        // 0. The animator comes from the passed controller's DepthAnimImpl, while the folder check
        // uses this controller's launcher.
        AnimInfo sceneFlag = new AnimInfo(1.0f, AbstractFloatingView.getOpenFolder(this.mLauncher) != null ? getFolderBlur() : 0.0f).setSceneFlag(1);
        Animator createWallpaperBlurAnim = oplusDepthController.getDepthAnimImpl().createWallpaperBlurAnim(sceneFlag);
        createWallpaperBlurAnim.setInterpolator(interpolator);
        builder.add(createWallpaperBlurAnim);
    }

    /**
     * Pairs a shrink with a later restore. With bounceReset true and the wallpaper at 1.2 it sets
     * the flag and moves to 1.0. A later call with bounceReset false moves back to 1.2, but only
     * if that flag is set, the wallpaper is still at 1.0 and the launcher is not in NORMAL; the
     * flag is then cleared. Any other combination sends nothing.
     */
    public void backgroundResetWallpaper(boolean bounceReset) {
        if (LauncherAnimConfig.INSTANCE.isWallpaperAnimDisable()) {
            return;
        }
        AnimSpeedLogHelper.appendFlagsAndLog(new StringBuilder("backgroundResetWallpaper mWallpaperScaleEndValue: ").append(mWallpaperScaleEndValue).append(" mBackgroundResetWallpaperSizeFlag:"), this.mBackgroundResetWallpaperSizeFlag, " isRestWallpaperSize:", bounceReset, TAG);
        if (bounceReset && mWallpaperScaleEndValue != 1.0f) {
            this.mBackgroundResetWallpaperSizeFlag = true;
            startBackgroundResetWallpaper(bounceReset);
        } else if (this.mBackgroundResetWallpaperSizeFlag && !bounceReset && mWallpaperScaleEndValue != 1.2f && !this.mLauncher.isInState(LauncherState.NORMAL)) {
            this.mBackgroundResetWallpaperSizeFlag = false;
            startBackgroundResetWallpaper(bounceReset);
        }
    }

    public void cancelBlurAnimation() {
        ObjectAnimator objectAnimator = this.mBlurAnimation;
        if (objectAnimator != null && objectAnimator.isRunning()) {
            this.mBlurAnimation.cancel();
        }
    }

    /**
     * Uses the state's depth and blur for the launcher's current configuration; the two-float
     * overload builds the actual animators.
     */
    public AnimatorSet createDepthAnim(LauncherState state) {
        return createDepthAnim(state.getDepth(this.mLauncher), state.getBlur(this.mLauncher));
    }

    /**
     * The blur argument is not used: the current mDepth, mBlur and mIconBlur are pushed again
     * through DepthAnimImpl, with the mirror or plain blur setter chosen by the flag. It always
     * returns true.
     */
    @Override
    public boolean dispatchTransactionSurface(float blur, boolean shouldBlurWithMirror) {
        this.mDepthAnimImpl.setZoomOutWithoutAnim(this.mDepth, 2);
        if (shouldBlurWithMirror) {
            this.mDepthAnimImpl.setMirrorBlurWithoutAnim(this.mBlur, 2);
        } else {
            this.mDepthAnimImpl.setWallpaperBlurWithoutAnim(this.mBlur, 2);
        }
        this.mDepthAnimImpl.setIconBlurWithoutAnim(this.mIconBlur, 2);
        return true;
    }

    public float getCurrentBlur() {
        return this.mBlur;
    }

    public float getCurrentDepth() {
        return this.mDepth;
    }

    public float getCurrentIconBlur() {
        return this.mIconBlur;
    }

    /**
     * Reads the static value, so every controller reports the same 1.0 or 1.2 last sent to the
     * wallpaper.
     */
    public float getCurrentWallpaperScale() {
        return mWallpaperScaleEndValue;
    }

    public DepthAnimImpl getDepthAnimImpl() {
        return this.mDepthAnimImpl;
    }

    public float getLastBlurBeforeInvalid() {
        return this.mLastBlurBeforeInvalid;
    }

    public float getMirrorScale() {
        return this.mMirrorScale;
    }

    /**
     * Radius most recently sent to the surface blur; -1 after a static-blur or invalid-surface
     * call.
     */
    public int getWpBlur() {
        return this.mCurrentBlur;
    }

    /**
     * False until a WallpaperManager is set. Flag 2 is WallpaperManager.FLAG_LOCK: a non-null
     * WallpaperInfo means a live lock wallpaper, and an id of -1 means no separate lock wallpaper,
     * so the lock screen shares the home wallpaper. Either case returns true.
     */
    public boolean isLockScreenDynamicOrSingleLayerWallpaper() {
        boolean result = false;
        if (this.mWallpaperManager == null) {
            return false;
        }
        int myUserId = UserHandle.myUserId();
        boolean lockScreenIsDynamicWallpaper = this.mWallpaperManager.getWallpaperInfo(2, myUserId) != null;
        boolean lockScreenShareLauncherWallpaper = this.mWallpaperManager.getWallpaperIdForUser(2, myUserId) == -1;
        FloatHashCombiner.logBooleans("isLockScreenDynamicOrSingleLayerWallpaper lockScreenIsDynamicWallpaper:", lockScreenIsDynamicWallpaper, ", lockScreenShareLauncherWallpaper:", lockScreenShareLauncherWallpaper, TAG);
        if (lockScreenIsDynamicWallpaper || lockScreenShareLauncherWallpaper) {
            result = true;
        }
        return result;
    }

    /**
     * Loads the settings on first use or after a failed read; later calls return the cached value
     * the observer keeps up to date.
     */
    public boolean isPanoramicAOD() {
        if (!this.mHasPanoramicAodCache) {
            updatePanoramicAODCache();
        }
        return this.mPanoramicAod;
    }

    /**
     * Compares the recorded scale with the end value this type and flag would produce, so callers
     * can skip a command that would change nothing.
     */
    public boolean isWallpaperScaleAlreadyInTarget(String type, boolean isEnter) {
        return mWallpaperScaleEndValue == getWallpaperScaleAnimationEndValue(type, isEnter);
    }

    /**
     * Sets the ignore flag so addDepthAnimation adds nothing while this 300 ms animation runs
     * toward the current state's depth and blur for the new mode. onAnimationEnd also runs when
     * setState cancels it, so the flag and field are cleared in both cases.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        this.mIgnoreStateChangesDuringMultiWindowAnimation = true;
        this.mMultiWindowChangeAnim = createDepthAnim(this.mLauncher.getStateManager().getState().getDepth(this.mLauncher, isInMultiWindowMode), this.mLauncher.getStateManager().getState().getBlur(this.mLauncher, isInMultiWindowMode));
        this.mMultiWindowChangeAnim.setDuration(300);
        this.mMultiWindowChangeAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                OplusDepthController.this.mIgnoreStateChangesDuringMultiWindowAnimation = false;
                StringBuilder sb = new StringBuilder();
                sb.append("onAnimationEnd Launcher State:");
                sb.append(OplusDepthController.this.mLauncher.getStateManager().getState());
                LogUtils.d(OplusDepthController.TAG, sb.toString());
                OplusDepthController.clearMultiWindowChangeAnim(OplusDepthController.this);
            }
        });
        this.mMultiWindowChangeAnim.start();
    }

    /**
     * One observer on a main-looper Handler watches both AOD settings and refreshes the cache on
     * any change. The registered flag is set right after both registration calls, so repeated
     * calls do not add a second observer.
     */
    public void registerAODObserver() {
        if (!this.mAodObserverRegistered) {
            ContentResolver contentResolver = LauncherApplication.getAppContext().getContentResolver();
            Uri uriFor = Settings.Secure.getUriFor("Setting_AodState");
            Uri uriFor2 = Settings.Secure.getUriFor("Setting_AodSwitchEnable");
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {

                @Override
                public void onChange(boolean selfChange) {
                    OplusDepthController.this.updatePanoramicAODCache();
                }
            };
            this.mAodSettingsObserver = observer;
            ContentResolverExtKt.asyncRegisterContentObserverPurely(contentResolver, uriFor, false, observer);
            ContentResolverExtKt.asyncRegisterContentObserverPurely(contentResolver, uriFor2, false, this.mAodSettingsObserver);
            this.mAodObserverRegistered = true;
        }
    }

    /**
     * Applies zero blur through the mirror path of setBlur, which leaves mMirrorScale unchanged
     * and only passes it into the blur parameters.
     */
    public void resetMirrorScale() {
        setBlur(0.0f, true);
    }

    /**
     * Sends the WSN reset without checking OplusWSNAnimationHelper: true moves the wallpaper to
     * 1.0 at once, false to 1.2.
     */
    public void resetWallpaperForWSNStart(boolean bounceReset) {
        startWallpaperAnimation(bounceReset, APP_WSN_RESET_WALLPAPER, getAnimationParams(APP_WSN_RESET_WALLPAPER, bounceReset));
    }

    /**
     * Springs from the recorded scale back to 1.0 over 1000 ms, bypassing the public type list, so
     * it runs even when the wallpaper is already at 1.0.
     */
    public void resetWallpaperSize() {
        if (LauncherAnimConfig.INSTANCE.isWallpaperAnimDisable()) {
            return;
        }
        DebugLogger.appendValueAndLog(new StringBuilder("resetWallpaperSize mWallpaperScaleEndValue: "), mWallpaperScaleEndValue, TAG);
        startWallpaperAnimation(false, APP_RESET_SCALE, getAnimationParams(APP_RESET_SCALE, false));
    }

    /**
     * Moves to 1.0 with zero duration, whatever scale was recorded.
     */
    public void resetWallpaperSizeWithoutAnim() {
        if (LauncherAnimConfig.INSTANCE.isWallpaperAnimDisable()) {
            return;
        }
        startWallpaperAnimation(false, APP_RESET_SCALE_WITHOUT_ANIM, getAnimationParams(APP_RESET_SCALE_WITHOUT_ANIM, false));
    }

    /**
     * When the work folder is open as the activity starts, depth and blur are set to full before
     * the superclass runs, so its start handling sees folder values rather than the state's.
     */
    @Override
    public void setActivityStarted(boolean isStarted) {
        if (isStarted && ProvisionManager.getInstance().isWorkFolderOpen(this.mLauncher)) {
            this.mDepth = 1.0f;
            this.mBlur = 1.0f;
        }
        super.setActivityStarted(isStarted);
    }

    public void setBlurWithoutAnim(float value) {
        setBlurWithoutAnim(value, false);
    }

    @Override
    public void setDepth(float blur, boolean shouldBlurWithMirror) {
        // Quantize to 1/256 steps before applying.
        float quantizedValue = (int) (Utilities.boundToRange(blur, 0.0f, 1.0f) * 256.0f) / 256.0f;
        // The cast truncates, so 0.3 becomes 76/256 = 0.296875 and 1.0 stays 1.0; the same
        // quantized value drives both zoom-out and the chosen blur path.
        this.mDepthAnimImpl.setZoomOutWithoutAnim(quantizedValue, 2);
        if (shouldBlurWithMirror) {
            this.mDepthAnimImpl.setMirrorBlurWithoutAnim(quantizedValue, 2);
        } else {
            this.mDepthAnimImpl.setWallpaperBlurWithoutAnim(quantizedValue, 2);
        }
    }

    /**
     * Goes through the FloatProperty so an immediate set takes the same path, with the same
     * checks, as an animated one.
     */
    public void setDepthWithoutAnim(float depth) {
        ZOOM_OUT.set(this, Float.valueOf(depth));
    }

    public void setIconBlurWithoutAnim(float iconBlur) {
        ICON_BLUR.set(this, Float.valueOf(iconBlur));
    }

    public void setStaticBlurView(OplusStaticBlurView oplusStaticBlurView) {
        this.mStaticBlurView = oplusStaticBlurView;
    }

    public OplusStaticBlurView getStaticBlurView() {
        return this.mStaticBlurView;
    }

    /**
     * A non-null surface is handled by the superclass. For null, the superclass is not called: the
     * blur is set at once to the folder blur when a folder is open, else to 0, and false is
     * returned.
     */
    @Override
    public boolean setSurface(SurfaceControl surface) {
        if (surface != null) {
            return super.setSurface(surface);
        }
        this.mDepthAnimImpl.setWallpaperBlurWithoutAnim((AbstractFloatingView.getOpenFolder(this.mLauncher) != null ? getFolderBlur() : 0.0f), 2);
        return false;
    }

    /**
     * Nothing is sent when the wallpaper is already at 1.0 or a WSN animation is needed. Otherwise
     * the flag is set so a later backgroundResetWallpaper(false) can restore 1.2, and the
     * going-to-sleep spring command scales the wallpaper to 1.0.
     */
    public void startBackgroundResetWallpaperOnGoingToSleep() {
        if (LauncherAnimConfig.INSTANCE.isWallpaperAnimDisable()) {
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.appendFlagAndLog(TAG, new StringBuilder("startBackgroundResetWallpaperOnGoingToSleep mWallpaperScaleEndValue: ").append(mWallpaperScaleEndValue).append(" mBackgroundResetWallpaperSizeFlag:"), this.mBackgroundResetWallpaperSizeFlag);
        }
        if (mWallpaperScaleEndValue == 1.0f) {
            return;
        }
        if (OplusWSNAnimationHelper.needDoWsnAnimation()) {
            LogUtils.e(TAG, "startBackgroundResetWallpaperOnGoingToSleep but need do wsn animation, return.");
            return;
        }
        this.mBackgroundResetWallpaperSizeFlag = true;
        startWallpaperAnimation(true, APP_GOING_TO_SLEEP_WALLPAPER, getAnimationParams(APP_GOING_TO_SLEEP_WALLPAPER, true));
    }

    /**
     * betterToLarge is passed on as getAnimationParams' startEnter. Only types listed by
     * getWallpaperScaleAnimationStartResultByType are sent; an empty bundle means the wallpaper is
     * already at the target.
     */
    public void startWallpaperAnimation(boolean betterToLarge, String animType) {
        if (LauncherAnimConfig.INSTANCE.isWallpaperAnimDisable()) {
            return;
        }
        if (!getWallpaperScaleAnimationStartResultByType(animType)) {
            DebugLogHelper.concatAndLog("startWallpaperAnimationImpl other type is not start wallpaper command, type : ", animType, TAG);
            return;
        }
        Bundle params = getAnimationParams(animType, betterToLarge);
        if (params.isEmpty()) {
            LogUtils.d(TAG, "startWallpaperAnimationImpl bundle is empty");
        } else if ((!TextUtils.equals(animType, APP_EXIT) && !TextUtils.equals(animType, APP_RECENT_EXIT)) || !OplusWSNAnimationHelper.needDoWsnAnimation()) {
            startWallpaperAnimation(betterToLarge, animType, params);
            this.mBackgroundResetWallpaperSizeFlag = false;
        } else {
            LogUtils.e(TAG, "startWallpaperAnimationImpl but need do wsn animation, return.");
        }
    }

    /**
     * Does nothing unless an observer is registered; afterwards the flag is cleared so
     * registerAODObserver can register a new one.
     */
    public void unregisterAODObserver() {
        if (this.mAodObserverRegistered && this.mAodSettingsObserver != null) {
            LauncherApplication.getAppContext().getContentResolver().unregisterContentObserver(this.mAodSettingsObserver);
            this.mAodSettingsObserver = null;
            this.mAodObserverRegistered = false;
        }
    }

    /**
     * Equal values return early. Callers are logged only at the two endpoints, 1.0 and
     * WALLPAPER_MIRROR_SCALE, so intermediate animation frames add no log lines.
     */
    public void updateMirrorScaleValue(float oplusMirrorScale) {
        if (this.mMirrorScale == oplusMirrorScale) {
            return;
        }
        this.mMirrorScale = oplusMirrorScale;
        if (LogUtils.isLoggableDebug() && (this.mMirrorScale == 1.0f || this.mMirrorScale == WALLPAPER_MIRROR_SCALE)) {
            LogUtils.d(TAG, "updateMirrorScaleValue: " + this.mMirrorScale + ", Callers: " + Debug.getCallers(10));
        }
    }

    /**
     * Reads both settings for the current user. If the first read throws, both stay -1; if only
     * the second throws, the switch stays -1. Either way mPanoramicAod becomes false and the cache
     * flag stays unset, so the next isPanoramicAOD call reads again. Panoramic AOD is on only for
     * state 2 with switch 1.
     */
    public final void updatePanoramicAODCache() {
        int aodState = -1;
        int aodSwitchEnable = -1;
        try {
            aodState = Settings.Secure.getIntForUser(LauncherApplication.getAppContext().getContentResolver(), "Setting_AodState", ActivityManager.getCurrentUser());
            aodSwitchEnable = Settings.Secure.getIntForUser(LauncherApplication.getAppContext().getContentResolver(), "Setting_AodSwitchEnable", ActivityManager.getCurrentUser());
            this.mHasPanoramicAodCache = true;
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e(TAG, "isPanoramicAOD settings not found, e:" + e);
        }
        this.mPanoramicAod = aodState == 2 && aodSwitchEnable == 1;
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logValues(aodState, aodSwitchEnable, "isPanoramicAOD settingAodState:", ", settingAodSwitchEnable:", TAG);
        }
    }

    /**
     * Three paths share this method. Without dynamic blur, the static view's alpha takes the value
     * and false is returned. With no valid surface, the blur is marked invalid and false is
     * returned. Otherwise the blur is clamped, turned into a radius, mirror scale and blend color,
     * and applied to the surface in a transaction, returning true.
     */
    private boolean setBlur(float blur, boolean shouldBlurWithMirror) {
        if (!PlatformLevelUtils.isDynamicBlurAvailable(this.mLauncher)) {
            if (LogUtils.isLoggableVerbose()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Static blur: value = ");
                sb.append(blur);
                sb.append(", mStaticBlurView = ");
                sb.append(this.mStaticBlurView);
                sb.append(", blurBackground = ");
                OplusStaticBlurView oplusStaticBlurView = this.mStaticBlurView;
                sb.append(oplusStaticBlurView != null ? (Object) oplusStaticBlurView.getBackground() : "null");
                LogUtils.v(TAG, sb.toString());
            } else if ((blur == 0.0f || blur == 1.0f) && this.oldBlurValue != blur) {
                if (LogUtils.isLoggableInfo()) {
                    CallerTraceLogger.logWithCallers(FloatTextBuilder.start("Update blur to ", blur, ", Callers: "), 15, TAG);
                }
                this.oldBlurValue = blur;
            }
            if (this.mStaticBlurView != null) {
                // setAlpha is called directly on the main thread; from other threads the value
                // goes through OplusAsyncAnimatorUtils instead.
                if (Looper.getMainLooper().isCurrentThread()) {
                    this.mStaticBlurView.setAlpha(blur);
                } else {
                    OplusAsyncAnimatorUtils.setAlpha(this.mStaticBlurView, blur);
                }
            }
            // The static path stores the value without clamping, and the radius is set to -1
            // because no surface blur is in use.
            this.mBlur = blur;
            this.mCurrentBlur = -1;
            return false;
        }
        if (this.mSurface == null || !this.mSurface.isValid()) {
            LogUtils.v(TAG, "setBlur invalid surface, mSurface = " + this.mSurface);
            // Keeps the last real blur for getLastBlurBeforeInvalid and stores -1 in mBlur, so the
            // next setState or setStateWithAnimation finds the target blur different and applies
            // it again once the surface is back.
            this.mLastBlurBeforeInvalid = this.mBlur;
            this.mBlur = -1.0f;
            this.mCurrentBlur = -1;
            return false;
        }
        float boundToRange = Utilities.boundToRange(blur, 0.0f, 1.0f);
        this.mBlur = boundToRange;
        this.mCurrentBlur = (int) (((float) this.mMaxBlurRadius) * boundToRange);
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        // This replaces the radius computed from mMaxBlurRadius above, so the radius sent runs
        // from 0 to 240: blur 0.5 gives 120.
        this.mCurrentBlur = (int) Utilities.mapRange(boundToRange, 0.0f, 240.0f);
        OplusBlurParam oplusBlurParam = new OplusBlurParam();
        oplusBlurParam.setBlurType(2);
        if (!shouldBlurWithMirror) {
            // The plain path pulls mirror scale toward 1.0 as blur falls: with mMirrorScale 0.92
            // and blur 0.5, mapRange(0.5, 0.92, 1.0) gives 0.96; blur 1 leaves it unchanged and
            // blur 0 sets it to 1.0.
            this.mMirrorScale = Utilities.mapRange(1.0f - boundToRange, this.mMirrorScale, 1.0f);
        }
        // Verbose logging writes every update with callers; otherwise only a new arrival at 0 or 1
        // is logged, and oldBlurValue records it.
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, buildBlurLogStr(shouldBlurWithMirror), Debug.getCallers(8));
        } else if ((this.mBlur == 0.0f || this.mBlur == 1.0f) && this.oldBlurValue != this.mBlur) {
            String buildBlurLogStr = buildBlurLogStr(shouldBlurWithMirror);
            if (LogUtils.isLoggableInfo()) {
                CallerTraceLogger.logWithCallers(SuffixJoiner.withSuffix(buildBlurLogStr, ", Callers: "), 10, TAG);
            }
            this.oldBlurValue = this.mBlur;
        }
        oplusBlurParam.setMirrorParams(2, this.mMirrorScale);
        float[] blendColor = this.mBlurBlendColor;
        // The blend components scale with the blur, so at blur 0.5 each is half its configured
        // value; the first array is passed as all zeros.
        oplusBlurParam.setMaterialParams(1, new float[4], new float[]{blendColor[0] * boundToRange, blendColor[1] * boundToRange, blendColor[2] * boundToRange, blendColor[3] * boundToRange});
        OplusBlurManager.setBackgroundBlurRadius(transaction, this.mSurface, this.mCurrentBlur, oplusBlurParam);
        // Early wakeup starts when the blur enters the open range (0, 1) and ends when it reaches
        // 0 or 1; mInEarlyWakeUp keeps the start and end markers paired.
        boolean isBlurTransitioning = boundToRange > 0.0f && boundToRange < 1.0f;
        if (isBlurTransitioning && !this.mInEarlyWakeUp) {
            transaction.setEarlyWakeupStart();
            this.mInEarlyWakeUp = true;
        } else if (!isBlurTransitioning && this.mInEarlyWakeUp) {
            transaction.setEarlyWakeupEnd();
            this.mInEarlyWakeUp = false;
        }
        // The transaction is applied with the root view's next frame, and only while the surface
        // is still valid at that point.
        syncSurfaceTransaction(transaction, this.mLauncher.getRootView());
        return true;
    }

    /**
     * Each play call adds an independent node, so the zoom-out and blur animators start together,
     * each from the current value to the given target.
     */
    public AnimatorSet createDepthAnim(float depth, float blur) {
        AnimatorSet animatorSet = new AnimatorSet();
        AnimInfo sceneFlag = new AnimInfo(this.mDepth, depth).setSceneFlag(1);
        animatorSet.play(this.mDepthAnimImpl.createZoomOutAnim(sceneFlag));
        AnimInfo sceneFlag2 = new AnimInfo(this.mBlur, blur).setSceneFlag(1);
        animatorSet.play(this.mDepthAnimImpl.createWallpaperBlurAnim(sceneFlag2));
        return animatorSet;
    }

    /**
     * Routes through MIRROR_BLUR or BLUR so the mirror flag reaches setBlur.
     */
    public void setBlurWithoutAnim(float blur, boolean isMirrorBlur) {
        if (isMirrorBlur) {
            MIRROR_BLUR.set(this, Float.valueOf(blur));
        } else {
            BLUR.set(this, Float.valueOf(blur));
        }
    }

    /**
     * Applies a state at once. It returns early for a null state or surface, a BACKGROUND_APP
     * state that ignores depth changes, an app-to-home swipe toward NORMAL or ALL_APPS running
     * together with recents, or an icon-fallen touch-up on a folder. Otherwise it picks depth and
     * blur, cancels the multi-window animation, sets zoom-out, and applies blur only when it
     * differs.
     */
    @Override
    public void setState(LauncherState state) {
        boolean isLauncherVisibleBgState = false;
        boolean isInterceptSomeUiUpdate = RecentsViewAnimUtil.INSTANCE.isAppToHomeSwipeToRecentTogetherRunning() && (state == LauncherState.NORMAL || state == LauncherState.ALL_APPS);
        if (state == LauncherState.BACKGROUND_APP) {
            isLauncherVisibleBgState = ((BackgroundAppState) state).ignoreDepthAndAlphaChange();
        }
        IconFallenStatesTouchController iconFallenStatesTouchController = this.mLauncher.getIconFallenStatesTouchController();
        if (state == null || this.mSurface == null || isLauncherVisibleBgState || isInterceptSomeUiUpdate || (iconFallenStatesTouchController != null && iconFallenStatesTouchController.getIconFallenAnimationManager() != null && iconFallenStatesTouchController.getIconFallenAnimationManager().isIconFallenTouchUpOnFolderFlag())) {
            DualBoolLogHelper.logFlags("Ignore, isLauncherVisibleBgState = ", isLauncherVisibleBgState, ", isInterceptSomeUiUpdate =", isInterceptSomeUiUpdate, TAG);
            return;
        }
        float depth = state.getDepth(this.mLauncher);
        float blur = state.getBlur(this.mLauncher);
        // An open folder or stack overrides the state with the folder values, both 1.0.
        if (AbstractFloatingView.getOpenFolder(this.mLauncher) != null || AbstractFloatingView.getOpenStack(this.mLauncher) != null) {
            depth = getFolderDepth();
            blur = getFolderBlur();
        }
        // A shown overlay fixes the depth at 0.5 and leaves the blur as chosen above.
        if (this.mLauncher.getWorkspace().isOverlayShown()) {
            depth = 0.5f;
        }
        // Cancelling makes its end listener clear the ignore flag and the field, so the new state
        // is not skipped by addDepthAnimation later.
        AnimatorSet animatorSet = this.mMultiWindowChangeAnim;
        if (animatorSet != null && animatorSet.isRunning()) {
            this.mMultiWindowChangeAnim.pause();
            this.mMultiWindowChangeAnim.cancel();
        }
        this.mDepthAnimImpl.stateSwitchForZoomOut(false, depth);
        // When the blur already matches, OVERVIEW reapplies the current values through
        // dispatchTransactionSurface, which ignores its first argument, and BACKGROUND_APP
        // registers the draw listener instead.
        if (Float.compare(this.mBlur, blur) != 0) {
            if (!handleInvalidSurface(state)) {
                this.mDepthAnimImpl.stateSwitchForWallpaperBlur(false, blur);
            }
        } else if (state == LauncherState.OVERVIEW) {
            dispatchTransactionSurface(this.mDepth, false);
        } else if (state == LauncherState.BACKGROUND_APP) {
            this.mLauncher.getDragLayer().getViewTreeObserver().addOnDrawListener(this.mOnDrawListener);
        }
    }

    /**
     * Adds nothing when the state is null, the config has animation flag 4, or a folder or stack
     * is open. Otherwise it adds a zoom-out animator or sends an edit scale command, pauses the
     * blur service for OVERVIEW and BACKGROUND_APP transitions, and adds a blur animator when the
     * blur changes.
     */
    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig cfg, PendingAnimation animation) {
        Animator animator;
        AbstractFloatingView openFolder = Folder.getOpen(this.mLauncher);
        AbstractFloatingView openStack = Stack.getOpen(this.mLauncher);
        if (toState != null && !cfg.hasAnimationFlag(4) && ((openFolder == null || !openFolder.isOpen()) && (openStack == null || !openStack.isOpen()))) {
            float depth = toState.getDepth(this.mLauncher);
            float blur = toState.getBlur(this.mLauncher);
            Interpolator interpolator;
            // Any transition into or out of SPRING_LOADED uses its path interpolator; every other
            // one uses the config's interpolator for id 13, or linear.
            if (!this.mLauncher.isInState(LauncherState.SPRING_LOADED) && toState != LauncherState.SPRING_LOADED) {
                interpolator = cfg.getInterpolator(13, Interpolators.LINEAR);
            } else {
                interpolator = OplusSpringLoadedState.LOAD_TRANSLATE_PATH;
            }
            boolean isNewWallpaperAnimation = LauncherAnimConfig.INSTANCE.isNewWallPaperAnimationEnable();
            // With the new wallpaper animation, edit and toggle-bar transitions, and leaving All
            // Apps mid-transition, send a wallpaper scale command instead of a zoom-out animator.
            // No zoom-out animator is added for those transitions.
            if (isNewWallpaperAnimation && ((toState == LauncherState.SPRING_LOADED || toState == LauncherState.TOGGLE_BAR) && this.mLauncher.getStateManager().getState() != LauncherState.PAGE_PREVIEW)) {
                // blur greater than 0 chooses the enter direction: entering edit with a positive
                // blur scales the wallpaper to 1.2, and a target blur of 0 scales it back to 1.0.
                startWallpaperAnimation(blur > 0.0f, EDIT_OPEN_CLOSE);
            } else if (isNewWallpaperAnimation && toState == LauncherState.NORMAL && !this.mLauncher.getStateManager().isInStableState(LauncherState.ALL_APPS) && this.mLauncher.getStateManager().getState() == LauncherState.ALL_APPS) {
                startWallpaperAnimation(blur > 0.0f, EDIT_OPEN_CLOSE);
            } else {
                // The animator may be null, and then nothing is added.
                animator = this.mDepthAnimImpl.stateSwitchForZoomOut(true, depth);
                if (animator != null) {
                    animator.setInterpolator(interpolator);
                    animation.add(animator);
                }
            }
            // The blur service stays paused from start to end or cancel of the whole pending
            // animation, not just the depth animators.
            if (toState == LauncherState.OVERVIEW || toState == LauncherState.BACKGROUND_APP) {
                animation.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        OplusBlurProperties.pauseBlurService(OplusDepthController.this.mLauncher, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        OplusBlurProperties.pauseBlurService(OplusDepthController.this.mLauncher, false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        OplusBlurProperties.pauseBlurService(OplusDepthController.this.mLauncher, true);
                    }
                });
            }
            // A running wallpaper blur animation also triggers a new animator even when the target
            // already equals mBlur, so that the running one can be retargeted; with an invalid
            // surface nothing is added.
            if ((Float.compare(blur, this.mBlur) != 0 || this.mDepthAnimImpl.ismWallpaperBlurAnimRunning()) && !handleInvalidSurface(toState)) {
                float[] mirrorScales = null;
                // Mirror scales animate from 1.0 to WALLPAPER_MIRROR_SCALE going into
                // spring-loaded from normal or into all apps, and back the other way when leaving;
                // other transitions use the plain blur animator.
                if (toState == LauncherState.SPRING_LOADED && this.mLauncher.isInState(LauncherState.NORMAL)) {
                    mirrorScales = new float[]{1.0f, WALLPAPER_MIRROR_SCALE};
                } else if (toState == LauncherState.NORMAL && this.mLauncher.isInState(LauncherState.SPRING_LOADED)) {
                    mirrorScales = new float[]{WALLPAPER_MIRROR_SCALE, 1.0f};
                } else if (toState == LauncherState.ALL_APPS) {
                    mirrorScales = new float[]{1.0f, WALLPAPER_MIRROR_SCALE};
                } else if (this.mLauncher.isInState(LauncherState.ALL_APPS)) {
                    mirrorScales = new float[]{WALLPAPER_MIRROR_SCALE, 1.0f};
                }
                if (mirrorScales != null) {
                    animator = this.mDepthAnimImpl.stateSwitchForMirrorBlur(true, blur, mirrorScales);
                } else {
                    animator = this.mDepthAnimImpl.stateSwitchForWallpaperBlur(true, blur);
                }
                if (animator != null) {
                    animator.setInterpolator(interpolator);
                    animation.add(animator);
                }
            }
        }
    }

    /**
     * Unlike the other overload, the zoom-out runs between the two states' depths rather than from
     * the current mDepth, is added whether or not a surface exists, and no blur animator is added.
     */
    public void addDepthAnimation(LauncherState fromState, LauncherState toState, PendingAnimation builder, Interpolator interpolator) {
        AnimInfo sceneFlag = new AnimInfo(fromState.getDepth(this.mLauncher), toState.getDepth(this.mLauncher)).setSceneFlag(1);
        Animator createZoomOutAnim = this.mDepthAnimImpl.createZoomOutAnim(sceneFlag);
        createZoomOutAnim.setInterpolator(interpolator);
        builder.add(createZoomOutAnim);
    }

    /**
     * Checks the window token on the caller's thread and again inside the task, since the window
     * can be gone by the time the executor runs it. The target scale is recorded before the
     * command is sent, so it changes even when sendWallpaperCommand throws.
     */
    private void startWallpaperAnimation(final boolean bigToSmall, final String type, final Bundle bundle) {
        if (LauncherAnimConfig.INSTANCE.isWallpaperAnimDisable()) {
            return;
        }
        if (this.mLauncher == null || this.mLauncher.getWindow() == null || this.mLauncher.getWindow().peekDecorView() == null || this.mLauncher.getWindow().peekDecorView().getWindowToken() == null) {
            LogUtils.d(TAG, "main thread : startWallpaperAnimationImpl window para is null");
            return;
        }
        // When the wallpaper thread is known, boost it here; otherwise the task boosts itself.
        final boolean isWallpaperThreadBoosted = ((HandlerThread) OplusExecutors.INSTANCE.getWALLPAPER_TRANSACTION_EXECUTOR().getThread()).getThreadId() != -1;
        // When the executor thread id is known (not -1) the caller boosts that thread before
        // posting; otherwise the task boosts its own thread when it runs.
        if (isWallpaperThreadBoosted) {
            LauncherBooster.getCpu().setUx(true, ((HandlerThread) OplusExecutors.INSTANCE.getWALLPAPER_TRANSACTION_EXECUTOR().getThread()).getThreadId());
            LauncherBooster.getCpu().requestCpuResources(2019);
        }
        OplusExecutors.INSTANCE.getWALLPAPER_TRANSACTION_EXECUTOR().execute(new Runnable() {

            public void run() {
                if (OplusDepthController.this.mLauncher == null || OplusDepthController.this.mLauncher.getWindow() == null || OplusDepthController.this.mLauncher.getWindow().peekDecorView() == null || OplusDepthController.this.mLauncher.getWindow().peekDecorView().getWindowToken() == null) {
                    LogUtils.d(OplusDepthController.TAG, "startWallpaperAnimationImpl window para is null");
                    return;
                }
                if (!isWallpaperThreadBoosted) {
                    LauncherBooster.getCpu().setUx(true, android.os.Process.myTid());
                    LauncherBooster.getCpu().requestCpuResources(2019);
                }
                // Recorded on the executor thread; later getAnimationParams calls read this value
                // to choose their start scale or to return an empty bundle.
                OplusDepthController.mWallpaperScaleEndValue = OplusDepthController.this.getWallpaperScaleAnimationEndValue(type, bigToSmall);
                try {
                    // All commands use WALLPAPER_ANIMATION_ACTION as the command name; the
                    // bundle's own action key tells move, play and animation commands apart.
                    if (WallpaperManager.getInstance(OplusDepthController.this.mLauncher) != null) {
                        WallpaperManager.getInstance(OplusDepthController.this.mLauncher).sendWallpaperCommand(OplusDepthController.this.mLauncher.getWindow().peekDecorView().getWindowToken(), OplusDepthController.WALLPAPER_ANIMATION_ACTION, 0, 0, 0, bundle);
                    }
                } catch (IllegalArgumentException unused) {
                    LogUtils.e(OplusDepthController.TAG, "WallpaperManager.getInstance(mLauncher).sendWallpaperCommand occours IllegalArgumentException");
                }
                String callers = LogUtils.isLoggableDebug() ? Debug.getCallers(10) : "";
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(OplusDepthController.TAG, LineBuildersAndCentering.lineWithValue("startWallpaperAnimationImpl action:", type, " mWallpaperScaleEndValue:").append(OplusDepthController.mWallpaperScaleEndValue).append(", caller: ").append(callers).toString());
                }
                // The boost is cleared on the thread that runs the task, whichever side set it.
                LauncherBooster.getCpu().setUx(false, android.os.Process.myTid());
                LauncherBooster.getCpu().releaseCpuResources(2019);
            }
        });
    }

    /**
     * Clamps animator values to [min, max] before applyZoomOut, which clamps again to 0..1: with
     * bounds 0 and 0.5, an animated 0.8 sets depth 0.5.
     */
    public static class ClampedZoomOutProperty extends FloatProperty<OplusDepthController> {
        private final float mMaxValue;
        private final float mMinValue;

        public ClampedZoomOutProperty(float minValue, float maxValue) {
            super("ClampedZoomOut");
            this.mMinValue = minValue;
            this.mMaxValue = maxValue;
        }

        public Float get(OplusDepthController oplusDepthController) {
            return Float.valueOf(oplusDepthController.mDepth);
        }

        public void setValue(OplusDepthController oplusDepthController, float value) {
            OplusDepthController.applyZoomOut(oplusDepthController, Utilities.boundToRange(value, this.mMinValue, this.mMaxValue));
        }
    }

    /**
     * Clamps to [min, max] before the plain blur path; setBlur clamps again to 0..1 only when
     * dynamic blur is available, so on the static path this range is the only bound. With bounds
     * 0.2 and 0.8, an animated 1.0 sets blur 0.8.
     */
    public static class ClampedBlurProperty extends FloatProperty<OplusDepthController> {
        private final float mMaxValue;
        private final float mMinValue;

        public ClampedBlurProperty(float minValue, float maxValue) {
            super("ClampedBlur");
            this.mMinValue = minValue;
            this.mMaxValue = maxValue;
        }

        public Float get(OplusDepthController oplusDepthController) {
            return Float.valueOf(oplusDepthController.mBlur);
        }

        public void setValue(OplusDepthController oplusDepthController, float value) {
            OplusDepthController.applyBlur(oplusDepthController, Utilities.boundToRange(value, this.mMinValue, this.mMaxValue));
        }
    }
}
