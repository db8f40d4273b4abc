/*
 * Asks the user, while the device is unfolded, whether an app running in a compact window should
 * switch to fullscreen, and carries out that switch or its reversal. A request from
 * showSwitchFullscreenDialog either applies a stored per-user choice or shows an overlay dialog;
 * accepting rewrites the app's compact-window row through a content provider, notifies that
 * provider, restarts the process and relaunches the app after a short delay. When the stored
 * custom ratio allows it, a notification follows with actions to restore compact mode or open a
 * settings screen. The notification actions come back through a broadcast receiver. An app-switch
 * observer watches the relaunched app and cancels the notification once the app leaves it. Folding
 * the device, a user switch and recents events adjust the shared dialog, notification and waiting
 * state.
 */
package com.oplus.compatui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UserSwitchObserver;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.android.wm.shell.R;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.dialog.COUISecurityAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.compatmode.OplusCompatModeManager;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OplusFullscreenSwitchController implements DisplayConfigurationObserver.OnDisplayConfigChangeListener {
    private static final String COMPAT_SWITCH_CHANNEL_ID = "com.android.wm.shell";
    /**
     * Both notification actions use these action strings, and the receiver is registered
     * non-exported, so only PendingIntents built by this class reach it.
     */
    private static final String COMPAT_SWITCH_RESTORE_ACTION = "com.android.wm.shell.compat_switch_restore_action";
    private static final String COMPAT_SWITCH_SETTINGS_ACTION = "com.android.wm.shell.compat_switch_settings_action";
    /**
     * Set as the identifier on the relaunch intent in restartProcess.
     */
    private static final String NOTIFICATION_RESTART_IDENTIFIER = "compat_fullscreen_switch_restart_identifier";
    private static final String NOTIFICATION_TARGET_ID = "foldable_display_switch_notification_target_id";
    private static final String NOTIFICATION_TARGET_LABEL = "foldable_display_switch_notification_target_label";
    private static final String NOTIFICATION_TARGET_PKG = "foldable_display_switch_notification_target_pkg";
    private static final String NOTIFICATION_USER_ID = "foldable_display_switch_notification_user_id";
    /**
     * Stored per user through OplusSharedPrefHelper; once true, showSwitchFullscreenDialog skips
     * the dialog and switches straight away.
     */
    private static final String SP_KEY_SWITCH_TO_FULLSCREEN = "compact_window_switch_to_fullscreen";
    private static final String TAG = "OplusFSC";
    /**
     * Equal to the literal 300 ms delay that restartProcess waits before relaunching the app.
     */
    private static final long sDelayTime = 300;
    /**
     * first holds the package relaunched with a notification pending; second is true until that
     * app is seen entering with windowMode 1, after which leaving the app cancels its
     * notification.
     */
    private Pair mAppWaitForFull = new Pair();
    private Context mContext;
    private AlertDialog mFullScreenDialog;
    private String mFullScreenDialogPackageName;
    /**
     * Written by the settings observer's handler thread and read inside main-thread runnables, so
     * it is volatile.
     */
    private volatile int mFoldingMode;
    private Handler mHandler;
    /**
     * Maps "package_userId" keys to the notification id last posted for them; when it becomes
     * empty, the receiver and app-switch observer are torn down.
     */
    private final HashMap<String, Integer> mNotificationIdMap = new HashMap<>();
    /**
     * Guards registerReceiver and unregisterReceiver so that the receiver is registered at most
     * once.
     */
    private boolean mReceiverRegistered = false;
    private boolean mAppSwitchObserveRegistered = false;
    /**
     * Incremented before each notification, so every post gets a new id, which also serves as the
     * PendingIntent request code.
     */
    private int mNotificationId = 1;
    private int mUserId;
    /**
     * Context for the exsystemservice package under the current user; null until a user switch to
     * a non-zero user, and getExSystemServiceContext then falls back to mContext.
     */
    private Context mExSystemServiceContext = null;
    /**
     * Tracks the foreground user so that later notification keys, preferences and provider queries
     * use the new id.
     */
    private UserSwitchObserver mUserObserver = new UserSwitchObserver() {

        public void onUserSwitchComplete(int newUserId) throws RemoteException {
            super.onUserSwitchComplete(newUserId);
            Slog.d(OplusFullscreenSwitchController.TAG, "onUserSwitchComplete:" + newUserId);
            OplusFullscreenSwitchController.this.mUserId = newUserId;
            // For user 0 the controller's own context is used; for any other user a package
            // context is created for that user, and a failed creation leaves the previous value in
            // place.
            if (newUserId > 0) {
                OplusFullscreenSwitchController.this.createExSystemServiceContext(newUserId);
            } else {
                OplusFullscreenSwitchController.this.mExSystemServiceContext = OplusFullscreenSwitchController.this.mContext;
            }
        }
    };
    /**
     * Handles the two notification actions; each first cancels the notification named by the
     * NOTIFICATION_TARGET_ID extra, which may unregister this receiver once no notifications
     * remain.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            OplusFullscreenSwitchController.this.logD("onReceive action " + intent.getAction());
            if (OplusFullscreenSwitchController.COMPAT_SWITCH_RESTORE_ACTION.equals(intent.getAction())) {
                String targetId = intent.getStringExtra(OplusFullscreenSwitchController.NOTIFICATION_TARGET_ID);
                if (!TextUtils.isEmpty(targetId)) {
                    OplusFullscreenSwitchController.this.cancelSwitchFullscreenNotification(targetId, context);
                    // The id has the form package_userId, e.g. "com.example.app_0" splits into two
                    // parts and restores "com.example.app"; any id that yields a different part
                    // count is cancelled but nothing is restored.
                    String[] infos = targetId.split("_");
                    if (infos != null && infos.length == 2) {
                        OplusFullscreenSwitchController.this.restoreCompatFromFullscreen(infos[0]);
                        OplusCompatDcsUtils.reportCompatibleDcs(OplusFullscreenSwitchController.this.mContext, infos[0], "0");
                    }
                }
            } else if (OplusFullscreenSwitchController.COMPAT_SWITCH_SETTINGS_ACTION.equals(intent.getAction())) {
                // The user id extra is read only for logging; the settings activity is started for
                // UserHandle.CURRENT.
                String targetPkg = intent.getStringExtra(OplusFullscreenSwitchController.NOTIFICATION_TARGET_PKG);
                int userId = intent.getIntExtra(OplusFullscreenSwitchController.NOTIFICATION_USER_ID, -1);
                String targetId2 = intent.getStringExtra(OplusFullscreenSwitchController.NOTIFICATION_TARGET_ID);
                OplusFullscreenSwitchController.this.logD("COMPAT_SWITCH_SETTINGS_ACTION " + targetPkg + " userId " + userId + " identifier " + targetId2);
                OplusFullscreenSwitchController.this.cancelSwitchFullscreenNotification(targetId2, context);
                if (targetPkg != null) {
                    OplusFullscreenSwitchController.this.startCompatibleActivityInSettings(targetPkg);
                    OplusCompatDcsUtils.reportCompatibleDcs(OplusFullscreenSwitchController.this.mContext, targetPkg, "1");
                }
            }
        }
    };
    /**
     * Rebuilds the dialog for the same package so that createAndShowFullscreenDialog picks the
     * theme again; it does nothing when no dialog is showing.
     */
    private Runnable mReShowDialogRunnable = new Runnable() {

        public void run() {
            if (OplusFullscreenSwitchController.this.mFullScreenDialog != null && !TextUtils.isEmpty(OplusFullscreenSwitchController.this.mFullScreenDialogPackageName)) {
                String pkg = OplusFullscreenSwitchController.this.mFullScreenDialogPackageName;
                OplusFullscreenSwitchController.this.logD("reShowSwitchFullscreenDialog " + pkg);
                OplusFullscreenSwitchController.this.dismissFullscreenDialogOnly();
                OplusFullscreenSwitchController.this.createAndShowFullscreenDialog(pkg);
            }
        }
    };
    /**
     * Only onAppEnter and onAppExit change state; the activity callbacks only log.
     */
    private OplusAppSwitchManager.OnAppSwitchObserver mAppSwitchObserver = new OplusAppSwitchManager.OnAppSwitchObserver() {

        public void onActivityEnter(OplusAppEnterInfo info) {
            OplusFullscreenSwitchController.this.logD("onActivityEnter fullscreen " + info);
        }

        public void onActivityExit(OplusAppExitInfo info) {
            OplusFullscreenSwitchController.this.logD("onActivityExit fullscreen " + info);
        }

        public void onAppEnter(OplusAppEnterInfo info) {
            OplusFullscreenSwitchController.this.logD("onAppEnter " + info + " wait " + OplusFullscreenSwitchController.this.mAppWaitForFull);
            // Entering with windowMode 1 while waiting marks the relaunch as seen; from then on,
            // an enter with any other mode, or an exit of that package, cancels its notification.
            if (info.windowMode == 1) {
                if (info.targetName.equals(OplusFullscreenSwitchController.this.mAppWaitForFull.first) && OplusFullscreenSwitchController.this.mAppWaitForFull.second) {
                    OplusFullscreenSwitchController.this.mAppWaitForFull.second = false;
                }
            } else if (info.targetName.equals(OplusFullscreenSwitchController.this.mAppWaitForFull.first) && !OplusFullscreenSwitchController.this.mAppWaitForFull.second) {
                // Reached only when the package matches and the relaunch has already been seen.
                OplusFullscreenSwitchController.this.cancelSwitchFullscreenNotification(OplusFullscreenSwitchController.this.mAppWaitForFull.first);
            }
        }

        public void onAppExit(OplusAppExitInfo info) {
            OplusFullscreenSwitchController.this.logD("onAppExit " + info);
            if (info.targetName.equals(OplusFullscreenSwitchController.this.mAppWaitForFull.first) && !OplusFullscreenSwitchController.this.mAppWaitForFull.second) {
                OplusFullscreenSwitchController.this.cancelSwitchFullscreenNotification(OplusFullscreenSwitchController.this.mAppWaitForFull.first);
            }
        }
    };

    /**
     * Must be constructed on a thread with a Looper, because new Handler() binds to the calling
     * thread and the folding observer delivers its callbacks there.
     */
    public OplusFullscreenSwitchController(Context context) {
        this.mContext = context;
        this.mUserId = ActivityManager.getCurrentUser();
        this.mHandler = new Handler();
        // Reads the initial folding state before any dialog or notification request can check
        // isFolded.
        initAndRegisterFoldingModeChangeObserver();
        registerUserSwitch();
    }

    /**
     * Registration happens once; while registered, a call for another package keeps the existing
     * config for the first package.
     */
    public void registerAppSwitchObserver(String pkg) {
        if (!this.mAppSwitchObserveRegistered) {
            ArrayList<String> apps = new ArrayList<>();
            apps.add(pkg);
            OplusAppSwitchConfig config = new OplusAppSwitchConfig();
            config.addAppConfig(2, apps);
            // Unregisters first so that the observer is never attached twice with different
            // configs.
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(getExSystemServiceContext(), this.mAppSwitchObserver);
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(getExSystemServiceContext(), this.mAppSwitchObserver, config);
            this.mAppSwitchObserveRegistered = true;
            logD("registerAppSwitchObserver " + pkg);
        }
    }

    public void unregisterAppSwitchObserver() {
        if (this.mAppSwitchObserveRegistered) {
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(getExSystemServiceContext(), this.mAppSwitchObserver);
            this.mAppSwitchObserveRegistered = false;
            logD("unregisterAppSwitchObserver ");
        }
    }

    /**
     * LogUtil decides whether the TAG is passed; logV below follows the same rule.
     */
    private void logD(String msg) {
        if (LogUtil.getTagWithClassName()) {
            LogUtil.logD(TAG, msg);
        } else {
            LogUtil.logD(msg);
        }
    }

    private void logV(String msg) {
        if (LogUtil.getTagWithClassName()) {
            LogUtil.logV(TAG, msg);
        } else {
            LogUtil.logV(msg);
        }
    }

    /**
     * Removing any pending runnable before posting collapses a burst of UI mode changes into a
     * single re-show.
     */
    private void reShowSwitchFullscreenDialogIfNeeded() {
        if (this.mContext.getMainThreadHandler().hasCallbacks(this.mReShowDialogRunnable)) {
            this.mContext.getMainThreadHandler().removeCallbacks(this.mReShowDialogRunnable);
        }
        this.mContext.getMainThreadHandler().post(this.mReShowDialogRunnable);
    }

    /**
     * All work runs on the main thread, so dialog fields are read and written there.
     */
    public void showSwitchFullscreenDialog(final String targetPackage) {
        this.mContext.getMainThreadHandler().post(new Runnable() {

            public void run() {
                // Nothing is shown while folded or for an empty package.
                if (!OplusFullscreenSwitchController.this.isFolded() && !TextUtils.isEmpty(targetPackage)) {
                    // Repeated requests for the package already on screen are ignored, so the
                    // user's open dialog is not recreated.
                    if (OplusFullscreenSwitchController.this.mFullScreenDialog != null && targetPackage.equals(OplusFullscreenSwitchController.this.mFullScreenDialogPackageName)) {
                        OplusFullscreenSwitchController.this.logD("showSwitchFullscreenDialog already exist!");
                        return;
                    }
                    OplusFullscreenSwitchController.this.dismissFullscreenDialog();
                    // A stored true choice bypasses the dialog; dismissFullscreenDialog has
                    // already removed any other package's dialog.
                    if (OplusSharedPrefHelper.getBoolean(OplusFullscreenSwitchController.this.mContext, OplusFullscreenSwitchController.SP_KEY_SWITCH_TO_FULLSCREEN, OplusFullscreenSwitchController.this.mUserId, false)) {
                        OplusFullscreenSwitchController.this.switchCompatToFullscreen(targetPackage);
                        return;
                    }
                    OplusFullscreenSwitchController.this.createAndShowFullscreenDialog(targetPackage);
                    // The display listener is added only while a dialog is shown, so UI mode
                    // changes re-show it; dismissFullscreenDialog removes it again.
                    DisplayConfigurationObserver.getInstance().addListener(OplusFullscreenSwitchController.this);
                }
            }
        });
    }

    /**
     * Also stops UI mode callbacks; use dismissFullscreenDialogOnly when the dialog is about to be
     * recreated and the listener must stay.
     */
    public void dismissFullscreenDialog() {
        dismissFullscreenDialogOnly();
        DisplayConfigurationObserver.getInstance().removeListener(this);
    }

    /**
     * Clears the fields before calling dismiss, so when the dismiss listener runs, its identity
     * check fails and it does not touch a replacement dialog.
     */
    private void dismissFullscreenDialogOnly() {
        if (this.mFullScreenDialog != null) {
            logD("dismissFullscreenDialogOnly " + this.mFullScreenDialogPackageName);
            this.mFullScreenDialogPackageName = null;
            this.mFullScreenDialog.dismiss();
            this.mFullScreenDialog = null;
        }
    }

    /**
     * Called from the dismiss listener for the current dialog; it clears state and the display
     * listener without calling dismiss again.
     */
    private void dismissFullscreenDialogIfNeed() {
        if (this.mFullScreenDialog != null) {
            logD("dismissFullscreenDialogIfNeed " + this.mFullScreenDialogPackageName);
            this.mFullScreenDialogPackageName = null;
            this.mFullScreenDialog = null;
            DisplayConfigurationObserver.getInstance().removeListener(this);
        }
    }

    /**
     * Lets recents and layout callbacks from any thread dismiss the dialog on the main thread.
     */
    private void postDismissFullscreenDialogToMainThread() {
        this.mContext.getMainThreadHandler().post(new Runnable() {

            public void run() {
                OplusFullscreenSwitchController.this.dismissFullscreenDialog();
            }
        });
    }

    private void registerReceiver(Context context) {
        if (!this.mReceiverRegistered && context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(COMPAT_SWITCH_RESTORE_ACTION);
            intentFilter.addAction(COMPAT_SWITCH_SETTINGS_ACTION);
            // Registered on the supplied context, non-exported, so only this app's PendingIntents
            // are delivered.
            context.registerReceiver(this.mNotificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            logD("registerReceiver");
            this.mReceiverRegistered = true;
        }
    }

    /**
     * The flag is cleared before unregistering, so a failing unregister (logged as
     * IllegalArgumentException) still leaves the flag false.
     */
    private void unregisterReceiver(Context context) {
        try {
            if (this.mReceiverRegistered) {
                logD("unregisterReceiver");
                this.mReceiverRegistered = false;
                context.unregisterReceiver(this.mNotificationReceiver);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "unregisterReceiver", ex);
        }
    }

    /**
     * A RemoteException is only logged, and the controller then keeps the user id read in the
     * constructor.
     */
    private void registerUserSwitch() {
        try {
            ActivityManager.getService().registerUserSwitchObserver(this.mUserObserver, TAG);
        } catch (RemoteException e) {
            Slog.e(TAG, "registerUserSwitchObserver error", e);
        }
    }

    private void createExSystemServiceContext(int userId) {
        try {
            this.mExSystemServiceContext = this.mContext.createPackageContextAsUser("com.oplus.exsystemservice", 4, UserHandle.of(userId));
        } catch (PackageManager.NameNotFoundException e) {
            Slog.e(TAG, "createExSystemServiceContext error", e);
        }
    }

    /**
     * Falls back to mContext whenever no exsystemservice context exists.
     */
    private Context getExSystemServiceContext() {
        Context context = this.mExSystemServiceContext;
        return context == null ? this.mContext : context;
    }

    /**
     * Only folding mode 0 counts as folded; the default -1, used when the setting is missing,
     * counts as unfolded.
     */
    private boolean isFolded() {
        return this.mFoldingMode == 0;
    }

    /**
     * Masks uiMode with 48 and compares the result with 32.
     */
    public static boolean isNightMode(Context context) {
        return 32 == (context.getResources().getConfiguration().uiMode & 48);
    }

    /**
     * The dialog is shown as an application overlay window, so it does not need an activity.
     */
    private int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Unlike the single-package cancel, this uses cancel rather than cancelAsUser and empties the
     * whole map before tearing down the receiver and observer; mAppWaitForFull is not reset here.
     */
    public void clearSwitchFullscreenNotification() {
        NotificationManager notificationManager = (NotificationManager) this.mContext.getSystemService("notification");
        if (notificationManager == null) {
            Log.w(TAG, "system server not ready");
            return;
        }
        Iterator<Map.Entry<String, Integer>> it = this.mNotificationIdMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> item = it.next();
            logD("clearSwitchFullscreenNotification " + item.getKey() + " - " + item.getValue());
            notificationManager.cancel(item.getValue().intValue());
        }
        this.mNotificationIdMap.clear();
        unregisterReceiver(this.mContext);
        unregisterAppSwitchObserver();
    }

    /**
     * Builds the key from the current mUserId, e.g. "com.example.app" with user 10 gives
     * "com.example.app_10".
     */
    public void cancelSwitchFullscreenNotification(String targetPkg) {
        cancelSwitchFullscreenNotification(targetPkg + "_" + this.mUserId, this.mContext);
    }

    /**
     * Bundle.getInt returns 0 when the user id key is missing, so the key then ends in "_0".
     */
    public void cancelSwitchFullscreenNotification(String targetPkg, Bundle data, Context context) {
        cancelSwitchFullscreenNotification(targetPkg + "_" + data.getInt(NOTIFICATION_USER_ID), context);
    }

    /**
     * Unknown keys are ignored; the id is taken from the map and cancelled for UserHandle.CURRENT.
     */
    private void cancelSwitchFullscreenNotification(String targetPkgId, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager == null) {
            Log.w(TAG, "system server not ready");
            return;
        }
        if (this.mNotificationIdMap.containsKey(targetPkgId)) {
            logD("cancelSwitchFullscreenNotification " + targetPkgId + " " + this.mNotificationIdMap.get(targetPkgId));
            notificationManager.cancelAsUser(null, this.mNotificationIdMap.get(targetPkgId).intValue(), UserHandle.CURRENT);
            this.mNotificationIdMap.remove(targetPkgId);
            // Removing the last tracked notification also drops the receiver, the app-switch
            // observer and the waiting pair.
            if (this.mNotificationIdMap.isEmpty()) {
                unregisterReceiver(context);
                unregisterAppSwitchObserver();
                this.mAppWaitForFull.reset();
            }
        }
    }

    /**
     * which -1 switches to fullscreen and which -2 only closes the dialog; when the box is
     * checked, each stores its choice for the user, and any other value does nothing.
     */
    private void handleDialogButtonResult(String targetPkg, int which, boolean checkedState) {
        if (which != -2) {
            if (which == -1) {
                if (checkedState) {
                    OplusSharedPrefHelper.putBoolean(this.mContext, SP_KEY_SWITCH_TO_FULLSCREEN, this.mUserId, true);
                }
                dismissFullscreenDialog();
                switchCompatToFullscreen(targetPkg);
            }
        } else {
            if (checkedState) {
                OplusSharedPrefHelper.putBoolean(this.mContext, SP_KEY_SWITCH_TO_FULLSCREEN, this.mUserId, false);
            }
            dismissFullscreenDialog();
        }
    }

    /**
     * Opens the settings screen for the package on the current user; any failure, including a
     * missing activity, is caught and logged.
     */
    private void startCompatibleActivityInSettings(String targetPkg) {
        try {
            Intent intent = new Intent();
            intent.addFlags(268468224);
            intent.setPackage("com.android.settings");
            intent.setAction("oplus.intent.action.settings.COMPATIBLE_SETTINGS");
            Bundle bundle = new Bundle();
            bundle.putString("launch_extra_pkg_key", targetPkg);
            intent.putExtras(bundle);
            this.mContext.startActivityAsUser(intent, UserHandle.CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "Start compact settings activity error", e);
        }
    }

    /**
     * Does nothing when no installed compact-window row exists for the package.
     */
    private void switchCompatToFullscreen(String targetPkg) {
        CompactWindowEntity compactEntity = queryCurrentCompactConfiguration(targetPkg);
        if (compactEntity == null) {
            Log.e(TAG, "switchFull compactEntity is null");
            return;
        }
        compactEntity.getStatus();
        try {
            String config = compactEntity.getConfig();
            String customconfig = compactEntity.getCustomConfig();
            ContentValues values = new ContentValues();
            // data_sources is set to 12 on every update, even when config is empty and status and
            // config are left unchanged.
            values.put("data_sources", Integer.valueOf(12));
            boolean permanent = true;
            // prev_ratio keeps the mode derived from the old compact_ratio, so
            // restoreCompatFromFullscreen can rebuild the ratio later when no custom config
            // exists.
            if (!TextUtils.isEmpty(config)) {
                JSONObject json = new JSONObject(config);
                json.put("prev_ratio", FantasyWindowDBConstants.translateRatioToMode(json.optString("compact_ratio", "")));
                values.put("status", 0);
                values.put("config", json.toString());
            }
            // The notification is sent only when the custom config is empty or its compact_ratio
            // is exactly "1.33" or "1.78"; e.g. "1.5" or the default "-1" clear permanent.
            if (!TextUtils.isEmpty(customconfig)) {
                String ratio = new JSONObject(customconfig).optString("compact_ratio", "-1");
                if (!ratio.equals("1.33") && !ratio.equals("1.78")) {
                    permanent = false;
                }
            }
            // Matches rows by package name and the "compactwindow" function; the number of updated
            // rows decides what follows.
            int result = getExSystemServiceContext().getContentResolver().update(FantasyWindowDBConstants.CLIENT_URI, values, "package_name=? AND use_function=?", new String[]{targetPkg, "compactwindow"});
            if (result <= 0) {
                permanent = false;
            }
            logD("switchFull update db " + targetPkg + " value " + values.toString() + " result " + result + " sendNotification " + permanent);
            // Only a successful update notifies the provider and restarts the app; malformed JSON
            // or a database error is caught and logged with no restart.
            if (result > 0) {
                notifyFWConfigChanged(targetPkg);
                restartProcess(targetPkg, permanent);
            }
        } catch (JSONException | SQLiteException e) {
            Log.e(TAG, "switchFull update config error " + targetPkg + " error info ", e);
        }
    }

    /**
     * The mirror of switchCompatToFullscreen, used by the notification's restore action.
     */
    private void restoreCompatFromFullscreen(String targetPkg) {
        CompactWindowEntity compactEntity = queryCurrentCompactConfiguration(targetPkg);
        if (compactEntity == null) {
            Log.e(TAG, "restoreFull compactEntity is null");
            return;
        }
        int status = compactEntity.getStatus();
        String config = compactEntity.getConfig();
        String customconfig = compactEntity.getCustomConfig();
        ContentValues values = new ContentValues();
        values.put("data_sources", Integer.valueOf(12));
        try {
            // Acts only on rows that are in fullscreen (status 0) and have a config; otherwise
            // nothing is written or restarted.
            if (!TextUtils.isEmpty(config) && status == 0) {
                JSONObject json = new JSONObject(config);
                // A custom config wins; its compact_ratio, or "-1" when absent, becomes the
                // restored ratio.
                if (!TextUtils.isEmpty(customconfig)) {
                    json.put("compact_ratio", new JSONObject(customconfig).optString("compact_ratio", "-1"));
                } else {
                    // Without a custom config, the saved prev_ratio mode (default 2) is converted
                    // back into a ratio.
                    json.put("compact_ratio", FantasyWindowDBConstants.translateModeToRatio(json.optInt("prev_ratio", 2)));
                }
                // prev_ratio is reset to 1 and status set to 1, reversing the fullscreen switch.
                json.put("prev_ratio", 1);
                String configTarget = json.toString();
                values.put("status", 1);
                values.put("config", configTarget);
                int result = getExSystemServiceContext().getContentResolver().update(FantasyWindowDBConstants.CLIENT_URI, values, "package_name=? AND use_function=?", new String[]{targetPkg, "compactwindow"});
                logD("restoreFull update db " + targetPkg + " value " + values.toString() + " result " + result);
                // A restore never sends a new notification, so false is passed.
                if (result > 0) {
                    notifyFWConfigChanged(targetPkg);
                    restartProcess(targetPkg, false);
                }
            }
        } catch (JSONException | SQLiteException e) {
            Log.e(TAG, "restoreFull update config error " + targetPkg + " error info ", e);
        }
    }

    /**
     * Ignored while folded or for an empty package; the key is package_userId for the current
     * user.
     */
    public void sendSwitchFullscreenNotification(String targetPkg) {
        if (!TextUtils.isEmpty(targetPkg) && !isFolded()) {
            int userId = this.mUserId;
            String targetPkgId = targetPkg + "_" + userId;
            logD("sendNotification pkgName:" + targetPkg + " userId " + userId);
            NotificationManager notificationManager = (NotificationManager) this.mContext.getSystemService("notification");
            if (notificationManager == null) {
                Log.i(TAG, "system server not ready");
                return;
            }
            // The new id serves as both the notification id and the request code of the two
            // PendingIntents, which differ by action and so stay distinct.
            this.mNotificationId++;
            String title = this.mContext.getString(R.string.full_screen_ex_title);
            NotificationChannel channel = new NotificationChannel(COMPAT_SWITCH_CHANNEL_ID, title, 4);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this.mContext, COMPAT_SWITCH_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_foldable_switch_noti);
            builder.setAutoCancel(false);
            builder.setContentTitle(this.mContext.getString(R.string.full_screen_ex_content_title));
            builder.setContentText(this.mContext.getString(R.string.full_screen_ex_content_text));
            builder.setShowWhen(true);
            builder.setWhen(System.currentTimeMillis());
            Notification.BigTextStyle textStyle = new Notification.BigTextStyle(builder);
            textStyle.bigText(this.mContext.getString(R.string.full_screen_ex_content_text));
            builder.setStyle(textStyle);
            Intent restoreIntent = new Intent(COMPAT_SWITCH_RESTORE_ACTION);
            Intent settingsIntent = new Intent(COMPAT_SWITCH_SETTINGS_ACTION);
            restoreIntent.putExtra(NOTIFICATION_TARGET_ID, targetPkgId);
            settingsIntent.putExtra(NOTIFICATION_TARGET_PKG, targetPkg);
            settingsIntent.putExtra(NOTIFICATION_TARGET_ID, targetPkgId);
            // Each action carries the package_userId key, so the receiver can cancel the matching
            // notification.
            PendingIntent restorePendingIntent = PendingIntent.getBroadcast(this.mContext, this.mNotificationId, restoreIntent, 67108864);
            PendingIntent settingPendingIntent = PendingIntent.getBroadcast(this.mContext, this.mNotificationId, settingsIntent, 67108864);
            builder.addAction(new Notification.Action(android.R.drawable.sym_def_app_icon, this.mContext.getString(R.string.full_screen_ex_restore), restorePendingIntent));
            builder.addAction(new Notification.Action(android.R.drawable.sym_def_app_icon, this.mContext.getString(R.string.full_screen_ex_settings), settingPendingIntent));
            // The title replaces the shown app name only when this package holds the
            // substitute-name permission; otherwise that step is skipped and logged.
            boolean needReplaceAppName = this.mContext.getPackageManager().checkPermission("android.permission.SUBSTITUTE_NOTIFICATION_APP_NAME", this.mContext.getPackageName()) == 0;
            builder.setContentIntent(settingPendingIntent);
            Notification notification = builder.build();
            if (needReplaceAppName) {
                notification.extras.putString("android.substName", title);
            } else {
                logD("not have the permisson: android.permission.SUBSTITUTE_NOTIFICATION_APP_NAME");
            }
            // Set on every notification, alongside the high channel importance, so that it is
            // asked to appear as a heads-up.
            notification.extras.putBoolean("force_heads_up", true);
            // A second post for the same key overwrites the stored id with the new one.
            this.mNotificationIdMap.put(targetPkgId, Integer.valueOf(this.mNotificationId));
            notificationManager.notifyAsUser(null, this.mNotificationId, notification, UserHandle.CURRENT);
            // The receiver is registered after posting, and registerReceiver makes repeat calls
            // no-ops.
            registerReceiver(this.mContext);
        }
    }

    /**
     * needSendNotification decides whether the relaunch is watched and followed by a restore
     * notification.
     */
    private void restartProcess(final String targetPkg, final boolean needSendNotification) {
        // Any earlier notification for this package and user is cancelled before the restart.
        cancelSwitchFullscreenNotification(targetPkg + "_" + this.mUserId, this.mContext);
        try {
            logD("restartProcess " + targetPkg + " sendNotification " + needSendNotification);
            OplusCompatModeManager.getInstance().restartProcessAsUser(targetPkg, this.mUserId);
            // Waits 300 ms on the main thread after the restart request before launching the app
            // again.
            this.mContext.getMainThreadHandler().postDelayed(new Runnable() {

                public void run() {
                    // Without a launch intent, the app is not restarted in the foreground and no
                    // notification is sent.
                    Intent activity = OplusFullscreenSwitchController.this.getExSystemServiceContext().getPackageManager().getLaunchIntentForPackage(targetPkg);
                    if (activity != null) {
                        // The waiting pair and the observer are set before the activity starts, so
                        // its first enter event is caught.
                        if (needSendNotification) {
                            OplusFullscreenSwitchController.this.mAppWaitForFull.first = targetPkg;
                            OplusFullscreenSwitchController.this.mAppWaitForFull.second = true;
                            OplusFullscreenSwitchController.this.registerAppSwitchObserver(targetPkg);
                        }
                        activity.addFlags(268435456);
                        activity.setIdentifier(OplusFullscreenSwitchController.NOTIFICATION_RESTART_IDENTIFIER);
                        OplusFullscreenSwitchController.this.mContext.startActivityAsUser(activity, UserHandle.CURRENT);
                        if (needSendNotification) {
                            OplusFullscreenSwitchController.this.sendSwitchFullscreenNotification(targetPkg);
                        }
                    }
                }
            }, 300);
        } catch (Exception e) {
            Log.e(TAG, "Restart current package " + targetPkg, e);
        }
    }

    private void createAndShowFullscreenDialog(String targetPkg) {
        // The dark or light theme is chosen when the dialog is built, which is why a UI mode
        // change rebuilds the dialog.
        int style = isNightMode(this.mContext) ? com.support.appcompat.R.style.Theme_COUI_Main_Dark : com.support.appcompat.R.style.Theme_COUI_Main;
        Context context = COUIAlertDialogBuilder.wrapColorContext(this.mContext, style, com.support.dialog.R.style.COUIAlertDialog_Security);
        COUIThemeOverlay.d().a(context);
        COUISecurityAlertDialogBuilder builder = new COUISecurityAlertDialogBuilder(context);
        builder.c();
        builder.b();
        builder.f(R.string.switch_fullscreen_action_yes);
        builder.d(R.string.switch_fullscreen_action_no);
        // The button callback routes every choice to handleDialogButtonResult with this dialog's
        // package.
        builder.e((which, checkedState) -> handleDialogButtonResult(targetPkg, which, checkedState));
        builder.setWindowType(getWindowType()).setTitle(R.string.switch_fullscreen_content);
        this.mFullScreenDialog = builder.show();
        Window dialogWindow = this.mFullScreenDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.setTitle("SwitchToFullScreen_WMShell");
        lp.privateFlags = 16;
        dialogWindow.setAttributes(lp);
        // Touching outside cannot close it, so it closes only through a button,
        // dismissFullscreenDialog or a fold.
        this.mFullScreenDialog.setCanceledOnTouchOutside(false);
        this.mFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a late dismiss callback from an old dialog from
                // clearing state that belongs to a newer one.
                if (dialog == OplusFullscreenSwitchController.this.mFullScreenDialog) {
                    OplusFullscreenSwitchController.this.dismissFullscreenDialogIfNeed();
                }
            }
        });
        // The package is recorded only after the dialog is shown; the re-show runnable and
        // onRemoveLayout read this field.
        this.mFullScreenDialogPackageName = targetPkg;
        logD("showSwitchFullscreenDialog " + targetPkg);
    }

    /**
     * Resolves a launch activity for the current user, trying an INFO category activity first and
     * then a LAUNCHER one; it returns null when neither resolves.
     */
    private Intent getLaunchIntentForPackage(String pkgName) {
        List<ResolveInfo> resolved;
        Intent intentToResolve = new Intent("android.intent.action.MAIN");
        intentToResolve.addCategory("android.intent.category.INFO");
        intentToResolve.setPackage(pkgName);
        List<ResolveInfo> ris = getExSystemServiceContext().getPackageManager().queryIntentActivitiesAsUser(intentToResolve, 0, this.mUserId);
        // The same intent is reused, with its category swapped, for the second query.
        if (ris == null || ris.size() <= 0) {
            intentToResolve.removeCategory("android.intent.category.INFO");
            intentToResolve.addCategory("android.intent.category.LAUNCHER");
            intentToResolve.setPackage(pkgName);
            resolved = getExSystemServiceContext().getPackageManager().queryIntentActivitiesAsUser(intentToResolve, 0, this.mUserId);
        } else {
            resolved = ris;
        }
        if (resolved == null || resolved.size() <= 0) {
            return null;
        }
        // The first resolved activity is used, and the copy keeps the category that matched.
        Intent intent = new Intent(intentToResolve);
        intent.setFlags(268435456);
        intent.setClassName(resolved.get(0).activityInfo.packageName, resolved.get(0).activityInfo.name);
        logD("getLaunchIntentForPackage intent " + intent);
        return intent;
    }

    /**
     * Returns null when the cursor is null, the query matches no installed row or the query
     * throws; otherwise it builds an entity from the first row only.
     */
    private CompactWindowEntity queryCurrentCompactConfiguration(String targetPkg) {
        String config;
        CompactWindowEntity entity = null;
        // try-with-resources closes the cursor, and a null cursor is simply skipped at close.
        try (Cursor c = getExSystemServiceContext().getContentResolver().query(FantasyWindowDBConstants.CLIENT_URI, new String[]{"config", "status", "custom_config_body"}, "package_name=? AND use_function=? AND installed=?", new String[]{targetPkg, "compactwindow", "1"}, null)) {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                config = c.getString(c.getColumnIndex("config"));
                // Double quotes are stored as '^' in the database.
                if (!TextUtils.isEmpty(config)) {
                    config = config.replace("^", "\"");
                }
                int status = c.getInt(c.getColumnIndex("status"));
                String customconfig = c.getString(c.getColumnIndex("custom_config_body"));
                // The custom config has '^' replaced the same way, so both strings can be parsed
                // as JSON.
                if (!TextUtils.isEmpty(customconfig)) {
                    customconfig = customconfig.replace("^", "\"");
                }
                // The entity is built with whiteListType 1 and userId -1.
                entity = new CompactWindowEntity(targetPkg, status, 1, config, -1, customconfig);
                logD("queryCurrentCompactConfiguration status " + status + " config " + config + " customconfig " + customconfig);
            }
        } catch (Exception e) {
            Log.e(TAG, "query config from db failed", e);
        }
        return entity;
    }

    /**
     * Called only while a dialog's listener is registered; the dialog is rebuilt on the main
     * thread.
     */
    public void onDisplayUiModeChange(int oldMode, int newMode) {
        logD("onDisplayUiModeChange " + oldMode + " -> " + newMode);
        reShowSwitchFullscreenDialogIfNeeded();
    }

    /**
     * Fixes the function name to "compactwindow", along with "1.0" and 100, for the Entity
     * superclass; the constructors differ only in config, custom config and userId.
     */
    public static class CompactWindowEntity extends Entity {
        public CompactWindowEntity(String packageName, int status, int whiteListType, String config, int userId, String customConfig) {
            super(packageName, "compactwindow", status, whiteListType, config, "1.0", 100, userId, customConfig);
        }

        public CompactWindowEntity(String packageName, int status, int whiteListType, int userId) {
            super(packageName, "compactwindow", status, whiteListType, "", "1.0", 100, userId);
        }

        public CompactWindowEntity(String packageName, int status, int whiteListType, String config, int userId) {
            super(packageName, "compactwindow", status, whiteListType, config, "1.0", 100, userId);
        }
    }

    /**
     * Returns false for a null or empty name, and true only when the name starts with one of the
     * listed prefixes.
     */
    private static boolean isAndroidSystemApp(String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        if (packagename.startsWith("com.oppo.") || packagename.startsWith("com.realme") || packagename.startsWith("com.android") || packagename.startsWith("com.oplus") || packagename.startsWith("com.oneplus") || packagename.startsWith("com.heytap.") || packagename.startsWith("com.nearme.") || packagename.startsWith("com.oneoplus.") || packagename.startsWith("com.coloros.") || packagename.startsWith("com.coloros7.") || packagename.startsWith("com.coloros8.")) {
            return true;
        }
        return false;
    }

    /**
     * The global folding-mode setting is read once, and an observer then tracks its changes on
     * mHandler's thread.
     */
    public void initAndRegisterFoldingModeChangeObserver() {
        this.mFoldingMode = Settings.Global.getInt(this.mContext.getContentResolver(), "oplus_system_folding_mode", -1);
        logD("Initial folding state " + this.mFoldingMode);
        Uri uri = Settings.Global.getUriFor("oplus_system_folding_mode");
        this.mContext.getContentResolver().registerContentObserver(uri, false, new ContentObserver(this.mHandler) {

            public void onChange(boolean selfChange, Uri uri) {
                OplusFullscreenSwitchController.this.mFoldingMode = Settings.Global.getInt(OplusFullscreenSwitchController.this.mContext.getContentResolver(), "oplus_system_folding_mode", -1);
                OplusFullscreenSwitchController.this.logD("Current folding state " + OplusFullscreenSwitchController.this.mFoldingMode);
                // Folding removes every notification and the dialog, since both are meant only for
                // the unfolded state.
                if (OplusFullscreenSwitchController.this.isFolded()) {
                    OplusFullscreenSwitchController.this.clearSwitchFullscreenNotification();
                    OplusFullscreenSwitchController.this.dismissFullscreenDialog();
                }
                super.onChange(selfChange, uri);
            }
        });
    }

    /**
     * Sends the status-updated call before the config-updated call, both carrying the package and
     * the compactwindow function.
     */
    public void notifyFWConfigChanged(String packageName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package_name", packageName);
            bundle.putString("use_function", "compactwindow");
            // ContentResolver.call throws IllegalArgumentException for an unknown authority; that
            // is caught and logged here.
            getExSystemServiceContext().getContentResolver().call(FantasyWindowDBConstants.BASE_URI, "fantasy_window_status_updated", (String) null, bundle);
            getExSystemServiceContext().getContentResolver().call(FantasyWindowDBConstants.BASE_URI, "fantasy_window_config_updated", (String) null, bundle);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "set last full scan finished config failed");
        }
    }

    /**
     * Any visible dialog is dismissed when recents starts.
     */
    public void onStartRecents() {
        logD("onStartRecents " + this.mFullScreenDialogPackageName);
        if (!TextUtils.isEmpty(this.mFullScreenDialogPackageName)) {
            postDismissFullscreenDialogToMainThread();
        }
    }

    /**
     * Leaving recents for a different package after the relaunch has been seen cancels the pending
     * notification.
     */
    public void onFinishRecents(String pkg) {
        logD("onFinishRecents " + this.mAppWaitForFull + " vs " + pkg);
        // An empty first, which is the state after reset, skips the check.
        if (!TextUtils.isEmpty(this.mAppWaitForFull.first) && !pkg.equals(this.mAppWaitForFull.first) && !this.mAppWaitForFull.second) {
            cancelSwitchFullscreenNotification(this.mAppWaitForFull.first);
        }
    }

    /**
     * The dialog closes only when the removed layout belongs to the package it is asking about.
     */
    public void onRemoveLayout(String pkg) {
        if (!TextUtils.isEmpty(this.mFullScreenDialogPackageName) && this.mFullScreenDialogPackageName.equals(pkg)) {
            logD("onRemoveLayout " + pkg);
            postDismissFullscreenDialogToMainThread();
        }
    }

    /**
     * Mutable and shared through mAppWaitForFull; first starts null and is read and written from
     * the observer, recents and delayed-launch callbacks.
     */
    public static class Pair {
        public String first;
        public boolean second;

        public void reset() {
            // reset sets first to an empty string rather than null, which the TextUtils.isEmpty
            // check in onFinishRecents treats the same way.
            this.first = "";
            this.second = false;
        }

        public String toString() {
            return "Pair{first='" + this.first + '\'' + ", second=" + this.second + '}';
        }
    }
}
