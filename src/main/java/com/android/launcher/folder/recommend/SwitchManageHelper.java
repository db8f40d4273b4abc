/*
 * Decides whether folder app recommendations should show by combining two flags. One is a user
 * switch kept in shared preferences, on by default; the other is an app-store support flag kept
 * per current user in secure settings as "1" or "0". A single process-wide instance is created
 * lazily from the application context, and destroy drops it again. Both setters persist their flag
 * and then push the combined value to every registered callback, while restoreRecommendValue
 * recomputes it without persisting or notifying.
 */
package com.android.launcher.folder.recommend;

import applog.DebugLogger;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.common.util.StackTraceLogger;
import com.android.launcher.folder.recommend.market.RequestMarketManager;
import com.android.launcher3.aer.OplusSharedPreferenceHelper;
import com.oplus.basecommon.log.LogUtils;

import textformat.MessageFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * help manage switchChanged callback
 */
public class SwitchManageHelper {

    public static final boolean BASE_ENABLE = true;
    public static final String RECOMMEND_SWITCH_PREF_KEY = "recommend_switch";
    private static final String TAG = "SwitchManageHelper";
    private static final String RECOMMEND_SWITCH_SUPPORT_KEY = "recommend_support";
    /**
     * User switch; mShouldRecommend is true only when both this and mAppStorePreEnable are true.
     */
    private boolean mSwitchEnable;
    private boolean mAppStorePreEnable;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SwitchManageHelper sInstance;
    /**
     * Guards only mSwitchChangeCallbacks; the boolean flags are read and written without it.
     */
    private final Object mLock = new Object();
    private boolean mShouldRecommend;
    private final List<SwitchChangeCallback> mSwitchChangeCallbacks = new ArrayList<>();
    private Context mContext;

    public SwitchManageHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
        mSwitchEnable =
                OplusSharedPreferenceHelper.getInstance(mContext).getBooleanPref(
                        RECOMMEND_SWITCH_PREF_KEY, BASE_ENABLE);
        checkAppStorePreEnable();
        mShouldRecommend = mAppStorePreEnable && mSwitchEnable;
        DebugLogger.logAppended(TAG, new StringBuilder("SwitchManageHelper: mSwitchEnable = ")
                .append(mSwitchEnable).append(", mAppStorePreEnable = "), mAppStorePreEnable);
    }

    private void checkAppStorePreEnable() {
        String value = Settings.Secure.getStringForUser(mContext.getContentResolver(),
                RECOMMEND_SWITCH_SUPPORT_KEY, ActivityManager.getCurrentUser());
        // Only the exact string "1" enables; null, "0" or any other value disables.
        mAppStorePreEnable = TextUtils.equals(value, "1");
    }

    /**
     * Double-checked locking: once an instance exists, later calls return it and ignore their
     * context argument.
     */
    public static SwitchManageHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SwitchManageHelper.class) {
                if (sInstance == null) {
                    sInstance = new SwitchManageHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Notifies every callback each time a setter runs, even when the combined value has not
     * changed.
     */
    private void handleSwitchChange() {
        DebugLogger.logAppended(TAG, new StringBuilder("handleSwitchChange: mSwitchEnable = ")
                .append(mSwitchEnable).append(", mAppStorePreEnable = "), mAppStorePreEnable);
        final boolean shouldRecommend = mSwitchEnable && mAppStorePreEnable;
        if (mShouldRecommend != shouldRecommend) {
            mShouldRecommend = shouldRecommend;
        }
        // Callbacks run while mLock is held, so add, has and clear calls on other threads wait
        // until every callback returns.
        synchronized (mLock) {
            for (SwitchChangeCallback callback : mSwitchChangeCallbacks) {
                callback.switchChanged(shouldRecommend);
            }
        }
    }

    public static boolean isInstance() {
        return sInstance != null;
    }

    /**
     * After this, getInstance builds a fresh instance that reads both flags from storage again.
     */
    private static void shutdown() {
        sInstance = null;
    }

    public void addSwitchChangeCallback(SwitchChangeCallback switchChangeCallback) {
        if (switchChangeCallback == null) {
            return;
        }
        synchronized (mLock) {
            mSwitchChangeCallbacks.add(switchChangeCallback);
        }
    }

    /**
     * Drops the callbacks but keeps this instance; it touches the market manager only if one
     * already exists, so none is created here.
     */
    public void clearCallBacks() {
        synchronized (mLock) {
            mSwitchChangeCallbacks.clear();
        }
        if (RequestMarketManager.isInstance()) {
            RequestMarketManager.getInstance(mContext).clearCallBack();
        }
    }

    /**
     * Clears the callbacks, destroys the market manager if one exists, then drops the singleton.
     */
    public void destroy() {
        synchronized (mLock) {
            mSwitchChangeCallbacks.clear();
        }
        if (RequestMarketManager.isInstance()) {
            RequestMarketManager.getInstance(mContext).destroy();
        }
        shutdown();
    }

    public boolean hasSwitchChangeCallback(SwitchChangeCallback switchChangeCallback) {
        if (switchChangeCallback == null) {
            return false;
        }
        synchronized (mLock) {
            return mSwitchChangeCallbacks.contains(switchChangeCallback);
        }
    }

    public boolean isAppStorePreEnable() {
        return mAppStorePreEnable;
    }

    public boolean isShouldRecommend() {
        return mShouldRecommend;
    }

    public boolean isSwitchEnable() {
        return mSwitchEnable;
    }

    /**
     * Sets the user switch in memory only, with no preference write and no notification, and
     * re-reads the store flag.
     */
    public void restoreRecommendValue(boolean switchEnable) {
        mSwitchEnable = switchEnable;
        checkAppStorePreEnable();
        mShouldRecommend = mAppStorePreEnable && mSwitchEnable;
        DebugLogger.logAppended(TAG, new StringBuilder("resume: mSwitchEnable = ")
                .append(mSwitchEnable).append(", mAppStorePreEnable = "), mAppStorePreEnable);
    }

    /**
     * Writes the store flag for the current user before updating memory and notifying; the caller
     * stack is logged only when debug logging is on.
     */
    public void setAppStorePreEnable(boolean enable) {
        if (LogUtils.isLoggableDebug()) {
            StackTraceLogger.logWithCallers(
                    MessageFormatter.formatWithBoolean("setAppStorePreEnable enable = ", ", Caller:", enable),
                    2, TAG);
        }
        Settings.Secure.putStringForUser(mContext
                .getContentResolver(), RECOMMEND_SWITCH_SUPPORT_KEY,
                enable ? "1" : "0", ActivityManager.getCurrentUser());
        mAppStorePreEnable = enable;
        handleSwitchChange();
    }

    /**
     * Persists the user's choice, so a new instance starts with it, then notifies the callbacks.
     */
    public void setSwitchByUser(boolean enable) {
        mSwitchEnable = enable;
        OplusSharedPreferenceHelper.getInstance(mContext).putBooleanPref(
                RECOMMEND_SWITCH_PREF_KEY, enable);
        handleSwitchChange();
    }

    public interface SwitchChangeCallback {
        /**
         * called when switchChanged
         *
         * @param shouldRecommend boolean, true if the user switch is on and the app store
         *                        supports recommendation, otherwise false
         */
        void switchChanged(boolean shouldRecommend);
    }
}
