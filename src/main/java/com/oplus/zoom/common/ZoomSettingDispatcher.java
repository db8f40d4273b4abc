/*
 * Collects system events from four kinds of source and fans each one out to every registered
 * CallbackListener. The sources are a content observer on a fixed set of settings, two broadcast
 * receivers, a package monitor and a user-switch observer. One shared instance is reached through
 * getInstance, and init must run once, with a context and handler, before anything is registered.
 * Setting changes are delivered on the handler passed to init, and package events run on that
 * handler's looper. Each notify method walks the same plain listener list that addCallbackListener
 * and removeCallbackListener edit.
 */
package com.oplus.zoom.common;

import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.internal.content.PackageMonitor;

import java.util.ArrayList;

public class ZoomSettingDispatcher {
    /**
     * Settings keys shared with ZoomSettingsObserver, which builds URIs from the same names so it
     * can tell which setting a change event refers to.
     */
    public static final String ZOOM_ALPHA_ADJUST = "alpha_adjust";
    public static final String CHILDREN_MODE = "children_mode_on";
    public static final String SUPER_POWER_MODE = "super_powersave_launcher_enter";
    public static final String ZEN_MODE_STATUS = "op_breath_mode_status";
    public static final String ZOOM_SIMPLE_MODE = "setting_zoom_simple_mode";
    public static final String ZOOM_EXCHANGE_APPLICATION = "exchange_application";
    public static final String ZOOM_SHARE_BEHAVIOR = "setting_zoomwindow_open_from_share";
    public static final String ZOOM_GAME_REDIRECT_BEHAVIOR = "flexible_freeform_light_open";
    public static final String ZOOM_GAME_SHRINK_SETTINGS = "setting_zoomwindow_game_shrink";
    private static final String TAG = "ZoomSettingObserver";
    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
     * to a half-built instance.
     */
    private static volatile ZoomSettingDispatcher sInstance = null;
    public static final String SYSTEM_FOLDING_ANGLE = "system_folding_angle_for_oplus";
    public static final String SYSTEM_FOLDING_STATE = "oplus_system_device_state";
    /**
     * Built in init from the handler; stays null until init runs, so registerSettingObserver must
     * not run before it is set.
     */
    private SettingsObserver mSettingsObserver;
    /**
     * No locking guards this list, so listeners must be added or removed outside a dispatch;
     * changing it while a notify loop iterates makes that iterator throw
     * ConcurrentModificationException.
     */
    private final ArrayList<CallbackListener> mCallbackListeners = new ArrayList<>();
    private Context mContext;
    private Handler mHandler;
    /**
     * Permission a sender must hold for its broadcast to reach mBroadcastReceiver.
     */
    private static final String OPLUS_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE";

    /**
     * Every callback has an empty default body, so a listener overrides only the events it cares
     * about.
     */
    public interface CallbackListener
    {
        default void onBroadCastReceive(Context context, Intent intent) { }
        default void onSettingChanged(boolean selfChange, Uri uri, int userId) { }
        default void onPackageRemove(String packageName, int uid) { }
        default void onUserSwitched(int userId) { }
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static ZoomSettingDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (ZoomSettingDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new ZoomSettingDispatcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * Its onChange calls arrive on the handler given to the constructor, which is the handler
     * passed to init.
     */
    public final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri, int userId) {
            // A null uri is dropped here, so listeners only receive non-null URIs from this
            // observer.
            super.onChange(selfChange, uri, userId);
            LogD.d(TAG, "SettingsObserver onChange, uri = " + uri);
            if (uri != null) {
                ZoomSettingDispatcher.this.notifySettingChange(selfChange, uri, userId);
            }
        }
    }

    /**
     * Forwards broadcasts matching the package-removal filter; intents that are null or have an
     * empty action are ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            LogD.d(TAG, "onBroadcastReceive, intent = " + intent);
            ZoomSettingDispatcher.this.notifyBroadCastReceive(context, intent);
        }
    };

    /**
     * Forwards user-removed broadcasts; unlike mBroadcastReceiver it logs the intent before the
     * null and empty-action check.
     */
    private final BroadcastReceiver mUserBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogD.d(TAG, "mUserBroadcastReceiver, intent = " + intent);
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            ZoomSettingDispatcher.this.notifyBroadCastReceive(context, intent);
        }
    };

    /**
     * Passes each package removal, with its uid, to every listener through notifyPackageRemove.
     */
    private final PackageMonitor mPackageMonitor = new PackageMonitor() {
        @Override
        public void onPackageRemoved(String pkg, int uid) {
            super.onPackageRemoved(pkg, uid);
            LogD.d(TAG, "onPackageRemoved, pkg = " + pkg);
            notifyPackageRemove(pkg, uid);
        }
    };

    /**
     * With a data scheme added, the filter only matches intents whose data URI uses the "package"
     * scheme, so a removal broadcast without such data is not delivered.
     */
    private void registerBroadcastObserver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED");
        filter.addDataScheme("package");
        // Passing a null scheduler makes onReceive run on the process's main thread rather than on
        // mHandler.
        this.mContext.registerReceiver(this.mBroadcastReceiver, filter, OPLUS_COMPONENT_SAFE, null);

        final IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(Intent.ACTION_USER_REMOVED);
        // No permission is required here, so any sender of the user-removed action reaches this
        // receiver.
        this.mContext.registerReceiver(this.mUserBroadcastReceiver, userFilter);
    }

    private void registerPackageMonitor() {
        // Monitors package events for every user and delivers them on the looper of the handler
        // passed to init.
        this.mPackageMonitor.register(this.mContext, this.mHandler.getLooper(), UserHandle.ALL, true);
    }

    public final class ZoomUserSwitchObserver extends UserSwitchObserver {
        @Override
        public void onUserSwitchComplete(int newUserId) throws RemoteException {
            super.onUserSwitchComplete(newUserId);
            LogD.d(TAG, "onUserSwitchComplete, userId = " + newUserId);
            ZoomSettingDispatcher.this.notifyUserSwitch(newUserId);
        }
    }

    /**
     * A RemoteException is only logged, after which no user-switch callbacks ever reach listeners.
     */
    private void registerUserSwitchObserver() {
        try {
            ActivityManager.getService().registerUserSwitchObserver(new ZoomUserSwitchObserver(), "ZoomSettingObserver");
        } catch (RemoteException e) {
            LogD.e(TAG, "registerUserSwitchObserver error, e: " + e);
        }
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice receives every
     * event twice.
     */
    public void addCallbackListener(CallbackListener listener) {
        if (listener != null) {
            this.mCallbackListeners.add(listener);
        }
    }

    /**
     * The context and handler are stored and the settings observer built first because every
     * registration below reads them.
     */
    public void init(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        this.mSettingsObserver = new SettingsObserver(this.mHandler);

        LogD.i(TAG, "registerBroadcastObserver ");
        this.registerBroadcastObserver();
        LogD.i(TAG, "registerUserSwitchObserver ");
        this.registerUserSwitchObserver();
        LogD.i(TAG, "registerSettingObserver ");
        this.registerSettingObserver();
        LogD.i(TAG, "registerPackageMonitor ");
        this.registerPackageMonitor();
    }

    /**
     * Listeners are called in the order they were added, on whichever thread delivered the event.
     */
    public void notifyBroadCastReceive(final Context context, final Intent intent) {
        for (final CallbackListener callbackListener : this.mCallbackListeners) {
            callbackListener.onBroadCastReceive(context, intent);
        }
    }

    public void notifyPackageRemove(final String packageName, final int uid) {
        for (final CallbackListener callbackListener : this.mCallbackListeners) {
            callbackListener.onPackageRemove(packageName, uid);
        }
    }

    public void notifySettingChange(final boolean selfChange, final Uri uri, final int userId) {
        for (final CallbackListener callbackListener : this.mCallbackListeners) {
            callbackListener.onSettingChanged(selfChange, uri, userId);
        }
    }

    public void notifyUserSwitch(final int newUserId) {
        for (final CallbackListener callbackListener : this.mCallbackListeners) {
            callbackListener.onUserSwitched(newUserId);
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice stays registered
     * once.
     */
    public void removeCallbackListener(CallbackListener listener) {
        if (listener != null) {
            this.mCallbackListeners.remove(listener);
        }
    }

    /**
     * A single catch wraps all registrations, so an exception partway through leaves every later
     * setting unobserved.
     */
    private void registerSettingObserver() {
        try {
            if (this.mContext != null && this.mContext.getContentResolver() != null) {
                final Uri simpleModeSettings = Settings.System.getUriFor(ZOOM_SIMPLE_MODE);
                final Uri gameShrinkSettings = Settings.System.getUriFor(ZOOM_GAME_SHRINK_SETTINGS);
                final Uri zoomShareSettings = Settings.System.getUriFor(ZOOM_SHARE_BEHAVIOR);
                final Uri gameRedirectSettings = Settings.System.getUriFor(ZOOM_GAME_REDIRECT_BEHAVIOR);
                final Uri exchangeAppSettings = Settings.System.getUriFor(ZOOM_EXCHANGE_APPLICATION);
                final Uri alphaAdjustSettings = Settings.System.getUriFor(ZOOM_ALPHA_ADJUST);
                final Uri animationDurationScaleSettings = Settings.Global.getUriFor("animator_duration_scale");
                final Uri childrenModeSettings = Settings.Global.getUriFor(CHILDREN_MODE);
                final Uri superPowerModeSettings = Settings.System.getUriFor(SUPER_POWER_MODE);
                final Uri zenModeSettings = Settings.Secure.getUriFor(ZEN_MODE_STATUS);
                final Uri foldAngleSettings = Settings.Global.getUriFor(SYSTEM_FOLDING_ANGLE);
                final Uri foldStateSettings = Settings.Global.getUriFor(SYSTEM_FOLDING_STATE);

                final ContentResolver resolver = this.mContext.getContentResolver();
                // The six zoom settings are observed for all users; the next three without a user
                // argument are observed for the calling user, and the super power setting only for
                // user 0.
                resolver.registerContentObserver(simpleModeSettings, false, mSettingsObserver, UserHandle.USER_ALL);
                resolver.registerContentObserver(gameShrinkSettings, false, mSettingsObserver, UserHandle.USER_ALL);
                resolver.registerContentObserver(zoomShareSettings, false, mSettingsObserver, UserHandle.USER_ALL);
                resolver.registerContentObserver(gameRedirectSettings, false, mSettingsObserver, UserHandle.USER_ALL);
                resolver.registerContentObserver(exchangeAppSettings, false, mSettingsObserver, UserHandle.USER_ALL);
                resolver.registerContentObserver(alphaAdjustSettings, false, mSettingsObserver, UserHandle.USER_ALL);
                resolver.registerContentObserver(animationDurationScaleSettings, false, mSettingsObserver);
                resolver.registerContentObserver(childrenModeSettings, false, mSettingsObserver);
                resolver.registerContentObserver(superPowerModeSettings, false, mSettingsObserver, 0);
                resolver.registerContentObserver(zenModeSettings, false, mSettingsObserver);
                // Fold settings are observed only on fold devices; elsewhere no fold change is
                // ever dispatched.
                if (ZoomUtil.isFoldDevice()) {
                    resolver.registerContentObserver(foldAngleSettings, false, mSettingsObserver);
                    resolver.registerContentObserver(foldStateSettings, false, mSettingsObserver);
                }
            }
        } catch (Exception e) {
            LogD.e(TAG, "registerSettingObserver failed e: " + e);
        }
    }
}
