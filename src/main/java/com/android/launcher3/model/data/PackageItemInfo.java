/*
 * Holds the icon, title and user of a whole package, keyed by its package name, which also serves
 * as the target package; clone builds a new instance from name and user, then copies the base item
 * state over it.
 */
package com.android.launcher3.model.data;

import android.os.UserHandle;

/**
 * An item of a whole package (its icon and title), like the header of a package in the widget
 * picker.
 */
public class PackageItemInfo extends ItemInfoWithIcon {

    /** The package name of the info. */
    public final String packageName;

    public PackageItemInfo(String packageName, UserHandle user) {
        this.packageName = packageName;
        this.user = user;
    }

    @Override
    public String getTargetPackage() {
        return packageName;
    }

    @Override
    public PackageItemInfo clone() {
        PackageItemInfo info = new PackageItemInfo(packageName, user);
        info.copyFrom(this);
        return info;
    }
}
