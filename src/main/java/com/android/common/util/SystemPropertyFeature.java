package com.android.common.util;

public class SystemPropertyFeature {
    public SystemPropertyFeature(Object p0) {
    }

    public SystemPropertyFeature(Object p0, Object p1) {
    }

    public SystemPropertyFeature(Object p0, String p1) {
    }

    public SystemPropertyFeature(Object p0, boolean p1) {
    }

    public SystemPropertyFeature(Object p0, int p1) {
    }

}
