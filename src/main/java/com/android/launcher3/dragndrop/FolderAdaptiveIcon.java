/*
 * Renders a folder icon view into a bitmap and wraps it as the foreground of an adaptive icon with
 * a transparent background, for use as a drag picture.
 */
package com.android.launcher3.dragndrop;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

/** An AdaptiveIconDrawable that draws a folder's preview, used when dragging a folder. */
public class FolderAdaptiveIcon extends AdaptiveIconDrawable {

    protected FolderAdaptiveIcon(Drawable bg, Drawable fg) {
        super(bg, fg);
    }

    /**
     * The folder icon drawn into an adaptive icon of the size (its preview as the foreground on
     * a transparent background); must run on the ui thread, as it draws the view.
     */
    public static FolderAdaptiveIcon createDrawableOnUiThread(android.view.View folderIcon,
            android.graphics.Point size) {
        // Both sizes are raised to at least 1 because Bitmap.createBitmap rejects a zero or
        // negative width or height.
        int width = Math.max(1, size.x);
        int height = Math.max(1, size.y);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // Stretches the view to fill the bitmap on each axis, and the aspect may change. A 100x120
        // view drawn into 200x200 scales by 2.0 and about 1.667. A view not yet laid out divides
        // by 1 instead of 0.
        canvas.scale(width / (float) Math.max(1, folderIcon.getWidth()),
                height / (float) Math.max(1, folderIcon.getHeight()));
        folderIcon.draw(canvas);
        Drawable fg = new android.graphics.drawable.BitmapDrawable(folderIcon.getResources(),
                bitmap);
        Drawable bg = new android.graphics.drawable.ColorDrawable(
                android.graphics.Color.TRANSPARENT);
        return new FolderAdaptiveIcon(bg, fg);
    }
}
