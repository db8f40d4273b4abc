/*
 * Describes one package install session: package, user, state code, progress and install reason,
 * plus a component name made from the package with an empty class name. Sessions built through
 * fromState carry progress 0 and install reason 0.
 */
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
    /** Why the package is installed (PackageManager.INSTALL_REASON_*). */
    public int installReason;

    private PackageInstallInfo(String packageName, int state, int progress, UserHandle user) {
        this.packageName = packageName;
        // The empty class name makes a package-level component; a null packageName throws here,
        // since ComponentName requires a package.
        this.componentName = new android.content.ComponentName(packageName, "");
        this.progress = progress;
        this.state = state;
        this.user = user;
    }

    public PackageInstallInfo(String packageName, int state, int progress, UserHandle user,
            int installReason) {
        this(packageName, state, progress, user);
        this.installReason = installReason;
    }

    /** A session in the given state (installed or failed) with no progress. */
    public static PackageInstallInfo fromState(int state, String packageName, UserHandle user) {
        return new PackageInstallInfo(packageName, state, 0, user);
    }

    /**
     * Whether the change is worth a log line: the end of a session (installed or failed) or
     * its start, not the progress updates in between.
     */
    public boolean isImportantLog() {
        // Progress 0 counts as a start: state 1 with progress 0 logs, state 1 with progress 45
        // does not, and any session from fromState logs because its progress is 0.
        return state == STATUS_INSTALLED || state == STATUS_FAILED || progress == 0;
    }

    @Override
    public String toString() {
        return "PackageInstallInfo{" + packageName + ", state=" + state + ", progress="
                + progress + ", user=" + user + ", reason=" + installReason + "}";
    }
}
