package com.android.common.util;

public class CarrierFeatureWithExceptionFeature {
    public CarrierFeatureWithExceptionFeature(Object p0, Object p1) {
    }

    public CarrierFeatureWithExceptionFeature(Object p0, Object p1, Object p2) {
    }

    public CarrierFeatureWithExceptionFeature(Object p0, Object p1, String p2) {
    }

    public CarrierFeatureWithExceptionFeature(Object p0, Object p1, boolean p2) {
    }

}
