/*
 * Presents the app-lock settings screen. It asks the model for the locked and unlocked app lists,
 * reconciles them with the entries it has cached by key, and tells the view which categories,
 * dividers and preferences to show. A refreshed list reuses the cached Preference of a matching
 * entry and drops any cached entry with no match. A low-power listener, registered in the
 * constructor and removed in onDestroy, re-reads the power-saving flag and re-runs
 * updateInterestedApps, which skips fetching while power saving is on. It also locks or unlocks
 * single apps through OplusLockManager and reads or saves the memory-info and
 * phone-manager-entrance switches.
 */
package com.oplus.quickstep.locksetting.contract;

import android.app.AppGlobals;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.fragment.app.ErrorAndDebugLog;
import androidx.preference.Preference;

import com.android.common.observer.LowPowerObserver;
import com.android.common.util.DebugLogUtils;
import com.android.launcher3.SmartApiReleaseCallback;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.applock.AppLockModel;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.applock.Reason;
import com.oplus.quickstep.applock.Result;
import com.oplus.quickstep.common.IObserverListener;
import com.oplus.quickstep.common.MultiUserContentHelper;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;

import java.util.ArrayList;

public class LockSettingPresenter implements LockSettingContract.Presenter {
    private static final String KEY_IS_ICON_LOADED = "key_is_icon_loaded";
    private static final int POWER_SAVING_MODLE_ON = 1;
    private static final String TAG = "LockSettingPresenter";
    private final Context mContext;
    private final LockSettingModel mLockSettingModel;
    private final IObserverListener mLowPowerListener;
    private final LockSettingContract.View mView;
    private boolean mIsCancel;
    private boolean mIsPowerSavingModleOn;
    /**
     * Cached entries keyed by mPkgFormatStr. A put with an existing key replaces that entry, and
     * loadIcon and updateEntry do nothing for keys that are not present here.
     */
    private final ArrayMap<String, AppEntry> mPackageEntryMap;

    public LockSettingPresenter(LockSettingContract.View view) {
        ArrayMap<String, AppEntry> arrayMap = new ArrayMap<>();
        this.mPackageEntryMap = arrayMap;
        // Runs on each low-power change: it reads the current state from the observer, then
        // refreshes the list so the view enters or leaves power-save mode. Any exception is logged
        // rather than passed back to the observer.
        this.mLowPowerListener = new IObserverListener() {
            @Override // com.oplus.quickstep.common.IObserverListener
            public void onChange(boolean changed) {
                try {
                    LockSettingPresenter.this.mIsPowerSavingModleOn = LowPowerObserver.instance.isOpen();
                    LockSettingPresenter.this.updateInterestedApps();
                    LogUtils.d(LockSettingPresenter.TAG, "onChange: mIsPowerSavingModleOn:" + LockSettingPresenter.this.mIsPowerSavingModleOn);
                } catch (Exception e) {
                    ErrorAndDebugLog.logError("onChange error: ", LockSettingPresenter.TAG, e);
                }
            }
        };
        this.mContext = AppGlobals.getInitialApplication().getApplicationContext();
        this.mView = view;
        this.mLockSettingModel = new LockSettingModel();
        // Registered after mView and the model are assigned, so a change callback that reaches
        // updateInterestedApps finds both set.
        LowPowerObserver.instance.addListener(this.mLowPowerListener);
        // The initial state comes from the global low_power setting rather than from the observer.
        this.mIsPowerSavingModleOn = isPowerSavingMode();
        this.mIsCancel = false;
    }

    // Called back with the locked and unlocked app lists fetched by the model.
    public static void dispatchInterestedApps(LockSettingPresenter presenter, ArrayList lockedApps, ArrayList unlockedApps) {
        // Static entry point that forwards to the private applyInterestedApps.
        presenter.applyInterestedApps(lockedApps, unlockedApps);
    }

    private void applyInterestedApps(ArrayList<AppEntry> lockedApps, ArrayList<AppEntry> unlockedApps) {
        // A missing list, or two empty lists, drops every cached entry and leaves the view as it
        // is.
        if (lockedApps == null || unlockedApps == null) {
            this.mPackageEntryMap.clear();
            return;
        }
        ArrayList allApps = new ArrayList();
        allApps.addAll(lockedApps);
        allApps.addAll(unlockedApps);
        if (allApps.isEmpty()) {
            this.mPackageEntryMap.clear();
            return;
        }
        IntLineAndSizeLog.logSize(allApps, new StringBuilder("updateInterestedApps: packagelist.size = "), TAG);
        // Walks the cached entries before the view is rebuilt. For example, a cached locked entry
        // whose app now comes back unlocked finds no match, because getPackageEntry also compares
        // lock state, so its preference is removed. A match instead hands its existing Preference
        // to the new entry.
        int size = this.mPackageEntryMap.size();
        for (int i = 0; i < size; i++) {
            AppEntry cachedEntry = this.mPackageEntryMap.valueAt(i);
            AppEntry packageEntry = getPackageEntry(allApps, cachedEntry);
            if (packageEntry == null) {
                this.mView.removePreference(cachedEntry.mPreference);
            } else {
                packageEntry.mPreference = cachedEntry.mPreference;
            }
        }
        // Title and category visibility follow which list is non-empty; allApps is non-empty at
        // this point, so the divider is shown.
        this.mView.updatePreferenceTitleCount(!lockedApps.isEmpty());
        this.mView.showLockedCategory(!lockedApps.isEmpty());
        this.mView.showUnLockedCategory(!unlockedApps.isEmpty());
        this.mView.showBottomDivider(!allApps.isEmpty());
        this.mView.initPreferences(allApps);
    }

    /**
     * Linear search for the first entry with the same key and the same lock state; returns null
     * when none matches.
     */
    private AppEntry getPackageEntry(ArrayList<AppEntry> entries, AppEntry appEntry) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            AppEntry candidate = entries.get(i);
            if (appEntry.mPkgFormatStr.equals(candidate.mPkgFormatStr) && appEntry.isLocked() == candidate.isLocked()) {
                return candidate;
            }
        }
        return null;
    }

    private boolean isPowerSavingMode() {
        // Reads the global low_power value, defaulting to 0, and treats only a value of 1 as power
        // saving on.
        return MultiUserContentHelper.Companion.getGlobalIntValue(this.mContext, "low_power", 0) == 1;
    }

    private void markPrefIconLoaded(Preference preference) {
        if (preference == null) {
            return;
        }
        // Sets the flag that isIconLoaded reads from the same extras key.
        preference.getExtras().putBoolean("key_is_icon_loaded", true);
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void addPackageEntry(AppEntry appEntry) {
        this.mPackageEntryMap.put(appEntry.mPkgFormatStr, appEntry);
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void clearPackageEntry() {
        this.mPackageEntryMap.clear();
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public int getMaxShowCount() {
        return this.mLockSettingModel.getMaxShowCount();
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public boolean isIconLoaded(Preference preference) {
        if (preference == null) {
            return false;
        }
        // getBoolean defaults to false, so a preference that markPrefIconLoaded never marked reads
        // as not loaded.
        return preference.getExtras().getBoolean("key_is_icon_loaded");
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void loadIcon(String pkgFormatStr, final LockSettingContract.View.OnIconLoadedListener onIconLoadedListener) {
        if (!this.mPackageEntryMap.containsKey(pkgFormatStr)) {
            LogUtils.d(TAG, "not app. skip loadIcon");
            return;
        }
        final AppEntry appEntry = this.mPackageEntryMap.get(pkgFormatStr);
        if (appEntry != null) {
            // The model delivers the drawable to onApplicationIconLoaded, which passes it on to
            // the listener.
            this.mLockSettingModel.loadApplicationIcon(
                    drawable -> onApplicationIconLoaded(onIconLoadedListener, appEntry, drawable),
                    appEntry.mPkgFormatStr, appEntry.mLauncherActivityInfo);
        }
    }

    private void onApplicationIconLoaded(LockSettingContract.View.OnIconLoadedListener onIconLoadedListener, AppEntry appEntry, Drawable drawable) {
        LogUtils.d(TAG, "loadIcon: " + drawable);
        // Once an icon arrives, hides the loading view and shows the divider, then marks the
        // entry's preference so later isIconLoaded checks return true.
        this.mView.showLoadingView(false);
        this.mView.showBottomDivider(true);
        onIconLoadedListener.onIconLoaded(drawable);
        markPrefIconLoaded(appEntry.mPreference);
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void onDestroy() {
        LowPowerObserver.instance.removeListener(this.mLowPowerListener);
        // The listener is removed first so that no low-power change starts a refresh during
        // teardown; then the presenter is marked cancelled and the model is released.
        this.mIsCancel = true;
        this.mLockSettingModel.onDestroy();
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public boolean saveMemoryInfoSwitch(boolean enabled) {
        MemoryInfoManager memoryInfoManager = MemoryInfoManager.getInstance(this.mContext);
        // Nothing is written when the stored value already matches, and the call then returns
        // true.
        if (enabled == memoryInfoManager.needMemoryDetail()) {
            return true;
        }
        return memoryInfoManager.saveMemoDisplaySwitch(enabled);
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public boolean savePhoneManagerEntranceSwitch(boolean enabled) {
        PhoneManagerEntranceManger phoneManagerEntranceManger = PhoneManagerEntranceManger.Companion.getInstance(this.mContext);
        // Same shortcut as saveMemoryInfoSwitch: an unchanged value counts as saved.
        if (enabled == phoneManagerEntranceManger.needShowPhoneManagerSwitch()) {
            LogUtils.d(TAG, "savePhoneManagerEntranceSwitch-   return");
            return true;
        }
        LogUtils.d(TAG, "savePhoneManagerEntranceSwitch-:" + enabled);
        return phoneManagerEntranceManger.savePhoneManagerSwitch(enabled);
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void setMaxShowCount(int count) {
        this.mLockSettingModel.setMaxShowCount(count);
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void setMemoryInfoSwitch() {
        MemoryInfoManager memoryInfoManager = MemoryInfoManager.getInstance(this.mContext);
        this.mView.updateMemoryInfoSwitch(memoryInfoManager.needMemoryDetail());
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void setPhoneManagerEntranceSwitch() {
        PhoneManagerEntranceManger.Companion companion = PhoneManagerEntranceManger.Companion;
        // When the entrance feature is unsupported, the view's switch is left as it is.
        if (!companion.supportPhoneManagerEntrance()) {
            LogUtils.d(TAG, "setPhoneManagerEntranceSwitch -- feature has closed, not support phoneManager entrance");
            return;
        }
        PhoneManagerEntranceManger phoneManagerEntranceManger = companion.getInstance(this.mContext);
        this.mView.updatePhoneManagerEntranceSwitch(phoneManagerEntranceManger.needShowPhoneManagerSwitch());
        LogUtils.d(TAG, "setPhoneManagerEntranceSwitch--isSupport:" + phoneManagerEntranceManger.needShowPhoneManagerSwitch());
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public boolean updateEntry(String pkgFormatStr, boolean isLocked) {
        AppEntry appEntry = this.mPackageEntryMap.get(pkgFormatStr);
        if (appEntry == null) {
            return false;
        }
        // Splits the key into a package name and a user id. A key that cannot be split fails the
        // update, and a non-numeric user-id part makes parseInt throw NumberFormatException.
        String[] keyParts = AppLockModel.convertPackageNameUserIdToArray(pkgFormatStr);
        if (keyParts == null) {
            return false;
        }
        String packageName = keyParts[0];
        int userId = Integer.parseInt(keyParts[1]);
        OplusLockManager oplusLockManager = OplusLockManager.getInstance();
        DebugLogUtils.logBoolean("updateEntry isLocked=", TAG, isLocked);
        if (isLocked) {
            Result lockResult = oplusLockManager.lockApp(packageName, userId, null, true);
            OplusLockManager.handleLockFail(lockResult, false);
            if (OplusLockManager.Companion.isFromAppFeature()) {
                // When the call comes from the app feature, a failed lock whose reason is
                // LOCKED_COUNT_REACHED_LIMIT is not treated as a failure and still goes on to
                // check the preference. Otherwise any Result.False returns false before the
                // preference changes.
                if ((lockResult instanceof Result.False) && lockResult.getReason() != Reason.LOCKED_COUNT_REACHED_LIMIT) {
                    return false;
                }
            } else if (lockResult instanceof Result.False) {
                return false;
            }
        } else {
            // The unlock result is not inspected, so this path always reaches setChecked.
            oplusLockManager.unlockApp(false, true, packageName, userId);
        }
        // The switch is checked only after a lock that was not rejected, or after an unlock, which
        // keeps the preference in step with the lock state.
        appEntry.mPreference.setChecked(isLocked);
        return true;
    }

    @Override // com.oplus.quickstep.locksetting.contract.LockSettingContract.Presenter
    public void updateInterestedApps() {
        // In power-saving mode nothing is fetched; the lists, divider and loading view are hidden
        // and the view switches to its power-save state.
        if (this.mIsPowerSavingModleOn) {
            this.mView.showLockedCategory(false);
            this.mView.showUnLockedCategory(false);
            this.mView.showBottomDivider(false);
            this.mView.showLoadingView(false);
            this.mView.enterPowerSaveMode(true);
            return;
        }
        this.mView.enterPowerSaveMode(false);
        // Leaves power-save mode before fetching; the model's result comes back through the
        // callback built around this presenter.
        this.mLockSettingModel.fetchData(new SmartApiReleaseCallback(this));
    }
}
