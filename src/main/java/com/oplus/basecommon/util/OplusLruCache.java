package com.oplus.basecommon.util;

public class OplusLruCache {
    public OplusLruCache(int p0) {
    }

}
