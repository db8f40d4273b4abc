/*
 * Holds SDK-level constants in a nested class for SDK_INT comparisons; for example, SDK_INT >=
 * VERSION_15_0 is true from level 35 up.
 */
package com.android.common.util;

public class FeatureUtilityService {
    /** Android releases as SDK levels, for comparing with Build.VERSION.SDK_INT. */
    public static class AndroidVersion {
        public static final int VERSION_14_0 = 34;
        public static final int VERSION_15_0 = 35;
        public static final int VERSION_15_3 = 35;
        public static final int VERSION_16_0 = 36;
    }

}
