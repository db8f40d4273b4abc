/*
 * Connects a launcher Activity to a remote overlay screen that it reaches through OverlayService
 * and an OverlayProxy binder. It forwards activity lifecycle, window attach and detach, scroll
 * gestures, alpha and recents-animation events to that overlay, and decides when to connect or
 * disconnect. The constructor registers a package broadcast receiver, secure-settings observers
 * and device-profile and multi-window listeners, several of which call connectIfNecessary or
 * disconnectBySelf; onDestroyed unregisters them and drops the activity. Connection state is
 * simply whether mOverlay is non-null, and OverlayService replaces it through setOverlay. Remote
 * calls that depend on window state wait until mLayoutParams is set, because exchangeConfig must
 * first hand the overlay the layout params, configuration and flags.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.app.Activity;
import android.app.TaskInfo;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Debug;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.ValueWarnLog;
import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.fragment.app.LineBuildersAndCentering;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.LauncherApplication;
import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogMessageBuilder;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.ExceptionLogger2;
import com.android.common.util.FloatMessageBuilder;
import com.android.common.util.FreezeSFFrameUtils;
import com.android.common.util.IndexLogger;
import com.android.common.util.LauncherJankManager;
import com.android.common.util.ScreenUtils;
import com.android.launcher.AnimationLogger;
import com.android.launcher.Launcher;
import com.android.launcher.UiConfig;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher.touch.PullDownAnimator;
import com.android.launcher.touch.WorkspacePullDownDetectController;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.dragndrop.DragInterfaceManager;
import com.android.launcher3.dragndrop.DragOverWindowClient;
import com.android.launcher3.dragndrop.IDragCallback;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.taskbar.OplusTaskbarLauncherStateController;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.overlay.OverlayCallbackProxy;
import com.android.overlay.OverlayKeepAliveService;
import com.android.overlay.OverlayProxy;
import com.android.overlay.OverlayUtils;
import com.android.overlay.ShelfService;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.util.animation.OverlayCpuBoostManager;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.heytap.assist.AssistantScreenState;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy;
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager;
import com.oplus.quickstep.integration.RemoteClientManager;
import com.oplus.quickstep.integration.gesture.IntegrationPullDownAnimator;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.utils.AnimationController;
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.systemui.shared.system.RemoteAnimationUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import format.MessageFormatter;
import logging.DebugLogger;

/**
 * Each instance is tied to one Activity, and OverlayService keeps it only through a WeakReference,
 * so the service alone does not keep the client reachable.
 */
public class LauncherClient {

    public static final String ASSISTANT_SCREEN_TYPE = "assistant_screen_type";
    public static final String ASSISTANT_SCREEN_TYPE_LEFT_ENABLE = "assistant_screen_type_left_enable";
    /**
     * Connect reasons are passed to connectIfNecessary and forwarded to OverlayService.connect;
     * only switch, only_shelf and childrenMode change what connectIfNecessary does, and the rest
     * are labels for logging and the service.
     */
    public static final String CONNECT_REASON_SWITCH = "switch";
    public static final String CONNECT_REASON_ON_START = "onStart";
    public static final String CONNECT_REASON_RECONNECT = "reconnect";
    public static final String CONNECT_REASON_FINISH_BINDING = "finishBindingItems";
    public static final String CONNECT_REASON_ASSI_APP_STATUS = "assiAppStatusChange";
    public static final String CONNECT_REASON_ONLY_SHELF = "only_shelf";
    public static final String CONNECT_REASON_CHILDREN_MODE = "childrenMode";
    public static final String CONNECT_REASON_USER_UNLOCK = "userUnlock";
    private static final boolean DEBUG = false;
    private static final int DELAY_RECONNECT_LONG_TIME = 2000;
    private static final int DELAY_RECONNECT_WHEN_SERVICE_DISCONNECT = 500;
    /**
     * Bundle key that carries mFlags in the windowAttached2 payload; the layout_params and
     * configuration entries are written with the same strings as literals.
     */
    private static final String EXTRA_CLIENT_OPTIONS = "client_options";
    private static final String EXTRA_CONFIGURATION = "configuration";
    private static final String EXTRA_LAYOUT_PARAMS = "layout_params";
    /**
     * Meta-data key read from the resolved overlay service; when it is absent, loadApiVersion
     * falls back to version 1.
     */
    private static final String KEY_SERVICE_API_VERSION = "service.api.version";
    /**
     * mServiceState is tested as a bit mask, so a state counts as connected whenever bit 1 is set.
     */
    public static final int SERVICE_STATE_CONNECTED = 1;
    private static final int SERVICE_STATE_DISCONNECTED = 0;
    private static final String SETTING_CHILDREN_MODE = "children_mode_on";
    public static final String TAG = "LauncherClient";

    /**
     * Secure setting where 0, or no value at all, means the assistant screen switch is on.
     */
    private static final String DISABLE_ASSISTANT_SCREEN = "disable_assistant_screen";

    /**
     * Secure setting where 1 means shelf slide-down is disabled; any other value, including a
     * missing one, leaves it enabled.
     */
    private static final String DISABLE_SHELF_SLIDE_DOWN = "disable_shelf_on_slide";

    /**
     * Static, so all clients in the process share it; -1 means not loaded yet. Below 3,
     * exchangeConfig uses windowAttached; from 3 it uses the windowAttached2 bundle; from 4,
     * lifecycle goes through setActivityState instead of onResume and onPause.
     */
    private static int sApiVersion = -1;
    public Activity mActivity;
    public IDragCallback mDragCallback;
    /**
     * Copied from StaticInteger.mData and sent to the overlay as client options on each
     * exchangeConfig.
     */
    public int mFlags;
    public WindowManager.LayoutParams mLayoutParams;
    public final OverlayService mLauncherService;
    public OverlayCallbackProxy mOverlayCallback;
    public IScrollCallback mScrollCallback;
    public boolean mDestroyed = false;
    /**
     * Null means disconnected; isConnected checks nothing else, and both setOverlay and
     * setLayoutParams(null) can change it.
     */
    private OverlayProxy mOverlay;
    /**
     * Together with mIsOverlayScrolling, this decides whether hideOverlay and onInterceptBackEvent
     * reach the overlay at all.
     */
    public boolean mAssistScreenShowing = false;
    public boolean mIsOverlayScrolling = false;
    public boolean mAssistClientEnable = false;
    public boolean mAssistInExiting = false;
    /**
     * Holds elapsedRealtime at the last true-to-false change of mAssistScreenShowing; onDestroyed
     * sets it to 0.
     */
    public long mLastAssistantScreenHideTime = SystemClock.elapsedRealtime();
    /**
     * Set just before closeOverlay is sent, and cleared when that call throws or when
     * setAssistScreenShowing(false) runs.
     */
    public AtomicBoolean overlayClosing = new AtomicBoolean(false);
    /**
     * Bit mask of activity state: 1 means started (set in onStart and cleared in onStop), 2 means
     * resumed (set in onResume and cleared in onPause).
     */
    private int mActivityState = 0;
    private boolean mIsMultiWindowMode = false;
    private boolean mIsLandscape = false;
    /**
     * Launcher-side scroll session, true from a successful startScroll until endScroll,
     * endScrollWithVelocity or hideOverlayWhenScrolling; it is separate from mIsOverlayScrolling,
     * which only setScrolling writes.
     */
    private boolean mIsScrolling = false;
    /**
     * Starts as FeatureOption.isSupportGoogleAssistant(); while it is false, setServiceState does
     * not report connection changes to mScrollCallback.
     */
    private boolean mIdPreload = false;
    public int mServiceState = SERVICE_STATE_DISCONNECTED;
    /**
     * True after openAlphaOverlay; while it is set, hideOverlay closes the alpha overlay instead
     * of calling closeOverlay, and startScroll, closeAlphaOverlay and onGestureSwipeUp clear it.
     */
    private boolean mIsZeroAlphaOverlay = false;
    private DragInterfaceManager mDragInterfaceManager;

    /**
     * Handles added, removed and data-cleared broadcasts for the overlay package and for the fixed
     * assistant package that the constructor's filter also matches.
     */
    public BroadcastReceiver mAssistAppStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "mAssistAppStatusListener.onReceive, detect assist app status changed, intent:" + intent);
            // Broadcasts without extras are ignored entirely, including the card feature refresh
            // at the end.
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if (intent.getDataString() != null) {
                    String dataString = intent.getDataString();
                    // Any change to the fixed assistant package refreshes keep-alive and shelf
                    // features; when that package is not the current overlay package, the handler
                    // stops here without reconnecting.
                    if (dataString.contains("com.coloros.assistantscreen")) {
                        FeatureOption.initOplusOverlayKeepAliveFeature(context);
                        FeatureOption.updateShelfSupport();
                        FeatureOption.updateSupportShelfAssistant();
                        if (mActivity instanceof Launcher) {
                            ((Launcher) mActivity).getPullDownDetectController().updateShelfSupport();
                        }
                        if (!dataString.contains(OverlayProxy.getOverlayPackageName())) {
                            return;
                        }
                    }
                }
                // Removal while replacing is followed by an add, so only real changes reconnect here
                boolean reconnect = false;
                if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    if (!intent.getExtras().containsKey("android.intent.extra.REPLACING")) {
                        LogUtils.i(TAG, "mAssistAppStatusListener.onReceive, detect assist app status change, removed");
                        reconnect = true;
                    }
                } else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                    // Card permissions are synced only when the manager already exists and the
                    // activity is still attached.
                    if (CardPermissionManager.hasInstanced() && mActivity != null) {
                        CardPermissionManager.getInstance().syncCardPermissionState(mActivity, "Assist app installed");
                    }
                    LogUtils.i(TAG, "mAssistAppStatusListener.onReceive, detect assist app status change, may be installed/cover install/uninstall update");
                    reconnect = true;
                } else if ("android.intent.action.PACKAGE_DATA_CLEARED".equals(action)) {
                    reconnect = true;
                }
                // disconnectBySelf(false) leaves reconnect allowed, the API version is reloaded
                // because the reinstalled package may declare a different one, and the actual
                // connect is posted 2000 ms later on the main thread.
                if (reconnect) {
                    disconnectBySelf(false);
                    loadApiVersion(context);
                    AssistantScreenRemoteAnimUtil.INSTANCE.getAssistantScreenSupport(mActivity, true);
                    // After onDestroyed mActivity is null, so no delayed reconnect is posted for a
                    // destroyed client.
                    if (mActivity != null) {
                        mActivity.getMainThreadHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.i(TAG, "mAssistAppStatusListener.onReceive, reconect when assit status change");
                                connectIfNecessary(CONNECT_REASON_ASSI_APP_STATUS);
                            }
                        }, 2000L);
                    }
                }
                // Runs on the pool thread for every broadcast that passes the extras check and is
                // not stopped above, whether or not it led to a reconnect.
                Executors.THREAD_POOL_EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        FeatureOption.initCardFeature(mActivity);
                    }
                });
            }
        }
    };
    public AssistScreenSwitchObserver mAssistScreenSwitchObserver = null;
    public ContentObserver mDisableShelfSlideDownObserver;
    /**
     * A single Runnable instance, so the type observer can remove a pending reconnect before
     * posting a new one.
     */
    private Runnable mSwitchRunnable;
    private ContentObserver mAssistScreenSwitchObserverExp;
    private ContentObserver mShelfSupportAssistScreenObserver;
    private DeviceProfile.OnDeviceProfileChangeListener mProfileChangeListener;
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener;

    /**
     * Static observer that holds no client reference; on each change it finds the current client
     * through the launcher and OverlayService, and it runs on the model executor's handler.
     */
    public static class AssistScreenSwitchObserver extends ContentObserver {
        public AssistScreenSwitchObserver() {
            super(OplusExecutors.getMODEL_EXECUTOR().getHandler());
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            LogUtils.i(LauncherClient.TAG, "mAssistScreenSwitchObserver -- onChange");
            Launcher launcher = CommonUtils.getLauncher();
            if (launcher == null) {
                return;
            }
            LauncherClient client = OverlayService.getInstance(launcher).getClient();
            if (client != null) {
                // Re-reads the switch (0 or missing means on); with the switch off,
                // connectIfNecessary with the switch reason posts a disconnect that blocks
                // reconnection, and the screen is then marked hidden.
                client.mAssistScreenSettingsOn = Settings.Secure.getInt(LauncherApplication.getAppContext().getContentResolver(), LauncherClient.DISABLE_ASSISTANT_SCREEN, 0) == 0;
                client.connectIfNecessary(LauncherClient.CONNECT_REASON_SWITCH);
                if (!client.mAssistScreenSettingsOn) {
                    client.setAssistScreenShowing(false);
                }
            }
        }
    }

    /**
     * Cached inverse of the disable setting; isAssistScreenSwtichEnabled returns it in every case
     * that is not decided earlier.
     */
    public boolean mAssistScreenSettingsOn;

    public static Intent getIntent(Context context) {
        return OverlayProxy.getIntent(context);
    }

    /**
     * Builds the debug line only when debug logging is enabled; the final argument reports whether
     * mLayoutParams is null.
     */
    private void logLifecycle(String caller) {
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.log(TAG, LineBuildersAndCentering.lineWithValue("LauncherClient.", caller, ", mDestroyed:").append(this.mDestroyed).append(", mAssistScreenShowing:").append(this.mAssistScreenShowing).append(", overlay connected:").append(isConnected()).append(", layoutParams:"), this.mLayoutParams == null);
        }
    }

    public void stopKeepAlive() {
        OverlayKeepAliveService.stopKeepAlive(mActivity);
    }

    /**
     * Completes a taskbar icon alignment animation only if a taskbar is present and the animation
     * is running; setAssistScreenScrolling(false) calls it.
     */
    private void finishRunningTaskbarIconAlignmentAnimation() {
        OplusTaskbarLauncherStateController oplusTaskbarLauncherStateController = TaskbarUtils.getTaskbarLauncherStateController();
        if (TaskbarStateUtils.isTaskbarPresent() && oplusTaskbarLauncherStateController != null && oplusTaskbarLauncherStateController.isIconAlignmentAnimating()) {
            oplusTaskbarLauncherStateController.finishIconAlignmentAnimation();
        }
    }

    /**
     * Resolves the overlay service intent with meta-data. A null context, no matching service or
     * no meta-data all give 1; for example, meta-data service.api.version=4 sets sApiVersion to 4,
     * which switches lifecycle calls to setActivityState.
     */
    public static void loadApiVersion(Context context) {
        if (context == null) {
            sApiVersion = 1;
            return;
        }
        ResolveInfo resolveInfoResolveService = context.getPackageManager().resolveService(getIntent(context), PackageManager.GET_META_DATA);
        if (resolveInfoResolveService == null || resolveInfoResolveService.serviceInfo.metaData == null) {
            sApiVersion = 1;
        } else {
            sApiVersion = resolveInfoResolveService.serviceInfo.metaData.getInt(KEY_SERVICE_API_VERSION, 1);
        }
    }

    /**
     * Checks run in order: a null context gives false, the selected-Google case gives true
     * whatever the setting says, and on devices where isRLMDevice holds a disabled overlay gives
     * false unless HiAssistant support or isDongfeng applies; everything else returns the cached
     * setting.
     */
    private boolean isAssistScreenSwtichEnabled(Context context, boolean googleAssistantScreen) {
        if (context == null) {
            return false;
        }
        if (googleAssistantScreen) {
            return true;
        }
        if (FeatureOption.isRLMDevice()) {
            if (AppFeatureUtils.INSTANCE.isOverlayDisabled() && !FeatureOption.isSupportRealmeHiAssistant() && !UiConfig.isDongfeng()) {
                return false;
            }
        }
        return mAssistScreenSettingsOn;
    }

    /**
     * Sends the cached orientation and multi-window flags, so callers must update those fields
     * first; nothing is sent while disconnected.
     */
    private void notifyWindowChange() {
        try {
            if (isConnected()) {
                mOverlay.onProfileChanged(mIsLandscape, mIsMultiWindowMode);
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("notifyWindowChange exception, message:", e, TAG);
        }
    }

    /**
     * Resets the exiting state only when the created launcher's pull-down animator is the
     * integration type; a missing launcher or controller makes this a no-op.
     */
    private void resetPullDownExitState() {
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return;
        }
        WorkspacePullDownDetectController pullDownDetectController = launcher.getPullDownDetectController();
        if (pullDownDetectController == null) {
            return;
        }
        PullDownAnimator pullDownAnimator = pullDownDetectController.getPullDownAnimator();
        if (pullDownAnimator instanceof IntegrationPullDownAnimator) {
            ((IntegrationPullDownAnimator) pullDownAnimator).resetInExitingState();
        }
    }

    /**
     * Limits support only on exp tablets, where it needs Google assistant support or shelf
     * support; every other device returns true.
     */
    private boolean supportExpTabletAssistScreen() {
        if (AppFeatureUtils.isTablet() && FeatureOption.isExp) {
            if (FeatureOption.isSupportGoogleAssistant()) {
                return true;
            }
            return FeatureOption.getSIsShelfSupport();
        }
        return true;
    }

    private boolean updateShelfSlideDownStatusFromSettings() {
        // Only the value 1 counts as disabled; the result is pushed to ShelfService before shelf
        // support is recomputed, so the recompute sees the new flag.
        boolean zValue = Settings.Secure.getInt(mActivity.getContentResolver(), DISABLE_SHELF_SLIDE_DOWN, 0) == 1;
        ShelfService.INSTANCE.setDisableShelfSlideDown(zValue);
        FeatureOption.updateShelfSupport();
        LogUtils.d(TAG, "update shelf disable status: " + zValue);
        return zValue;
    }

    /**
     * The observers and listeners are built first and registered later in this constructor; the
     * client then binds to the OverlayService singleton, stores a weak back-reference in it and
     * copies whatever overlay the service already holds.
     */
    public LauncherClient(Activity activity, IScrollCallback scrollCallback, StaticInteger flags) {
        // Runs on the urgent-transaction handler. Disabling slide-down unbinds the shelf,
        // dismisses the dialog, clears the stored slide-down type and disconnects unless the
        // Google screen is selected; enabling reconnects with only_shelf, which only binds the
        // shelf service.
        this.mDisableShelfSlideDownObserver = new ContentObserver(OplusExecutors.INSTANCE.getURGENT_TRANSACTION_EXECUTOR().getHandler()) {
            @Override // android.database.ContentObserver
            public void onChange(boolean selfChange) {
                if (mActivity == null) {
                    LogUtils.i(TAG, "mDisableShelfSlideDown -- mActivity is null.");
                    return;
                }
                final boolean zValue = updateShelfSlideDownStatusFromSettings();
                if (mActivity instanceof Launcher) {
                    ((Launcher) mActivity).getPullDownDetectController().updateShelfSupport();
                }
                // Shelf services are unbound whichever way the flag changed, so a re-enable starts
                // from a fresh bind.
                ShelfService.INSTANCE.unbindShelfServicesUnCheckSupport(mActivity);
                if (zValue) {
                    ((Launcher) mActivity).getPullDownDetectController().dismissDialog();
                    SlideDownTypeHelper.clearSlideDownShelfTypeKey(mActivity);
                    if (!OverlayUtils.selectedGoogleAssistantScreen()) {
                        // Posted to the main executor because this observer runs on another
                        // handler; passing true blocks reconnection by OverlayService.
                        Executors.MAIN_EXECUTOR.execute(() -> disconnectBySelf(true));
                    }
                }
                else {
                    connectIfNecessary(CONNECT_REASON_ONLY_SHELF);
                }
                DebugLog2.log("mDisableShelfSlideDown -- disable=", LauncherClient.TAG, zValue);
            }
        };
        this.mSwitchRunnable = () -> connectIfNecessary(CONNECT_REASON_SWITCH);
        // Runs on the main handler, so it can post mSwitchRunnable to the activity's main handler
        // directly.
        this.mAssistScreenSwitchObserverExp = new ContentObserver(Executors.MAIN_EXECUTOR.getHandler()) {
            @Override // android.database.ContentObserver
            public void onChange(boolean selfChange) {
                if (LauncherClient.this.mActivity == null) {
                    LogUtils.i(LauncherClient.TAG, "mAssistScreenSwitchObserverExp -- mActivity is null.");
                    return;
                }
                int assistScreenType = Settings.Secure.getInt(LauncherClient.this.mActivity.getContentResolver(), "assistant_screen_type", OverlayProxy.getAssistScreenType());
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(LauncherClient.TAG, IntLineAndSizeLog.lineWithInt(assistScreenType, "assist screen switch onChange assistScreenType: ", " old value: ").append(OverlayProxy.getAssistScreenType()).toString());
                }
                // Only types 1 and 2 are accepted; any other value is logged and the stored type
                // is left as it was.
                if (assistScreenType != 2 && assistScreenType != 1) {
                    LogUtils.e(LauncherClient.TAG, "onChange set assistScreenType error, val= " + assistScreenType);
                    return;
                }
                // On a real type change it cancels any pending switch reconnect, stores the new
                // type, disconnects with reconnection blocked and reloads the API version for the
                // newly chosen package.
                if (assistScreenType != OverlayProxy.getAssistScreenType()) {
                    LauncherClient.this.mActivity.getMainThreadHandler().removeCallbacks(mSwitchRunnable);
                    OverlayProxy.setAssistScreenType(assistScreenType);
                    disconnectBySelf(true);
                    if (LauncherClient.this.mActivity != null) {
                        LauncherClient.loadApiVersion(LauncherClient.this.mActivity.getApplicationContext());
                    }
                    // The reconnect delay is 500 ms if isConnected() still reports true after the
                    // disconnect, and 2000 ms otherwise.
                    if (LauncherClient.this.isConnected()) {
                        LauncherClient.this.mActivity.getMainThreadHandler().postDelayed(mSwitchRunnable, 500L);
                    } else {
                        LauncherClient.this.mActivity.getMainThreadHandler().postDelayed(mSwitchRunnable, 2000L);
                    }
                }
                int slideDownTypeWithCheck = SlideDownTypeHelper.getSlideDownTypeWithCheck(mActivity);
                IndexLogger.log(assistScreenType, slideDownTypeWithCheck, "onChange assistScreenType ", ",slideDownType ", TAG);
                // Type 1 together with slide-down type 4 resets the slide-down choice; the
                // constructor runs the same check at startup.
                if (assistScreenType == 1 && slideDownTypeWithCheck == 4) {
                    SlideDownTypeHelper.resetSlideDownWithCheck(mActivity);
                }
            }
        };
        // Runs on the urgent-transaction handler and re-reads the shelf-assistant setting, where
        // -1 means it is missing.
        this.mShelfSupportAssistScreenObserver = new ContentObserver(OplusExecutors.INSTANCE.getURGENT_TRANSACTION_EXECUTOR().getHandler()) {
            @Override // android.database.ContentObserver
            public void onChange(boolean selfChange) {
                if (mActivity == null) {
                    LogUtils.i(LauncherClient.TAG, "mShelfSupportAssistScreenObserver -- mActivity is null.");
                    return;
                }
                int assistScreenShelfEnable = Settings.Secure.getInt(mActivity.getContentResolver(), "assistant_screen_type_left_enable", -1);
                if (LogUtils.isLoggableInfo()) {
                    DisplayDensityLogger.log(assistScreenShelfEnable, "assist screen support Shelf change assistScreenShelfEnable: ", TAG);
                }
                // Out-of-range values are only logged and then still applied, so anything other
                // than 1, including -1, disables the shelf assistant.
                if (assistScreenShelfEnable != 0 && assistScreenShelfEnable != 1) {
                    LogUtils.e(LauncherClient.TAG, "onChange set assistScreenShelfEnable error, val= " + assistScreenShelfEnable);
                }
                FeatureOption.setSShelfAssistantEnable(assistScreenShelfEnable == 1);
                FeatureOption.updateSupportShelfAssistant();
            }
        };
        // Keeps mIsLandscape in step with the device profile; multi-window changes are handled by
        // the separate listener below.
        this.mProfileChangeListener = new DeviceProfile.OnDeviceProfileChangeListener() {
            @Override // com.android.launcher3.DeviceProfile.OnDeviceProfileChangeListener
            public void onDeviceProfileChanged(DeviceProfile dp) {
                if (dp == null) {
                    LogUtils.w(LauncherClient.TAG, new StringBuilder().append("onDeviceProfileChanged, dp == null").append(dp == null).toString());
                    return;
                } else {
                    LogUtils.i(LauncherClient.TAG, "onDeviceProfileChanged, landscape:" + dp.config().isLandscape() + ", isMultiWindow:" + dp.config().isMultiWindowMode() + ", old Orientation:" + LauncherClient.this.mIsLandscape);
                    // On fold screens with the Google screen selected, the config is resent on
                    // every profile change, before the orientation check; folded, single-window
                    // landscape is then ignored, the same case the constructor resets to portrait.
                    if (AppFeatureUtils.isFoldScreen()) {
                        if (OverlayUtils.selectedGoogleAssistantScreen()) {
                            LauncherClient.this.exchangeConfig();
                        }
                        if (ScreenUtils.isFoldScreenFolded() && !dp.config().isMultiWindowMode() && dp.config().isLandscape()) {
                            LogUtils.d(LauncherClient.TAG, "onDeviceProfileChanged, notifyWindowChange failed, because current isLandscape but now isFoldScreenFolded and isNotMultiWindowMode!");
                            return;
                        }
                    }
                    // Only a real orientation change notifies the overlay; for example, a rotation
                    // from portrait to landscape flips mIsLandscape and sends onProfileChanged.
                    if (LauncherClient.this.mIsLandscape == dp.config().isLandscape()) {
                        return;
                    }
                    LauncherClient.this.mIsLandscape = dp.config().isLandscape();
                    LauncherClient.this.notifyWindowChange();
                }
            }
        };
        this.mMultiWindowModeChangedListener = new BaseActivity.MultiWindowModeChangedListener() {
            @Override // com.android.launcher3.BaseActivity.MultiWindowModeChangedListener
            public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
                LogUtils.i(LauncherClient.TAG, MessageFormatter.build("onMultiWindowModeChanged, isInMultiWindowMode=", ", old Mode:", isInMultiWindowMode).append(LauncherClient.this.mIsMultiWindowMode).toString());
                // Ignores repeated callbacks with an unchanged mode, so the overlay hears each
                // transition only once.
                if (LauncherClient.this.mIsMultiWindowMode == isInMultiWindowMode) {
                    return;
                }
                LauncherClient.this.mIsMultiWindowMode = isInMultiWindowMode;
                LauncherClient.this.notifyWindowChange();
            }
        };
        this.mActivity = activity;
        this.mScrollCallback = scrollCallback;
        this.mFlags = flags.mData;
        OverlayService overlayServiceInstance = OverlayService.getInstance(activity);
        this.mLauncherService = overlayServiceInstance;
        // Registers this client with the shared service so the service can reach it; isConnected
        // restores this registration if the service has lost it.
        this.mLauncherService.mClient = new WeakReference<>(this);
        this.mOverlay = overlayServiceInstance.mOverlay;
        // Matches package: URIs for the current overlay package and, when it differs, the fixed
        // assistant package; the 0 passed with each part is PatternMatcher.PATTERN_LITERAL, an
        // exact match.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addDataSchemeSpecificPart(OverlayProxy.getOverlayPackageName(), 0);
        if (!OverlayProxy.getOverlayPackageName().equals("com.coloros.assistantscreen")) {
            intentFilter.addDataSchemeSpecificPart("com.coloros.assistantscreen", 0);
        }
        intentFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        ContextExtKt.asyncRegisterReceiver(this.mActivity, this.mAssistAppStatusListener, intentFilter, 2);
        this.mIdPreload = FeatureOption.isSupportGoogleAssistant();
        // Loaded at most once per process here because the field is static; exchangeConfig,
        // connectIfNecessary and the receiver reload it later.
        if (sApiVersion <= 0) {
            loadApiVersion(activity);
        }
        this.mIsMultiWindowMode = Launcher.getLauncher(this.mActivity).getDeviceProfile().config().isMultiWindowMode();
        this.mIsLandscape = Launcher.getLauncher(this.mActivity).getDeviceProfile().config().isLandscape();
        // A folded fold screen in single-window landscape starts with mIsLandscape false, matching
        // the rule in the profile listener.
        if (AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenFolded() && !this.mIsMultiWindowMode && this.mIsLandscape) {
            LogUtils.d(TAG, "LauncherClient reset isLandscape false, current isLandscape but now isFoldScreenFolded and isNotMultiWindowMode!");
            this.mIsLandscape = false;
        }
        this.mAssistScreenSettingsOn = Settings.Secure.getInt(this.mActivity.getContentResolver(), DISABLE_ASSISTANT_SCREEN, 0) == 0;
        if (FeatureOption.isExpTablet()) {
            updateShelfSlideDownStatusFromSettings();
        }
        // On exp builds the shelf-assistant flag and the assistant screen type are seeded from
        // secure settings, with type 2 when the setting is missing.
        if (FeatureOption.isExp) {
            FeatureOption.setSShelfAssistantEnable(Settings.Secure.getInt(this.mActivity.getContentResolver(), ASSISTANT_SCREEN_TYPE_LEFT_ENABLE, 0) == 1);
            FeatureOption.updateSupportShelfAssistant();
            OverlayProxy.setAssistScreenType(Settings.Secure.getInt(this.mActivity.getContentResolver(), "assistant_screen_type", 2));
        }
        // Registration runs inside one try block, so an exception in any step skips the later
        // registrations, including the profile and multi-window listeners, and is only logged.
        try {
            ContentResolver contentResolver = this.mActivity.getContentResolver();
            this.mAssistScreenSwitchObserver = new AssistScreenSwitchObserver();
            ContentResolverExtKt.asyncRegisterContentObserverPurely(contentResolver, Settings.Secure.getUriFor(DISABLE_ASSISTANT_SCREEN), false, this.mAssistScreenSwitchObserver);
            if (FeatureOption.isExpTablet()) {
                ContentResolverExtKt.asyncRegisterContentObserverPurely(contentResolver, Settings.Secure.getUriFor(DISABLE_SHELF_SLIDE_DOWN), false, this.mDisableShelfSlideDownObserver);
            }
            if (FeatureOption.isExp) {
                ContentResolverExtKt.asyncRegisterContentObserverPurely(contentResolver, Settings.Secure.getUriFor("assistant_screen_type"), false, this.mAssistScreenSwitchObserverExp);
                ContentResolverExtKt.asyncRegisterContentObserverPurely(contentResolver, Settings.Secure.getUriFor(ASSISTANT_SCREEN_TYPE_LEFT_ENABLE), false, this.mShelfSupportAssistScreenObserver);
                int assistScreenShelfEnableVal = Settings.Secure.getInt(this.mActivity.getContentResolver(), ASSISTANT_SCREEN_TYPE_LEFT_ENABLE, -1);
                int assistScreenType = Settings.Secure.getInt(this.mActivity.getContentResolver(), "assistant_screen_type", OverlayProxy.getAssistScreenType());
                int slideDownTypeWithCheck = SlideDownTypeHelper.getSlideDownTypeWithCheck(this.mActivity);
                LogUtils.i(TAG, "assistScreenShelfEnableVal " + assistScreenShelfEnableVal + ",assistScreenType " + assistScreenType + ",slideDownType " + slideDownTypeWithCheck);
                if (assistScreenType == 1 && slideDownTypeWithCheck == 4) {
                    SlideDownTypeHelper.resetSlideDownWithCheck(this.mActivity);
                }
            }
            Launcher launcher = Launcher.getLauncher(this.mActivity);
            launcher.addOnDeviceProfileChangeListener(this.mProfileChangeListener);
            launcher.addMultiWindowModeChangedListener(this.mMultiWindowModeChangedListener);
            // The drag interface manager is only set up for an Oplus launcher; otherwise
            // getDragInterfaceManager returns null.
            if (launcher.isOplusLauncher()) {
                this.mDragInterfaceManager = DragInterfaceManager.getInstance();
                this.mDragInterfaceManager.setupLauncher(launcher);
            }
        } catch (Exception e) {
            ErrorAndDebugLog.logError("init exception, message:", TAG, e);
        }
        // When the decor view is already attached, the attach callback is replayed at once so
        // mLayoutParams gets set and the config reaches the overlay.
        if (this.mActivity.getWindow() != null && this.mActivity.getWindow().peekDecorView() != null && this.mActivity.getWindow().peekDecorView().isAttachedToWindow()) {
            onAttachedToWindow();
        }
    }

    public final void startScroll() {
        startScroll(false);
    }

    /**
     * With reconnect true, the resumed check and the already-scrolling check are skipped; the
     * connection, enablement and swipe-to-recents checks always apply. For example, a second
     * non-forced call while mIsScrolling is true only logs and returns.
     */
    public final void startScroll(boolean reconnect) {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.log(new StringBuilder("startScroll caller: "), 7, TAG);
        }
        if ((!reconnect && !this.mActivity.isResumed()) || !isConnected() || !isAssistScreenEnable(this.mActivity) || (this.mIsScrolling && !reconnect) || RecentsViewAnimUtil.INSTANCE.isAppToHomeSwipeToRecentTogetherRunning()) {
            LogUtils.w(TAG, MessageFormatter.build("startScroll forceScroll: ", " ,isResumed: ", reconnect).append(this.mActivity.isResumed()).append(" ,isConnected: ").append(isConnected()).append(" ,mIsScrolling: ").append(this.mIsScrolling).append(", isAppToHomeSwipeToRecentTogetherRunning: ").append(RecentsViewAnimUtil.INSTANCE.isAppToHomeSwipeToRecentTogetherRunning()).toString());
            return;
        }
        try {
            // Remote-side scroll begins only after state reset, frame unfreeze for the assistant
            // task, jank tracing, keep-alive and CPU boosting; mIsScrolling becomes true only once
            // the remote startScroll returns without throwing.
            if (AssistantScreenState.needsReset()) {
                AssistantScreenState.reset();
            }
            TaskInfo runningTaskInfo = OplusAnimManager.getAnimController().getRunningTaskInfo();
            if (runningTaskInfo != null && runningTaskInfo.topActivity != null && TextUtils.equals(runningTaskInfo.topActivity.getPackageName(), "com.coloros.assistantscreen")) {
                FreezeSFFrameUtils.freezeSFFrame("com.coloros.assistantscreen", false);
            }
            LauncherJankManager.gfxBegin(LauncherJankManager.JankScene.ENTER_OVERLAY);
            startKeepAlive(true);
            LauncherBooster.getCpu().setAsyncUx(1);
            mOverlay.startScroll();
            mIsScrolling = true;
            OverlayCpuBoostManager.INSTANCE.startAssistantScroll(true);

            // Input consumption by system UI is disabled while the animation controller is in a
            // close or multi-close state.
            if (OplusAnimManager.getAnimController().getAnimState() == AnimationController.AnimationState.CLOSE ||
                    OplusAnimManager.getAnimController().getAnimState() == AnimationController.AnimationState.MULTI_CLOSE) {
                SystemUiProxy.INSTANCE.getNoCreate().disableInputConsumer();
            }
            boolean appCloseAsyncAnimRunning = Launcher.getLauncher(this.mActivity).getAppTransitionManager().isAppCloseAsyncAnimRunning();
            // Without an async close animation, app transitions end and icon surfaces are
            // released; with one running, large-display devices only close floating views of that
            // type mask.
            if (!appCloseAsyncAnimRunning) {
                Launcher.getLauncher(this.mActivity).getAppTransitionManager().endAppTransition(SpringAnimConstants.ReasonEndTransition.SCROLL_TO_ASSISTANT_SCREEN, false, null);
                if (Launcher.getLauncher(this.mActivity) != null) {
                    IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(Launcher.getLauncher(this.mActivity), null, true, false);
                }
            } else if (ScreenUtils.hasLargeDisplayFeatures()) {
                AbstractFloatingView.closeOpenViews(Launcher.getLauncher(this.mActivity), false, 8388608);
            }
            RemoteAnimationUtil.clearLaunchViewInfo();
            resetPullDownExitState();
            // Starting a scroll leaves zero-alpha mode, so a later hideOverlay calls closeOverlay
            // again.
            mIsZeroAlphaOverlay = false;
        } catch (RemoteException e) {
            ExceptionLogger2.log("startScroll exception, message:", e, TAG);
        }
    }

    /**
     * Progress only reaches the overlay inside a session opened by startScroll; calls made while
     * disconnected, disabled or not scrolling are dropped without a log.
     */
    public final void setScroll(float progress) {
        if (isConnected() && isAssistScreenEnable(this.mActivity) && mIsScrolling) {
            try {
                mOverlay.onScroll(progress);
            } catch (RemoteException e) {
                ExceptionLogger2.log("setScroll exception, message:", e, TAG);
            }
        }
    }

    public final void endScroll() {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.log(new StringBuilder("endScroll caller: "), 7, TAG);
        }
        // mIsScrolling is cleared before the remote call so the local session ends even if that
        // call throws; when not connected or disabled, mIsScrolling and the CPU boost stay as they
        // are.
        if (isConnected() && isAssistScreenEnable(this.mActivity)) {
            try {
                mIsScrolling = false;
                mOverlay.endScroll();
                LauncherBooster.getCpu().setAsyncUx(0);
                OverlayCpuBoostManager.INSTANCE.stopAssistantScroll(true);
                LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.ENTER_OVERLAY);
            } catch (RemoteException e) {
                ExceptionLogger2.log("endScroll exception, message:", e, TAG);
            }
        } else {
            LogUtils.w(TAG, "endScroll but isConnect: " + isConnected() + " isAssistScreenEnable: " + isAssistScreenEnable(this.mActivity));
        }
    }

    /**
     * Same teardown as endScroll but passes the release velocity to the overlay, and it logs
     * nothing when skipped.
     */
    public final void endScrollWithVelocity(float velocity) {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.log(FloatMessageBuilder.build("endScrollWithVelocity velocity: ", velocity, " caller: "), 7, TAG);
        }
        if (isConnected() && isAssistScreenEnable(this.mActivity)) {
            try {
                mIsScrolling = false;
                mOverlay.endScrollWithVelocity(velocity);
                LauncherBooster.getCpu().setAsyncUx(0);
                OverlayCpuBoostManager.INSTANCE.stopAssistantScroll(true);
                LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.ENTER_OVERLAY);
            } catch (RemoteException e) {
                ExceptionLogger2.log("endScrollWithVelocity exception, message:", e, TAG);
            }
        }
    }

    public final void hideOverlay(boolean animate) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, MessageFormatter.build("hideOverlay, feedRunning = ", ", isConnected() = ", animate).append(isConnected()).append(", mAssistScreenShowing = ").append(this.mAssistScreenShowing).append(", mIsOverlayScrolling = ").append(this.mIsOverlayScrolling).append(", Callers = ").append(Debug.getCallers(10)).toString());
        }
        // Acts only while the screen is showing or being scrolled; a running integration exit
        // animation is ended first, unless a panoramic window exists.
        if (isConnected() && (this.mAssistScreenShowing || this.mIsOverlayScrolling)) {
            boolean zExistingAnimClient = IntegrationRemoteAnimManager.INSTANCE.get().existingAnimClient();
            boolean zExitingRunningIntegrationAnim = IntegrationRemoteAnimManager.INSTANCE.get().exitingRunningIntegrationAnim();
            if (zExistingAnimClient && zExitingRunningIntegrationAnim && !PanoramaUtil.hasPanoramicWindow()) {
                IntegrationRemoteAnimManager.INSTANCE.get().endAppTransitions(SpringAnimConstants.ReasonEndTransition.SCROLL_TO_ASSISTANT_SCREEN, null);
            }
            setAssistClientEnable(0.0f);
            // In zero-alpha mode the alpha overlay is closed instead and overlayClosing is not
            // set.
            if (mIsZeroAlphaOverlay) {
                LogUtils.w(TAG, "hideOverlay when overlay is zero alpha");
                closeAlphaOverlay();
                return;
            }
            try {
                overlayClosing.set(true);
                // 1 asks for an animated close and 0 for an immediate one.
                mOverlay.closeOverlay(animate ? 1 : 0);
            } catch (RemoteException e) {
                overlayClosing.set(false);
                LogUtils.e(TAG, "hideOverlay exception, message:" + e);
            }
        } else {
            LogUtils.w(TAG, "hideOverlay but ignore, isConnected: " + isConnected() + " ,mAssistScreenShowing: " + this.mAssistScreenShowing + " ,mIsScrolling: " + this.mIsScrolling);
        }
    }

    /**
     * Any alpha other than exactly 0 enables the client, and RemoteClientManager is told only
     * about changes; for example, 0.5 followed by 1.0 sends one enable.
     */
    public void setAssistClientEnable(float alpha) {
        boolean enable = true;
        if (alpha == 0.0f) {
            enable = false;
        }
        if (mAssistClientEnable == enable) {
            return;
        }
        mAssistClientEnable = enable;
        RemoteClientManager.setClientEnable(1, enable, OverlayProxy.getOverlayPackageName());
    }

    public void setAssistScreenScrolling(boolean isScrolling) {
        if (!isScrolling) {
            finishRunningTaskbarIconAlignmentAnimation();
        }
    }

    /**
     * Reloads the API version every time because the overlay package may have changed. The
     * callback proxy is created once and set up again with the current window; the payload format
     * depends on the version.
     */
    public final void exchangeConfig() {
        loadApiVersion(mActivity);
        logLifecycle("exchangeConfig apiVersion " + sApiVersion);
        if (isConnected() && mActivity != null) {
            try {
                if (this.mOverlayCallback == null) {
                    this.mOverlayCallback = new OverlayCallbackProxy();
                }
                this.mOverlayCallback.setup(this, mActivity.getWindowManager(), mActivity.getWindow());
                if (sApiVersion < 3) {
                    mOverlay.windowAttached(mLayoutParams, mOverlayCallback, mFlags);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("layout_params", this.mLayoutParams);
                    Configuration configuration;
                    // For the Google screen, a copy of the configuration gets the system density
                    // so the activity's own Configuration object is not changed.
                    if (OverlayUtils.selectedGoogleAssistantScreen()) {
                        configuration = new Configuration(mActivity.getResources().getConfiguration());
                        configuration.densityDpi = Resources.getSystem().getConfiguration().densityDpi;
                    } else {
                        configuration = mActivity.getResources().getConfiguration();
                    }
                    bundle.putParcelable("configuration", configuration);
                    bundle.putInt(EXTRA_CLIENT_OPTIONS, this.mFlags);
                    mOverlay.windowAttached2(bundle, this.mOverlayCallback);
                }
                // Only the Google screen gets its activity state resynced here: from version 4 the
                // whole bit mask, before that onResume or onPause chosen by the resumed bit 2.
                if (OverlayUtils.selectedGoogleAssistantScreen()) {
                    if (sApiVersion >= 4) {
                        this.mOverlay.setActivityState(this.mActivityState);
                    } else if ((this.mActivityState & 2) != 0) {
                        this.mOverlay.onResume();
                    } else {
                        this.mOverlay.onPause();
                    }
                }
            } catch (RemoteException e) {
                ExceptionLogger2.log("setLayoutParams exception, message:", e, TAG);
            }
        }
    }

    /**
     * Drives the overlay to progress 0, ends the scroll and closes it, in that order; unlike
     * endScroll it does not undo the CPU boost or jank tracing.
     */
    public void hideOverlayWhenScrolling(boolean animate) {
        LogUtils.i(TAG, "hideOverlayWhenScrolling feedRunning: " + animate);
        if (isConnected()) {
            try {
                mIsScrolling = false;
                mOverlay.onScroll(0.0f);
                mOverlay.endScroll();
                mOverlay.closeOverlay(animate ? 1 : 0);
            } catch (RemoteException e) {
                ExceptionLogger2.log("hideOverlay exception, message:", e, TAG);
            }
        }
    }

    /**
     * The flag goes to setIgnoreReconnect, so true blocks the service's automatic reconnect; the
     * service's overlay is cleared before it disconnects.
     */
    public void disconnectBySelf(boolean destory) {
        if (this.mLauncherService != null) {
            logLifecycle("disconnect");
            this.mLauncherService.setIgnoreReconnect(destory);
            this.mLauncherService.setOverlay(null);
            this.mLauncherService.disconnect();
        }
    }

    /**
     * Passing null detaches the window from the overlay unless the client is destroyed.
     */
    public final void onDetachedFromWindow() {
        if (!this.mDestroyed) {
            setLayoutParams(null);
        }
    }

    public final void onAttachedToWindow() {
        if (!this.mDestroyed && this.mActivity != null && this.mActivity.getWindow() != null) {
            setLayoutParams(this.mActivity.getWindow().getAttributes());
        }
    }

    /**
     * Compares by reference, so the same params object twice does nothing. Non-null params push
     * config; null params while connected send windowDetached and then drop mOverlay, so
     * isConnected reads false until the service supplies one again.
     */
    public final void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        if (this.mLayoutParams != layoutParams) {
            this.mLayoutParams = layoutParams;
            if (layoutParams != null) {
                exchangeConfig();
            } else if (isConnected()) {
                try {
                    if (this.mActivity != null) {
                        // isChangingConfigurations tells the overlay whether the detach is only
                        // part of an activity recreation.
                        mOverlay.windowDetached(mActivity.isChangingConfigurations());
                    }
                } catch (RemoteException e) {
                    ExceptionLogger2.log("setLayoutParams exception, message:", e, TAG);
                }
                this.mOverlay = null;
            }
        }
    }

    public final void onResume() {
        logLifecycle("onResume");
        if (this.mDestroyed) {
            return;
        }
        // The resumed bit is set even while disconnected, so the next exchangeConfig or
        // setActivityState carries it.
        this.mActivityState |= 2;
        if (isConnected() && this.mLayoutParams != null) {
            try {
                if (sApiVersion < 4) {
                    this.mOverlay.onResume();
                } else {
                    this.mOverlay.setActivityState(this.mActivityState);
                }
                // For the main thread the pid is also its tid, so this reads the UI thread's
                // priority; keep-alive starts only at -10 or lower, for example 0 returns early
                // and -10 continues.
                int priority = Process.getThreadPriority(Process.myPid());
                Log.d(TAG, "getThreadPriority " + priority);
                if (priority > -10) {
                    return;
                }
                if (!FeatureOption.getSSupportNotUnbindAssistantKeepAliveService()) {
                    startKeepAlive(false);
                }
            } catch (RemoteException e) {
                ExceptionLogger2.log("onResume exception, message:", e, TAG);
            } catch (IllegalArgumentException e2) {
                LogUtils.e(TAG, "onResume exception, message:" + e2);
            }
        } else if (!isConnected()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "LauncherClient-onResume reconnect");
            }
            connectIfNecessary(CONNECT_REASON_RECONNECT);
        }
    }

    public final void onStart() {
        logLifecycle("onStart");
        if (mDestroyed) {
            return;
        }
        // For the Google screen the started bit is pushed through setActivityState; other overlays
        // get a plain onStart, and if disconnected they connect, after 500 ms when
        // isRLMDomesticLightOS holds.
        if (OverlayUtils.selectedGoogleAssistantScreen()) {
            this.mActivityState |= 1;
            if (isConnected()) {
                if (this.mOverlay != null && this.mLayoutParams != null) {
                    try {
                        this.mOverlay.setActivityState(this.mActivityState);
                    } catch (RemoteException e) {
                        ExceptionLogger2.log("onStart exception, message: ", e, TAG);
                    }
                }
            } else {
                connectIfNecessary(CONNECT_REASON_ON_START);
            }
        } else if (isConnected()) {
            try {
                this.mOverlay.onStart();
            } catch (RemoteException e) {
                ExceptionLogger2.log("onStart exception, message:", e, TAG);
            }
        } else if (FeatureOption.isRLMDomesticLightOS()) {
            this.mActivity.getMainThreadHandler().postDelayed(() -> connectIfNecessary(CONNECT_REASON_ON_START), 500L);
        } else {
            connectIfNecessary(CONNECT_REASON_ON_START);
        }
    }

    public final void onStop() {
        logLifecycle("onStop");
        if (this.mDestroyed) {
            return;
        }
        // For the Google screen, delivery depends on mOverlay and mLayoutParams being non-null,
        // not on isConnected.
        if (OverlayUtils.selectedGoogleAssistantScreen()) {
            int activityState = this.mActivityState;
            // (-2) & activityState clears bit 1 (started) and keeps the resumed bit.
            this.mActivityState = (-2) & activityState;
            if (this.mOverlay != null && this.mLayoutParams != null) {
                try {
                    this.mOverlay.setActivityState(activityState & (-2));
                } catch (RemoteException e) {
                    ExceptionLogger2.log("onStop exception, message: ", e, TAG);
                }
            }
        } else if (isConnected()) {
            try {
                // An open scroll is driven to 0 and ended before onStop; mIsScrolling itself is
                // not cleared here.
                if (mIsScrolling) {
                    this.mOverlay.onScroll(0.0f);
                    this.mOverlay.endScroll();
                }
                this.mOverlay.onStop();
                if (!FeatureOption.getSSupportNotUnbindAssistantKeepAliveService()) {
                    stopKeepAlive();
                }
            } catch (RemoteException e) {
                ExceptionLogger2.log("onStop exception, message:", e, TAG);
            }
        }
    }

    public final void onPause() {
        logLifecycle("onPause");
        if (this.mDestroyed) {
            return;
        }
        // -3 clears bit 2 (resumed) and keeps bit 1 (started); for example, 3 & -3 gives 1.
        this.mActivityState &= -3;
        if (isConnected() && this.mLayoutParams != null) {
            try {
                if (sApiVersion < 4) {
                    this.mOverlay.onPause();
                } else {
                    this.mOverlay.setActivityState(this.mActivityState);
                }
            } catch (RemoteException e) {
                ExceptionLogger2.log("onPause exception, message:", e, TAG);
            }
        }
    }

    /**
     * Tears down in order: tell the overlay, stop keep-alive at once, mark hidden, disconnect with
     * reconnection blocked, unbind drag and shelf, then unregister everything; mActivity is nulled
     * last because unregistration needs it, and after that connectIfNecessary returns early.
     */
    public final void onDestroyed() {
        LogUtils.d(TAG, "onDestroyed");
        try {
            if (isConnected()) {
                this.mOverlay.onDestory();
            }
            OverlayKeepAliveService.stopKeepAliveImmediately(mActivity);
        } catch (RemoteException e) {
            ExceptionLogger2.log("onDestory exception, message:", e, TAG);
        }
        this.mAssistScreenShowing = false;
        this.mLastAssistantScreenHideTime = 0L;
        disconnectBySelf(true);
        if (this.mDragInterfaceManager != null) {
            this.mDragInterfaceManager.unBindDragSever();
        }
        if (this.mActivity != null) {
            ShelfService.INSTANCE.unBindShelfServices(this.mActivity);
        }
        if (this.mActivity != null) {
            // The field is nulled before the asynchronous unregister, which still receives the
            // receiver through the local variable.
            BroadcastReceiver broadcastReceiver = this.mAssistAppStatusListener;
            this.mAssistAppStatusListener = null;
            ContextExtKt.asyncUnregisterReceiver(this.mActivity, broadcastReceiver);
            ContentResolverExtKt.asyncUnregisterObserverPurely(this.mActivity.getContentResolver(), this.mAssistScreenSwitchObserver);
            this.mAssistScreenSwitchObserver = null;
            if (FeatureOption.isExpTablet()) {
                ContentResolverExtKt.asyncUnregisterObserverPurely(this.mActivity.getContentResolver(), this.mDisableShelfSlideDownObserver);
                this.mDisableShelfSlideDownObserver = null;
            }
            if (FeatureOption.isExp) {
                ContentResolverExtKt.asyncUnregisterObserverPurely(this.mActivity.getContentResolver(), this.mAssistScreenSwitchObserverExp);
                ContentResolverExtKt.asyncUnregisterObserverPurely(this.mActivity.getContentResolver(), this.mShelfSupportAssistScreenObserver);
            }
            Launcher.getLauncher(this.mActivity).removeOnDeviceProfileChangeListener(this.mProfileChangeListener);
            this.mProfileChangeListener = null;
            Launcher.getLauncher(this.mActivity).removeMultiWindowModeChangedListener(this.mMultiWindowModeChangedListener);
            this.mMultiWindowModeChangedListener = null;
            this.mActivity = null;
        }
        if (this.mOverlayCallback != null) {
            this.mOverlayCallback.destory();
            this.mOverlayCallback = null;
        }
        if (this.mScrollCallback != null) {
            this.mScrollCallback = null;
        }
        if (this.mDragCallback != null) {
            this.mDragCallback = null;
        }
    }

    /**
     * Called when the service gains or loses its overlay. Null reports the disconnected state; a
     * new overlay with known layout params gets a new callback proxy and a full exchangeConfig.
     */
    public final void setOverlay(OverlayProxy overlay) {
        this.mOverlay = overlay;
        if (overlay == null) {
            setServiceState(0);
        } else if (this.mLayoutParams != null) {
            if (this.mOverlayCallback != null) {
                this.mOverlayCallback.destory();
                this.mOverlayCallback = null;
            }
            exchangeConfig();
        }
        if (this.mOverlay != null) {
            AssistantScreenRemoteAnimUtil.INSTANCE.getAssistantScreenSupport(this.mActivity, true);
        }
    }

    public boolean getIsZeroAlphaOverlay() {
        return this.mIsZeroAlphaOverlay;
    }

    /**
     * The zero-alpha flag is set before the remote call, so it stays true if that call throws.
     */
    public void openAlphaOverlay() {
        LogUtils.i(TAG, "openAlphaOverlay");
        try {
            if (isConnected()) {
                this.mIsZeroAlphaOverlay = true;
                this.mOverlay.openAlphaOverlay();
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("openAlphaOverlay exception, message:", e, TAG);
        }
    }

    /**
     * Both flags are cleared only after the remote close succeeds.
     */
    public void closeAlphaOverlay() {
        LogUtils.i(TAG, "closeAlphaOverlay");
        try {
            if (isConnected()) {
                this.mOverlay.closeAlphaOverlay();
                this.mIsZeroAlphaOverlay = false;
                this.mIsOverlayScrolling = false;
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("closeAlphaOverlay exception, message:", e, TAG);
        }
    }

    public void onGestureSwipeUp(String reason) {
        try {
            if (isConnected()) {
                this.mOverlay.onGestureSwipeUp(reason);
                this.mIsZeroAlphaOverlay = false;
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("onGestureSwipeUp exception, message:", e, TAG);
        }
    }

    public void startKeepAlive(boolean force) {
        OverlayKeepAliveService.startKeepAlive(force);
    }

    /**
     * Returns the overlay's decision only while the screen is showing or scrolling; a disconnected
     * overlay or a remote failure gives false.
     */
    public boolean onInterceptBackEvent() {
        if (isConnected() && (this.mAssistScreenShowing || this.mIsOverlayScrolling)) {
            try {
                return this.mOverlay.onInterceptBackEvent();
            } catch (RemoteException e) {
                ExceptionLogger2.log("onInterceptBackEvent, RemoteException:message:", e, TAG);
                return false;
            }
        }
        LogUtils.w(TAG, "onInterceptBackEvent but ignore, isConnected: " + isConnected() + " ,mAssistScreenShowing: " + this.mAssistScreenShowing + " ,mIsScrolling: " + this.mIsScrolling);
        return false;
    }

    /**
     * -1 is returned both when disconnected and when the remote call fails.
     */
    public int checkoutAssistantAllowDrag(String action) {
        try {
            if (isConnected()) {
                return this.mOverlay.checkoutAssistantAllowDrag(action);
            }
            return -1;
        } catch (RemoteException e) {
            ExceptionLogger2.log("checkoutAssistantAllowDrag exception, message:", e, TAG);
            return -1;
        }
    }

    /**
     * Delay is needed only for the plain overlay with keep-alive support, when the drag server
     * binder is dead and the activity is not resumed; every other case returns false.
     */
    public boolean needDelayReconnect() {
        if (FeatureOption.getSIsShelfSupport() || OverlayUtils.selectedGoogleAssistantScreen()) {
            return false;
        }
        if (!FeatureOption.getSIsSupportOplusAssistantKeepAlive()) {
            return false;
        }
        if (this.mActivity == null) {
            return false;
        }
        return (DragOverWindowClient.INSTANCE.dragServerBinderAlive() || this.mActivity.isResumed()) ? false : true;
    }

    public void onViewAlphaChanged(float alpha) {
        // Logs only the end values 0, 1 and -1, so per-frame alpha updates stay out of the log.
        if (alpha == 0.0f || alpha == 1.0f || alpha == -1.0f) {
            AnimationLogger.log("onViewAlphaChanged progress: ", alpha, TAG);
        }
        try {
            if (isConnected()) {
                this.mOverlay.onViewAlphaChanged(alpha);
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("onViewAlphaChanged exception, message:", e, TAG);
        }
    }

    public void setScrolling(boolean isScrolling) {
        this.mIsOverlayScrolling = isScrolling;
    }

    public void setAssistantExiting(boolean exiting) {
        this.mAssistInExiting = exiting;
    }

    public void setPreloaded(boolean preloaded) {
        // Without a scroll callback, mIdPreload is not updated either; when updated, the callback
        // gets the current connected bit.
        if (this.mIdPreload != preloaded && this.mScrollCallback != null) {
            this.mIdPreload = preloaded;
            this.mScrollCallback.onServiceStateChanged((this.mServiceState & SERVICE_STATE_CONNECTED) != 0);
        }
    }

    public void setServiceState(int state) {
        DisplayDensityLogger.log(state, "setServiceState, state:", TAG);
        // A connected state (1) is refused while the switch is off, so mServiceState keeps its old
        // value.
        if (!isAssistScreenSwtichEnabled(this.mActivity, OverlayUtils.selectedGoogleAssistantScreen()) && state == 1) {
            LogUtils.w(TAG, "overlay Status attached, but AssistScreen disable!!");
            return;
        }
        if (FeatureOption.isRLMExpDevice && !FeatureOption.isSupportGoogleAssistant()) {
            if (!FeatureOption.isSupportRealmeHiAssistant() && !OverlayUtils.supportShelfAssistantScreen() && this.mActivity != null && UiConfig.isDongfeng()) {
                // Writing type 1 here also fires the exp type observer when it is registered.
                Settings.Secure.putInt(this.mActivity.getContentResolver(), "assistant_screen_type", 1);
            }
        }
        // The scroll callback hears only real changes, and only while mIdPreload is set.
        if (this.mServiceState != state) {
            this.mServiceState = state;
            if (this.mIdPreload && this.mScrollCallback != null) {
                this.mScrollCallback.onServiceStateChanged((state & SERVICE_STATE_CONNECTED) != 0);
            }
        }
    }

    /**
     * Tries to bring the overlay, drag and shelf services in line with settings; a destroyed
     * activity, null after onDestroyed, stops everything.
     */
    public void connectIfNecessary(String connectReason) {
        if (this.mActivity == null) {
            return;
        }
        boolean zIsSupportGoogleAssistant = FeatureOption.isSupportGoogleAssistant();
        // Version 1 may mean the lookup ran before the package was ready, so it is retried
        // whenever Google assistant is supported.
        if (sApiVersion == 1 && zIsSupportGoogleAssistant) {
            LogUtils.w(TAG, "google api version is too low, try get again");
            loadApiVersion(this.mActivity);
        }
        boolean zIsAssistScreenSwtichEnabled = isAssistScreenSwtichEnabled(this.mActivity, OverlayUtils.selectedGoogleAssistantScreen());
        boolean zIsInChildrenMode = ChildrenModeManager.getInstance(this.mActivity).isInChildrenMode();
        boolean z2 = !zIsInChildrenMode;
        boolean zIsConnected = isConnected();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile(TAG, LogMessageBuilder.build("connectIfNecessary, isAssisScreenEnable:", zIsAssistScreenSwtichEnabled, ", isNotInChildMode:", z2, ", isConnected:").append(zIsConnected).append(", mDestroyed:").append(this.mDestroyed).append(",reason:").append(connectReason).toString());
        }
        // only_shelf binds the shelf service outside children mode and returns either way, without
        // touching the overlay connection.
        if (CONNECT_REASON_ONLY_SHELF.equals(connectReason) && !zIsInChildrenMode) {
            ShelfService.INSTANCE.bindShelfService();
            return;
        }
        // The overlay connects only when the switch is on, children mode is off, exp-tablet
        // support holds, the client is not destroyed, the service exists and it is not already
        // connected.
        boolean z = zIsAssistScreenSwtichEnabled && !zIsInChildrenMode && supportExpTabletAssistScreen();
        if (this.mDestroyed || !z || zIsConnected || this.mLauncherService == null) {
            // Reads as (switch reason with the switch off) or childrenMode reason; for example,
            // children mode turning on with the childrenMode reason posts a disconnect that blocks
            // reconnection.
            if (TextUtils.equals(connectReason, CONNECT_REASON_SWITCH) && !zIsAssistScreenSwtichEnabled || TextUtils.equals(connectReason, CONNECT_REASON_CHILDREN_MODE)) {
                Executors.MAIN_EXECUTOR.execute(() -> disconnectBySelf(true));
            }
        } else {
            this.mLauncherService.connect(connectReason);
        }
        // Drag and shelf services are bound whenever children mode is off, even when the overlay
        // connection was skipped.
        if (!zIsInChildrenMode && FeatureOption.getSIsSupportCardGlobalDrag()) {
            DragInterfaceManager.getInstance().bindDragSever();
        }
        if (!zIsInChildrenMode && this.mActivity != null) {
            ShelfService.INSTANCE.bindShelfService();
        }
    }

    public boolean isConnected() {
        // If the service has dropped its client reference, this client registers itself again and
        // adopts the service's overlay before the null check.
        if (this.mLauncherService != null && this.mLauncherService.mClient == null) {
            this.mLauncherService.mClient = new WeakReference<>(this);
            this.mOverlay = this.mLauncherService.mOverlay;
        }
        if (this.mOverlay == null) {
            LogUtils.w(TAG, "isConnected false because mOverlay is null");
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: children mode, connection, package installed, switch, then split
     * screen; split screen blocks only when the Google screen is not selected.
     */
    public boolean isAssistScreenEnable(Context context) {
        if (ChildrenModeManager.getInstance(this.mActivity).isInChildrenMode()) {
            LogUtils.w(TAG, "isAssistScreenEnable, child mode!");
            return false;
        }
        if (!isConnected()) {
            LogUtils.w(TAG, "isAssistScreenEnable, not connected!");
            return false;
        }
        if (!FeatureOption.getSIsAssistantScreenPackageInstalled()) {
            ValueWarnLog.warn("isAssistScreenEnable, not installed! ", OverlayProxy.getOverlayPackageName(), TAG);
            return false;
        }
        boolean zSelectedGoogleAssistantScreen = OverlayUtils.selectedGoogleAssistantScreen();
        if (!isAssistScreenSwtichEnabled(context, zSelectedGoogleAssistantScreen)) {
            LogUtils.w(TAG, "isAssistScreenEnable, switch off!");
            return false;
        }
        if (!zSelectedGoogleAssistantScreen && (this.mActivity instanceof Launcher) && ((Launcher) this.mActivity).isInSplitScreenMode()) {
            LogUtils.d(TAG, "isAssistScreenEnable, split");
            return false;
        }
        return true;
    }

    public boolean isOverviewState() {
        return Launcher.getLauncher(mActivity).isInState(LauncherState.OVERVIEW);
    }

    public boolean onRecentsAnimationFinished(Bundle animData) {
        try {
            // Short-circuits, so the overlay is queried only while connected.
            return isConnected() && this.mOverlay.onRecentsAnimationFinished(animData);
        } catch (RemoteException e) {
            ExceptionLogger2.log("onRecentsAnimationFinished exception, message:", e, TAG);
            return false;
        }
    }

    public void onRecentsAnimationSurfaceSave(Bundle bundle) {
        try {
            if (isConnected()) {
                this.mOverlay.onRecentsAnimationSurfaceSave(bundle);
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("onRecentsAnimationSurfaceSave exception, message:", e, TAG);
        }
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public boolean getIsScrolling() {
        return this.mIsScrolling;
    }

    public OverlayCallbackProxy getOverlayCallback() {
        return this.mOverlayCallback;
    }

    public void setOverlayCallback(OverlayCallbackProxy callback) {
        this.mOverlayCallback = callback;
    }

    public void setDragCallback(IDragCallback callback) {
        this.mDragCallback = callback;
    }

    public DragInterfaceManager getDragInterfaceManager() {
        return this.mDragInterfaceManager;
    }

    public void reconnectIfNecessary() {
        if (this.mActivity == null) {
            LogUtils.w(TAG, "reconnectIfNecessary() mActivity is null !");
            return;
        }
        // Both branches post the same 500 ms reconnect; the check only decides whether the delay
        // line is logged.
        if (isOverviewState() || needDelayReconnect()) {
            LogUtils.d(TAG, "handleMessage: isOverviewState  or assistant stopped, delayed.");
            this.mActivity.getMainThreadHandler().postDelayed(() -> connectIfNecessary(CONNECT_REASON_RECONNECT), 500L);
        } else {
            this.mActivity.getMainThreadHandler().postDelayed(() -> connectIfNecessary(CONNECT_REASON_RECONNECT), 500L);
        }
    }

    /**
     * Stores the new flags and sends them at once through exchangeConfig.
     */
    public void setFlags(StaticInteger flags) {
        this.mFlags = flags.mData;
        exchangeConfig();
    }

    /**
     * Scene 2 is added or removed and the hide time stamped only on a real change while an
     * activity is attached; overlayClosing is cleared on every false call, even when the screen
     * was already hidden.
     */
    public void setAssistScreenShowing(boolean showing) {
        if (showing != this.mAssistScreenShowing) {
            if (this.mActivity != null) {
                if (showing) {
                    CommonSettingsValueProxy.addLauncherOverlayScene(this.mActivity, 2);
                } else {
                    CommonSettingsValueProxy.removeLauncherOverlayScene(this.mActivity, 2);
                    this.mLastAssistantScreenHideTime = SystemClock.elapsedRealtime();
                }
            }
            this.mAssistScreenShowing = showing;
        }
        if (!showing) {
            this.overlayClosing.set(false);
        }
    }

    public void onRecentsAnimationStart() {
        try {
            if (isConnected()) {
                this.mOverlay.onRecentsAnimationStart();
            }
        } catch (RemoteException e) {
            ExceptionLogger2.log("onRecentsAnimationStart exception, message:", e, TAG);
        }
    }

    /**
     * false is returned when disconnected or when the remote call fails.
     */
    public boolean onShellRecentsTransitionFinished(Bundle extraParams) {
        try {
            if (isConnected()) {
                return this.mOverlay.onShellRecentsTransitionFinished(extraParams);
            }
            return false;
        } catch (RemoteException e) {
            ExceptionLogger2.log("onShellRecentsTransitionFinished exception, message:", e, TAG);
            return false;
        }
    }
}
