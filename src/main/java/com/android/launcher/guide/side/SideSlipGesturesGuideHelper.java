/*
 * Decides when to launch SideSlipGesturesGuideActivity, the navigation-gesture guide page, and
 * keeps the settings and preference state around it. showGestureViewIfNeeded reads secure settings
 * (navigation mode in "hide_navigationbar_enable", the guide-done flags, the navigation state
 * saved before a device move) and launcher preferences, picks an origin, and calls startGuidePage.
 * The INSTANCE singleton takes lifecycle and launcher-state callbacks and uses them to post a
 * delayed retry of the guide while the launcher is resumed in NORMAL state. Static flags shared
 * across these calls hold the current origin and whether the guide is running, launched or just
 * requested, and hold back a pending care-mode runnable until the guide activity is destroyed.
 * Further static helpers configure the guide window: gesture exclusion rects, status bar
 * expansion, fullscreen, and save/restore of the toggle and navigation state.
 */
package com.android.launcher.guide.side;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ToolbarUtils;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher.guide.BaseNavGesturesHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.SettingsCache;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.os.OplusBuild;
import com.oplus.quickstep.learning.NotificationHelper;
import com.oplus.view.OplusWindowAttributesManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * One shared instance receives the resume/pause and state-change callbacks and keeps the
 * per-launcher fields; all other behaviour is static and works on the static flags and on
 * settings.
 */
public class SideSlipGesturesGuideHelper implements ILauncherLifecycleObserver, StateManager.StateHandler<LauncherState> {
    private static final String TAG = "SideSlipGesturesGuideHelper";
    private static final int INVALID_SETTINGS_VALUE = -1;
    private static final int TOGGLE_OFF = 0;
    private static final int TOGGLE_ON = 1;
    /**
     * Used both as the secure-setting name for the toggle and as the launcher-preference key that
     * holds a saved copy of it, with -1 meaning nothing is saved.
     */
    private static final String KEY_TOGGLE = "edge_panel_toggle";
    /**
     * Intent extra telling the guide activity whether the navigation state recorded before the
     * move was swipe-up.
     */
    public static final String EXTRA_MOVE_LAST_NAVIGATION_STATE = "extra_move_last_navigation_state";
    /**
     * Secure setting that holds the navigation state from before a clone or move: 2
     * (NAV_STATE_SWIPE_UP_GESTURE) means swipe-up, -1 means cleared.
     */
    private static final String MOVE_LAST_NAVIGATION_STATE = "move_last_navigation_state";
    /**
     * Launcher preference set to true on first load so later calls still treat the device as
     * first-launched, and reset to false once the guide is done or not needed.
     */
    private static final String KEY_SHARED_PREFERENCE_FIRST_LAUNCHED = "side_gestures_first_launched";
    /**
     * Launcher preference that records whether system gestures are enabled, read with a default of
     * true, so enableSystemGestures only acts when the state changes.
     */
    private static final String KEY_SYSTEM_GESTURE_ENABLED = "system_gesture_enabled";
    /**
     * Package that receives the finish broadcast; when it is empty notifyFinished sends nothing.
     */
    private static final String OPLUS_BACKUPRESTORE_PACKAGENAME = BrandComponentUtils.getString(BrandComponentUtils.SIDESLIPGESTURESGUIDEHELPER_OPLUS_BACKUPRESTORE_PACKAGENAME);
    private static final String INTENT_NAV_GESTURES_GUIDE_COMPLETE = "com.android.launcher.action.NAV_GESTURES_GUIDE_FINISHED";
    public static final int GESTURE_ORIGIN_CLONE_PHONE = 1; // 克隆手机的时候 切换手势的时机
    public static final int GESTURE_ORIGIN_OTA_UPGRADE = 2; // OTA升级 切换手势的时机
    /**
     * The remaining origins: 0 for first boot, 3 when started from settings, -1 when no origin is
     * set.
     */
    private static final int GESTURE_ORIGIN_FIRST_BOOT_UP = 0;
    private static final int GESTURE_ORIGIN_SETTINGS = 3;
    /**
     * Secure setting written by updateGestureGuideResult.
     */
    private static final String GESTURE_GUIDE_RESULT = "gesture_guide_result";
    private static final int GESTURE_ORIGIN_DEFAULT = -1;
    /**
     * Secure setting that reads 1 once the side-gesture guide has been completed.
     */
    private static final String SHOW_SIDE_GESTURES_GUIDE = "show_side_gestures_guide";
    private static final String KEY_JUST_SHOW_GESTURES_GUIDE = "is_just_show_gestures_guide";
    private static final String KEY_START_TYPE = "start_type";
    private static final String KEY_ORIGIN = "origin";
    /**
     * From this vendor SDK sub-version on, setBackGestureRestriction is called directly; below it,
     * it is called through reflection.
     */
    private static final int SURPPORT_MIN_SDK_SUB_VERSION = 20;
    /**
     * Set from outside through setSideGesturesRunning; one of the conditions that hold back the
     * care-mode guide.
     */
    private static boolean sIsSideGesturesRunning = false;
    /**
     * True only after startActivity for the guide returned without throwing; cleared when that
     * throws and when the guide activity is destroyed.
     */
    private static boolean sSideGuidePageLaunched = false;
    /**
     * Origin of the latest guide request, shared by tryShowSwipeUpGuide, setGestureGuideHasShowed
     * and startGuidePage.
     */
    private static int sStartGuideOrigin = GESTURE_ORIGIN_DEFAULT;
    /**
     * Whether the current run counts as a first load; decides whether setShowGuidePageDone
     * broadcasts completion.
     */
    private static boolean sIsLauncherFirstLoad = false;
    /**
     * Cleared when the first-load navigation state is not side-swipe or an exp build is in
     * swipe-up mode; exposed through isShowLearnGesture.
     */
    private static boolean sIsNavStateSwipeSide = true;
    private static boolean sDisableHomeMenuKey = false;
    /**
     * Set when an OTA-origin guide is requested, so the next run of the delayed clone-phone
     * runnable consumes it and does nothing; it also holds back the care-mode guide.
     */
    private static boolean sIsShow = false;

    public static final boolean DEBUG = false;

    /**
     * Delay in milliseconds before the swipe-up guide runnable runs.
     */
    private static final int DELAY_TIME = 1000;

    /**
     * Latest launcher state from the state-handler callbacks; the guide is retried only in NORMAL.
     */
    private LauncherState mCurrentState = null;
    /**
     * Tracks onResume/onPause; clone-origin guides are launched only while this is true.
     */
    private boolean mIsResume = false;
    // Skips one run when the OTA guide was just requested, otherwise shows the guide as clone-phone origin
    private Runnable mShowSwipeupGuideRunnable = () -> {
        LogUtils.d(TAG, "sIsShow: " + sIsShow);
        if (sIsShow) {
            sIsShow = false;
            return;
        }
        showGestureViewIfNeeded(LauncherApplication.getAppContext(), GESTURE_ORIGIN_CLONE_PHONE);
    };
    /**
     * Pending care-mode work: stored by postCareModeGuideRunnable, then taken and run by
     * runCareModeGuideRunnableIfPending.
     */
    private static volatile Runnable sCareModeGuideRunnable = null;

    /**
     * Values of the "hide_navigationbar_enable" secure setting; getNavState maps every other value
     * to -1. The values 0 and 1 also serve as the not-done and done values of the guide-done
     * flags.
     */
    private static final int NAV_STATE_VIRTUAL_KEY = 0;
    private static final int NAV_STATE_VIRTUAL_KEY_AND_HIDE = 1;
    private static final int NAV_STATE_SWIPE_UP_GESTURE = 2;
    private static final int NAV_STATE_SWIPE_SIDE_GESTURE = 3;
    /**
     * Only instance; the constructor is private.
     */
    public static final SideSlipGesturesGuideHelper INSTANCE = new SideSlipGesturesGuideHelper();

    /**
     * Secure flag that is 1 after the guide has been shown and 0 when reset.
     */
    public static final String SWIPE_UP_GESTURE_GUIDE_HAD_DONE = "swipe_up_gesture_guide_had_done";
    /**
     * Same flag as above, written only when the guide's origin was an OTA upgrade.
     */
    private static final String SWIPE_UP_GESTURE_GUIDE_OTA_HAD_DONE = "swipe_up_gesture_guide_ota_had_done";

    /**
     * Boolean meta-data key read from the system UI application's manifest.
     */
    private static final String SWIPE_UP_GESTURE_SUPPORT = "swipe_up_gesture_support";
    private static final String SYSTEM_UI_PACKAGE_NAME = "com.android.systemui";
    /**
     * System setting for the navigation-bar settings screen: 0 (GESTURE_UP_MODE_AVAILABLE) offers
     * swipe-up, 1 (GESTURE_UP_MODE_FORBID) hides it.
     */
    private static final String KEY_NAV_BAR_SETTINGS_GESTURE_UP_AVAILABLE = "navbarsettings_gestureup_available";
    private static final int GESTURE_UP_MODE_AVAILABLE = 0;
    private static final int GESTURE_UP_MODE_FORBID = 1;

    private SideSlipGesturesGuideHelper() { }

    @Override
    public void onResume(LifecycleOwner arg0) {
        // Set before the retry because canShowSwipeUpGuide and the reorder-to-front path both
        // require the resumed flag.
        mIsResume = true;
        tryShowSwipeUpGuide();
    }

    @Override
    public void onPause(LifecycleOwner arg0) {
        // Once cleared, startGuidePage refuses clone-origin launches until the next onResume.
        mIsResume = false;
    }

    /**
     * Returns false when the preference has never been written.
     */
    public static boolean isFirstLaunched(Context context) {
        return LauncherSharedPrefs.getLauncherPrefs(context).getBoolean(KEY_SHARED_PREFERENCE_FIRST_LAUNCHED, false);
    }

    public static boolean isShowLearnGesture() {
        return sIsNavStateSwipeSide;
    }

    /**
     * Reads the boolean meta-data from the system UI package's ApplicationInfo; if that package is
     * not found the exception is swallowed and the result stays false, and a missing key also
     * reads as false.
     */
    public static boolean isSupportUpGesture(Context context) {
        Boolean swipeUpGestureBeforeClone = false;
        try {
            Context systemUIContext = context.getApplicationContext()
                    .createPackageContext(SYSTEM_UI_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            ApplicationInfo info = systemUIContext.getPackageManager().getApplicationInfo(SYSTEM_UI_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            swipeUpGestureBeforeClone = info.metaData.getBoolean(SWIPE_UP_GESTURE_SUPPORT);
            LogUtils.d(TAG, "isSupportUpGesture key:" + SWIPE_UP_GESTURE_SUPPORT + ",packageName:" + systemUIContext.getPackageName() + ",meta-data:" + info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
        }
        LogUtils.d(TAG, "isSupportUpGesture key:" + SWIPE_UP_GESTURE_SUPPORT + " ,result = " + swipeUpGestureBeforeClone);
        return swipeUpGestureBeforeClone;
    }

    /**
     * Requires a launcher, the resumed flag and NORMAL state; when all hold, the answer is whether
     * the pre-move navigation state was swipe-up.
     */
    private boolean canShowSwipeUpGuide() {
        Launcher launcher = getLauncher();
        if (launcher == null || !mIsResume || mCurrentState != LauncherState.NORMAL) {
            LogUtils.e(TAG, "canShowSwipeUpGuide launcher is null");
            return false;
        }
        boolean swipeUpGestureBeforeClone = isSwipeUpGestureBeforeClone(launcher);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "canShowSwipeUpGuide, " + mIsResume  + "-" + mCurrentState  + "-" + swipeUpGestureBeforeClone);
        }
        return swipeUpGestureBeforeClone;
    }

    /**
     * Walks app state, then model, then launcher; a null at any step logs and returns null, so
     * callers must check for null.
     */
    private Launcher getLauncher() {
        LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
        if (launcherAppState == null) {
            LogUtils.e(TAG, "getLauncher launcherAppState is null");
            return null;
        }
        LauncherModel oplusLauncherModel = launcherAppState.getModel();
        if (oplusLauncherModel == null) {
            LogUtils.e(TAG, "getLauncher oplusLauncherModel is null");
            return null;
        }
        Launcher launcher = oplusLauncherModel.getLauncher();
        if (launcher == null) {
            LogUtils.e(TAG, "getLauncher launcher is null");
            return null;
        }
        return launcher;
    }

    @Override
    public void setState(LauncherState currentState) {
        LogUtils.d(TAG, "launcher state change no anim currentState: " + currentState);
        mCurrentState = currentState;
        tryShowSwipeUpGuide();
    }

    @Override
    public void setStateWithAnimation(LauncherState currentState, StateAnimationConfig cofig, PendingAnimation animation) {
        LogUtils.d(TAG, "launcher state change with anim currentState: " + currentState);
        mCurrentState = currentState;
        if (animation != null) {
            animation.addEndListener(finished -> tryShowSwipeUpGuide());
        }
    }

    /**
     * Runs on resume and on state changes. For clone or OTA origins an existing guide task is
     * brought to the front instead of starting a new one; otherwise, after setup is complete and
     * when canShowSwipeUpGuide allows it, the runnable is posted with a 1000 ms delay.
     */
    private void tryShowSwipeUpGuide() {
        Launcher launcher = getLauncher();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "tryShowSwipeUpGuide launcher: " + launcher + "; sStartGuideOrigin: " + sStartGuideOrigin);
        }
        if (launcher == null) {
            return;
        }

        if (sStartGuideOrigin == GESTURE_ORIGIN_CLONE_PHONE || sStartGuideOrigin == GESTURE_ORIGIN_OTA_UPGRADE) {
            ActivityManager am = (ActivityManager) launcher.getSystemService(Activity.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running task so a guide task is found wherever it
            // sits.
            List<RunningTaskInfo> currentRunningTasks = am.getRunningTasks(Integer.MAX_VALUE);
            if (currentRunningTasks != null) {
                for (RunningTaskInfo runningTasks : currentRunningTasks) {
                    if (runningTasks == null) {
                        continue;
                    }

                    ComponentName topActivity = runningTasks.topActivity;
                    if (topActivity != null && SideSlipGesturesGuideActivity.class.getName().equals(topActivity.getClassName())) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "start already exist activity, mIsResume: " + mIsResume + "; mCurrentState: " + mCurrentState);
                        }
                        if (mIsResume && mCurrentState == LauncherState.NORMAL) {
                            Intent intent = new Intent(launcher, SideSlipGesturesGuideActivity.class);
                            // REORDER_TO_FRONT moves the existing guide activity forward instead
                            // of creating another instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            launcher.startActivity(intent);
                        }
                        // Returns even when not resumed, so no new runnable is posted while a
                        // guide task already exists.
                        return;
                    }
                }
            }
        }

        boolean isUserSetupComplete = isUserSetupComplete(LauncherApplication.getAppContext());
        boolean canShowSwipeUpGuide = canShowSwipeUpGuide();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "tryShowSwipeUpGuide: isUserSetupComplete:" + isUserSetupComplete + "; canShowSwipeUpGuide: " + canShowSwipeUpGuide);
        }
        if (isUserSetupComplete && canShowSwipeUpGuide) {
            // Removing first keeps repeated callbacks from queuing several runs; only the last one
            // fires.
            launcher.getMainThreadHandler().removeCallbacks(mShowSwipeupGuideRunnable);
            launcher.getMainThreadHandler().postDelayed(mShowSwipeupGuideRunnable, DELAY_TIME);
        }
    }

    public static boolean isUserSetupComplete(Context context) {
        // Default 0, so the result is false until the system marks user setup complete.
        return SettingsCache.INSTANCE.get(context).getValue(Settings.Secure.getUriFor(Settings.Secure.USER_SETUP_COMPLETE), 0);
    }

    public static boolean isSwipeUpGestures(Context context) {
        // True only when the navigation state is exactly 2; a missing setting reads as -1.
        return getSecureIntValue(context, "hide_navigationbar_enable", -1) == NAV_STATE_SWIPE_UP_GESTURE;
    }

    /**
     * Saves the current value into preferences before switching it off, so restoreToggleState can
     * put it back; an invalid current value is saved as -1, which restore treats as nothing saved.
     */
    public static void disableToggleState(Context context) {
        saveToggleState(context, getToggleState(context));
        setToggleState(context, TOGGLE_OFF);
    }

    public static void saveToggleState(Context context, int state) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putInt(KEY_TOGGLE, state).apply();
    }

    public static void restoreToggleState(Context context) {
        // -1 is the nothing-saved marker; after restoring, the saved copy is reset to -1 so the
        // restore happens only once.
        int toggle = LauncherSharedPrefs.getLauncherPrefs(context).getInt(KEY_TOGGLE, -1);
        if (toggle != -1) {
            setToggleState(context, toggle);
            saveToggleState(context, -1);
        }
    }

    public static int getToggleState(Context context) {
        // Any stored value other than 0 or 1 is reported as -1.
        int toggleState = getSecureIntValue(context, KEY_TOGGLE, -1);
        if (toggleState != TOGGLE_OFF && toggleState != TOGGLE_ON) {
            toggleState = -1;
        }
        return toggleState;
    }

    public static void setToggleState(Context context, int state) {
        // Other values, including -1, are ignored, so an invalid state is never written.
        if (state == TOGGLE_OFF || state == TOGGLE_ON) {
            setSecureIntValue(context, KEY_TOGGLE, state);
        }
    }

    public static int getNavState(Context context) {
        // Any value outside 0..3 is reported as -1.
        int state = getSecureIntValue(context, "hide_navigationbar_enable", -1);
        if (state != NAV_STATE_VIRTUAL_KEY && state != NAV_STATE_VIRTUAL_KEY_AND_HIDE
                && state != NAV_STATE_SWIPE_UP_GESTURE && state != NAV_STATE_SWIPE_SIDE_GESTURE) {
            state = -1;
        }
        return state;
    }

    public static void setNavState(Context context, int state) {
        // Only the four known navigation states are written; -1 is ignored, which restoreNavState
        // relies on.
        if (state == NAV_STATE_VIRTUAL_KEY || state == NAV_STATE_VIRTUAL_KEY_AND_HIDE
                || state == NAV_STATE_SWIPE_UP_GESTURE || state == NAV_STATE_SWIPE_SIDE_GESTURE) {
            setSecureIntValue(context, "hide_navigationbar_enable", state);
        }
    }

    /**
     * Returns the default when the key is missing or the read throws. The user id passed is the
     * hash code of the process's UserHandle.
     */
    private static int getSecureIntValue(Context context, String key, int defaultValue) {
        int value = defaultValue;
        try {
            value = Settings.Secure.getIntForUser(context.getContentResolver(), key, defaultValue, Process.myUserHandle().hashCode());
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getSecureIntValue key = " + key + "; ret = " + value);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getSecureIntValue error");
        }
        return value;
    }

    /**
     * The value is written for the user given by the hash code of the process's UserHandle;
     * failures are only logged, so callers cannot tell whether the write happened.
     */
    public static void setSecureIntValue(Context context, String name, int defaultValue) {
        try {
            Settings.Secure.putIntForUser(context.getContentResolver(), name, defaultValue, Process.myUserHandle().hashCode());
            LogUtils.d(TAG, "setSecureIntValue key = " + name + "; defaultValue = " + defaultValue);
        } catch (Exception e) {
            LogUtils.d(TAG, "setSecureIntValue error");
        }
    }

    /**
     * Writes into system settings for the system user; failures are only logged.
     */
    public static void setSystemIntValue(Context context, String name, int defaultValue) {
        try {
            Settings.System.putIntForUser(context.getContentResolver(), name, defaultValue, UserHandle.USER_SYSTEM);
        } catch (Exception e) {
            LogUtils.d(TAG, "setSystemIntValue error");
        }
    }

    /**
     * Writes 1 when shown and 0 otherwise; the OTA flag is also written only for an OTA origin,
     * and the pre-move navigation state is cleared only when the guide was shown.
     */
    public static void setGestureGuideHasShowed(Context context, boolean hasShowed) {
        LogUtils.d(TAG, "launcher resume setGestureGuideHasShowed hasShowed:" + hasShowed + " ,sStartGuideOrigin:" + sStartGuideOrigin);
        setSecureIntValue(context, SWIPE_UP_GESTURE_GUIDE_HAD_DONE, hasShowed ? NAV_STATE_VIRTUAL_KEY_AND_HIDE : NAV_STATE_VIRTUAL_KEY);
        if (sStartGuideOrigin == GESTURE_ORIGIN_OTA_UPGRADE) {
            setSecureIntValue(context, SWIPE_UP_GESTURE_GUIDE_OTA_HAD_DONE, hasShowed ? NAV_STATE_VIRTUAL_KEY_AND_HIDE : NAV_STATE_VIRTUAL_KEY);
        }
        clearMoveLastNavigationState(context, hasShowed);
    }

    private static void clearMoveLastNavigationState(Context context, boolean hasShowed) {
        if (hasShowed) {
            setSecureIntValue(context, MOVE_LAST_NAVIGATION_STATE, -1);
        }
    }

    public static boolean isSwipeUpGestureBeforeClone(Context context) {
        // Default -1, so a missing setting never counts as swipe-up.
        int move_last_navigation_state = getSecureIntValue(context, MOVE_LAST_NAVIGATION_STATE, -1);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "launcher resume  isSwipeUpGestureBeforeClone:" + move_last_navigation_state);
        }
        return move_last_navigation_state == NAV_STATE_SWIPE_UP_GESTURE;
    }

    public static void setMoveLastNavigationState(Context context, boolean isSwipeUp) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setMoveLastNavigationState: isSwipeUp: " + isSwipeUp);
        }
        // Passing false writes -1, which clears the recorded pre-move state.
        setSecureIntValue(context, MOVE_LAST_NAVIGATION_STATE, isSwipeUp ? NAV_STATE_SWIPE_UP_GESTURE : -1);
    }

    public static boolean isSwipeUpGestureGuideOTAHadShow(Context context) {
        // Default 0 (NAV_STATE_VIRTUAL_KEY), so a missing flag reads as not yet shown.
        boolean result = getSecureIntValue(context, SWIPE_UP_GESTURE_GUIDE_OTA_HAD_DONE, NAV_STATE_VIRTUAL_KEY) == NAV_STATE_VIRTUAL_KEY_AND_HIDE;
        LogUtils.d(TAG, "launcher resume  isSwipeUpGestureGuideOTAHadShow:" + result);
        return result;
    }

    /**
     * Stores the result and updates swipe-up availability: a flag of 2 writes 0 (available), any
     * other flag writes 1 (forbidden).
     */
    public static void updateGestureGuideResult(Context context, int flag) {
        setSecureIntValue(context, GESTURE_GUIDE_RESULT, flag);
        setSystemIntValue(context, KEY_NAV_BAR_SETTINGS_GESTURE_UP_AVAILABLE, flag == NAV_STATE_SWIPE_UP_GESTURE ? GESTURE_UP_MODE_AVAILABLE : GESTURE_UP_MODE_FORBID);
    }

    /**
     * Static and not synchronized; read by shouldDeferCareModeGuide.
     */
    public static void setSideGesturesRunning(boolean isRunning) {
        LogUtils.d(TAG, "setSideGesturesRunning isRunning = " + isRunning);
        sIsSideGesturesRunning = isRunning;
    }

    public static boolean isSideGesturesRunning() {
        return sIsSideGesturesRunning;
    }

    /**
     * Chooses the origin before delegating: in swipe-up mode with the OTA guide not yet shown, the
     * origin becomes OTA and sIsShow is set so the next delayed clone-phone run is skipped; in
     * every other case the origin is the default. A missing navigation setting reads as 3 (side
     * swipe).
     */
    public static void showGestureViewIfNeeded(Context context) {
        int navState = getSecureIntValue(context, "hide_navigationbar_enable", NAV_STATE_SWIPE_SIDE_GESTURE);
        LogUtils.d(TAG, "hasShowSideGesturesGuide navState = " + navState);
        if (navState == NAV_STATE_SWIPE_UP_GESTURE) {
            if (!isSwipeUpGestureGuideOTAHadShow(LauncherApplication.getAppContext())) {
                sStartGuideOrigin = GESTURE_ORIGIN_OTA_UPGRADE;
                sIsShow = true;
            } else {
                sStartGuideOrigin = GESTURE_ORIGIN_DEFAULT;
            }
        } else {
            sStartGuideOrigin = GESTURE_ORIGIN_DEFAULT;
        }
        showGestureViewIfNeeded(context, sStartGuideOrigin);
    }

    /**
     * Main decision. When the guide was already done and the origin is not clone or OTA, only a
     * swipe-up state from before the move shows it again. Otherwise first-load and upgrade rules
     * pick the page and origin; if no page is needed, the first-launched preference is cleared.
     */
    public static void showGestureViewIfNeeded(Context context, int startGuideOrigin) {
        if (context == null) {
            return;
        }
        // Stored first so every later step and startGuidePage see this origin; some paths below
        // turn a default origin into first-boot or OTA.
        sStartGuideOrigin = startGuideOrigin;
        // Puts back a toggle value saved earlier by disableToggleState before deciding anything.
        restoreToggleState(context);
        boolean needShowGuidePage = false;
        boolean hasShowSideGesturesGuide = getSecureIntValue(context, SHOW_SIDE_GESTURES_GUIDE, 0) == 1;
        boolean swipeUpGestureBeforeClone = isSwipeUpGestureBeforeClone(context);
        LogUtils.d(TAG, "showGestureViewIfNeeded hasShowSideGesturesGuide = " + hasShowSideGesturesGuide);
        if (hasShowSideGesturesGuide && startGuideOrigin != GESTURE_ORIGIN_CLONE_PHONE && startGuideOrigin != GESTURE_ORIGIN_OTA_UPGRADE) {
            int navState = getSecureIntValue(context, "hide_navigationbar_enable", NAV_STATE_SWIPE_SIDE_GESTURE);
            LogUtils.d(TAG, "hasShowSideGesturesGuide navState = " + navState);
            if (navState == NAV_STATE_SWIPE_UP_GESTURE) {
                LogUtils.d(TAG, "swipe up gesture, show settings");
                // A device already in swipe-up mode gets swipe-up made available in the
                // navigation-bar settings.
                setSwipeUpGestureShow(context, true);
            }
            needShowGuidePage = swipeUpGestureBeforeClone;
        } else {
            // On a first load, the preference is persisted so a later call, for example after a
            // restart before the guide finishes, still counts as first load; otherwise that saved
            // preference decides.
            sIsLauncherFirstLoad = LauncherSharedPrefs.isLauncherFirstLoad(context);
            if (sIsLauncherFirstLoad) {
                setFirstLaunched(context, true);
            } else {
                sIsLauncherFirstLoad = isFirstLaunched(context);
            }
            if (sIsLauncherFirstLoad) {
                // When BaseNavGesturesHelper says no guide is needed, exp builds still show it in
                // swipe-up mode, while other builds mark the guide done at once.
                if (!BaseNavGesturesHelper.needShowGuidePage(context)) {
                    if (FeatureOption.isExp) {
                        if (isSwipeUpGestures(context)) {
                            needShowGuidePage = true;
                            LogUtils.d(TAG, "Exp version, clone phone, swipe up gesture");
                            sIsNavStateSwipeSide = false;
                            if (sStartGuideOrigin == GESTURE_ORIGIN_DEFAULT) {
                                sStartGuideOrigin = GESTURE_ORIGIN_FIRST_BOOT_UP;
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "first load and no need show guide page");
                        setShowGuidePageDone(context);
                    }
                } else {
                    // Example: first boot, BaseNavGesturesHelper wants the guide, navigation state
                    // 2, origin -1; sIsNavStateSwipeSide becomes false, the origin becomes 0
                    // (first boot) and the page is started.
                    needShowGuidePage = true;
                    int navState = getSecureIntValue(context, "hide_navigationbar_enable", NAV_STATE_SWIPE_SIDE_GESTURE);
                    LogUtils.d(TAG, "first load isExp:" + FeatureOption.isExp + " navState:" + navState);
                    if (navState != NAV_STATE_SWIPE_SIDE_GESTURE) {
                        sIsNavStateSwipeSide = false;
                    }
                    if (sStartGuideOrigin == GESTURE_ORIGIN_DEFAULT) {
                        sStartGuideOrigin = GESTURE_ORIGIN_FIRST_BOOT_UP;
                    }
                }
                // A swipe-up state recorded before the move forces the guide in either first-load
                // case.
                needShowGuidePage = needShowGuidePage || swipeUpGestureBeforeClone;

                // When the navigation mode is not gesture (NO_BUTTON), the learning-gesture
                // notification preference is updated.
                if (DisplayController.getNavigationMode(context) != DisplayController.NavigationMode.NO_BUTTON) {
                    LogUtils.d(TAG, "first load, we should not show learning gesture notification when nav mode is not gesture");
                    NotificationHelper.INSTANCE.updatePreference(context.getApplicationContext());
                }
            } else if (isSwipeUpGestures(context)) {
                if (sStartGuideOrigin == GESTURE_ORIGIN_DEFAULT) {
                    sStartGuideOrigin = GESTURE_ORIGIN_OTA_UPGRADE;
                }
                needShowGuidePage = true;
                LogUtils.d(TAG, "ota upgrade or clone phone, swipe up gesture");
            } else {
                needShowGuidePage = swipeUpGestureBeforeClone;
            }

            // Every path that is not a first load updates the notification preference.
            if (!sIsLauncherFirstLoad) {
                LogUtils.d(TAG, "ota upgrade or clone phone, we should not show learning gesture notification");
                NotificationHelper.INSTANCE.updatePreference(context.getApplicationContext());
            }
        }

        LogUtils.d(TAG, "needShowGuidePage :" + needShowGuidePage + " sStartGuideOrigin:" + sStartGuideOrigin);
        // Without a guide the first-launched preference is cleared, so later calls no longer take
        // the first-load branch.
        if (needShowGuidePage) {
            startGuidePage(context);
        } else {
            setFirstLaunched(context, false);
        }
    }

    /**
     * Uses the stored origin and the state manager's just-show flag with no start type.
     */
    public static void startGuidePage(Context context) {
        boolean isJustShowGuide = SideSlipGesturesGuideStateManager.getInstance().isJustShowGuide();
        startGuidePage(context, sStartGuideOrigin, null, isJustShowGuide);
    }

    /**
     * Settings entry point: the origin is always 3 and the page only shows the guide.
     */
    public static void startGuidePage(Context context, Integer startType) {
        startGuidePage(context, GESTURE_ORIGIN_SETTINGS, startType, true);
    }

    /**
     * Clone origins launch only while the launcher is resumed, else return without launching; OTA
     * origins always launch. Both force isJustShowGuide to false. Every launch carries the origin,
     * the pre-move swipe-up flag and, when given, the start type.
     */
    public static void startGuidePage(Context context, int origin, Integer startType, boolean isJustShowGuide) {
        if (context == null) {
            LogUtils.d(TAG, "startGuidePage return");
            return;
        }
        if (origin == GESTURE_ORIGIN_CLONE_PHONE || origin == GESTURE_ORIGIN_OTA_UPGRADE) {
            LogUtils.d(TAG, "startGuidePage: mIsResume: " + INSTANCE.mIsResume);
            if (INSTANCE.mIsResume || origin == GESTURE_ORIGIN_OTA_UPGRADE) {
                isJustShowGuide = false;
            } else {
                return;
            }
        }
        LogUtils.d(TAG, "startGuidePage isJustShowGuide:" + isJustShowGuide + "; startType = " + startType);
        Intent intent = new Intent(context, SideSlipGesturesGuideActivity.class);
        intent.putExtra(KEY_ORIGIN, origin);
        intent.putExtra(EXTRA_MOVE_LAST_NAVIGATION_STATE, isSwipeUpGestureBeforeClone(context));
        if (startType != null) {
            intent.putExtra(KEY_START_TYPE, startType);
        }
        intent.putExtra(KEY_JUST_SHOW_GESTURES_GUIDE, isJustShowGuide);
        // NEW_TASK allows a start from a non-activity context; CLEAR_TASK removes whatever is in
        // the target task so a fresh guide instance starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
            // Set only after startActivity returns, so care-mode work is held back only when a
            // launch was actually issued.
            sSideGuidePageLaunched = true;
            // The custom transition can only be applied when the caller is an Activity.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_close_slide_exit);
            }
        } catch (Exception e) {
            // Any exception from the launch is logged and the launched flag is cleared, so
            // care-mode work is not held back by a guide that never started.
            LogUtils.d(TAG, "startGuidePageType type:" + startType + " e:" + e);
            sSideGuidePageLaunched = false;
        }
    }

    public static void setFirstLaunched(Context context, boolean isFirstLaunched) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putBoolean(KEY_SHARED_PREFERENCE_FIRST_LAUNCHED, isFirstLaunched).apply();
    }

    /**
     * Clears the launched flag before posting, so the pending care-mode work runs on the main
     * executor after this flag is already false.
     */
    public static void onSideGesturesGuideActivityDestroyed() {
        sSideGuidePageLaunched = false;
        Executors.MAIN_EXECUTOR.post(SideSlipGesturesGuideHelper::runCareModeGuideRunnableIfPending);
    }

    public static void disableGesturesGuideHomeMenuKey(boolean disableHome) {
        sDisableHomeMenuKey = disableHome;
    }

    public static boolean isDisableGesturesGuideHomeMenuKey() {
        return sDisableHomeMenuKey;
    }

    /**
     * Order: clear first-launched, set the side-guide flag to 1, reset the navigation-gesture
     * guide flag if BaseNavGesturesHelper still asks for it, mark the swipe-up guide shown
     * (clearing the pre-move state), then broadcast completion only on a first load.
     */
    public static void setShowGuidePageDone(Context context) {
        if (context == null) {
            return;
        }
        LogUtils.d(TAG, "setShowGuidePageDone");
        setFirstLaunched(context, false);
        setSecureIntValue(context, SHOW_SIDE_GESTURES_GUIDE, 1);
        if (BaseNavGesturesHelper.needShowGuidePage(context)) {
            setSecureIntValue(context, "show_navigation_gestures_guide", 0);
        }
        setGestureGuideHasShowed(context, true);
        if (sIsLauncherFirstLoad) {
            notifyFinished(context);
        }
    }

    /**
     * Care-mode work waits while gestures are running, the guide page was launched, or an OTA
     * guide has just been requested.
     */
    public static boolean shouldDeferCareModeGuide() {
        return sIsSideGesturesRunning || sSideGuidePageLaunched || sIsShow;
    }

    /**
     * Replaces any earlier pending runnable without running it; it runs only through
     * runCareModeGuideRunnableIfPending.
     */
    public static void postCareModeGuideRunnable() {
        sCareModeGuideRunnable = new CareModeGuideRunnable();
    }

    public static void runCareModeGuideRunnableIfPending() {
        // The field is read into a local and cleared before running, so a nested call during run()
        // finds nothing and cannot run it twice.
        if (sCareModeGuideRunnable != null) {
            Runnable runnable = sCareModeGuideRunnable;
            sCareModeGuideRunnable = null;
            runnable.run();
        } else {
            sCareModeGuideRunnable = null;
        }
    }

    public static boolean isHideSkipMenu() {
        return false;
    }

    /**
     * No effect unless the device is in swipe-up mode; show writes 0 (available), hide writes 1
     * (forbidden).
     */
    public static void setSwipeUpGestureShow(Context context, boolean show) {
        if (!isSwipeUpGestures(context)) {
            return;
        }
        int available = show ? GESTURE_UP_MODE_AVAILABLE : GESTURE_UP_MODE_FORBID;
        setSystemIntValue(context, KEY_NAV_BAR_SETTINGS_GESTURE_UP_AVAILABLE, available);
    }

    /**
     * Color 0 makes both bars fully transparent and LAYOUT_FULLSCREEN lets content draw under the
     * status bar; the second call ORs immersive-sticky and hide-navigation layout into the flags
     * already on the decor view.
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        ToolbarUtils.setSystemUiVisibility(window.getDecorView(), View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(0);
        window.setStatusBarColor(0);
        View decorView = activity.getWindow().getDecorView();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ToolbarUtils.setSystemUiVisibility(decorView, decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Acts only when the requested state differs from the saved preference. Enabling clears the
     * exclusion rects on both edges and restores the saved navigation state. Disabling first
     * restores any state saved earlier, then saves the current navigation state for the next
     * enable; it does not change the exclusion rects.
     */
    public static void enableSystemGestures(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        boolean currentEnabled = LauncherSharedPrefs.getBoolean(activity, KEY_SYSTEM_GESTURE_ENABLED, true);
        LogUtils.d(TAG, "enableSystemGestures enable:" + enable + "; currentEnabled = " +currentEnabled);
        if (enable && !currentEnabled) {
            LauncherSharedPrefs.putBoolean(activity, KEY_SYSTEM_GESTURE_ENABLED, true);
            setSideSlipEnable(activity, true, true, true);
            restoreNavState(context);
        } else if (!enable && currentEnabled) {
            LauncherSharedPrefs.putBoolean(activity, KEY_SYSTEM_GESTURE_ENABLED, false);
            restoreNavState(context);
            int oldNavState = getNavState(context);
            SideSlipGesturesGuideHelper.saveNavState(context, oldNavState);
            LogUtils.d(TAG, "enableSystemGestures false oldNavState:" + oldNavState);
        }
    }

    /**
     * First applies the back-gesture restriction, then sets the system-gesture exclusion rects
     * from the display size so the excluded area blocks system edge gestures.
     */
    public static void setSideSlipEnable(Activity activity, boolean enable, boolean leftSideEnable, boolean rightSideEnable) {
        if (activity == null) {
            return;
        }

        Display display = activity.getDisplay();
        if (display == null) {
            LogUtils.w(TAG, "setSideSlipEnable error,display is null");
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics give the full width and height used for every exclusion rect below.
        display.getMetrics(displayMetrics);

        Window window = activity.getWindow();
        if (OplusBuild.VERSION.SDK_SUB_VERSION >= SURPPORT_MIN_SDK_SUB_VERSION) {
            OplusWindowAttributesManager.setBackGestureRestriction(window, 3);
        } else {
            try {
                Class<?> cls = Class.forName("com.oplus.view.OplusWindowAttributesManager");
                Method instanceMethod = cls.getMethod("setBackGestureRestriction", Window.class, int.class);
                // The method is called through reflection on older sub-versions; any reflection
                // failure is logged and the exclusion rects are still applied.
                instanceMethod.invoke(cls, window, 3);
            } catch (Exception e) {
                LogUtils.e(TAG, "setBackGestureRestriction e=" + e);
            }
        }

        try {
            if (enable) {
                if (leftSideEnable && rightSideEnable) {
                    // An empty list removes every exclusion, so both edges keep system gestures.
                    activity.getWindow().setSystemGestureExclusionRects(Collections.emptyList());
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "exclusion_rect-3：" + Collections.emptyList());
                    }
                } else if (leftSideEnable && !rightSideEnable) {
                    // Left only: the right half is excluded. Example: width 1080 and height 2400
                    // give Rect(540, 0, 1080, 2400).
                    List<Rect> list = Collections.singletonList(new Rect(displayMetrics.widthPixels / 2, 0,
                            displayMetrics.widthPixels, displayMetrics.heightPixels));
                    window.setSystemGestureExclusionRects(list);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "exclusion_rect-4：" + list);
                    }
                } else if (!leftSideEnable && rightSideEnable) {
                    // Right only: the left half is excluded, for example Rect(0, 0, 540, 2400) on
                    // a 1080-pixel-wide display.
                    List<Rect> list = Collections.singletonList(new Rect(0, 0,
                            displayMetrics.widthPixels / 2, displayMetrics.heightPixels));
                    window.setSystemGestureExclusionRects(list);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "exclusion_rect-5：" + list);
                    }
                } else {
                    // Enabled with neither side allowed excludes the whole screen, the same result
                    // as disabled.
                    List<Rect> exclusionRects = Collections.singletonList(
                            new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels));
                    window.setSystemGestureExclusionRects(exclusionRects);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "exclusion_rect-6：" + exclusionRects);
                    }
                }
            } else {
                List<Rect> exclusionRects = Collections.singletonList(
                        new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels));
                window.setSystemGestureExclusionRects(exclusionRects);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "exclusion_rect-7：" + exclusionRects);
                }
            }
        } catch (Exception e) {
            // An exception while setting the rects is only logged; the summary log below still
            // runs.
            Log.w(TAG, e.toString());
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setSideSlipEnable: ");
        stringBuilder.append(enable);
        stringBuilder.append(" ,LeftEnable: ");
        stringBuilder.append(leftSideEnable);
        stringBuilder.append(" ,RightEnable:");
        stringBuilder.append(rightSideEnable);
        stringBuilder.append("\nWidth:");
        stringBuilder.append(displayMetrics.widthPixels);
        stringBuilder.append(" , Height:");
        stringBuilder.append(displayMetrics.heightPixels);
        stringBuilder.append("\nExclusionRects=");
        // The rects are read back from the window, so the log shows what was actually applied.
        stringBuilder.append(window.getSystemGestureExclusionRects());
        LogUtils.d(TAG, stringBuilder.toString());
    }

    public static void setSideSlipEnable(Context context, boolean enable, boolean leftSideEnable, boolean rightSideEnable) {
        // Non-activity contexts have no window to configure, so the call is only logged.
        if (context instanceof Activity) {
            setSideSlipEnable((Activity) context, enable, leftSideEnable, rightSideEnable);
        } else {
            LogUtils.w(TAG, "setSideSlipEnable error! because activity is null !");
        }
    }

    public static void setSideSlipEnable(Context context, int leftSideMode) {
        // Mode 1 keeps only the left edge, mode 2 only the right edge; every other value disables
        // both.
        if (leftSideMode == 1) {
            setSideSlipEnable(context, true, true, false);
        } else if (leftSideMode == 2) {
            setSideSlipEnable(context, true, false, true);
        } else {
            // 禁用手势
            setSideSlipEnable(context, false, false, false);
        }
    }

    /**
     * DISABLE_EXPAND stops the status bar from being pulled down; passing false sends
     * DISABLE_NONE, which clears it. A missing context or service only logs.
     */
    public static void disableStatusBarExpand(Context context, boolean disable) {
        if (context == null || context.getApplicationContext() == null) {
            LogUtils.d(TAG,"disableStatusBarExpand: context is null");
            return;
        }
        StatusBarManager statusBarManager = (StatusBarManager) context.getApplicationContext().getSystemService(
                Context.STATUS_BAR_SERVICE);
        if (statusBarManager == null) {
            LogUtils.d(TAG,"disableStatusBarExpand: statusBarManager is null");
            return;
        }
        int flag = disable ? StatusBarManager.DISABLE_EXPAND : StatusBarManager.DISABLE_NONE;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,"disableStatusBarExpand: disable = " + disable);
        }
        statusBarManager.disable(flag);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (fullScreen) {
            // FLAG_FULLSCREEN is set with OR; to clear it, XOR is used only when the bit is
            // already set, so the flag is never toggled on by mistake.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            params.flags ^= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // The changed parameters take effect only once written back to the window.
        activity.getWindow().setAttributes(params);
    }

    /**
     * Sends the guide-finished action only to the backup-restore package and only to receivers
     * that hold the required permission; with no context or package nothing is sent.
     */
    public static void notifyFinished(Context context) {
        if (context == null || TextUtils.isEmpty(OPLUS_BACKUPRESTORE_PACKAGENAME)) {
            LogUtils.d(TAG, "notifyFinished, context == null, should not happen");
            return;
        }

        Intent intent = new Intent(INTENT_NAV_GESTURES_GUIDE_COMPLETE);
        intent.setPackage(OPLUS_BACKUPRESTORE_PACKAGENAME);
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    public static void restoreNavState(Context context) {
        // Saved navigation state in launcher preferences, -1 meaning nothing is saved; after
        // restoring, the saved value is reset to -1 so the restore happens once.
        int state = LauncherSharedPrefs.getLauncherPrefs(context).getInt("side_gestures_nav_state", -1);
        if (state != -1) {
            SideSlipGesturesGuideHelper.setNavState(context, state);
            SideSlipGesturesGuideHelper.saveNavState(context, -1);
        }
    }

    /**
     * Writing -1 clears the saved state; any other value is restored later by restoreNavState.
     */
    public static void saveNavState(Context context, int navState) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putInt("side_gestures_nav_state", navState).apply();
    }

    /**
     * Deferred care-mode work: when run, it only asks CareModeGuideController to post its ceremony
     * flow.
     */
    private final static class CareModeGuideRunnable implements Runnable {
        CareModeGuideRunnable() {
        }

        @Override
        public void run() {
            CareModeGuideController.postCeremonyFlowIfNeed();
        }
    }
}
