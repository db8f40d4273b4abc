package com.android.common.util;

public class ItemClickTimesLoader {
    public ItemClickTimesLoader(Object p0, int p1) {
    }

}
