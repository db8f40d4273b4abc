/*
 * Tracks whether children mode is on, read from the global setting children_mode_on where 1 means
 * on, and fetches the packages allowed in that mode from a provider. One process-wide instance
 * watches the setting and rereads it on the model's worker thread whenever it changes. If the
 * value flipped, it tells the Launcher, waits 200 ms when entering or 600 ms when exiting, forces
 * the model to reload, and then restores the drag layer on the main thread. getChildrenModeApps
 * alone fills the cached app list and also clears the entering flag, so isEnteringChildrenMode is
 * true only between a switch into the mode and the next fetch.
 */
package com.android.launcher.model;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.widget.IntLineAndSizeLog;

import com.android.common.config.DebugLog2;
import com.android.common.rus.LogFormatter;
import com.android.launcher.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.states.OPlusBaseState;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import debuglog.DebugLogger;

import java.util.ArrayList;

/**
 * Manages the children mode state.
 *
 */
public class ChildrenModeManager {

    private static final String TAG = "ChildrenModeManager";

    /**
     * Action of the activity that exitChildrenMode starts.
     */
    public static final String ACTION_SWITCH_CHILDREN_MODE = "oplus.intent.action.SWITCH_CHILDREN_MODE";

    private static final String SETTING_CHILDREN_MODE = "children_mode_on";

    /**
     * Fallback provider, tried when CHILDREN_PROVIDER_URI cannot be acquired.
     */
    private static final Uri SAFE_PROVIDER_URI = Uri.parse("content://com.oplus.provider.SafeProvider");
    private static final Uri CHILDREN_PROVIDER_URI = Uri.parse("content://com.oplus.childrenspace.ChildrenProvider");

    private static final String METHOD_GET_CHILDREN_APPS = "getChildrenApps";
    private static final String KEY_RESULT = "result";

    /**
     * Pauses in milliseconds that updateModelState waits before forceReload.
     */
    private static final int ENTER_DELAY_LOAD_DATA_TIME = 200;
    private static final int EXIT_DELAY_LOAD_DATA_TIME = 600;

    private final Context mContext;

    private boolean mHasRegisterObserver;
    /**
     * Cached setting value, set in the constructor and refreshed only by updateModelState.
     */
    private boolean mInChildrenMode;
    /**
     * Set to the new state on each setting change and cleared by every getChildrenModeApps call.
     */
    private boolean mIsEnteringChildrenMode;

    /**
     * Returned by reference from getChildrenModeApps, so callers hold a list that the next call
     * clears and refills.
     */
    private final ArrayList<String> mChildrenModeApps = new ArrayList<>();

    private ChildrenModeManager(Context context) {
        // Only the application context is kept, so the singleton does not hold the caller's
        // activity.
        mContext = context.getApplicationContext();
        mInChildrenMode = getChildrenModeState();
    }

    private boolean getChildrenModeState() {
        ContentResolver resolver = mContext.getContentResolver();
        // A missing setting reads as 0, so children mode counts as off, and any value other than 1
        // is off too.
        boolean inChildrenMode = Settings.Global.getInt(resolver, SETTING_CHILDREN_MODE, 0) == 1;
        DebugLog2.logFlag("Get children mode state: inChildrenMode: ", TAG, inChildrenMode);
        return inChildrenMode;
    }

    private volatile static ChildrenModeManager sInstance = null;

    /**
     * Double-checked locking on a volatile field creates a single instance; the first caller's
     * context is used and later context arguments are ignored.
     */
    public static ChildrenModeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChildrenModeManager.class) {
                if (sInstance == null) {
                    sInstance = new ChildrenModeManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Callbacks arrive on the main looper, and the real work is moved to the model worker thread.
     */
    private final ContentObserver mChildrenModeObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtils.toFile(TAG, "Children mode settings changed! oldState:" + mInChildrenMode);
            ChildrenModeManager.this.updateChildrenMode();
        }
    };

    private void updateChildrenMode() {
        // Without a model the change is dropped, and mInChildrenMode keeps its old value until the
        // setting changes again.
        OplusLauncherModel lm = LauncherAppState.getInstance(mContext).getModel();
        if (lm == null) {
            return;
        }
        LauncherModel.runOnWorkerThread(() -> updateModelState(lm));
    }

    private void updateLauncherState(Launcher launcher) {
        // The drag layer is made fully opaque again only after leaving children mode, and only for
        // a started launcher with a drag layer that is neither in nor heading to the overview
        // state.
        if (!mInChildrenMode) {
            boolean isInOverViewState = false;
            if (launcher != null) {
                if (launcher.isStarted() && launcher.getDragLayer() != null) {
                    isInOverViewState = launcher.isInState(LauncherState.OVERVIEW) ||
                            OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW;
                    if (!isInOverViewState) {
                        launcher.getDragLayer().setAlpha(1.0f);
                    }
                }
            }
        }
    }

    private void updateModelState(LauncherModel launcherModel) {
        boolean oldState = mInChildrenMode;
        mInChildrenMode = getChildrenModeState();
        // The entering flag follows the new state even when the setting did not actually flip.
        mIsEnteringChildrenMode = mInChildrenMode;
        LogUtils.dForever(TAG, "onChange, oldState:" + (oldState ? "inChildMode" : "notInChildMode") + " newState:" + (mInChildrenMode ? "inChildMode" : "notInChildMode"));
        // A change notification that leaves the value the same stops here.
        if (mInChildrenMode != oldState) {
            LogUtils.i(TAG, "updateChildrenMode. Force launchermodel to reload.");
            final Launcher l = launcherModel.getLauncher();
            if (l != null) {
                l.onChildrenModeChanged();
            } else {
                LogUtils.w(TAG, "updateChildrenMode, launcher is null!");
            }
            try {
                // The pause blocks the worker thread before the reload: 200 ms when entering, 600
                // ms when exiting.
                Thread.sleep(mInChildrenMode ? ENTER_DELAY_LOAD_DATA_TIME : EXIT_DELAY_LOAD_DATA_TIME);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "updateChildrenMode, InterruptedException!");
            } finally {
                // Placed in finally so the reload still runs when the sleep is interrupted.
                launcherModel.forceReload();
            }

            // The alpha change touches views, so it is posted to the main executor, while the
            // wallpaper reset is called right here on the worker thread.
            Executors.MAIN_EXECUTOR.execute(() -> updateLauncherState(l));
            if (l != null && l.getDepthController() != null) {
                l.getDepthController().backgroundResetWallpaper(true);
            }
        }
    }

    public void exitChildrenMode() {
        Intent intent = new Intent(ACTION_SWITCH_CHILDREN_MODE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start the activity is printed and swallowed.
        try {
            mContext.startActivity(intent);
            LogUtils.d(TAG, "exitChildrenMode.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String SETTINGS_KEY_BOOT_WIZARD_CHILDRENSPACE = "boot_wizard_childrenspace";

    public static final String CHILDRENSPACE_PACKAGE = "com.coloros.childrenspace";

    public static final int CHILDRENSPACE_INTENT_BOOT_WIZARD = 2;

    public static final String CHILDRENSPACE_BOOT_WIZARD = "boot_wizard";

    public ArrayList<String> getChildrenModeApps() {
        // Cleared first, so the result is an empty list outside children mode, when neither
        // provider can be acquired, or when the call throws.
        mChildrenModeApps.clear();
        if (mInChildrenMode) {
            Bundle provResult = null;
            ContentProviderClient provider = null;
            try {
                ContentResolver resolver = mContext.getContentResolver();
                // An unstable client means the provider's process dying does not take this process
                // down with it.
                provider = resolver.acquireUnstableContentProviderClient(CHILDREN_PROVIDER_URI);
                if (provider == null) {
                    LogUtils.i(TAG, "getChildrenModeApps: New uri is not available. Try old one.");
                    provider = resolver.acquireUnstableContentProviderClient(SAFE_PROVIDER_URI);
                }

                if (provider != null) {
                    provResult = provider.call(METHOD_GET_CHILDREN_APPS, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (provider != null) {
                    // Closed in finally whether the call returned or threw.
                    provider.close();
                }
            }

            LogUtils.d(TAG, "getChildrenModeApps. result: " + provResult);

            // A bundle without the result key, or a null list under it, leaves the result empty.
            if (provResult != null && provResult.containsKey(KEY_RESULT)) {
                ArrayList<String> childrenApps = provResult.getStringArrayList(KEY_RESULT);
                LogFormatter.logList("getChildrenModeApps: ", childrenApps, TAG);
                if (childrenApps != null) {
                    mChildrenModeApps.addAll(childrenApps);
                }
            }
        }
        // Cleared on every fetch, including when children mode is off.
        mIsEnteringChildrenMode = false;
        StringBuilder builder = new StringBuilder("getChildrenModeApps: count: ");
        IntLineAndSizeLog.logSize(mChildrenModeApps, builder, TAG);
        return mChildrenModeApps;
    }

    public boolean inChildrenModeApps(String pkg) {
        // Checks only the list from the last getChildrenModeApps call; a null or empty name
        // returns false.
        return !TextUtils.isEmpty(pkg) && mChildrenModeApps.contains(pkg);
    }

    public boolean isEnteringChildrenMode() {
        DebugLogger.logBuilderFlag(TAG, new StringBuilder("isEnteringChildrenMode: mInChildrenMode: ")
                .append(mInChildrenMode).append(" mIsEnteringChildrenMode: "), mIsEnteringChildrenMode);
        // True only in children mode and only until the next app-list fetch after a change.
        return mInChildrenMode && mIsEnteringChildrenMode;
    }

    public boolean isInChildrenMode() {
        return mInChildrenMode;
    }

    public void registerChildrenModeObserver() {
        try {
            // Passing true makes changes to descendant URIs notify as well; mHasRegisterObserver
            // is set only when registration did not throw.
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(SETTING_CHILDREN_MODE), true,
                    mChildrenModeObserver);
            mHasRegisterObserver = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterChildrenModeObserver() {
        // Unregistering is skipped when no successful registration was recorded.
        if (mHasRegisterObserver) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mChildrenModeObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
