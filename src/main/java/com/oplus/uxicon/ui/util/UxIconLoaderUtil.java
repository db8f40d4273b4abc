package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;

import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.morphicon.IconFormat;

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

    /** The drawable as a bitmap (its own for a BitmapDrawable); null when it has no size. */
    public Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(old);
        return bitmap;
    }

    /** The narrowest fully transparent border of the drawable's bitmap, over all four sides, in bitmap pixels. */
    public int getMinTransparentMargin(Drawable drawable) {
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        if (bitmap == null) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return 0;
        }
        return Math.min(Math.min(left, top), Math.min(width - 1 - right, height - 1 - bottom));
    }

    /** The activity's own icon; the backup bitmap when the activity has none to give. */
    public Drawable getActivityIcon(Context context, ComponentName componentName, Bitmap backup) {
        try {
            return context.getPackageManager().getActivityIcon(componentName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return backup == null ? null : new BitmapDrawable(context.getResources(), backup);
        }
    }

    /**
     * The background that covers a large (spanned) icon: the icon's size in the configured corner
     * radius, filled with the average colour of the foreground.
     */
    public Drawable createCoverupBgDrawable(IconFormat iconFormat, IconConfig iconConfig, Drawable foreground,
            Context context) {
        Pair<Integer, Integer> colors = getShortcutColor(foreground);
        if (colors == null || iconFormat == null) {
            return null;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.second);
        if (iconConfig != null) {
            background.setCornerRadius(IconConfigParser.getPxFromIconConfigDp(
                    context.getResources().getDisplayMetrics().density, iconConfig.getIconRadius()));
        }
        background.setSize(iconFormat.getIconWidth(), iconFormat.getIconHeight());
        return background;
    }
}
