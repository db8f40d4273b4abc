/*
 * Builds bitmaps for multi-window surfaces: it can round the corners of an existing bitmap, or
 * render an app icon onto a new ARGB_8888 bitmap of a fixed, pixel or dp-scaled size. The three
 * icon helpers share getPackageIconDrawableByPkgName, which looks up the icon from a "package" or
 * "package:user" string. Each returns a transparent bitmap when no icon is found.
 */
package com.android.wm.shell.splitscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Slog;

public class OplusMultiWindowUtils {
    /**
     * Corner radius in pixels of the source bitmap.
     */
    private static final float BITMAP_CORNER = 30.0f;
    private static final int ICON_DIMEN = 50;
    public static final int MULTI_WINDOW_DIM_NIGHT_CORLOR = -15792374;
    public static final int MULTI_WINDOW_DIM_NORMAL_CORLOR = -984843;
    public static final int MULTI_WINDOW_SPLIT_DIM_NIGHT_CORLOR = -15792374;
    public static final int MULTI_WINDOW_SPLIT_DIM_NORMAL_CORLOR = -984843;
    public static final int MULTI_WINDOW_SPLIT_DRAG_DIM_NIGHT_CORLOR = -9868951;
    public static final int MULTI_WINDOW_SPLIT_DRAG_DIM_NORMAL_CORLOR = -1;
    public static final int MULTI_WINDOW_ZOOM_DIM_NIGHT_CORLOR = -9868951;
    public static final int MULTI_WINDOW_ZOOM_DIM_NORMAL_CORLOR = -16777216;
    public static final int MULTI_WINDOW_ZOOM_ICON_DIM_NIGHT_CORLOR = -9868951;
    public static final int MULTI_WINDOW_ZOOM_ICON_DIM_NORMAL_CORLOR = -1;
    public static final int MULTI_WINDOW_ZOOM_TOTAL_DIM_NORMAL_CORLOR = -16777216;
    private static final String TAG = "OplusMultiWindowUtils";

    /**
     * Clears the output to transparent, paints an opaque round rect with 30 px corners, then draws
     * the source with SRC_IN so only pixels inside the round rect survive. A null input gives
     * null.
     */
    public static Bitmap getCornerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, BITMAP_CORNER, BITMAP_CORNER, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }
        return null;
    }

    public static Bitmap getDefaultPackageIcon(Context context, String packageName) {
        Drawable drawable = getPackageIconDrawableByPkgName(context, packageName);
        float dimen = context.getResources().getDisplayMetrics().density;
        // Size is 50 dp converted with display density and truncated; for example, density 2.75
        // gives 137 by 137 px.
        int w = (int) (50.0f * dimen);
        int h = (int) (50.0f * dimen);
        Slog.i(TAG, "### getDefaultPackageIcon w:" + w + " h:" + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas icanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, icanvas.getWidth(), icanvas.getHeight());
            drawable.draw(icanvas);
        }
        return bitmap;
    }

    /**
     * w and h are pixels used as given; createBitmap throws for values of zero or below.
     */
    public static Bitmap getPackageIcon(Context context, String packageName, int w, int h) {
        Drawable drawable = getPackageIconDrawableByPkgName(context, packageName);
        Slog.i(TAG, "### getPackageIcon w:" + w + " h:" + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas icanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, icanvas.getWidth(), icanvas.getHeight());
            drawable.draw(icanvas);
        }
        return bitmap;
    }

    /**
     * The part before the first colon names the package, and any second part is parsed as a user
     * id so the icon gets that user's badge. Any exception, such as an unknown package or a
     * non-numeric user part, is logged and whatever was found so far is returned. A bad user part
     * therefore still yields the plain icon.
     */
    public static Drawable getPackageIconDrawableByPkgName(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        Drawable packageIconDrawable = null;
        try {
            if (packageName == null) {
                Slog.w(TAG, "packageName is null");
                return null;
            }
            String[] packageNames = packageName.split(":");
            if (packageNames.length > 0) {
                String pkg = packageNames[0];
                if (pkg != null) {
                    packageIconDrawable = pm.getApplicationIcon(pkg);
                }
            }
            if (packageNames.length > 1) {
                int appClone = Integer.parseInt(packageNames[1]);
                packageIconDrawable = pm.getUserBadgedIcon(packageIconDrawable, UserHandle.of(appClone));
            }
        } catch (Exception e) {
            Slog.w(TAG, "getApplicationIcon or getUserBadgedIcon error");
        }
        return packageIconDrawable;
    }

    /**
     * Like getDefaultPackageIcon but with dp sizes from the caller; sizes that truncate to zero
     * pixels make createBitmap throw.
     */
    public static Bitmap getSpecifySizePackageIcon(Context context, String packageName, int wdp, int hdp) {
        Drawable drawable = getPackageIconDrawableByPkgName(context, packageName);
        float dimen = context.getResources().getDisplayMetrics().density;
        int w = (int) (wdp * dimen);
        int h = (int) (hdp * dimen);
        Slog.i(TAG, "### getSpecifySizePackageIcon w:" + w + " h:" + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas icanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, icanvas.getWidth(), icanvas.getHeight());
            drawable.draw(icanvas);
        }
        return bitmap;
    }
}
