/*
 * Hides launcher icons for game apps and for the game box app, driven by bit flags in a secure
 * setting. init registers a settings observer and a receiver for game-list change broadcasts, then
 * runs initGameSpaceAppList on a model executor. That step seeds mHiddenGameApps from the
 * game-space provider when the user is unlocked, or from shared preferences when not. Later flag
 * or list changes compare the new game list with mHiddenGameApps and enqueue
 * OplusPackageUpdatedTask work on the LauncherModel for every user profile: code 17 for packages
 * to hide and code 1 for packages to show. The list is guarded by its own monitor, mirrored to a
 * slash-joined preference, and read by isGamePackageHide.
 */
package com.android.launcher.filter;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.OplusPackageUpdatedTask;
import com.android.launcher3.pm.UserCache;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameAccelerationBoxHelper {
    private static final String ACTION_COSA_GAME_LIST_CHANGE = "oplus.intent.action.COSA_GAME_LIST_CHANGE";
    private static final String ACTION_GET_GAME_LIST = "get_game_list";

    private static final String ACTION_LAUNCHER_GAME_FOLDER_CREATED =
            "com.android.launcher.action.LAUNCHER_GAME_FOLDER_CREATED";
    /**
     * Bit 0 of the setting value is for game app icons. For example, value 1 hides only the apps
     * and value 3 hides both the apps and the box.
     */
    private static final int FLAG_HIDE_GAME_ICON_GAME_APP = 1;
    /**
     * Bit 1 of the setting value is for the game box icon. For example, value 2 hides only the
     * box.
     */
    private static final int FLAG_HIDE_GAME_ICON_GAME_BOX = 1 << 1;
    private static final String GAME_SPACE_DEFAULT_PACKAGE_NAME = "com.nearme.gamecenter";
    /**
     * Sentinel returned when the setting is absent. getStateChangedPackages also uses it to mark
     * packages that are in the new list but were not hidden before.
     */
    private static final int INVALID_SETTING_VALUE = -1;
    private static final String KEY_GAME_BOX_COMPONENT_NAME = "game_box_component_name";
    private static final String KEY_GAME_LIST = "game_list";
    private static final String KEY_HIDE_GAME_PKG_LIST = "hide_pkg_list";
    private static final String KEY_TYPE = "type";
    private static final String METHOD_GET_HIDE_PKG_LIST = "getHidePkgList";
    private static final String NAME = "com.oplus.cosa.exported";
    @Deprecated
    private static final Uri URI_GAME_SPACE_APP_LIST = Uri.parse("content://com.oplus.cosa.provider.InterfaceProvider");
    private static final String PREF_LOCAL_GAME_SPACE_PACKAGENAME = "pref_local_game_space_packagename";
    public static final String TAG = "GameAccelerationBoxHelper";
    /**
     * These TYPE values also serve as the literal 0 and 1 in loop bounds and array sizes, and
     * TYPE_ALL marks kept entries in getStateChangedPackages.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_ONLY_USER_MARK = 2;
    private static final int TYPE_ORIGIN = 1;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GameAccelerationBoxHelper sInstance = null;

    /**
     * Reset to false at the start of init and set to true only after runInitTask has filled the
     * hidden list.
     */
    private final AtomicBoolean mIsHiddenGameAppsInitiated = new AtomicBoolean(false);

    public static final String PREF_APP_SPLIT_CHAR = "/";
    public static final String PREF_LOCAL_HIDDEN_GAME_APPS = "pref_local_hidden_game_apps";

    /**
     * Packages whose icons are currently hidden. Every read and write synchronizes on this list,
     * and saveHideGameAppsToSharedPref persists it.
     */
    private final ArrayList<String> mHiddenGameApps = new ArrayList<>();

    @Deprecated
    private String mGameSpacePackageName = null;
    /**
     * Latest app-hiding bit read from the setting. Comparing it with mShouldHideGameApps, the
     * state already applied, reveals a change.
     */
    private boolean mHideGameAppIcon;
    private boolean mIsGameSpaceHidden = false;
    private final Context mContext;
    /**
     * Set by onNewGameFolderCreated and cleared once sendGameFolderCreatedBroadcastIfNeed sends
     * its broadcast.
     */
    private boolean mNewGameFolderCreated = false;
    private boolean mShouldHideGameApps = false;

    private static final String SETTING_HIDE_GAME_ICON_MODE = "hide_game_icon_mode_flag";

    /**
     * The handler uses the model executor's looper, so onChange runs on that thread and not on the
     * main thread.
     */
    private final ContentObserver mGameSpaceSettingsObserver = new ContentObserver(new Handler(
            OplusExecutors.getMODEL_EXECUTOR().getLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            int settingValue = getHideGameIconModeInSetting(mContext);
            LogUtils.toFile(TAG, "onChange----value:" + settingValue + "----settingValue-1");
            // A value of -1 means the setting is missing, so nothing is applied and nothing is
            // saved.
            if (settingValue != -1) {
                boolean hideGameSpace = (settingValue & FLAG_HIDE_GAME_ICON_GAME_BOX)
                        == FLAG_HIDE_GAME_ICON_GAME_BOX;
                mHideGameAppIcon = (settingValue & FLAG_HIDE_GAME_ICON_GAME_APP)
                        == FLAG_HIDE_GAME_ICON_GAME_APP;
                LogUtils.toFile(TAG, "onChange: hideGameBoxIcon old: " + mIsGameSpaceHidden
                        + ", new: " + hideGameSpace + ", hideGameAppIcon old: "
                        + mShouldHideGameApps
                        + ", new: " + mHideGameAppIcon);

                if (hideGameSpace == mIsGameSpaceHidden
                        && mHideGameAppIcon == mShouldHideGameApps) {
                    // Neither flag changed.
                } else {
                    // The provider is queried only when at least one flag differs from the applied
                    // state.
                    Bundle bundle = getBundleFromGameSpace(mContext);
                    if (hideGameSpace != mIsGameSpaceHidden) {
                        mIsGameSpaceHidden = hideGameSpace;
                        changeGameSpaceIconState(bundle, hideGameSpace);
                    }
                    if (mHideGameAppIcon != mShouldHideGameApps) {
                        // GameAppsIcon state changed, update UI.
                        if (mHideGameAppIcon) {
                            // changeGameAppsIconState posts its work to another executor, while
                            // showAllGameAppIcon clears and shows the list at once on this thread.
                            changeGameAppsIconState();
                        } else {
                            showAllGameAppIcon();
                        }
                        // The applied state is updated right after dispatch, so the next onChange
                        // compares against it.
                        mShouldHideGameApps = mHideGameAppIcon;
                    }
                }
                // Runs on every valid change, even with no flag difference. The async hide path
                // saves again once its diff is done.
                saveHideGameAppsToSharedPref();
            }
        }
    };

    /**
     * Recomputes hidden apps when the game list changes, but only while the app-hiding bit is on.
     */
    private final BroadcastReceiver mHideGameAppIconListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.toFile(TAG, "onReceive: hideGameAppIcon: " + mHideGameAppIcon);
            if (mHideGameAppIcon) {
                changeGameAppsIconState();
            }
            saveHideGameAppsToSharedPref();
        }
    };

    /**
     * Uses an unstable client, so a provider crash does not take down this process. Returns null
     * when the provider is missing or the call throws, and the client is always closed in finally.
     */
    private static Bundle getBundleFromGameSpace(Context context) {
        ContentProviderClient client = null;
        Bundle bundle = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(URI_GAME_SPACE_APP_LIST);
            if (client != null) {
                bundle = client.call(METHOD_GET_HIDE_PKG_LIST, null, null);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getBundleFromGameSpace Exception: " + e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return bundle;
    }

    /**
     * Compares the new list with mHiddenGameApps. Example: hidden [a,b] and new [b,c] puts c in
     * appsToHide and a in appsToShow, while b stays hidden. Packages that DeepProtectedAppsManager
     * reports as protected are left out of both outputs.
     */
    private void getStateChangedPackages(ArrayList<String> newGameList, ArrayList<String> appsToHide,
                                         ArrayList<String> appsToShow) {
        HashMap<String, Integer> map = new HashMap<>();
        for (String s : newGameList) {
            map.put(s, INVALID_SETTING_VALUE);
        }
        for (String key : mHiddenGameApps) {
            if (map.get(key) != null) {
                map.put(key, TYPE_ALL);
            } else if (!DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(key)) {
                appsToShow.add(key);
            }
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // Entries still at -1 were not hidden before, so they are new candidates to hide.
            if (((int) entry.getValue()) != INVALID_SETTING_VALUE) {
                continue;
            }
            if (!DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(entry.getKey())) {
                appsToHide.add(entry.getKey());
            }
        }
    }

    /**
     * Returns -1 when the secure setting has never been written.
     */
    public static int getHideGameIconModeInSetting(Context context) {
        int value = Settings.Secure.getInt(context.getContentResolver(), SETTING_HIDE_GAME_ICON_MODE,
                INVALID_SETTING_VALUE);
        LogUtils.d(TAG, "getHideGameIconModeInSetting: result: " + value);
        return value;
    }

    /**
     * Double-checked locking. The first caller's context decides which application context the
     * singleton keeps.
     */
    public static GameAccelerationBoxHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GameAccelerationBoxHelper.class) {
                if (sInstance == null) {
                    sInstance = new GameAccelerationBoxHelper(context);
                }
            }
        }

        return sInstance;
    }
    private void changeGameAppsIconState() {
        changeGameAppsIconState(false);
    }
    /**
     * Resolves the box package name lazily from the bundle and persists it. If the name is still
     * null, nothing is enqueued. Showing is skipped when the package is protected for the current
     * process user.
     */
    private void changeGameSpaceIconState(Bundle bundle, boolean hide) {
        if (mGameSpacePackageName == null) {
            mGameSpacePackageName = getGameSpacePackageName(bundle);
            saveGameSpacePackages(mContext, mGameSpacePackageName);
        }
        if (mGameSpacePackageName != null) {
            LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
            UserHandle processHandle = Process.myUserHandle();
            List<UserHandle> userProfiles = UserCache.INSTANCE.get(mContext).getUserProfiles();
            // Visits every user profile, starting at 0 with a step of 1.
            for (int i = TYPE_ALL; i < userProfiles.size(); i += TYPE_ORIGIN) {
                if (hide) {
                    OplusPackageUpdatedTask task =
                            new OplusPackageUpdatedTask(17, userProfiles.get(i), new String[]{mGameSpacePackageName});
                    model.enqueueModelUpdateTask(task);
                } else if (!DeepProtectedAppsManager.getInstance(mContext).
                        isPackageProtected(mGameSpacePackageName, processHandle)) {
                    OplusPackageUpdatedTask task =
                            new OplusPackageUpdatedTask(1, userProfiles.get(i),
                                    new String[]{mGameSpacePackageName});
                    model.enqueueModelUpdateTask(task);
                }
            }
        }
    }
    /**
     * Called only when the user is unlocked. The box package name is taken only while the box is
     * hidden and the bundle is non-null. An empty or null game list falls back to the saved
     * preference.
     */
    private void initFromGameSpaceProvider() {
        Bundle bundle = getBundleFromGameSpace(mContext);
        if (bundle != null && mIsGameSpaceHidden) {
            mGameSpacePackageName = getGameSpacePackageName(bundle);
        }
        if (mShouldHideGameApps) {
            ArrayList<String> gameList = GameListHelper.getGameList(mContext);
            LogUtils.d(TAG, "initGameSpaceAppList: GameListHelper.getGameList: " + gameList);
            // listSize becomes 0 for a null or empty list, which selects the preference fallback.
            int listSize = gameList != null && !gameList.isEmpty() ? gameList.size() : TYPE_ALL;
            LogUtils.d(TAG, "initGameSpaceAppList: count: " + listSize);
            if (listSize > 0) {
                synchronized (mHiddenGameApps) {
                    mHiddenGameApps.addAll(gameList);
                }
            } else {
                initFromLocalSharedPref();
            }
        }
        saveHideGameAppsToSharedPref();
    }
    /**
     * Marks the list as initiated only after loading finishes, so isHiddenGameAppsInitiated stays
     * false while the list is filling.
     */
    private void runInitTask() {
        initGameSpaceAppList();
        mIsHiddenGameAppsInitiated.set(true);
    }
    /**
     * With afterUserUnlock true, an empty remote list falls back to the last known list instead of
     * showing every app. This guards against a provider that is not ready yet right after unlock.
     */
    private void changeGameAppsIconState(boolean afterUserUnlock) {
        OplusExecutors.INSTANCE.getMODEL_EXECUTOR_HELPER().execute(() -> {
            ArrayList<String> hideGamePkgList = GameListHelper.getGameList(mContext);

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "changeGameAppsIconState: "
                        + "hideGamePkgList:" + hideGamePkgList
                        + ", afterUserUnlock:" + afterUserUnlock);
            }

            // An empty remote list outside the unlock path means nothing should be hidden, so
            // everything is shown.
            if (hideGamePkgList == null || hideGamePkgList.isEmpty()) {
                if (!afterUserUnlock) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "changeGameAppsIconState: no hide apps, show all apps!");
                    }
                    showAllGameAppIcon();
                    saveHideGameAppsToSharedPref();
                    return;
                }

                // Tries the in-memory list first, then the preference. If both are empty, the
                // method returns and leaves the icons as they are.
                ArrayList<String> fallback = loadFallbackHideListForUserUnlock();
                if (fallback.isEmpty()) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "changeGameAppsIconState: after unlock remote & local empty, skip");
                    }
                    return;
                }
                hideGamePkgList = fallback;
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "changeGameAppsIconState: remote empty after unlock, use local, size="
                            + hideGamePkgList.size());
                }
            }
            LogUtils.toFile(TAG, "changeGameAppsIconState: hide apps count: " + hideGamePkgList.size());
            LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
            Preconditions.assertNotNull(model);
            ArrayList<String> hideGameAppsInDesktop = new ArrayList<>();
            ArrayList<String> showGameAppsInDesktop = new ArrayList<>();
            synchronized (mHiddenGameApps) {
                // When nothing was hidden before, every unprotected package in the new list is
                // hidden and none are shown.
                if (mHiddenGameApps.isEmpty()) {
                    for (int i = TYPE_ALL; i < hideGamePkgList.size(); ++i) {
                        if (!DeepProtectedAppsManager.getInstance(mContext).
                                isPackageProtected(hideGamePkgList.get(i))) {
                            hideGameAppsInDesktop.add(hideGamePkgList.get(i));
                        }
                    }
                } else {
                    getStateChangedPackages(hideGamePkgList, hideGameAppsInDesktop, showGameAppsInDesktop);
                }
                // The stored list takes the whole new list, including protected packages that were
                // not hidden on the desktop.
                mHiddenGameApps.clear();
                mHiddenGameApps.addAll(hideGamePkgList);
                saveHideGameAppsToSharedPref();
            }
            UserHandle processHandle = Process.myUserHandle();
            List<UserHandle> userProfiles = UserCache.INSTANCE.get(mContext).getUserProfiles();
            // For each profile, all hides go in one task, while shows go one task per package and
            // are checked for protection against the process user.
            for (int i = TYPE_ALL; i < userProfiles.size(); ++i) {
                if (!hideGameAppsInDesktop.isEmpty()) {
                    String[] hideArray = hideGameAppsInDesktop.toArray(new String[TYPE_ALL]);
                    LogUtils.toFile(TAG, "changeGameAppsIconState: hide apps: " + Arrays.toString(hideArray));
                    OplusPackageUpdatedTask task =
                            new OplusPackageUpdatedTask(17, userProfiles.get(i), hideArray);
                    model.enqueueModelUpdateTask(task);
                }
                if (!showGameAppsInDesktop.isEmpty()) {
                    LogUtils.toFile(TAG, "changeGameAppsIconState: show apps: " + showGameAppsInDesktop);
                    DeepProtectedAppsManager instance = DeepProtectedAppsManager.getInstance(mContext);
                    for (String packageName : showGameAppsInDesktop) {
                        if (!instance.isPackageProtected(packageName, processHandle)) {
                            OplusPackageUpdatedTask task =
                                    new OplusPackageUpdatedTask(1,
                                            userProfiles.get(i), new String[]{packageName});
                            model.enqueueModelUpdateTask(task);
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes the package part of a flattened component name. For example, "p.q/.Main" gives "p.q",
     * while a string with zero or two slashes gives null.
     */
    private static String getGameSpacePackageName(Bundle bundle) {
        if (bundle != null) {
            String componentName = bundle.getString(KEY_GAME_BOX_COMPONENT_NAME);
            LogUtils.d(TAG, "getGameSpacePackageName: " + componentName);
            if (componentName != null) {
                String[] splitCpName = componentName.split(PREF_APP_SPLIT_CHAR);
                if (splitCpName.length == 2) {
                    return splitCpName[0];
                }
            }
        }
        return null;
    }
    /**
     * Path for a locked user. Without a saved box name, a default package name is used. Hidden
     * apps are read from the slash-joined preference.
     */
    private void initFromLocalSharedPref() {
        if (mIsGameSpaceHidden) {
            mGameSpacePackageName = LauncherSharedPrefs.getString(mContext,
                    PREF_LOCAL_GAME_SPACE_PACKAGENAME, GAME_SPACE_DEFAULT_PACKAGE_NAME);
        }
        if (mShouldHideGameApps) {
            String localApps = LauncherSharedPrefs.getString(mContext,
                    PREF_LOCAL_HIDDEN_GAME_APPS, null);
            synchronized (mHiddenGameApps) {
                if (!TextUtils.isEmpty(localApps)) {
                    // For example, "a/b/" splits into [a, b], and empty pieces are skipped.
                    String[] splitApps = localApps.split(PREF_APP_SPLIT_CHAR);
                    for (String fetchApp : splitApps) {
                        if (!TextUtils.isEmpty(fetchApp)) {
                            mHiddenGameApps.add(fetchApp);
                        }
                    }
                    LogUtils.d(TAG, "initFromLocalSharedPref -- hiddenGameApps.size = "
                            + mHiddenGameApps.size());
                }
            }
        }
    }
    private static void saveGameSpacePackages(Context context, String packageName) {
        LauncherSharedPrefs.putString(context, PREF_LOCAL_GAME_SPACE_PACKAGENAME, packageName);
    }
    /**
     * Writes each package followed by a slash, so [a, b] becomes "a/b/" and an empty list becomes
     * an empty string.
     */
    private void saveHideGameAppsToSharedPref() {
        StringBuilder hideGameApps = new StringBuilder();
        synchronized (mHiddenGameApps) {
            for (String packageName : mHiddenGameApps) {
                hideGameApps.append(packageName).append(PREF_APP_SPLIT_CHAR);
            }
        }
        LauncherSharedPrefs.putString(mContext, PREF_LOCAL_HIDDEN_GAME_APPS, hideGameApps.toString());
        LogUtils.d(TAG, "saveHideGameAppsToSharedPref: " + hideGameApps.toString());
    }

    /**
     * Keeps the application context so the singleton does not hold on to a shorter-lived context.
     */
    private GameAccelerationBoxHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Runs on the caller's thread. It clears the whole list, protected entries included, and
     * enqueues one code 1 task per unprotected package per profile.
     */
    private void showAllGameAppIcon() {
        LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        Preconditions.assertNotNull(model);
        ArrayList<String> showGameAppsInDesktop = new ArrayList<>();
        UserHandle processHandle = Process.myUserHandle();
        synchronized (mHiddenGameApps) {
            for (String packageNameInfo : mHiddenGameApps) {
                if (DeepProtectedAppsManager.getInstance(mContext).
                        isPackageProtected(packageNameInfo, processHandle)) {
                    continue;
                }
                showGameAppsInDesktop.add(packageNameInfo);
            }
            mHiddenGameApps.clear();
        }
        List<UserHandle> userHandleList = UserCache.INSTANCE.get(mContext).getUserProfiles();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "appsToShow:" + showGameAppsInDesktop + "userHandleList:" + userHandleList);
        }

        if (!showGameAppsInDesktop.isEmpty()) {
            for (String packageNameInfo : showGameAppsInDesktop) {
                for (UserHandle userHandle : userHandleList) {
                    model.enqueueModelUpdateTask(new OplusPackageUpdatedTask(1, userHandle,
                            new String[]{packageNameInfo}));
                }
            }
        }
    }
    /**
     * After unlock, the provider is read again. The box icon is reapplied only if its package name
     * changed, and the apps are recomputed with the unlock fallback. The save here writes the list
     * as it stands before the async recompute finishes.
     */
    public void checkHiddenGameAppsOnUserUnlocked() {
        if (mIsGameSpaceHidden || mShouldHideGameApps) {
            Bundle gameSpaceBundle = getBundleFromGameSpace(mContext);
            String gameSpacePackageNameTemp = getGameSpacePackageName(gameSpaceBundle);
            if (mIsGameSpaceHidden) {
                if (!TextUtils.equals(gameSpacePackageNameTemp, mGameSpacePackageName)) {
                    mGameSpacePackageName = gameSpacePackageNameTemp;
                    changeGameSpaceIconState(gameSpaceBundle, mIsGameSpaceHidden);
                }
            }
            if (mShouldHideGameApps) {
                changeGameAppsIconState(true);
                saveHideGameAppsToSharedPref();
            }
        }
    }

    /**
     * Returns a copy of the in-memory list when it is non-empty, otherwise the parsed preference,
     * otherwise an empty list.
     */
    private ArrayList<String> loadFallbackHideListForUserUnlock() {
        ArrayList<String> list = new ArrayList<>();
        synchronized (mHiddenGameApps) {
            if (!mHiddenGameApps.isEmpty()) {
                list.addAll(mHiddenGameApps);
            }
        }
        if (!list.isEmpty()) {
            return list;
        }
        String localApps = LauncherSharedPrefs.getString(mContext, PREF_LOCAL_HIDDEN_GAME_APPS, null);
        if (TextUtils.isEmpty(localApps)) {
            return list;
        }
        for (String fetchApp : localApps.split(PREF_APP_SPLIT_CHAR)) {
            if (!TextUtils.isEmpty(fetchApp)) {
                list.add(fetchApp);
            }
        }
        return list;
    }

    public void clearNewGameFolderCreatedFlag() {
        mNewGameFolderCreated = false;
    }

    public int getHiddenGameAppSize() {
        synchronized (mHiddenGameApps) {
            return mHiddenGameApps.size();
        }
    }
    /**
     * Registration is asynchronous. Only mHideGameAppIcon is read here, and the applied flags are
     * set later by initGameSpaceAppList. If registration throws, the error is logged and the
     * remaining steps, including the init task, are skipped.
     */
    public void init() {
        try {
            ContentResolverExtKt.asyncRegisterContentObserverPurely(mContext.getContentResolver(),
                    Settings.Secure.getUriFor(SETTING_HIDE_GAME_ICON_MODE),
                    true, mGameSpaceSettingsObserver);
            IntentFilter intentFilter = new IntentFilter(ACTION_COSA_GAME_LIST_CHANGE);
            ContextExtKt.asyncRegisterReceiverPurely(mContext, mHideGameAppIconListChangeReceiver,
                    intentFilter, Context.RECEIVER_EXPORTED);
            int flag = getHideGameIconModeInSetting(mContext);
            if (flag != INVALID_SETTING_VALUE) {
                mHideGameAppIcon = (flag & FLAG_HIDE_GAME_ICON_GAME_APP) == FLAG_HIDE_GAME_ICON_GAME_APP;
            }
            LogUtils.d(TAG, "init: mHideGameAppIcon: " + mHideGameAppIcon);
            // Reset before posting, so readers see false until runInitTask completes.
            mIsHiddenGameAppsInitiated.set(false);
            OplusExecutors.INSTANCE.getMODEL_EXECUTOR_HELPER().execute(this::runInitTask);
        } catch (Exception e) {
            LogUtils.e(TAG, "register observer fail! e = " + e);
        }
    }

    /**
     * A missing setting (-1) leaves the list and flags untouched. Otherwise the list is cleared
     * and both applied flags are set under the list lock.
     */
    public void initGameSpaceAppList() {
        int flag = getHideGameIconModeInSetting(mContext);
        if (flag != INVALID_SETTING_VALUE) {
            synchronized (mHiddenGameApps) {
                mHiddenGameApps.clear();
                mIsGameSpaceHidden = (flag & FLAG_HIDE_GAME_ICON_GAME_BOX) == FLAG_HIDE_GAME_ICON_GAME_BOX;
                mShouldHideGameApps = (flag & FLAG_HIDE_GAME_ICON_GAME_APP) == FLAG_HIDE_GAME_ICON_GAME_APP;
            }
            LogUtils.d(TAG, "initGameSpaceAppList: hide GameSpace: " + mIsGameSpaceHidden +
                    ", hide apps in game space: " + mShouldHideGameApps);
            if (mIsGameSpaceHidden || mShouldHideGameApps) {
                // The game space provider is only queried once the user is unlocked.
                UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
                // If UserManager is unavailable, the list stays empty.
                if (userManager != null) {
                    if (userManager.isUserUnlocked()) {
                        initFromGameSpaceProvider();
                    } else {
                        initFromLocalSharedPref();
                    }
                }
            }
        }
    }

    /**
     * The user handle is ignored, and the lookup is the same for every profile.
     */
    public boolean isGamePackageHide(String packageName, UserHandle userHandle) {
        return isGamePackageHide(packageName);
    }

    public boolean isHiddenGameAppsInitiated() {
        return mIsHiddenGameAppsInitiated.get();
    }

    public void onNewGameFolderCreated() {
        mNewGameFolderCreated = true;
    }

    /**
     * A renamed package keeps its hidden status. The preference is not rewritten here.
     */
    public void onPackageNameChanged(String oldPackageName, String newPackageName) {
        synchronized (mHiddenGameApps) {
            if (mHiddenGameApps.contains(oldPackageName)) {
                mHiddenGameApps.remove(oldPackageName);
                mHiddenGameApps.add(newPackageName);
                LogUtils.d(TAG, "onPackageNameChanged, o = " + oldPackageName + ", n = " + newPackageName);
            }
        }
    }

    public void removePackage(String packageName) {
        synchronized (mHiddenGameApps) {
            mHiddenGameApps.remove(packageName);
        }
    }

    /**
     * The broadcast needs the receiver to hold the given permission. The flag is cleared so each
     * created folder is announced only once.
     */
    public void sendGameFolderCreatedBroadcastIfNeed(Context context) {
        Preconditions.assertNotNull(context);
        LogUtils.d(TAG, "sendGameFolderCreatedBroadcastIfNeed: mNewGameFolderCreated: " + mNewGameFolderCreated);
        if (mNewGameFolderCreated) {
            Intent intent = new Intent(ACTION_LAUNCHER_GAME_FOLDER_CREATED);
            if (context != null) {
                context.sendBroadcast(intent,"oplus.permission.OPLUS_COMPONENT_SAFE");
            }
            mNewGameFolderCreated = false;
        }
    }

    /**
     * Empty names are never hidden. The box package counts as hidden only while the box bit is
     * applied, and any other name is looked up in the list.
     */
    public boolean isGamePackageHide(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else if (mIsGameSpaceHidden && packageName.equals(mGameSpacePackageName)) {
            return true;
        } else {
            synchronized (mHiddenGameApps) {
                return mHiddenGameApps.contains(packageName);
            }
        }
    }

    public void setHideGameIconModeInSetting(Context context) {
        // Writes 0, which clears both hide bits. A registered observer then sees the change and
        // shows any icons that were hidden.
        Settings.Secure.putInt(context.getContentResolver(), SETTING_HIDE_GAME_ICON_MODE, TYPE_ALL);
    }

}
