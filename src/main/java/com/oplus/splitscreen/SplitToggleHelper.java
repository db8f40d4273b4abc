/*
 * Gates and coordinates entering and leaving split screen for the window-manager shell, and holds
 * the cross-component state that the split-screen code reads and writes. Device capability flags
 * are read once in the private constructor; init then binds a SplitScreenController and its
 * executor and registers the observers. A toggle request flows toggleSplitScreenMode →
 * toggleSplitScreenModeWithType → isSplitScreenAvailable → splitPrimaryTask, with warning toasts
 * posted to the main executor and shown on the background executor. Methods that post to
 * mMainExecutor rely on init having run first, because that field is assigned only there.
 */
package com.oplus.splitscreen;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;
import android.view.OplusScreenDragUtil;
import android.view.Surface;
import android.view.SurfaceControl;
import android.widget.Toast;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import androidx.core.widget.BackgroundToastRunnable;

import com.android.common.util.LogErrorHelper;
import com.android.common.util.ResetCarrierFontRunnable;
import com.android.internal.os.SomeArgs;
import com.android.launcher.batchdrag.SearchRepeatStartRunnable;
import com.android.launcher.CacheRunnable;
import com.android.launcher.layout.BrightnessChangedRunnable;
import com.android.launcher.layout.ProgressUpdateListener;
import com.android.launcher.layout.FoldScreenPositionHelperObj;
import com.android.launcher.settings.ApplicationZoomRunnable;
import com.android.launcher.touch.ChannelFlowOperator;
import com.android.launcher.touch.DelayedDetachTask;
import com.android.launcher3.AnimationCancelRunnable;
import com.android.launcher3.OtherDeskFinishRunnable;
import com.android.launcher3.AnimationFinishRunnable;
import com.android.launcher3.TwoFingerEnterSplitRunnable;
import com.android.launcher3.NotSupportFlexibleTaskRunnable;
import com.android.wm.shell.R;
import com.android.wm.shell.ShellBackgroundThread;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.split.DividerSnapAlgorithm;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.android.wm.shell.splitscreen.SplitScreenTransitionExt;
import com.android.wm.shell.splitscreen.SplitScreenTransitions;
import com.android.wm.shell.splitscreen.tips.GestureGuideManager;
import com.android.wm.shell.transition.Transitions;
import com.oplus.common.observer.AggregationSettingsObserver;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.miragewindow.OplusMirageWindowManager;
import com.oplus.screenshot.OplusScreenshotManager;
import com.oplus.splitscreen.applock.AppLockManager;
import com.oplus.splitscreen.observer.AppSwitchObserver;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.splitscreen.observer.MultiUserObserver;
import com.oplus.splitscreen.observer.SplitScreenEnterpriseObserver;
import com.oplus.splitscreen.observer.SplitScreenFingersObserver;
import com.oplus.splitscreen.observer.SplitScreenObserver;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.OplusActivityManagerWrapper;
import com.oplus.splitscreen.util.SplitScreenUtils;
import com.oplus.splitscreen.util.StackDividerSharedPreferenceHelper;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;
import com.oplus.zoom.OplusZoomFeature;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.util.HashMap;
import java.util.List;

/**
 * Only getInstance can create the helper, since the constructor is private, and the capability
 * flags it computes are never recomputed afterwards.
 */
public class SplitToggleHelper {
    private static final String FEATURE_COLOR_SPLIT_FEATURE = "oplus.software.color_split_feature";
    /**
     * The constructor passes the same text as a string literal, not this constant, so changing the
     * constant alone would not change the fold check.
     */
    private static final String FEATURE_FOLD = "oplus.hardware.type.fold";
    /**
     * The constructor queries this feature through a literal with identical text, not through the
     * constant.
     */
    private static final String FEATURE_POCKET_STUDIO_SUPPORT = "oplus.software.pocketstudio.support";
    private static final String FEATURE_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled";
    /**
     * The constructor's tablet check uses a literal copy of this string, so both places must
     * change together.
     */
    private static final String FEATURE_TABLET = "oplus.hardware.type.tablet";
    /**
     * Queried as a system feature through the package manager by hasForbidScreenScreenFeature; if
     * present, isSplitScreenAvailable refuses split screen right after the null-task check.
     */
    private static final String FORBID_SPLITSCREEN_FEATURE = "oplus.customize.splitscreen.disable";
    /**
     * isChildrenMode reads "children_mode_on" as a literal, so renaming this constant has no
     * effect on that lookup.
     */
    private static final String KEY_CHILDREN_MODE = "children_mode_on";
    /**
     * A Settings.Global integer; only the value 1 counts as study mode and blocks split screen in
     * isSplitScreenAvailable.
     */
    private static final String KEY_STUDY_CENTER_MODE = "STUDY_CENTER_MODE";
    /**
     * Blocks split screen only for start type 1 and only when isWhiteSwanDevice matches the
     * product model; other start types and devices are not affected.
     */
    private static final String MARKET_HEYDEMO_PACKAGE_NAME = "com.market.heydemo";
    /**
     * needToast returns false for this package, so an intercepted start from it shows no warning,
     * though handleInterceptStartForSplitScreen still records the undock statistic.
     */
    private static final String PACKAGE_BOOT_REG = "com.coloros.bootreg";
    /**
     * Milliseconds after setIsSnappingToDismiss before the posted reset runnable clears the
     * snapping flag, unless resetIsSnappingToDismiss cancels it first.
     */
    private static final int RESET_IS_SNAPPING_TO_DISMISS_TIMEOUT = 800;
    /**
     * Matched against ComponentName.flattenToShortString of the top activity, so the value must
     * keep the short "package/.Class" form to match.
     */
    public static final String SAFECENTER_PASSWORD_ACTIVITY = "com.oplus.safecenter/.privacy.view.password.AppUnlockPasswordActivity";
    /**
     * A Settings.Secure integer; the value 1 disables split screen, and a failed read is treated
     * as not disabled.
     */
    private static final String SETTINGS_FORBID_SPLITSCREEN = "forbid_splitscreen_by_ep";
    private static final String SPLIT_NOTIFY_TOAST_COUNTS = "record_split_notify_toast_counts";
    /**
     * A Settings.System integer read by isSuperPowerSaveDisableSplitScreen; the value 1 blocks
     * split screen.
     */
    private static final String SUPER_POWERSAVE_LAUNCHER_ENTER = "super_powersave_launcher_enter";
    private static final String TAG = "SplitToggleHelper";
    /**
     * Toast selectors handled by showSplitToast; each value from 1 to 8 maps to one show method,
     * and any other value is dropped silently.
     */
    private static final int TYPE_APPLICATION_IN_ZOOM = 1;
    private static final int TYPE_APP_HAS_OPEN_WARN = 2;
    private static final int TYPE_FLEXIBLE_TWO_SPLIT_DISABLED_PORTRAIT = 6;
    private static final int TYPE_FLEXIBLE_TWO_SPLIT_TWO_FINGER_TOGGLE = 5;
    private static final int TYPE_SHORTCUT_NOT_OPEN_ON_LARGSCREEN = 3;
    private static final int TYPE_START_COMBINATION_WHILE_QUIET_MODE = 8;
    private static final int TYPE_THREE_FINGER_ON_APP_EXCEPT_LAUNCHER = 7;
    private static final int TYPE_TWO_FINGER_ENTER_SPLIT = 4;
    /**
     * showToastInBackgroundExecutor schedules its cancel with the literal 1900L rather than this
     * constant, so both must be kept in step.
     */
    private static final int WARNING_TOAST_TIME_OUT = 1900;
    /**
     * Compared with the running task's windowing mode; a task in this mode is refused by
     * isSplitScreenAvailable without a toast.
     */
    private static final int WINDOWING_MODE_BRACKET = 115;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SplitToggleHelper sInstance;
    /**
     * These system properties default to true and are read once at class load, because the fields
     * are static final; a property change takes effect only after the process restarts.
     */
    private static final boolean ENABLE_COLOR_SPLIT_FEATURE = SystemProperties.getBoolean("persist.sys.color_split_feature_enable", true);
    private static final boolean ENABLE_LARGE_SCREEN_FEATURE = SystemProperties.getBoolean("persist.sys.large_screen_split_feature_enable", true);
    private static final boolean ENABLE_PAIR_SPLIT_FEATURE = SystemProperties.getBoolean("persist.sys.pair_split_feature_enable", true);
    /**
     * Parsed once; hookPocketStudioRotateBgColor copies its red, green and blue floats into a
     * three-element array on first use.
     */
    private static final Color POCKET_STUDIO_ROTATION_BG_COLOR = Color.valueOf(Color.parseColor("#1A1A1A"));
    /**
     * Assigned only by init; many public methods return early or fall back to defaults while it is
     * null.
     */
    private SplitScreenController mDivider;
    /**
     * Paired with mOpeningTaskId: isSplitScreenAvailable defers a toggle only when both match the
     * running task.
     */
    private boolean mIsOpeningFullApp;
    /**
     * Taken from the controller's remote-call executor in init; every toast and runnable posted
     * from this class except the guide actions goes through it.
     */
    private ShellExecutor mMainExecutor;
    private ActivityManager.RunningTaskInfo mPendingEnterSplitTaskInfo;
    /**
     * Lazily filled red, green and blue components in the 0 to 1 float range that
     * SurfaceControl.Transaction.setColor expects.
     */
    private float[] mPocketStudioRationBgColorFloat;
    /**
     * Filled by recordProcessInfo, which getProcessInfo runs on the main executor, so the thread
     * id is that executor's thread rather than the caller's.
     */
    private int mShellMainTid;
    /**
     * Origin of the current enter request; 0 means none. Types 1, 2 and 6 get special handling in
     * the availability checks and toast choices.
     */
    private int mStartType;
    private int mSystemUiPid;
    private int mExitType = 0;
    private boolean mHasLargeScreenFeature = false;
    private boolean mIsTabletDevice = false;
    private boolean mIsFoldDevice = false;
    private boolean mIsFlipDevice = false;
    private boolean mHasColorSplitFeature = false;
    private boolean mHasSplitPairFeature = false;
    private boolean mInit = false;
    private boolean mHasPocketStudioFeature = false;
    private int mPendingEnterSplitTaskId = 0;
    /**
     * -1 until a caller stores a stash position with setStashPositionInMinimized.
     */
    private int mStashPositionInMinimized = -1;
    private PowerManager mPowerManager = null;
    /**
     * Shared by getCounts and recordCounts: recordCounts increments whatever value was last
     * loaded, so getCounts for the same key must run first or another key's count carries over.
     */
    private int mRecordToastCount = 0;
    /**
     * For these three type fields, -1 means unset; the reset methods write -1, and resetting
     * either enter type also clears the app-lock start-from-safe-control flag.
     */
    private int mEnterMinimizedType = -1;
    private int mEnterNormalType = -1;
    private int mExitSplitType = -1;
    /**
     * Defaults to true with reason 0; setNeedGoLegacy keeps a reason only while this flag is
     * false.
     */
    private boolean mNeedGoLegacy = true;
    private int mNeedNotGoLegacyReason = 0;
    private int mOpeningTaskId = -1;
    /**
     * Set by setIsSnappingToDismiss and cleared automatically 800 ms later or at once by
     * resetIsSnappingToDismiss.
     */
    private boolean mIsSnappingToDismiss = false;
    /**
     * Held as one instance so resetIsSnappingToDismiss can pass the same object to removeCallbacks
     * and cancel a pending reset.
     */
    private final Runnable mResetIsSnappingToDismiss = new DelayedDetachTask(this, 10);
    private boolean mExitFromSafeCenter = false;
    private boolean mIsRelaunchRequest = false;
    private boolean mIsSplitScreenGestureSnapshotRunning = false;
    /**
     * Resolved when the field initialiser runs, so the singleton must not be created before the
     * application object exists.
     */
    private final Context mContext = AppGlobals.getInitialApplication();

    /**
     * Static forwarders let code outside this class invoke the private toast and bookkeeping
     * methods by passing the helper in.
     */
    public static void runTwoSplitTwoFingerEnterToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastTwoSplitTwoFingerEnter();
    }

    /**
     * Forwards to exitSplitScreenModeIfVisible, which only records the exit type when split screen
     * is visible and does not itself dismiss anything.
     */
    public static void runExitSplitScreenMode(int exitType, SplitToggleHelper toggleHelper) {
        toggleHelper.exitSplitScreenModeIfVisible(exitType);
    }

    /**
     * Forwards to the toggle logic; the int is the start type that drives toast suppression and
     * gesture checks.
     */
    public static void runToggleSplitScreenMode(int value, SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toggleSplitScreenModeWithType(value);
    }

    public static void runApplicationInZoomToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastApplicationInZoomMode();
    }

    public static void runStartCombinationQuietModeToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastStartCombinationWhileQuietMode();
    }

    public static void runAppHasOpenedWarn(SplitToggleHelper splitToggleHelper, CharSequence appLabelText, int type) {
        splitToggleHelper.toastAppHasOpenedWarn(appLabelText, type);
    }

    public static void runFlexibleTwoFingerDisabledPortraitToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastFlexibleTwoFingerDisabledPortrait();
    }

    /**
     * Derives the capability flags once. Example: a fold device that also has the
     * remap-display-disabled feature gets mIsFlipDevice true, so mHasLargeScreenFeature and
     * mHasSplitPairFeature both come out false.
     */
    private SplitToggleHelper() {
        this.mIsFoldDevice = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold");
        this.mIsTabletDevice = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet");
        this.mIsFlipDevice = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_REMAP_DISPLAY_DISABLED);
        // mIsFlipDevice must be assigned on the line above because isFlipDevice reads that field;
        // moving this line earlier would always see false.
        this.mHasLargeScreenFeature = ENABLE_LARGE_SCREEN_FEATURE && (this.mIsFoldDevice || this.mIsTabletDevice) && !isFlipDevice();
        // Pair split depends on the large-screen result, so anything that turns large-screen off
        // also turns pair split off.
        this.mHasSplitPairFeature = ENABLE_PAIR_SPLIT_FEATURE && this.mHasLargeScreenFeature;
        this.mHasColorSplitFeature = ENABLE_COLOR_SPLIT_FEATURE && OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_COLOR_SPLIT_FEATURE);
        this.mHasPocketStudioFeature = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pocketstudio.support");
    }

    public static void runEnterMinimizedToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastEnterMinimized();
    }

    public static void runAdjustToMaxWidthWarn(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastAdjustToMaxWidthWarn();
    }

    public static void runNotSupportFlexibleTaskToast(SplitToggleHelper splitToggleHelper, String message) {
        splitToggleHelper.toastNotSupportFlexibleTask(message);
    }

    /**
     * Only start types 6 and 1 are blocked, and only on tablets in non-landscape orientation; the
     * toast is posted to the main executor and type toastStartType may still suppress it.
     */
    private boolean gestureSplitDisabled(int gestureStartType, int toastStartType) {
        // Example: start type 6 on a tablet held in portrait passes every test here and is
        // blocked; the same gesture in landscape, type 2 in any orientation, or any type on a
        // phone returns false.
        if ((gestureStartType != 6 && gestureStartType != 1) || this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || !this.mIsTabletDevice) {
            return false;
        }
        // The toast is posted and shown later, while the method returns true at once so the caller
        // can abort the split without waiting.
        this.mMainExecutor.execute(() -> toastTwoFingerSplitDisabledPortrait(toastStartType));
        return true;
    }

    /**
     * Goes through showToast, so a type of 2 suppresses this message.
     */
    private void toastTwoFingerSplitDisabledPortrait(int type) {
        showToast(this.mContext, this.mContext.getString(R.string.oplus_split_screen_two_finger_split_disabled_portrait), Toast.LENGTH_SHORT, type);
    }

    /**
     * Reads the stored count for the key (0 when absent) into mRecordToastCount as a side effect,
     * which a following recordCounts call increments.
     */
    private int getCounts(String key) {
        this.mRecordToastCount = StackDividerSharedPreferenceHelper.getInstance(this.mContext).getIntPref(key, 0);
        LogUtil.debugD(TAG, "getCounts key = " + key + " counts = " + this.mRecordToastCount);
        return this.mRecordToastCount;
    }

    /**
     * Double-checked locking: the unsynchronised null test avoids the lock once the instance
     * exists, and the second test inside the lock stops two threads from both constructing it.
     */
    public static SplitToggleHelper getInstance() {
        if (sInstance == null) {
            synchronized (SplitToggleHelper.class) {
                if (sInstance == null) {
                    sInstance = new SplitToggleHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the stored value 1 counts as children mode; an absent setting reads as 0.
     */
    private boolean isChildrenMode() {
        return Settings.Global.getInt(this.mContext.getContentResolver(), "children_mode_on", 0) == 1;
    }

    /**
     * Any exception while reading the setting is logged and treated as not disabled, so a read
     * failure never blocks split screen.
     */
    private boolean isEnterpriseDisableSplitScreen() {
        try {
            if (Settings.Secure.getInt(AppGlobals.getInitialApplication().getContentResolver(), SETTINGS_FORBID_SPLITSCREEN, 0) == 1) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            Log.e(TAG, "isEnterpriseDisableSplitScreen error");
            return false;
        }
    }

    /**
     * False for null and for an empty rect, meaning zero or negative width or height; used to
     * guard the bound arithmetic in the IME offset hook.
     */
    private boolean isRectValid(Rect rect) {
        return rect != null && !rect.isEmpty();
    }

    /**
     * Catches Error as well as Exception, so a missing service or method, or a null service
     * causing a NullPointerException, all give false instead of crashing.
     */
    private boolean isSnapshotEditing() {
        try {
            return ((OplusScreenshotManager) this.mContext.getSystemService("color_screenshot")).isScreenshotEdit();
        } catch (Exception | Error e) {
            LogUtil.debugD(TAG, "isSnapshotEditing error, " + e);
            return false;
        }
    }

    private boolean isStudyCenterMode() {
        return Settings.Global.getInt(this.mContext.getContentResolver(), KEY_STUDY_CENTER_MODE, 0) == 1;
    }

    /**
     * Start types 1 and 6 count as gesture toggles; they are refused when the fingers switch
     * reported by SplitScreenFingersObserver is off, while other types pass.
     */
    private boolean isToggleFromServiceWhenSwitchOff() {
        int currentStartType = this.mStartType;
        return (currentStartType == 1 || currentStartType == 6) && !SplitScreenFingersObserver.getInstance().isSplitScreenFingersEnabled();
    }

    public static void runTwoFingerEnterSplitToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastTwoFingerEnterSplit();
    }

    public static void runCannotOpenShortcutOnFoldedDisplayToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastCannotOpenShortcutOnFoldedDisplay();
    }

    /**
     * Reads mDivider without a null check, so it expects init to have run; it only stores the type
     * for later readers through getExitType.
     */
    private void exitSplitScreenModeIfVisible(int type) {
        if (mDivider.isSplitScreenVisible()) {
            LogUtil.debugD(TAG, "Exit split-screen mode, state:" + DividerConstant.exitTypeToString(type));
            setExitType(type);
        }
    }

    /**
     * Records the tid and pid of whichever thread runs it; getProcessInfo posts it to the main
     * executor so the stored tid is that thread's.
     */
    private void recordProcessInfo() {
        this.mShellMainTid = android.os.Process.myTid();
        this.mSystemUiPid = android.os.Process.myPid();
    }

    /**
     * Skips the toast for the boot package; otherwise it warns that the app is unsupported unless
     * mHasPocketStudioFeature is set on the outer screen and the package is not blacklisted, where
     * it suggests the large screen instead. The statistic is recorded either way.
     */
    private void handleInterceptStartForSplitScreen(String interceptedPackage) {
        if (needToast(interceptedPackage)) {
            if (!this.mHasPocketStudioFeature || DisplayFoldObserver.getInstance().isInnerScreen() || SplitScreenAppConfig.getInstance().isInPocketStudioBlackList(interceptedPackage, null)) {
                // Mode -1 is not 2, so showToast never suppresses this warning.
                showAppNotSupportWarn(interceptedPackage, -1);
            } else {
                showOpenInLargeScreen();
            }
        }
        StackDividerStatisticUtils.onSplitScreenUndockInfo(this.mContext, interceptedPackage, 0);
    }

    /**
     * Stores the "adjust_to_max_width" flag after showing, so showAdjustToMaxWidthWarn returns
     * early on every later call and the tip appears once per stored preference.
     */
    private void toastAdjustToMaxWidthWarn() {
        Slog.d(TAG, "showAdjustToMaxWidthWarn");
        Toast.makeText(this.mContext, R.string.oplus_split_screen_adjust_boundary, Toast.LENGTH_SHORT).show();
        StackDividerSharedPreferenceHelper.getInstance(this.mContext).putBooleanPref("adjust_to_max_width", true);
    }

    /**
     * An empty or null label falls back to the generic text; otherwise the label is formatted into
     * the format string. A warn type of 2 suppresses the toast.
     */
    private void toastAppHasOpenedWarn(CharSequence appLabel, int warnStartType) {
        showToast(this.mContext, TextUtils.isEmpty(appLabel) ? this.mContext.getString(R.string.oplus_drag_app_has_opened_text) : String.format(this.mContext.getString(R.string.oplus_drag_app_has_opened_format_text), appLabel), Toast.LENGTH_SHORT, warnStartType);
    }

    private void toastApplicationInZoomMode() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.application_already_open_in_zoom_mode), Toast.LENGTH_SHORT).show();
    }

    private void toastCannotOpenShortcutOnFoldedDisplay() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_notopen_shortcut_ps), Toast.LENGTH_SHORT).show();
    }

    private void toastEnterMinimized() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_split_open_to_normal_with_anotherapp), Toast.LENGTH_SHORT).show();
    }

    private void toastFlexibleTwoFingerDisabledPortrait() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_split_screen_two_finger_split_disabled_portrait), Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the large-screen wording when DividerUtils reports a large-screen configuration,
     * otherwise the default launcher message.
     */
    private void toastFlexibleThreeFingerOnAppExceptLauncher() {
        int currentOrientation = this.mContext.getResources().getConfiguration().orientation;
        if (DividerUtils.isLargeScreen(this.mContext.getResources().getConfiguration())) {
            Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_open_splitscreen_launcher_message_largescreen), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_open_splitscreen_launcher_message), Toast.LENGTH_SHORT).show();
    }

    private void toastNotSupportFlexibleTask(String toastMessage) {
        Toast.makeText(this.mContext, toastMessage, Toast.LENGTH_SHORT).show();
    }

    private void toastStartCombinationWhileQuietMode() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_open_combination_failed_for_quiet_mode), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows on whatever thread runs it; showToastInBackgroundExecutor calls it through a runnable
     * on the background executor.
     */
    private static void showBackgroundToast(Toast toast) {
        toast.show();
    }

    /**
     * Tolerates a null toast; otherwise cancels it, which hides a toast still on screen.
     */
    private static void cancelBackgroundToast(Toast toast) {
        if (toast != null) {
            Log.d(TAG, "backgroundExecutor executeDelayed to cancel toast");
            toast.cancel();
        }
    }

    private void toastTwoFingerEnterSplit() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_Three_finger_open_splitscreen_launcher_message), Toast.LENGTH_SHORT).show();
    }

    private void toastTwoSplitTwoFingerEnter() {
        Toast.makeText(this.mContext, this.mContext.getString(R.string.flexible_two_split_two_finger_toggle), Toast.LENGTH_SHORT).show();
    }

    /**
     * Both counters are stored by GestureGuideManager under the fixed keys passed here.
     */
    private void recordTwoSplitDownCounts() {
        GestureGuideManager.getInstance(this.mContext).recordCounts("two_split_down_counts");
    }

    private void recordFourDragWindowEndCounts() {
        GestureGuideManager.getInstance(this.mContext).recordCounts("four_drag_window_end_counts");
    }

    private void removeGestureGuide() {
        GestureGuideManager.getInstance(this.mContext).removeGestureGuideIfNeed();
    }

    /**
     * Types 1 and 2 are treated as not already in split so they always reach the enter path, even
     * when split screen is visible; any other type does nothing while split is visible.
     */
    private void toggleSplitScreenModeWithType(int requestedType) {
        boolean isSplitScreenVisible = this.mDivider.isSplitScreenVisible();
        if (requestedType == 1 || requestedType == 2) {
            isSplitScreenVisible = false;
        }
        LogUtil.debugD(TAG, "toggleSplitScreenMode: newType=" + requestedType + "; inSplitMode=" + isSplitScreenVisible);
        if (!isSplitScreenVisible) {
            // mStartType is stored before the availability check because
            // isToggleFromServiceWhenSwitchOff and gestureSplitDisabled read this field, not the
            // parameter.
            this.mStartType = requestedType;
            setEnterMinimizedType(this.mStartType);
            ActivityManager.RunningTaskInfo runningTaskWithoutZoom = OplusActivityManagerWrapper.getInstance().getRunningTaskWithoutZoom();
            // Example: type 6 on a large-screen device never splits; it runs the checks without
            // toasts and, if they pass, only shows the three-finger launcher message. The start
            // and minimized types are left as set.
            if (this.mStartType == 6 && this.mHasLargeScreenFeature) {
                Log.d(TAG, "Three finger up gesture return");
                if (isSplitScreenAvailable(false, runningTaskWithoutZoom, requestedType)) {
                    showToast(this.mContext, R.string.oplus_Three_finger_open_splitscreen_launcher_message, Toast.LENGTH_SHORT, requestedType);
                    return;
                }
                return;
            } else if (!isSplitScreenAvailable(true, runningTaskWithoutZoom, requestedType) || !splitPrimaryTask(requestedType, runningTaskWithoutZoom)) {
                resetStartType();
                resetEnterMinimizedType();
            }
        }
    }

    public static void runRecordTwoSplitDownCounts(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.recordTwoSplitDownCounts();
    }

    public static void runShowBackgroundToast(Toast toast) {
        showBackgroundToast(toast);
    }

    /**
     * False only for the boot registration package, including when called with that exact string;
     * null returns true.
     */
    private boolean needToast(String startPackage) {
        return !PACKAGE_BOOT_REG.equals(startPackage);
    }

    public static void runRecordFourDragWindowEndCounts(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.recordFourDragWindowEndCounts();
    }

    public static void runFlexibleThreeFingerOnAppExceptLauncherToast(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.toastFlexibleThreeFingerOnAppExceptLauncher();
    }

    public static void runRemoveGestureGuide(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.removeGestureGuide();
    }

    public static void runGetProcessInfo(SplitToggleHelper splitToggleHelper) {
        splitToggleHelper.recordProcessInfo();
    }

    /**
     * Increments the cached count and stores it under the given key; see mRecordToastCount for the
     * required getCounts call first.
     */
    private void recordCounts(String countKey) {
        this.mRecordToastCount++;
        StackDividerSharedPreferenceHelper.getInstance(this.mContext).putIntPref(countKey, this.mRecordToastCount);
    }

    public static void runCancelBackgroundToast(Toast toast) {
        cancelBackgroundToast(toast);
    }

    /**
     * When goLegacy is true the reason is forced to 0 regardless of the argument, so
     * resetNeedGoLegacy clears the reason even though it passes the current one in.
     */
    private void setNeedGoLegacy(boolean goLegacy, int reason) {
        LogUtil.debugD(TAG, "setNeedGoLegacy " + goLegacy + ", for reason " + DividerConstant.legacySwitchReason(reason), true);
        if (goLegacy) {
            this.mNeedNotGoLegacyReason = 0;
        } else {
            this.mNeedNotGoLegacyReason = reason;
        }
        this.mNeedGoLegacy = goLegacy;
    }

    private void showCannotOpenShortcutOnFoldedDisplay() {
        // Posts to the main executor; the second constructor argument is passed through as given.
        this.mMainExecutor.execute(new OtherDeskFinishRunnable(this, 11));
    }

    /**
     * Hidden apps get a fixed text; otherwise the task label is formatted into the failure text,
     * falling back to a generic message when the label is empty. Type 2 suppresses the toast.
     */
    private void showDismissingDockedStackToast(ActivityManager.RunningTaskInfo runningTaskInfo, int dockStartType) {
        String dockFailedText;
        if (SplitScreenDragUtils.isAppHiden(SplitScreenUtils.getRunningTaskPackageName(runningTaskInfo), runningTaskInfo.userId)) {
            dockFailedText = this.mContext.getString(R.string.oplus_split_screen_for_hide_app_failed_to_dock_text);
        } else {
            String runningTaskLabel = SplitScreenUtils.getRunningTaskLabel(this.mContext, runningTaskInfo);
            if (TextUtils.isEmpty(runningTaskLabel)) {
                dockFailedText = this.mContext.getString(R.string.recents_incompatible_app_message);
            } else {
                dockFailedText = String.format(this.mContext.getString(R.string.oplus_split_screen_failed_to_dock_text), runningTaskLabel);
            }
        }
        showToast(this.mContext, dockFailedText, Toast.LENGTH_SHORT, dockStartType);
    }

    private void showFlexibleTwoFingerDisabledPortraitToast() {
        this.mMainExecutor.execute(new SearchRepeatStartRunnable(this, 6));
    }

    private void showFlxibleThreeFingerOnAppExceptLauncherToast() {
        this.mMainExecutor.execute(new ChannelFlowOperator(this, 9));
    }

    private void showOpenInLargeScreen() {
        showToastInBackgroundExecutor(Toast.makeText(this.mContext, this.mContext.getString(R.string.oplus_open_splitscreen_in_large_screen), Toast.LENGTH_SHORT));
    }

    private void showStartCombinationWhileQuietModeToast() {
        this.mMainExecutor.execute(new FoldScreenPositionHelperObj(this, 12));
    }

    /**
     * Builds the toast from mContext rather than the context argument; type 2 returns before any
     * toast is created.
     */
    private void showToast(Context context, CharSequence toastText, int toastDuration, int textToastType) {
        if (textToastType == 2) {
            return;
        }
        showToastInBackgroundExecutor(Toast.makeText(this.mContext, toastText, toastDuration));
    }

    /**
     * Example: mStartType 1 on a phone shows the launcher message, resets the start type to 0 and
     * the minimized type to -1, and returns true; mStartType 6 shows nothing, resets nothing and
     * returns false.
     */
    private boolean showToastAndExitIfNeeded(int newType) {
        boolean exitIfNeeded = true;
        int mode = this.mStartType;
        if (mode == 1) {
            if (!this.mHasLargeScreenFeature) {
                showToast(this.mContext, R.string.oplus_open_splitscreen_launcher_message, Toast.LENGTH_SHORT, newType);
            } else {
                showToast(this.mContext, R.string.oplus_open_splitscreen_launcher_message_largescreen, Toast.LENGTH_SHORT, newType);
            }
        } else if (mode == 2) {
            showToast(this.mContext, R.string.oplus_open_splitscreen_menu_message, Toast.LENGTH_SHORT, newType);
        } else {
            exitIfNeeded = false;
        }
        if (exitIfNeeded) {
            this.mStartType = 0;
            resetEnterMinimizedType();
        }
        return exitIfNeeded;
    }

    /**
     * A null toast, or no background executor yet, drops the toast silently.
     */
    private void showToastInBackgroundExecutor(Toast toast) {
        if (toast == null) {
            return;
        }
        ShellExecutor backgroundExecutor = ShellBackgroundThread.getExecutor();
        if (backgroundExecutor != null) {
            // cancel the toast after the warning timeout, then show it
            backgroundExecutor.executeDelayed(new CacheRunnable(toast, 5), 1900L);
            backgroundExecutor.execute(new BackgroundToastRunnable(toast, 8));
        }
    }

    private void showTwoFingerEnterSplitToast() {
        this.mMainExecutor.execute(new TwoFingerEnterSplitRunnable(this, 8));
    }

    /**
     * Returns true only when the user is set up, the task is an ordinary non-pinned task that
     * supports multi-window, the guide manager does not take the request, and
     * checkIsOpenSplitPrimaryTask answers 1.
     */
    private boolean splitPrimaryTask(int primaryStartType, ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (!SplitScreenUtils.isUserSetup(this.mContext)) {
            Log.d(TAG, "toggleSplitScreen isUserSetup is false");
            return false;
        }
        // A null task maps to activity type 0, which is neither home nor recents, so null falls
        // through to the silent return in the next branch.
        int activityType = runningTaskInfo != null ? runningTaskInfo.configuration.windowConfiguration.getActivityType() : 0;
        boolean isScreenPinningActive = OplusActivityManagerWrapper.getInstance().isScreenPinningActive();
        boolean isHomeOrRecents = activityType == WindowConfiguration.ACTIVITY_TYPE_HOME || activityType == WindowConfiguration.ACTIVITY_TYPE_RECENTS;
        // Example: a home task with start type 2 shows the menu message and returns false here;
        // with start type 6, showToastAndExitIfNeeded returns false and the next branch returns
        // false without a toast.
        if (!isScreenPinningActive && isHomeOrRecents && showToastAndExitIfNeeded(primaryStartType)) {
            Log.d(TAG, "In home or recent stack Return");
            return false;
        } else if (runningTaskInfo == null || isHomeOrRecents || isScreenPinningActive) {
            return false;
        } else {
            if (!runningTaskInfo.supportsMultiWindow) {
                showDismissingDockedStackToast(runningTaskInfo, primaryStartType);
                return false;
            } else if (SplitScreenGuideManager.getInstance().handleToggleSplitScreenMode(primaryStartType)) {
                Log.d(TAG, "toggleSplitScreenMode from menu,Guide handled");
                return false;
            } else {
                // Only result 1 proceeds to the split; 0 shows the not-supported warning for the
                // top activity's package, and any other value fails silently.
                int openCheckResult = OplusActivityManagerWrapper.getInstance().checkIsOpenSplitPrimaryTask(runningTaskInfo);
                if (openCheckResult == 1) {
                    return splitPrimaryTaskImpl(runningTaskInfo);
                }
                if (openCheckResult == 0) {
                    showAppNotSupportWarn(runningTaskInfo.topActivity.getPackageName(), primaryStartType);
                    return false;
                }
                return false;
            }
        }
    }

    /**
     * Returns false only before init; otherwise it records the launch statistic with the current
     * mStartType and reports success.
     */
    private boolean splitPrimaryTaskImpl(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (this.mDivider == null) {
            Log.d(TAG, "splitPrimaryTaskImpl error, SplitToggleHelper is not ready");
            return false;
        }
        if (this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        boolean hasLargeScreenFeature = this.mHasLargeScreenFeature;
        StackDividerStatisticUtils.onSplitScreenLaunched(this.mContext, this.mStartType);
        return true;
    }

    /**
     * Plain exit: not forced to top, marked as exit from safe center, no go-home.
     */
    public void exitSplitScreenMode(int exitReasonCode) {
        exitSplitScreenMode(false, true, false, exitReasonCode);
    }

    /**
     * Same exit path with the go-home flag set and the safe-center flag cleared.
     */
    public void exitSplitScreenModeAndGoHome(int homeExitReason) {
        exitSplitScreenMode(false, false, true, homeExitReason);
    }

    /**
     * Returns a two-element array of main then side letterbox insets; an entry stays null when its
     * id is not positive, its task is not found, or the lookup throws.
     */
    public Rect[] getCurrentLetterbox(int mainTaskId, int sideTaskId) {
        Rect mainLetterbox = null;
        Rect sideLetterbox = null;
        try {
            ActivityTaskManager actTaskMgr = ActivityTaskManager.getInstance();
            if (actTaskMgr != null) {
                // Both ids must be positive; for example mainTaskId 0 skips the query entirely and
                // both entries come back null.
                if (mainTaskId > 0 && sideTaskId > 0) {
                    // Only the five most recent tasks are scanned, so a split task further down
                    // the list is not found and its entry stays null.
                    List<ActivityManager.RunningTaskInfo> taskList = actTaskMgr.getTasks(5, false);
                    if (taskList == null || taskList.isEmpty()) {
                        Slog.d(TAG, "getCurrentLetterbox  list no valid");
                        // An empty task list returns a fresh two-slot array with both entries
                        // null, the same shape as the normal result.
                        return new Rect[2];
                    }
                    for (int i = 0; i < taskList.size(); i++) {
                        ActivityManager.RunningTaskInfo info = taskList.get(i);
                        if (info != null) {
                            LogUtil.debugD(TAG, "getCurrentLetterbox [" + i + "]=" + info);
                            int id = info.taskId;
                            // Checking the main id first means that if both ids are equal only the
                            // main entry is filled.
                            if (mainTaskId == id) {
                                mainLetterbox = com.oplus.compatui.ReflectionHelper.RunningTaskInfo_topActivityLetterboxInsets(info);
                            } else if (sideTaskId == id) {
                                sideLetterbox = com.oplus.compatui.ReflectionHelper.RunningTaskInfo_topActivityLetterboxInsets(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // keep whatever letterboxes were found so far
        }
        LogUtil.debugD(TAG, "getCurrentLetterbox   mainTaskId=" + mainTaskId + ",mainLetter=" + mainLetterbox + ", taskInfo=" + sideTaskId + ",sideLetter=" + sideLetterbox);
        return new Rect[]{mainLetterbox, sideLetterbox};
    }

    public int getEnterMinimizedType() {
        return this.mEnterMinimizedType;
    }

    public int getEnterNormalType() {
        return this.mEnterNormalType;
    }

    public int getExitSplitType() {
        return this.mExitSplitType;
    }

    public int getExitType() {
        return this.mExitType;
    }

    public int getNotGoLegacyReason() {
        return this.mNeedNotGoLegacyReason;
    }

    public int getPendingEnterSplitTaskId() {
        return this.mPendingEnterSplitTaskId;
    }

    public ActivityManager.RunningTaskInfo getPendingEnterSplitTaskInfo() {
        return this.mPendingEnterSplitTaskInfo;
    }

    /**
     * Posts the process-info recording to the main executor so the tid captured is that executor's
     * thread.
     */
    public void getProcessInfo() {
        this.mMainExecutor.execute(new ProgressUpdateListener(this, 9));
    }

    public int getShellMainTid() {
        return this.mShellMainTid;
    }

    /**
     * Returns null before init; otherwise the map comes straight from the controller's extension.
     */
    public HashMap getSplitAppName() {
        if (this.mDivider == null) {
            LogUtil.debugD(TAG, "getSplitAppName error, SplitToggleHelper is not ready");
            return null;
        }
        return this.mDivider.getExtImpl().getSplitAppName();
    }

    public int getStartType() {
        return this.mStartType;
    }

    public int getStashPositionInMinimized() {
        return this.mStashPositionInMinimized;
    }

    public int getSystemUiPid() {
        return this.mSystemUiPid;
    }

    public boolean hasColorSplitFeature() {
        return this.mHasColorSplitFeature;
    }

    public boolean hasLargeScreenFeature() {
        return this.mHasLargeScreenFeature;
    }

    public boolean hasPocketStudioFeature() {
        return this.mHasPocketStudioFeature;
    }

    public boolean hasSplitPairFeature() {
        return this.mHasSplitPairFeature;
    }

    public void hideImeDimLayerWhenRemoveImeSurface() {
        SplitScreenController splitScreenController = this.mDivider;
        if (splitScreenController != null) {
            splitScreenController.getExtImpl().hideImeDimLayerWhenRemoveImeSurface();
        }
    }

    /**
     * -1 means the caller has no position. Example: with -1, both stages holding child tasks, IME
     * not showing and not floating, lastPos 0 gives 0 and lastPos -1 gives 1; if any condition
     * fails, -1 is returned unchanged.
     */
    public int hookImePositionIfNeeded(int newImePos, int lastPos, boolean isLand, boolean showing, boolean isFloating) {
        if (newImePos != -1) {
            return newImePos;
        }
        SplitScreenController splitScreenController = this.mDivider;
        // With no controller both flags are false, so the hook leaves -1 unchanged.
        boolean mainHasChild = splitScreenController != null && splitScreenController.getExtImpl().hasChildTask(true);
        SplitScreenController splitScreenController2 = this.mDivider;
        boolean sideHasChild = splitScreenController2 != null && splitScreenController2.getExtImpl().hasChildTask(false);
        if (mainHasChild && sideHasChild && !showing && !isFloating) {
            if (lastPos != -1) {
                newImePos = lastPos;
            } else {
                newImePos = 1;
            }
        }
        LogUtil.debugD(TAG, "hookImePositionIfNeeded  newImePos=" + newImePos + ",lastPos=" + lastPos
                + ",mainHasChild=" + mainHasChild + ",sideHasChild=" + sideHasChild + ",isLand=" + isLand
                + ",showing=" + showing + ", isFloating=" + isFloating);
        return newImePos;
    }

    /**
     * Shrinks newShotRect in place by the positive letterbox insets, so the caller sees the
     * change. Example: shot (0,0,1080,2400) with letterbox top 100 and bottom 50 becomes
     * (0,100,1080,2350).
     */
    public void hookOffsetForScreenshotIfNeeded(int yOffset, Rect newShotRect, Rect configRect, ActivityManager.RunningTaskInfo runningTaskInfo, Rect letterbox) {
        Rect oldShotRect = new Rect(newShotRect);
        if (letterbox != null) {
            int topInset = letterbox.top;
            if (topInset > 0) {
                newShotRect.top += topInset;
            }
            int bottomInset = letterbox.bottom;
            // Bottom and right insets apply only when smaller than the current edge coordinate,
            // which keeps the rect from being inverted by an oversized inset.
            if (bottomInset > 0 && bottomInset < newShotRect.bottom) {
                newShotRect.bottom -= bottomInset;
            }
            int leftInset = letterbox.left;
            if (leftInset > 0) {
                newShotRect.left += leftInset;
            }
            int rightInset = letterbox.right;
            if (rightInset > 0 && rightInset < newShotRect.right) {
                newShotRect.right -= rightInset;
            }
        }
        LogUtil.debugD(TAG, "hookOffsetForScreenshotIfNeeded rootBounds=" + configRect + "shotRect(new=" + newShotRect
                + ",old=" + oldShotRect + "),YOffset=" + yOffset + "),isLand=false,letterbox=" + letterbox);
    }

    /**
     * Applies only when display 0 is in the pocket-studio state; it then sets the leash colour in
     * the transaction and returns true so the caller can skip its own background colour.
     */
    public boolean hookPocketStudioRotateBgColor(SurfaceControl.Transaction transaction, SurfaceControl leash) {
        if (FlexibleWindowManager.getInstance().isInPocketStudio(0)) {
            LogUtil.debugD(TAG, "rotation in PocketStudio");
            // The colour floats are computed on first use and reused, so later calls allocate
            // nothing.
            if (this.mPocketStudioRationBgColorFloat == null) {
                this.mPocketStudioRationBgColorFloat = new float[3];
                float[] fArr = this.mPocketStudioRationBgColorFloat;
                Color color = POCKET_STUDIO_ROTATION_BG_COLOR;
                fArr[0] = color.red();
                this.mPocketStudioRationBgColorFloat[1] = color.green();
                this.mPocketStudioRationBgColorFloat[2] = color.blue();
            }
            transaction.setColor(leash, this.mPocketStudioRationBgColorFloat);
            return true;
        }
        return false;
    }

    public boolean hookRemoteHandlerOnTransitionFinished(IBinder transition, TransitionInfo transitionInfo, SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction, Transitions.TransitionFinishCallback transitionFinishCallback, WindowContainerTransaction windowContainerTransaction) {
        // Returns false for every input.
        return false;
    }

    /**
     * Idempotent: the first call binds the controller and executor and registers observers, and
     * later calls return at once, so a second controller is ignored.
     */
    public void init(SplitScreenController splitScreenController) {
        if (this.mInit) {
            return;
        }
        this.mInit = true;
        this.mDivider = splitScreenController;
        // The executor must be set before getProcessInfo below, which posts to it.
        this.mMainExecutor = splitScreenController.getRemoteCallExecutor();
        SplitScreenObserver.getInstance().init(this.mContext);
        SplitScreenFingersObserver.getInstance().init(this.mContext);
        MultiUserObserver.getInstance().registerObserver(this.mContext);
        SplitScreenEnterpriseObserver.getInstance().registerObserver(this.mContext);
        SplitScreenGuideManager.getInstance().init(this.mDivider);
        AppSwitchObserver.getInstance(this.mContext).register();
        SplitScreenAppConfig.getInstance().init(this.mContext);
        this.mPowerManager = (PowerManager) this.mContext.getSystemService("power");
        getProcessInfo();
        StackDividerStatisticUtils.splitScreenUserSwitchInfo(this.mContext);
        AggregationSettingsObserver.getInstance().observe(this.mContext);
        LogUtil.debugD(TAG, "SplitToggleHelper is ready");
    }

    /**
     * True when ro.product.model equals one of two fixed model strings, or when the device was
     * flagged as flip at construction.
     */
    public boolean isDragonflyDevice() {
        String productModel = SystemProperties.get("ro.product.model");
        return "PGT110".equals(productModel) || "CPH2437".equals(productModel) || this.mIsFlipDevice;
    }

    public boolean isExitFromSafeCenter() {
        return this.mExitFromSafeCenter;
    }

    public boolean isFlipDevice() {
        return this.mIsFlipDevice;
    }

    public boolean isFoldDevice() {
        return this.mIsFoldDevice;
    }

    public boolean isInNormalSplitScreenMode() {
        // Returns false in every state.
        return false;
    }

    public boolean isOpenAppReLaunch() {
        return this.mIsRelaunchRequest;
    }

    public boolean isOpeningFullApp() {
        return this.mIsOpeningFullApp;
    }

    public boolean isSnappingToDismiss() {
        return this.mIsSnappingToDismiss;
    }

    /**
     * Before init both halves count as idle, so the result is true; otherwise both the main and
     * the side decor managers must report idle.
     */
    public boolean isSplitDecorManagerIdle() {
        SplitScreenController splitScreenController = this.mDivider;
        boolean mainIsSystemIdle = true;
        boolean sideIsSystemIdle = true;
        if (splitScreenController != null) {
            mainIsSystemIdle = splitScreenController.getExtImpl().isSplitDecorManagerIdle(true);
        }
        SplitScreenController splitScreenController2 = this.mDivider;
        if (splitScreenController2 != null) {
            sideIsSystemIdle = splitScreenController2.getExtImpl().isSplitDecorManagerIdle(false);
        }
        boolean idle = mainIsSystemIdle && sideIsSystemIdle;
        LogUtil.debugD(TAG, "isSplitDecorManagerIdle  main=" + mainIsSystemIdle + ",side=" + sideIsSystemIdle);
        return idle;
    }

    /**
     * Gates run from policy-wide checks to task-specific ones, each returning false on the first
     * refusal. Some refusals toast only when isNeedToast is set, while the zoom-window refusal
     * toasts regardless; checkStartType 2 still suppresses every toast.
     */
    public boolean isSplitScreenAvailable(boolean isNeedToast, ActivityManager.RunningTaskInfo runningTaskInfo, int checkStartType) {
        if (runningTaskInfo == null) {
            Log.d(TAG, "runningTaskInfo is null, cannot enter split screen");
            return false;
        } else if (hasForbidScreenScreenFeature()) {
            Log.d(TAG, "split screen is disabled for enterprise order");
            return false;
        } else if (isEnterpriseDisableSplitScreen()) {
            Log.d(TAG, "split screen is disabled by enterprise development platform");
            return false;
        } else if (isSuperPowerSaveDisableSplitScreen()) {
            Log.d(TAG, "split screen is disabled by super power save");
            return false;
        } else if (!SplitScreenUtils.isUserSetup(this.mContext)) {
            return false;
        } else {
            if (isToggleFromServiceWhenSwitchOff()) {
                Log.d(TAG, "isToggleFromServiceWhenSwitchOff Return");
                return false;
            } else if (gestureSplitDisabled(this.mStartType, checkStartType)) {
                return false;
            } else {
                // The zoom-window refusal only applies when the shell zoom feature is absent and
                // the device is not large-screen.
                if (!OplusZoomFeature.getInstance().hasShellZoomFeature() && !this.mHasLargeScreenFeature) {
                    OplusZoomWindowInfo zoomWindowInfo = OplusZoomWindowManager.getInstance().getCurrentZoomWindowState();
                    if (zoomWindowInfo != null && zoomWindowInfo.windowShown) {
                        showToast(this.mContext, R.string.oplus_split_screen_freeform_failed_to_dock_text, Toast.LENGTH_SHORT, checkStartType);
                        Log.d(TAG, "Freeform mode Return");
                        return false;
                    }
                }
                if (runningTaskInfo.topActivity != null && SAFECENTER_PASSWORD_ACTIVITY.equals(runningTaskInfo.topActivity.flattenToShortString())) {
                    if (isNeedToast) {
                        showToast(this.mContext, R.string.recents_incompatible_app_message, Toast.LENGTH_SHORT, checkStartType);
                    }
                    Log.d(TAG, "Privacy Password Activity Return");
                    return false;
                } else if (runningTaskInfo.topActivity != null && MARKET_HEYDEMO_PACKAGE_NAME.equals(runningTaskInfo.topActivity.getPackageName()) && checkStartType == 1 && getInstance().isWhiteSwanDevice()) {
                    Log.d(TAG, "com.market.heydemo Return");
                    return false;
                } else if (runningTaskInfo.getWindowingMode() == WINDOWING_MODE_BRACKET) {
                    Log.d(TAG, "bracket mode return");
                    return false;
                } else if (new OplusRunningTaskInfo(runningTaskInfo).getIsSupportSplitScreenMultiWindow()) {
                    if (SplitScreenAppConfig.getInstance().inForbidActivityList(SplitScreenUtils.getCurrentTopActivityNameInActivityStack(this.mContext))) {
                        if (isNeedToast) {
                            showToast(this.mContext, R.string.oplus_split_incompatible_activity_message, Toast.LENGTH_LONG, checkStartType);
                        }
                        Log.d(TAG, "isForceFullScreenActivity Return");
                        return false;
                    } else if (isChildrenMode() || isStudyCenterMode()) {
                        Log.d(TAG, "Child/Study mode Return");
                        return false;
                    } else if (isSnapshotEditing()) {
                        Log.d(TAG, "isSnapshotEditing Return");
                        return false;
                    } else if (OplusScreenDragUtil.isDragState()) {
                        this.mContext.setTheme(com.support.appcompat.R.style.Theme_COUI_Green);
                        if (isNeedToast) {
                            showToast(this.mContext, R.string.oplus_dock_from_smallscreenmode_message, Toast.LENGTH_SHORT, checkStartType);
                        }
                        Log.d(TAG, "isDragState Return");
                        return false;
                    } else if (OplusMirageWindowManager.getInstance().isMirageWindowShow()) {
                        Log.d(TAG, "isMirageWindowShow Return");
                        return false;
                    } else if (this.mOpeningTaskId != runningTaskInfo.taskId || !this.mIsOpeningFullApp) {
                        SplitScreenController splitScreenController = this.mDivider;
                        // Refuses when the transition handler shows a target starting window on
                        // top for this same task; any other task id, or no controller, passes on.
                        if (splitScreenController == null || !splitScreenController.getTransitionHandler().getExtImpl().isTargetStartingWindowOnTop() || this.mDivider.getTransitionHandler().getExtImpl().getTargetStartingWindowTaskId() != runningTaskInfo.taskId) {
                            SplitScreenController splitScreenController2 = this.mDivider;
                            if (splitScreenController2 != null && splitScreenController2.getTransitionHandler() != null && this.mDivider.getTransitionHandler().getExtImpl() != null) {
                                SplitScreenTransitionExt splitScreenTransitionExt = this.mDivider.getTransitionHandler().getExtImpl().getSplitTransitionExt();
                                if (splitScreenTransitionExt != null) {
                                    // With no pending dismiss the toggle is allowed; with one it
                                    // waits unless the wrapper marks the session dirty, in which
                                    // case it proceeds.
                                    SplitScreenTransitions.DismissSession dismissSession = splitScreenTransitionExt.getPendingDismiss();
                                    if (dismissSession != null) {
                                        SplitScreenTransitionExt.DismissSessionWrapper dismissSessionWrapper = splitScreenTransitionExt.getDismissTransitionWrapper(dismissSession);
                                        if (dismissSessionWrapper == null || !dismissSessionWrapper.isDirtySession()) {
                                            Log.d(TAG, "it's doing dismissTransition, toggle later.");
                                            return false;
                                        }
                                        Log.d(TAG, "it's dirty dismissTransition, toggle split screen.");
                                        return true;
                                    }
                                    return true;
                                }
                                return true;
                            }
                            return true;
                        }
                        Log.d(TAG, "it's showing target startingWindow, toggle later.");
                        return false;
                    }
                    else {
                        Log.d(TAG, "it's opening full app, toggle later.");
                        return false;
                    }
                } else {
                    // Unsupported task: with isNeedToast, home gets the launcher or menu message
                    // by start type, recents (type 3) gets none, and other types get the failure
                    // toast; the undock statistic is recorded only with isNeedToast.
                    int activityType = runningTaskInfo.configuration.windowConfiguration.getActivityType();
                    if (isNeedToast) {
                        if (activityType == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                            if (this.mStartType == 1) {
                                if (this.mHasLargeScreenFeature) {
                                    showToast(this.mContext, R.string.oplus_open_splitscreen_launcher_message_largescreen, Toast.LENGTH_SHORT, checkStartType);
                                } else {
                                    showToast(this.mContext, R.string.oplus_open_splitscreen_launcher_message, Toast.LENGTH_SHORT, checkStartType);
                                }
                            } else if (this.mStartType == 2) {
                                showToast(this.mContext, R.string.oplus_open_splitscreen_menu_message, Toast.LENGTH_SHORT, checkStartType);
                            }
                        } else if (activityType != 3) {
                            showDismissingDockedStackToast(runningTaskInfo, checkStartType);
                        }
                        StackDividerStatisticUtils.onSplitScreenUndockInfo(this.mContext, SplitScreenUtils.getCurrentTopPackageName(this.mContext), 0);
                    }
                    Log.d(TAG, "runningtask is unDockable Return");
                    return false;
                }
            }
        }
    }

    public boolean isSplitScreenGestureSnapshotRunning() {
        return this.mIsSplitScreenGestureSnapshotRunning;
    }

    public boolean isTabletDevice() {
        return this.mIsTabletDevice;
    }

    /**
     * True only when ro.product.model equals one of two fixed strings.
     */
    public boolean isWhiteSwanDevice() {
        String whiteSwanModel = SystemProperties.get("ro.product.model");
        return "PGU110".equals(whiteSwanModel) || "CPH2439".equals(whiteSwanModel);
    }

    public boolean needGoLegacy() {
        return this.mNeedGoLegacy;
    }

    /**
     * True only with shell transitions on when the target is the minimized package and the caller
     * is not. Example: minimized "a", target "a", caller "b" gives true; caller "a" gives false.
     * Null target and no controller give false.
     */
    public boolean needInterceptStartForSplitScreen(String calledPkg, String targetPkg, boolean startToSplit) {
        if (this.mDivider != null && Transitions.ENABLE_SHELL_TRANSITIONS && targetPkg != null && this.mDivider.getTransitionHandler().getExtImpl().getPkgInMinimized().equals(targetPkg) && !this.mDivider.getTransitionHandler().getExtImpl().getPkgInMinimized().equals(calledPkg)) {
            LogUtil.debugD(TAG, "needInterceptStartForSplitScreen targetPkg = " + targetPkg + "calledPkg = " + calledPkg);
            return true;
        }
        return false;
    }

    /**
     * True only after setNeedGoLegacy was called with reason 1 and not reset since.
     */
    public boolean needNotGoLegacyForEnterFromRecent() {
        return !this.mNeedGoLegacy && this.mNeedNotGoLegacyReason == 1;
    }

    public void onDividerStartDrag() {
        SplitScreenController splitScreenController = this.mDivider;
        if (splitScreenController != null) {
            splitScreenController.getExtImpl().onDividerStartDrag();
        }
    }

    /**
     * Only the transition out of split screen triggers prepareEnterNormal(false); entering split,
     * or no controller or extension, does nothing.
     */
    public void onSplitScreenModeChanged(boolean isSplitScreenMode) {
        SplitScreenController splitScreenController;
        if (isSplitScreenMode || (splitScreenController = this.mDivider) == null || splitScreenController.getExtImpl() == null) {
            return;
        }
        this.mDivider.getExtImpl().prepareEnterNormal(false);
    }

    public SplitScreenController peekDivider() {
        return this.mDivider;
    }

    public void resetEnterMinimizedType() {
        setEnterMinimizedType(-1);
    }

    public void resetEnterNormalType() {
        setEnterNormalType(-1);
    }

    public void resetExitSplitType() {
        setExitSplitType(-1);
    }

    /**
     * Cancels a pending auto-reset before clearing the flag, so a stale delayed runnable cannot
     * fire after a later setIsSnappingToDismiss.
     */
    public void resetIsSnappingToDismiss() {
        this.mMainExecutor.removeCallbacks(this.mResetIsSnappingToDismiss);
        this.mIsSnappingToDismiss = false;
        LogUtil.debugD(TAG, "resetIsSnappingToDismiss -> false");
    }

    /**
     * The reason passed here is discarded, because setNeedGoLegacy(true, ...) always stores 0.
     */
    public void resetNeedGoLegacy() {
        setNeedGoLegacy(true, this.mNeedNotGoLegacyReason);
    }

    public void resetOpeningFullApp() {
        this.mIsOpeningFullApp = false;
        this.mOpeningTaskId = -1;
    }

    public void resetSplitScreenGestureSnapshotRunning() {
        this.mIsSplitScreenGestureSnapshotRunning = false;
    }

    public void resetStartType() {
        this.mStartType = 0;
    }

    public void setAppReLaunchRequest(boolean isRelaunchRequest) {
        this.mIsRelaunchRequest = isRelaunchRequest;
    }

    /**
     * Returns its argument so callers can set and use the value in one expression; -1 also clears
     * the app-lock safe-control flag.
     */
    public int setEnterMinimizedType(int enterMinimizedType) {
        LogUtil.debugD(TAG, "setEnterMinimizedType " + enterMinimizedType, true);
        if (enterMinimizedType == -1) {
            AppLockManager.getInstance().setStartFromSafeControl(false);
        }
        this.mEnterMinimizedType = enterMinimizedType;
        return enterMinimizedType;
    }

    public int setEnterNormalType(int enterNormalType) {
        LogUtil.debugD(TAG, "setEnterNormalType " + enterNormalType, true);
        if (enterNormalType == -1) {
            AppLockManager.getInstance().setStartFromSafeControl(false);
        }
        this.mEnterNormalType = enterNormalType;
        return enterNormalType;
    }

    public void setExitFromSafeCenter(boolean exitFromSafeCenter) {
        this.mExitFromSafeCenter = exitFromSafeCenter;
    }

    /**
     * Unlike the enter setters, -1 here does not touch the app-lock flag.
     */
    public int setExitSplitType(int exitSplitType) {
        LogUtil.debugD(TAG, "setExitSplitType " + exitSplitType, true);
        this.mExitSplitType = exitSplitType;
        return exitSplitType;
    }

    public void setExitType(int newExitType) {
        this.mExitType = newExitType;
    }

    /**
     * Marks the given task as opening full screen; isSplitScreenAvailable defers toggles for that
     * task until resetOpeningFullApp.
     */
    public void setIsOpeningFullApp(int openingTaskId) {
        this.mIsOpeningFullApp = true;
        this.mOpeningTaskId = openingTaskId;
    }

    public void setIsSplitScreenGestureSnapshotRunning() {
        this.mIsSplitScreenGestureSnapshotRunning = true;
    }

    public void setNeedGoLegacy(int notGoLegacyReason) {
        setNeedGoLegacy(false, notGoLegacyReason);
    }

    public void setPendingEnterSplitTaskId(int pendingEnterSplitTaskId) {
        this.mPendingEnterSplitTaskId = pendingEnterSplitTaskId;
    }

    public void setPendingEnterSplitTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        this.mPendingEnterSplitTaskInfo = runningTaskInfo;
    }

    /**
     * Logs the six calling frames each time, so every change of start type can be traced to its
     * source.
     */
    public void setStartType(int startType) {
        Log.d(TAG, "setStartType type:" + startType + " (" + Debug.getCallers(6) + ")");
        this.mStartType = startType;
    }

    public void setStashPositionInMinimized(int stashPositionInMinimized) {
        this.mStashPositionInMinimized = stashPositionInMinimized;
    }

    /**
     * Shown at most once: it returns early after the stored flag is set, and otherwise fires only
     * when the snap target lands exactly on the first or last split target position.
     */
    public void showAdjustToMaxWidthWarn(DividerSnapAlgorithm.SnapTarget snapTarget, DividerSnapAlgorithm dividerSnapAlgorithm) {
        if (StackDividerSharedPreferenceHelper.getInstance(this.mContext).getBooleanPref("adjust_to_max_width", false)) {
            return;
        }
        if (snapTarget.position == dividerSnapAlgorithm.getFirstSplitTarget().position
                || snapTarget.position == dividerSnapAlgorithm.getLastSplitTarget().position) {
            this.mMainExecutor.execute(() -> runAdjustToMaxWidthWarn(this));
        }
    }

    public void showAppHasOpenedWarn(CharSequence openedAppLabel, int openedWarnType) {
        // Posts the warning to the main executor; the label and warn type are handed to the
        // runnable unchanged.
        this.mMainExecutor.execute(new com.oplus.flexibletask.tips.LogBooleanHelper(openedWarnType, 1, this, openedAppLabel));
    }

    /**
     * A failed lookup leaves the label null, which toastNotSupportSplitWarn turns into the generic
     * incompatible-app message.
     */
    public void showAppNotSupportWarn(String packageName, int mode) {
        PackageManager pm = this.mContext.getPackageManager();
        CharSequence applicationLabel = null;
        try {
            PackageItemInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                applicationLabel = appInfo.loadLabel(pm);
            }
        } catch (Exception e) {
            LogErrorHelper.logError("getApplicationInfo error:", TAG, e);
        }
        Log.d(TAG, "showNotSupportWarn for:" + applicationLabel);
        showNotSupportSplitWarn(applicationLabel, mode, false);
    }

    public void showApplicationInZoomMode() {
        this.mMainExecutor.execute(new ApplicationZoomRunnable(this, 10));
    }

    public void showEnterMinimizedToast() {
        this.mMainExecutor.execute(new BrightnessChangedRunnable(this, 9));
    }

    public void showNotSupportFlexibleTaskToast(String flexibleTaskMessage) {
        this.mMainExecutor.execute(new NotSupportFlexibleTaskRunnable(1, this, flexibleTaskMessage));
    }

    /**
     * Uses the current mStartType as the mode, so a start type of 2 suppresses this toast.
     */
    public void showNotSupportSplitWarn(CharSequence notSupportAppName, boolean appHidden) {
        showNotSupportSplitWarn(notSupportAppName, this.mStartType, appHidden);
    }

    public void showSplitToast(int toastType, Bundle extraBundle) {
        switch (toastType) {
            case TYPE_APPLICATION_IN_ZOOM:
                showApplicationInZoomMode();
                return;
            case TYPE_APP_HAS_OPEN_WARN:
                if (extraBundle != null) {
                    // Reads the label under the key "lable_name" exactly as spelled; warn type 5
                    // is not 2, so the toast is never suppressed, and a null bundle shows nothing.
                    showAppHasOpenedWarn(extraBundle.getCharSequence("lable_name"), 5);
                    return;
                }
                return;
            case TYPE_SHORTCUT_NOT_OPEN_ON_LARGSCREEN:
                showCannotOpenShortcutOnFoldedDisplay();
                return;
            case TYPE_TWO_FINGER_ENTER_SPLIT:
                showTwoFingerEnterSplitToast();
                return;
            case TYPE_FLEXIBLE_TWO_SPLIT_TWO_FINGER_TOGGLE:
                showTwoSplitTwoFingerEnterMode();
                return;
            case TYPE_FLEXIBLE_TWO_SPLIT_DISABLED_PORTRAIT:
                showFlexibleTwoFingerDisabledPortraitToast();
                return;
            case TYPE_THREE_FINGER_ON_APP_EXCEPT_LAUNCHER:
                showFlxibleThreeFingerOnAppExceptLauncherToast();
                return;
            case TYPE_START_COMBINATION_WHILE_QUIET_MODE:
                showStartCombinationWhileQuietModeToast();
                return;
            default:
                return;
        }
    }

    public void showTwoSplitTwoFingerEnterMode() {
        this.mMainExecutor.execute(new AnimationFinishRunnable(this, 12));
    }

    /**
     * Returns before init. On large-screen devices a guide bit short-circuits the toggle;
     * otherwise the pocket-studio check only logs, a menu request (type 2) on large screen is
     * ignored, and every other request is posted to the main executor.
     */
    public void toggleSplitScreenMode(int toggleType) {
        if (this.mDivider == null) {
            LogUtil.debugD(TAG, "toggleSplitScreenMode error, SplitToggleHelper is not ready");
            return;
        }
        if (this.mHasLargeScreenFeature) {
            // the top four bits of the type select a gesture guide action
            int guideType = toggleType & 0xf0000000;
            // Masking keeps bits 28 to 31; the three values are 0x10000000, 0x20000000 and
            // 0x40000000. A combined value such as 0x30000000 matches none and falls through to
            // the normal toggle with the bits still set.
            if (guideType == 268435456) {
                // These guide actions run on the context's main executor, not on mMainExecutor.
                this.mContext.getMainExecutor().execute(new com.android.launcher3.anim.iconsurfacemanager.SplitGestureRunnable(this, 7));
                return;
            }
            if (guideType == 536870912) {
                this.mContext.getMainExecutor().execute(new AnimationCancelRunnable(this, 4));
                return;
            }
            if (guideType == 1073741824) {
                this.mContext.getMainExecutor().execute(new ResetCarrierFontRunnable(this, 11));
                return;
            }
        }
        if (ReflectionHelper.FlexibleWindowManager_isSupportPocketStudio(this.mContext)) {
            LogUtil.d(TAG, "support PocketStudio mode");
        } else if (toggleType != 2 || !this.mHasLargeScreenFeature) {
            this.mMainExecutor.execute(new com.android.launcher3.widget.ToggleSplitRunnable(toggleType, 1, this));
        } else {
            LogUtil.debugD(TAG, "toggleSplitScreenMode from menu, ignore");
        }
    }

    public void updateMinimizedVisibleSize() {
        SplitScreenController splitScreenController = this.mDivider;
        if (splitScreenController != null) {
            splitScreenController.getExtImpl().updateMinimizedVisibleSize();
        }
    }

    /**
     * Any failure talking to the package manager is logged and counts as feature absent.
     */
    private boolean hasForbidScreenScreenFeature() {
        try {
            return AppGlobals.getPackageManager().hasSystemFeature(FORBID_SPLITSCREEN_FEATURE, 0);
        } catch (Exception unused) {
            Log.e(TAG, "hasForbidScreenScreenFeature RemoteException");
            return false;
        }
    }

    /**
     * Read failures are logged and treated as not in super power save, so split screen is not
     * blocked by them.
     */
    private boolean isSuperPowerSaveDisableSplitScreen() {
        try {
            if (Settings.System.getInt(AppGlobals.getInitialApplication().getContentResolver(), SUPER_POWERSAVE_LAUNCHER_ENTER, 0) == 1) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            Log.e(TAG, "isSuperPowerSaveDisableSplitScreen error");
            return false;
        }
    }

    /**
     * Same as the four-argument form with go-home off.
     */
    public void exitSplitScreenMode(boolean isForceTopWhenMaxOrMin, boolean isExitFromSafeCenter, int exitReason) {
        exitSplitScreenMode(isForceTopWhenMaxOrMin, isExitFromSafeCenter, false, exitReason);
    }

    public void setIsSnappingToDismiss() {
        this.mIsSnappingToDismiss = true;
        LogUtil.debugD(TAG, "setIsSnappingToDismiss -> true");
        // Each call schedules a reset 800 ms later; if nothing cancels it, the flag clears on the
        // main executor.
        this.mMainExecutor.executeDelayed(this.mResetIsSnappingToDismiss, RESET_IS_SNAPPING_TO_DISMISS_TIMEOUT);
    }

    /**
     * Posts to the main executor; the arguments are captured by the lambda and read when it runs.
     */
    public void showNotSupportSplitWarn(CharSequence splitAppName, final int mode, final boolean isHiden) {
        this.mMainExecutor.execute(() -> toastNotSupportSplitWarn(splitAppName, mode, isHiden));
    }

    /**
     * A hidden app takes priority over the label, and an empty label falls back to the generic
     * text; mode 2 suppresses the toast.
     */
    private void toastNotSupportSplitWarn(CharSequence splitAppName, int mode, boolean isHiden) {
        String content;
        if (isHiden) {
            content = this.mContext.getString(R.string.oplus_split_screen_for_hide_app_failed_to_dock_text);
        } else if (TextUtils.isEmpty(splitAppName)) {
            content = this.mContext.getString(R.string.recents_incompatible_app_message);
        } else {
            content = String.format(this.mContext.getString(R.string.oplus_split_screen_failed_to_dock_text), splitAppName);
        }
        showToast(this.mContext, content, Toast.LENGTH_SHORT, mode);
    }

    /**
     * Same suppression rule as the text overload, but the toast text comes from a string resource.
     */
    private void showToast(Context context, int resId, int duration, int type) {
        if (type == 2) {
            return;
        }
        showToastInBackgroundExecutor(Toast.makeText(this.mContext, resId, duration));
    }

    /**
     * Returns before init; otherwise posts an exit runnable carrying exitReason to the main
     * executor.
     */
    public void exitSplitScreenMode(boolean isForceTopWhenMaxOrMin, boolean isExitFromSafeCenter, boolean goHome, int exitReason) {
        if (this.mDivider == null) {
            LogUtil.debugD(TAG, "exitSplitScreenMode error, SplitToggleHelper is not ready");
            return;
        }
        this.mMainExecutor.execute(new com.android.wm.shell.common.split.ExitSplitRunnable(exitReason, 2, this));
    }

    /**
     * Returns a SomeArgs from its pool, owned by the caller, with arg1 holding the boxed beyond
     * flag and argi3 the offset to use.
     */
    public SomeArgs hookImeTargetYOffsetWhenBeyondScreen(SplitLayout splitLayout, int targetYOffset, int lastYOffset, int orientation) {
        SomeArgs args = SomeArgs.obtain();
        boolean beyond = false;
        SplitScreenController splitScreenController = this.mDivider;
        boolean isNormal = splitScreenController != null && splitScreenController.isSplitScreenVisible();
        Rect rootBounds = splitLayout != null ? splitLayout.getRootBounds() : null;
        // Portrait means the root bounds are narrower than tall; null root bounds count as not
        // portrait.
        boolean isPortrait = rootBounds != null && rootBounds.width() < rootBounds.height();
        SplitScreenController splitScreenController2 = this.mDivider;
        ActivityManager.RunningTaskInfo topTask = splitScreenController2 != null ? splitScreenController2.getExtImpl().getTargetPosTask(true) : null;
        int topRotation = topTask != null ? topTask.configuration.windowConfiguration.getDisplayRotation() : -1;
        Rect topRect = topTask != null ? topTask.configuration.windowConfiguration.getBounds() : null;
        SplitScreenController splitScreenController3 = this.mDivider;
        ActivityManager.RunningTaskInfo bottomTask = splitScreenController3 != null ? splitScreenController3.getExtImpl().getTargetPosTask(false) : null;
        int bottomRotation = bottomTask != null ? bottomTask.configuration.windowConfiguration.getDisplayRotation() : -1;
        Rect bottomRect = bottomTask != null ? bottomTask.configuration.windowConfiguration.getBounds() : null;
        int result;
        // Example: on a small screen in normal split, with both tasks at rotation 0 and portrait
        // layout orientation 1, a top task bottom of 1100 and targetYOffset -1200 gives -100,
        // which is at or below 0, so lastYOffset is used.
        if (!this.mHasLargeScreenFeature && targetYOffset != 0 && isNormal && topRotation == 0 && bottomRotation == 0
                && isPortrait && orientation == 1 && isRectValid(topRect) && topRect.bottom + targetYOffset <= 0) {
            beyond = true;
            result = lastYOffset;
        } else if (!this.mHasLargeScreenFeature && isNormal && targetYOffset < 0 && isPortrait && orientation == 1
                && isRectValid(rootBounds) && isRectValid(topRect) && isRectValid(bottomRect)
                && rootBounds.left == topRect.top && rootBounds.left == bottomRect.top
                && rootBounds.right == topRect.bottom && rootBounds.right == bottomRect.bottom) {
            beyond = true;
            result = lastYOffset;
        } else {
            // Every other case passes targetYOffset through unchanged and reports not beyond.
            result = targetYOffset;
        }
        LogUtil.debugD(TAG, "hookImeTargetYOffsetWhenBeyondScreen  beyond=" + beyond + ",res=" + result
                + ",targetYOffset=" + targetYOffset + ",last=" + lastYOffset + ",isNormal=" + isNormal
                + ",layout{orient=" + orientation + ",isPortal=" + isPortrait + ",rootBounds=" + rootBounds
                + "},task{top=" + Surface.rotationToString(topRotation)
                + ",bottom=" + Surface.rotationToString(bottomRotation)
                + ",topRect=" + topRect + ",bottomRect=" + bottomRect
                + "},mHasLargeScreen=" + this.mHasLargeScreenFeature);
        args.arg1 = beyond;
        args.argi3 = result;
        return args;
    }
}
