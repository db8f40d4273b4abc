/*
 * Feature lookups that fall back to the caller's default: booleans come from the system feature
 * config, string lists from the app feature provider.
 */
package com.android.common.util;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;

import java.util.List;

/**
 * Reads the system's feature configuration: a boolean feature is on when the system declares it,
 * otherwise the caller's default stands; a list feature comes from the app feature provider.
 */
public class FeatureUtils {
    public static boolean getBooleanValue(String name, boolean defaultValue) {
        // With a true default this always returns true, whether the feature is declared or not.
        return OplusFeatureConfigManager.getInstance().hasFeature(name) || defaultValue;
    }

    public static List<String> getStringArrayValue(String name, List<String> defaultValue) {
        List<String> values = AppFeatureProviderUtils.getStringList(
                AppFeatureUtils.INSTANCE.getContentResolver(), name);
        // Only an empty provider list falls back to the default.
        return values.isEmpty() ? defaultValue : values;
    }
}
