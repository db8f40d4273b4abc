package com.android.common.util;

public class FeatureWithExceptionFeature {
    public FeatureWithExceptionFeature(Object p0, Object p1) {
    }

    public FeatureWithExceptionFeature(Object p0, Object p1, Object p2) {
    }

}
