/*
 * A plain bean holding a type code and a package name, with getters and setters. It checks
 * nothing, so any int can be set as the type, and the package name starts as null.
 */
package com.android.launcher.model;

/**
 * Entry of the game launcher's pager: type 0 an installed app (LauncherInfo), 1 a game, 2 an
 * advertised game not yet installed (GameInfo).
 */
public class AppInfo {
    private int type;
    private String packageName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
