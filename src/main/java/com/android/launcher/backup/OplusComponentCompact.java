/*
 * Resolves a launchable component for an app whose backup names a legacy package, by mapping that
 * package to its current one and picking an activity of the current user from it. init must run
 * first to load "legacy|new" pairs from a resource array; until then getOplusCompactComponentName
 * returns null for every package. On OP devices, dialer and contacts packages go through
 * getDialerCompactComponentName, which picks a specific alias by the original class name;
 * otherwise the first activity wins. A shared instance is exposed via Companion.getInstance.
 */
package com.android.launcher.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.R;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Maps legacy package names to their current packages and resolves their component names.
 *
 */
public final class OplusComponentCompact {
    private final String TAG = "OplusComponentCompact";
    /**
     * Legacy package name to current package name; filled by init, emptied by clear. If the
     * resource repeats a legacy key, the later entry wins.
     */
    private final HashMap<String, String> mPackageMap = new HashMap<>();
    public static final Companion Companion = new Companion(null);
    private static final OplusComponentCompact instance = new OplusComponentCompact();

    public OplusComponentCompact() {
    }

    public final void clear() {
        mPackageMap.clear();
    }

    /**
     * Picks the dialer alias when the original class is one of the two dial-activity names and the
     * people alias for any other class. Returns null for an empty class name, an empty list, or
     * when no activity has the wanted class.
     */
    public final ComponentName getDialerCompactComponentName(List<? extends LauncherActivityInfo> oplusLauncherActivityInfos, String originalClassName) {
        Intrinsics.checkNotNullParameter(oplusLauncherActivityInfos, "oplusLauncherActivityInfos");
        Intrinsics.checkNotNullParameter(originalClassName, "originalClassName");
        if (TextUtils.isEmpty(originalClassName) || oplusLauncherActivityInfos.isEmpty()) {
            return null;
        }
        if (Intrinsics.areEqual(originalClassName, BrandComponentUtils.getString(R.string.op_CONTACTS_OPDIALTACTSACTIVITY)) || Intrinsics.areEqual(originalClassName, BrandComponentUtils.getString(R.string.op_DIALER_OPDIALTACTSACTIVITY))) {
            for (LauncherActivityInfo launcherActivityInfo : oplusLauncherActivityInfos) {
                if (launcherActivityInfo.getComponentName().getClassName().equals(BrandComponentUtils.getString(R.string.oplus_CONTACTS_DIALTACTSACTIVITYALIAS))) {
                    return launcherActivityInfo.getComponentName();
                }
            }
        } else {
            for (LauncherActivityInfo launcherActivityInfo : oplusLauncherActivityInfos) {
                if (launcherActivityInfo.getComponentName().getClassName().equals(BrandComponentUtils.getString(R.string.oplus_CONTACTS_PEOPLEACTIVITYALIAS))) {
                    return launcherActivityInfo.getComponentName();
                }
            }
        }
        return null;
    }

    public final ComponentName getOplusCompactComponentName(Context context, String legacyPackageName, String originalClassName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(legacyPackageName, "legacyPackageName");
        // Unmapped packages return null without querying the package manager.
        String mappedPackageName = mPackageMap.get(legacyPackageName);
        if (mappedPackageName == null) {
            return null;
        }
        // Only activities for the calling process's own user are considered.
        List<LauncherActivityInfo> activityList = OplusLauncherAppsCompat.getInstance(context).getActivityList(mappedPackageName, Process.myUserHandle());
        if (activityList == null) {
            return null;
        }
        if (!activityList.isEmpty()) {
            // The alias lookup applies only when FeatureOption.isOPDevice is set and the legacy
            // package is the dialer or contacts package; a null class name or no matching alias
            // falls through to the first activity.
            if (FeatureOption.isOPDevice && (Intrinsics.areEqual(legacyPackageName, BrandComponentUtils.getString(R.string.op_DIALER_PACKAGE_NAME)) || Intrinsics.areEqual(legacyPackageName, BrandComponentUtils.getString(R.string.op_CONTACTS_PACKAGE_NAME)))) {
                ComponentName dialerCompactComponentName = originalClassName != null ? getDialerCompactComponentName(activityList, originalClassName) : null;
                if (dialerCompactComponentName != null) {
                    return dialerCompactComponentName;
                }
            }
            // The first activity in the returned list order is used as the default component.
            return activityList.get(0).getComponentName();
        }
        return null;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Each entry has the form "legacyPackage|newPackage".
        for (String mapping : context.getResources().getStringArray(R.array.oplus_package_mapping)) {
            // Splits on a literal "|" with no limit, so "a|b|c" or an entry without a separator
            // gives a size other than 2 and is skipped.
            List<String> parts = StringsKt.split(mapping, new String[]{"|"}, false, 0);
            if (parts.size() == 2) {
                mPackageMap.put(parts.get(0), parts.get(1));
            }
        }
        LogUtils.d(TAG, Intrinsics.stringPlus("init map size ", Integer.valueOf(mPackageMap.size())));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the single instance created at class load, independent of any instances built
         * with the public constructor.
         */
        public final OplusComponentCompact getInstance() {
            return instance;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
