/*
 * Base for a cover drawn over a bitmap, with an optional canvas hook.
 */
package com.oplus.icons;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class AbstractCoverDrawable extends Drawable {
    public void beforeBitmapDrawing(Canvas canvas) {
    }
}
