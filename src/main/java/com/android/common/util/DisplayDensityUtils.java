package com.android.common.util;

public class DisplayDensityUtils {
    public DisplayDensityUtils(Object p0) {
    }

}
