package com.android.launcher3.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.android.common.util.CacheUtils;
import com.android.common.util.IconUtils;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.hotseat.animations.HotseatResizeHelper;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.util.OplusIconFallenAnimationManager;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.oplus.basecommon.log.LogUtils;

import java.text.NumberFormat;

/**
 * OplusDotRenderer, this class draws the dot or the number badge of an icon
 */
public class OplusDotRenderer {

    private static final String TAG = "OplusDotRenderer";
    /**
     * dimens of dot, number and number bg
     */
    private final int mDimensDotSize;
    private final int mDimensNumBgDiameter;
    private final int mDimensFontSize;
    /**
     * bounds of the dot drawable
     */
    private final Rect mDotDrawableRect = new Rect();
    /**
     * padding for number on background
     */
    private int mBadgeNumPadding;
    /**
     * color of badge num text
     */
    private final int mBadgeNumTextColor;
    /**
     * TextPaint for badge num text
     */
    private TextPaint mBadgeNumPaint = null;
    /**
     * Paint for badge num more than 999
     */
    private Paint mEllipPaint = null;
    /**
     * text size of badge num text
     */
    private int mBadgeNumTextSize;
    /**
     * diameter of badge num bg
     */
    private int mBadgeNumBgDiameter;
    private int mBadgeNumBgWidth;
    private int mBadgeNumBgHeight;
    private float mRadius;
    private int mEllipsize;
    /**
     * is in taskbar or not, judge this condition to decide how to draw dot
     */
    private boolean mScaleIfTaskBar = false;

    /**
     * size of dot
     */
    private int mDotSize;
    /*
     * the scale of draw number in desktop
     */
    private float mNumberDotScale = 1f;
    private boolean mDotScaleEnabled;
    private float mMinIconSize;
    /**
     * instance of dot bg Drawable
     */
    private final GradientDrawable mGradientNumBg;

    private NumberFormat mNumFormat;
    private int mNumBadgeBGOffsetByDesign;
    private static final int INT_5 = 5;
    private static final int INT_9 = 9;
    private static final float TASKBAR_SCALAR = 0.5f;
    private View drawDotView;

    /**
     * constructor of OplusDotRenderer
     *
     * @param context      context to load resources
     * @param mDotScaleEnabled
     */
    /** The older form with the icon shape and style bounds; the dot is laid out from the icon
     * config at draw time, so only the context is used. */
    public OplusDotRenderer(Context context, Path shapePath, int iconSize, int styleBoundOffset,
            float styleBoundFactor, int iconVisibleSize) {
        this(context, false);
    }

    public OplusDotRenderer(Context context, boolean mDotScaleEnabled) {
        this.mDotScaleEnabled = mDotScaleEnabled;
        this.mMinIconSize = LauncherIconConfig.getInstance().getMinIconSize();
        Resources resources = context.getResources();
        mDimensDotSize = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.red_dot_size);
        mDimensNumBgDiameter = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_diameter);
        mDimensFontSize = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_font_size);
        mEllipsize = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_ellipsize);
        // Integer division happens before the float conversion, so an odd ellipsis size loses half
        // a pixel, e.g. 7 gives a radius of 3.0.
        mRadius = mEllipsize / 2;
        mBadgeNumTextSize = mDimensFontSize;
        mDotSize = mDimensDotSize;
        // Width, height and diameter all start from one dimension, so the number background is a
        // circle until a wide number stretches its width.
        mBadgeNumBgWidth = mBadgeNumBgHeight = mBadgeNumBgDiameter = mDimensNumBgDiameter;
        mBadgeNumTextColor = context.getColor(com.android.launcher3.R.color.launcher_unread_msg_num_text_color);
        initBadgeNumTextPaint();

        mNumFormat = CacheUtils.getNumberFormat();
        mNumBadgeBGOffsetByDesign = resources.getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_offset_design);
        mGradientNumBg = new GradientDrawable();
        mGradientNumBg.setCornerRadius(
                resources.getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_corner));
        final int color = context.getColor(com.android.launcher3.R.color.launcher_badge_background_color);
        mGradientNumBg.setColor(color);
        // save badge text and background colors
        DotUtils.saveBadgeColor(context, mBadgeNumTextColor, color);
        LogUtils.i(TAG, "befo-----:getMHotseatIconSize:"
                + HotseatResizeHelper.Companion.getMHotseatIconSize());
    }

    /**
     * Returns {x, y} factors: the params scale times mNumberDotScale, then times the hover scale,
     * and while icons are falling, times the current dot scale divided by the view's own scale. A
     * null view gets only the first two factors.
     */
    private float[] getDotScale(DotRenderer.DrawParams params, View drawDotView) {
        float[] scale = {params.scale, params.scale};
        float numberDotScale = mNumberDotScale;
        scale[0] *= numberDotScale;
        scale[1] *= numberDotScale;
        if (drawDotView == null) {
            return scale;
        }

        // keep the number scale same with the hover icon
        ConvertIconParams mConvertIconParams = null;
        if (drawDotView instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) drawDotView;
            FocusHoverAnimManager hoverAnimManager = shortcutContainer.getFocusFrameAnimManager();
            if (hoverAnimManager != null && shortcutContainer.hasHoverFlag()) {
                scale[0] *= hoverAnimManager.getIsHoveringScale();
                scale[1] *= hoverAnimManager.getIsHoveringScale();
            }
        } else if (drawDotView instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexibleFolderIcon = (FlexibleFolderIcon) drawDotView;
            FocusHoverAnimManager hoverAnimManager = flexibleFolderIcon.getFocusFrameAnimManager();
            if (hoverAnimManager != null && flexibleFolderIcon.hasHoverFlag()) {
                scale[0] *= hoverAnimManager.getIsHoveringScale();
                scale[1] *= hoverAnimManager.getIsHoveringScale();
            }
        }
        if (drawDotView instanceof ShortcutContainer) {
            mConvertIconParams = ((ShortcutContainer) drawDotView).getMConvertIconParams();
        } else if (drawDotView instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) drawDotView;
            if (bubbleTextView.hasExtendedGrids()) {
                mConvertIconParams = bubbleTextView.getConvertIconParams();
            }
        }
        // Modify the dot size with the fallen scale.
        Launcher launcher = Launcher.getLauncher(drawDotView.getContext());
        if (mConvertIconParams == null || launcher == null) {
            return scale;
        }
        // Outside the fallen animation, and with a reset fallen scale of at least 1, the view's
        // own scale already applies, so no extra fallen factor is needed.
        if (!OplusIconFallenAnimationManager.getInstance(launcher)
                .isHandingIconFallenState() && mConvertIconParams.getResetFallenScaleX() >= 1f) {
            return scale;
        }

        // Dividing by the view scale cancels the scale the view already puts on the canvas, so the
        // dot ends up at getCurDotScale. For example, 0.8 / 0.5 gives 1.6 here, and 1.6 times 0.5
        // is 0.8 on screen.
        scale[0] *= mConvertIconParams.getCurDotScale() / drawDotView.getScaleX();
        scale[1] *= mConvertIconParams.getCurDotScale() / drawDotView.getScaleY();
        return scale;
    }

    /**
     * init text paint
     */
    private void initBadgeNumTextPaint() {
        if (mBadgeNumPaint == null) {
            mBadgeNumPaint = new TextPaint();
        }
        mBadgeNumPaint.setAntiAlias(true);
        mBadgeNumPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeNumPaint.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        mBadgeNumPaint.setTextSize(mBadgeNumTextSize);
        // Padding is half the space left beside one digit. For example, a 40px background and a
        // 12px "0" give a padding of 14px.
        mBadgeNumPadding = (int) (mBadgeNumBgWidth - mBadgeNumPaint.measureText("0")) / 2;

        if (mEllipPaint == null) {
            mEllipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mEllipPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the shift that keeps the dot on the corner of an icon clipped by the fallen
     * animation. X is negative because the dot moves left from the right edge, and Y is positive
     * because it moves down. The result is half of the size times (1 - clipScale), so a 100px icon
     * at clip 0.8 gives -10 on X. The result is 0 when no fallen state applies.
     */
    public float adjustDotOffestForFallen(boolean adjustX, View dotView) {
        if (!(dotView instanceof BubbleTextView)) {
            return 0;
        }
        BubbleTextView bubbleTextView = (BubbleTextView) dotView;
        if (!bubbleTextView.hasExtendedGrids()) {
            return 0;
        }

        if (!(bubbleTextView.getIcon() instanceof FastBitmapDrawable)) {
            return 0;
        }
        ConvertIconParams convertIconParams = bubbleTextView.getConvertIconParams();
        // This takes the launcher from the activity tracker rather than from the view context, so
        // a null result disables the shift.
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (convertIconParams == null || launcher == null) {
            return 0;
        }

        if (!OplusIconFallenAnimationManager.getInstance(launcher)
                .isHandingIconFallenState()
                && bubbleTextView.getConvertIconParams().getResetFallenScaleX() >= 1f) {
            return 0;
        }

        float offest;
        if (adjustX) {
            offest = -bubbleTextView.getItemIconBounds().width();
            offest *= (1 - bubbleTextView.clipScale(bubbleTextView, true));
        } else {
            offest = bubbleTextView.getItemIconBounds().height();
            offest *= (1 - bubbleTextView.clipScale(bubbleTextView, false));
        }

        return offest / 2;
    }

    /**
     * draw dot to Canvas
     *
     * @param dst    canvas to draw on
     * @param params include icon bounds, scale and alignment
     */
    public void draw(Canvas dst, DotRenderer.DrawParams params) {
        draw(dst, params, false);
    }

    /**
     * draw number to number badge
     *
     * @param canvas    canvas to draw text
     * @param number    number value for draw
     * @param params    draw params
     * @param drawDotView
     */
    /** Draws the number badge outside the up display, for no particular view. */
    public void drawNumber(final Canvas canvas, final int number, final DotRenderer.DrawParams params) {
        drawNumber(canvas, number, params, false, null);
    }

    public void drawNumber(final Canvas canvas, final int number, final DotRenderer.DrawParams params, Boolean inUpDisplay, View drawDotView) {
        if (canvas == null) {
            LogUtils.d(TAG, "drawNumber, canvas == null, return");
            return;
        }
        // draw notification bg and number
        if (mBadgeNumPaint == null || number <= 0) {
            return;
        }
        if (params == null) {
            LogUtils.i("Badge", TAG, "drawNumber, Invalid null argument(s) passed in call to draw.");
            return;
        }
        canvas.save();

        // Badges in the up display are always drawn fully opaque, whatever the params alpha is.
        float alpha = inUpDisplay ? 255.0f : params.alpha;
        mBadgeNumPaint.setTextSize(mBadgeNumTextSize);
        // if text width > badge bg width, then use text width
        float textWidth;
        // Numbers above 999 are drawn as an ellipsis, so "999" sets the widest background that is
        // ever needed.
        if (number > 999) {
            // badge num > 999 use 999 to calculate text width
            textWidth = mBadgeNumPaint.measureText(String.valueOf(999));
        } else {
            textWidth = mBadgeNumPaint.measureText(String.valueOf(number));
        }
        int tempWidth = mBadgeNumBgWidth;
        int tempHeight = mBadgeNumBgHeight;
        int diameter = mBadgeNumBgDiameter;
        // The background widens only when the text plus padding on both sides would overflow. The
        // height stays the same, so long numbers turn into a pill shape.
        if (textWidth > (tempWidth - mBadgeNumPadding * 2)) {
            tempWidth = (int) (textWidth + mBadgeNumPadding * 2);
        }

        // scale the badge down for icons smaller than the minimum icon size
        if (mDotScaleEnabled && params.iconBounds.width() < mMinIconSize) {
            // For example, a 60px icon with a minimum size of 120 gives an innerScale of 0.5, so
            // the background, the text and mDotSize are all halved. mDotSize keeps that value
            // afterwards and is also used by later dot draws.
            float innerScale = (float) params.iconBounds.width() / LauncherIconConfig.getInstance().getMinIconSize();
            tempHeight *= innerScale;
            tempWidth *= innerScale;
            mDotSize = (int) (mDimensDotSize * innerScale);
            if (mBadgeNumPaint != null) {
                //apply text size with proportion in badgeBG
                mBadgeNumPaint.setTextSize(mBadgeNumTextSize * innerScale);
            }
        }
        int iconOffsetX = tempWidth / 2;
        int iconOffsetY = tempHeight / 2;
        // The background is centered on the origin, so the translate below puts its center at the
        // badge anchor point.
        Rect targetCoords = new Rect(0, 0, tempWidth, tempHeight);
        targetCoords.offset(-iconOffsetX, -iconOffsetY);

        mGradientNumBg.setBounds(targetCoords);

        // offsetArray[0] : dotOffsetX(use to draw num and text)
        // offsetArray[1] : dotOffsetY(use to draw num and text)
        int[] offsetArray = IconUtils.calculateBadgeCenterOffset(params.iconBounds, canvas.getClipBounds(), params.leftAlign, number,
                tempWidth, diameter, mNumBadgeBGOffsetByDesign);

        // use to draw bg rect, init x and y offset
        final int dotOffsetX =
                offsetArray[0] + (params.leftAlign ? params.iconBounds.left : params.iconBounds.right);
        final int dotOffsetY = offsetArray[1] + params.iconBounds.top;

        // Translate must come before scale, so the scale grows around the badge center instead of
        // around the canvas origin.
        canvas.translate(dotOffsetX + adjustDotOffestForFallen(true, drawDotView),
                dotOffsetY + adjustDotOffestForFallen(false, drawDotView));
        final float[] scale = getDotScale(params, drawDotView);
        canvas.scale(scale[0], scale[1]);

        // calculate draw text offsetY
        final float textDotOffset = IconUtils.getBaselineInVerticalCenter(tempHeight, mBadgeNumPaint) - iconOffsetY;

        // draw num bg
        mGradientNumBg.setAlpha((int) alpha);
        mGradientNumBg.draw(canvas);

        // draw num text
        mBadgeNumPaint.setColor(mBadgeNumTextColor);
        mBadgeNumPaint.setAlpha((int) alpha);
        if (number > 999) {
            mEllipPaint.setColor(mBadgeNumTextColor);
            mEllipPaint.setAlpha((int) alpha);
            // draw three points for numbers more than 999
            if (mScaleIfTaskBar) {
                // since canvas has been scaled 0.5, we need to use 0.5F scalar
                float scalarSum = mEllipsize * TASKBAR_SCALAR;
                float radius = mRadius * TASKBAR_SCALAR;
                canvas.translate(-scalarSum * INT_5 / 2, -scalarSum / 2);
                canvas.drawCircle(radius, radius, radius, mEllipPaint);
                canvas.drawCircle(radius * INT_5, radius, radius, mEllipPaint);
                canvas.drawCircle(radius * INT_9, radius, radius, mEllipPaint);
            } else {
                // With an ellipsis size of 6, the row runs from x 0 to 30, so shifting by -15 and
                // -3 centers it.
                canvas.translate(-mEllipsize * INT_5 / 2.0f, -mEllipsize / 2.0f);
                canvas.drawCircle(mRadius, mRadius, mRadius, mEllipPaint);
                canvas.drawCircle(mRadius * INT_5, mRadius, mRadius, mEllipPaint);
                canvas.drawCircle(mRadius * INT_9, mRadius, mRadius, mEllipPaint);
            }
        } else {
            canvas.drawText(String.valueOf(number), 0, textDotOffset, mBadgeNumPaint);
        }
        canvas.restore();
    }

    /**
     * init textPaint for view
     */
    public void initTextPaint() {
        mBadgeNumPaint = null;
        initBadgeNumTextPaint();
        mNumFormat = CacheUtils.getNumberFormat();
    }

    /**
     * set the view whose dot is drawn next
     */
    /** Called by the older profile for six-row grids with bottom search; dots are placed from
     * the draw params alone now, so there is nothing to switch. */
    public void changeDotBranchSearchSupport() {
    }

    public void setDrawDotView(View view) {
        drawDotView = view;
    }

    public void setNumberDotScale(float numberDotScale) {
        this.mNumberDotScale = numberDotScale;
    }

    /**
     * A non-transient taskbar uses half-size dimensions, no design offset and no small-icon
     * scaling. Any other context goes back to the full dimensions. Only a transient taskbar turns
     * small-icon scaling on. The height always follows the width, and the paint is rebuilt so the
     * padding matches.
     */
    public void updateDotSizeInTaskBar(Context context) {
        if (context instanceof TaskbarActivityContext) {
            if (!((TaskbarActivityContext) context).isTransientTaskbar()) {
                mScaleIfTaskBar = true;
                mBadgeNumTextSize = (int) (TASKBAR_SCALAR * mDimensFontSize);
                mBadgeNumBgDiameter = mBadgeNumBgWidth = (int) (TASKBAR_SCALAR * mDimensNumBgDiameter);
                mDotSize = (int) (TASKBAR_SCALAR * mDimensDotSize);
                mGradientNumBg.setCornerRadius(
                        (float) context.getResources().getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_corner) * TASKBAR_SCALAR);
                mNumBadgeBGOffsetByDesign = 0;
                mDotScaleEnabled = false;
            } else {
                mScaleIfTaskBar = false;
                mBadgeNumTextSize = mDimensFontSize;
                mBadgeNumBgDiameter = mBadgeNumBgWidth = mDimensNumBgDiameter;
                mDotSize = mDimensDotSize;
                mGradientNumBg.setCornerRadius(
                        context.getResources().getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_corner));
                mNumBadgeBGOffsetByDesign = context.getResources()
                        .getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_offset_design);
                mDotScaleEnabled = true;
            }
            mBadgeNumBgHeight = mBadgeNumBgWidth;
            initBadgeNumTextPaint();
        } else {
            mScaleIfTaskBar = false;
            mBadgeNumTextSize = mDimensFontSize;
            mBadgeNumBgDiameter = mBadgeNumBgWidth = mDimensNumBgDiameter;
            mDotSize = mDimensDotSize;
            mGradientNumBg.setCornerRadius(
                    context.getResources().getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_corner));
            mNumBadgeBGOffsetByDesign = context.getResources()
                    .getDimensionPixelSize(com.android.launcher3.R.dimen.badge_num_background_offset_design);
            mDotScaleEnabled = false;
            mBadgeNumBgHeight = mBadgeNumBgWidth;
            initBadgeNumTextPaint();
        }
    }

    /**
     * draw dot to Canvas, support both left and right
     *
     * @param canvas canvas to draw on
     */
    public void draw(Canvas canvas, DotRenderer.DrawParams params, boolean skipScale) {
        if (params == null || canvas == null) {
            Log.e(TAG, "Invalid null argument(s) passed in call to draw.");
            return;
        }
        canvas.save();

        // Rectangle for the dot relative to the icon.
        Rect coordsRect = IconUtils.getPositionForDot(params.iconBounds, canvas.getClipBounds(),
                mDotSize / 2, mNumBadgeBGOffsetByDesign, !params.leftAlign);

        mDotDrawableRect.set(0, 0, mDotSize, mDotSize);
        // The dot drawable is shared through the cache, so its bounds are reset on every draw.
        // When it is null, nothing is drawn, but the canvas is still saved and restored.
        Drawable mDotDrawable = CacheUtils.INSTANCE.getDotDrawable();
        if (mDotDrawable != null) {
            mDotDrawable.setBounds(mDotDrawableRect);
        }
        canvas.translate(coordsRect.left + adjustDotOffestForFallen(true, drawDotView),
                coordsRect.top + adjustDotOffestForFallen(false, drawDotView));

        if (skipScale) {
            canvas.scale(params.scale, params.scale, mDotDrawableRect.exactCenterX(),
                    mDotDrawableRect.exactCenterY());
        } else {
            final float[] scale = getDotScale(params, drawDotView);
            canvas.scale(scale[0], scale[1]);
        }

        if (mDotDrawable != null) {
            mDotDrawable.draw(canvas);
        }
        canvas.restore();
        drawDotView = null;
    }
}
