package com.oplus.uxicon.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
}
