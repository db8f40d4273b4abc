package com.android.common.util;

public class DrawableRenderer {
    public DrawableRenderer(Object p0) {
    }

}
