/*
 * Runs the home screen shown while super power saving mode is on: a three-column grid of chosen
 * apps, a clock, a remaining-time tip and an exit button. onCreate hands the activity to
 * LauncherAppState as the model's callback target. The model's binds fill mAppInfoList,
 * SuperPowerSaveAppsManager turns that into mWorkSpaceAppList, and both the adapter and
 * SuperPowerModeManager read that shared list. Edit-mode removals and picker results from
 * startSelectAppActivity both update the list and persist slots and the app count through
 * SuperPowerSaveModelWriter. Exiting goes through a dialog or popup and is allowed only when the
 * model has reported init and the manager reports the mode exitable.
 */
package com.android.launcher.powersave;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ToolbarUtils;
import com.android.common.util.UxConfigUtils;
import com.android.launcher.OplusBaseAppCompatActivity;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.powersave.model.SuperPowerSaveItemInfo;
import com.android.launcher.powersave.model.SuperPowerSaveModelItemInfo;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.powersave.view.OplusClockView;
import com.android.launcher.powersave.view.SuperPowerSaveHomeAppsAdapter;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.R;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ItemInstallQueue;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.RotationHelper;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.ViewOnDrawExecutor;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.widget.model.WidgetsListBaseEntry;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.quickstep.events.EventBus;
import com.oplus.quickstep.events.ui.SuperPowerModeSaveEvent;
import com.oplus.quickstep.multiwindow.MultiWindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as the model's bind target, as the adapter's callback for selection and edit-mode
 * requests, and as a fold-state listener. Most bind callbacks only log. The grid changes only
 * through bindSuperPowerDesktopApps, bindAppsAddedOrUpdated, bindAppInfosRemoved, onActivityResult
 * and edit-mode removal.
 */
public class SuperPowerSaveModeLauncher extends OplusBaseAppCompatActivity implements View.OnClickListener,
        BgDataModel.Callbacks, ActivityContext, SuperPowerSaveHomeAppsAdapter.RemoveSelectedAppCallback,
        SuperPowerSaveHomeAppsAdapter.EnterEditModeCallback, OplusFoldStateHelper.OnFoldStateChangeCallback {
    private static final String TAG = "SuperPowerSaveModeLauncher.";
    private static final String KEY_SUPER_POWER_SAVE_BATTERY = "super_power_save_battery";
    private static final String KEY_SUPER_POWER_SAVE_USAGE_TIME = "super_power_save_usage_time";
    private static final String EVENT_SUPER_POWER_SAVE_EXIT_LOW_PRESSURE_SYSTEM_COUNT =
            "super_power_save_exit_low_pressure_system_count_key";

    /**
     * Milliseconds between tapping exit in the dialog and running exitSuperPowerMode; the delay is
     * skipped on low-performance CPUs.
     */
    private static final int COUI_DIALOG_HIDE_DURATION = 250; // ms
    public static final String FILTER_PACKAGE_LIST = "FILTER_PACKAGE_LIST";
    public static final String CLICK_APP_INFO_COMPONENT = "CLICK_APP_INFO_COMPONENT";
    public static final String CLICK_APP_USER_IDENTIFIER = "CLICK_APP_USER_IDENTIFIER";
    public static final String CLICK_POSITION_X = "CLICK_X";
    public static final String CLICK_POSITION_Y = "CLICK_Y";
    /**
     * startSelectAppActivity sends this request code. onActivityResult acts only when it comes
     * back together with SAVE_MODE_SELECT_APP_RESULT_CODE.
     */
    public static final int SAVE_MODE_LAUNCHER_REQUEST_CODE = 100;
    public static final int SAVE_MODE_SELECT_APP_RESULT_CODE = 101;
    private static final int SPLIT_SCREEN_FROM_SUPER_POWER = 6;
    private RecyclerView mAppsRecycleView;
    private TextView mEdit;
    private LauncherAppState mLauncherAppState;
    private SuperPowerSaveHomeAppsAdapter mSuperPowerSaveHomeAppsAdapter;
    /**
     * Grid contents in row-major order, three per row, so the entry for column x, row y sits at
     * index y * 3 + x. The adapter is built over this same list object, and SuperPowerModeManager
     * receives it after each change. Only entries of view type 0 are counted, selected or sent to
     * the picker as its filter list.
     */
    private List<SuperPowerSaveItemInfo> mWorkSpaceAppList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Apps last bound by the model; SuperPowerSaveAppsManager rebuilds mWorkSpaceAppList from this
     * list.
     */
    private ArrayList<AppInfo> mAppInfoList = new ArrayList<>();
    private TextView mComplete;
    private TextView mAvailableTime;
    private LinearLayout mNavigationTool;
    private OplusLauncherModel mEnergySaveLauncherModel;
    /**
     * Saved app count. initData reads it, and it is written back after every add or removal.
     */
    private int mAppCount;
    private Button mBottomBtn;
    /**
     * Entries checked in edit mode. It is cleared on every mode change and emptied by
     * removeSelectedAllApps.
     */
    private ArrayList<SuperPowerSaveItemInfo> mSelectedList = new ArrayList<>();
    private TextView mSelectAll;
    private boolean mIsEditMode = false;
    private boolean mSelectAllFlag = false;
    private RelativeLayout mRootView;
    private COUIAlertDialogBuilder mBuilder = null;
    private TextView mExit;
    /**
     * Set by notifySuperPowerInit or bindAllApplications. Both exit paths refuse to exit until it
     * is true.
     */
    private boolean mIsInit = false;
    private SuperPowerSaveAppsManager mSuperPowerSaveAppsManager;
    /**
     * True once the model reports that the super power load finished. While it is false, the
     * delayed runnable and window focus gains may force a reload.
     */
    private boolean mIsEnterSuperPowerModeLoaderTaskFinished = false;
    /**
     * Set when an exit starts. It blocks the exit dialog and the UI rebuild in
     * onConfigurationChanged, and the dialog path clears it again if the exit is refused.
     */
    private boolean mIsExiting = false;
    private AlertDialog mAlertDialog;
    private boolean mHasRegisterAvailableTimeObserver = false;
    private ContentObserver mAvailableTimeObserver;
    private LinearLayout mLinearLayoutClock;
    private OplusClockView mOplusClockView;
    private boolean mIsMultiWindowMode = false;
    private RotationHelper mRotationHelper;
    /**
     * Pending fallback reload posted by onCreate. It is kept so onDestroy can remove it, and the
     * runnable clears it once it has run.
     */
    private Runnable mDelayedForceReloadRunnable;
    private static final int FORCE_RELOAD_DELAY = 500; // ms
    private PopupWindow mLowBatteryPopupWindow;
    /**
     * Configuration last handled; onConfigurationChanged and checkConfigurationValidate diff
     * against it.
     */
    private Configuration mCurrentConfiguration;
    private View mParent;
    /**
     * Elapsed realtime at onCreate. It is subtracted at exit to report how long the mode was in
     * use.
     */
    private long mStartTime;
    /**
     * Records whether mBatteryInfoReceiver is currently registered, so
     * registerPowerConnectedAction(false) unregisters only after a registration.
     */
    private boolean mIsPowerRegister = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the incoming context with a fixed display density before anything resolves
        // resources. onConfigurationChanged reapplies it with fixDensityForContext.
        super.attachBaseContext(DisplayDensityUtils.getFixedDensityContext(newBase));
    }

    @Override
    public void notifySuperPowerInit(boolean isEnter) {
        // Called with the load outcome. True stops the fallback reloads and, through mIsInit, also
        // allows exit.
        mIsEnterSuperPowerModeLoaderTaskFinished = isEnter;
        mIsInit = isEnter;
    }

    /**
     * Watches the remaining-time system setting and refreshes the tip text and exit button when it
     * changes. Holding the activity weakly keeps the registered observer from pinning it in
     * memory. Once the reference is cleared, onChange does nothing.
     */
    public static class AvailableTimeObserver extends ContentObserver {
        private WeakReference<SuperPowerSaveModeLauncher> mReference;

        public AvailableTimeObserver(Handler handler, SuperPowerSaveModeLauncher launcher) {
            super(handler);
            mReference = new WeakReference<>(launcher);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SuperPowerSaveModeLauncher launcher = mReference.get();
            if (launcher != null) {
                launcher.updateAvailableTime();
                launcher.updateExitBottomState();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");
        // Baseline for the usage-time statistic sent on exit.
        mStartTime = SystemClock.elapsedRealtime();
        ScreenInfo.initScreenData(this);
        // Zero animation resources, so the screen appears without a transition.
        this.overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        mLauncherAppState = LauncherAppState.getInstance(this);

        if (ScreenUtils.isLargeDisplayDevice()) {
            mRotationHelper = new RotationHelper(this);
            mRotationHelper.initialize();
        }
        // Event bus and power receiver registration happen before the early return below.
        // onDestroy undoes both, and it runs even when the rest of setup was skipped.
        EventBus.getDefault().register(this);

        registerPowerConnectedAction(true);
        // When the mode is not active, all UI and model setup is skipped and the fields stay null.
        // Later methods therefore check each field before use.
        if (!SuperPowerModeManager.getInstance(this).isInSuperPowerMode()) {
            LogUtils.i(TAG, " Currently not in super power saving mode, onCreate return.");
            SuperPowerModeManager.getInstance(this).resetLauncherIfNecessary();
            return;
        }

        // The catch takes Errors as well as Exceptions, so any split-screen failure is only logged
        // and startup continues.
        try {
            MultiWindowManager
                    .getSplitScreenManager()
                    .exitSplitScreen(this.getDisplayId(), SPLIT_SCREEN_FROM_SUPER_POWER);
        } catch (Exception | Error e) {
            LogUtils.d(TAG, "onCreate: dismissSplitScreenMode error = " + e);
        }

        // Clearing the light-status-bar flag makes the status icons draw light. The layout flags
        // let content extend under the navigation bar, and updateSystemWindowPadding pads the root
        // view to make up for that.
        ToolbarUtils.setSystemUiVisibility(
                getWindow().getDecorView(),
                (getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().setStatusBarColor(getColor(R.color.launcher_super_power_save_bg_transparent_color));
        getWindow().setNavigationBarColor(getColor(R.color.launcher_super_power_save_bg_transparent_color));

        // The content view has to exist before initUI and the margin updates look up their views,
        // and before the model is attached so that binds find the adapter.
        setContentView(R.layout.super_power_save_launcher_layout);
        initData();
        initUI();
        updateClockLayoutMargin();
        updateSystemWindowPadding();
        // The returned model drives the bind callbacks. If it is null, the fallback reloads here
        // and in onWindowFocusChanged never run.
        mEnergySaveLauncherModel = mLauncherAppState.setSuperPowerSaveLauncher(this);
        mSuperPowerSaveAppsManager = new SuperPowerSaveAppsManager(this);

        // Copies the resources' configuration so the saved baseline is a separate object from the
        // live one.
        if (mCurrentConfiguration == null) {
            mCurrentConfiguration = new Configuration(getResources().getConfiguration());
        }
        // True when the system is in night mode or when dark-mode icons are off; the bitwise OR
        // evaluates both sides. Example: day mode with dark-mode icons on gives false, so icons
        // are not switched, and if a model exists a reload check is scheduled FORCE_RELOAD_DELAY
        // ms later.
        boolean alreadyInDarkMode = (Configuration.UI_MODE_NIGHT_YES
                == (mCurrentConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                | !LauncherIconConfig.isDarkModeIcon());
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onCreate, alreadyInDarkMode="
                    + alreadyInDarkMode
                    + ", uiMode:"
                    + mCurrentConfiguration.uiMode
                    + ", nightModeActive:"
                    + mCurrentConfiguration.isNightModeActive()
                    + ", sIconConfigDarkIcon:"
                    + LauncherIconConfig.isDarkModeIcon()
                    + ", config:"
                    + mCurrentConfiguration
                    + ", mEnergySaveLauncherModel="
                    + mEnergySaveLauncherModel);
        }
        if (alreadyInDarkMode) {
            UxConfigUtils.onSwitchDarkIcon(true, true);
        } else if (mEnergySaveLauncherModel != null) {
            // The runnable is kept in a field so onDestroy can cancel it if the activity dies
            // first.
            mDelayedForceReloadRunnable = this::runDelayedForceReload;
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(mDelayedForceReloadRunnable, FORCE_RELOAD_DELAY);
        }

        SuperPowerModeManager.getInstance(this).resetErrorState();
        statsOpenSuperPowerSaveModeBattery(SuperPowerSaveUtils.getSystemBattery(this));

        if (OplusFoldStateHelper.getInstance() != null) {
            // Registers for fold changes only when the helper singleton exists; onDestroy removes
            // the callback under the same check.
            OplusFoldStateHelper.getInstance().addCallBack(this);
        }
    }

    /**
     * Fallback for a load that never reported back. It reloads only when a model exists, the load
     * has not finished and no loader is running, so it never starts a second concurrent load. In
     * either case the field is cleared, leaving onDestroy nothing to remove.
     */
    private void runDelayedForceReload() {
        if (mEnergySaveLauncherModel != null && !mIsEnterSuperPowerModeLoaderTaskFinished
                && !mEnergySaveLauncherModel.isLoaderTaskRunning()) {
            LogUtils.w(TAG, "onCreate: starting delayed forceReload as fallback");
            mEnergySaveLauncherModel.forceReload();
        } else {
            LogUtils.i(TAG, "onCreate: No need to forceReload");
        }
        mDelayedForceReloadRunnable = null;
    }

    /**
     * Does nothing unless endurance mode is supported. With true and no current registration, it
     * listens for charger connect and disconnect. With false, it unregisters only if a
     * registration is recorded.
     */
    private void registerPowerConnectedAction(boolean isRegister) {
        if (!AppFeatureUtils.INSTANCE.isFeatureSupportEnduranceMode()) {
            return;
        }
        if (isRegister && !mIsPowerRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            ContextExtKt.asyncRegisterReceiverPurely(this, mBatteryInfoReceiver, filter, RECEIVER_EXPORTED);
            mIsPowerRegister = true;
        } else if (mIsPowerRegister) {
            ContextExtKt.asyncUnregisterReceiverPurely(this, mBatteryInfoReceiver);
            mIsPowerRegister = false;
        }
    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Plugging in empties the tip line. Unplugging fills it with the tips computed with
            // false as the second argument, unlike updateAvailableTime, which passes true.
            if (intent == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_POWER_CONNECTED:
                    updateBottomTips(true);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    updateBottomTips(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void updateBottomTips(boolean isLimitedTips) {
        if (mAvailableTime != null) {
            if (isLimitedTips) {
                mAvailableTime.setText("");
            } else {
                String tips = SuperPowerSaveUtils.getSuperPowerModeBottomTips(this, false);
                mAvailableTime.setText(tips);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, "onStart");
        // The remaining-time observer exists only between onStart and onStop. Registering also
        // refreshes the text, which covers changes made while the activity was stopped.
        registerSuperPowerAvailableTimeObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSuperPowerAvailableTimeObserver();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Excludes the whole screen from system gestures once a window exists. changeToNormalMode
        // repeats this, and edit mode lifts it.
        disableSystemGestures();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mEnergySaveLauncherModel != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onWindowFocusChanged:" + hasFocus
                        + ", mIsEnterSuperPowerModeLoaderTaskFinished=" + mIsEnterSuperPowerModeLoaderTaskFinished
                        + ", modelLoaded:" + mEnergySaveLauncherModel.isModelLoaded()
                        + ", modelRunning:" + mEnergySaveLauncherModel.isLoaderTaskRunning());
            }
        } else if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onWindowFocusChanged: mEnergySaveLauncherModel is " + mEnergySaveLauncherModel
                    + ", mIsEnterSuperPowerModeLoaderTaskFinished=" + mIsEnterSuperPowerModeLoaderTaskFinished);
        }
        // Same fallback test as runDelayedForceReload, repeated on every focus gain while the load
        // has not reported finished and no loader is running.
        if (hasFocus && mEnergySaveLauncherModel != null && !mIsEnterSuperPowerModeLoaderTaskFinished
                && !mEnergySaveLauncherModel.isLoaderTaskRunning()) {
            LogUtils.w(TAG,
                    "onWindowFocusChanged: mIsEnterSuperPowerModeLoaderTaskFinished is false, trigger forceReload");
            mEnergySaveLauncherModel.forceReload();
        }
    }

    private void unregisterSuperPowerAvailableTimeObserver() {
        LogUtils.i(TAG, "unregisterSuperPowerAvailableTimeObserver.");
        // Acts only after a successful registration. The observer is dropped, so the next start
        // creates a new one.
        if (mHasRegisterAvailableTimeObserver) {
            try {
                if (mAvailableTimeObserver != null) {
                    ContentResolverExtKt.asyncUnregisterObserverPurely(getContentResolver(), mAvailableTimeObserver);
                    mAvailableTimeObserver = null;
                }
                mHasRegisterAvailableTimeObserver = false;
            } catch (Exception e) {
                LogUtils.e(TAG, "unregisterSuperPowerAvailableTimeObserver e = " +  e);
            }
        }
    }

    private void registerSuperPowerAvailableTimeObserver() {
        LogUtils.i(TAG, "registerSuperPowerAvailableTimeObserver.");
        // The flag limits this to one registration per start, but the tip text and exit button are
        // refreshed on every call.
        if (!mHasRegisterAvailableTimeObserver) {
            try {
                if (mAvailableTimeObserver == null) {
                    mAvailableTimeObserver = new AvailableTimeObserver(Executors.MAIN_EXECUTOR.getHandler(), this);
                }
                ContentResolverExtKt.asyncRegisterContentObserverPurely(getContentResolver(),
                        Settings.System.getUriFor("remain_time_on_super_powersave"), false, mAvailableTimeObserver);
                mHasRegisterAvailableTimeObserver = true;
            } catch (Exception e) {
                LogUtils.e(TAG, "registerSuperPowerAvailableTimeObserver e = " +  e);
            }
        }
        updateAvailableTime();
        updateExitBottomState();
    }

    /**
     * May be called from any thread. The redraw is posted to the main executor, and the adapter is
     * checked again when the post runs.
     */
    public void refreshSatelliteBadge() {
        if (mSuperPowerSaveHomeAppsAdapter != null) {
            Executors.MAIN_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (mSuperPowerSaveHomeAppsAdapter != null) {
                        mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Cancels the model's current load, clears its loaded flag, and empties both the model's
     * all-apps list and the shared background data model, so the next load starts empty. Each step
     * is skipped when its object is absent.
     */
    public void resetDataState() {
        LogUtils.toFile(TAG, "resetDataState, mIsInit = " + mIsInit + " mEnergySaveLauncherModel = "
                + mEnergySaveLauncherModel);
        if (mEnergySaveLauncherModel != null) {
            mEnergySaveLauncherModel.cancelLastLoader();
            mEnergySaveLauncherModel.resetLoadedFlag();
        }
        if (mEnergySaveLauncherModel != null && mEnergySaveLauncherModel.getBgAllAppsList() != null) {
            mEnergySaveLauncherModel.getBgAllAppsList().clear();
        }
        if (mLauncherAppState != null) {
            mLauncherAppState.getModel().mBgDataModel.clear();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Drops the exit popup on a multi-window change, so the next showExitPopupWindow inflates
        // a fresh one for the new window size. updateClockLayoutMargin reads the new flag on the
        // next configuration change.
        if (AppFeatureUtils.INSTANCE.isFeatureSupportEnduranceMode() && mLowBatteryPopupWindow != null) {
            if (mLowBatteryPopupWindow.isShowing()) {
                mLowBatteryPopupWindow.dismiss();
            }
            mLowBatteryPopupWindow = null;
        }
        mIsMultiWindowMode = isInMultiWindowMode;
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate and onStart: the observer, the pending reload, the event bus, the power
        // receiver, the model callbacks, the rotation helper and the fold callback. Each step
        // checks its own state, so this also works after onCreate returned early.
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        unregisterSuperPowerAvailableTimeObserver();
        if (mDelayedForceReloadRunnable != null) {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mDelayedForceReloadRunnable);
            mDelayedForceReloadRunnable = null;
        }
        EventBus.getDefault().unregister(this);
        registerPowerConnectedAction(false);
        if (mLauncherAppState != null) {
            mLauncherAppState.getModel().removeCallbacks(this);
        }
        if (ScreenUtils.isLargeDisplayDevice() && mRotationHelper != null) {
            mRotationHelper.destroy();
        }
        if (OplusFoldStateHelper.getInstance() != null) {
            OplusFoldStateHelper.getInstance().removeCallback(this);
        }
        if (mAlertDialog != null) {
            mAlertDialog = null;
        }
        if (mBuilder != null) {
            mBuilder = null;
        }
    }

    /**
     * Go back to normal mode.
     */
    private void changeToNormalMode() {
        LogUtils.i(TAG, " changeToNormalMode.");
        if (mAvailableTime != null) {
            mAvailableTime.setVisibility(View.VISIBLE);
        }
        if (mComplete != null) {
            mComplete.setVisibility(View.GONE);
        }
        if (mSelectAll != null) {
            mSelectAll.setVisibility(View.GONE);
        }
        if (mNavigationTool != null) {
            mNavigationTool.setVisibility(View.GONE);
        }
        if (mEdit != null) {
            mEdit.setVisibility(View.VISIBLE);
        }

        // The flags are reset before updateExitBottomState so the exit button can show again. The
        // adapter and every item are then taken out of edit mode and unchecked.
        mIsEditMode = false;
        mSelectAllFlag = false;
        mSelectedList.clear();
        updateExitBottomState();
        if (mBottomBtn != null) {
            mBottomBtn.setEnabled(false);
        }

        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.setEditMode(false);
        }

        changeAllAppSelectedStatus(false);
        // Normal mode excludes the whole screen from system gestures again.
        disableSystemGestures();
    }

    /**
     * Enter edit mode, this function will be called when:<br>
     * 1. the edit button is clicked <br>
     * 2. the adapter requests edit mode.
     */
    private void changeToEditMode() {
        // With no saved apps there is nothing to select. In that case no view or flag changes and
        // the screen stays in normal mode.
        int saveAppCount = SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList);
        if (saveAppCount == 0) {
            LogUtils.i(TAG, "changeToEditMode, no saved item, return");
            return;
        }
        if (mAvailableTime != null) {
            mAvailableTime.setVisibility(View.GONE);
        }
        if (mComplete != null) {
            mComplete.setVisibility(View.VISIBLE);
        }
        if (mSelectAll != null) {
            mSelectAll.setVisibility(View.VISIBLE);
            mSelectAll.setText(getString(R.string.super_power_save_select_all));
        }
        if (mNavigationTool != null) {
            mNavigationTool.setVisibility(View.VISIBLE);
        }
        if (mEdit != null) {
            mEdit.setVisibility(View.GONE);
        }
        if (mExit != null) {
            mExit.setVisibility(View.GONE);
        }

        // Selection starts empty with the remove button disabled. Each later checkbox toggle
        // reaches addSelectedApp.
        mSelectedList.clear();
        if (mBottomBtn != null) {
            mBottomBtn.setEnabled(false);
        }
        mIsEditMode = true;
        mSelectAllFlag = false;

        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.setEditMode(true);
        }

        changeAllAppSelectedStatus(false);
        // An empty exclusion rectangle gives edge gestures back to the system while editing.
        enableSystemGesturesIfNeeded();
    }

    private void statsCloseSuperPowerSaveModeBattery(String battery) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_SUPER_POWER_SAVE_BATTERY, battery);
        StatisticsHelper.getInstance(this).onEvent("close_super_power_save_battery", map, true);
    }

    private void statsOpenSuperPowerSaveModeBattery(String battery) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_SUPER_POWER_SAVE_BATTERY, battery);
        StatisticsHelper.getInstance(this).onEvent("open_super_power_save_battery", map, true);
    }

    /**
     * The value is the elapsed-realtime difference in milliseconds as a decimal string; 90 seconds
     * of use is sent as 90000.
     */
    private void statsSuperPowerSaveUsageTime(long useTime) {
        HashMap<String, String> map = new HashMap<>();
        String stringTime = Long.toString(useTime);
        map.put(KEY_SUPER_POWER_SAVE_USAGE_TIME, stringTime);
        StatisticsHelper.getInstance(this).onEvent("super_power_save_usage_time", map, true);
    }

    /**
     * Builds one rectangle from the display's current metrics; for example, 1080 by 2400 pixels
     * gives Rect(0, 0, 1080, 2400). With no display attached, the exclusion is left unchanged.
     */
    private void disableSystemGestures() {
        Display display = getDisplay();
        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Rect fullScreenRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            getWindow().setSystemGestureExclusionRects(List.of(fullScreenRect));
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("SuperPowerSaveModeLauncher",
                        "exclusion_rect-12：" + List.of(fullScreenRect));
            }
        }
    }

    private void enableSystemGesturesIfNeeded() {
        getWindow().setSystemGestureExclusionRects(List.of(new Rect()));
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("SuperPowerSaveModeLauncher",
                    "exclusion_rect-13： empty");
        }
    }

    private void initData() {
        // Loads the saved app count once at creation; later adds and removals recompute it from
        // the grid.
        mAppCount = SuperPowerSaveModelWriter.getSuperPowerSaveAppCount(this);
    }

    /**
     * Select all or cancel select all
     *
     * @param object view
     */
    private void onSelectAllClick(View object) {
        // Toggles on mSelectAllFlag. Selecting marks every view type 0 entry and then collects the
        // marked ones, so mSelectedList matches the grid. The remove button is enabled only if at
        // least one entry was collected; for example, 4 apps among 9 slots give a list of 4 and an
        // enabled button.
        if (mSelectAllFlag) {
            mSelectAllFlag = false;
            mSelectedList.clear();
            if (mBottomBtn != null) {
                mBottomBtn.setEnabled(false);
            }
            changeAllAppSelectedStatus(false);
            mSelectAll.setText(getResources().getString(R.string.super_power_save_select_all));
        } else {
            mSelectAllFlag = true;
            mSelectedList.clear();
            changeAllAppSelectedStatus(true);
            for (SuperPowerSaveItemInfo saveAppInfo : mWorkSpaceAppList) {
                if (saveAppInfo.getViewType() == 0) {
                    if (saveAppInfo.isSelected()) {
                        mSelectedList.add(saveAppInfo);
                    }
                }
            }
            mSelectAll.setText(getResources().getString(R.string.super_power_save_cancel_select_all));
            if (mSelectedList.size() > 0) {
                if (mBottomBtn != null) {
                    mBottomBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * change all item selected status and notify data changed
     *
     * @param isSelected selected status
     */
    private void changeAllAppSelectedStatus(boolean isSelected) {
        // Only view type 0 entries carry a selection; other entries are left as they are. The
        // adapter redraws even when the list is empty.
        if (mWorkSpaceAppList != null && mWorkSpaceAppList.size() > 0) {
            for (SuperPowerSaveItemInfo saveAppInfo : mWorkSpaceAppList) {
                if (saveAppInfo.getViewType() == 0) {
                    saveAppInfo.setSelected(isSelected);
                }
            }
        }
        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leave edit mode
     *
     * @param view view
     */
    private void onCompleteClick(View view) {
        changeToNormalMode();
    }

    /**
     * just remove apps from mWorkSpaceAppList and notify data changed.
     *
     * @param object view
     */
    private void onNavigationRemoveClick(View object) {
        // Removal happens only in edit mode, and edit mode ends by itself once no saved apps
        // remain.
        if (mIsEditMode) {
            removeSelectedAllApps(mSelectedList);
            mBottomBtn.setEnabled(false);

            if (SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList) == 0) {
                LogUtils.i(TAG, " initNavigationTool change to normal mode.");
                changeToNormalMode();
            }
        }
    }

    /**
     * This function is used to check configuration is changed or not
     *
     * @return true if configuration is changed, otherwise false
     */
    private boolean checkConfigurationValidate() {
        // Compares the live configuration with mCurrentConfiguration by ui mode and by diff. On a
        // change, it posts onConfigurationChanged to the front of the main queue so it runs before
        // other pending messages, and that call stores the new baseline. finishBindingItems calls
        // this after each bind and only logs the result.
        boolean configChanged = false;
        Configuration config = getResources().getConfiguration();
        Configuration oldConfig = mCurrentConfiguration;
        if ((oldConfig == null)
                || (oldConfig.uiMode != config.uiMode)
                || (oldConfig.diff(config) != 0)) {
            configChanged = true;
            getMainThreadHandler().postAtFrontOfQueue(() -> dispatchConfigurationChanged(config));
        }
        return configChanged;
    }

    private void dispatchConfigurationChanged(Configuration config) {
        onConfigurationChanged(config);
    }

    /**
     * init the navigation tool view.
     */
    private void initNavigationTool() {
        // The layout's first child is taken as the remove button, so the layout must keep that
        // order. The bar stays hidden until edit mode.
        mNavigationTool = findViewById(R.id.navigation_remove);

        if (mNavigationTool == null) {
            return;
        }
        mBottomBtn = (Button) mNavigationTool.getChildAt(0);
        mNavigationTool.setVisibility(View.GONE);
        mBottomBtn.setOnClickListener(this::onNavigationRemoveClick);
    }

    /**
     * onConfigurationChanged calls this again. Each call creates a new adapter over the same
     * mWorkSpaceAppList and looks up every view again, so the list contents survive while the
     * views are rebuilt. A missing grid view stops all further setup.
     */
    private void initUI() {
        LogUtils.d(TAG, "initUI");
        mAppsRecycleView = (RecyclerView) findViewById(R.id.super_power_save_apps_grid);

        if (mAppsRecycleView == null) {
            LogUtils.i(TAG, "layout is destroyed, no need to init");
            return;
        }
        mSuperPowerSaveHomeAppsAdapter = new SuperPowerSaveHomeAppsAdapter(
                this, mWorkSpaceAppList, this, this);
        // Three columns. The cellY * 3 + cellX index used in onActivityResult and
        // removeSelectedAllApps depends on this width.
        GridLayoutManager manager = new GridLayoutManager(this, 3);

        initNavigationTool();

        mAppsRecycleView.setLayoutManager(manager);
        mAppsRecycleView.setAdapter(mSuperPowerSaveHomeAppsAdapter);
        mAppsRecycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        mComplete = (TextView) findViewById(R.id.complete);
        mComplete.setOnClickListener(this::onCompleteClick);

        mSelectAll = (TextView) findViewById(R.id.selectAll);
        mSelectAll.setOnClickListener(this::onSelectAllClick);

        mAvailableTime = (TextView) findViewById(R.id.available_time);
        mAvailableTime.setVisibility(View.VISIBLE);
        mAvailableTime.setTypeface(SuperPowerSaveUtils.getTextTypeface());
        updateAvailableTime();

        mEdit = (TextView) findViewById(R.id.edit);
        mEdit.setOnClickListener(v -> changeToEditMode());

        mExit = (TextView) findViewById(R.id.exit);
        updateExitBottomState();
        mExit.setOnClickListener(this::onExitClick);

        mLinearLayoutClock = (LinearLayout) findViewById(R.id.clock);
        mOplusClockView = (OplusClockView) findViewById(R.id.clockView);
    }

    /**
     * On devices without a large display, only the clock's top margin changes, with a separate
     * value for multi-window. Large displays also set the grid's bottom margin and the clock's
     * side and top padding. The wider side padding applies only outside multi-window on devices
     * with large display features.
     */
    private void updateClockLayoutMargin() {
        if (mLinearLayoutClock == null) {
            LogUtils.i(TAG, "updateClockLayoutMargin: mLinearLayoutClock is null");
            return;
        }
        if (!ScreenUtils.isLargeDisplayDevice()) {
            ViewGroup.MarginLayoutParams clockParams =
                    (ViewGroup.MarginLayoutParams) mLinearLayoutClock.getLayoutParams();
            int topMargin;
            if (mIsMultiWindowMode) {
                topMargin = getResources().getDimensionPixelSize(R.dimen.super_power_save_clock_multi_window_margin_top);
            } else {
                topMargin = getResources().getDimensionPixelSize(R.dimen.super_power_save_clock_margin_top);
            }
            clockParams.setMargins(clockParams.leftMargin, topMargin, clockParams.rightMargin,
                    clockParams.bottomMargin);
            mLinearLayoutClock.setLayoutParams(clockParams);
        } else {
            if (mAppsRecycleView != null) {
                ViewGroup.MarginLayoutParams gridParams =
                        (ViewGroup.MarginLayoutParams) mAppsRecycleView.getLayoutParams();
                int bottomMargin;
                if (mIsMultiWindowMode) {
                    bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.super_power_releycle_view_container_margin_bottom_split);
                } else {
                    bottomMargin = getResources()
                            .getDimensionPixelSize(R.dimen.super_power_releycle_view_container_margin_bottom);
                }
                gridParams.setMargins(gridParams.leftMargin, gridParams.topMargin, gridParams.rightMargin,
                        bottomMargin);
                mAppsRecycleView.setLayoutParams(gridParams);
            }
            ViewGroup.MarginLayoutParams clockParams =
                    (ViewGroup.MarginLayoutParams) mLinearLayoutClock.getLayoutParams();
            int topMargin;
            if (mIsMultiWindowMode) {
                if (ScreenUtils.hasLargeDisplayFeatures()) {
                    topMargin = getResources()
                            .getDimensionPixelSize(R.dimen.super_power_save_clock_margin_top_split_large);
                } else {
                    topMargin = getResources()
                            .getDimensionPixelSize(R.dimen.super_power_save_clock_margin_top_split_small);
                }
            } else {
                topMargin = getResources().getDimensionPixelSize(R.dimen.super_power_save_clock_margin_top);
            }
            clockParams.setMargins(clockParams.leftMargin, topMargin, clockParams.rightMargin,
                    clockParams.bottomMargin);
            mLinearLayoutClock.setLayoutParams(clockParams);
            int horizontalPadding;
            if (!mIsMultiWindowMode && ScreenUtils.hasLargeDisplayFeatures()) {
                horizontalPadding = getResources()
                        .getDimensionPixelSize(R.dimen.super_power_save_clock_padding_left_right_big_foldscreen);
            } else {
                horizontalPadding = getResources()
                        .getDimensionPixelSize(R.dimen.super_power_save_clock_padding_left_right);
            }
            mOplusClockView.setPadding(horizontalPadding,
                    getResources().getDimensionPixelSize(R.dimen.super_power_save_clock_padding_top),
                    horizontalPadding, 0);
        }
    }

    /**
     * Adds the status bar and navigation bar heights to the existing padding rather than replacing
     * it, so every call adds them again. It is called only from onCreate, after the window was set
     * to lay out behind both bars.
     */
    private void updateSystemWindowPadding() {
        mRootView = (RelativeLayout) findViewById(R.id.super_power_root);
        mRootView.setPadding(mRootView.getPaddingLeft(),
                mRootView.getPaddingTop() + ScreenInfo.getRealStatusBarHeight(this),
                mRootView.getPaddingRight(),
                mRootView.getPaddingBottom() + ScreenInfo.getNavigationBarHeight(this));
    }

    /**
     * Called at UI setup, on each start and whenever the observed setting changes; the power
     * receiver may then blank the text on charger connect.
     */
    private void updateAvailableTime() {
        if (mAvailableTime != null) {
            String bottomTips = SuperPowerSaveUtils.getSuperPowerModeBottomTips(this, true);
            mAvailableTime.setText(bottomTips);
        }
    }

    /**
     * The exit button is hidden at low battery or in edit mode and shown otherwise.
     */
    private void updateExitBottomState() {
        if (mExit != null) {
            if (SuperPowerSaveUtils.isLowBattery(this)) {
                mExit.setVisibility(View.GONE);
            } else {
                if (mIsEditMode) {
                    mExit.setVisibility(View.GONE);
                } else {
                    mExit.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "mExit IS NULL");
            }
        }
    }

    @Override
    public void addSelectedApp(SuperPowerSaveItemInfo saveAppInfo) {
        // The adapter reports each toggle, and the entry's own selected flag decides whether it
        // joins or leaves mSelectedList. The button is enabled on the first selection and disabled
        // when the list empties. The select-all label is then recomputed.
        if (saveAppInfo.isSelected()) {
            if (mBottomBtn != null && !mBottomBtn.isEnabled()) {
                mBottomBtn.setEnabled(true);
            }
            mSelectedList.add(saveAppInfo);
        } else {
            mSelectedList.remove(saveAppInfo);
            if (mBottomBtn != null) {
                if (mSelectedList.size() == 0) {
                    mBottomBtn.setEnabled(false);
                }
            }
        }
        updateSelectedTitle();
    }

    /**
     * Counts view type 0 entries and compares the count with the selection size. If they are
     * equal, the label becomes cancel-select-all and the flag is set, so the next tap deselects.
     * Example: 3 apps with 2 selected keeps select-all; checking the third flips the label.
     */
    private void updateSelectedTitle() {
        int size = 0;
        if (mSelectAll != null) {
            if ((null != mWorkSpaceAppList) && (mWorkSpaceAppList.size() > 0)) {
                for (int i = 0; i < mWorkSpaceAppList.size(); i++) {
                    if (mWorkSpaceAppList.get(i).getViewType() == 0) {
                        size++;
                    }
                }
            }
            if (size == mSelectedList.size()) {
                mSelectAllFlag = true;
                mSelectAll.setText(getResources().getString(R.string.super_power_save_cancel_select_all));
            } else {
                mSelectAllFlag = false;
                mSelectAll.setText(getResources().getString(R.string.super_power_save_select_all));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only leaves edit mode and is otherwise ignored, and this
        // screen stays in front.
        if (mIsEditMode) {
            changeToNormalMode();
        }
    }

    public final void onBusEvent(SuperPowerModeSaveEvent event) {
        // Finishes without animation once an event reports the mode is off. For type 1 events that
        // carry a default home, the manager also moves to that home activity.
        if (!event.isInSuperPowerSaveMode()) {
            LogUtils.d(TAG, "finish");
            finish();
            overridePendingTransition(0, 0);
            if (event.getType() == 1 && event.getDefaultHome() != null) {
                SuperPowerModeManager.getInstance(this).moveToHomeActivity(this, event.getDefaultHome());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
        }
        // Rebuilds the selection icon renderer from the current device profile each time the
        // activity resumes.
        DeviceProfile deviceProfile = getDeviceProfile();
        if (deviceProfile != null) {
            deviceProfile.icon().getMSwitchStateRenderer().recreateSelectIcon(this, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public BaseDragLayer getDragLayer() {
        return null;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        // Null until onCreate has fetched the app state; callers check for null.
        return mLauncherAppState != null
                ? mLauncherAppState.getInvariantDeviceProfile().getDeviceProfile(this)
                : null;
    }

    @Override
    public IntSet getPagesToBindSynchronously(IntArray orderedScreenIds) {
        // Always binds page 0 synchronously, whatever screen ids the model passes.
        return IntSet.wrap(new int[]{0});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // diff is taken against the last handled configuration; with no baseline it stays 0, so
        // the dark-icon switch below is skipped.
        int diff = 0;
        final Configuration oldConfig = mCurrentConfiguration;
        if (oldConfig != null) {
            diff = newConfig.diff(oldConfig);
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "PowerSaveLauncher onConfigurationChanged: , diff="
                    + Configuration.configurationDiffToString(diff) + ", newConfig="
                    + FunctionsKt.getPrintInfo(newConfig));
        }
        DisplayDensityUtils.fixDensityForContext(this);
        // The UI is rebuilt unless the user is editing or an exit is in progress.
        if (!mIsEditMode && !mIsExiting) {
            initUI();
        }
        updateClockLayoutMargin();
        if (AppFeatureUtils.isFoldScreen()) {
            OplusFoldStateHelper.hasUpdatedIdp = true;
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            DeviceProfile deviceProfile = getDeviceProfile();
            if (deviceProfile != null) {
                deviceProfile.icon().getMSwitchStateRenderer().recreateSelectIcon(this, false);
            }
        }
        // Switches icons to match the new night state only when dark-mode icons are on and the UI
        // mode changed.
        if (LauncherIconConfig.isDarkModeIcon()
                && (diff & ActivityInfo.CONFIG_UI_MODE) == ActivityInfo.CONFIG_UI_MODE) {
            if (mEnergySaveLauncherModel != null) {
                boolean newModeIsNight = (Configuration.UI_MODE_NIGHT_YES
                        == (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK));
                UxConfigUtils.onSwitchDarkIcon(newModeIsNight, true);
            }
        }
        // Stored last, so the next diff and checkConfigurationValidate compare against this
        // configuration.
        mCurrentConfiguration = newConfig;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, "onNewIntent: intent: " + intent);
    }

    /**
     * Rebuilds the grid from mAppInfoList through the apps manager, redraws on the UI thread and
     * publishes the list to SuperPowerModeManager.
     */
    public void initApps() {
        if (mSuperPowerSaveAppsManager != null) {
            mSuperPowerSaveAppsManager.buildWorkSpaceAppList(mAppInfoList, mWorkSpaceAppList);
        }
        updateAppsView();
        SuperPowerModeManager.getInstance(this).setSuperPowerList(mWorkSpaceAppList);
    }

    private void updateAppsView() {
        SuperPowerModeManager.getInstance(this).setSuperPowerList(mWorkSpaceAppList);
        // make sure the operation of update adapter data set should be executed in main thread
        runOnUiThread(this::notifyAdapterDataChanged);
    }

    private void notifyAdapterDataChanged() {
        if (mSuperPowerSaveHomeAppsAdapter != null) {
            mSuperPowerSaveHomeAppsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the status bar visible with light icons by adding FLAG_FORCE_NOT_FULLSCREEN to the
     * window attributes.
     */
    public void setWindowFlagsNotFullScreen() {
        View decor = getWindow().getDecorView();
        ToolbarUtils.setSystemUiVisibility(decor,
                decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        getWindow().setAttributes(winParams);
    }

    public void startSelectAppActivity(int x, int y) {
        try {
            // Collects component and user for every view type 0 entry. The picker receives them as
            // FILTER_PACKAGE_LIST, next to the x and y given by the caller. onActivityResult reads
            // those same keys back as the target cell's column and row.
            ArrayList<SuperPowerSaveModelItemInfo> packageList = new ArrayList<>();

            for (SuperPowerSaveItemInfo saveAppInfo : mWorkSpaceAppList) {
                if (saveAppInfo.getViewType() == 0) {
                    SuperPowerSaveModelItemInfo modelItemInfo = new SuperPowerSaveModelItemInfo();
                    modelItemInfo.packageName = saveAppInfo.componentName.getPackageName();
                    modelItemInfo.className = saveAppInfo.componentName.getClassName();
                    modelItemInfo.userIdentifier = saveAppInfo.user.getIdentifier();
                    packageList.add(modelItemInfo);
                }
            }

            Intent intent = new Intent(SuperPowerSaveModeLauncher.this, SuperPowerSaveSelectAppActivity.class);
            intent.putExtra(CLICK_POSITION_X, x);
            intent.putExtra(CLICK_POSITION_Y, y);
            intent.putExtra(FILTER_PACKAGE_LIST, packageList);
            startActivityForResult(intent, SAVE_MODE_LAUNCHER_REQUEST_CODE);
        } catch (Exception e) {
            LogUtils.i(TAG, "startSelectAppActivity  e : " + e);
        }
    }

    public void startActivitySafe(Intent intent, ItemInfo info) {
        UserHandle user;
        // A null info launches as the current user; a null user on a given info counts as a
        // failure.
        if (info == null) {
            user = UserHandle.CURRENT;
        } else {
            user = info.user;
        }
        if (intent == null || user == null) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtils.i(TAG, "Unable to launch. tag=" + info + " intent=" + intent);
            return;
        }
        // Apps that are still updating or installing show the download manager's prompt instead of
        // launching.
        if (DownloadAppsManager.getInstance(this).clickUpdatingAppPrompts(info)) {
            LogUtils.i(TAG, "superPowerMode, click on the updateInstallingState app, return");
            return;
        }
        // NEW_TASK starts the app in its own task, separate from this launcher's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityAsUser(intent, user);
            // The launch is reported to the prediction manager only after startActivityAsUser
            // returns without throwing.
            PredictedAppManager.getInstance().reportAppLaunch(info);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            LogUtils.e(TAG, "Unable to launch. tag=" + info + " intent=" + intent, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit mode ends for any result, including ones this method then ignores.
        if (mIsEditMode) {
            changeToNormalMode();
        }

        if (requestCode != SAVE_MODE_LAUNCHER_REQUEST_CODE
                || resultCode != SAVE_MODE_SELECT_APP_RESULT_CODE) {
            return;
        }

        ComponentName component = null;
        try {
            component = data.getParcelableExtra(CLICK_APP_INFO_COMPONENT);
        } catch (Exception e) {
            LogUtils.e(TAG, "data.getParcelableExtra exception:" + e);
        }

        // Missing extras default to -1 for the cell and 0 for the user id.
        int cellX = data.getIntExtra(CLICK_POSITION_X, -1);
        int cellY = data.getIntExtra(CLICK_POSITION_Y, -1);
        int userIdentifier = data.getIntExtra(CLICK_APP_USER_IDENTIFIER, 0);

        ArrayList<AppInfo> apps = null;
        if (mLauncherAppState != null) {
            apps = mLauncherAppState.getModel().getBgAllAppsList().data;
        }

        SuperPowerSaveItemInfo saveItemInfo = null;
        if (mSuperPowerSaveAppsManager != null) {
            saveItemInfo = mSuperPowerSaveAppsManager.findMatchItem(component, userIdentifier, apps);
        }
        // Skips when there is no match or the grid already contains an equal entry, so an app
        // cannot be added to a second slot.
        boolean isOnGrid = mWorkSpaceAppList != null && mWorkSpaceAppList.contains(saveItemInfo);
        if (saveItemInfo == null || isOnGrid) {
            LogUtils.d(TAG, "onActivityResult saveItemInfo is null"
                    + " or has exist same app, just return, contains = " + isOnGrid
                    + "; saveItemInfo = " + saveItemInfo);
            return;
        }

        saveItemInfo.setCellXY(cellX, cellY);
        saveItemInfo.setViewType(0);
        // Example: cellX 2 and cellY 1 give index 5. An out-of-range index leaves the list
        // unchanged, but the count, the stored entry and the published list below are still
        // updated.
        int position = cellY * 3 + cellX;
        if (position >= 0 && mWorkSpaceAppList != null && position <= (mWorkSpaceAppList.size() - 1)) {
            LogUtils.i(TAG, " onActivityResult remove index = " + position);
            mWorkSpaceAppList.remove(position);
            mWorkSpaceAppList.add(position, saveItemInfo);
        }

        // Recounts from the grid, not by adding one, so the stored count always matches the
        // current list.
        mAppCount = SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList);
        SuperPowerSaveModelWriter.setSuperPowerSaveAppCount(this, mAppCount);
        notifyAdapterDataChanged();

        // Writes the slot to shared preferences only when the picker returned a component.
        if (component != null) {
            SuperPowerSaveModelItemInfo itemAdd = SuperPowerSaveAppsManager.generateSpecialDefaultItem(
                    component.getPackageName(),
                    component.getClassName(),
                    userIdentifier,
                    cellX,
                    cellY);
            SuperPowerSaveModelWriter.addOrUpdateItemToSp(this, itemAdd);
        }

        SuperPowerModeManager.getInstance(this).setSuperPowerList(mWorkSpaceAppList);
    }

    @Override
    public void bindAppInfosRemoved(ArrayList<AppInfo> appInfos) {
        LogUtils.i(TAG, "bindAppInfosRemoved = " + appInfos);
        // Removal uses AppInfo equality against the stored list, then the whole grid is rebuilt.
        mAppInfoList.removeAll(appInfos);
        initApps();
    }

    public void bindWorkspaceComponentsRemoved(ItemInfoMatcher matcher) {
        LogUtils.i(TAG, "bindWorkspaceComponentsRemoved = " + matcher);
    }

    @Override
    public void enterEditMode() {
        changeToEditMode();
    }

    @Override
    public void bindAllWidgets(List<WidgetsListBaseEntry> widgets) {
        // do nothing
    }

    @Override
    public void bindAppsAdded(IntArray screenIds, ArrayList<ItemInfo> addNotAnimated, ArrayList<ItemInfo> addAnimated) {
        LogUtils.i(TAG, "bindAppsAdded：addNotAnimated： " + addNotAnimated + " addAnimated； " + addAnimated);
    }

    @Override
    public void bindAppsAddedOrUpdated(ArrayList<AppInfo> apps) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "bindAppsAddedOrUpdated = " + apps);
        }
        if (apps != null && apps.size() > 0) {
            for (AppInfo appInfo : apps) {
                if (appInfo == null) {
                    continue;
                }
                // Removing before adding replaces an equal stale entry with the new one, which
                // goes to the end of the list.
                mAppInfoList.remove(appInfo);
                mAppInfoList.add(appInfo);
                ComponentName componentName = appInfo.componentName;
                if (componentName != null) {
                    int cellX = appInfo.getCellX();
                    int cellY = appInfo.getCellY();
                    // Looks up the saved slot at the app's cell. Only when the package matches are
                    // the stored class name and title refreshed, so an activity rename keeps the
                    // slot.
                    SuperPowerSaveModelItemInfo modelItemInfo = SuperPowerSaveModelWriter.getItemFromSp(this, cellX, cellY);
                    if (modelItemInfo != null
                            && TextUtils.equals(modelItemInfo.packageName, componentName.getPackageName())) {
                        modelItemInfo.className = componentName.getClassName();
                        modelItemInfo.title = appInfo.title;
                        SuperPowerSaveModelWriter.addOrUpdateItemToSp(this, modelItemInfo);
                    }
                }
            }
            if (mSuperPowerSaveAppsManager != null) {
                mSuperPowerSaveAppsManager.buildWorkSpaceAppList(mAppInfoList, mWorkSpaceAppList);
            }
            updateAppsView();
        }
    }

    public void bindAllApplications(ArrayList<AppInfo> apps) {
        // Null or empty input changes nothing. Otherwise the list is replaced and init is marked,
        // but the grid is not rebuilt here.
        if (apps == null || apps.size() == 0) {
            LogUtils.i(TAG, " bindAllApplications, returns if apps equals null or size equals 0.");
            return;
        }
        LogUtils.i(TAG, "bindAllApplications:" + apps);
        mAppInfoList = apps;
        mIsInit = true;
    }

    @Override
    public void bindDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMap) {
        LogUtils.d(TAG, "bindDeepShortcutMap = " + deepShortcutMap);
    }

    @Override
    public void startBinding() {
        LogUtils.d(TAG, "startBinding.");
    }

    @Override
    public void bindWorkspaceItemsChanged(List<WorkspaceItemInfo> updated) {
    }

    public void bindWorkspaceItemsChanged(ArrayList<WorkspaceItemInfo> updated) {
        LogUtils.d(TAG, "bindWorkspaceItemsChange = " + updated);
    }

    @Override
    public void bindSuperPowerDesktopApps(ArrayList<AppInfo> apps) {
        // Null or empty input becomes an empty list, so the grid is still rebuilt and published.
        if (apps == null || apps.size() == 0) {
            apps = new ArrayList<>();
        }
        LogUtils.i(TAG, "bindSuperPowerDesktopApps:" + apps.size());
        mAppInfoList = apps;
        initApps();
        LogUtils.d(TAG, "superpowerload - finish.");
    }

    @Override
    public void bindAllApplications(AppInfo[] apps, int flags) {
        // Copies the array in order; a null or empty array yields an empty list, which
        // bindAllApplications then ignores.
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        if (apps != null && apps.length > 0) {
            for (AppInfo appInfo : apps) {
                appList.add(appInfo);
            }
        }
        bindAllApplications(appList);
    }

    @Override
    public void notifyUninstallEndAction(String packageName, UserHandle user) {
        LogUtils.d(TAG, "notifyUninstallEndAction.");
    }

    @Override
    public void preAddApps() {
        LogUtils.d(TAG, "preAddApps.");
    }

    @Override
    public void clearPendingBinds() {
        LogUtils.d(TAG, "clearPendingBinds.");
    }

    public void bindPromiseAppProgressUpdated(PromiseAppInfo app) {
        LogUtils.d(TAG, "bindPromiseAppProgressUpdated = " + app);
    }

    @Override
    public void bindIncrementalDownloadProgressUpdated(AppInfo app) {
        // No-op.
    }

    @Override
    public void bindItems(List<ItemInfo> items, boolean forceAnimateIcons) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "bindItems: " + items + "forceAnimateIcons: " + forceAnimateIcons);
        }
    }

    public void finishBindingItems(int pageBoundFirst) {
        LogUtils.i(TAG, "finishBindingItems: " + pageBoundFirst);
        ItemInstallQueue.INSTANCE.get(this).resumeModelPush(2);
    }

    @Override
    public void finishBindingItems(IntSet pagesBoundFirst) {
        // The return value is only logged. Any change is applied by the handler post inside
        // checkConfigurationValidate.
        boolean hasConfigurationChanged = checkConfigurationValidate();
        Configuration config = getResources().getConfiguration();
        if (config != null) {
            LogUtils.i(TAG, "finishBindingItems. pagesBoundFirst:" + pagesBoundFirst
                    + ", hasConfigurationChanged:"
                    + hasConfigurationChanged
                    + ", curUiMode:"
                    + config.uiMode);
        }
    }

    public void onPageBoundSynchronously(int page) {
        LogUtils.d(TAG, "onPageBoundSynchronously = " + page);
    }

    @Override
    public void bindScreens(IntArray orderedScreenIds) {
        LogUtils.d(TAG, "bindScreens.");
    }

    @Override
    public void bindRestoreItemsChange(HashSet<ItemInfo> updates) {
        LogUtils.d(TAG, "bindRestoreItemsChange = " + updates);
    }

    @Override
    public void bindWidgetsRestored(ArrayList<LauncherAppWidgetInfo> widgets) {
        // No-op.
    }

    public void executeOnNextDraw(ViewOnDrawExecutor executor) {
        // No-op.
    }

    @Override
    public void onFoldStateChange(boolean isFolded) {
        // Refreshes rotation rules and recomputes the target grid for the new fold state. The
        // opening animation is stopped only when the screen ends up unfolded.
        if (mRotationHelper != null) {
            mRotationHelper.notifyChange();
        }
        LogUtils.i(TAG, " onFoldStateChange reInitGrid!");
        DisplayUtils.initTargetIdpGrid(false);
        if (ScreenUtils.isFoldScreenExpanded()) {
            SuperPowerModeManager.getInstance(this).stopOpenSuperPowerAnimIfNeeded();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Exit button of the low-battery popup. It records a statistic and then follows the same
        // exitable-and-init rule as the dialog path.
        if (v.getId() == R.id.lowBattery_exit) {
            setSuperpowerExitLowPressureCount();
            boolean canExit = SuperPowerModeManager.getInstance(this).exitable();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onClick, canExit = " + canExit + " isInit = " + mIsInit);
            }
            if (canExit && mIsInit) {
                mIsExiting = true;
                if (mLowBatteryPopupWindow != null) {
                    mLowBatteryPopupWindow.dismiss();
                }
                SuperPowerModeManager.getInstance(this).exit(this, 2);
                if (mLauncherAppState != null) {
                    mLauncherAppState.getModel().removeCallbacks(this);
                }
                // Usage time is measured from onCreate to this exit.
                long useTime = SystemClock.elapsedRealtime() - mStartTime;
                statsSuperPowerSaveUsageTime(useTime);
                statsCloseSuperPowerSaveModeBattery(SuperPowerSaveUtils.getSystemBattery(this));
            } else {
                if (mLowBatteryPopupWindow != null) {
                    mLowBatteryPopupWindow.dismiss();
                }
                // A refused exit shows a toast and leaves mIsExiting unset, so the user can try
                // again.
                Toast.makeText(this, R.string.super_power_can_not_exit_toast, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.lowBattery_cancel
                || v.getId() == R.id.view_exit_lowBattery_cancel
                || v.getId() == R.id.view_exit_lowBattery_cancel1) {
            if (mLowBatteryPopupWindow != null) {
                mLowBatteryPopupWindow.dismiss();
            }
        }
    }

    private void setSuperpowerExitLowPressureCount() {
        HashMap<String, String> map = new HashMap<>();
        // Each exit attempt from the popup sends one event with the value "1".
        map.put(EVENT_SUPER_POWER_SAVE_EXIT_LOW_PRESSURE_SYSTEM_COUNT, "1");
        StatisticsHelper.getInstance(this)
                .onEvent(EVENT_SUPER_POWER_SAVE_EXIT_LOW_PRESSURE_SYSTEM_COUNT, map, true);
    }

    private void onExitClick(View object) {
        // ClickUtils.shortClickable debounces repeated taps. Edit mode is closed before the dialog
        // is shown.
        if (!ClickUtils.shortClickable()) {
            LogUtils.i(TAG, "short time, cant click exit button again.");
            return;
        }
        changeToNormalMode();
        showAlertDialog();
    }

    private void showExitPopupWindow() {
        // The colour is captured before the popup darkens the navigation bar. Because the listener
        // is made only once, every dismiss restores the colour from the first showing.
        int navigationBarColor = getWindow().getNavigationBarColor();
        if (mLowBatteryPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.super_power_exit_popupwindow_layout, null);
            mLowBatteryPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mLowBatteryPopupWindow.setTouchable(true);
            mLowBatteryPopupWindow.setOutsideTouchable(false);
            mLowBatteryPopupWindow.setFocusable(false);
            // All four popup buttons route to onClick.
            contentView.findViewById(R.id.lowBattery_exit).setOnClickListener(this);
            contentView.findViewById(R.id.lowBattery_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.view_exit_lowBattery_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.view_exit_lowBattery_cancel1).setOnClickListener(this);
            mLowBatteryPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            // The first child of the content frame serves as the anchor for showAtLocation.
            mParent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            mLowBatteryPopupWindow.setOnDismissListener(
                    () -> getWindow().setNavigationBarColor(navigationBarColor));
        }
        LogUtils.i(TAG, "showExitPopupWindow(), mLowBatteryPopupWindow window ready add.");
        mLowBatteryPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        getWindow().setNavigationBarColor(getColor(R.color.app_guide_text_color));
    }

    /**
     * remove all the selected apps, save the data in sharedPreference.
     *
     * @param selectedList selectedList
     */
    private void removeSelectedAllApps(ArrayList<SuperPowerSaveItemInfo> selectedList) {
        LogUtils.i(TAG, " removeSelectedAllApps.");
        // Null or empty input returns before anything is written.
        if (selectedList == null || selectedList.size() <= 0) {
            return;
        }

        // Each pass takes the head of the list and removes it, until the list is empty. The index
        // comes from the entry's cell, so cellX 0 and cellY 2 give index 6. A tip item for the
        // same cell goes back at that index, so the positions of other entries do not shift, and
        // the stored slot is deleted.
        while (selectedList.size() > 0) {
            SuperPowerSaveItemInfo saveAppInfo = selectedList.get(0);
            if (mWorkSpaceAppList != null) {
                int cellX = saveAppInfo.getCellX();
                int cellY = saveAppInfo.getCellY();
                int index = cellY * 3 + cellX;

                mWorkSpaceAppList.remove(index);
                selectedList.remove(saveAppInfo);
                if (mSuperPowerSaveAppsManager != null) {
                    SuperPowerSaveItemInfo tipItemInfo =
                            mSuperPowerSaveAppsManager.buildTipIconItem(cellX, cellY);
                    mWorkSpaceAppList.add(index, tipItemInfo);
                }
                SuperPowerSaveModelWriter.removeSharedPrefsItem(this, cellX, cellY);
            }
        }
        // Recounts and persists once after the loop instead of once per removal.
        notifyAdapterDataChanged();
        SuperPowerModeManager.getInstance(this).setSuperPowerList(mWorkSpaceAppList);
        mAppCount = SuperPowerSaveUtils.getSuperPowerSaveAppCount(mWorkSpaceAppList);
        SuperPowerSaveModelWriter.setSuperPowerSaveAppCount(this, mAppCount);
    }

    private void showAlertDialog() {
        // No dialog while an exit is running, which also stops repeated exit taps.
        if (mIsExiting) {
            LogUtils.w(TAG, " mIsExiting, not show AlertDialog");
            return;
        }
        if (mBuilder == null) {
            mBuilder = new COUIAlertDialogBuilder(this);
        }
        mBuilder.setTitle(R.string.super_power_save_lowBattary_exit_mode);
        // In endurance mode, only an explanatory message and a dismiss button are shown.
        if (AppFeatureUtils.INSTANCE.isFeatureSupportEnduranceMode()
                && SuperPowerModeManager.getInstance(this).getSuperEnduranceModeSate()) {
            mBuilder.setMessage(R.string.super_power_save_lowBattary_silicon_anode_exit_tips);
            mBuilder.setNegativeButton(
                    getString(R.string.super_power_save_lowBattary_silicon_anode_exit_btu), null);
        } else {
            // The builder is reused, so the message from an earlier endurance-mode showing is
            // cleared here.
            mBuilder.setMessage(null);
            mBuilder.setNeutralButton(getString(R.string.super_power_save_exit),
                    (dialog, which) -> {
                        mIsExiting = true;
                        long delay;
                        // On other devices the post waits COUI_DIALOG_HIDE_DURATION before
                        // exiting.
                        if (AppFeatureUtils.INSTANCE.isLowPerformanceCPU()) {
                            delay = 0;
                        } else {
                            // Give the dialog time to hide before exiting.
                            delay = COUI_DIALOG_HIDE_DURATION;
                        }
                        Executors.MAIN_EXECUTOR.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Allow another attempt if exiting failed
                                if (!exitSuperPowerMode(dialog)) {
                                    mIsExiting = false;
                                }
                            }
                        }, delay);
                    });

            mBuilder.setNegativeButton(getString(R.string.deep_clear_dialog_cancel), null);
        }
        mBuilder.setCancelable(true);
        mAlertDialog = mBuilder.show();

        TextView messageTextView = (TextView) mAlertDialog.findViewById(R.id.alertTitle);
        TextView contextTextView = (TextView) mAlertDialog.findViewById(android.R.id.message);
        if (contextTextView != null) {
            contextTextView.setTextColor(getColor(R.color.folder_recommend_not_connect_text));
        }

        if (messageTextView != null) {
            messageTextView.setTextColor(
                    COUIContextUtil.b(this, R.attr.couiColorPrimaryNeutral, 0));
        }

        // The reused builder may still hold a neutral button from an earlier showing, so its
        // visibility is set explicitly on both paths.
        if (AppFeatureUtils.INSTANCE.isFeatureSupportEnduranceMode()
                && SuperPowerModeManager.getInstance(this).getSuperEnduranceModeSate()) {
            mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
        } else {
            mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
        }
        mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getColor(R.color.couiRedFifthNormal));
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                COUIContextUtil.b(this, R.attr.couiColorPrimaryNeutral, 0));
    }

    private boolean exitSuperPowerMode(DialogInterface dialog) {
        boolean canExit = SuperPowerModeManager.getInstance(this).exitable();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, " exitSuperPowerMode, canExit = " + canExit + " isInit = " + mIsInit);
        }
        // The dialog is dismissed whether or not the exit is allowed.
        dialog.dismiss();
        // Exit needs both exitable() and mIsInit. On success, this activity's model callbacks are
        // removed and usage time and battery level are reported. On refusal, a toast is shown and
        // false is returned so the caller resets mIsExiting.
        if (canExit && mIsInit) {
            SuperPowerModeManager.getInstance(this).exit(this, 1);
            if (mLauncherAppState != null) {
                mLauncherAppState.getModel().removeCallbacks(this);
            }
            long useTime = SystemClock.elapsedRealtime() - mStartTime;
            statsSuperPowerSaveUsageTime(useTime);
            statsCloseSuperPowerSaveModeBattery(SuperPowerSaveUtils.getSystemBattery(this));
            return true;
        } else {
            Toast.makeText(SuperPowerSaveModeLauncher.this, R.string.super_power_can_not_exit_toast,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
