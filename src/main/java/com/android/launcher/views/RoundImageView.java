/*
 * Clips an ImageView to a rounded rectangle through its outline rather than by reshaping the
 * bitmap. The outline provider reads mRadius each time the outline is rebuilt, and setRadius calls
 * invalidateOutline so a new radius shows. On request, it also recycles the bitmap of a
 * BitmapDrawable it replaces. A static helper turns any drawable into a bitmap.
 */
package com.android.launcher.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {

    private static final float DEFAULT_RADIUS_DP = 12f;

    private float mRadius;
    private boolean mNeedRecycleBitmap;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 12 dp default becomes pixels for this display, for example 36 px at density 3.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP,
                context.getResources().getDisplayMetrics());
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reading mRadius here, rather than a copy, is why invalidateOutline is enough
                // after the radius changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
        setClipToOutline(true);
    }

    /** The corner radius, in pixels. */
    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        if (mRadius != radius) {
            mRadius = radius;
            invalidateOutline();
        }
    }

    /**
     * The int radius is in pixels, the same unit as setRadius.
     */
    public void setRoundRadius(int radius) {
        setRadius(radius);
    }

    /** When set, the bitmap of a drawable this view lets go of is recycled. */
    public void setNeedRecycleBitmap(boolean needRecycleBitmap) {
        mNeedRecycleBitmap = needRecycleBitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        super.setImageDrawable(drawable);
        // The old drawable is read before super replaces it. Setting the same drawable again, or
        // replacing a drawable that is not a BitmapDrawable, recycles nothing. No other view or
        // cache may still draw a bitmap recycled here.
        if (mNeedRecycleBitmap && old != drawable && old instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) old).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** Draws {@code drawable} into a bitmap of its own size (1 x 1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, so recycling the result also recycles
        // the drawable's bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // An intrinsic size of -1, as a color drawable reports, is raised to 1, so a drawable with
        // no size is drawn into a single pixel.
        int width = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicWidth());
        int height = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
