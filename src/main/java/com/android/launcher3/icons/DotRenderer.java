package com.android.launcher3.icons;

import android.content.Context;

/** Used to draw a notification dot on top of an icon. */
public class DotRenderer {

    protected final Context mContext;

    public DotRenderer(Context context) {
        mContext = context;
    }

    /** Parameters of one dot drawing. */
    public static class DrawParams {
        public int dotColor;
        public int shadowDotColor;
        public android.graphics.Rect iconBounds = new android.graphics.Rect();
        public float scale;
        public boolean leftAlign;
    }
}
