package com.android.launcher3;

import android.content.pm.PackageManager;
import android.content.res.Resources;

/** Utilities to discover and interact with partner customizations. */
public class Partner {

    private final String mPackageName;
    private final Resources mResources;

    private Partner(String packageName, Resources res) {
        mPackageName = packageName;
        mResources = res;
    }
}
