/*
 * Builds and animates a full-display overlay that hints at entering a three-window split. It
 * inflates a layout into a SurfaceControlViewHost, reparents the host's surface under a leash from
 * the caller, and paints a colored, blurred panel surface behind the hint card. setRectList stores
 * the icon arrangement, and prepareEnterSplitView reads it while inflating, so setRectList must
 * run first for the icons to match. Showing, hiding and scaling then drive the card's view
 * properties and the panel's crop, alpha, corner radius and blur from one animator value, through
 * one shared Transaction. mEnterLayout is non-null only while the overlay exists.
 */
package com.oplus.zoom.draganimation.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.util.Slog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.a_2;
import androidx.constraintlayout.core.motion.utils.b_2;

import com.android.wm.shell.R;
import com.android.wm.shell.common.DisplayLayout;
import com.android.wm.shell.common.StringLogHelper;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitScreenDragUtils;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.draganimation.OplusFlexibleWindowAnimationUtils;

import util.LogMessageBuilder;

import java.util.List;

/**
 * Owns at most one overlay at a time, held in mEnterLayout and mEnterThreeViewHost.
 * prepareEnterSplitView creates it and hideEnterSplit releases it; the other public entry points
 * do nothing to the views while it is absent.
 */
public class FlexibleEnterThreeSplitView {
    private static final String BLUR_PANEL_SURFACE_COLOR = "#FFFFFFFF";
    private static final String BLUR_PANEL_SURFACE_COLOR_DARK = "#FF4D4D4D";
    /**
     * Shared by the appear animation and the enlarge/shrink animation, in milliseconds.
     */
    private static final long DEFAULT_DURATION = 233;
    private static final float DRAG_BLUE_RANDIUS = 50.0f;
    private static final float DRAG_PANEL_ALPHA = 0.8f;
    private static final float ENTER_SPLIT_CORNER_RADIUS = 28.0f;
    private static final float ENTER_SPLIT_ENLARGE_CORNER_RADIUS = 34.0f;
    private static final float FOLD_SCALE_RATIO = 1.2f;
    /**
     * These int constants carry the same values, 0 to 7, that setRectList stores in mThirdIconMode
     * and that setImageViewRes switches on.
     */
    private static final int LEFT_RIGHT_BIG_RIGHT = 3;
    private static final int LEFT_RIGHT_LEFT_BOTTOM = 4;
    private static final int LEFT_RIGHT_RIGHT_BOTTOM = 7;
    /**
     * Same value as the metadata key that createBlurSurfacePanel sets on the panel surface.
     */
    private static final int METADATA_FLEXIBLE_ACTIVITY = 200;
    private static final int NAVI_BAR_HEIGHT_THRESHOLD = 30;
    private static final String NORMAL_SHADOW_COLOR = "#8C000000";
    private static final float TABLET_SCALE_RATIO = 1.15f;
    private static final String TAG = "FlexibleEnterThreeSplitView";
    private static final int THREE_HORIZONTAL = 1;
    private static final int THREE_VERTICAL = 5;
    private static final int UP_DOWN_BIG_BOTTOM = 0;
    private static final int UP_DOWN_RIGHT_BOTTOM = 6;
    private static final int UP_DOWN_TOP_RIGHT = 2;
    /**
     * Kept so cancelAllAnim can stop an appear animation that is still running when the overlay is
     * hidden.
     */
    private ValueAnimator mAppearAnim;
    /**
     * Colored panel drawn behind the card. It stays null when prepareEnterSplitView gets no leash,
     * and every surface update checks it for null and validity first.
     */
    private SurfaceControl mBlurPanelSurface;
    private int mDisplayHeight;
    private DisplayLayout mDisplayLayout;
    private int mDisplayWidth;
    private FrameLayout mEnterLayout;
    private SurfaceControlViewHost mEnterThreeViewHost;
    private FrameLayout mFramelayoutBackground;
    private FrameLayout mFramelayoutContentPost;
    private FrameLayout mFramelayoutContentPre;
    private ValueAnimator mScaleAnim;
    private int mShadowRadius = 12;
    private final PathInterpolator mCOUIMoveEaseInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    /**
     * Single transaction reused by every surface update in this class. Each helper applies it
     * before returning, so queued changes are never left pending between calls.
     */
    private SurfaceControl.Transaction mAnimationTransaction = new SurfaceControl.Transaction();
    private SurfaceControl mEnterThreeSurface = null;
    /**
     * Enlarged card scale: 1.15 on tablets and 1.2 otherwise, fixed in the constructor.
     */
    private float mScaleRatio = FOLD_SCALE_RATIO;
    /**
     * Starting scale of the card when it appears. The appear animation grows it from 0.2 to 1.
     */
    private float mMiniScaleRatio = 0.2f;
    /**
     * Set when a scale animation starts rather than when it ends, so a second request in the same
     * direction during that animation is ignored.
     */
    private boolean mIsScaleLarge = false;
    private Rect mDisplayRect = new Rect();
    private boolean mIsEnterViewShow = false;
    /**
     * Icon arrangement, 0 to 7, chosen by setRectList. It keeps its default of 0 if setRectList is
     * never called before prepare.
     */
    private int mThirdIconMode = 0;
    private boolean mIsNeedRiseViewHeight = false;
    /**
     * Upward shift in pixels applied to the overlay surface and to getCurrentRectArea. It is zero
     * unless the navigation bar is taller than the threshold.
     */
    private int mAdjustedNavHeight = 0;
    private Context mContext;
    private final WindowManager mWM;

    public FlexibleEnterThreeSplitView(Context context) {
        // The application context is kept for resources and for creating the window context. The
        // WindowManager comes from the context that was passed in.
        this.mContext = context.getApplicationContext();
        this.mWM = (WindowManager) context.getSystemService("window");
        this.mScaleRatio = getScaleRatio();
    }

    /**
     * Decides whether the overlay must be lifted above a tall navigation bar. For example, at a
     * density of 3 the 30 dp threshold is 90 px: a 126 px bar gives a shift of 126, while a 63 px
     * bar leaves the shift at 0.
     */
    private void adjustViewHeightIfNeed() {
        int navBarHeightThreshold = dpToPx(30.0f, this.mContext.getResources());
        int navBarHeight = getNavBarHeight();
        this.mAdjustedNavHeight = navBarHeight;
        boolean needRise = navBarHeight > navBarHeightThreshold;
        this.mIsNeedRiseViewHeight = needRise;
        if (!needRise) {
            this.mAdjustedNavHeight = 0;
        }
        StringLogHelper.appendAndLog(LogMessageBuilder.create("adjustViewHeightIfNeed mAdjustedNavHeight:"), this.mAdjustedNavHeight, TAG);
    }


    /**
     * Plays the card's entrance. The card grows from mMiniScaleRatio to full size while the pre
     * content fades in and the panel's crop, alpha and blur follow the same value. At a density of
     * 3 the blur peaks at 150 px, so halfway through it is 75 px.
     */
    private void appearScaleAnim() {
        float dragBlurRandius = dpToPx(50.0f, this.mContext.getResources());
        this.mAppearAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.mAppearAnim.setDuration(DEFAULT_DURATION);
        this.mAppearAnim.setInterpolator(this.mCOUIMoveEaseInterpolator);
        this.mAppearAnim.addUpdateListener(animation -> onAppearScaleUpdate(dragBlurRandius, animation));
        // The start callback resets the card to its small, transparent state before the first
        // frame. The end callback pins the panel at full crop and opacity, so the panel finishes
        // in its final state whatever the last update frame was.
        this.mAppearAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (FlexibleEnterThreeSplitView.this.mBlurPanelSurface != null && FlexibleEnterThreeSplitView.this.mBlurPanelSurface.isValid()) {
                    FlexibleEnterThreeSplitView.this.mAnimationTransaction.setCrop(FlexibleEnterThreeSplitView.this.mBlurPanelSurface, FlexibleEnterThreeSplitView.this.calculateRectArea(1.0f));
                    FlexibleEnterThreeSplitView.this.mAnimationTransaction.setAlpha(FlexibleEnterThreeSplitView.this.mBlurPanelSurface, 1.0f);
                    FlexibleEnterThreeSplitView.this.mAnimationTransaction.apply();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setVisibility(0);
                FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setAlpha(0.0f);
                FlexibleEnterThreeSplitView.this.mFramelayoutBackground.setVisibility(0);
                FlexibleEnterThreeSplitView.this.mFramelayoutBackground.setScaleX(FlexibleEnterThreeSplitView.this.mMiniScaleRatio);
                FlexibleEnterThreeSplitView.this.mFramelayoutBackground.setScaleY(FlexibleEnterThreeSplitView.this.mMiniScaleRatio);
                FlexibleEnterThreeSplitView.this.mFramelayoutBackground.setAlpha(1.0f);
            }
        });
        this.mAppearAnim.start();
    }

    /**
     * Derives the panel crop from the card's layout bounds and the given scale, so the panel
     * tracks the card as the view scales. Before prepare it returns an empty rect.
     */
    private Rect calculateRectArea(float scale) {
        Rect rect = new Rect();
        if (this.mEnterLayout == null) {
            return rect;
        }
        // getLeft/getTop/getRight/getBottom report layout bounds, which view scale transforms do
        // not change, so the scale has to be applied here separately.
        rect.set(this.mFramelayoutBackground.getLeft(), this.mFramelayoutBackground.getTop(), this.mFramelayoutBackground.getRight(), this.mFramelayoutBackground.getBottom());
        int left = (int) b_2.a((float) rect.width(), 1.0f - scale, 2.0f, (float) rect.left);
        int top = (int) b_2.a((float) rect.height(), 1.0f - scale, 2.0f, (float) rect.top);
        int right = (int) b_2.a((float) rect.width(), scale - 1.0f, 2.0f, (float) rect.right);
        int bottom = (int) b_2.a((float) rect.height(), scale - 1.0f, 2.0f, (float) rect.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Update listeners are removed before cancelling, so no further frames write to the views.
     * cancel still delivers onAnimationEnd to the listener adapters, which then run their
     * end-state code once. Only animators that are still running are cleared.
     */
    private void cancelAllAnim() {
        ValueAnimator valueAnimator = this.mAppearAnim;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mAppearAnim.removeAllUpdateListeners();
            this.mAppearAnim.cancel();
            this.mAppearAnim = null;
        }
        ValueAnimator valueAnimator2 = this.mScaleAnim;
        if (valueAnimator2 != null && valueAnimator2.isRunning()) {
            this.mScaleAnim.removeAllUpdateListeners();
            this.mScaleAnim.cancel();
            this.mScaleAnim = null;
        }
    }

    /**
     * Reparents the host's surface under the given leash, at layer 1, and lifts it by the
     * navigation-bar shift when needed. It then creates the panel surface at display size and
     * queues all of this in one transaction. With a null leash nothing is done, and the panel
     * stays null.
     */
    private void createBlurSurfacePanel(SurfaceControl enterRootLeash) {
        Rect rect = new Rect(0, 0, this.mDisplayWidth, this.mDisplayHeight);
        SurfaceSession surfaceSession = new SurfaceSession();
        if (enterRootLeash != null) {
            this.mAnimationTransaction.reparent(this.mEnterThreeSurface, enterRootLeash);
            this.mAnimationTransaction.setLayer(this.mEnterThreeSurface, 1);
            if (this.mIsNeedRiseViewHeight) {
                this.mAnimationTransaction.setPosition(this.mEnterThreeSurface, 0.0f, (float) (-this.mAdjustedNavHeight));
            }
            this.mAnimationTransaction.show(this.mEnterThreeSurface);
            this.mBlurPanelSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mEnterThreeSurface, this.mDisplayWidth, this.mDisplayHeight, surfaceSession, "enter_split_blur_Surface", "enter_split_blur_Surface_layer");
            // The fill color follows dark mode at creation time. A theme change later does not
            // repaint the panel.
            OplusFlexibleWindowAnimationUtils.drawSurface(Color.parseColor(SplitScreenDragUtils.isDarkMode(this.mContext) ? BLUR_PANEL_SURFACE_COLOR_DARK : BLUR_PANEL_SURFACE_COLOR), null, null, null, null, this.mDisplayWidth, this.mDisplayHeight, this.mAnimationTransaction, this.mBlurPanelSurface, this.mContext, 0);
            // The panel starts fully transparent, and the appear animation then raises its alpha
            // from 0 to 1.
            this.mAnimationTransaction.setAlpha(this.mBlurPanelSurface, 0.0f);
            // A negative layer sorts the panel beneath any sibling surfaces at layer 0 or above
            // under the same parent.
            this.mAnimationTransaction.setLayer(this.mBlurPanelSurface, -1);
            this.mAnimationTransaction.setWindowCrop(this.mBlurPanelSurface, rect);
            this.mAnimationTransaction.setCornerRadius(this.mBlurPanelSurface, (float) dpToPx(28.0f, this.mContext.getResources()));
            this.mAnimationTransaction.setShadowRadius(this.mBlurPanelSurface, (float) dpToPx((float) this.mShadowRadius, this.mContext.getResources()));
            this.mAnimationTransaction.setMetadata(this.mBlurPanelSurface, 200, 1);
            this.mAnimationTransaction.apply();
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result. For example, 28 dp
     * at density 2.75 is 77 px.
     */
    private int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
    }

    /**
     * Uses the maximum window metrics and the insets that ignore visibility, so a navigation bar
     * that is currently hidden still counts. It returns 0 if no metrics are available.
     */
    private int getNavBarHeight() {
        WindowMetrics maximumWindowMetrics = this.mWM.getMaximumWindowMetrics();
        if (maximumWindowMetrics == null) {
            return 0;
        }
        return maximumWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).toRect().height();
    }

    private static float getScaleRatio() {
        if (SplitToggleHelper.getInstance().isTabletDevice()) {
            return TABLET_SCALE_RATIO;
        }
        return FOLD_SCALE_RATIO;
    }

    /**
     * Animations are cancelled before the host is released, so no update frame touches the
     * released views. Calling it when nothing is shown does nothing, and it resets the shown and
     * enlarged flags so a later prepare starts fresh.
     */
    private void hideEnterSplit() {
        cancelAllAnim();
        if (this.mEnterLayout != null) {
            Slog.d(TAG, LogMessageBuilder.create("hideEnterSplit() this=").append(this.mEnterLayout).toString());
            this.mEnterThreeViewHost.release();
            removeBluePanelSurface();
            this.mEnterLayout = null;
            this.mIsScaleLarge = false;
            this.mIsEnterViewShow = false;
        }
    }

    /**
     * Re-reads the display size on each call, so the overlay and rect clipping follow the current
     * display layout, for example after a rotation.
     */
    private void initDisplayRect() {
        this.mDisplayLayout = ZoomDisplayController.getInstance().getDisplayLayout();
        this.mDisplayWidth = this.mDisplayLayout.width();
        this.mDisplayHeight = this.mDisplayLayout.height();
        this.mDisplayRect = new Rect(0, 0, this.mDisplayWidth, this.mDisplayHeight);
    }

    /**
     * True when one rect is at least as wide as the other two combined and those two share a
     * bottom edge. For example, widths of 500, 500 and 1000, with the first two both ending at
     * y=1200, give true.
     */
    private boolean isUpDownMode(Rect rect1, Rect rect2, Rect rect3) {
        return (rect3.width() >= rect1.width() + rect2.width() && rect1.bottom == rect2.bottom) || (rect1.width() >= rect3.width() + rect2.width() && rect3.bottom == rect2.bottom) || (rect2.width() >= rect1.width() + rect3.width() && rect3.bottom == rect1.bottom);
    }

    /**
     * Maps the animator value from 0 to 1 onto the card's scale, the pre content's alpha, and the
     * panel's crop, alpha and blur. The panel is touched only while its surface exists and is
     * valid.
     */
    private void onAppearScaleUpdate(float dragBlurRandius, ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        float viewScale = a_2.a(1.0f, this.mMiniScaleRatio, value, this.mMiniScaleRatio);
        this.mFramelayoutBackground.setScaleX(viewScale);
        this.mFramelayoutBackground.setScaleY(viewScale);
        this.mFramelayoutContentPre.setAlpha(value);
        if (this.mBlurPanelSurface != null && this.mBlurPanelSurface.isValid()) {
            this.mAnimationTransaction.setCrop(this.mBlurPanelSurface, calculateRectArea(value));
            this.mAnimationTransaction.setAlpha(this.mBlurPanelSurface, value);
            this.mAnimationTransaction.setBackgroundBlurRadius(this.mBlurPanelSurface, (int) (value * dragBlurRandius));
            this.mAnimationTransaction.apply();
        }
    }

    /**
     * Interpolates between scale 1 and mScaleRatio. When enlarging, a value of 0.5 with a ratio of
     * 1.2 gives a card scale of 1.1. The shrink direction runs on 1 - value, so the same progress
     * walks back from 1.2 to 1 while the pre and post content swap alphas in the opposite
     * direction.
     */
    private void onScaleAnimUpdate(boolean enlarge, ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        if (enlarge) {
            this.mFramelayoutBackground.setScaleX(((this.mScaleRatio - 1.0f) * value) + 1.0f);
            this.mFramelayoutBackground.setScaleY(((this.mScaleRatio - 1.0f) * value) + 1.0f);
            this.mFramelayoutContentPre.setAlpha(1.0f - value);
            this.mFramelayoutContentPost.setAlpha(value);
            showAndCropPanelSurface(value, calculateRectArea(a_2.a(this.mScaleRatio, 1.0f, value, 1.0f)), true);
        } else {
            this.mFramelayoutBackground.setScaleX(((this.mScaleRatio - 1.0f) * (1.0f - value)) + 1.0f);
            this.mFramelayoutBackground.setScaleY(((this.mScaleRatio - 1.0f) * (1.0f - value)) + 1.0f);
            this.mFramelayoutContentPre.setAlpha(value);
            this.mFramelayoutContentPost.setAlpha(1.0f - value);
            showAndCropPanelSurface(value, calculateRectArea(a_2.a(this.mScaleRatio, 1.0f, 1.0f - value, 1.0f)), false);
        }
        this.mAnimationTransaction.apply();
    }

    /**
     * Removes the panel only if it is still valid, and clears the field so later null checks skip
     * all panel updates.
     */
    private void removeBluePanelSurface() {
        if (this.mBlurPanelSurface != null && this.mBlurPanelSurface.isValid()) {
            this.mAnimationTransaction.remove(this.mBlurPanelSurface);
            this.mBlurPanelSurface = null;
            this.mAnimationTransaction.apply();
        }
    }

    /**
     * isDrag selects the "enter" drawable over the "wait enter" one for the current
     * mThirdIconMode. A mode outside 0 to 7 leaves the view's background untouched.
     */
    private void setImageViewRes(ImageView view, boolean isDrag) {
        switch (this.mThirdIconMode) {
            case 0:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon);
                    return;
                }
            case 1:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon5);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon5);
                    return;
                }
            case 2:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon4);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon4);
                    return;
                }
            case 3:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon1);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon1);
                    return;
                }
            case 4:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon3);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon3);
                    return;
                }
            case 5:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon2);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon2);
                    return;
                }
            case 6:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon7);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon7);
                    return;
                }
            case 7:
                if (isDrag) {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_enter_three_split_icon6);
                    return;
                } else {
                    view.setBackgroundResource(R.drawable.oplus_flexiable_wait_enter_three_split_icon6);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Alpha never drops below 0.8, so a scale of 0.3 still gives 0.8. The panel's corner radius
     * moves between 28 dp and 34 dp, rising when enlarging and falling when shrinking: an enlarge
     * at 0.5 gives 31 dp. The host surface is set to 34 dp in both directions.
     */
    private void showAndCropPanelSurface(float scale, Rect rect, boolean enlarge) {
        if (this.mBlurPanelSurface != null && this.mBlurPanelSurface.isValid()) {
            this.mAnimationTransaction.setCrop(this.mBlurPanelSurface, rect);
            this.mAnimationTransaction.setAlpha(this.mBlurPanelSurface, Math.max(scale, 0.8f));
            if (enlarge) {
                this.mAnimationTransaction.setCornerRadius(this.mBlurPanelSurface, (float) dpToPx(((34.0f - 28.0f) * scale) + 28.0f, this.mContext.getResources()));
                this.mAnimationTransaction.setCornerRadius(this.mEnterThreeSurface, (float) dpToPx(34.0f, this.mContext.getResources()));
            } else {
                this.mAnimationTransaction.setCornerRadius(this.mBlurPanelSurface, (float) dpToPx(34.0f - ((34.0f - 28.0f) * scale), this.mContext.getResources()));
                this.mAnimationTransaction.setCornerRadius(this.mEnterThreeSurface, (float) dpToPx(34.0f, this.mContext.getResources()));
            }
            this.mAnimationTransaction.apply();
        }
    }

    /**
     * Does nothing before prepare or while the overlay is already shown, so repeated show requests
     * don't restart the entrance.
     */
    private void showEnterSplit() {
        if (this.mEnterLayout != null && !this.mIsEnterViewShow) {
            Slog.d(TAG, LogMessageBuilder.create("showEnterSplit() this=").append(this.mEnterLayout).toString());
            this.mIsEnterViewShow = true;
            this.mEnterLayout.setVisibility(0);
            appearScaleAnim();
        }
    }

    /**
     * Reports the card's on-screen bounds to callers. When enlarged, it grows the layout bounds
     * about their center by mScaleRatio; a card 400 px wide at 1.2 gains 40 px on each side. It
     * then applies the same upward shift as the surface. Before prepare it returns an empty rect.
     */
    public Rect getCurrentRectArea() {
        Rect rectArea = new Rect();
        if (this.mEnterLayout == null) {
            return rectArea;
        }
        rectArea.set(this.mFramelayoutBackground.getLeft(), this.mFramelayoutBackground.getTop(), this.mFramelayoutBackground.getRight(), this.mFramelayoutBackground.getBottom());
        if (this.mIsScaleLarge) {
            rectArea = new Rect((int) (((((float) rectArea.width()) * (1.0f - this.mScaleRatio)) / 2.0f) + ((float) rectArea.left)), (int) (((((float) rectArea.height()) * (1.0f - this.mScaleRatio)) / 2.0f) + ((float) rectArea.top)), (int) (((((float) rectArea.width()) * (this.mScaleRatio - 1.0f)) / 2.0f) + ((float) rectArea.right)), (int) (((((float) rectArea.height()) * (this.mScaleRatio - 1.0f)) / 2.0f) + ((float) rectArea.bottom)));
        }
        if (this.mIsNeedRiseViewHeight) {
            rectArea.offset(0, -this.mAdjustedNavHeight);
        }
        return rectArea;
    }

    /**
     * Skipped entirely while an in-app inner split is active, which leaves mEnterLayout null so
     * later show and scale calls are ignored.
     */
    public void prepareEnterSplitView(SurfaceControl enterRootLeash) {
        if (ReflectionHelper.FlexibleWindowManager_isInAppInnerSplitScreen(0)) {
            Slog.d(TAG, "prepareEnterSplitView abort for InAppInnerSplitScreen");
            return;
        }
        initDisplayRect();
        adjustViewHeightIfNeed();
        // An overlay-type window context backs both the inflation and the SurfaceControlViewHost.
        Context windowContext = this.mContext.createWindowContext(this.mContext.getDisplay(), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
        this.mEnterLayout = (FrameLayout) LayoutInflater.from(windowContext).inflate(R.layout.oplus_flexible_three_split_enter_layout, null);
        this.mFramelayoutBackground = (FrameLayout) this.mEnterLayout.findViewById(R.id.flexible_three_split_background_rect);
        this.mFramelayoutContentPre = (FrameLayout) this.mEnterLayout.findViewById(R.id.flexible_three_split_content_pre);
        this.mFramelayoutContentPost = (FrameLayout) this.mEnterLayout.findViewById(R.id.flexible_three_split_content_post);
        TextView tipsTextView = (TextView) this.mEnterLayout.findViewById(R.id.flexible_wait_enter_split_text);
        boolean isDarkMode = SplitScreenDragUtils.isDarkMode(this.mContext);
        tipsTextView.setTextColor(isDarkMode ? this.mContext.getResources().getColor(R.color.flexible_enter_split_text_color_night) : this.mContext.getResources().getColor(R.color.flexible_enter_split_text_color));
        ((TextView) this.mEnterLayout.findViewById(R.id.flexible_enter_split_text)).setTextColor(isDarkMode ? this.mContext.getResources().getColor(R.color.flexible_enter_split_text_color_night) : this.mContext.getResources().getColor(R.color.flexible_enter_split_text_color));
        // The card's own background is transparent, so the colored panel surface behind it
        // provides the fill. The spot shadow color applies only if the layout gives the card an
        // elevation.
        this.mFramelayoutBackground.setBackgroundColor(0);
        this.mFramelayoutBackground.setOutlineSpotShadowColor(Color.parseColor(NORMAL_SHADOW_COLOR));
        // Both icons use mThirdIconMode as last set by setRectList.
        setImageViewRes((ImageView) this.mEnterLayout.findViewById(R.id.flexible_wait_enter_split_icon), false);
        setImageViewRes((ImageView) this.mEnterLayout.findViewById(R.id.flexible_enter_split_icon), true);
        this.mEnterThreeViewHost = new SurfaceControlViewHost(windowContext, windowContext.getDisplay(), (IBinder) null);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 24, -3);
        layoutParams.privateFlags |= 536870976;
        // The match-parent size is replaced by the display size from initDisplayRect, keeping the
        // view in the same coordinates as the panel and its crop rects.
        layoutParams.width = this.mDisplayWidth;
        layoutParams.height = this.mDisplayHeight;
        layoutParams.setTitle("enterThreeSplitTarget");
        // The host gets a fresh Binder as its window token, because it is not tied to an existing
        // window.
        layoutParams.token = new Binder();
        this.mEnterThreeViewHost.setView(this.mEnterLayout, layoutParams);
        SurfaceControlViewHost.SurfacePackage surfacePackage = this.mEnterThreeViewHost.getSurfacePackage();
        // If the host provides no surface package, mEnterThreeSurface keeps its earlier value.
        if (surfacePackage != null) {
            this.mEnterThreeSurface = surfacePackage.getSurfaceControl();
        }
        createBlurSurfacePanel(enterRootLeash);
        Slog.d(TAG, LogMessageBuilder.create("prepareEnterSplitView enterLayout=").append(this.mEnterLayout).append(" enterThreeViewHost:").append(this.mEnterThreeViewHost).toString());
    }

    /**
     * Exceptions from showing or hiding are logged instead of being passed back to the caller.
     */
    public void setFlexibleEnterThreeSplitShowIfNeeded(boolean show) {
        try {
            if (show) {
                showEnterSplit();
            } else {
                hideEnterSplit();
            }
        } catch (Exception e) {
            Slog.e(TAG, androidx.slice.widget.BooleanLines.lineWithBoolean("setFlexibleEnterThreeSplitShowIfNeeded failed show=", show, " ").append(e.getMessage()).toString());
        }
    }

    /**
     * Expects at least three rects, in the order first split, second split, third target. Each
     * rect is clipped in place to the display, so the caller's rects are modified; a rect that
     * lies entirely off-display keeps its bounds.
     */
    public void setRectList(List<Rect> rectList) {
        initDisplayRect();
        Rect leftRect = rectList.get(0);
        Rect rightRect = rectList.get(1);
        Rect targetRect = rectList.get(2);
        leftRect.intersect(this.mDisplayRect);
        rightRect.intersect(this.mDisplayRect);
        targetRect.intersect(this.mDisplayRect);
        // Pick the icon layout from where the third rect sits relative to the other two
        if (targetRect.right == leftRect.right && targetRect.right == rightRect.right) {
            this.mThirdIconMode = 1;
        } else if (targetRect.bottom == leftRect.bottom && targetRect.bottom == rightRect.bottom) {
            this.mThirdIconMode = 5;
        } else if (isUpDownMode(leftRect, rightRect, targetRect)) {
            if ((targetRect.left > leftRect.right && targetRect.bottom < rightRect.top) || (targetRect.left > rightRect.right && targetRect.bottom < leftRect.top)) {
                this.mThirdIconMode = 2;
            } else if (SplitToggleHelper.getInstance().isTabletDevice()) {
                if ((targetRect.left <= leftRect.right || targetRect.top <= rightRect.bottom) && (targetRect.left <= rightRect.right || targetRect.top <= leftRect.bottom)) {
                    this.mThirdIconMode = 0;
                } else {
                    this.mThirdIconMode = 6;
                }
            } else {
                this.mThirdIconMode = 0;
            }
        } else if ((targetRect.right < leftRect.left && targetRect.top > rightRect.bottom) || (targetRect.right < rightRect.left && targetRect.top > leftRect.bottom)) {
            this.mThirdIconMode = 4;
        } else if (SplitToggleHelper.getInstance().isTabletDevice()) {
            if ((targetRect.left <= leftRect.right || targetRect.top <= rightRect.bottom) && (targetRect.left >= rightRect.right || targetRect.top <= leftRect.bottom)) {
                this.mThirdIconMode = 3;
            } else {
                this.mThirdIconMode = 7;
            }
        } else {
            this.mThirdIconMode = 3;
        }
        StringLogHelper.appendAndLog(new StringBuilder().append("setRectList leftRect:").append(leftRect).append(" rightRect:").append(rightRect).append(" thirdRect:").append(targetRect).append(" mThirdIconMode:"), this.mThirdIconMode, TAG);
    }

    /**
     * Starts a scale animation only when the overlay exists and the request differs from the
     * current size state. A running scale animation is not cancelled here.
     */
    public void setScaleAnimPlayIfNeed(boolean enlarge) {
        if (this.mEnterLayout != null && enlarge != this.mIsScaleLarge) {
            this.mScaleAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.mScaleAnim.setDuration(DEFAULT_DURATION);
            this.mScaleAnim.setInterpolator(this.mCOUIMoveEaseInterpolator);
            this.mScaleAnim.addUpdateListener(animation -> onScaleAnimUpdate(enlarge, animation));
            this.mScaleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // After enlarging, only the post content stays visible and the panel is pinned
                    // at the full mScaleRatio crop. After shrinking, only the pre content stays
                    // visible.
                    if (enlarge) {
                        FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setVisibility(View.GONE);
                        FlexibleEnterThreeSplitView.this.mFramelayoutContentPost.setVisibility(0);
                        FlexibleEnterThreeSplitView.this.showAndCropPanelSurface(1.0f, FlexibleEnterThreeSplitView.this.calculateRectArea((FlexibleEnterThreeSplitView.this.mScaleRatio - 1.0f) + 1.0f), true);
                        return;
                    }
                    FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setVisibility(0);
                    FlexibleEnterThreeSplitView.this.mFramelayoutContentPost.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    // Both contents stay visible during the animation so they can cross-fade. When
                    // enlarging, the alphas are reset to 1 and 0 first, and when shrinking, the
                    // update frames set them.
                    FlexibleEnterThreeSplitView.this.mIsScaleLarge = enlarge;
                    if (enlarge) {
                        FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setVisibility(0);
                        FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setAlpha(1.0f);
                        FlexibleEnterThreeSplitView.this.mFramelayoutContentPost.setVisibility(0);
                        FlexibleEnterThreeSplitView.this.mFramelayoutContentPost.setAlpha(0.0f);
                        return;
                    }
                    FlexibleEnterThreeSplitView.this.mFramelayoutContentPre.setVisibility(0);
                    FlexibleEnterThreeSplitView.this.mFramelayoutContentPost.setVisibility(0);
                }
            });
            this.mScaleAnim.start();
        }
    }
}
