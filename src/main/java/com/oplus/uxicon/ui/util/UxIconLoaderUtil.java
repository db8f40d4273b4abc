package com.oplus.uxicon.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Pair;

/** Shared helpers of the themed icon loader. */
public class UxIconLoaderUtil {
    private static final UxIconLoaderUtil INSTANCE = new UxIconLoaderUtil();

    public static UxIconLoaderUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The (foreground, background) colours of a shortcut placeholder: the background is the
     * average colour of the drawable, the foreground white or black, whichever reads on it.
     */
    public Pair<Integer, Integer> getShortcutColor(Drawable background) {
        if (background == null) {
            return null;
        }
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable copy = background.getConstantState() != null
                ? background.getConstantState().newDrawable().mutate() : background;
        copy.setBounds(0, 0, 1, 1);
        copy.draw(new Canvas(pixel));
        int bg = pixel.getPixel(0, 0);
        pixel.recycle();
        int fg = Color.luminance(bg) > 0.5f ? Color.BLACK : Color.WHITE;
        return new Pair<>(fg, bg);
    }

    /** The drawable drawn in grey levels (saturation 0) into a new bitmap; null for null. */
    public Drawable grayScale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        if (width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        copy.setColorFilter(new ColorMatrixColorFilter(matrix));
        copy.setBounds(0, 0, width, height);
        copy.draw(new Canvas(bitmap));
        return new android.graphics.drawable.BitmapDrawable(null, bitmap);
    }

    /** Colours the drawable with the colour at the given alpha (0..1), blended by the mode. */
    public void drawableColorFilter(Drawable drawable, int color, float alpha, BlendMode mode) {
        if (drawable == null) {
            return;
        }
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        drawable.setColorFilter(new BlendModeColorFilter(
                Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)), mode));
    }
}
