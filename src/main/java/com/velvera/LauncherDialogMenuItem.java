/*
 * Holds one dialog menu entry, set only by the constructor: display name, icon resource id, a
 * device name for TYPE_LOCAL_APP entries or a package name otherwise, and the type.
 */
package com.velvera;

public class LauncherDialogMenuItem {

    private String mName;
    private int mIconId;
    private String mDeviceNameOrPackageName;
    private int mType;


    public LauncherDialogMenuItem(String name, int iconId, String deviceNameOrPackageName, int type) {
        this.mName = name;
        this.mIconId = iconId;
        this.mDeviceNameOrPackageName = deviceNameOrPackageName;
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getDeviceNameOrPackageName() {
        return mDeviceNameOrPackageName;
    }


    public int getType() {
        return mType;
    }
}
