package com.android.launcher3.pm;

import android.os.UserHandle;

/** The install state of one package session. */
public final class PackageInstallInfo {

    public static final int STATUS_INSTALLED = 0;
    public static final int STATUS_INSTALLING = 1;
    public static final int STATUS_INSTALLED_DOWNLOADING = 2;
    public static final int STATUS_FAILED = 3;

    public final android.content.ComponentName componentName;
    public final String packageName;
    public final int state;
    public final int progress;
    public final UserHandle user;

    private PackageInstallInfo(String packageName, int state, int progress, UserHandle user) {
        this.packageName = packageName;
        this.componentName = new android.content.ComponentName(packageName, "");
        this.progress = progress;
        this.state = state;
        this.user = user;
    }
}
