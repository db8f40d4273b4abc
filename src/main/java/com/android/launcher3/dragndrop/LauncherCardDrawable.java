/*
 * Draws a live LauncherCardView as a drag image, either as the whole card scaled by its scaleToFit
 * or as just its smart view, depending on the constructor. Intrinsic sizes come from the measured
 * size times scaleToFit, minus a bottom inset when the card name is shown. They fall back to the
 * drawable bounds in smart-view mode and to DragCardInfo when the view is unmeasured.
 * setCardBoundsOffset supplies the translation used in full-card drawing. Alpha and the color
 * filter are held in mPaint.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.android.common.util.StackTraceLogger;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.LauncherCardView;
import com.oplus.basecommon.log.LogUtils;

public class LauncherCardDrawable extends LauncherBaseCardDrawable {

    private final Paint mPaint = new Paint();
    /**
     * When true, draw recomputes mCardBoundsOffset on each frame from the card's current bounds
     * instead of using it as given.
     */
    private boolean mGetCardBoundsOffsetOnDraw = false;
    /**
     * Translation applied before drawing the full card; null means no translation. The caller's
     * Point is mutated in place when mGetCardBoundsOffsetOnDraw is true.
     */
    private Point mCardBoundsOffset = null;
    /**
     * Supplies the fallback width and height when the view has not been measured.
     */
    private DragCardInfo mDragCardInfo;
    public final LauncherCardView mCardView;
    private String TAG = "LauncherCardDrawable";
    /**
     * Selects smart-view-only drawing and bounds-based intrinsic sizes.
     */
    private boolean mOnlyDrawSmartView;

    public LauncherCardDrawable(LauncherCardView cardView) {
        this.mCardView = cardView;
    }

    public LauncherCardDrawable(LauncherCardView cardView, DragCardInfo dragCardInfo) {
        this.mCardView = cardView;
        this.mDragCardInfo = dragCardInfo;
    }

    public LauncherCardDrawable(LauncherCardView cardView, Boolean isOnlyDrawSmartView) {
        this.mCardView = cardView;
        this.mOnlyDrawSmartView = isOnlyDrawSmartView;
    }

    @Override
    public void createScreenshot() {
        // Seedling cards take a separate screenshot path from other cards.
        if (LauncherCardUtil.isSeedlingCard(this.mCardView)) {
            setCardViewScreenShot(getSeedlingScreenshot(this.mCardView));
        } else {
            setCardViewScreenShot(getCardScreenshot(this.mCardView));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        LauncherCardView launcherCardView = this.mCardView;
        if (launcherCardView != null) {
            // The title is hidden while the drag image is drawn and turned back on afterwards.
            launcherCardView.setDrawTitleFlgWhenDrag(false);
            if (mOnlyDrawSmartView && mCardView.getSmartView() != null) {
                mCardView.getSmartView().draw(canvas);
            } else {
                if (mCardBoundsOffset != null) {
                    if (mGetCardBoundsOffsetOnDraw) {
                        Rect bounds = getCardBounds();
                        // The default offset is the negative padding, which is replaced by the
                        // negative bounds origin when bounds exist. For example, bounds at left 12
                        // and top 8 translate by (-12, -8), putting the card content at the canvas
                        // origin.
                        mCardBoundsOffset.x = -mCardView.getPaddingLeft();
                        mCardBoundsOffset.y = -mCardView.getPaddingTop();
                        if (bounds != null) {
                            mCardBoundsOffset.x = -bounds.left;
                            mCardBoundsOffset.y = -bounds.top;
                        }
                    }
                    canvas.translate(mCardBoundsOffset.x, mCardBoundsOffset.y);
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.i(TAG, "draw mCardBoundsOffset:" + mCardBoundsOffset
                                + ", cardBounds:" + getCardBounds()
                                + ", mGetCardBoundsOffsetOnDraw:" + mGetCardBoundsOffsetOnDraw
                                + ", view:" + mCardView);
                    }
                }
                // The scale comes after the translate, so the offset is in unscaled drawable
                // pixels while the view itself is drawn scaled.
                canvas.scale(mCardView.getScaleToFit(), mCardView.getScaleToFit());
                mCardView.draw(canvas);
            }
            this.mCardView.setDrawTitleFlgWhenDrag(true);
        }
        canvas.restore();
    }

    @Override
    public void drawCardView(Canvas canvas, Float scale, boolean isDrawFullCard) {
        // Only smart-view mode draws here. isDrawFullCard picks either the whole card shifted by
        // its negative bounds origin or just the smart view, and both use the given scale.
        canvas.save();
        LauncherCardView launcherCardView = this.mCardView;
        if (launcherCardView != null) {
            launcherCardView.setDrawTitleFlgWhenDrag(false);
            if (mOnlyDrawSmartView && mCardView.getSmartView() != null) {
                if (isDrawFullCard) {
                    // The delete icon is suppressed for the full-card image and re-enabled right
                    // after.
                    mCardView.setDrawDeleteIconWhenTransition(false);
                    canvas.translate((float) (getCardBounds().left * -1),
                            (float) (getCardBounds().top * -1));
                    canvas.scale(scale, scale);
                    mCardView.draw(canvas);
                    mCardView.setDrawDeleteIconWhenTransition(true);
                } else {
                    canvas.scale(scale, scale);
                    mCardView.getSmartView().draw(canvas);
                }
            }
            this.mCardView.setDrawTitleFlgWhenDrag(true);
            canvas.restore();
        }
    }

    @Override
    public int getAlpha() {
        return this.mPaint.getAlpha();
    }

    @Override
    public Rect getCardBounds() {
        if (this.mCardView != null) {
            return this.mCardView.getCardBounds();
        }
        return null;
    }

    public int getCardType() {
        if (this.mCardView != null) {
            return this.mCardView.getCardType();
        }
        // -1 signals that no card view is attached.
        return -1;
    }

    public float[] getClipIconRadius() {
        IAreaWidget iAreaWidget = this.mCardView;
        if (iAreaWidget != null) {
            return iAreaWidget.getRadiusArr();
        }
        return null;
    }

    @Override
    public ColorFilter getColorFilter() {
        return this.mPaint.getColorFilter();
    }

    @Override
    public int getIntrinsicHeight() {
        // Precedence: in smart-view mode a non-zero bounds height wins, then an unmeasured view
        // falls back to DragCardInfo, and otherwise the scaled measured height is used.
        int bottomInset = 0;
        View view = this.mCardView;
        int measuredHeight = 0;
        if (view != null) {
            measuredHeight = (int) (this.mCardView.getScaleToFit() * ((float) this.mCardView
                    .getMeasuredHeight()));
        }
        Rect bounds = getBounds();
        if (bounds != null && this.mOnlyDrawSmartView && bounds.height() != 0) {
            return bounds.height();
        }
        if (measuredHeight == 0 && this.mDragCardInfo != null) {
            return this.mDragCardInfo.getCardHeight();
        }
        if (this.mCardView != null) {
            Rect compactBgMarginRect = this.mCardView.getCompactBgMarginRect();
            // No-background suggest cards subtract the compact margin's bottom, and other cards
            // subtract the padding bottom; either way only when the name is shown. For example,
            // measured 400 at scale 0.5 gives 200, and a padding bottom of 30 leaves 170, since
            // the inset is not scaled.
            if (this.mCardView.isSuggestCardNoBg() && compactBgMarginRect != null) {
                if (this.mCardView.isShowCardName()) {
                    bottomInset = compactBgMarginRect.bottom;
                }
                return measuredHeight - bottomInset;
            }
            if (this.mCardView.isShowCardName()) {
                bottomInset = this.mCardView.getPaddingBottom();
            }
            return measuredHeight - bottomInset;
        }
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        int width = 0;
        View view = this.mCardView;
        if (view != null) {
            width = (int) (this.mCardView.getScaleToFit() * ((float) this.mCardView.getMeasuredWidth
                    ()));
        }
        Rect bounds = getBounds();
        // Same precedence as the height, but with no name inset subtracted from the width.
        if (bounds != null && this.mOnlyDrawSmartView) {
            boolean hasWidth = bounds.width() != 0;
            if (hasWidth) {
                return bounds.width();
            }
        }
        if (width == 0 && this.mDragCardInfo != null) {
            return this.mDragCardInfo.getCardWidth();
        }
        return width;
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        this.mPaint.setAlpha(alpha);
    }

    /**
     * With getOffsetOnDraw true, the given Point is overwritten on every draw. At debug log level
     * the call is logged along with its caller.
     */
    public void setCardBoundsOffset(Point offset, boolean getOffsetOnDraw) {
        this.mCardBoundsOffset = offset;
        this.mGetCardBoundsOffsetOnDraw = getOffsetOnDraw;
        if (LogUtils.isLoggableDebug()) {
            StackTraceLogger.logWithCaller(new StringBuilder().append("setCardBoundsOffset, offset: ").append(offset).append("getOffsetOnDraw: ").append
                    (getOffsetOnDraw).append(", caller:"), 5, this.TAG);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.mPaint.setColorFilter(colorFilter);
    }
}
