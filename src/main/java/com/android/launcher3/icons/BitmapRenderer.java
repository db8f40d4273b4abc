/*
 * Takes drawing code once and renders it into either a mutable software bitmap or a hardware
 * bitmap of the given size.
 */
package com.android.launcher3.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

/**
 * Draws into a canvas to make a bitmap of the given size.
 */
public interface BitmapRenderer {

    void draw(Canvas out);

    static Bitmap createSoftwareBitmap(int width, int height, BitmapRenderer renderer) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(result));
        return result;
    }

    static Bitmap createHardwareBitmap(int width, int height, BitmapRenderer renderer) {
        Picture picture = new Picture();
        // Recording must end before Bitmap.createBitmap(Picture) renders the picture, and the
        // bitmap it returns is a hardware bitmap, which cannot be drawn into afterwards.
        renderer.draw(picture.beginRecording(width, height));
        picture.endRecording();
        return Bitmap.createBitmap(picture);
    }
}
