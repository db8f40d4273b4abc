/*
 * Tracks, for the whole process, which packages are cloned into each multi-app user and which user
 * handles count as personal. initMultiAppAddedMap builds the state from OplusMultiAppManager: a
 * map from user id to package list, a cache of UserHandle objects, and two ItemInfo predicates
 * guarded by mLock. A broadcast receiver reacts to the multi-app package added and removed actions
 * by rebuilding that state and then telling one weakly held MultiAppCallbacks listener. Several
 * wrappers use the user-aware OplusMultiAppManager calls from Oplus SDK 38 and the single-user
 * calls below it, where user 999 is the only multi-app user.
 */
package com.android.common.multiapp;

import util.FloatHashCombiner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.common.config.ErrorLogger;
import com.android.common.config.FeatureOption;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.IntentUtils;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.os.OplusBuild;
import com.oplus.wrapper.content.pm.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class MultiAppManager {
    private static final String TAG = "MultiAppManager";

    /**
     * Fallback multi-app user id: the only multi-app user below Oplus SDK 38, and the default when
     * a broadcast carries no EXTRA_USER_HANDLE.
     */
    public static final int USER_ID_MULTI_DEFAULT = 999;

    public static final UserHandle DEFAULT_USER_HANDLE = new UserHandle(0);
    public static final UserHandle MULTI_USER_HANDLE = new UserHandle(USER_ID_MULTI_DEFAULT);

    /**
     * Held weakly so the manager does not keep the listener alive; once it has been collected,
     * change notifications are only logged.
     */
    private WeakReference<MultiAppCallbacks> mCallbacks;

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static MultiAppManager sInstance = null;

    /**
     * Maps each multi-app user id to the packages cloned for that user, and its key set decides
     * which ids isMultiAppUserId accepts. initMultiAppAddedMap replaces it as a whole and never
     * leaves it empty once it holds entries.
     */
    private ConcurrentHashMap<Integer, List<String>> mMultiAppMap = new ConcurrentHashMap<>();

    /**
     * Caches one UserHandle per multi-app user id so that lookups reuse the same object; entries
     * are added but never removed.
     */
    private ConcurrentHashMap<Integer, UserHandle> mAllMultiUserMap = new ConcurrentHashMap<>();

    public interface MultiAppCallbacks {
        void onMultiPackageAdded(String packageName, UserHandle userHandle);

        void onMultiPackageRemoved(String packageName, UserHandle userHandle);
    }

    /**
     * Guards reassignment and reads of mPersonalMatcher and mWorkMatcher.
     */
    private Object mLock = new Object();

    private Predicate<ItemInfo> mPersonalMatcher;
    /**
     * The initializer also sets mPersonalMatcher to match the current process user and makes the
     * work matcher its negation, so both are usable before any multi-app user is loaded.
     */
    private Predicate<ItemInfo> mWorkMatcher = ((mPersonalMatcher = ItemInfoMatcher.ofUser(android.os.Process.myUserHandle())).negate());

    /**
     * State is loaded here only when the feature flag is on and the process runs as the system
     * user, but the receiver is registered in every case, and the broadcast handlers rebuild
     * without that check.
     */
    private MultiAppManager() {
        final boolean isSupportMultiApp = FeatureOption.isSupportMultiApp;
        final boolean isSystemUser = android.os.Process.myUserHandle().isSystem();
        FloatHashCombiner.logFlags("MultiAppManager: isSupportMultiApp: ", isSupportMultiApp,
                ", isSystemUser: ", isSystemUser, TAG);
        if (isSupportMultiApp && isSystemUser) {
            initMultiAppAddedMap();
        }
        registerReceivers();
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads from each
     * building an instance.
     */
    public static MultiAppManager getInstance() {
        if (sInstance == null) {
            synchronized (MultiAppManager.class) {
                if (sInstance == null) {
                    sInstance = new MultiAppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Lets registerReceivers and unRegisterReceivers ignore repeated calls.
     */
    private boolean mHasRegistered = false;

    /**
     * multiAPP广播监听
     */
    private final BroadcastReceiver mMultiAppUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the package name from the "package:" data URI; it stays null when the intent
            // has no data.
            String packageName = null;
            if (intent.getData() != null) {
                packageName = intent.getData().getSchemeSpecificPart();
            }
            LogUtils.d(TAG, "onReceive intent = " + intent + ", package = " + packageName);
            // Without EXTRA_USER_HANDLE the change is attributed to user 999.
            int userId = IntentUtils.getIntExtra(intent, Intent.EXTRA_USER_HANDLE, USER_ID_MULTI_DEFAULT);
            String action = intent.getAction();
            // Any action other than the two handled ones is ignored.
            switch (action) {
                case "oplus.intent.action.MULTI_APP_PACKAGE_ADDED": {
                    handlePackageAddedBroadcast(MultiAppManager.this, packageName, userId);
                    break;
                }
                case "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED": {
                    // Removals flagged with OPLUS_HIDE are skipped, so neither the map nor the
                    // listener is updated for them.
                    if (intent.getExtras() != null && intent.getExtras().getBoolean("android.intent.extra.OPLUS_HIDE", false)) {
                        LogUtils.i(TAG, "Skip oplus hide broadcast, packageName: " + packageName + ", " + "android.intent.extra.OPLUS_HIDE" + ":true");
                        break;
                    }
                    handlePackageRemovedBroadcast(MultiAppManager.this, packageName, userId);
                    break;
                }
            }
        }
    };

    /**
     * For each multi-app user id it fetches that user's package list, using an empty list when
     * that is null, adds the id to AppNameComparator.MULTI_USERSET and caches a handle. The
     * matchers are rebuilt only when the user count differs from the current map size. For
     * example, if the map holds {999} and the system now reports 999 and 998, then 1 differs from
     * 2, and the personal matcher becomes own user OR 999 OR 998.
     */
    private void initMultiAppAddedMap() {
        Map<Integer, List<String>> multiAppUsers = new HashMap<>();
        List<Integer> userIdList = getMultiAppUserInfoList();
        for (int userId : userIdList) {
            if (!AppNameComparator.MULTI_USERSET.contains(userId)) {
                AppNameComparator.MULTI_USERSET.add(userId);
            }
            List<String> list = getMultiAppList(0, userId);
            if (list == null)
                list = new ArrayList<>();
            multiAppUsers.put(userId, list);
            if (!mAllMultiUserMap.containsKey(userId)) {
                mAllMultiUserMap.put(userId, new UserHandle(userId));
            }
        }

        // With no multi-app users the shared set is cleared, but mMultiAppMap keeps its old
        // entries.
        if (multiAppUsers.isEmpty()) {
            AppNameComparator.MULTI_USERSET.clear();
        }
        if (mMultiAppMap.size() != multiAppUsers.size()) {
            synchronized (mLock) {
                mPersonalMatcher = ItemInfoMatcher.ofUser(android.os.Process.myUserHandle());
                for (int userId: multiAppUsers.keySet()){
                    mPersonalMatcher = mPersonalMatcher.or(ItemInfoMatcher.ofUser(mAllMultiUserMap.get(userId)));
                }
                mWorkMatcher = mPersonalMatcher.negate();
            }
        }
        // An empty result leaves the previous map in place rather than clearing it.
        if (!multiAppUsers.isEmpty()) {
            mMultiAppMap.clear();
            mMultiAppMap.putAll(multiAppUsers);
        }
    }

    /**
     * Registers asynchronously on the application context for exported broadcasts, which only
     * senders holding the given permission can deliver.
     */
    private void registerReceivers() {
        if (mHasRegistered) {
            return;
        }
        mHasRegistered = true;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_ADDED");
        filter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED");
        filter.addDataScheme("package");
        ContextExtKt.asyncRegisterReceiverPurely(LauncherApplication.getAppContext(), mMultiAppUpdateReceiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
    }

    /**
     * After this, mHasRegistered is false and the broadcast actions are no longer received.
     */
    private void unRegisterReceivers() {
        if (!mHasRegistered) {
            return;
        }
        mHasRegistered = false;
        ContextExtKt.asyncUnregisterReceiverPurely(LauncherApplication.getAppContext(), mMultiAppUpdateReceiver);
    }


    /**
     * Returns the live concurrent map, not a copy, so callers see later rebuilds and any change
     * they make affects this manager.
     */
    public Map<Integer, List<String>> getAddedMultiAppMap() {
        return mMultiAppMap;
    }

    /**
     * Returns null when the context or user is null, or when the package does not exist for that
     * user; the lookup exception is logged. The logged time covers only getSystemService.
     */
    public ApplicationInfo getAppInfo(Context context, String packageName, UserHandle user) {

        long time = System.currentTimeMillis();
        LauncherApps launcherApps = null;
        if (context != null) {
            launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        }
        final long waste = System.currentTimeMillis() - time;
        LogUtils.d(TAG, "getAppInfo , waste time : " + waste);
        ApplicationInfo applicationInfo = null;
        if (launcherApps != null && user != null) {
            try {
                applicationInfo = launcherApps.getApplicationInfo(packageName, 0, user);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.logError("checkPackageExist Exception: ", e, TAG);
            }
        }
        return applicationInfo;
    }

    /**
     * The user id is passed on only from SDK 38; older builds look up the alias by package alone.
     */
    public String getMultiAppAlias(String packageName, int userId) {
        if (OplusBuild.VERSION.SDK_VERSION >= 38) {
            return OplusMultiAppManager.getInstance().getMultiAppAlias(packageName, userId);
        } else {
            return OplusMultiAppManager.getInstance().getMultiAppAlias(packageName);
        }
    }

    /**
     * Below SDK 38 the userId is dropped and only flags are passed.
     */
    public List<String> getMultiAppList(int flags, int userId) {
        if (OplusBuild.VERSION.SDK_VERSION >= 38) {
            return OplusMultiAppManager.getInstance().getMultiAppList(flags, userId);
        } else {
            return OplusMultiAppManager.getInstance().getMultiAppList(flags);
        }
    }

    /**
     * From SDK 38 it returns the ids of the non-null UserInfo entries; below that it always
     * returns [999]. The raw List cast adapts the element type that the platform call returns.
     */
    public List<Integer> getMultiAppUserInfoList() {
        List<Integer> list = new ArrayList<>();
        if (OplusBuild.VERSION.SDK_VERSION >= 38) {
            List<UserInfo> userInfoList = (List<UserInfo>) (List) OplusMultiAppManager.getInstance().getMultiAppUserInfoList();
            for (UserInfo userInfo : userInfoList) {
                if (userInfo != null) {
                    list.add(userInfo.getId());
                }
            }
        } else {
            list.add(USER_ID_MULTI_DEFAULT);
        }
        return list;
    }

    public Predicate<ItemInfo> getPersonalMatcher() {
        synchronized (mLock) {
            return mPersonalMatcher;
        }
    }

    /**
     * An unknown id gets a new UserHandle that is not cached.
     */
    public UserHandle getUserHandleById(int userId) {
        if (mAllMultiUserMap.containsKey(userId)) {
            return mAllMultiUserMap.get(userId);
        }
        return new UserHandle(userId);
    }

    public Predicate<ItemInfo> getWorkMatcher() {
        synchronized (mLock) {
            return mWorkMatcher;
        }
    }

    /**
     * False for a null or empty package name, an unknown user, or a user whose list lacks the
     * package.
     */
    public boolean isMultiAppAdded(String packageName, int userId) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean isAdd = false;
        if (mMultiAppMap.containsKey(userId)) {
            List<String> pkgList = mMultiAppMap.get(userId);
            if (pkgList != null && pkgList.contains(packageName)) {
                isAdd = true;
            }
        }
        return isAdd;
    }

    public boolean isMultiAppSupport() {
        return OplusMultiAppManager.getInstance().isMultiAppSupport();
    }

    /**
     * Decides from the loaded map, unlike isMultiAppUserHandle, which asks the system from SDK 38
     * and compares with 999 below it.
     */
    public boolean isMultiAppUserEquals(UserHandle user) {
        if (user == null) {
            return false;
        } else {
            return isMultiAppUserId(user.getIdentifier());
        }
    }

    public boolean isMultiAppUserHandle(UserHandle user) {
        if (OplusBuild.VERSION.SDK_VERSION >= 38) {
            return OplusMultiAppManager.getInstance().isMultiAppUserHandle(user);
        } else {
            if (user != null && user.getIdentifier() == USER_ID_MULTI_DEFAULT) {
                return true;
            }
            return false;
        }
    }

    /**
     * Reflects the last successful load, so it is false for every id until at least one multi-app
     * user has been loaded.
     */
    public boolean isMultiAppUserId(int userId) {
        return mMultiAppMap.containsKey(userId);
    }

    /**
     * Passes isNeedReRegister=true, which unregisters the receiver before refreshing; the
     * broadcast path passes false.
     */
    public void onMultiPackageAdded(String packageName, UserHandle user) {
        if (user != null) {
            onMultiPackageAdded(packageName, true, user.getIdentifier());
        }
    }

    /**
     * Besides the refresh and the listener, it also tells PredictedAppManager about the removed
     * package for that user.
     */
    public void onMultiPackageRemoved(String packageName, UserHandle user) {
        if (user != null) {
            onMultiPackageRemoved(packageName, true, user.getIdentifier());
            PredictedAppManager.getInstance().onPackagesRemoved(user.getIdentifier(), packageName);
        }
    }

    /**
     * Uses the same guard as the constructor but registers no receiver.
     */
    public void resetAddedMultiApp() {
        final boolean isSupportMultiApp = FeatureOption.isSupportMultiApp;
        final boolean isSystemUser = android.os.Process.myUserHandle().isSystem();
        FloatHashCombiner.logFlags("MultiAppManager: isSupportMultiApp: ", isSupportMultiApp,
                ", isSystemUser: ", isSystemUser, TAG);
        if (isSupportMultiApp && isSystemUser) {
            initMultiAppAddedMap();
        }
    }

    public boolean setMultiAppAlias(String packageName, String alias, int userId) {
        if (OplusBuild.VERSION.SDK_VERSION >= 38) {
            return OplusMultiAppManager.getInstance().setMultiAppAlias(packageName, alias, userId);
        } else {
            return OplusMultiAppManager.getInstance().setMultiAppAlias(packageName, alias);
        }
    }

    /**
     * Refreshes all state first, so the listener already sees the updated map when it is called
     * with the cached or new handle for userId.
     */
    private void onMultiPackageAdded(String needPkg, boolean isNeedReRegister, int userId) {
        if (isNeedReRegister) unRegisterReceivers();

        initMultiAppAddedMap();

        if (mCallbacks != null) {
            MultiAppCallbacks callbacks = mCallbacks.get();
            if (callbacks != null) {
                LogUtils.d(TAG, "onAddedMultiAppsUpdate. add: " + needPkg);
                callbacks.onMultiPackageAdded(needPkg, getUserHandleById(userId));
            } else {
                LogUtils.w(TAG, "onAddedMultiAppsUpdate. multiAppCallbacks is null!");
            }
        } else {
            LogUtils.i(TAG, "onAddedMultiAppsUpdate. mCallbacks = " + mCallbacks);
        }
    }

    /**
     * Compares decimal strings: "999" matches key 999, while "0999" or " 999" do not.
     */
    public boolean isMultiAppUserId(String userId) {
        for (int key : mMultiAppMap.keySet()) {
            if (String.valueOf(key).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void onMultiPackageRemoved(String needPkg, boolean isNeedReRegister, int userId) {
        if (isNeedReRegister) unRegisterReceivers();

        initMultiAppAddedMap();
        if (mCallbacks != null) {
            final MultiAppCallbacks multiAppCallbacks = mCallbacks.get();
            if (multiAppCallbacks != null) {
                LogUtils.d(TAG, "onMultiPackageRemoved. remove: " + needPkg);
                multiAppCallbacks.onMultiPackageRemoved(needPkg, getUserHandleById(userId));
            } else {
                LogUtils.w(TAG, "onMultiPackageRemoved. multiAppCallbacks is null!");
            }
        } else {
            LogUtils.i(TAG, "onMultiPackageRemoved. mCallbacks = " + mCallbacks);
        }
    }

    /**
     * The receiver calls these with false, so handling a broadcast leaves the receiver registered.
     */
    public static void handlePackageAddedBroadcast(MultiAppManager multiAppManager, String packageName, int userId) {
        multiAppManager.onMultiPackageAdded(packageName, false, userId);
    }

    public static void handlePackageRemovedBroadcast(MultiAppManager multiAppManager, String packageName, int userId) {
        multiAppManager.onMultiPackageRemoved(packageName, false, userId);
    }
    /**
     * A null argument is ignored and the previous listener is kept.
     */
    public void setCallBacks(MultiAppCallbacks cb) {
        if(cb != null){
            this.mCallbacks = new WeakReference<MultiAppManager.MultiAppCallbacks>(cb);
        }
        LogUtils.d(TAG, "setCallBacks: callbacks = " + cb + ",mCallbacks = " + mCallbacks);
    }

    /**
     * Stops at the first key whose decimal string equals userId and answers from that user's list
     * alone.
     */
    public boolean isMultiAppAdded(String packageName, String userId) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (int key : mMultiAppMap.keySet()) {
            if (String.valueOf(key).equals(userId)) {
                List<String> pkgList = mMultiAppMap.get(key);
                return pkgList != null && pkgList.contains(packageName);
            }
        }
        return false;
    }

    /**
     * Returns every user id whose list contains the package. A package cloned for 999 and 998
     * gives both ids in key-set order, and an unknown package gives an empty list.
     */
    public List<Integer> isMultiAppAdded(String packageName) {
        List<Integer> idsList = new ArrayList<>();
        if (TextUtils.isEmpty(packageName)) {
            return idsList;
        }
        for (int key : mMultiAppMap.keySet()) {
            List<String> pkgList = mMultiAppMap.get(key);
            if (pkgList != null && pkgList.contains(packageName)) {
                idsList.add(key);
            }
        }
        return idsList;
    }
}
