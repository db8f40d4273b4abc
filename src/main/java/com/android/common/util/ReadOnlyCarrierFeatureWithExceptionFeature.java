package com.android.common.util;

public class ReadOnlyCarrierFeatureWithExceptionFeature {
    public ReadOnlyCarrierFeatureWithExceptionFeature(Object p0, Object p1, Object p2) {
    }

    public ReadOnlyCarrierFeatureWithExceptionFeature(Object p0, Object p1, Object p2, boolean p3) {
    }

}
