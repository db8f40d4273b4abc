/*
 * Captures a view as a drag preview by drawing it once into a new ARGB_8888 bitmap of its current
 * size.
 */
package com.android.launcher3.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A utility class to generate preview bitmap for dragging. */
public class DragPreviewProvider {

    protected final View mView;

    public DragPreviewProvider(View view) {
        mView = view;
    }

    /** The view as it looks now, drawn into a bitmap; null while it has no size. */
    public Drawable createDrawable() {
        if (mView.getWidth() <= 0 || mView.getHeight() <= 0) {
            return null;
        }
        // A new bitmap is allocated on every call, and the snapshot is fixed at this moment: later
        // changes to the view do not alter the returned drawable.
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(),
                Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return new BitmapDrawable(mView.getResources(), bitmap);
    }
}
