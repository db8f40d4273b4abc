/*
 * Caches three per-user on/off switches read from system settings and tells registered listeners
 * when any of them changes or the foreground user switches. After init supplies a Context and
 * Handler, a ContentObserver watching all users refreshes the matching cache entry on each change,
 * and a user-switch observer replaces the current user id. The getters read the cache for the
 * current user and, on a miss, query the setting once and store it. State is shared through the
 * single instance from getInstance, and init must run before any getter because the lazy query
 * uses the stored Context.
 */
package com.oplus.flexibletask.settings;

import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;

import com.android.wm.shell.common.LogUtil;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlexibleSettingsObserver {

    public static final String TAG = "FlexibleSettingsObserver";

    public static final String ZOOM_SIMPLE_MODE = "setting_zoom_simple_mode";
    public static final String ZOOM_EXCHANGE_APPLICATION = "exchange_application";
    public static final String ZOOM_ALPHA_ADJUST = "alpha_adjust";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile FlexibleSettingsObserver sInstance = null;
    /**
     * Each map holds one cached switch value per user id; an absent key means the setting has not
     * yet been read for that user.
     */
    private final HashMap<Integer, Boolean> mSimpleMode = new HashMap<>();
    private final HashMap<Integer, Boolean> mExchange = new HashMap<>();
    private final HashMap<Integer, Boolean> mAlphaAdjust = new HashMap<>();
    private Handler mHandler;
    private Context mContext;
    private SettingsObserver mSettingsObserver;

    /**
     * Compared with equals in SettingsObserver.onChange to decide which switch to refresh.
     */
    private final Uri mSimpleModeUri = Settings.System.getUriFor(ZOOM_SIMPLE_MODE);
    private final Uri mExchangeUri = Settings.System.getUriFor(ZOOM_EXCHANGE_APPLICATION);
    private final Uri mAlphaAdjustUri = Settings.System.getUriFor(ZOOM_ALPHA_ADJUST);

    /**
     * Copy-on-write, so the notify loops iterate a snapshot and a listener may add or remove
     * listeners from inside its callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<CallbackListener> mCallbackListeners = new CopyOnWriteArrayList<>();
    /**
     * Key for all three caches; starts as the owner user and is replaced on each completed user
     * switch.
     */
    private int mCurrentUid = UserHandle.USER_OWNER;

    public FlexibleSettingsObserver() {
    }

    public static FlexibleSettingsObserver getInstance() {
        if (sInstance == null) {
            synchronized (FlexibleSettingsObserver.class) {
                if (sInstance == null) {
                    sInstance = new FlexibleSettingsObserver();
                }
            }
        }
        return sInstance;
    }

    private void registerSettingsObserver() {
        try {
            // Without a Context or resolver, nothing is registered and no change notifications
            // will arrive.
            if (mContext == null || mContext.getContentResolver() == null) {
                return;
            }
            ContentResolver contentResolver = mContext.getContentResolver();
            // USER_ALL makes the observer fire for changes made under any user, and
            // notifyForDescendants false limits it to these exact URIs.
            contentResolver.registerContentObserver(mSimpleModeUri, false,
                    mSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(mExchangeUri, false,
                    mSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(mAlphaAdjustUri, false,
                    mSettingsObserver, UserHandle.USER_ALL);
        } catch (Exception e) {
            Slog.e(TAG, "registerSettingsObserver fail e:" + e.getMessage());
        }
    }

    private void registerUserSwitchObserver() {
        try {
            ActivityManager.getService().registerUserSwitchObserver(
                    new UserSwitchObserver() {
                        @Override
                        public void onUserSwitchComplete(int newUserId)
                                throws RemoteException {
                            super.onUserSwitchComplete(newUserId);
                            // The key is updated before listeners are notified, so a listener that
                            // calls a getter sees the new user's value, read fresh on first access
                            // if that user has no cache entry yet.
                            mCurrentUid = newUserId;
                            Slog.d(TAG, "registerUserSwitchObserver onUserSwitchComplete newUserId=" + newUserId);
                            notifyOnUserSwitched();
                        }
                    }, TAG);
        } catch (RemoteException e) {
            Slog.e(TAG, "registerUserSwitchObserver error, e: " + e);
        }

    }

    private void updateAlphaAdjustEnable(String reason) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // Only a stored value of 1 counts as enabled; 0, a missing setting (default 0) or any
        // other number such as 2 gives false. The read targets USER_CURRENT while the result is
        // stored under mCurrentUid, which the user-switch observer keeps in step with the current
        // user.
        boolean enable = Settings.System.getIntForUser(contentResolver,
                ZOOM_ALPHA_ADJUST, 0, UserHandle.USER_CURRENT) == 1;
        mAlphaAdjust.put(mCurrentUid, enable);
        LogUtil.log(new StringBuilder("updateAlphaAdjustEnable reason=").append(reason).append(",enable=").append(enable)
                .append(",mCurrentUid="), mCurrentUid, TAG);
    }

    private void updateExchangeEnable(String reason) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // Same rule as the alpha switch: only the value 1 means enabled.
        boolean enable = Settings.System.getIntForUser(contentResolver,
                ZOOM_EXCHANGE_APPLICATION, 0, UserHandle.USER_CURRENT) == 1;
        mExchange.put(mCurrentUid, enable);
        LogUtil.log(new StringBuilder("updateExchangeEnable reason=").append(reason).append(",enable=").append(enable)
                .append(",mCurrentUid="), mCurrentUid, TAG);
    }

    private void updateSimpleModeEnable(String reason) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // Same rule again: only 1 is true, and the result is cached under mCurrentUid.
        boolean enable = Settings.System.getIntForUser(contentResolver,
                ZOOM_SIMPLE_MODE, 0, UserHandle.USER_CURRENT) == 1;
        mSimpleMode.put(mCurrentUid, enable);
        LogUtil.log(new StringBuilder("updateSimpleModeEnable reason=").append(reason).append(",enable=").append(enable)
                .append(",mCurrentUid="), mCurrentUid, TAG);
    }

    public void addCallbackListener(CallbackListener callbackListener) {
        if (callbackListener == null) {
            return;
        }
        // Duplicates are not filtered, so a listener added twice is called twice per event until
        // it is removed twice.
        mCallbackListeners.add(callbackListener);
    }

    public boolean getAlphaAdjustEnable() {
        // Fast path: a value for the current user already cached by an earlier read or by
        // onChange.
        Boolean enable = mAlphaAdjust.get(mCurrentUid);
        if (enable != null) {
            return enable;
        }
        // 未收到开关更新情况, 主动获取一下
        updateAlphaAdjustEnable("init");
        // The lazy read just stored an entry for mCurrentUid, so this returns the freshly read
        // setting.
        if (mAlphaAdjust.get(mCurrentUid) != null) {
            return mAlphaAdjust.get(mCurrentUid);
        } else {
            return false;
        }
    }

    public boolean getExchangeEnable() {
        // Same cache-then-lazy-read pattern as getAlphaAdjustEnable.
        Boolean enable = mExchange.get(mCurrentUid);
        if (enable != null) {
            return enable;
        }
        // 未收到开关更新情况, 主动获取一下
        updateExchangeEnable("init");
        if (mExchange.get(mCurrentUid) != null) {
            return mExchange.get(mCurrentUid);
        } else {
            return false;
        }
    }

    public boolean getSimpleModeEnable() {
        // Same cache-then-lazy-read pattern; the first call for a user costs one settings query.
        Boolean enable = mSimpleMode.get(mCurrentUid);
        if (enable != null) {
            return enable;
        }
        // 未收到开关更新情况, 主动获取一下
        updateSimpleModeEnable("init");
        if (mSimpleMode.get(mCurrentUid) != null) {
            return mSimpleMode.get(mCurrentUid);
        } else {
            return false;
        }
    }

    /**
     * The SettingsObserver is built before registration because registration passes that object,
     * and its change callbacks are delivered on the given Handler.
     */
    public void init(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mSettingsObserver = new SettingsObserver(handler);
        registerSettingsObserver();
        registerUserSwitchObserver();
    }

    public void notifyOnUserSwitched() {
        for (CallbackListener listener : mCallbackListeners) {
            listener.onUserSwitched();
        }
    }

    /**
     * Called after every non-null settings URI change without saying which switch changed, so
     * listeners re-query the getters they need.
     */
    public void notifySettingChange() {
        for (CallbackListener listener : mCallbackListeners) {
            listener.onSettingChanged();
        }
    }

    public void removeCallbackListener(CallbackListener callbackListener) {
        if (callbackListener == null) {
            return;
        }
        mCallbackListeners.remove(callbackListener);
    }

    /**
     * Both callbacks default to no-ops, so an implementer overrides only the event it cares about.
     */
    public interface CallbackListener {
        default void onUserSwitched() {
        }

        default void onSettingChanged() {
        }
    }

    public final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri, int userId) {
            super.onChange(selfChange, uri, userId);
            if (uri == null) {
                return;
            }
            Slog.d(TAG, "SettingsObserver onChange uri=" + uri);
            if (uri.equals(mSimpleModeUri)) {
                updateSimpleModeEnable("onChange");
            } else if (uri.equals(mExchangeUri)) {
                updateExchangeEnable("onChange");
            } else if (uri.equals(mAlphaAdjustUri)) {
                updateAlphaAdjustEnable("onChange");
            }
            // Runs even when the URI matches none of the three switches.
            notifySettingChange();
        }
    }
}
