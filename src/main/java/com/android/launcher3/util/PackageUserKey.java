package com.android.launcher3.util;

import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.common.LauncherApplication;

import com.android.launcher3.model.data.ItemInfo;

import java.util.Objects;

/**
 * A key of a package for a user, used to find the dots and shortcuts of a package.
 */
public class PackageUserKey {

    public String mPackageName;
    public UserHandle mUser;
    private int mHashCode;

    /** The key of the item's target package, or null when it has none. */
    public static PackageUserKey fromItemInfo(ItemInfo info) {
        if (info == null || info.getTargetPackage() == null) {
            return null;
        }
        return new PackageUserKey(info.getTargetPackage(), info.user);
    }

    public PackageUserKey(String packageName, UserHandle user) {
        update(packageName, user);
    }

    public void update(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
        mHashCode = Objects.hash(packageName, user);
    }

    /**
     * Points this key at the item's package.
     * @return whether the item has a target package
     */
    public boolean updateFromItemInfo(ItemInfo info) {
        if (info == null || info.getTargetPackage() == null) {
            return false;
        }
        update(info.getTargetPackage(), info.user);
        return true;
    }

    /** The uid of the package for this key's user, or -1 when it is not installed. */
    public int getAppUid() {
        try {
            int uid = LauncherApplication.getAppContext().getPackageManager()
                    .getPackageUid(mPackageName, 0);
            return mUser == null ? uid : UserHandle.getUid(mUser.getIdentifier(), UserHandle.getAppId(uid));
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey otherKey = (PackageUserKey) obj;
        return Objects.equals(mPackageName, otherKey.mPackageName)
                && Objects.equals(mUser, otherKey.mUser);
    }

    @Override
    public String toString() {
        return mPackageName + "#" + mUser;
    }
}
