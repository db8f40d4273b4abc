package com.android.common.util;

public class CachedCarrierFeatureWithExceptionFeature {
    public CachedCarrierFeatureWithExceptionFeature(Object p0, Object p1, Object p2) {
    }

    public CachedCarrierFeatureWithExceptionFeature(Object p0, Object p1, boolean p2) {
    }

}
