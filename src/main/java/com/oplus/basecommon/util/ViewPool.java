package com.oplus.basecommon.util;

public class ViewPool {
    public ViewPool(Object p0, Object p1, Object p2, Object p3, int p4, Object p5) {
    }

    public static class Reusable {
    }

}
