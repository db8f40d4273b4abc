// Stand-in for the phone maker's graphics extension: smooth round rect outlines of a corner
// type, set here as plain round rects (the smoothness has no framework counterpart).
package com.oplus.graphics;

import android.graphics.Outline;
import android.graphics.Rect;

public class OplusOutlineAdapter {
    private final Outline mOutline;
    private final int mType;

    public OplusOutlineAdapter(Outline outline, int type) {
        mOutline = outline;
        mType = type;
    }

    public void setSmoothRoundRect(Rect rect, float radius) {
        mOutline.setRoundRect(rect, radius);
    }

    public void setSmoothRoundRect(Rect rect, float radius, float weight) {
        mOutline.setRoundRect(rect, radius);
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius) {
        mOutline.setRoundRect(left, top, right, bottom, radius);
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius,
            float weight) {
        mOutline.setRoundRect(left, top, right, bottom, radius);
    }
}
