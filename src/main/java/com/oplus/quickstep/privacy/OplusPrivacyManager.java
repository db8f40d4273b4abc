/*
 * Decides which apps recents must mask. It tracks the apps the system access-control service marks
 * as encrypted ("type_encrypt") or hidden ("type_hide"), the apps that support content protection,
 * and packages the user explicitly opened or closed for content protection. start(context) must
 * run first: it stores the context that the loaders, the preference accessor and the package
 * receiver use, loads every list, and registers two access-control observers that reload the
 * encrypted or hidden lists when the service reports a change. The supported list comes from a
 * content provider, with a resource array as fallback, and package add/remove broadcasts then add
 * or drop single entries. isPrivacy, isHiddenPkg and the content-protect checks answer from these
 * in-memory collections.
 */
package com.oplus.quickstep.privacy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.config.LogMessageBuilder;
import com.android.common.multiapp.MultiAppManager;
import com.android.launcher.AnimationRecordFormatter;
import com.android.launcher3.R;
import com.android.systemui.shared.recents.model.Task;
import com.oplus.app.IOplusAccessControlObserver;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.os.OplusBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libcore.io.IoUtils;

import logutil.ConcatLogger;

/**
 * 隐私应用管理类
 */
public class OplusPrivacyManager {
    private static final String TAG = "OplusPrivacyManager";
    private static final String PROTECT_APP_URI = "com.oplus.securepay.protect";
    private static final String METHOD_QUERY_LIST = "queryProtectedAppList";
    private static final String METHOD_QUERY_APP = "queryProtectedApp";
    private static final String KEY_LIST = "appList";
    private static final String KEY_PROTECT = "isProtected";
    private static final String PREFS_NAME = "content_protect";
    private static final String KEY_USER_OPEN = "user_open";
    private static final String KEY_USER_CLOSE = "user_close";

    // split flag to generate unique string as HashSet/Map key
    public static final String SPLIT_FLAG = "#";

    private static final String WX_PKG = "com.tencent.mm";

    /**
     * Mirror the service's enabled flags for the encrypt and hide types; while a flag is false,
     * isPrivacy or isHiddenPkg returns false whatever the lists hold, and that list is not
     * reloaded.
     */
    private boolean mSwitchPrivacy, mSwitchHidden;
    /**
     * Encrypted and hidden packages for USER_CURRENT; the lists ending in Multi hold the same for
     * user 999.
     */
    private List<String> mPrivacyPackages = new ArrayList<>();
    private List<String> mHiddenPackages = new ArrayList<>();
    private List<String> mHiddenPackagesMulti = new ArrayList<>();
    /**
     * Hidden packages of the other multi-app users, stored as getKeyByUser keys so the same
     * package under two users gives two entries.
     */
    private Set<String> mHiddenPackagesMultiClone = new HashSet<>();
    private List<String> mPrivacyPackagesMulti = new ArrayList<>();
    /**
     * Activity class names from the payment_protect_component array, consulted only by
     * isPaymentProtectComponent for the WX_PKG package.
     */
    private List<String> mPaymentProtectComponents = new ArrayList<>();
    /**
     * Packages that support content protection; acquireProtectedAppList may replace this whole
     * list with the one returned by the provider.
     */
    private List<String> mContentProtectSupportedPackages = new ArrayList<>();
    /**
     * User overrides loaded from SharedPreferences; changes stay in memory until
     * saveContentProtectData writes them back.
     */
    private Set<String> mContentProtectClosedPackages = new HashSet<>();
    private Set<String> mContentProtectOpenedPackages = new HashSet<>();

    private Context mAppContext;

    public static OplusPrivacyManager getInstance() {
        return OplusPrivacyManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialised, on the first
     * getInstance call, and class initialisation guarantees a single instance.
     */
    public static class OplusPrivacyManagerHolder {
        public static final OplusPrivacyManager INSTANCE = new OplusPrivacyManager();

        private OplusPrivacyManagerHolder() {
        }
    }

    /**
     * Holds no context yet; mAppContext stays null until start or acquireProtectedAppList sets it.
     */
    private OplusPrivacyManager() {
    }

    /**
     * 从默认资源列表加载支持内容保护的应用列表
     */
    private void acquireDefaultProtectedAppList() {
        LogMessageBuilder.appendAndLog(new StringBuilder("acquireDefaultProtectedAppList: exp = "), FeatureOption.isExp, "", TAG);
        String[] protectApp;
        // The isExp flag selects protect_app_exp instead of protect_app.
        if (!FeatureOption.isExp) {
            protectApp = mAppContext.getResources().getStringArray(R.array.protect_app);
        } else {
            protectApp = mAppContext.getResources().getStringArray(R.array.protect_app_exp);
        }
        if (protectApp != null && protectApp.length > 0) {
            // Appends to what the list already holds rather than replacing it.
            mContentProtectSupportedPackages.addAll(Arrays.asList(protectApp));
            LogUtils.d("", TAG, "acquireDefaultProtectedAppList: protect app count is " + mContentProtectSupportedPackages.size());
        }
    }

    private void initPackageBroadcast() {
        LogUtils.d("", TAG, "initPackageBroadcast()");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The package name is the scheme-specific part of the "package:" data URI, so
                // package:com.example.app yields com.example.app.
                if (intent != null && intent.getData() != null) {
                    String action = intent.getAction();
                    String pkg = intent.getData().getEncodedSchemeSpecificPart();
                    LogUtils.d("", TAG, textutil.LevelMessageBuilder.concat("onPackageStateChange: action = ", action, ", packageName = ", pkg));
                    if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(action)) {
                        boolean isRmPkg = Intent.ACTION_PACKAGE_REMOVED.equals(action);
                        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                        // During an update the system sends REMOVED and ADDED with EXTRA_REPLACING
                        // set; returning early keeps the supported list from dropping and
                        // re-querying a package that stays installed.
                        if (isReplacing) {
                            // package is being replaced, nothing to update
                            return;
                        }
                        if (!isRmPkg) {
                            LogUtils.d("", TAG, "onPackageStateChange: updateProtectedAppList in thread pool.");
                            // An added package needs a blocking provider query, so it runs on the
                            // thread pool; updateProtectedAppList posts the list change back to
                            // the main executor.
                            Executors.THREAD_POOL_EXECUTOR.submit(() ->
                                    updateProtectedAppList(pkg));
                        } else {
                            // A removed package is dropped from the supported list directly,
                            // without asking the provider.
                            updateProtectedSupportedData(pkg, true);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mAppContext.getApplicationContext().registerReceiver(receiver, filter);
    }

    public boolean isPrivacy(Task task) {
        if (task == null) {
            return false;
        }
        // A container task counts as private if any embedded task does; a container of two tasks
        // where only the second is encrypted returns true.
        if (task.isContainer()) {
            return task.getEmbeddedTaskList().stream().anyMatch(p -> isTaskPacagePrivacy(p));
        }
        return isTaskPacagePrivacy(task);
    }

    public boolean isTaskPacagePrivacy(Task task) {
        if (task == null || task.key == null) {
            return false;
        }

        boolean isPrivacy = false;
        String componentPkg = "";
        boolean isUnlockActivity = false;

        // The top activity can belong to a different package than the task key, so both packages
        // are checked.
        if (task.getTopComponent() != null) {
            componentPkg = task.getTopComponent().getPackageName();
        }

        // A task whose top activity is this class counts as private even when neither package is
        // in the lists.
        isUnlockActivity = task.getTopComponent() != null
                && task.getTopComponent().getClassName().equals("com.oplus.safecenter.privacy.view.password.AppUnlockPasswordActivity");
        isPrivacy = isPrivacy(task.key.getPackageName(), task.key.userId)
                || isPrivacy(componentPkg, task.key.userId) || isUnlockActivity;
        return isPrivacy;
    }

    /**
     * The switch is stored first; turning it off keeps the old hidden lists but makes isHiddenPkg
     * ignore them.
     */
    private void loadHiddenSwitchAndData(boolean switchHidden) {
        mSwitchHidden = switchHidden;
        if (switchHidden) {
            loadHiddenData();
        }
    }

    private void loadPrivacyProtectComponentList() {
        String[] paymentProtectComponents = mAppContext.getResources().getStringArray(R.array.payment_protect_component);
        if (paymentProtectComponents != null && paymentProtectComponents.length > 0) {
            mPaymentProtectComponents.addAll(Arrays.asList(paymentProtectComponents));
        }
    }

    /**
     * Copied into new HashSets because the set returned by getStringSet must not be modified, and
     * these sets are changed later by the update methods; the provider query then runs on the
     * calling thread.
     */
    private void loadPrivacyProtectList() {
        SharedPreferences sp = getContentProtectPrefs();
        mContentProtectOpenedPackages = new HashSet<>(sp.getStringSet(KEY_USER_OPEN, new HashSet<>()));
        mContentProtectClosedPackages = new HashSet<>(sp.getStringSet(KEY_USER_CLOSE, new HashSet<>()));
        acquireProtectedAppList();
    }

    private void updateProtectedAppList(String pkg) {
        com.android.common.debug.DebugLogUtil.logJoined("updateProtectedAppList: pkg = ", pkg, "", TAG);
        // An unstable client means the launcher process is not killed if the provider process
        // dies; such failures surface as exceptions and are logged below.
        ContentProviderClient client = mAppContext.getApplicationContext().getContentResolver()
                .acquireUnstableContentProviderClient(PROTECT_APP_URI);
        try {
            if (client != null) {
                // Asks about one package; Bundle.getBoolean returns false when KEY_PROTECT is
                // missing, so such a package is treated as unprotected and removed.
                Bundle bundle = client.call(PROTECT_APP_URI, METHOD_QUERY_APP, pkg, null);
                if (bundle != null) {
                    boolean isPkgProtected = bundle.getBoolean(KEY_PROTECT);
                    // Posting to the main executor makes additions run on the main thread, like
                    // removals that happen in the receiver.
                    Executors.MAIN_EXECUTOR.post(() -> updateProtectedSupportedData(pkg, !isPkgProtected));
                }
            }
        } catch (Exception e) {
            LogUtils.w("", TAG, "updateProtectedAppList: get provider exception", e);
        } finally {
            if (client != null) {
                // Runs in finally, so the provider connection is released after success, a null
                // result, or an exception.
                IoUtils.closeQuietly(client);
            }
        }
    }

    /**
     * Get content protect supported app from OplusSecurePay
     */
    public void acquireProtectedAppList() {
        LogUtils.d("", TAG, "acquireProtectedAppList()");
        // Falls back to the application context, so this can run before start has stored one.
        if (mAppContext == null) {
            LogUtils.d(TAG, "acquireProtectedAppList mAppContext is null");
            mAppContext = LauncherApplication.getAppContext();
        }
        ContentProviderClient client = mAppContext.getApplicationContext().getContentResolver()
                .acquireUnstableContentProviderClient(PROTECT_APP_URI);
        try {
            if (client != null) {
                Bundle bundle = client.call(PROTECT_APP_URI, METHOD_QUERY_LIST, null, null);
                // A null bundle appends the default resource list, while a bundle whose list is
                // missing or empty leaves the current list unchanged.
                if (bundle == null) {
                    acquireDefaultProtectedAppList();
                } else {
                    List<String> protectAppList = bundle.getStringArrayList(KEY_LIST);
                    if (protectAppList != null && !protectAppList.isEmpty()) {
                        // The field now refers to the list returned from the Bundle, so later add
                        // and remove calls change that list.
                        mContentProtectSupportedPackages = protectAppList;
                        printProtectedAppSupportedList();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w("", TAG, "acquireProtectedAppList: get provider exception", e);
            // A failed provider call also falls back to the resource list.
            acquireDefaultProtectedAppList();
        } finally {
            if (client != null) {
                IoUtils.closeQuietly(client);
            }
        }
    }

    public SharedPreferences getContentProtectPrefs() {
        // Needs mAppContext, so calling this before start or acquireProtectedAppList throws a
        // NullPointerException.
        return mAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAppProtected(String pkg) {
        // Checks only the supported list; the user's open and close overrides are asked separately
        // through isContentProtectOpened and isContentProtectClosed.
        return !mContentProtectSupportedPackages.isEmpty()
                && mContentProtectSupportedPackages.contains(pkg);
    }

    public boolean isContentProtectClosed(String pkg) {
        boolean isClosed = mContentProtectClosedPackages.contains(pkg);
        LogUtils.d("", TAG, "isContentProtectClosed: pkg = " + pkg + ", isClosed = " + isClosed);
        return isClosed;
    }

    public boolean isContentProtectOpened(String pkg) {
        boolean isOpened = mContentProtectOpenedPackages.contains(pkg);
        if (isOpened) {
            ConcatLogger.log("isContentProtectOpened: pkg = ", pkg, ", isOpened = true", TAG);
        }
        return isOpened;
    }

    public boolean isHiddenPkg(String pkgName, int userId) {
        if (pkgName == null) {
            return false;
        }

        if (!mSwitchHidden) {
            return false;
        }

        // Routing by user: USER_CURRENT uses the main list, 999 uses the multi list, and any other
        // multi-app user id uses the clone set with the key built the same way loadHiddenData
        // built it.
        if (userId == OPlusAccessControlManager.USER_CURRENT) {
            return mHiddenPackages.contains(pkgName);
        } else if (userId == 999) {
            // 999: multi-app user
            return mHiddenPackagesMulti.contains(pkgName);
        } else if (MultiAppManager.getInstance().isMultiAppUserId(userId)) {
            return mHiddenPackagesMultiClone.contains(getKeyByUser(pkgName, userId));
        } else {
            return false;
        }
    }

    /**
     * Returns true for every package other than WX_PKG and when the top component is unknown; only
     * for that package does the answer depend on the top activity class being listed.
     */
    public boolean isPaymentProtectComponent(String topPackageName, ComponentName topComponent) {
        if (!WX_PKG.equals(topPackageName)) {
            return true;
        }
        if (topComponent == null) {
            return true;
        }
        LogUtils.d("", TAG, androidx.fragment.app.LineBuildersAndCentering.lineWithValue("isPaymentProtectComponent: pkg = ", topPackageName, ", topComponent = ")
                .append(topComponent.getClassName()).toString());
        return mPaymentProtectComponents.contains(topComponent.getClassName());
    }

    /**
     * Unlike isHiddenPkg, only USER_CURRENT and user 999 are recognised here; every other user id
     * gives false.
     */
    public boolean isPrivacy(String pkgName, int userId) {
        if (!mSwitchPrivacy) {
            return false;
        }

        if (userId == OPlusAccessControlManager.USER_CURRENT) {
            return (mPrivacyPackages.contains(pkgName));
        } else if (userId == 999) {
            return (mPrivacyPackagesMulti.contains(pkgName));
        } else {
            return false;
        }
    }

    /**
     * The calling process's own user keeps the plain package name, and other users get a key that
     * AnimationRecordFormatter builds from the user id, package name and "#".
     */
    public static String getKeyByUser(String pkgName, int userId) {
        if (userId == UserHandle.myUserId()) {
            return pkgName;
        }

        String key = AnimationRecordFormatter.format(userId, pkgName, "#");
        return key;
    }

    /**
     * Fills new collections and then swaps each field, rather than clearing and refilling the
     * lists that lookups are reading.
     */
    public void loadHiddenData() {
        List<String> listHidden = new ArrayList<>();
        List<String> listHiddenMulti = new ArrayList<>();
        Set<String> listHiddenMultiClone = new HashSet<>();

        int userId = OPlusAccessControlManager.USER_CURRENT;
        Map<String, OplusAccessControlInfo> map = OPlusAccessControlManager
                .getInstance().getAccessControlAppsInfo
                ("type_hide", userId);
        if (map != null) {
            for (Map.Entry<String, OplusAccessControlInfo> e : map.entrySet()) {
                listHidden.add(e.getKey());
            }
        }
        mHiddenPackages = listHidden;
        LogUtils.d("", TAG, "loadHiddenData: mHiddenPackages" + mHiddenPackages);

        Map<String, OplusAccessControlInfo> mapMulti = OPlusAccessControlManager
                .getInstance().getAccessControlAppsInfo
                        ("type_hide", 999);
        if (mapMulti != null) {
            for (Map.Entry<String, OplusAccessControlInfo> e : mapMulti.entrySet()) {
                listHiddenMulti.add(e.getKey());
            }
        }
        mHiddenPackagesMulti = listHiddenMulti;

        // Clone users are queried only when OplusBuild SDK_VERSION is at least 38; otherwise the
        // clone set is replaced with an empty one.
        if (OplusBuild.VERSION.SDK_VERSION >= 38) {
            List<Integer> multiAppUserIdLists = MultiAppManager.getInstance().getMultiAppUserInfoList();
            if (multiAppUserIdLists == null) {
                LogUtils.w(TAG, "multiAppUserIdLists is null");
            } else {
                OPlusAccessControlManager manager = OPlusAccessControlManager.getInstance();
                for (Integer temp : multiAppUserIdLists) {
                    // User 999 is skipped because its hidden packages are already in
                    // mHiddenPackagesMulti; null ids are skipped as well.
                    if (temp == null || temp == 999) {
                        continue;
                    }
                    Map<String, OplusAccessControlInfo> mapMultiClone = manager.
                            getAccessControlAppsInfo("type_hide", temp);
                    if (mapMultiClone == null) {
                        continue;
                    }
                    for (String e : mapMultiClone.keySet()) {
                        listHiddenMultiClone.add(getKeyByUser(e, temp));
                    }
                }
            }
        }
        mHiddenPackagesMultiClone = listHiddenMultiClone;

        LogUtils.d("", TAG, "loadHiddenData: mHiddenPackagesMulti" + mHiddenPackagesMulti
                + ", mHiddenPackagesMultiClone" + mHiddenPackagesMultiClone);
    }

    /**
     * Same swap pattern as loadHiddenData for the "type_encrypt" type, but only for USER_CURRENT
     * and user 999, with no clone users.
     */
    public void loadPrivacyData() {
        List<String> listHidden = new ArrayList<>();
        List<String> listHiddenMulti = new ArrayList<>();

        int userId = OPlusAccessControlManager.USER_CURRENT;
        Map<String, OplusAccessControlInfo> map = OPlusAccessControlManager
                .getInstance().getAccessControlAppsInfo
                        ("type_encrypt", userId);
        if (map != null) {
            for (Map.Entry<String, OplusAccessControlInfo> e : map.entrySet()) {
                listHidden.add(e.getKey());
            }
        }
        mPrivacyPackages = listHidden;
        LogUtils.d("", TAG, "loadPrivacyData: mPrivacyPackages" + mPrivacyPackages);

        Map<String, OplusAccessControlInfo> mapMulti = OPlusAccessControlManager
                .getInstance().getAccessControlAppsInfo
                        ("type_encrypt", 999);
        if (mapMulti != null) {
            for (Map.Entry<String, OplusAccessControlInfo> e : mapMulti.entrySet()) {
                listHiddenMulti.add(e.getKey());
            }
        }
        mPrivacyPackagesMulti = listHiddenMulti;
        LogUtils.d("", TAG, "loadPrivacyData: mPrivacyPackagesMulti" + mPrivacyPackagesMulti);
    }

    /**
     * Stores the flag and reloads the lists only when it is on; turning it off leaves the old
     * lists in place but unused by isPrivacy.
     */
    public void loadPrivacySwitchAndData(boolean switchPrivacy) {
        mSwitchPrivacy = switchPrivacy;
        if (switchPrivacy) {
            loadPrivacyData();
        }
    }

    public void printProtectedAppSupportedList() {
        mContentProtectSupportedPackages.forEach(pkg ->
                com.android.common.debug.DebugLogUtil.logJoined("printProtectedAppSupportedList: pkg = ", pkg, "", TAG));
    }

    /**
     * apply() writes in the background and stores the current contents of the two override sets.
     */
    public void saveContentProtectData() {
        LogUtils.d("", TAG, "saveContentProtectData()");
        SharedPreferences.Editor editor = getContentProtectPrefs().edit();
        editor.putStringSet(KEY_USER_OPEN, mContentProtectOpenedPackages);
        editor.putStringSet(KEY_USER_CLOSE, mContentProtectClosedPackages);
        editor.apply();
    }

    /**
     * Order matters: the context is stored before anything that reads it, and the observers are
     * registered only after the first load, so later changes arrive through them.
     */
    public void start(Context context) {
        mAppContext = context;
        initPackageBroadcast();
        loadPrivacyProtectComponentList();
        loadPrivacyProtectList();
        loadPrivacySwitchAndData(OPlusAccessControlManager.getInstance().getAccessControlEnabled("type_encrypt", OPlusAccessControlManager.USER_CURRENT));
        loadHiddenSwitchAndData(OPlusAccessControlManager.getInstance().getAccessControlEnabled("type_hide", OPlusAccessControlManager.USER_CURRENT));

        OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_encrypt", mPrivacyObserver);
        OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_hide", mHiddenObserver);
    }

    /**
     * isRemoved true deletes the package and false adds it; since this is a set, adding a package
     * twice keeps one entry.
     */
    public void updateClosedContentProtectData(String pkg, boolean isRemoved) {
        LogUtils.d("", TAG, "updateClosedContentProtectData: pkg = " + pkg + ", remove = " + isRemoved);
        if (isRemoved) {
            mContentProtectClosedPackages.remove(pkg);
        } else {
            mContentProtectClosedPackages.add(pkg);
        }
    }

    public void updateOpenedContentProtectData(String pkg, boolean remove) {
        LogUtils.d("", TAG, "updateOpenedContentProtectData: pkg = " + pkg + ", remove = " + remove);
        if (remove) {
            mContentProtectOpenedPackages.remove(pkg);
        } else {
            mContentProtectOpenedPackages.add(pkg);
        }
    }

    /**
     * The contains check keeps this List free of duplicates: remove acts only on a present package
     * and add only on an absent one, so a repeated ADDED broadcast changes nothing.
     */
    public void updateProtectedSupportedData(String pkg, boolean remove) {
        LogUtils.d("", TAG, "updateProtectedSupportedData: pkg = " + pkg + ", remove = " + remove);
        boolean isContain = mContentProtectSupportedPackages.contains(pkg);
        if (remove && isContain) {
            mContentProtectSupportedPackages.remove(pkg);
        } else if (!remove && !isContain) {
            mContentProtectSupportedPackages.add(pkg);
        }
    }

    /**
     * Registered only for "type_encrypt", so it acts on the encrypt callbacks; the hide callbacks
     * are left empty because mHiddenObserver covers them.
     */
    private final IOplusAccessControlObserver mPrivacyObserver = new IOplusAccessControlObserver.Stub() {
        @Override
        public void onEncryptStateChange(OplusAccessControlInfo oplusAccessControlInfo) throws RemoteException {
            loadPrivacyData();
        }

        @Override
        public void onHideStateChange(OplusAccessControlInfo oplusAccessControlInfo) throws RemoteException {
        }

        @Override
        public void onEncryptEnableChange(boolean b) throws RemoteException {
            loadPrivacySwitchAndData(b);
        }

        @Override
        public void onHideEnableChange(boolean b) throws RemoteException {
        }
    };

    /**
     * Counterpart of mPrivacyObserver for "type_hide": it reloads the hidden lists or the hidden
     * switch and ignores the encrypt callbacks.
     */
    private final IOplusAccessControlObserver mHiddenObserver = new IOplusAccessControlObserver.Stub() {
        @Override
        public void onEncryptStateChange(OplusAccessControlInfo oplusAccessControlInfo) throws RemoteException {
        }

        @Override
        public void onHideStateChange(OplusAccessControlInfo oplusAccessControlInfo) throws RemoteException {
            loadHiddenData();
        }

        @Override
        public void onEncryptEnableChange(boolean b) throws RemoteException {
        }

        @Override
        public void onHideEnableChange(boolean b) throws RemoteException {
            loadHiddenSwitchAndData(b);
        }
    };
}
