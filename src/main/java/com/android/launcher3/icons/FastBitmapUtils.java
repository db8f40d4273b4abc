/*
 * Turns arbitrary drawables into FastBitmapDrawable or OplusFastBitmapDrawable instances, reusing
 * the input when it already has the target type and otherwise rasterizing it. Fancy drawables are
 * drawn onto a fresh ARGB_8888 bitmap sized by their bounds, while other drawables go through
 * BitmapUtils.drawable2Bitmap. transformHardware2Soft works on an existing drawable instead,
 * swapping hardware-backed bitmaps of the icon and its badge for software copies.
 */
package com.android.launcher3.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.icons.OplusFastBitmapDrawable;

public class FastBitmapUtils {
    /**
     * @return 如果不是 {@link OplusFastBitmapDrawable} 则会生成新的
     */
    public static OplusFastBitmapDrawable newFastIconFromFancyDrawable(Drawable original) {
        if (original instanceof OplusFastBitmapDrawable) {
            return (OplusFastBitmapDrawable) original;
        }

        Bitmap bitmap = BitmapUtils.drawable2Bitmap(original);
        return new OplusFastBitmapDrawable(bitmap);
    }

    /**
     * @return 如果不是 {@link FastBitmapDrawable}，则只对 {@link IconFancyDrawable} 生成新的，其余返回 null
     */
    public static FastBitmapDrawable newFastIconFromFancyDrawableWhenNotMainThread(Drawable original) {
        // Unlike newIconFromFancyDrawable, only IconFancyDrawable is rasterized here; any other
        // drawable that is not already fast, including null, yields null.
        if (original instanceof FastBitmapDrawable) {
            return (FastBitmapDrawable) original;
        }
        if (original instanceof IconFancyDrawable) {
            Bitmap bitmap = fancyDrawable2Bitmap((IconFancyDrawable) original);
            return new FastBitmapDrawable(bitmap);
        }
        return null;
    }

    /**
     * @return 如果不是 {@link FastBitmapDrawable} 则会生成新的
     */
    public static FastBitmapDrawable newIconFromFancyDrawable(Drawable original) {
        if (original instanceof FastBitmapDrawable) {
            return (FastBitmapDrawable) original;
        }

        Bitmap bitmap = BitmapUtils.drawable2Bitmap(original);
        return new FastBitmapDrawable(bitmap);
    }

    /**
     * Mutates the given drawable in place and returns that same object, so a null input comes back
     * as null.
     */
    public static FastBitmapDrawable transformHardware2Soft(FastBitmapDrawable drawable) {
        if (drawable != null) {
            Bitmap originalIcon = drawable.getBitmap();
            // Hardware bitmaps live only in graphics memory and cannot be drawn into a software
            // Canvas or have their pixels read, so an immutable ARGB_8888 copy replaces the field.
            if (originalIcon != null && originalIcon.getConfig() == Bitmap.Config.HARDWARE) {
                drawable.mBitmap = originalIcon.copy(Bitmap.Config.ARGB_8888, false);
            }
            Drawable badge = drawable.getBadge();
            // Only badges that are themselves FastBitmapDrawable are converted; other badge types
            // are left as they are.
            if (badge instanceof FastBitmapDrawable) {
                Bitmap originalBadge = ((FastBitmapDrawable) badge).getBitmap();
                if (originalBadge != null && originalBadge.getConfig() == Bitmap.Config.HARDWARE) {
                    ((FastBitmapDrawable) badge).mBitmap = originalBadge.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        }
        return drawable;
    }

    public static Bitmap fancyDrawable2Bitmap(IconFancyDrawable drawable) {
        if (drawable != null) {
            int w = drawable.getBounds().width();
            int h = drawable.getBounds().height();

            // Bounds stay 0x0 until setBounds is called, so an unsized drawable logs a warning and
            // returns null; bounds of 96x96 give a 96x96 bitmap.
            if (w > 0 && h > 0) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);

                drawable.draw(canvas);
                return bitmap;
            } else {
                LogUtils.w("FastBitmapUtils", "no background");
            }
        }
        return null;
    }
}
