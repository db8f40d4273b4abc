/*
 * Draws rounded outline placeholders behind RecyclerView items during a drag. onDraw strokes one
 * outline at the current dragged adapter position and another at the last position, each with its
 * own paint and alpha. BG_ALPHA and LAST_BG_ALPHA expose those alphas as FloatPropertyCompat, so
 * dynamic animations can fade the two outlines independently. Callers set positions with
 * updateDraggedPosition and updateLastPosition and set geometry with setBgHeight, setBgPadding and
 * setBgRadius; clear stops drawing. The parent's focus listener comes from a separate
 * focus-indicator helper.
 */
package com.android.launcher3.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.oplus.graphics.OplusCanvas;

public class FocusedItemDecorator extends RecyclerView.ItemDecoration {
    public static final String NAME_BG_ALPHA = "bg_alpha";
    public static final String NAME_LAST_BG_ALPHA = "last_bg_alpha";
    public static final FloatPropertyCompat<FocusedItemDecorator> BG_ALPHA =
            new FloatPropertyCompat<FocusedItemDecorator>(NAME_BG_ALPHA) {
                @Override
                public float getValue(FocusedItemDecorator object) {
                    return getBgAlpha(object);
                }

                @Override
                public void setValue(FocusedItemDecorator object, float value) {
                    setBgAlpha(object, value);
                }
            };
    public static final FloatPropertyCompat<FocusedItemDecorator> LAST_BG_ALPHA =
            new FloatPropertyCompat<FocusedItemDecorator>(NAME_LAST_BG_ALPHA) {
                @Override
                public float getValue(FocusedItemDecorator object) {
                    return getLastBgAlpha(object);
                }

                @Override
                public void setValue(FocusedItemDecorator object, float value) {
                    setLastBgAlpha(object, value);
                }
            };
    /**
     * Alpha properties are scaled by this value, so an alpha of 1.0 gives paint alpha 51 of 255,
     * about 20% opacity.
     */
    private static final float MAX_ALPHA = 51.0f;

    private FocusIndicatorHelper mHelper;
    private Paint mPlaceholderPaint;
    private Paint mLastPlaceholderPaint;

    /**
     * -1 means no position; nothing is drawn while the current position is -1.
     */
    private int mDraggedCurrentPosition = -1;
    private int mDraggedLastPosition = -1;

    private float mBgHeight = 0;
    private float mBgPadding = 0;
    private int mBgRadius = 0;

    /**
     * Driven through BG_ALPHA and LAST_BG_ALPHA; both start at 0, so outlines stay invisible until
     * animated up.
     */
    private float mBgAlhpa = 0;
    private float mLastBgAlhpa = 0;

    /**
     * This constructor creates no paints, so drawHolderBackground returns early and no outline is
     * ever drawn.
     */
    public FocusedItemDecorator(View parent) {
        mHelper = new FocusIndicatorHelper.SimpleFocusIndicatorHelper(parent);
    }

    public FocusedItemDecorator(View parent, Context context) {
        mHelper = new FocusIndicatorHelper.SimpleFocusIndicatorHelper(parent);
        // A null context leaves both paints null, with the same result as the one-argument
        // constructor.
        if (context == null) {
            return;
        }
        // One dp in pixels, for example 3 px at density 3.0.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, context.getResources().getDisplayMetrics());
        mPlaceholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlaceholderPaint.setColor(context.getColor(R.color.color_white));
        mPlaceholderPaint.setStyle(Paint.Style.STROKE);
        mPlaceholderPaint.setStrokeWidth(strokeWidth);
        mLastPlaceholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLastPlaceholderPaint.setColor(context.getColor(R.color.color_white));
        mLastPlaceholderPaint.setStyle(Paint.Style.STROKE);
        mLastPlaceholderPaint.setStrokeWidth(strokeWidth);
    }

    public static float getBgAlpha(FocusedItemDecorator object) {
        return object.mBgAlhpa;
    }

    public static float getLastBgAlpha(FocusedItemDecorator object) {
        return object.mLastBgAlhpa;
    }

    public static void setBgAlpha(FocusedItemDecorator object, float value) {
        object.mBgAlhpa = value;
    }

    public static void setLastBgAlpha(FocusedItemDecorator object, float value) {
        object.mLastBgAlhpa = value;
    }

    private void drawBackground(Canvas c, RecyclerView parent, int position, int lastPosition) {
        drawHolderBackground(c, parent, position, mPlaceholderPaint, mBgAlhpa);
        // The last-position outline is drawn second, so it lands on top where the two overlap; a
        // last position of -1 is skipped.
        drawHolderBackground(c, parent, lastPosition, mLastPlaceholderPaint, mLastBgAlhpa);
    }

    private void drawHolderBackground(Canvas c, RecyclerView parent, int position, Paint paint,
                                      float alpha) {
        if (parent == null || position == -1 || paint == null) {
            return;
        }
        // A position with no laid-out holder, such as one scrolled off screen, draws nothing.
        RecyclerView.ViewHolder foldHolder = parent.findViewHolderForAdapterPosition(position);
        if (foldHolder == null) {
            return;
        }
        View itemView = foldHolder.itemView;
        // Alpha 0.5 gives (int) 25.5 = 25. Values above 1 or below 0 are not clamped before the
        // cast.
        paint.setAlpha((int) (alpha * MAX_ALPHA));
        OplusCanvas oc = new OplusCanvas(c);
        // The outline spans the item width minus mBgPadding on each side and extends mBgHeight
        // down from the padded top, independent of the item's own height.
        int top = itemView.getTop() + itemView.getPaddingTop();
        RectF bounds = new RectF(itemView.getLeft() + mBgPadding, top,
                itemView.getRight() - mBgPadding, top + mBgHeight);
        // Both corner radii use mBgRadius, and the outline uses the paint's one-dp stroke.
        oc.drawSmoothRoundRect(bounds, mBgRadius, mBgRadius, paint, 1.1f);
    }

    /**
     * Alphas are left as they are, so a later updateDraggedPosition shows the outline at the last
     * animated alpha.
     */
    public void clear() {
        mDraggedCurrentPosition = -1;
        mDraggedLastPosition = -1;
    }

    public View.OnFocusChangeListener getFocusListener() {
        return mHelper;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the current position gates drawing; a last position alone never produces an
        // outline.
        if (mDraggedCurrentPosition == -1) {
            return;
        }
        drawBackground(c, parent, mDraggedCurrentPosition, mDraggedLastPosition);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    public void setBgHeight(float height) {
        mBgHeight = height;
    }

    public void setBgPadding(float padding) {
        mBgPadding = padding;
    }

    public void setBgRadius(int radius) {
        mBgRadius = radius;
    }

    public void updateDraggedPosition(int position) {
        // Takes an adapter position, which drawHolderBackground resolves to a view holder on each
        // draw.
        mDraggedCurrentPosition = position;
    }

    public void updateLastPosition(int position) {
        mDraggedLastPosition = position;
    }
}
