// Stand-in for the phone maker's graphics extension: a smooth round rect outline, set here as a
// plain round rect (the smoothness has no framework counterpart).
package com.oplus.graphics;

import android.graphics.Outline;
import android.graphics.Rect;

public class OplusOutline {
    private final Outline mOutline;

    public OplusOutline(Outline outline) {
        mOutline = outline;
    }

    public void setSmoothRoundRect(Rect rect, float radius, float weight) {
        mOutline.setRoundRect(rect, radius);
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius, float weight) {
        mOutline.setRoundRect(left, top, right, bottom, radius);
    }
}
