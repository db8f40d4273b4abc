/*
 * Renders the drawable at the requested or intrinsic size into a new ARGB_8888 bitmap and leaves
 * its bounds as they were.
 */
package m1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Draws a drawable into a new bitmap. */
public final class LogBooleanHelper {
    private LogBooleanHelper() {
    }

    /**
     * @param width 0 for the drawable's own width
     * @param height 0 for the drawable's own height
     * @param defaultsMask bits of the arguments left at their defaults (unused here: the
     *         defaults are already the zero sizes)
     */
    public static Bitmap toBitmap(Drawable drawable, int width, int height, int defaultsMask) {
        // A size of 0 or less falls back to the intrinsic one, and Math.max turns the -1 reported
        // by size-less drawables into 1, since createBitmap rejects 0.
        int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Saving and restoring the bounds keeps the drawable drawing where it did wherever else it
        // is shown.
        android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }
}
