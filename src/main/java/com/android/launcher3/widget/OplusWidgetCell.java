/*
 * A widget picker cell that adds orientation-specific padding and margins, an "already added"
 * label and a press scale animation to WidgetCell. The constructor reads eight padding and eight
 * margin dimensions from styled attributes. checkOrientation runs on attach and on each
 * configuration change, and applies the landscape or portrait set only when the orientation value
 * differs from the last one seen. applyFromCellItem binds the item through the superclass and asks
 * the launcher model to look up the item's widget component and, if present, its card type. Each
 * lookup is given a runnable that sets the dimensions text to the already-added string. It then
 * installs a touch listener. onInterceptTouchEvent returns true, so touches on child views come to
 * this cell itself.
 */
package com.android.launcher3.widget;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.config.AnimationConstant;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.R;
import com.android.launcher3.model.WidgetItem;
import com.oplus.basecommon.log.LogUtils;

import java.util.function.Consumer;

public class OplusWidgetCell extends WidgetCell {
    private static final String TAG = "OplusWidgetCell";
    /**
     * Padding and margin values in pixels, one set per orientation; each is 0 when its attribute
     * is absent from the style.
     */
    private final int mScreenLandScapePaddingEnd;
    private final int mScreenLandScapePaddingStart;
    private final int mScreenLandScapePaddingTop;
    private final int mScreenLandScapePaddingBottom;
    private final int mScreenPortraitPaddingEnd;
    private final int mScreenPortraitPaddingStart;
    private final int mScreenPortraitPaddingTop;
    private final int mScreenPortraitPaddingBottom;
    private final int mScreenLandScapeMarginEnd;
    private final int mScreenLandScapeMarginStart;
    private final int mScreenLandScapeMarginTop;
    private final int mScreenLandScapeMarginBottom;
    private final int mScreenPortraitMarginEnd;
    private final int mScreenPortraitMarginStart;
    private final int mScreenPortraitMarginTop;
    private final int mScreenPortraitMarginBottom;
    /**
     * The current press animation, kept so that a new press state can cancel one that is still
     * running.
     */
    private ValueAnimator mScaleAnimator;
    /**
     * The last orientation applied. It starts at 0, which differs from Configuration's portrait
     * and landscape constants, so the first checkOrientation call always applies margins and
     * padding.
     */
    private int mOrientation;

    public OplusWidgetCell(Context context) {
        this(context, null);
    }

    public OplusWidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusWidgetCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Explicit attributes override the defStyleAttr theme style; no default style resource is
        // used.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AdaptiveScreenRotateStyle, defStyleAttr, 0);

        mScreenLandScapePaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);
        mScreenLandScapeMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);

        mScreenPortraitPaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingBottom, 0);
        mScreenPortraitMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginStart, 0);
        mScreenPortraitMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginTop, 0);
        mScreenPortraitMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginEnd, 0);
        mScreenPortraitMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginBottom, 0);
        // The TypedArray goes back to the framework pool here; every value it held has already
        // been copied into the final fields.
        a.recycle();
    }

    /**
     * Entry point for the widget screen-index callback.
     */
    public static void onWidgetScreenIndexFound(OplusWidgetCell cell) {
        cell.setAlreadyAddedLabel();
    }

    /**
     * Entry point for the card screen-index callback.
     */
    public static void onCardScreenIndexFound(OplusWidgetCell cell) {
        cell.setCardAlreadyAddedLabel();
    }

    /**
     * Entry point for the cell touch listener.
     */
    public static boolean dispatchCellTouch(OplusWidgetCell cell, View view, MotionEvent ev) {
        return cell.onCellTouch(view, ev);
    }

    /**
     * set press-animation
     */
    private void animateOnTouchStateChanged(View view, boolean pressed) {
        // Cancelling first stops a half-finished scale from running alongside the new one on the
        // same view.
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mScaleAnimator.cancel();
        }
        // A new animator is built for each event because the target view and the direction
        // (pressed or released) can change between events.
        mScaleAnimator = AnimationConstant.createPressChangedScaleAnimation(view, pressed);
        mScaleAnimator.start();
    }

    private void checkOrientation(int orientation) {
        // Only a changed value triggers a relayout, so configuration changes that keep the
        // orientation do not reapply margins and padding.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(ScreenUtils.isLandscape(orientation));
        }
    }

    private void findFirstScreenIndexForCard(int cardType, Context context,
                                             final Runnable runnable) {
        // Without a context the lookup is skipped and the runnable never runs, so the label stays
        // unchanged.
        if (context == null) {
            return;
        }
        // The cast requires the context to resolve to a Launcher; any other BaseActivity throws
        // ClassCastException.
        final Launcher launcher = (Launcher) BaseActivity.fromContext(context);
        // The model decides when, or whether, the runnable is invoked.
        launcher.getModel().findScreenIndexForCard(cardType, runnable);
    }

    private void findFirstScreenIndexForWidget(ComponentName componentName, Context context,
                                               final Runnable runnable) {
        // A null component also skips the lookup, so a card-only item never gets its label from
        // this path.
        if (componentName == null || context == null) {
            return;
        }
        final Launcher launcher = (Launcher) BaseActivity.fromContext(context);
        launcher.getModel().findScreenIndexForWidget(componentName, runnable);
    }

    /**
     * Text and content description are set to the same string so that screen readers announce the
     * added state.
     */
    private void setAlreadyAddedLabel() {
        mWidgetDims.setText(getContext().getString(R.string.already_added));
        mWidgetDims.setContentDescription(getContext().getString(R.string.already_added));
    }

    private void setCardAlreadyAddedLabel() {
        mWidgetDims.setText(getContext().getString(R.string.already_added));
        mWidgetDims.setContentDescription(getContext().getString(R.string.already_added));
    }

    /**
     * Scales the live preview container when a host-view preview exists, and the static preview
     * image otherwise. Down starts the pressed scale and up or cancel reverses it; move and other
     * actions are ignored. Returning false leaves the event unconsumed.
     */
    private boolean onCellTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAppWidgetHostViewPreview != null) {
                    animateOnTouchStateChanged(mAppWidgetHostViewPreviewContainer, true);
                } else {
                    animateOnTouchStateChanged(mWidgetImage, true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mAppWidgetHostViewPreview != null) {
                    animateOnTouchStateChanged(mAppWidgetHostViewPreviewContainer, false);
                } else {
                    animateOnTouchStateChanged(mWidgetImage, false);
                }
                break;
        }
        return false;
    }

    private void updateMarginByOrientation(boolean landScape) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Margins can only be set when the parent supplied MarginLayoutParams; otherwise a warning
        // is logged and the margins are left as they were.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (landScape) {
                mlp.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                mlp.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            // Setting the params again requests a layout, so the changed margins take effect.
            setLayoutParams(mlp);
        } else {
            LogUtils.w("Widget", TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    private void updatePaddingByOrientation(boolean landScape) {
        // Relative padding follows the layout direction, so start and end swap sides in
        // right-to-left locales.
        if (landScape) {
            setPaddingRelative(mScreenLandScapePaddingStart, mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd, mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart, mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd, mScreenPortraitPaddingBottom);
        }
    }

    @Override
    public void applyFromCellItem(WidgetItem item, float cellContentsSize,
                                  Consumer<Bitmap> changeIcon, Bitmap bitmap) {
        // The superclass binds first, so the lookups below can then overwrite the dimensions text
        // with the added label.
        super.applyFromCellItem(item, cellContentsSize, changeIcon, bitmap);
        findFirstScreenIndexForWidget(item.componentName, mContext,
                () -> onWidgetScreenIndexFound(this));
        // Only items that carry card configuration get the extra card lookup.
        if (item.cardConfigInfo != null) {
            findFirstScreenIndexForCard(item.cardConfigInfo.getType(), mContext,
                    () -> onCardScreenIndexFound(this));
        }
        // Every bind installs a new listener, replacing the previous one.
        setOnTouchListener(new CellTouchListener(this, 0));
    }

    public TextView getWidgetDims() {
        return mWidgetDims;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the orientation current at attach time, which covers any rotation that happened
        // while the view was detached.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig.orientation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps children such as the preview from handling touches, so
        // this cell's own touch listener gets them.
        return true;
    }

    /**
     * Public, so callers can force either layout set, and it does not update mOrientation.
     */
    public void onOrientationChanged(boolean landScape) {
        updatePaddingByOrientation(landScape);
        updateMarginByOrientation(landScape);
    }

    @Override
    public void setContainerWidth() {
        // The cell size comes from a fixed dimension resource rather than from the container.
        this.mCellSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_widget_item_width);
        // The preview is a square at 80% of the cell; for example, a 200 px cell gives a 160 px
        // preview width and height.
        mPresetPreviewSize = (int) (0.8f * (float) mCellSize);
        mTargetPreviewWidth = mPresetPreviewSize;
        mTargetPreviewHeight = mPresetPreviewSize;
    }
}
