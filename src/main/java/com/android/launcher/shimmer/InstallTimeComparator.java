package com.android.launcher.shimmer;

import java.util.Comparator;

/** Orders shimmer entries by the install time of their app, oldest first. */
public class InstallTimeComparator implements Comparator<IconShimmerManager.ShimmerViewEntry> {

    @Override
    public int compare(IconShimmerManager.ShimmerViewEntry a, IconShimmerManager.ShimmerViewEntry b) {
        return Long.compare(a.mInstallTime, b.mInstallTime);
    }
}
