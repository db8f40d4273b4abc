/*
 * Holds one launchable app as shown in the lock settings list: its display title, a key built from
 * package name and user id, its switch preference and its lock flag. It implements the app-name
 * ordering interface so lists can sort by title, with the package-user string as a second key. The
 * alphabetic bucket is cached after its first lookup.
 */
package com.oplus.quickstep.locksetting.contract;

import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.basecommon.sort.AppNameComparator;
import com.oplus.basecommon.sort.ComplexSortUtils;
import com.oplus.quickstep.applock.AppLockModel;

public class AppEntry implements AppNameComparator.IAppOrderInfo {
    public final CharSequence mTitle;
    public final LauncherActivityInfo mLauncherActivityInfo;
    public final String mPkgFormatStr;
    /**
     * Minus one means not yet computed; getAlphabeticIndex fills it on first use.
     */
    private int mAlphabeticIndex = -1;
    public COUISwitchPreference mPreference;
    private boolean mIsLocked = false;

    public AppEntry(LauncherActivityInfo info, int userId) {
        // A null info yields a null package name and, outside a multi-app user, a null title.
        String packageName = info != null ? info.getComponentName().getPackageName() : null;
        if (MultiAppManager.getInstance().isMultiAppUserId(userId)) {
            mTitle = MultiAppManager.getInstance().getMultiAppAlias(packageName, userId);
        } else {
            mTitle = info != null ? info.getLabel() : null;
        }
        mPkgFormatStr = AppLockModel.convertPackageNameUserIdToString(packageName, userId);
        mLauncherActivityInfo = info;
    }

    @Override
    public int getAlphabeticIndex() {
        // With an empty or null title the index stays at -1, and the lookup is tried again on
        // every call.
        if (mAlphabeticIndex < 0 && !TextUtils.isEmpty(mTitle)) {
            mAlphabeticIndex = ComplexSortUtils.getInstance().getBucketIndex(
                    mTitle.toString(), FeatureOption.isExp);
        }
        return mAlphabeticIndex;
    }

    @Override
    public int getEnumCategoryType() {
        return 0;
    }

    @Override
    public String getOrderInfo() {
        return mTitle != null ? mTitle.toString() : null;
    }

    @Override
    public String getOrderInfo2() {
        return mPkgFormatStr;
    }

    @Override
    public char getInitialChar() {
        return '0';
    }

    @Override
    public UserHandle getUser() {
        return null;
    }

    @Override
    public String toString() {
        return "[title:" + mTitle + ", pkg:" + mPkgFormatStr + "]";
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setLocked(boolean locked) {
        mIsLocked = locked;
    }
}
