/*
 * Static helpers for icon bitmaps: serializing a bitmap to PNG bytes, sizing the output buffer for
 * that, building the adaptive-icon mask as a path, and reading a float theme attribute.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Bitmap and drawing helpers of the icon code. */
public class GraphicsUtils {

    private static final String TAG = "GraphicsUtils";

    private GraphicsUtils() {
    }

    /** Compresses the bitmap to a byte array for serialization (null when it fails). */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The buffer starts at the raw ARGB size, width times height times 4 bytes (192 by 192
        // gives 147,456), so compressing rarely has to grow it.
        ByteArrayOutputStream out = new ByteArrayOutputStream(getExpectedBitmapSize(bitmap));
        try {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap");
            return null;
        }
    }

    /** Try go guesstimate how much space the icon will take when serialized. */
    public static int getExpectedBitmapSize(Bitmap bitmap) {
        return bitmap.getWidth() * bitmap.getHeight() * 4;
    }

    /** The mask path of the adaptive icons, at the size. */
    public static Path getShapePath(Context context, int size) {
        // Two solid black layers make an icon whose only useful output is its mask, scaled to the
        // bounds set next.
        AdaptiveIconDrawable drawable = new AdaptiveIconDrawable(
                new ColorDrawable(android.graphics.Color.BLACK),
                new ColorDrawable(android.graphics.Color.BLACK));
        drawable.setBounds(0, 0, size, size);
        // Copying the mask gives the caller a path it may change without touching the drawable's
        // own.
        return new Path(drawable.getIconMask());
    }

    /** A float attribute of the theme, or the default. */
    public static float getFloat(Context context, int attrId, float defValue) {
        TypedArray ta = context.obtainStyledAttributes(new int[] {attrId});
        float value = ta.getFloat(0, defValue);
        // The typed array must be recycled after reading; index 0 is the only attribute requested.
        ta.recycle();
        return value;
    }
}
