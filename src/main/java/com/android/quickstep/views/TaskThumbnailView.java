/*
 * Draws one task snapshot inside a card. setThumbnail keeps the data, wraps its bitmap in a
 * clamped BitmapShader and has PreviewPositionHelper compute the matrix from snapshot pixels to
 * view pixels; that matrix is rebuilt on every resize and set as the shader's local matrix. onDraw
 * fills a rounded rect with the task's background colour and then, when there is data, the same
 * rounded rect through the shader, so the corners clip the snapshot. Dimming is one
 * LightingColorFilter shared by both paints, driven through DIM_ALPHA or setDimAlpha.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.oplus.ext.core.IExtCreator;
import com.oplus.ext.registry.ExtRegistry;

/**
 * Draws a task's snapshot inside its {@link TaskView}: scaled into the view by
 * {@link #mPreviewPositionHelper}, with rounded corners, dimmed by {@link #mDimAlpha}.
 */
public class TaskThumbnailView extends View {

    /**
     * setValue goes through setDimAlpha so the paints and a redraw follow each animation frame;
     * get reads the field directly.
     */
    public static final FloatProperty<TaskThumbnailView> DIM_ALPHA =
            new FloatProperty<TaskThumbnailView>("dimAlpha") {
                @Override
                public void setValue(TaskThumbnailView view, float dimAlpha) {
                    view.setDimAlpha(dimAlpha);
                }

                @Override
                public Float get(TaskThumbnailView view) {
                    return view.mDimAlpha;
                }
            };

    /**
     * Works out the matrix that maps a task's snapshot into the thumbnail view's bounds: the
     * snapshot is scaled to fill the view's width, its insets clipped.
     */
    public static class PreviewPositionHelper {
        /**
         * One instance is reused for every update; getMatrix hands out this same object, so
         * holders see later changes.
         */
        private final Matrix mMatrix = new Matrix();
        private final RectF mClippedInsets = new RectF();
        /**
         * Written only by the rotation-aware update; the inset-only update leaves it as it was.
         */
        private boolean mIsOrientationChanged;
        public final IPreviewPositionHelperExt mExt;

        public PreviewPositionHelper() {
            IExtCreator<IPreviewPositionHelperExt> creator = ExtRegistry.getExt(IPreviewPositionHelperExt.class);
            mExt = creator == null ? null : creator.createExtWith(this);
        }

        public Matrix getMatrix() {
            return mMatrix;
        }

        /** The snapshot's insets left out of the view, and whether its rotation differs. */
        public IPreviewPositionHelperWrapper getWrapper() {
            // Each call makes a new wrapper, but it reads the live fields and getClippedInsets
            // returns the helper's own RectF, so values seen through it change with later updates.
            return new IPreviewPositionHelperWrapper() {
                @Override
                public boolean isOrientationChange(int deltaRotation) {
                    // True when the last rotation-aware update found a turn or when the caller
                    // passes a non-zero delta.
                    return mIsOrientationChanged || deltaRotation != 0;
                }

                @Override
                public RectF getClippedInsets() {
                    return mClippedInsets;
                }
            };
        }

        /**
         * Maps the part thumbnailBounds of [data]'s snapshot into the canvas: turned by the
         * rotation between the snapshot and currentRotation, then scaled to fill the canvas width.
         */
        public void updateThumbnailMatrix(Rect thumbnailBounds, ThumbnailData data,
                int canvasWidth, int canvasHeight, com.android.launcher3.DeviceProfile dp,
                int currentRotation, boolean isRtl) {
            // Both outputs are cleared first, so the early return leaves an identity matrix and
            // empty insets; this form never fills the insets.
            mMatrix.reset();
            mClippedInsets.setEmpty();
            if (data == null || thumbnailBounds.isEmpty()) {
                mIsOrientationChanged = false;
                return;
            }
            // A negative snapshot rotation is treated as unknown and gives no turn. The double
            // modulo keeps the result in 0..3 when the difference is negative: current 0 and
            // snapshot 3 give ((0 - 3) % 4 + 4) % 4 = 1.
            int deltaRotation = data.rotation < 0 ? 0 : ((currentRotation - data.rotation) % 4 + 4) % 4;
            mIsOrientationChanged = deltaRotation != 0;
            // Odd quarter turns swap the axes, so width and height are read crosswise: bounds 1080
            // wide and 2400 tall turned once give width 2400.
            boolean swapped = deltaRotation % 2 != 0;
            float width = swapped ? thumbnailBounds.height() : thumbnailBounds.width();
            float height = swapped ? thumbnailBounds.width() : thumbnailBounds.height();
            // Moves the bounds' top-left to the origin before any rotation, so that corner of the
            // chosen part starts at 0, 0.
            mMatrix.setTranslate(-thumbnailBounds.left, -thumbnailBounds.top);
            if (mIsOrientationChanged) {
                // Positive angles turn clockwise about the origin and push the image into negative
                // coordinates; each case shifts it back by the rotated size. A quarter turn maps
                // (x, y) to (-y, x), so it shifts right by width.
                mMatrix.postRotate(deltaRotation * 90f);
                switch (deltaRotation) {
                    case 1:
                        mMatrix.postTranslate(width, 0);
                        break;
                    case 2:
                        mMatrix.postTranslate(width, height);
                        break;
                    default:
                        mMatrix.postTranslate(0, height);
                        break;
                }
            }
            // Fills the canvas width; canvasHeight is not used, so the height follows the same
            // scale. Width 1080 on a 540 canvas gives 0.5, and a width of 0 keeps scale 1 rather
            // than dividing by zero.
            float scale = width <= 0 ? 1f : canvasWidth / width;
            mMatrix.postScale(scale, scale);
        }

        /** Scales [data]'s snapshot to fill [canvasWidth]; its insets are left out. */
        public void updateThumbnailMatrix(ThumbnailData data, int canvasWidth, int canvasHeight) {
            mMatrix.reset();
            if (data == null || data.thumbnail == null) {
                return;
            }
            // Insets are multiplied by data.scale to bring them into the bitmap's pixels before
            // anything else uses them.
            float insetLeft = data.insets.left * data.scale;
            float insetTop = data.insets.top * data.scale;
            float availableWidth = data.thumbnail.getWidth() - (data.insets.left + data.insets.right) * data.scale;
            // Only the width sets the scale: a 1080-wide bitmap with data.scale 1 and insets of 40
            // on each side leaves 1000, and a 540 canvas gives 0.54, so the side insets land
            // outside the canvas.
            float scale = availableWidth <= 0 ? 1f : canvasWidth / availableWidth;
            // Kept in view pixels, after scaling, for FullscreenDrawParams to reveal step by step
            // with the fullscreen progress.
            mClippedInsets.set(insetLeft * scale, insetTop * scale,
                    data.insets.right * data.scale * scale, data.insets.bottom * data.scale * scale);
            // Translate then scale, so the inset corner lands on 0, 0 and the left and top insets
            // are cut off.
            mMatrix.setTranslate(-insetLeft, -insetTop);
            mMatrix.postScale(scale, scale);
        }
    }

    protected final BaseDraggingActivity mActivity;
    /**
     * Draws the snapshot; the filter flag smooths the scaled bitmap. setThumbnail swaps its shader
     * and updateThumbnailPaintFilter its colour filter.
     */
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDimmingPaintAfterClearing = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final PreviewPositionHelper mPreviewPositionHelper = new PreviewPositionHelper();
    /** The part of the snapshot shown, in the snapshot's pixels. */
    protected final Rect mPreviewRect = new Rect();
    protected TaskView.FullscreenDrawParams mFullscreenParams;
    private com.android.quickstep.TaskOverlayFactory.TaskOverlay<?> mOverlay;
    protected BitmapShader mBitmapShader;
    /**
     * Null whenever the data or its bitmap is null, so drawing and matrix code check only this
     * field.
     */
    public ThumbnailData mThumbnailData;
    protected Task mTask;
    public float mDimAlpha;
    /** Scales the dim alpha, e.g. to fade the dim out with a splash. */
    protected float mDimAlphaMultiplier = 1f;
    /** The colour the snapshot is dimmed towards. */
    protected int mDimColor = Color.BLACK;
    protected boolean mFitSnapshotSize;
    public boolean mKeepVisualCornerRadius;
    protected float mVisualCornerRadiusMultiplier = 1f;
    public float mVerticalClipRatioForBreakAnim;

    public TaskThumbnailView(Context context) {
        this(context, null);
    }

    public TaskThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = BaseActivity.fromContext(context);
        mBackgroundPaint.setColor(Color.WHITE);
        mDimmingPaintAfterClearing.setColor(Color.BLACK);
        mFullscreenParams = new TaskView.FullscreenDrawParams(context);
    }

    public void bind(Task task) {
        mTask = task;
        if (task != null) {
            // OR-ing in 0xff000000 sets the alpha byte to full, so a translucent task colour
            // cannot show what lies behind the card.
            mBackgroundPaint.setColor(task.colorBackground | 0xff000000);
        }
    }

    public void setThumbnail(Task task, ThumbnailData thumbnailData) {
        setThumbnail(task, thumbnailData, true, false);
    }

    /** Shows [thumbnailData] for the bound task. */
    public void setThumbnail(ThumbnailData thumbnailData) {
        setThumbnail(mTask, thumbnailData);
    }

    /**
     * The brightness (relative luminance, 0 for black to 1 for white) of the background drawn
     * behind or instead of the thumbnail, that is the task's background color.
     */
    public float getBackgroundBrightness() {
        return Color.luminance(mBackgroundPaint.getColor());
    }

    public void setThumbnail(Task task, ThumbnailData thumbnailData, boolean refreshNow) {
        setThumbnail(task, thumbnailData, refreshNow, false);
    }

    /** Shows [thumbnailData] for [task]; [refreshNow] redraws at once. */
    public void setThumbnail(Task task, ThumbnailData thumbnailData, boolean refreshNow,
            boolean shouldPrinted) {
        mTask = task;
        mThumbnailData = thumbnailData != null && thumbnailData.thumbnail != null ? thumbnailData : null;
        if (mThumbnailData != null && useBitmapShader()) {
            // A BitmapShader is tied to the bitmap it is built with, so each call makes a new one;
            // its local matrix is set by updateThumbnailMatrix below.
            mBitmapShader = new BitmapShader(mThumbnailData.thumbnail, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            mPaint.setShader(mBitmapShader);
        } else {
            mBitmapShader = null;
            mPaint.setShader(null);
        }
        // Runs before invalidate so the next frame already uses the new matrix; with refreshNow
        // false the new data shows at the next redraw from elsewhere.
        updateThumbnailMatrix();
        if (refreshNow) {
            invalidate();
        }
    }

    /** The color the thumbnail is dimmed towards. */
    public int getDimColor() {
        return mDimColor;
    }

    /** Shows the current task and thumbnail data again, e.g. after its bitmap was replaced. */
    public void refresh() {
        setThumbnail(mTask, mThumbnailData, true);
    }

    protected void updateThumbnailMatrix() {
        // Measured size is 0 before the first measure, which gives scale 0; onSizeChanged calls
        // this again once the size is known.
        mPreviewPositionHelper.updateThumbnailMatrix(mThumbnailData, getMeasuredWidth(), getMeasuredHeight());
        if (mBitmapShader != null) {
            mBitmapShader.setLocalMatrix(mPreviewPositionHelper.getMatrix());
        }
    }

    /** Whether the snapshot is drawn through a shader of its bitmap. */
    public boolean useBitmapShader() {
        // A subclass returning false makes setThumbnail drop the shader and drawOnCanvas use
        // drawBitmap.
        return true;
    }

    public Bitmap getThumbnail() {
        return mThumbnailData == null ? null : mThumbnailData.thumbnail;
    }

    /** The overlay drawn over the snapshot (actions, hints), made once by the overlay factory. */
    public com.android.quickstep.TaskOverlayFactory.TaskOverlay<?> getTaskOverlay() {
        if (mOverlay == null) {
            mOverlay = new com.android.quickstep.TaskOverlayFactory().createOverlay(this);
        }
        return mOverlay;
    }

    public TaskView getTaskView() {
        return getParent() instanceof TaskView ? (TaskView) getParent() : null;
    }

    public float getDimAlpha() {
        return mDimAlpha;
    }

    public void setDimAlpha(float dimAlpha) {
        mDimAlpha = dimAlpha;
        updateThumbnailPaintFilter();
    }

    /** The filter that darkens the snapshot by [dimAlpha]. */
    protected ColorFilter getColorFilter(float dimAlpha) {
        int mul = (int) ((1 - dimAlpha) * 255);
        // Multiplies each channel by 1 - dimAlpha with nothing added: dimAlpha 0.5 gives 127 after
        // the int cast truncates, so white draws as (127, 127, 127).
        return new LightingColorFilter(Color.argb(255, mul, mul, mul), 0);
    }

    public void updateThumbnailPaintFilter() {
        ColorFilter filter = getColorFilter(mDimAlpha);
        // Both paints share one filter so background and snapshot darken alike; the after-clearing
        // paint follows the dim through its alpha only, e.g. 0.5 gives 127.
        mPaint.setColorFilter(filter);
        mBackgroundPaint.setColorFilter(filter);
        mDimmingPaintAfterClearing.setAlpha((int) (mDimAlpha * 255));
        invalidate();
    }

    public void setFullscreenParams(TaskView.FullscreenDrawParams params) {
        mFullscreenParams = params;
        invalidate();
    }

    /** Whether the snapshot was taken in a dark theme (its dim is then lighter). */
    public boolean isNightModeTaskSnapshot() {
        return mThumbnailData != null
                && (mThumbnailData.uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the view's width, so it is rebuilt after every resize.
        updateThumbnailMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the fullscreen params, which setProgress shrinks toward 0 as the
        // card grows to full screen; no params means square corners.
        float radius = mFullscreenParams == null ? 0 : mFullscreenParams.mCurrentDrawnCornerRadius;
        drawOnCanvas(canvas, 0, 0, getMeasuredWidth(), getMeasuredHeight(), radius);
    }

    /** Draws the background and the snapshot into the given rect with [cornerRadius]. */
    public void drawOnCanvas(Canvas canvas, float x, float y, float width, float height,
            float cornerRadius) {
        // Drawn first and always, so the card shows the task's colour while no snapshot is set.
        canvas.drawRoundRect(x, y, width, height, cornerRadius, cornerRadius, mBackgroundPaint);
        if (mThumbnailData == null) {
            return;
        }
        if (mBitmapShader != null) {
            // The shader fills the rounded rect with the mapped bitmap, so the corners clip it;
            // CLAMP repeats the edge pixels where the snapshot ends before the view does.
            canvas.drawRoundRect(x, y, width, height, cornerRadius, cornerRadius, mPaint);
        } else {
            // Without a shader the bitmap is drawn with the same matrix but not clipped to the
            // corners.
            canvas.drawBitmap(mThumbnailData.thumbnail, mPreviewPositionHelper.getMatrix(), mPaint);
        }
    }
}
