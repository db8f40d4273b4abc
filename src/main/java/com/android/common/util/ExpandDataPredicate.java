package com.android.common.util;

public class ExpandDataPredicate {
    public ExpandDataPredicate(Object p0, int p1) {
    }

}
