/*
 * Holds one compile-time string constant, so callers inline its value when they are compiled.
 */
package com.android.common.util;

public class FeatureConstants {
    public static final String FEATURE_THIRD_SETTING_ACTIVITY = "feature_third_setting_activity";
}
