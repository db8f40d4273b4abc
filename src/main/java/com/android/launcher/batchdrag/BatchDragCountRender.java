/*
 * Draws the count badge on a batch-dragged icon: a background drawable tinted with the selection
 * or theme color, with the number centred on it. The background drawable is static and shared by
 * all instances; the first constructor loads it, clear releases it, and draw re-tints it on each
 * call. The badge sits at the top end corner of the icon, mirrored for RTL, and its scale and
 * alpha come from DrawParams.
 */
package com.android.launcher.batchdrag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.basecommon.log.LogUtils;

/**
 * 批量拖拽图标上显示的数字
 */
public class BatchDragCountRender {

    private static final String TAG = "BatchDragCountRender";
    private static final float SIZE_PERCENTAGE = 0.25f;
    /**
     * Shared by all instances: loaded when null in the constructor, nulled by clear, and replaced
     * by the tinted result on each draw.
     */
    private static Drawable sBackgroundDrawable;
    /**
     * Counts up to this value fit a square background; larger ones widen it.
     */
    private static int sNine = 9;
    /**
     * Read once at construction from the resources' layout direction.
     */
    private boolean mIsRTL = false;
    private Rect mDrawRect = new Rect();
    private TextPaint mTextPaint;
    private int mEndOffset;
    private int mTopOffset;
    private int mRectHeight;
    private int mTextPadding;

    public BatchDragCountRender(Context context) {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(context.getResources().getDimensionPixelOffset(
                R.dimen.batch_drag_count_text_size));
        mTextPaint.setColor(context.getColor(
                R.color.launcher_drag_view_num_text_color));
        Resources resources = context.getResources();
        mIsRTL = Utilities.isRtl(resources);
        mEndOffset = resources.getDimensionPixelSize(R.dimen.batch_drag_count_bg_end_offset);
        mTopOffset = resources.getDimensionPixelSize(R.dimen.batch_drag_count_bg_top_offset);
        // updateResources measures with mTextPaint, so the text size must already be set.
        updateResources(context);

        if (sBackgroundDrawable == null) {
            sBackgroundDrawable = context.getDrawable(
                    R.drawable.icon_selected_background);
        }

    }

    public static void clear() {
        if (sBackgroundDrawable != null) {
            sBackgroundDrawable.setCallback(null);
        }
        sBackgroundDrawable = null;
    }

    private void updateResources(Context context) {
        mRectHeight = context.getResources().getDimensionPixelSize(
                R.dimen.selected_icon_height);
        // Padding is the height minus the width of one digit. With height 40 and "0" 12 wide,
        // padding is 28, and a "123" that is 36 wide gets a rect 64 wide.
        mTextPadding = (int) (mRectHeight - mTextPaint.measureText("0"));
    }

    public void draw(Canvas canvas, Context context, DrawParams dp) {
        if (dp == null) {
            LogUtils.i("Drag", TAG, "Invalid null argument(s) passed in call to draw.");
            return;
        }

        // With a null canvas the drawable still gets its bounds and alpha, but nothing is drawn.
        if (canvas != null) {
            canvas.save();
        }
        updateResources(context);

        final int num = dp.number;
        int rectWidth = 0;
        // Any count of 9 or less, negatives included, gets a square rect.
        if (num <= sNine) {
            //背景是个正方形
            rectWidth = mRectHeight;
        } else {
            rectWidth = (int) (mTextPadding + mTextPaint.measureText(Integer.toString(num)));
        }
        int startX = 0;
        // In RTL the rect starts mEndOffset from the left; otherwise its right edge sits
        // mEndOffset inside the icon width. For width 100, rectWidth 40 and offset 6, startX is
        // 54.
        if (mIsRTL) {
            startX = mEndOffset;
        } else {
            startX = dp.iconBounds.width() - rectWidth - mEndOffset;
        }
        int startY = mTopOffset;
        int endY = mRectHeight + startY;

        //这里rect就是背景拖拽选中背景，或者数字标志的图标
        mDrawRect.set(startX, startY, startX + rectWidth, endY);
        // Tinting runs on every draw so colour changes take effect; the result is stored back in
        // the shared field.
        sBackgroundDrawable = tintDrawableWithThemeColor(
                sBackgroundDrawable, context);

        if (sBackgroundDrawable != null) {
            sBackgroundDrawable.setBounds(mDrawRect);
            sBackgroundDrawable.setAlpha(dp.alpha);
        }

        if (canvas != null) {
            // Scaling about the rect centre makes the badge grow or shrink in place.
            canvas.scale(dp.scale, dp.scale, mDrawRect.centerX(), mDrawRect.centerY());
            if (sBackgroundDrawable != null) {
                sBackgroundDrawable.draw(canvas);
            }

            final Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // Shifting by half of top plus bottom puts the glyph box midpoint on the rect centre.
            // With centre 20, top -30 and bottom 8, the result is 20 + 15 - 4 = 31.
            float yPos = mDrawRect.centerY()
                    - fontMetrics.top / 2 - fontMetrics.bottom / 2;

            mTextPaint.setAlpha(dp.alpha);
            canvas.drawText(Integer.toString(dp.number), mDrawRect.centerX(), yPos, mTextPaint);
            canvas.restore();
        }
    }

    private static Drawable tintDrawableWithThemeColor(Drawable srcDrawable,
            Context context) {
        if (srcDrawable == null) {
            LogUtils.e(TAG, "tintDrawableWithThemeColor: drawable is null");
            return null;
        }
        if (context == null) {
            LogUtils.d(TAG, "tintDrawableWithThemeColor, context == null, return");
            return null;
        }
        // Uses the selected colour of the device profile's switch renderer when it is reachable;
        // otherwise it reads the theme primary colour attribute, defaulting to 0.
        Launcher launcher = (Launcher) BaseActivity.fromContext(context);
        int color = 0;
        if (launcher != null && launcher.getDeviceProfile() != null &&
                launcher.getDeviceProfile().icon() != null) {
            color =  launcher.getDeviceProfile().icon().getMSwitchStateRenderer().getSelectedColor();
        } else {
            color = COUIContextUtil.b(context, R.attr.couiColorPrimary, 0);
        }
        // mutate keeps the tint from spreading to other drawables loaded from the same resource.
        srcDrawable.mutate().setTint(color);

        return srcDrawable;
    }

    /**
     * number is drawn, alpha applies to both background and text, scale is about the badge centre,
     * and the width of iconBounds positions the badge; lastFadeInState is not read by the
     * renderer.
     */
    public static class DrawParams {

        public float scale;

        public int alpha;

        public Rect iconBounds = new Rect();

        public boolean lastFadeInState;

        public int number = 0;



    }
}
