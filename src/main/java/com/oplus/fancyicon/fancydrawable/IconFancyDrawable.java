/*
 * Draws an icon through the FancyDrawable base class, adding a translate and scale transform, an
 * optional work-profile badge, and control over the rendering root's alpha and color filter.
 * Callers set state through setTranslate, setScale, setIsDisabled and setWorkFlag. draw then
 * applies the translate and scale to the canvas, lets the base class render, and paints the badge
 * bitmap into the bottom-right corner in the same transformed space. The dark-effect and cleanup
 * paths reach the renderer's root through mController and cast it to FancyDrawableRoot. Each
 * return path of onCleanUp resets the default theme flag in Utils.
 */
package com.oplus.fancyicon.fancydrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Trace;

import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;
import com.oplus.iconctrl.IAppsFancyDrawable;

import compat.StatusBarBitmapLogRunnable;

public class IconFancyDrawable extends FancyDrawable implements IAppsFancyDrawable {
    private static final String TAG = "IconFancyDrawable";

    // Work badge edge length before applying the icon scale
    private static final int BADGE_SIZE = 50;

    /**
     * Translate, scale and pivot are applied to the canvas in draw before the base drawing; the
     * defaults give an identity transform.
     */
    private int mTranslateX = 0;
    private int mTranslateY = 0;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    private float mPivotX = 0.0f;
    private float mPivotY = 0.0f;

    /**
     * Starts true, so a badge drawn before any setIsDisabled call gets the gray filter;
     * mDisableAlpha scales the badge's alpha channel inside that filter.
     */
    private boolean mIsDisabled = true;
    private float mDisableAlpha = 1.0f;

    private boolean mIsWork = false;
    /**
     * Zero means no badge resource; drawWorkRes checks it together with mIsWork.
     */
    private int mWorkResId;

    private Context mContext;

    public IconFancyDrawable(Context context, BaseRendererController controller, int width, int height) {
        super(context, controller, width, height);
        mContext = context;
    }

    private void drawWorkRes(Canvas canvas) {
        if (!mIsWork || mWorkResId == 0) {
            // do not draw work icon if it's not work profile or work icon resId is not set
            return;
        }
        LogUtil.d(TAG, "drawWorkRes() resId= " + mWorkResId + " mIsDisabled= " + mIsDisabled);
        // Looks up the badge drawable from the resource id and context; a null result skips the
        // badge.
        Drawable workDrawable = StatusBarBitmapLogRunnable.b(mWorkResId, mContext);

        if (workDrawable == null) {
            return;
        }

        canvas.save();
        // The badge edge is BADGE_SIZE times the icon scale. The corner offset is minus a quarter
        // of the width the scale removes, truncated toward zero twice. With scale 0.5 and icon
        // width 100, size is 25, (1.0 - 0.5) * 100 / 2 = 25 gives -25, and halving gives -12, so
        // the badge sits 12 pixels further in from the right and bottom edges than flush. A scale
        // above 1 makes the offset positive, which moves the badge outward.
        float scale = getIconScale();
        float iconW = getIconWidth();
        float size = BADGE_SIZE * scale;
        int offset = -(int) ((1.0 - scale) * iconW / 2.0);
        offset /= 2;
        LogUtil.d(TAG, "drawWorkRes() scale= " + scale + " iconWidth= " + iconW
                + " size= " + size + " offset= " + offset);
        int w = (int) size;
        // The size is truncated to int; a scale small enough to make it zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(w,w, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The drawable fills the whole offscreen bitmap, and the disabled filter is set on the
        // drawable itself before it draws.
        workDrawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
        if (mIsDisabled) {
            ColorFilter colorFilter = getDisabledColorFilter(mDisableAlpha);
            workDrawable.setColorFilter(colorFilter);
        }
        workDrawable.draw(bitmapCanvas);
        // Filtering and dithering smooth the bitmap when the canvas scale set in draw stretches
        // it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Rect bounds = getBounds();
        // Placement uses getBounds in the canvas space that draw has already translated and
        // scaled.
        canvas.drawBitmap(bitmap, bounds.right - bitmap.getWidth() + offset, bounds.bottom - bitmap.getHeight() + offset, paint);
    }

    /**
     * colorize maps each RGB channel c to 0.5 * c + 127 and multiplies alpha by disabledAlpha
     * (slot 18). preConcat makes that step run before the zero-saturation matrix turns the result
     * gray. For example, black becomes 127 and white 254.5 before desaturation, so the badge ends
     * up in a light gray range.
     */
    private ColorFilter getDisabledColorFilter(float disabledAlpha) {
        ColorMatrix colorize = new ColorMatrix();
        ColorMatrix mColorFilterMatrix = new ColorMatrix();
        mColorFilterMatrix.setSaturation(0.0f);
        float[] array = colorize.getArray();
        array[0] = 0.5f;
        array[6] = 0.5f;
        array[12] = 0.5f;
        array[4] = 127;
        array[9] = 127;
        array[14] = 127;
        array[18] = disabledAlpha;
        mColorFilterMatrix.preConcat(colorize);
        return new ColorMatrixColorFilter(mColorFilterMatrix);
    }

    /**
     * Undoes setDarkEffect by giving the root full alpha 255 and no color filter, then asks it to
     * render again; without a controller or root it does nothing.
     */
    @Override
    public void clearDarkEffect() {
        FancyDrawableRoot root = null;
        if (mController != null) {
            root = (FancyDrawableRoot) mController.getRoot();
        }
        if (root == null) {
            return;
        }
        root.setRootAlpha(255);
        root.setRootColorFilter(null);
        root.requestRender();
    }

    /**
     * Trace markers wrap drawing only when debug logging is on, with the drawable name in the
     * label when set; the finally keeps traceEnd paired with traceBegin even if drawing throws.
     */
    @Override
    public void draw(Canvas canvas) {
        if (LogUtil.DEBUG) {
            StringBuilder sb = new StringBuilder("IconFancyDrawable.draw");
            if (mName != null) {
                sb.append("[").append(mName).append("]");
            }
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, sb.toString());
        }

        try {
            // restoreToCount pops back to this save level, which also drops the extra save made
            // inside drawWorkRes.
            int sc = canvas.save();

            // Translate comes before scale, so the pivot is in translated coordinates, and both
            // the base drawing and the badge get the transform.
            canvas.translate(mTranslateX, mTranslateY);
            canvas.scale(mScaleX, mScaleY, mPivotX, mPivotY);
            super.draw(canvas);
            drawWorkRes(canvas);
            canvas.restoreToCount(sc);
        } finally {
            if (LogUtil.DEBUG) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }

    public float getPivotX() {
        return mPivotX;
    }

    public float getPivotY() {
        return mPivotY;
    }

    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public int getTranslateX() {
        return mTranslateX;
    }

    @Override
    public int getTranslateY() {
        return mTranslateY;
    }

    /**
     * Pauses first, then runs the base cleanUp. The helper callback receives the root only when
     * cleanUp returns true and a callback exists.
     */
    @Override
    public void onCleanUp() {
        LogUtil.d(TAG, "onCleanUp " + this);
        onPause();
        if (cleanUp() && mHelperCallback != null) {
            if (mController == null) {
                LogUtil.w(TAG, "onCleanUp mController == null");
                Utils.resetDefaultThemeFlag();
                return;
            }
            ScreenElementRoot root = mController.getRoot();
            if (root == null) {
                LogUtil.w(TAG, "onCleanUp root == null");
                Utils.resetDefaultThemeFlag();
                return;
            }
            FancyDrawableRoot fancyDrawableRoot = (FancyDrawableRoot) root;
            mHelperCallback.onCleanUp(fancyDrawableRoot);
        }
        Utils.resetDefaultThemeFlag();
    }

    /**
     * Hands the alpha and filter to the renderer's root and requests a render; a missing
     * controller or root is logged and ignored. A root that isn't a FancyDrawableRoot makes the
     * cast throw.
     */
    @Override
    public void setDarkEffect(int rootAlpha, ColorFilter rootColorFilter) {
        if (mController == null) {
            LogUtil.w(TAG, "setDarkEffect mController == null");
            return;
        }
        ScreenElementRoot root = mController.getRoot();
        if (root == null) {
            LogUtil.w(TAG, "setDarkEffect root == null");
            return;
        }
        FancyDrawableRoot fancyDrawableRoot = (FancyDrawableRoot) root;
        fancyDrawableRoot.setRootAlpha(rootAlpha);
        fancyDrawableRoot.setRootColorFilter(rootColorFilter);
        fancyDrawableRoot.requestRender();
    }

    /**
     * Only stores the state; nothing is invalidated here, so the badge filter changes on the next
     * draw.
     */
    @Override
    public void setIsDisabled(boolean isDisabled, float disabledAlpha) {
        LogUtil.d(TAG, "setIsDisabled isDisabled= " + isDisabled
                + " disabledAlpha= " + disabledAlpha);
        mIsDisabled = isDisabled;
        mDisableAlpha = disabledAlpha;
    }

    /**
     * Stores the transform and invalidates, so draw reapplies it.
     */
    @Override
    public void setScale(float scaleX, float scaleY, float pivotX, float pivotY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        mPivotX = pivotX;
        mPivotY = pivotY;
        invalidateSelf();
    }

    @Override
    public void setTranslate(int x, int y) {
        mTranslateX = x;
        mTranslateY = y;
        invalidateSelf();
    }

    /**
     * Like setIsDisabled, this does not invalidate; the badge appears or disappears on the next
     * draw.
     */
    @Override
    public void setWorkFlag(boolean isWork, int badgeResId) {
        LogUtil.d(TAG, "setWorkFlag isWork=" + isWork + " badgeResId=" + badgeResId);
        mIsWork = isWork;
        mWorkResId = badgeResId;
    }

    /**
     * Appends the transform, work badge and disabled state only when debug logging is on.
     */
    @Override
    public String toString() {
        if (!LogUtil.DEBUG) {
            return super.toString();
        }
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" | Translate: ");
        sb.append(mTranslateX);
        sb.append(",");
        sb.append(mTranslateY);
        sb.append(" | IconScale: ");
        sb.append(mScaleX);
        sb.append(",");
        sb.append(mScaleY);
        sb.append(" | Pivot: ");
        sb.append(mPivotX);
        sb.append(",");
        sb.append(mPivotY);
        sb.append(" | Work: ");
        sb.append(mIsWork);
        sb.append("(");
        sb.append(mWorkResId);
        sb.append(")");
        sb.append(" | Disabled: ");
        sb.append(mIsDisabled);
        sb.append("/");
        sb.append(mDisableAlpha);
        return sb.toString();
    }
}
