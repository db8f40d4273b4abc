// Stand-in for the phone maker's compat SDK (com.oplus.compat.content.res.ResourcesNative): the
// flag the theme engine sets on the resources when the theme changed. Kept per Resources here.
package com.oplus.compat.content.res;

import android.content.res.Resources;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.util.Map;
import java.util.WeakHashMap;

public class ResourcesNative {
    private static final Map<Resources, Boolean> sThemeChanged = new WeakHashMap<>();

    public static synchronized boolean getThemeChanged(Resources resources)
            throws UnSupportedApiVersionException {
        return Boolean.TRUE.equals(sThemeChanged.get(resources));
    }

    public static synchronized void setIsThemeChanged(Resources resources, boolean changed)
            throws UnSupportedApiVersionException {
        sThemeChanged.put(resources, changed);
    }
}
