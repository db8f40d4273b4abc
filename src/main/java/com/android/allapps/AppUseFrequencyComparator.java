/*
 * Sorts app entries by click count, most-clicked first, with counts read through the launcher
 * shared preferences. In category mode, entries are first grouped by ascending category number,
 * and equal click counts then fall back to the earliest first install. In every mode, the name
 * comparator settles whatever ties remain.
 */
package com.android.allapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.common.util.DrawAppSortManagerUtil;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.basecommon.sort.AppNameComparator;

import java.util.Comparator;

/**
 * DrawerAppInfo使用频率比较器
 */
public class AppUseFrequencyComparator implements Comparator<AppInfo> {

    private final SharedPreferences mLauncherPrefs;
    private final PackageManager mPackageManager;
    private boolean mIsCategory = false;

    public AppUseFrequencyComparator(Context context) {
        this(context, false);
    }

    /**
     * Unlike the install-time comparator, this constructor calls getPackageManager directly, so a
     * null context throws a NullPointerException here.
     */
    public AppUseFrequencyComparator(Context context, boolean isCategory) {
        mLauncherPrefs = LauncherSharedPrefs.getLauncherPrefs(context);
        mIsCategory = isCategory;
        mPackageManager = context.getPackageManager();
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {

        // A category difference decides the order before clicks are read. For example, 3 versus 1
        // returns 1, so b comes first.
        if (mIsCategory) {
            int categoryA = a.getEnumCategoryType();
            int categoryB = b.getEnumCategoryType();
            if (categoryA != categoryB) {
                return categoryA > categoryB ? 1 : -1;
            }
        }

        int clicks1 =
                DrawAppSortManagerUtil.getClickTimes(mLauncherPrefs, a);
        int clicks2 =
                DrawAppSortManagerUtil.getClickTimes(mLauncherPrefs, b);

        // 按点击量降序
        int result = Integer.compare(clicks2, clicks1);
        // Descending by clicks. For example, 7 and 3 clicks give Integer.compare(3, 7) < 0, so a
        // (7 clicks) sorts first.
        if (result != 0) return result;

        // The install-time tiebreak applies only in category mode. Outside it, equal click counts
        // go straight to name order.
        if (mIsCategory) {
            long installTime1 =
                    DrawAppSortManagerUtil.getFirstInstallTime(mPackageManager, a);
            long installTime2 =
                    DrawAppSortManagerUtil.getFirstInstallTime(mPackageManager, b);
            // 点击量相同时，首次安装较早的排在前面
            result = Long.compare(installTime1, installTime2);
            // Ascending install time puts the older install first. For example, times 100 and 200
            // give a negative result, so a sorts first.
            if (result != 0) return result;
        }

        // This is the final tiebreak, so entries equal on every earlier key are ordered by name.
        return AppNameComparator.COMPLEX_COMPARATOR.compare(a, b);
    }
}
