// Stand-in for the phone maker's framework canvas wrapper: it draws "smooth" round rectangles
// (continuous-curvature corners). The stand-in draws ordinary round rectangles.
package com.oplus.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OplusCanvasAdapter {
    private final Canvas mCanvas;

    /** @param flags drawing flags of the framework adapter (unused by this stand-in) */
    public OplusCanvasAdapter(Canvas canvas, int flags) {
        mCanvas = canvas;
    }

    /** @param smoothness corner smoothness of the framework shape (1 is a plain arc) */
    public void drawSmoothRoundRect(float left, float top, float right, float bottom, float rx,
            float ry, Paint paint, float smoothness) {
        mCanvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
    }

    public void drawSmoothRoundRect(RectF rect, float rx, float ry, Paint paint, float smoothness) {
        mCanvas.drawRoundRect(rect, rx, ry, paint);
    }
}
