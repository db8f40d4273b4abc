package com.android.common.util;

public class SystemPropertyExtraFeature {
    public SystemPropertyExtraFeature(Object p0) {
    }

}
