/*
 * Sorts launcher app entries so the most recently installed come first. In category mode, entries
 * are first grouped by ascending category number. The name comparator breaks any tie left after
 * install time. The PackageManager comes from the constructor's context and is passed unchanged to
 * the install-time lookup. It is null when the context is null.
 */
package com.android.allapps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.common.util.DrawAppSortManagerUtil;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.basecommon.sort.AppNameComparator;

import java.util.Comparator;

/**
 * DrawerAppInfo安装时间比较器
 */
public class AppInfoInstallTimeComparator implements Comparator<AppInfo> {

    private final PackageManager mPackageManager;
    private boolean mIsCategory = false;

    public AppInfoInstallTimeComparator(Context context) {
        this(context, false);
    }

    /**
     * A null context is accepted here and leaves mPackageManager null, so getFirstInstallTime must
     * cope with a null PackageManager.
     */
    public AppInfoInstallTimeComparator(Context context, boolean isCategory) {
        if (context != null) {
            mPackageManager = context.getPackageManager();
        } else {
            mPackageManager = null;
        }
        mIsCategory = isCategory;
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {

        // Category grouping outranks install time. For example, categories 2 and 5 return -1, so a
        // sorts first whatever the install times are.
        if (mIsCategory) {
            int categoryA = a.getEnumCategoryType();
            int categoryB = b.getEnumCategoryType();
            if (categoryA != categoryB) {
                return categoryA > categoryB ? 1 : -1;
            }
        }

        long installTime1 =
                DrawAppSortManagerUtil.getFirstInstallTime(mPackageManager, a);
        long installTime2 =
                DrawAppSortManagerUtil.getFirstInstallTime(mPackageManager, b);

        // 按安装时间的倒序
        int result = Long.compare(installTime2, installTime1);
        // The arguments are swapped to get descending order. For example, times 100 and 200 give
        // Long.compare(200, 100) > 0, so b (the newer one) sorts first.
        if (result != 0) return result;

        // Entries with equal category and install time still get a definite order by name.
        return AppNameComparator.COMPLEX_COMPARATOR.compare(a, b);
    }
}
