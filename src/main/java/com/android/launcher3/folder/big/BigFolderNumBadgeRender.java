/*
 * Draws the notification dot and the numeric count badge for big folder items onto a caller's
 * canvas. Every public draw call first runs dealDotSizePercent, so the dot size, text size and
 * badge diameter are recomputed from the resource sizes on each call, either scaled by the folder
 * preview percentage or left at full size. For a count, the badge width is measured from the text,
 * the background is centred on the origin, the canvas is moved to an offset that keeps the badge
 * from being clipped by the visible icon bounds, and then the background and centred text are
 * drawn.
 */
package com.android.launcher3.folder.big;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.Log;

import com.android.common.util.CacheUtils;
import com.android.common.util.IconUtils;
import com.android.launcher3.R;
import com.android.launcher3.icons.DotRenderer;
import com.oplus.basecommon.log.LogUtils;

import java.text.NumberFormat;

public class BigFolderNumBadgeRender {
    private static final float MIN_NUMBER_TEXT_SIZE_PERCENT = 0.75f;
    private static final String TAG = "BigFolderNumBadgeRender";
    private static final float FLOAT_1 = 1.0f;
    private static final boolean DEBUG = false;
    private static final float DOT_SCALE = 0.05555f;
    private static final float PERCENT_TO_FRACTION_DIVISOR = 100.0f;
    private int mBadgeNumBgHeight;
    private int mBadgeNumBgWidth;
    private int mBadgeNumBgWidthRes;
    private final int mBadgeNumEndOffset;
    private int mBadgeNumPadding;
    private TextPaint mBadgeNumPaint = null;
    private final int mBadgeNumOffsetRight;
    private final int mBadgeNumOffsetTop;
    private final int mBadgeNumTextColor;
    private int mBadgeNumTextSize;
    private int mBadgeNumTextSizeRes;
    private final int mBadgeNumTopOffset;
    private int mBadgeNumBgHeightRes;
    private final float mDotEndOffset;
    private final Rect mDotDrawableRect = new Rect();
    private float mDotSizePercent = 0.8f;
    private int mDotSize;
    private int mDotSizeRes;
    private NumberFormat mNumFormat;
    private final float mDotTopOffset;
    private final GradientDrawable mGradientNumBg;

    /**
     * When resources is null every size stays zero and the text colour is 0, so the badge paint
     * ends up with text size 0. initBadgeNumTextPaint must run after dealDotSizePercent because it
     * reads the scaled text size and background width.
     */
    public BigFolderNumBadgeRender(Resources resources, int extraScale, int extraScaleVisibleIcon) {
        LogUtils.d("Badge", TAG,
                "iconSizePx=" + extraScale + ", iconVisibleSizePx=" + extraScaleVisibleIcon);
        if (resources != null) {
            mBadgeNumTextSizeRes = resources.getDimensionPixelSize(R.dimen.badge_num_font_size);
            mDotSizeRes = resources.getDimensionPixelSize(R.dimen.red_dot_size);
            mBadgeNumBgWidthRes =
                    resources.getDimensionPixelSize(R.dimen.badge_num_background_diameter);
            mBadgeNumBgHeightRes =
                    resources.getDimensionPixelSize(R.dimen.badge_num_background_diameter);
            mDotSizePercent = resources.getInteger(R.integer.folder_preview_dot_size_percent)
                    / PERCENT_TO_FRACTION_DIVISOR;
            // Resource sizes are scaled once here so that the paint built below has a usable size
            // before the first draw call.
            dealDotSizePercent(false);
        }

        mBadgeNumTopOffset = 0;
        mBadgeNumEndOffset = 0;
        mBadgeNumOffsetRight = 0;
        mBadgeNumOffsetTop = 0;

        if (resources != null) {
            mBadgeNumTextColor = resources.getColor(R.color.launcher_unread_msg_num_text_color);
        } else {
            mBadgeNumTextColor = 0;
        }

        initBadgeNumTextPaint();
        mNumFormat = CacheUtils.getNumberFormat();

        // The dot is shifted outwards from the icon bounds in proportion to the icon size
        mDotTopOffset = extraScale * DOT_SCALE;
        mDotEndOffset = mDotTopOffset;

        mGradientNumBg = new GradientDrawable();

        if (resources != null) {
            mGradientNumBg.setCornerRadius(
                    resources.getDimensionPixelSize(R.dimen.badge_num_background_corner));
            mGradientNumBg.setColor(
                    resources.getColor(R.color.launcher_badge_background_color));
        }
    }

    /**
     * Returns the x coordinate of the badge centre. marginX and marginY are the space between the
     * content bounds and the visible bounds. For a right-aligned badge with iconBounds.right 100,
     * iconVisibleBounds.right 104 and badgeWidth 20, marginX is 4, which is under half the width
     * (10), so the centre moves inward to 100 - (10 - 4) = 94.
     */
    private float calculateBadgeNumOffsetX(int badgeDataCount, int badgeWidth, int badgeHeight,
                                           RectF iconBounds, RectF iconVisibleBounds, boolean leftAlign) {
        float offsetX = leftAlign ? iconBounds.left : iconBounds.right;
        float marginX = leftAlign ? iconBounds.left - iconVisibleBounds.left
                : iconVisibleBounds.right - iconBounds.right;
        float marginY = iconBounds.top - iconVisibleBounds.top;

        if (marginX < badgeWidth / 2f || marginY < badgeHeight / 2f) {
            if (mBadgeNumBgWidth / 2f - marginX > mBadgeNumBgHeight / 2f - marginY) {
                offsetX +=
                        leftAlign ? (badgeWidth / 2f) - marginX : -((badgeWidth / 2f) - marginX);
            } else {
                offsetX +=
                        leftAlign ? (badgeWidth / 2f) - marginY : -((badgeWidth / 2f) - marginY);
            }
        } else {
            // Counts of two or more digits can be wider than the base diameter, so the centre
            // moves inward by half the extra width. For badgeWidth 30 and base width 20, a
            // right-aligned badge moves 5 px left.
            if (badgeDataCount > 9) {
                offsetX += leftAlign
                        ? (badgeWidth - mBadgeNumBgWidth) / 2f
                        : -(badgeWidth - mBadgeNumBgWidth) / 2f;
            }
        }
        return offsetX;
    }

    /**
     * The y counterpart of calculateBadgeNumOffsetX, using the same clipping test. Here the local
     * offsetX holds the horizontal margin, not a position. When neither margin is short, the
     * centre stays on iconBounds.top.
     */
    private float calculateBadgeNumOffsetY(int badgeWidth, int badgeHeight, RectF iconBounds,
                                           RectF iconVisibleBounds, boolean leftAlign) {
        float offsetY = iconBounds.top;
        float offsetX = leftAlign ? iconBounds.left - iconVisibleBounds.left
                : iconVisibleBounds.right - iconBounds.right;
        float marginY = iconBounds.top - iconVisibleBounds.top;
        if (offsetX < badgeWidth / 2f || marginY < badgeHeight / 2f) {
            if (mBadgeNumBgWidth / 2f - offsetX > mBadgeNumBgHeight / 2f - marginY) {
                offsetY += mBadgeNumBgWidth / 2f - offsetX;
            } else {
                offsetY += badgeHeight / 2f - marginY;
            }
        }
        return offsetY;
    }

    /**
     * Counts above 999 are measured as "1000", so the width stops growing after four digits. If
     * the text is wider than the space inside the padding, the width becomes text width plus both
     * paddings. For example, base 20, padding 6 and text 14 give 26. Otherwise the base diameter
     * is kept.
     */
    private int calculateNumBadgeWidth(int badgeDataCount) {
        float textBounds = mBadgeNumPaint
                .measureText(badgeDataCount > 999 ? String.valueOf(1000) : String.valueOf(
                        badgeDataCount));

        return textBounds > (mBadgeNumBgWidth - (2 * mBadgeNumPadding))
                ? (int) (textBounds + (2 * mBadgeNumPadding))
                : mBadgeNumBgWidth;
    }

    /**
     * noPercent true uses the raw resource sizes. Otherwise the sizes are multiplied by
     * mDotSizePercent, which comes from an integer percentage. For example, 80 gives 0.8, which
     * turns a 20 px dot into 16 px, truncated to int.
     */
    private void dealDotSizePercent(boolean noPercent) {
        float percent = noPercent ? FLOAT_1 : mDotSizePercent;
        mDotSize = (int) (mDotSizeRes * percent);
        mBadgeNumTextSize = (int) (mBadgeNumTextSizeRes * percent);
        mBadgeNumBgWidth = (int) (mBadgeNumBgWidthRes * percent);
        mBadgeNumBgHeight = (int) (mBadgeNumBgHeightRes * percent);
    }

    private void initBadgeNumTextPaint() {
        if (mBadgeNumPaint == null) {
            mBadgeNumPaint = new TextPaint();
        }
        mBadgeNumPaint.setAntiAlias(true);
        mBadgeNumPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeNumPaint.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        mBadgeNumPaint.setTextSize(mBadgeNumTextSize);
        // Padding is set so that a single "0" exactly fills the base diameter. This makes
        // one-digit counts keep the base width in calculateNumBadgeWidth.
        mBadgeNumPadding = (int) (mBadgeNumBgWidth - mBadgeNumPaint.measureText("0")) / 2;
    }

    /**
     * Centres the background rect on the origin. For example, 26×20 becomes (-13,-10,13,10). The
     * later canvas translation then places the badge centre at the computed offset.
     */
    private void setupBadgeNumBackground(int width, int height) {
        int left = width / 2;
        int top = height / 2;
        Rect bound = new Rect(0, 0, width, height);
        bound.offset(-left, -top);
        mGradientNumBg.setBounds(bound);
    }

    /**
     * The dot is drawn relative to params.iconBounds, while bounds only limits the right edge. The
     * save here is matched by the restore inside the same canvas null check below.
     */
    public void draw(Canvas canvas, DotRenderer.DrawParams params, RectF bounds, boolean noPercent) {
        if (params == null) {
            Log.e(TAG, "Invalid null argument(s) passed in call to draw.");
            return;
        }
        dealDotSizePercent(noPercent);
        if (canvas != null) {
            canvas.save();
        }
        final float halfDotWidth = mDotSize / 2f;
        final float halfDotHeight = mDotSize / 2f;

        final Rect bounds1 = params.iconBounds;

        // Position the dot at the top corner of the icon, kept inside the given bounds
        final float x = params.leftAlign
                ? (Math.max(0, bounds1.left - mDotEndOffset))
                : Math.min(bounds.right - mDotSize,
                        bounds1.right - mDotSize + mDotEndOffset);
        final float y;
        y = Math.max(0, bounds1.top - mDotTopOffset);

        // Center the dot rect on the origin.
        mDotDrawableRect.set(0, 0, mDotSize, mDotSize);
        // The drawable is centred on the origin so the scale below grows or shrinks it around the
        // dot centre instead of its corner.
        mDotDrawableRect.offset(-mDotSize / 2, -mDotSize / 2);

        // Get the dot drawable.
        Drawable dotDrawable = CacheUtils.INSTANCE.getDotDrawable();

        // Size and draw the dot.
        if (dotDrawable != null) {
            dotDrawable.setBounds(mDotDrawableRect);
        }
        if (canvas != null) {
            // Moving to the centre of the dot's square before scaling keeps the dot's position
            // fixed when params.scale changes.
            canvas.translate(x + halfDotWidth, y + halfDotHeight);
            canvas.scale(params.scale, params.scale);
            if (dotDrawable != null) {
                dotDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    public void drawNumberForBigFolderItem(Canvas canvas, int badgeDataCount,
                                           DotRenderer.DrawParams params, RectF mAllContenBounds, RectF iconVisiableBounds,
                                           boolean isPreview) {
        // Nothing is drawn for a zero or negative count.
        if (mBadgeNumPaint == null || badgeDataCount <= 0 || params == null) {
            return;
        }
        dealDotSizePercent(isPreview);
        // The paint is rebuilt because dealDotSizePercent may have just changed the text size and
        // base width, and the padding derives from both.
        initBadgeNumTextPaint();
        if (canvas != null) {
            canvas.save();
        }
        int badgeheight = mBadgeNumBgHeight;
        int badgewidth = calculateNumBadgeWidth(badgeDataCount);
        setupBadgeNumBackground(badgewidth, badgeheight);

        boolean leftAlign = params.leftAlign;
        float numOffsetX = calculateBadgeNumOffsetX(badgeDataCount, badgewidth, badgeheight,
                mAllContenBounds, iconVisiableBounds, leftAlign);
        float numOffsetY = calculateBadgeNumOffsetY(badgewidth, badgeheight, mAllContenBounds,
                iconVisiableBounds, leftAlign);

        // mBadgeNumOffsetRight is fixed at 0, so this adds nothing for now, though the sign still
        // follows the alignment.
        numOffsetX +=
                leftAlign ? mBadgeNumOffsetRight : -mBadgeNumOffsetRight;

        if (canvas != null) {
            canvas.translate(numOffsetX, numOffsetY);
            canvas.scale(params.scale, params.scale);
        }
        drawBadgeNumBackgroundAndText(canvas, params, badgeDataCount, badgeheight);
        if (canvas != null) {
            canvas.restore();
        }
    }

    /**
     * Discards the current paint so a fresh one is built from the current sizes, and fetches the
     * number format again.
     */
    public void initTextPaint() {
        mBadgeNumPaint = null;
        initBadgeNumTextPaint();
        mNumFormat = CacheUtils.getNumberFormat();
    }

    /**
     * Drawing happens in the translated, scaled space, where the background is centred on the
     * origin.
     */
    private void drawBadgeNumBackgroundAndText(Canvas canvas,
                                               DotRenderer.DrawParams params, int badgeDataCount, int badgeheight) {
        if (canvas == null) {
            return;
        }
        int marginY = badgeheight / 2;
        float gradientOffsetX = mGradientNumBg.getBounds().exactCenterX();
        // The helper's baseline is measured from the top of a box of the given height. Subtracting
        // half the badge height converts it to origin-centred coordinates.
        float gradientOffsetY =
                IconUtils.getBaselineInVerticalCenter(mGradientNumBg.getBounds().height(),
                        mBadgeNumPaint) - marginY;
        mGradientNumBg.setAlpha((int) params.alpha);
        mGradientNumBg.draw(canvas);

        mBadgeNumPaint.setColor(mBadgeNumTextColor);
        mBadgeNumPaint.setAlpha((int) params.alpha);
        String numberString =
                (badgeDataCount > 999) ? "\u00B7\u00B7\u00B7" : String.valueOf(badgeDataCount);
        canvas.drawText(numberString,
                gradientOffsetX, gradientOffsetY, mBadgeNumPaint);
    }

}
