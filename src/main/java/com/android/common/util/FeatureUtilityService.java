package com.android.common.util;

public class FeatureUtilityService {
    public static class AndroidVersion {
    }

}
