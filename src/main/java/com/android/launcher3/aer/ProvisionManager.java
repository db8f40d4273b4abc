/*
 * Tracks whether the device is provisioned and managed by a device owner or profile owner, and
 * reacts when a managed profile is added or removed. `init` must run first because every method
 * reads the stored context and user manager. `onManagedStateChange` filters the broadcast,
 * recomputes the flags in `initCurrentState`, then queues a worker-thread task that adjusts
 * preferences and forces a full model reload. Persistent markers live in launcher shared
 * preferences and system settings, so one-time steps such as the first layout load, the drawer
 * switch and the work-folder guide survive restarts. Split-screen shortcuts and badges tied to a
 * removed profile are purged before that reload.
 */
package com.android.launcher3.aer;

import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.BaseBundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.android.common.LauncherApplication;
import com.android.common.config.DebugLog2;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LogBuilderHelper;
import com.android.common.util.LogIntHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.ToggleBarHelper;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.OplusModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.workprofile.OplusWorkFileUtils;
import com.garberex.appcompat.tooltips.COUIIconBubbleStyleImpl;
import com.garberex.appcompat.tooltips.COUIToolTips;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.launchercommon.statistics.StatisticsHelper;

import logging.DebugLogger;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide singleton whose flags are recomputed by `initCurrentState`; the remaining booleans
 * are set by callers and read back by other launcher code.
 */
public class ProvisionManager {
    private static final String FIRST_LOAD_DRAWER_LAUNCHER_DATA = "first_load_launcher_data";
    private static final String FIRST_WORK_PROFILE_OWNER_COPE = "first_work_profile_owner_cope";
    /**
     * Stored in the recents preferences; once true, `checkManagedStatus` no longer re-initializes
     * the managed layout or hidden apps.
     */
    private static final String HAS_INIT_PROVISION_LAYOUT = "hasInitProvisionLayout";
    /**
     * Matches the literal -1 used for `mLastUser` and `mProfileUser` when no user is known.
     */
    private static final int INVALID_USER_ID = -1;
    private static final String KEY_LEGACY_WORK_EDU_SEEN = "showed_bottom_user_education";
    private static final String TAG = "ProvisionManager";
    /**
     * Edu counter values: 0 is what `clearWorkEduShowed` writes and 3 is what `setWorkEduShowed`
     * writes; `getWorkEduShowed` treats any nonzero value as shown.
     */
    private static final int WORK_EDU_NOT_STARTED = 0;
    private static final int WORK_EDU_SHOWED = 3;
    /**
     * Volatile so the double-checked locking in `getInstance` never publishes a half-built
     * instance.
     */
    private static volatile ProvisionManager sInstance = null;
    /**
     * Only takes effect while profile-managed, because `isAddWorkAppIconToWorkspaceOnly` also
     * requires `isProfileManage`.
     */
    private boolean mAddWorkAppIconOnly = false;
    private Context mContext;
    /**
     * Only read by `dumpProvisionInfo`.
     */
    private boolean mDumpLastFirstDrawLoadFlag = false;
    private boolean mIsAlreadyInDrawerMode = false;
    private boolean mIsDeviceManage = false;
    private boolean mIsManage = false;
    private boolean mIsProfileManage = false;
    /**
     * Written by `updateLastUser` and read by `isSplitItemForProfile` inside the worker-thread
     * task; volatile makes the latest write visible there.
     */
    private volatile int mLastUser = -1;
    /**
     * Captured once in `init` and not refreshed by `initCurrentState`; `isQuietModeEnabled`
     * depends on it.
     */
    private UserHandle mManagedProfile;
    /**
     * Identifier of the profile user from the user cache, or -1 when there is none or the device
     * is not provisioned.
     */
    private int mProfileUser = -1;
    private UserManager mUserManager;

    /**
     * Scans the user profiles, skips the calling process's own user, and returns the first one the
     * user manager reports as a managed profile, or null. For example, with profiles 0 and 10,
     * process user 0, and user 10 managed, the result is the handle for 10.
     */
    public static UserHandle getManagedProfile(UserManager userManager) {
        UserHandle userHandle = null;
        List<UserHandle> userProfiles = userManager.getUserProfiles();
        int myUserId = userManager.getProcessUserId();
        for (UserHandle user : userProfiles) {
            if (user.getIdentifier() != myUserId) {
                UserInfo profile = userManager.getUserInfo(user.getIdentifier());
                if (profile != null && profile.isManagedProfile()) {
                    userHandle = user;
                    break;
                }
            }
        }
        return userHandle;
    }

    /**
     * Double-checked locking; the returned instance has a null context until `init` is called.
     */
    public static ProvisionManager getInstance() {
        if (sInstance == null) {
            synchronized (ProvisionManager.class) {
                if (sInstance == null) {
                    sInstance = new ProvisionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * When the device is not provisioned, every flag is forced false and the profile user reset to
     * -1. Otherwise owner status is queried, and `mIsManage` is true if either device or profile
     * ownership holds.
     */
    private void initCurrentState() {
        boolean isDeviceProvisioned = ProvisioningStateUtil.isDeviceProvisioned(this.mContext);
        if (isDeviceProvisioned) {
            this.mIsDeviceManage = ProvisioningStateUtil.isDeviceOwner(this.mContext);
            this.mIsProfileManage = ProvisioningStateUtil.isProfileOwner(this.mContext);
            UserHandle userHandle = UserCache.INSTANCE.get(this.mContext).getProfileUserHandler();
            if (userHandle != null) {
                this.mProfileUser = userHandle.getIdentifier();
            } else {
                this.mProfileUser = -1;
            }
            this.mIsManage = this.mIsDeviceManage || this.mIsProfileManage;
        } else {
            this.mIsDeviceManage = false;
            this.mIsProfileManage = false;
            this.mIsManage = false;
            this.mProfileUser = -1;
        }
        LogUtils.toFile(TAG, "initCurrentState mIsManage = " + this.mIsManage + ",mIsDeviceManage:" + this.mIsDeviceManage + ",mIsProfileManage:" + this.mIsProfileManage + ", isDeviceProvisioned:" + isDeviceProvisioned);
    }

    // Matches split-screen shortcuts that contain an app of the last removed user.
    private boolean isSplitItemForProfile(ItemInfo info) {
        boolean isSplitItem = false;
        if (info instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) info;
            // Only shortcut items that carry an intent can be split-screen combinations; every
            // other item keeps the false default.
            if (workspaceItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && workspaceItemInfo.getIntent() != null) {
                BaseBundle intentBundle = workspaceItemInfo.getIntent().getExtras();
                if (intentBundle == null) {
                    return false;
                }
                if (!intentBundle.getBoolean("isPsSplitScreenCombination", false)) {
                    LogUtils.d(TAG, "false if it isn't PS canvas , info :" + workspaceItemInfo);
                    return false;
                }
                // Both extras are JSON array strings; a missing extra leaves its array null, which
                // later prevents a match.
                String pkgNamesJsonString = intentBundle.getString("pkgNames");
                String userIdsJsonString = intentBundle.getString("userIds");
                String[] packageNames = null;
                int[] jsonUserIds = null;
                if (pkgNamesJsonString != null) {
                    try {
                        // A malformed array is logged and nulled, so the item is treated as not
                        // matching rather than failing the whole delete pass.
                        JSONArray joArray = new JSONArray(pkgNamesJsonString);
                        packageNames = new String[joArray.length()];
                        for (int i = 0; i < joArray.length(); i++) {
                            packageNames[i] = joArray.get(i).toString();
                            LogUtils.d(TAG, "string [" + i + "] = " + packageNames[i]);
                        }
                    } catch (JSONException e) {
                        LogUtils.d(TAG, "string Parser ERROR!!!");
                        packageNames = null;
                    }
                }
                if (userIdsJsonString != null) {
                    try {
                        JSONArray userIdsArray = new JSONArray(userIdsJsonString);
                        jsonUserIds = new int[userIdsArray.length()];
                        for (int i = 0; i < userIdsArray.length(); i++) {
                            jsonUserIds[i] = ((Integer) userIdsArray.get(i)).intValue();
                            LogUtils.d(TAG, "stringUsers [" + i + "] = " + jsonUserIds[i]);
                        }
                    } catch (JSONException e) {
                        LogUtils.d(TAG, "stringUsers Parser ERROR!!!");
                        jsonUserIds = null;
                    }
                }
                // Both arrays must parse, but only the user ids are compared. For example, userIds
                // "[0,10]" with `mLastUser` 10 matches at index 1 and returns true.
                if (!(packageNames == null || jsonUserIds == null)) {
                    int length = jsonUserIds.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        } else if (jsonUserIds[i] == this.mLastUser) {
                            LogBuilderHelper.appendAndLog(new StringBuilder("target match successfully! mLastUser is "), this.mLastUser, TAG);
                            isSplitItem = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                }
            }
        }
        return isSplitItem;
    }

    /**
     * Runs on the worker thread. It resets the work-profile guide so it can be shown again and
     * marks the next load as a first drawer load. In drawer mode, after the launcher has been
     * entered at least once, it limits new work apps to workspace icons. The reload comes last so
     * the loader sees these flags.
     */
    private void onManagedStateChangeProfile(LauncherModel model) {
        LogUtils.toFile(TAG, "onManagedStateChange is ProfileManage, model forceReload!");
        clearWorkEduShowed();
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(this.mContext, true);
        boolean hasLauncherBeenStarted = LauncherSharedPrefs.getBoolean(this.mContext, "HasEnterLauncher", false);
        if (LauncherModeManager.getInstance().isInDrawerMode() && hasLauncherBeenStarted) {
            LogUtils.toFile(TAG, "onManagedStateChange set only add work icon to workspace for drawer.");
            setAddWorkAppIconToWorkspaceOnly(true);
        }
        model.forceReload();
    }

    /**
     * Runs on the worker thread after a profile is gone or no longer managed. It deletes
     * split-screen shortcuts referencing `mLastUser`, strips work badges, clears the
     * work-folder-created marker and the icon-only flag, then reloads.
     */
    private void onManagedStateChangeNonProfile(LauncherModel model) {
        LogUtils.toFile(TAG, "onManagedStateChange not profileManage, model forceReload!");
        deleteSplitItemHavingProfile(this.mContext, model);
        AerWorkIconManager.AppDeleteAERBage(this.mContext, model.mBgDataModel);
        OplusWorkFileUtils.setWorkFolderCreated(this.mContext, false);
        setAddWorkAppIconToWorkspaceOnly(false);
        model.forceReload();
    }

    /**
     * Marks the layout as initialized before forcing the reload, so a later `checkManagedStatus`
     * does not repeat this step.
     */
    private void loadProfileManagedLayout() {
        LogUtils.toFile(TAG, "loadProfileManagedLayout");
        setHasInitLayout();
        LauncherModel model = LauncherAppState.getInstance(this.mContext).getModel();
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(this.mContext, true);
        model.forceReload();
    }

    private void setHasInitLayout() {
        LauncherSharedPrefs.getRecentsPrefs(this.mContext).edit().putBoolean(HAS_INIT_PROVISION_LAYOUT, true).apply();
    }

    /**
     * Returns the first profile that is neither the process's own user nor the multi-app clone
     * user. Unlike `getManagedProfile`, it does not check whether that profile is managed; it
     * returns null when there are no other profiles.
     */
    public UserHandle getWorkProfile() {
        for (UserHandle userHandle : UserCache.INSTANCE.get(this.mContext).getUserProfiles()) {
            if (!android.os.Process.myUserHandle().equals(userHandle) && !MultiAppManager.getInstance().isMultiAppUserEquals(userHandle)) {
                return userHandle;
            }
        }
        LogUtils.d(TAG, "getWorkProfile no work useHandle");
        return null;
    }

    private boolean hasInitLayout() {
        return LauncherSharedPrefs.getRecentsPrefs(this.mContext).getBoolean(HAS_INIT_PROVISION_LAYOUT, false);
    }

    /**
     * A folder counts as the work folder only while profile-managed and outside drawer mode. The
     * id saved by `saveWorkFolderId` must also be positive and equal. For example, a saved 42 and
     * folder 42 gives true, while the default -1 always gives false.
     */
    public boolean isWorkFolder(Context context, int folderId) {
        if (!isProfileManage() || LauncherModeManager.getInstance().isInDrawerMode()) {
            return false;
        }
        int workFolderId = LauncherSharedPrefs.getRecentsPrefs(context).getInt(ProvisioningStateUtil.getCurrentWorkFolderIdKey(), -1);
        if (workFolderId <= 0 || workFolderId != folderId) {
            return false;
        }
        return true;
    }

    /**
     * Looks only at the currently open folder view; with nothing open, or a non-folder view, the
     * result is false.
     */
    public boolean isWorkFolderOpen(Launcher launcher) {
        AbstractFloatingView openFolder = AbstractFloatingView.getOpenView(launcher, AbstractFloatingView.TYPE_FOLDER);
        if (openFolder instanceof Folder) {
            return isWorkFolder(this.mContext, ((Folder) openFolder).mInfo.id);
        }
        return false;
    }

    /**
     * Bails out without an application context. The intent filtering only decides whether to
     * continue; any intent that passes triggers the same recompute-and-reload path.
     */
    public void onManagedStateChange(Intent intent) {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        // A null intent or any other action skips the profile-added checks. A profile-removed
        // intent continues to the check below.
        if (intent == null || !Intent.ACTION_PROFILE_ADDED.equals(intent.getAction())) {
            if (intent != null && Intent.ACTION_PROFILE_REMOVED.equals(intent.getAction())) {
                UserHandle user = (UserHandle) intent.getParcelableExtra(Intent.EXTRA_USER);
                // Removal is ignored only when the removed user and the tracked profile user are
                // both known and differ. For example, removing user 11 while `mProfileUser` is 10
                // returns early, but any removal while `mProfileUser` is -1 proceeds.
                if (!(user == null || this.mProfileUser == -1 || user.getIdentifier() == this.mProfileUser)) {
                    LogUtils.d(TAG, "removing profile: " + user + ", is not a managed profile, return");
                    return;
                }
            }
        } else {
            UserHandle user = (UserHandle) intent.getParcelableExtra(Intent.EXTRA_USER);
            // An added-profile intent with no user extra is not filtered and proceeds. A clone
            // user, or a user the cache does not report as managed, stops here.
            if (user != null) {
                if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                    LogUtils.d(TAG, "adding multi app user, not managed profile, return.");
                    return;
                } else if (!UserCache.INSTANCE.get(context).isUserManagedProfiler(user)) {
                    LogUtils.d(TAG, "adding user:" + user + " is not a managed profile, return");
                    return;
                }
            }
        }
        LogUtils.toFile(TAG, "onManagedStateChange: " + intent + ", isProfileManage:" + isProfileManage() + ", isDeviceManage:" + isDeviceManage());
        // Must run before the branch below, because `isProfileManage` and `isDeviceManage` read
        // the fields it sets; the log line above still shows the previous values.
        initCurrentState();
        OplusLauncherModel model = LauncherAppState.getInstance(this.mContext).getModel();
        OplusAppFilter.newInstance(this.mContext).initDefaultHiddenApps(this.mContext);
        if (isProfileManage()) {
            // The zero delay still posts to the worker thread, so `setHasInitLayout` on the next
            // line runs on the caller's thread, usually before the reload task.
            LauncherModel.runOnWorkerThreadDelayed(() -> onManagedStateChangeProfile(model), 0L);
            setHasInitLayout();
            return;
        }
        LauncherModel.runOnWorkerThreadDelayed(() -> onManagedStateChangeNonProfile(model), 0L);
        // A device-owner setup also counts as an initialized layout; a fully unmanaged device
        // leaves the marker unchanged.
        if (isDeviceManage()) {
            setHasInitLayout();
        }
    }

    /**
     * Writes under the same key that `isWorkFolder` reads, so the two must stay paired.
     */
    public void saveWorkFolderId(Context context, int folderId) {
        LauncherSharedPrefs.getRecentsPrefs(context).edit().putInt(ProvisioningStateUtil.getCurrentWorkFolderIdKey(), folderId).apply();
    }

    /**
     * Deletes matching rows straight from the database. `isSplitItemForProfile` is the predicate,
     * so `updateLastUser` must have recorded the removed user first. With a writer of another
     * type, nothing is deleted.
     */
    private void deleteSplitItemHavingProfile(Context context, LauncherModel model) {
        LogUtils.i(TAG, "get user remove UserId = " + this.mLastUser);
        ModelWriter modelWriter = model.getWriter(false, false, null);
        if (modelWriter instanceof OplusModelWriter) {
            ((OplusModelWriter) modelWriter).deleteItemsFromDatabaseImmediately(this::isSplitItemForProfile, "deleteSplitItemHavingProfile");
        }
    }

    /**
     * Both the profile-managed state and the flag are required; setting the flag on an unmanaged
     * device has no effect here.
     */
    public boolean isAddWorkAppIconToWorkspaceOnly() {
        return isProfileManage() && this.mAddWorkAppIconOnly;
    }

    private void clearWorkEduShowed() {
        Utilities.getPrefs(this.mContext).edit().putInt("showed_work_profile_edu", 0).apply();
    }

    private boolean hasSeenLegacyEdu() {
        return Utilities.getPrefs(this.mContext).getBoolean(KEY_LEGACY_WORK_EDU_SEEN, false);
    }

    private void setWorkEduShowed() {
        Utilities.getPrefs(this.mContext).edit().putInt("showed_work_profile_edu", 3).apply();
    }

    /**
     * Keeps only the application context, so the singleton does not hold on to the caller. A null
     * context also nulls the stored one but leaves the previous user manager and managed profile
     * in place.
     */
    public void init(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
            this.mUserManager = context.getSystemService(UserManager.class);
            this.mManagedProfile = getManagedProfile(this.mUserManager);
        } else {
            this.mContext = null;
        }
        initCurrentState();
    }

    /**
     * Does nothing once the layout marker is set. A profile-managed device applies the default
     * hidden apps and then reloads through `loadProfileManagedLayout`. A device-managed one sets
     * the marker first and applies hidden apps without a reload.
     */
    public void checkManagedStatus(OplusAppFilter appFilter) {
        if (appFilter == null) {
            LogUtils.i(TAG, "checkManagedStatus, appFilter is null");
            return;
        }
        boolean hasInitLayout = hasInitLayout();
        DebugLog2.logValue("hasInitLayout: ", TAG, hasInitLayout);
        if (!hasInitLayout) {
            if (isProfileManage()) {
                LogUtils.toFile(TAG, "Load need to init Provision and initDefaultHiddenApps");
                appFilter.initDefaultHiddenApps(this.mContext);
                loadProfileManagedLayout();
            } else if (isDeviceManage()) {
                setHasInitLayout();
                LogUtils.toFile(TAG, "Device managed and initDefaultHiddenApps");
                appFilter.initDefaultHiddenApps(this.mContext);
            }
        }
    }

    public boolean isAlreadyInDrawerMode() {
        return this.mIsAlreadyInDrawerMode;
    }

    public boolean isDeviceManage() {
        return this.mIsDeviceManage;
    }

    public boolean isManage() {
        return this.mIsManage;
    }

    public boolean isProfileManage() {
        return this.mIsProfileManage;
    }

    /**
     * True only for the tracked profile user while profile-managed. For example, with
     * `mProfileUser` 10, `isProfileManaged(10)` is true and `isProfileManaged(0)` is false.
     */
    public boolean isProfileManaged(int user) {
        return this.mIsProfileManage && this.mProfileUser != -1 && user == this.mProfileUser;
    }

    /**
     * Uses the profile captured in `init`; returns false when there was none.
     */
    public boolean isQuietModeEnabled() {
        return this.mManagedProfile != null && this.mUserManager.isQuietModeEnabled(this.mManagedProfile);
    }

    /**
     * Always false unless profile-managed. A user restriction on uninstalling apps wins first;
     * otherwise the package manager's per-user block flag decides. A `RemoteException` leaves the
     * result false.
     */
    public boolean isUninstallDisallow(int myUserId, String packageName) {
        if (!isProfileManage()) {
            return false;
        }
        UserHandle userHandle = new UserHandle(myUserId);
        boolean isUninstallDisallow = false;
        boolean isUninstallRestrict = UserManager.get(this.mContext).hasUserRestrictionForUser("no_uninstall_apps", userHandle);
        if (isUninstallRestrict) {
            isUninstallDisallow = true;
        } else {
            try {
                isUninstallDisallow = AppGlobals.getPackageManager().getBlockUninstallForUser(packageName, myUserId);
            } catch (RemoteException exp) {
                LogUtils.d(TAG, "isUninstallDisallow() exp= " + exp.getMessage());
            }
        }
        DebugLogger.logResult(TAG, new StringBuilder("isUninstallDisallow() hasUserRestrictionForUser= ").append(isUninstallRestrict).append(" userHandle= ").append(userHandle).append(" isUninstallDisallow= "), isUninstallDisallow);
        return isUninstallDisallow;
    }

    public void setAddWorkAppIconToWorkspaceOnly(boolean addWorkAppIconOnly) {
        this.mAddWorkAppIconOnly = addWorkAppIconOnly;
    }

    public void setAlreadyInDrawerMode(boolean isAlreadyInDrawerMode) {
        this.mIsAlreadyInDrawerMode = isAlreadyInDrawerMode;
    }

    public void setDumpLastFirstDrawLoadFlag(boolean dumpLastFirstDrawLoadFlag) {
        this.mDumpLastFirstDrawLoadFlag = dumpLastFirstDrawLoadFlag;
    }

    /**
     * Switches to drawer mode only from standard mode and records that in
     * `mIsAlreadyInDrawerMode`. The first-load flag is set in every case.
     */
    private void switchDrawerModeWhenFirstCOPE() {
        boolean isStandardMode = LauncherModeManager.getInstance().isStandardMode();
        DebugLog2.logValue("switchDrawerModeWhenFirstCOPE when work profile first cope! switch ", TAG, isStandardMode);
        if (isStandardMode) {
            LauncherModeManager.getInstance().setCurLauncherMode(LauncherMode.Drawer, false);
            this.mIsAlreadyInDrawerMode = true;
        }
        LauncherSharedPrefs.putBoolean(this.mContext, FIRST_LOAD_DRAWER_LAUNCHER_DATA, true);
    }

    /**
     * Runs the drawer switch at most once per device: system setting value 1 marks it done.
     * `statsDeployWhenWorkProfileBYOD` also writes 1, so a profile-owner deployment seen there
     * suppresses this switch.
     */
    public void setIsFirstWorkProfileCOPE() {
        if (this.mContext == null) {
            return;
        }
        if (ProvisioningStateUtil.isDeviceProvisioned(this.mContext) && (ProvisioningStateUtil.isProfileOwner(this.mContext) || ProvisioningStateUtil.isDeviceOwner(this.mContext))) {
            LogUtils.toFile(TAG, "setIsFirstWorkProfileCOPE FIRST_WORK_PROFILE_OWNER_COPE: " + Settings.System.getInt(this.mContext.getContentResolver(), FIRST_WORK_PROFILE_OWNER_COPE, 0));
            if (Settings.System.getInt(this.mContext.getContentResolver(), FIRST_WORK_PROFILE_OWNER_COPE, 0) != 1) {
                switchDrawerModeWhenFirstCOPE();
                Settings.System.putInt(this.mContext.getContentResolver(), FIRST_WORK_PROFILE_OWNER_COPE, 1);
            }
        }
    }

    /**
     * A null writer prints nothing; with no context, the provisioned and first-load lines print
     * null instead of a value.
     */
    public void dumpProvisionInfo(String prefix, PrintWriter sb) {
        if (sb != null) {
            sb.println(ToggleBarHelper.printAndAppend(prefix, "ProvisionInfo:", sb, prefix, "\tisDeviceProvisioned:").append(this.mContext != null ? Boolean.valueOf(ProvisioningStateUtil.isDeviceProvisioned(this.mContext)) : null).toString());
            sb.println(prefix + "\tisManage:" + isManage());
            sb.println(prefix + "\tisDeviceManage:" + isDeviceManage());
            sb.println(prefix + "\tisProfileManage:" + isProfileManage());
            sb.println(new StringBuilder().append(prefix).append("\tisFirstLoadDrawerLauncherData:").append(this.mContext != null ? Boolean.valueOf(LauncherSharedPrefs.isFirstLoadDrawerLauncherData(this.mContext)) : null).toString());
            sb.println(prefix + "\tlastFirstDrawLoadFlag:" + this.mDumpLastFirstDrawLoadFlag);
        }
    }

    /**
     * The intent must not be null. Only a profile-added event whose user is profile-owned on a
     * provisioned device records the statistic and sets the one-time setting.
     */
    public void statsDeployWhenWorkProfileBYOD(Intent intent) {
        if (this.mContext == null) {
            return;
        }
        if (Intent.ACTION_PROFILE_ADDED.equals(intent.getAction())) {
            UserHandle userHandle = (UserHandle) intent.getParcelableExtra(Intent.EXTRA_USER);
            if (userHandle != null && ProvisioningStateUtil.isDeviceProvisioned(this.mContext) && ProvisioningStateUtil.isProfileOwner(this.mContext, userHandle)) {
                LogUtils.toFile(TAG, "need statsDeployWhenWorkProfileBYOD! userHandle=" + userHandle);
                statsDeployWhenWorkProfileBYOD();
                Settings.System.putInt(this.mContext.getContentResolver(), FIRST_WORK_PROFILE_OWNER_COPE, 1);
            }
        }
    }

    /**
     * Must be called with the removed user before the non-profile reload task runs, so its
     * split-screen cleanup targets the right user.
     */
    public void updateLastUser(int lastUser) {
        LogIntHelper.logValue(lastUser, "updateLastUser: ", TAG);
        this.mLastUser = lastUser;
    }

    private void statsDeployWhenWorkProfileBYOD() {
        HashMap<String, String> map = new HashMap<>();
        StatisticsHelper.getInstance(this.mContext).onEvent("deploy_workprofile_byod", map, true);
    }

    /**
     * Shows a one-time tooltip on a non-empty work folder. The checks run in order: no launcher or
     * back navigation, wrong mode or folder, already shown, then missing or empty page. Each check
     * logs and returns without showing anything.
     */
    public void showWorkProfileGuideIfNeeded(Launcher launcher, OplusFolder folder, boolean isBack) {
        if (launcher == null || isBack) {
            LogUtils.d(TAG, "showWorkProfileGuideIfNeeded: launcher is null or cancel");
        } else if (LauncherModeManager.getInstance().isInDrawerMode() || !isProfileManage() || !isWorkFolder(this.mContext, ((Folder) folder).mInfo.id)) {
            LogUtils.d(TAG, "showWorkProfileGuideIfNeeded: not normal work folder");
        } else if (getWorkEduShowed()) {
            LogUtils.d(TAG, "showWorkProfileGuideIfNeeded: already showed");
        } else {
            // Only the folder's current page is inspected, so the tooltip anchors to that page's
            // first icon.
            CellLayout cellLayout = ((Folder) folder).mContent.getCurrentCellLayout();
            if (cellLayout == null) {
                LogUtils.d(TAG, "showWorkProfileGuideIfNeeded: cell is null!");
                return;
            }
            ViewGroup cellGrid = cellLayout.getShortcutsAndWidgets();
            if (cellGrid == null || cellGrid.getChildCount() <= 0) {
                LogUtils.d(TAG, "showWorkProfileGuideIfNeeded: empty folder");
                return;
            }
            COUIIconBubbleStyleImpl.Builder builder = new COUIIconBubbleStyleImpl.Builder();
            builder.titleText = launcher.getString(R.string.all_apps_button_work_label);
            builder.iconRes = R.drawable.ic_work_app_badge;
            builder.contentText = launcher.getString(R.string.work_apps_paused_edu_banner);
            String acceptText = launcher.getString(R.string.work_apps_paused_edu_accept);
            COUIIconBubbleStyleImpl bubbleStyle = new COUIIconBubbleStyleImpl();
            bubbleStyle.styleAttrs = new int[2];
            bubbleStyle.iconRes = builder.iconRes;
            bubbleStyle.titleText = builder.titleText;
            bubbleStyle.contentText = builder.contentText;
            bubbleStyle.dismissText = acceptText;
            bubbleStyle.titleRes = 0;
            bubbleStyle.contentTextRes = 0;
            bubbleStyle.dismissRes = 0;
            COUIToolTips tip = new COUIToolTips(launcher, bubbleStyle);
            tip.setDismissOnTouchOutside(true);
            tip.showWithDirection(cellGrid.getChildAt(0), 128);
            // Recorded right after showing, so closing or reopening the folder never shows the
            // guide again until `clearWorkEduShowed` resets it.
            setWorkEduShowed();
        }
    }

    /**
     * The legacy boolean seen flag also counts as shown, alongside any nonzero counter.
     */
    private boolean getWorkEduShowed() {
        return hasSeenLegacyEdu() || Utilities.getPrefs(this.mContext).getInt("showed_work_profile_edu", 0) != 0;
    }
}
