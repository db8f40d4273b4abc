/*
 * Carries a home-screen item's identity and cell, and turns icon bitmaps into PNG bytes for
 * storage.
 */
package com.android.launcher2;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** An item of the home screen. */
public class ItemInfo {

    /** The item's id; a page preview of the page editor has the page's index. */
    long id = -1;
    /** The kind of item; -1 for a page preview. */
    int itemType;
    /** The cell of the item's top left corner. */
    int cellX = -1;
    int cellY = -1;

    /** The bitmap as PNG bytes, as icons are kept in the database. */
    static byte[] flattenBitmap(Bitmap bitmap) {
        // Buffer is sized for uncompressed ARGB, width × height × 4 bytes; for example, 64 × 64
        // gives 16384.
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        try {
            // The quality value does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("Favorite", "Could not write icon");
            return null;
        }
    }
}
