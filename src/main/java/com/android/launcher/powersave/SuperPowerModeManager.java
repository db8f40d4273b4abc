/*
 * Manages the launcher's switch into and out of super power-save mode through one process-wide
 * instance, which caches an enter flag mirrored from a Settings.System key. A content observer on
 * that key drives the work: on enter it plays a full-screen overlay animation and, on a background
 * executor, swaps which home activity component is enabled, makes the power-save home the default
 * and launches it. On leave it either tears the mode down or only updates a taskbar flag. Exit
 * paths clear the state flags in Settings, re-enable the normal home, restore the saved default
 * home and post a SuperPowerModeSaveEvent on the event bus. Helpers also store a JSON list of at
 * most six desktop apps, count repeated launcher failures and gate exit on the time since unlock.
 */
package com.android.launcher.powersave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.android.common.LauncherApplication;
import com.android.launcher.Launcher;
import com.android.launcher.custom.CustomizeRestrictionManager;
import com.android.launcher.powersave.model.SuperPowerSaveItemInfo;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.R;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.taskbar.OplusTaskbarStashController;
import com.android.quickstep.OplusBaseTouchInteractionService;
import com.android.quickstep.TouchInteractionService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.events.EventBus;
import com.oplus.quickstep.events.ui.SuperPowerModeSaveEvent;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class SuperPowerModeManager {

   private static final String TAG = "SuperPowerModeManager";

    /**
     * Exit type for recovery after the normal launcher component is found disabled. It is kept
     * distinct from 1 (worker-thread exit) and 2 (same-thread exit) so that exitSuperPowerMode can
     * also relaunch the home activity.
     */
    private static final int FROM_APPLICATION_TO_EXIT_SUPER_POWER_TYPE = 3;

    /**
     * The power-save home and the normal home live in the same package. Only one of them is
     * enabled at a time: enter disables UNIHOME and enables this one, and exit does the reverse.
     */
    public static final ComponentName POWERSAVEHOME_COMPONENT =
            new ComponentName("com.android.launcher", SuperPowerSaveModeLauncher.class.getName());
    public static final ComponentName UNIHOME_COMPONENT =
            new ComponentName("com.android.launcher", Launcher.class.getName());

    /**
     * Component that checkTouchInteractionService re-enables if it was left explicitly disabled.
     */
    private static final ComponentName TOUCHSERVICE_COMPONENT =
            new ComponentName("com.android.launcher", TouchInteractionService.class.getName());

    public static final int SUPER_POWER_DEFAULT_APP_COUNT = 3;
    /**
     * Cap on entries written by toJsonInfos. For example, a list of 9 apps is cut to its first 6
     * before it is serialized.
     */
    private static final int SUPER_POWER_MAX_ICON_NUM = 6;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SuperPowerModeManager sInstance;
    private final Context mContext;
    // 与 settings 中的 super_powersave_launcher_enter 状态保持一致
    private boolean mInSuperPowerMode;
    private static final long START_SUPER_POWER_SAVE_LAUNCHER_DELAY = 200;
    private static final String SUPER_POWERSAVE_LAUNCHER_ENTER = "super_powersave_launcher_enter";
    private static final String SUPER_POWERSAVE_MODE_STATE = "super_powersave_mode_state";
    private static final String SUPER_POWERSAVE_AUTO_CLOSE_STATE = "super_powersave_auto_close_state";
    private static final String SUPER_ENDURANCE_MODE_SATE = "super_endurance_mode_state";
    public static final String SUPER_POWERSAVE_LAUNCHER_EXIT = "super_powersave_launcher_exit";
    private static final String SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY = "super_power_save_exit_system_count_key";
    private static final int MAX_SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT = 3;

    private static final float PATHINTERPOLATOR_CONTROL_X1 = 0.3f;
    private static final float PATHINTERPOLATOR_CONTROL_X2 = 0.1f;
    private static final long OPEN_SUPER_POWER_SAVE_ANIM_BG_DURATION = 666;
    private static final long OPEN_SUPER_POWER_SAVE_ANIM_AVAILABLETIME_DELAY = 83;
    private static final long OPEN_SUPER_POWER_SAVE_ANIM_TEXT_DURATION = 333;
    private static final long CLOSE_SUPER_POWER_SAVE_ANIM_DELAY = 400;
    private static final float AVAILABLE_TIME_ALPHA = 0.55f;
    public static final String SUPER_POWER_SAVE_LAUNCHER_APP_LIST_KEY = "super_power_save_launcher_app_list";
    private boolean mHasRegisterObserver;

    private static final String SUPER_POWER_SAVE_DESKTOP_APP_LIST = "super_power_save_desktop_app_list";
    public static final String SUPER_POWER_SAVE_LAUNCHER_APP_COUNT_KEY = "super_power_save_launcher_app_count";
    @Nullable
    private OnModelStateUpdate mModelStateListener;
    private boolean mIsIconBrightBackground = false;


    private static final String OPEN_SUPER_POWER_SAVE_ANIM = "OpenSuperPowerSaveBatteryIconAnim.json";
    /**
     * Full-screen overlay added to the WindowManager for the enter animation. It is non-null only
     * between addView and the matching removeView, so every removal path checks it and then nulls
     * it.
     */
    private View mOpenanimLayout;
    /**
     * Elapsed-realtime mark used by exitable. The constructor sets it 5000 ms in the past, so a
     * fresh instance is exitable at once if the user is unlocked.
     */
    private long mUnlockLastTime = 0L;
    private static final long UNLOCK_WAIT_DURATION = 5000L;


    /**
     * Runs on the handler created at construction, so the overlay work in the enter branch runs on
     * that handler's thread. The mode switch itself is handed to the background executor. Any
     * exception is logged and swallowed, so a failed switch leaves the cached flag updated but the
     * components unchanged.
     */
    private final ContentObserver mSuperPowerModeEnterObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Re-reads the setting instead of trusting the change notification, so the cached
                // flag follows the stored value even when the observer fires with no real change.
                mInSuperPowerMode = getSuperPowerEnterState();
                LogUtils.toFile(TAG,
                        "onChange , super_powersave_launcher_enter = " + mInSuperPowerMode
                                + ", super_powersave_mode_state = " + getSuperPowerModeState()
                                + ", super_endurance_mode_sate = " + getSuperEnduranceModeSate()
                                + ", mInSuperPowerMode = " + isInSuperPowerMode()
                                + ", selfChange = " + selfChange);
                if (mInSuperPowerMode) {
                    OplusTaskbarStashController.updateStateFlagForSpecialPage(true);
                    // 清空吸附应用的数据
                    ExpandDataManager.clearDockerAppConnectData(false);
                    ExpandDataManager.INSTANCE.getLastFinalShownExpandDataList().clear();
                    showOpenSuperPowerSaveModeAnim();
                    // A delay of 0 sends this to the background executor, so the PackageManager
                    // component swaps and the activity start do not block the observer thread.
                    runOnWorkerThreadDelayed(() -> enterSuperPowerMode(mContext), 0);
                    // 如果执行进入短电模式时候存在打开的吸附窗口 则关闭
                    if (Stack.getOpenStack() != null) {
                        Stack.getOpenStack().close(false);
                    }
                } else {
                    // 处于智能关闭的状态时，直接退出并清除各状态
                    if (isInAutoCloseSuperPowerState()) {
                        OplusTaskbarStashController.updateStateFlagForSpecialPage(false);
                        runOnWorkerThreadDelayed(()-> {
                            setSuperPowerModeState(false);
                            setSuperEnduranceModeSate(false);
                            setSuperPowerAutoCloseState(false);
                            exitSuperPowerMode(mContext, 1);
                        }, 0);
                    } else {
                        // When the device customization disables the mode, the launcher is forced
                        // back to normal home even though auto-close is not set.
                        if (CustomizeRestrictionManager.isCustomizeSuperPowerSaveModeDisabled(mContext)) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "onChange, isCustomizeSuperPowerSaveModeDisabled");
                            }
                            OplusTaskbarStashController.updateStateFlagForSpecialPage(false);
                            runOnWorkerThreadDelayed(()-> exitSuperPowerMode(mContext, 1), 0);
                        } else {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "onChange, updateStateFlagForSpecialPage");
                            }
                            // Leaving without auto-close or a customization block only resets the
                            // taskbar flag. The home components stay as they are until some other
                            // caller runs exit or exitSuperPowerMode.
                            OplusTaskbarStashController.updateStateFlagForSpecialPage(false);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "onChange , e = ", e);
            }
        }
    };

    public interface OnModelStateUpdate {
        void onAllAppsLoaded();
    }

    /**
     * Keeps only the application context so the long-lived singleton does not hold an activity.
     * The cached flag is seeded from Settings before any observer exists.
     */
    private SuperPowerModeManager(Context context) {
        mContext = context.getApplicationContext();
        mInSuperPowerMode = getSuperPowerEnterState();
        mUnlockLastTime = SystemClock.elapsedRealtime() - UNLOCK_WAIT_DURATION;
    }

    /**
     * Reads the enter key for user 0 with default 0, so only a stored 1 counts as entered. It
     * returns false without reading anything when SuperPowerSaveUtils.checkSystemUser fails.
     */
    private boolean getSuperPowerEnterState() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return false;
        }
        int result = Settings.System.getIntForUser(mContext.getContentResolver(), SUPER_POWERSAVE_LAUNCHER_ENTER, 0, 0);
        boolean isInSuperPowerModeState = result == 1;
        LogUtils.w(TAG, "Get SuperPower mode state: inSuperPowerMode: " + isInSuperPowerModeState);
        return isInSuperPowerModeState;
    }

    @Nullable
    private SuperPowerSaveModeLauncher getSuperPowerSaveModeLauncher() {
        SuperPowerSaveModeLauncher activity = null;
        LauncherModel launcherModel = LauncherAppState.getInstance(mContext).getModel();
        if (launcherModel != null && launcherModel.getSuperPowerSaveModeLauncher() != null) {
            activity = launcherModel.getSuperPowerSaveModeLauncher();
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getSuperPowerSaveModeLauncher, activity = " + activity);
        }

        return activity;
    }

    /**
     * Builds and shows the enter overlay. Its background fades from the transparent color to the
     * power-save background color over 666 ms on a (0.3, 0, 0.1, 1) curve. The title fades to full
     * alpha over 333 ms, and the available-time text fades to 0.55 alpha over 333 ms after an 83
     * ms delay. The overlay is removed 400 ms after the icon animation ends.
     */
    private void showOpenSuperPowerSaveModeAnim() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            LogUtils.i(TAG, "showOpenSuperPowerSaveModeAnim windowManager is null");
            return;
        }
        // Removes an overlay left over from an earlier enter, so back-to-back enters never stack
        // two overlays in the window.
        if (mOpenanimLayout != null) {
            windowManager.removeView(mOpenanimLayout);
            mOpenanimLayout = null;
        }
        mOpenanimLayout = LayoutInflater.from(mContext)
                .inflate(R.layout.super_power_save_open_anim_layout, null);
        TextView availableTimeView = mOpenanimLayout.findViewById(R.id.available_time);
        TextView titleView = mOpenanimLayout.findViewById(R.id.tv_title);
        EffectiveAnimationView useView = mOpenanimLayout.findViewById(R.id.eav_icon);
        availableTimeView.setText(SuperPowerSaveUtils.getSuperPowerModeBottomTips(mContext, true));
        useView.setAnimation(OPEN_SUPER_POWER_SAVE_ANIM);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY draws above other apps' windows, which lets the animation cover
        // the screen while the home activity is being swapped underneath.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        lp.gravity = Gravity.TOP;
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        lp.format = PixelFormat.RGBA_8888;
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        windowManager.addView(mOpenanimLayout, lp);

        LogUtils.d(TAG, "showOpenSuperPowerSaveModeAnim: start open SuperPowerSaveMode anim");
        ValueAnimator animator = ValueAnimator
                .ofArgb(mContext.getResources().getColor(R.color.launcher_super_power_save_bg_transparent_color, null),
                        mContext.getResources().getColor(R.color.launcher_super_power_save_bg_color, null));
        animator.setDuration(OPEN_SUPER_POWER_SAVE_ANIM_BG_DURATION);
        animator.setInterpolator(new PathInterpolator(PATHINTERPOLATOR_CONTROL_X1, 0,
                        PATHINTERPOLATOR_CONTROL_X2, 1));
        // Each animation frame sets the overlay background color. updateOpenAnimBackground checks
        // for null because the overlay can be removed while this animator is still running.
        animator.addUpdateListener((animation) -> updateOpenAnimBackground(animator));
        animator.start();
        useView.playAnimation();
        titleView.animate().alpha(1)
                .setInterpolator(new PathInterpolator( 0, 0, PATHINTERPOLATOR_CONTROL_X2, 1))
                .setDuration(OPEN_SUPER_POWER_SAVE_ANIM_TEXT_DURATION)
                .setStartDelay(0)
                .start();
        availableTimeView.animate().alpha(AVAILABLE_TIME_ALPHA)
                .setInterpolator(new PathInterpolator( 0, 0, PATHINTERPOLATOR_CONTROL_X2, 1))
                .setDuration(OPEN_SUPER_POWER_SAVE_ANIM_TEXT_DURATION)
                .setStartDelay(OPEN_SUPER_POWER_SAVE_ANIM_AVAILABLETIME_DELAY)
                .start();
        useView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.d(TAG, "showOpenSuperPowerSaveModeAnim: close open SuperPowerSaveMode anim");
                if (mOpenanimLayout == null) {
                    LogUtils.i(TAG, "showOpenSuperPowerSaveModeAnim：mOpenanimLayout is null");
                    return;
                }
                // By the time this runnable runs, stopOpenSuperPowerAnimIfNeeded may already have
                // removed the overlay, so it checks again before removing. The power-save activity
                // is first taken out of full screen so the system bars come back as the overlay
                // goes away.
                mOpenanimLayout.postDelayed(() -> {
                    SuperPowerSaveModeLauncher launcher = getSuperPowerSaveModeLauncher();
                    if (launcher != null) {
                        launcher.setWindowFlagsNotFullScreen();
                    }
                    if (mOpenanimLayout != null) {
                        windowManager.removeView(mOpenanimLayout);
                        mOpenanimLayout = null;
                    }
                }, CLOSE_SUPER_POWER_SAVE_ANIM_DELAY);
            }
        });
    }

    private void updateOpenAnimBackground(ValueAnimator animator) {
        if (mOpenanimLayout != null) {
            mOpenanimLayout.setBackgroundColor((int) animator.getAnimatedValue());
        }
    }

    /**
     * Serializes the apps as a JSON array of {packageName, user} objects. A null or empty list
     * gives an empty array. For example, 8 apps are cut to the first 6, and if one of those has no
     * target component the result holds 5 objects.
     */
    private String toJsonInfos(List<SuperPowerSaveItemInfo> appInfos) {
        JsonArray infosJson = new JsonArray();

        if (appInfos == null || appInfos.size() == 0) {
            LogUtils.i(TAG, "toJsonInfos, appInfos = " + appInfos);
            return infosJson.toString();
        }

        List<SuperPowerSavePackageUserKey> results = new ArrayList<>();
        List<SuperPowerSaveItemInfo> infos = appInfos;
        int maxNum = SUPER_POWER_MAX_ICON_NUM;
        if (appInfos.size() > maxNum) {
            infos = appInfos.subList(0, maxNum);
        }

        for (int j = 0; j < infos.size(); j++) {
            // Assigning the item to AppInfo works because SuperPowerSaveItemInfo is an AppInfo
            // subtype. The user id is taken from its user handle.
            AppInfo info = infos.get(j);
            if (info.getTargetComponent() != null) {
                results.add(new SuperPowerSavePackageUserKey(info.getTargetComponent().getPackageName(),
                    info.user.getIdentifier()));
            }
        }

        for (int index = 0; index < results.size(); index++) {
            JsonObject json = results.get(index).toJson();
            infosJson.add(json);
        }
        return infosJson.toString();
    }

    /**
     * Recovery check that runs only while the power-save state flag is off. If the normal Launcher
     * component is in any state other than explicitly enabled, including the default state, it
     * clears the cached flag and the three Settings flags, then exits with type 3 so the normal
     * home is re-enabled and launched.
     */
    public void checkedException(Context context) {
        if (!getSuperPowerModeState()) {
            ComponentName component = new ComponentName("com.android.launcher",
                    "com.android.launcher.Launcher");
            // The null check comes after the ComponentName is built but before the first use of
            // context.
            if (context == null) {
                return;
            }
            if (context.getPackageManager().getComponentEnabledSetting(component)
                    != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                LogUtils.toFile(TAG, "launcher start error.....");
                // 恢复
                mInSuperPowerMode = false;
                setSuperEnduranceModeSate(false);
                setSuperPowerModeState(false);
                setSuperPowerEnterState(false);
                exitSuperPowerMode(context, FROM_APPLICATION_TO_EXIT_SUPER_POWER_TYPE);
            }
        }
    }

    /* 进入超级省电模式 */
    public void enterSuperPowerMode(Context context) {
        LogUtils.dForever(TAG, "onChange, state:enterSuperPowerMode"
                + " inSuperPowerMode:" + isInSuperPowerMode());
        // The current default home is saved before being replaced, so that exitSuperPowerMode can
        // restore it through recoveryDefaultHome.
        SuperPowerSaveUtils.saveDefaultHomeComponent(context);
        // 层板停用 短电启用 短电再恢复默认
        disableMode(mContext, UNIHOME_COMPONENT);
        enableMode(mContext, POWERSAVEHOME_COMPONENT);
        SuperPowerSaveUtils.setDefaultHomeByComponent(context, POWERSAVEHOME_COMPONENT);
        moveToHomeActivity(context, POWERSAVEHOME_COMPONENT);
        // Posts an event with forSuperPower true. 0 is passed in the callingUID slot, and no
        // default home is set.
        notifyDefaultComponentChanged(true, 0);
    }

    /**
     * 退出超级省电模式
     *
     * @param context context
     * @param type    1 在后台线程退出，2 在当前线程退出
     */
    public void exit(Context context, int type) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "exit start = " + isInSuperPowerMode());
        }
        mInSuperPowerMode = false;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "exit, mInSuperPowerMode = " + isInSuperPowerMode());
        }
        setSuperPowerModeState(false);
        setSuperPowerEnterState(false);
        setSuperEnduranceModeSate(false);
        if (type == 1) {
            runOnWorkerThreadDelayed(()-> exitSuperPowerMode(context, type), 0);
        } else if (type == 2) {
            exitSuperPowerMode(context, type);
        }
    }

    /**
     * Does the actual switch back to the normal home. It wraps the work in a CPU resource request
     * and release with the same id. The overlay removal is posted to the main executor, because
     * this method is often reached from the background executor and window views must be removed
     * on the UI thread.
     */
    public void exitSuperPowerMode(Context context, int type) {
        LogUtils.dForever(TAG, "onChange, state:exitSuperPowerMode"
                + " inSuperPowerMode:" + isInSuperPowerMode() + ";type:" + type);
        LauncherBooster.getCpu().requestCpuResources(2012);
        // Activity or model state is reset before the components are swapped, so the normal
        // launcher does not reuse power-save layout data.
        resetDataState(context);
        Executors.MAIN_EXECUTOR.post(this::stopOpenSuperPowerAnimIfNeeded);
        enableMode(mContext, UNIHOME_COMPONENT);
        disableMode(mContext, POWERSAVEHOME_COMPONENT);
        if (SpecialSceneHelper.INSTANCE.get().hasFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE)) {
            LogUtils.d(TAG, "changeState -> remove flag SUPER_POWERSAVE_MODE");
            SpecialSceneHelper.INSTANCE.get().removeFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE);
        }
        // Falls back to the normal home when no saved default home can be recovered. This fallback
        // is what type 1 passes on in its event and what type 3 launches.
        ComponentName componentName = SuperPowerSaveUtils.recoveryDefaultHome(context);
        if (componentName == null) {
            componentName = UNIHOME_COMPONENT;
        }
        // If the touch interaction service is running, its overview component observer is told to
        // pick up the home component again, so gestures target the restored home.
        if (OplusBaseTouchInteractionService.getInstance() != null
                && OplusBaseTouchInteractionService.getInstance().mOverviewComponentObserver != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "exitSuperPowerMode: will setMyHomeComponentAndUpdateOverviewTargets");
            }
            OplusBaseTouchInteractionService.getInstance()
                    .mOverviewComponentObserver.setMyHomeComponentAndUpdateOverviewTargets(context, false);
        }

        // Type 1 sends the recovered home in the event. Type 2 sends none. Type 3 sends none, then
        // starts the home activity itself with the exit extra set to false. Any other value posts
        // no event.
        switch (type) {
            case 1:
                notifyDefaultComponentChanged(false, type, componentName);
                break;
            case 2:
                notifyDefaultComponentChanged(false, type);
                break;
            case FROM_APPLICATION_TO_EXIT_SUPER_POWER_TYPE:
                notifyDefaultComponentChanged(false, type);
                moveToHomeActivity(context, componentName, false);
                break;
            default:
                break;
        }
        LauncherBooster.getCpu().releaseCpuResources(2012);
    }

    /**
     * 判断当前能不能退出短电模式
     */
    public boolean exitable() {
        UserManager userManager = mContext.getSystemService(UserManager.class);
        boolean isUserUnlocked = userManager.isUserUnlocked();
        LogUtils.d(TAG, "exitable, isUserUnlocked = " + isUserUnlocked);
        if (!isUserUnlocked) {
            return false;
        }
        long curTime = SystemClock.elapsedRealtime();
        // A zero mark means no unlock time has been recorded. The current time is recorded and
        // false is returned, so the next 5000 ms wait starts from now.
        if (mUnlockLastTime == 0L) {
            recordUnlockTime();
            LogUtils.i(TAG, "exitable, mUnlockLastTime = " + 0L + ".");
            return false;
        }
        long duration = curTime - mUnlockLastTime;
        LogUtils.d(TAG, "exitable, mUnlockLastTime = " + mUnlockLastTime
                + ", curTime = " + curTime + ", duration = " + Math.abs(duration));
        // Math.abs makes a mark that lies after the current time count by its distance, not as a
        // negative duration.
        return Math.abs(duration) > UNLOCK_WAIT_DURATION;
    }

    /**
     * 移动到默认launcher
     *
     * @param context context
     */
    public void moveToHomeActivity(Context context, ComponentName componentName) {
        moveToHomeActivity(context, componentName, true);
    }

    /**
     * Starts the given component as a HOME activity in a new task, with CLEAR_TOP and SINGLE_TOP
     * so an existing instance is reused. The boolean is sent as the SUPER_POWERSAVE_LAUNCHER_EXIT
     * extra. A failure to start is logged and ignored.
     */
    private void moveToHomeActivity(Context context,
                                    ComponentName componentName, boolean exitSuperPowerSateFlag) {
        try {
            LogUtils.d(TAG, "moveToHomeActivity : " + exitSuperPowerSateFlag);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SUPER_POWERSAVE_LAUNCHER_EXIT, exitSuperPowerSateFlag);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.w(TAG, "moveToHomeActivity failed.");
        }
    }

    /**
     * Watches only the exact enter-key URI, since descendants are not included. The registered
     * flag is set only if registration does not throw, so unregisterSuperPowerModeObserver never
     * unregisters an observer that was never added.
     */
    public void registerSuperPowerModeObserver() {
        LogUtils.d(TAG, "registerSuperPowerModeObserver.");
        try {
            ContentResolverExtKt.asyncRegisterContentObserverPurely(mContext.getContentResolver(),
                    Settings.System.getUriFor(SUPER_POWERSAVE_LAUNCHER_ENTER),
                    false, mSuperPowerModeEnterObserver);
            mHasRegisterObserver = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterSuperPowerModeObserver() {
        if (mHasRegisterObserver) {
            try {
                ContentResolverExtKt.asyncUnregisterObserverPurely(mContext.getContentResolver(), mSuperPowerModeEnterObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHasRegisterObserver = false;
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists. The context given by the first caller is the one used.
     */
    public static SuperPowerModeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SuperPowerModeManager.class) {
                if (sInstance == null) {
                    sInstance = new SuperPowerModeManager(context);
                }
            }
        }
        return sInstance;
    }

    // Set and get super power mode state @{
    // for superpowersave mode
    public boolean getSuperPowerModeState() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return false;
        }
        int result = Settings.System.getIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_MODE_STATE, 0, 0);
        boolean isInSuperPowerModeState = result == 1;
        LogUtils.w(TAG, "getSuperPowerModeState, inSuperPowerMode = " + isInSuperPowerModeState);
        return isInSuperPowerModeState;
    }

    // for super endurance mode
    public boolean getSuperEnduranceModeSate() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return false;
        }
        LogUtils.i(TAG, "getSuperEnduranceModeSate, inSuperEndurancePowerMode = " + Settings.System
                .getIntForUser(mContext.getContentResolver(),
                        SUPER_ENDURANCE_MODE_SATE, 0, 0));
        LogUtils.i(TAG, "getSuperEnduranceModeSate, inSuperEndurancePowerMode = true");
        int result = Settings.System
                .getIntForUser(mContext.getContentResolver(),
                        SUPER_ENDURANCE_MODE_SATE, 0, 0);
        boolean isInSuperPowerModeState = result == 1;
        LogUtils.d(TAG, "getSuperEnduranceModeSate, inSuperEndurancePowerMode = "
                + isInSuperPowerModeState);
        return isInSuperPowerModeState;
    }

    // for AutoClose Powersave Mode
    public boolean isInAutoCloseSuperPowerState() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return false;
        }
        int result = Settings.System.getIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_AUTO_CLOSE_STATE, 0, 0);
        boolean isInSuperPowerModeState = result == 1;
        LogUtils.d(TAG, "isInAutoCloseSuperPowerState, inSuperPowerAutoClose = " + isInSuperPowerModeState);
        return isInSuperPowerModeState;
    }

    /**
     * Each setter writes 1 or 0 for user 0 and does nothing when the system-user check fails, so
     * the paired getter keeps reading 0 off the system user.
     */
    public void setSuperPowerModeState(boolean inSuperPowerMode) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        Settings.System.putIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_MODE_STATE, inSuperPowerMode ? 1 : 0, 0);
    }

    public void setSuperEnduranceModeSate(boolean inSuperPowerMode) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        Settings.System.putIntForUser(mContext.getContentResolver(),
                SUPER_ENDURANCE_MODE_SATE, inSuperPowerMode ? 1 : 0, 0);
    }

    public void setSuperPowerAutoCloseState(boolean inSuperPowerAutoCloseMode) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        Settings.System.putIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_AUTO_CLOSE_STATE, inSuperPowerAutoCloseMode ? 1 : 0, 0);
    }

    /**
     * Writing this key is what the observer watches, so changing it can trigger onChange for this
     * same instance.
     */
    public void setSuperPowerEnterState(boolean isInSuperPowerMode) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        Settings.System.putIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_LAUNCHER_ENTER, isInSuperPowerMode ? 1 : 0, 0);
    }

    /**
     * Sets the launcher failure counter used by resetLauncherIfNecessary back to zero.
     */
    public void resetErrorState() {
        SuperPowerSaveUtils.setSuperpowerErrorCount(mContext, SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY, 0);
    }

    /**
     * Counts launcher failures and forces an exit once the stored count has reached 2 (one below
     * the maximum of 3). Tracing from 0: the first call stores 1, the second stores 2, and the
     * third resets the count to 0 and calls exit with type 1. The Throwable is passed to the error
     * log to record the caller's stack.
     */
    public void resetLauncherIfNecessary() {
        int errorCount = SuperPowerSaveUtils.getSuperpowerErrorCount
                (mContext, SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY);
        LogUtils.e(TAG, "exitLauncherSystem, "
                + " isInSuperPowerModeState = " + getSuperPowerEnterState()
                + " getSuperPowerModeState = " + getSuperPowerModeState()
                + " getSuperEnduranceModeSate = " + getSuperEnduranceModeSate()
                + ", isInSuperPowerMode = " + isInSuperPowerMode()
                + ", errorCount = " + errorCount, new Throwable("exitLauncherSystem"));
        if (errorCount >= MAX_SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT - 1) {
            SuperPowerSaveUtils.setSuperpowerErrorCount(mContext, SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY, 0);
            exit(mContext, 1);
            Log.w(TAG, "resetLauncherIfNecessary: release don't throws IllegalArgumentException ");
        } else {
            SuperPowerSaveUtils
                    .setSuperpowerErrorCount(mContext, SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY, errorCount + 1);
        }
    }

    /**
     * Returns the cached flag, which is refreshed from the enter key in the constructor and in
     * onChange and cleared directly by the exit paths.
     */
    public boolean isInSuperPowerMode() {
        return mInSuperPowerMode;
    }

    /**
     * 记录unlock的时间
     */
    public void recordUnlockTime() {
        mUnlockLastTime = SystemClock.elapsedRealtime();
    }

    /**
     * A positive delay goes to the model thread's handler. Zero or a negative delay is submitted
     * at once to the background executor, which is the path every caller in this class takes.
     */
    private void runOnWorkerThreadDelayed(Runnable runnable, long delay) {
        if (delay > 0L) {
            // With a delay, post to the model thread's handler.
            OplusExecutors.getMODEL_EXECUTOR().getHandler().postDelayed(
                    runnable, delay);
        } else {
            OplusExecutors.getBACKGROUND_EXECUTOR().submit(runnable);
        }
    }

    /**
     * Package name and user id pair, written to JSON under the keys "packageName" and "user" for
     * the stored desktop app list.
     */
    public static class SuperPowerSavePackageUserKey {
        private static final String KEY_PACKAGE_NAME = "packageName";
        private static final String KEY_USER = "user";
        private final String mPackageName;
        private final int mUser;

        private SuperPowerSavePackageUserKey(String mPackageName, int mUser) {
            this.mPackageName = mPackageName;
            this.mUser = mUser;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty(KEY_PACKAGE_NAME, mPackageName);
            json.addProperty(KEY_USER, mUser);
            return json;
        }
    }

    /**
     * Re-enables the touch service only when it is explicitly disabled. A component left in its
     * default state is not changed. DONT_KILL_APP keeps the launcher process alive while the
     * setting changes.
     */
    private void checkTouchInteractionService(Context context) {
        if (context.getPackageManager().getComponentEnabledSetting(TOUCHSERVICE_COMPONENT)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            context.getPackageManager().setComponentEnabledSetting(TOUCHSERVICE_COMPONENT,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            LogUtils.toFile(TAG, "recover TouchInteractionService");
        }
    }

    private void checkTouchInteractionServiceInBackground() {
        checkTouchInteractionService(mContext);
    }

    // 移出启动项
    public static void disableMode(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void enableMode(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns an empty string off the system user. Otherwise it returns whatever the setting holds
     * for user 0, which is null if the key was never written.
     */
    public String getSuperPowerList() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return "";
        }
        return Settings.System.getStringForUser(mContext.getContentResolver(), SUPER_POWER_SAVE_DESKTOP_APP_LIST, 0);
    }

    /**
     * A null list writes nothing and keeps the old value, while an empty list writes an empty JSON
     * array.
     */
    public void setSuperPowerList(List<SuperPowerSaveItemInfo> workSpaceAppList) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        if (workSpaceAppList == null) {
            LogUtils.i(TAG, "setSuperPowerList, workSpaceAppList is null.");
            return;
        }
        Settings.System.putStringForUser(mContext.getContentResolver(), SUPER_POWER_SAVE_DESKTOP_APP_LIST, toJsonInfos(workSpaceAppList), 0);
    }

    /**
     * 退出超级省电模式时候重置数据状态
     */
    public void resetDataState(Context context) {
        SuperPowerSaveModeLauncher activity = null;
        if (context instanceof SuperPowerSaveModeLauncher) {
            activity = (SuperPowerSaveModeLauncher) context;
        } else {
            activity = getSuperPowerSaveModeLauncher();
        }

        LogUtils.d(TAG, "checkAndResetSuperPowerLauncherState");
        if (activity != null) {
            activity.resetDataState();
        } else {
            resetLoadedFlag();
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "checkAndResetSuperPowerLauncherState, "
                        + "the exit activity must clear data state! "
                        + "or the default launcher may error layout. "
                        + "isInSuperPowerModeState = " + getSuperPowerEnterState()
                        + ", getSuperPowerModeState = " + getSuperPowerModeState()
                        + ", getSuperEnduranceModeSate = " + getSuperEnduranceModeSate()
                        + ", isInSuperPowerMode = " + isInSuperPowerMode());
            }
        }
    }

    /**
     * Holds a listener that callers store and read back. This class never calls it itself.
     */
    public @Nullable
    OnModelStateUpdate getModelStateListener() {
        return mModelStateListener;
    }

    public void setModelStateListener(OnModelStateUpdate listener) {
        this.mModelStateListener = listener;
    }

    /**
     * The second argument is put into the event's callingUID slot. Callers here pass the exit type
     * or 0, not a real uid.
     */
    private void notifyDefaultComponentChanged(boolean forSuperPower, int callingUID) {
        notifyDefaultComponentChanged(forSuperPower, callingUID, null);
    }

    private void notifyDefaultComponentChanged(boolean forSuberPower,
            int callingUID, ComponentName defaultHome) {
        LogUtils.d(TAG, "notifyDefaultComponentChanged");
        SuperPowerModeSaveEvent event = new SuperPowerModeSaveEvent(forSuberPower,
                callingUID);
        event.setDefaultHome(defaultHome);
        EventBus.getDefault().post(event);
    }

    /**
     * Makes the enabled home component match the cached flag, for example at startup: power-save
     * home on and normal home off while in the mode, and the reverse otherwise. The touch service
     * check runs on the thread pool to keep its PackageManager calls off the caller.
     */
    public void initEnableActivity() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                    "initEnableActivity , isInSuperPowerMode = " + isInSuperPowerMode());
        }
        if (isInSuperPowerMode()) {
            enableMode(mContext, POWERSAVEHOME_COMPONENT);
            disableMode(mContext, UNIHOME_COMPONENT);
        } else {
            enableMode(mContext, UNIHOME_COMPONENT);
            disableMode(mContext, POWERSAVEHOME_COMPONENT);
        }
        Executors.THREAD_POOL_EXECUTOR.execute(() -> checkTouchInteractionServiceInBackground());
    }

    /**
     * Uses the global application context and handles a null context, app state or model by doing
     * nothing. The running loader is cancelled before the loaded flag is cleared, so an in-flight
     * load cannot mark the model loaded again.
     */
    public void resetLoadedFlag() {
        Context context = LauncherApplication.getAppContext();
        LauncherAppState appState = null;
        if (context != null) {
            appState = LauncherAppState.getInstance(context);
        }
        LauncherModel launcherModel = null;
        if (appState != null) {
            launcherModel = appState.getModel();
        }
        if (launcherModel != null) {
            launcherModel.cancelLastLoader();
            launcherModel.resetLoadedFlag();
            LogUtils.toFile(TAG, "resetLoadedFlag, model: " + launcherModel);
        }
    }

    /**
     * Plain flag stored for other callers. Nothing in this class reads it.
     */
    public boolean isIsIconBrightBackground() {
        return mIsIconBrightBackground;
    }

    public void setIconBrightBackground(boolean iconBrightBackground) {
        mIsIconBrightBackground = iconBrightBackground;
    }

    /**
     * Removes the enter overlay only if it exists and is currently shown. An overlay that is
     * attached but not shown is left for the delayed removal in showOpenSuperPowerSaveModeAnim.
     */
    public void stopOpenSuperPowerAnimIfNeeded() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            LogUtils.w(TAG, "stopOpenSuperPowerAnimIfNeeded windowManager is null");
            return;
        }
        if (mOpenanimLayout != null && mOpenanimLayout.isShown()) {
            LogUtils.d(TAG, "remove open anim layout");
            windowManager.removeView(mOpenanimLayout);
            mOpenanimLayout = null;
        }

    }
}
