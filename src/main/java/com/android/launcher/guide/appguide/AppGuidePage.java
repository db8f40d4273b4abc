/*
 * Shows a floating guide card in its own window next to a launcher icon (the anchor), with a copy
 * of that icon, an arrow-like indicator, a picture, a summary text and a close button. The caller
 * must call setLauncher, then setAnchor and optionally setText and setImageBitmap, then show. The
 * first show inflates the layout, adds it through WindowManager and posts showAfterLayout. There
 * updateViewAttributes measures the anchor, places the card above or below it, and builds the open
 * and close animator sets. If the anchor is not attached yet or the summary's line count changed,
 * that work is deferred through mDeferredShowRunnable, and mIsVisibleDefer records that the open
 * animation is still owed. hide plays the close set, whose end removes the window and reports
 * onHided; hideGuideView removes the window at once; clicks are forwarded to optional listeners.
 */
package com.android.launcher.guide.appguide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.StatusBarManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ErrorLogAndLayoutHelper;

import com.android.common.config.ScreenInfo;
import com.android.common.config.DebugLog2;
import com.android.common.util.ExceptionLogger;
import com.android.launcher.Launcher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.RoundedRectRevealOutlineProvider;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.garberex.appcompat.cardview.COUICardView;
import com.oplus.basecommon.log.LogUtils;

/**
 * Listens to layout changes of its own guide view, so that a change of the window size can be
 * reported through onSizeChanged.
 */
class AppGuidePage implements View.OnLayoutChangeListener {
    /**
     * Durations in milliseconds: the open set runs the 40 ms indicator reveal and then the 150 ms
     * card reveal, 190 ms in all, which matches the 190 ms alpha fade that runs beside them.
     */
    private static final int ANIMATION_TIME_ALPHA = 190;
    private static final int ANIMATION_TIME_CARD = 150;
    private static final int ANIMATION_TIME_INDICATOR = 40;
    private static final int LINE_COUNT_ONE = 1;
    private static final String TAG = "AppGuidePage";
    /**
     * Multipliers on the card height: the card goes above the anchor only when the anchor's window
     * y is greater than the card height times 1.5 in portrait, or times 1.0 in landscape.
     */
    private static final float THRESHOLD_ADJUST_CARD_POSITION_IN_LANDSCAPE_SCREEN = 1.0f;
    private static final float THRESHOLD_ADJUST_CARD_POSITION_IN_PORTRAIT_SCREEN = 1.5f;
    private OplusBubbleTextView mAnchorIcon;
    private Animator mAnimClose;
    private Animator mAnimOpen;
    private ImageButton mBtnClose;
    private int mCardRadius;
    /**
     * Starts at -1 in setLauncher, so the first updateViewAttributes always sees a new line count
     * and defers once.
     */
    private int mCurrentLineCount;
    private COUICardView mCvCardView;
    private View mGuideView;
    private boolean mIsShowReady;
    /**
     * True from performShow until hide or hideGuideView; show uses it to choose between refreshing
     * the card and showing it.
     */
    private boolean mIsShowing;
    /**
     * Set when showAfterLayout had to defer; mDeferredShowRunnable starts the open animation only
     * when this is set, and then clears it.
     */
    private boolean mIsVisibleDefer;
    private ImageView mIvIndicatorBottom;
    private ImageView mIvIndicatorTop;
    private ImageView mIvPicture;
    private Launcher mLauncher;
    private WindowManager.LayoutParams mLayoutParams;
    private LinearLayout mLlIconContainer;
    private int mMultiLineMinHeight;
    private View.OnClickListener mOnClickAppIconListener;
    private View.OnClickListener mOnClickCloseBtnListener;
    private View.OnClickListener mOnClickImageCardListener;
    private View.OnClickListener mOnClickOutsideListener;
    private OnStateChangedListener mOnStateChangedListener;
    private int mOneLineMinHeight;
    private Bitmap mSampleImg;
    private OplusBubbleTextView mSelfIcon;
    private StatusBarManager mStatusBarManager;
    private TextView mTvSummary;
    private WindowManager mWindowManager;
    private String mSummaryText;
    /**
     * Registered on the anchor only when it is not yet attached; it removes itself on the first
     * layout so it fires once, then retries the placement.
     */
    private final View.OnLayoutChangeListener mAnchorOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (v != null) {
                v.removeOnLayoutChangeListener(this);
            }
            AppGuidePage.this.mDeferredShowRunnable.run();
        }
    };
    /**
     * Shared retry step: it re-runs the placement, and if a show was waiting it starts the open
     * animation. If placement defers again, the flag stays set for the next retry.
     */
    private final Runnable mDeferredShowRunnable = new Runnable() {
        @Override
        public void run() {
            AppGuidePage.this.updateViewAttributes();
            if (AppGuidePage.this.mIsVisibleDefer) {
                AppGuidePage.this.startOpenAnim();
                AppGuidePage.this.mIsVisibleDefer = false;
            }
        }
    };
    /**
     * Reveal bounds, rebuilt on every placement: the card grows from a strip the width of the
     * indicator at the edge that faces the anchor to its full size, and the indicator grows from a
     * point to its full size.
     */
    private Rect mAnimCardStartRect = new Rect();
    private Rect mAnimCardEndRect = new Rect();
    private Rect mAnimIndicatorStartRect = new Rect();
    private Rect mAnimIndicatorEndRect = new Rect();
    private Rect mAnchorIconRect = new Rect();
    /**
     * Holds the guide view's last measured width and height as right and bottom, with left and top
     * left at 0. A width or height of 0 means no size has been recorded yet.
     */
    private Rect mLastWindowSizeRect = new Rect();

    public interface OnStateChangedListener {
        void onHided();

        void onShowed();

        void onSizeChanged();
    }

    public AppGuidePage() {
    }

    private void inflateViews() {
        // Inflated with a null parent, because the view becomes the root of its own window in
        // performShow.
        this.mGuideView = LayoutInflater.from(this.mLauncher).inflate(R.layout.navigation_app_guide_layout, (ViewGroup) null);
        this.mGuideView.setLayoutDirection(0);
        // Reports size changes of this root view to onLayoutChange below.
        this.mGuideView.addOnLayoutChangeListener(this);
    }

    /**
     * Finds the child views and routes each click to the matching optional external listener. It
     * then applies any text or bitmap that was set before the views existed.
     */
    private void initViews() {
        View view = this.mGuideView;
        if (view != null) {
            this.mLlIconContainer = (LinearLayout) view.findViewById(R.id.ll_icon_host);
            this.mSelfIcon = (OplusBubbleTextView) this.mGuideView.findViewById(R.id.btv_guide_app);
            this.mBtnClose = (ImageButton) this.mGuideView.findViewById(R.id.btn_guide_close);
            this.mCvCardView = (COUICardView) this.mGuideView.findViewById(R.id.cv_guide_card);
            this.mIvPicture = (ImageView) this.mGuideView.findViewById(R.id.iv_guide_picture);
            this.mTvSummary = (TextView) this.mGuideView.findViewById(R.id.tv_guide_summary);
            this.mIvIndicatorBottom = (ImageView) this.mGuideView.findViewById(R.id.iv_guide_indicator_bottom);
            this.mIvIndicatorTop = (ImageView) this.mGuideView.findViewById(R.id.iv_guide_indicator_top);
            this.mGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppGuidePage.this.onOutsideClick(v);
                }
            });
        }
        this.mSelfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGuidePage.this.onAppIconClick(v);
            }
        });
        this.mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGuidePage.this.onCloseBtnClick(v);
            }
        });
        this.mCvCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGuidePage.this.onImageCardClick(v);
            }
        });
        // setText and setImageBitmap only store their values while the views are null, so the
        // stored values are applied here after inflation.
        if (!TextUtils.isEmpty(this.mSummaryText)) {
            this.mTvSummary.setText(this.mSummaryText);
        }
        Bitmap bitmap = this.mSampleImg;
        if (bitmap != null) {
            this.mIvPicture.setImageBitmap(bitmap);
        }
    }

    private void onOutsideClick(View v) {
        View.OnClickListener onClickListener = this.mOnClickOutsideListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    private void onAppIconClick(View v) {
        View.OnClickListener onClickListener = this.mOnClickAppIconListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    private void onCloseBtnClick(View v) {
        View.OnClickListener onClickListener = this.mOnClickCloseBtnListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    private void onImageCardClick(View v) {
        View.OnClickListener onClickListener = this.mOnClickImageCardListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    private void initWindowAttributes() {
        this.mLayoutParams = AppGuideHelper.createWindowAttributes();
    }

    /**
     * Only acts while the guide is showing. It re-runs the placement on the next animation frame,
     * so that a new anchor position or new content is measured after layout.
     */
    private void notifyDataChanged() {
        if (this.mIsShowing) {
            View view = this.mGuideView;
            if (view != null) {
                view.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        AppGuidePage.this.updateViewAttributes();
                    }
                });
            }
        }
    }

    /**
     * The anchor-wait and line-count branches of updateViewAttributes return true. In those cases
     * the open animation is left to mDeferredShowRunnable, which reads mIsVisibleDefer. The flag
     * is therefore set after the call, not before it.
     */
    private void showAfterLayout() {
        boolean willUseDefer = updateViewAttributes();
        if (!willUseDefer) {
            startOpenAnim();
        }
        this.mIsVisibleDefer = willUseDefer;
    }

    private void applyForceHideDot(boolean isForceHide) {
        this.mAnchorIcon.setForceHideDot(isForceHide);
    }

    /**
     * The open case needs no work at its end. The close case hides the view, detaches the window
     * and reports onHided, so the guide is removed only after the fade finishes.
     */
    private void onAnimationEnd(boolean hasShowed) {
        DebugLog2.logBoolean("onAnimationEnd", TAG, hasShowed);
        if (!hasShowed) {
            View view = this.mGuideView;
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            try {
                // The exception is caught, for example if the view is no longer attached to the
                // window manager.
                this.mWindowManager.removeView(this.mGuideView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OnStateChangedListener onStateChangedListener = this.mOnStateChangedListener;
            if (onStateChangedListener != null) {
                onStateChangedListener.onHided();
            }
        }
    }

    /**
     * Only the open case makes the view visible and reports onShowed, and it does so as the fade
     * starts.
     */
    private void onAnimationStart(boolean hasShowed) {
        if (hasShowed) {
            View view = this.mGuideView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            OnStateChangedListener onStateChangedListener = this.mOnStateChangedListener;
            if (onStateChangedListener != null) {
                onStateChangedListener.onShowed();
            }
        }
    }

    /**
     * addView attaches the window first. showAfterLayout is posted to the view so that it runs
     * after the window exists and has had a chance to lay out, since placement reads the sizes of
     * the card and the indicator.
     */
    private void performShow() {
        try {
            this.mWindowManager.addView(this.mGuideView, this.mLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = this.mGuideView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    AppGuidePage.this.showAfterLayout();
                }
            });
        }
        this.mIsShowing = true;
        // Passing true asks the anchor icon to hide its dot while the guide is up; hide and
        // hideGuideView pass false to show it again.
        setIconBadgeShow(true);
    }

    /**
     * The parameter is the force-hide value for the anchor's dot. It is applied by a runnable
     * posted to the anchor, so the change happens on the anchor's message queue.
     */
    private void setIconBadgeShow(final boolean isForceHide) {
        View view = this.mAnchorIcon;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    AppGuidePage.this.applyForceHideDot(isForceHide);
                }
            });
        }
    }

    /**
     * true passes 0 to StatusBarManager.disable, which requests nothing to be disabled. false
     * passes the one flag constant this class uses. The manager is looked up lazily if setLauncher
     * did not provide one, and failures are logged, not thrown.
     */
    private void setStatusBarExpandable(boolean flag) {
        Context context = this.mLauncher;
        if (context == null) {
            return;
        }
        if (this.mStatusBarManager == null) {
            this.mStatusBarManager = context.getSystemService(StatusBarManager.class);
        }
        StatusBarManager statusBarManager = this.mStatusBarManager;
        if (statusBarManager != null) {
            int flags = flag ? 0 : 65536;
            try {
                statusBarManager.disable(flags);
            } catch (Exception e) {
                ExceptionLogger.logException("setStatusBarExpandable failed: ", TAG, e);
            }
        }
    }

    /**
     * Tints the bottom indicator with a color sampled from the picture as it is drawn. The picture
     * view's tag stores the bitmap last sampled, so the same bitmap is not sampled twice. A null
     * mSampleImg is always resampled.
     */
    private void setupIndicatorTintByImage() {
        // The sampled color is cached by tagging the picture view with the bitmap it was taken from.
        boolean alreadySampled = this.mIvPicture != null && this.mSampleImg == this.mIvPicture.getTag();
        if (this.mSampleImg == null || !alreadySampled) {
            Bitmap imageBitmap = AppGuideHelper.getBitmapFromView(this.mIvPicture);
            int color = AppGuideHelper.getImageSampleColor(imageBitmap);
            // The bitmap returned by getBitmapFromView is only used for sampling, and it is
            // recycled right after the color is read.
            imageBitmap.recycle();
            Drawable indicatorBottom = this.mIvIndicatorBottom.getDrawable();
            indicatorBottom.setTint(color);
            indicatorBottom.setTintMode(PorterDuff.Mode.SRC_ATOP);
            View picture = this.mIvPicture;
            if (picture != null) {
                picture.setTag(this.mSampleImg);
            }
            LogUtils.d(TAG, "getAppGuideImageSampleColor: 0x" + Integer.toHexString(color));
        }
    }

    /**
     * A null animator means no placement has built the sets yet. The start and end callbacks are
     * then called directly, so a hide still removes the window and listeners still get onShowed or
     * onHided.
     */
    private void startAnim(Animator animator, boolean hasShowed) {
        if (animator == null) {
            onAnimationStart(hasShowed);
            onAnimationEnd(hasShowed);
            return;
        }
        animator.start();
    }

    private void startCloseAnim() {
        startAnim(this.mAnimClose, false);
    }

    private void startOpenAnim() {
        startAnim(this.mAnimOpen, true);
    }

    // Places the card and indicators next to the anchor icon and rebuilds the open and close animations.
    // Returns true when the layout has to wait for the anchor or the summary text to be laid out again.
    private boolean updateViewAttributes() {
        // Step 1: wait until the anchor is attached, since its window position and bounds are not
        // usable before that.
        View anchorView = this.mAnchorIcon;
        if (anchorView != null && !anchorView.isAttachedToWindow()) {
            this.mAnchorIcon.addOnLayoutChangeListener(this.mAnchorOnLayoutChangeListener);
            return true;
        }
        // Without a WorkspaceItemInfo tag on the anchor there is nothing to show, so a hide is
        // posted. The hide is posted, not called, because this method can run inside a show.
        WorkspaceItemInfo workspaceItemInfo = getWorkspaceItemInfo();
        if (workspaceItemInfo == null) {
            View guideView = this.mGuideView;
            if (guideView != null) {
                guideView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppGuidePage.this.hide();
                    }
                });
            }
            return false;
        }
        TextView textView = this.mTvSummary;
        if (textView != null) {
            // Step 2: the summary's line count picks its minimum height, and changing the minimum
            // height changes the card height. The placement is retried after another layout pass.
            // Example: the first pass sees 2 lines, which differs from -1, so it sets the
            // multi-line minimum and returns true; the retry sees 2 again and goes on.
            int lineCount = textView.getLineCount();
            if (lineCount != this.mCurrentLineCount) {
                this.mCurrentLineCount = lineCount;
                this.mTvSummary.setMinHeight(lineCount <= 1 ? this.mOneLineMinHeight : this.mMultiLineMinHeight);
                View guideView = this.mGuideView;
                if (guideView != null) {
                    guideView.post(this.mDeferredShowRunnable);
                }
                return true;
            }
        }
        OplusBubbleTextView oplusBubbleTextView = this.mSelfIcon;
        if (oplusBubbleTextView != null) {
            // The copy of the icon inside the guide is bound to the anchor's item, so it shows the
            // same app.
            oplusBubbleTextView.applyFromWorkspaceItem(workspaceItemInfo, false, true);
        }
        int[] iconLoc = new int[2];
        if (this.mAnchorIcon != null) {
            this.mAnchorIcon.getLocationInWindow(iconLoc);
            this.mAnchorIcon.getIconBounds(this.mAnchorIconRect);
        }
        // Orientation value 1 is taken as portrait; without a launcher the layout falls back to
        // the landscape rules.
        boolean isPortrait = this.mLauncher != null && this.mLauncher.getResources().getConfiguration().orientation == 1;
        int anchorTopPadding = 0;
        if (this.mAnchorIcon != null) {
            anchorTopPadding = this.mAnchorIcon.getPaddingTop();
        }
        int anchorStartPadding = 0;
        // Start padding is copied only in landscape, while top padding is always copied, so the
        // copied icon lines up with the anchor's icon inside its padding.
        if (!isPortrait && this.mAnchorIcon != null) {
            anchorStartPadding = this.mAnchorIcon.getPaddingStart();
        }
        View selfIconView = this.mSelfIcon;
        if (selfIconView != null) {
            selfIconView.setPaddingRelative(anchorStartPadding, anchorTopPadding, 0, 0);
        }
        int screenWidth = 0;
        int cardMargin = 0;
        int iconStartMargin = 0;
        int anchorWidth = 0;
        int anchorHeight = 0;
        int selfWidth = 0;
        int selfHeight = 0;
        if (this.mLauncher != null && this.mAnchorIcon != null && this.mCvCardView != null) {
            screenWidth = this.mLauncher.getResources().getDisplayMetrics().widthPixels;
            cardMargin = this.mLauncher.getResources().getDimensionPixelOffset(R.dimen.app_guide_card_card_margin);
            iconStartMargin = this.mLauncher.getResources().getDimensionPixelOffset(R.dimen.app_guide_card_icon_margin);
            anchorWidth = this.mAnchorIcon.getWidth();
            anchorHeight = this.mAnchorIcon.getHeight();
            selfWidth = this.mCvCardView.getWidth();
            selfHeight = this.mCvCardView.getHeight();
        }
        int anchorRealX = iconLoc[0];
        int anchorRealY = iconLoc[1];
        int indicatorWidth = this.mIvIndicatorTop.getWidth();
        int indicatorHeight = this.mIvIndicatorTop.getHeight();
        int indicatorRadius = indicatorWidth / 2;
        Rect rect = this.mAnchorIconRect;
        // Offsets of the icon's drawn bounds inside the anchor, widened by the icon margin.
        // Example: anchor height 200, icon bottom 150, margin 8 gives iconBottomMargin 150 - 200 +
        // 8 = -42, which moves the bottom indicator up toward the icon.
        int iconTopMargin = rect.top - iconStartMargin;
        int iconBottomMargin = (rect.bottom - anchorHeight) + iconStartMargin;
        int anchorCenterX = anchorRealX + (anchorWidth / 2);
        int screenCenterX = screenWidth / 2;
        // Example: in portrait with a card 400 px high, the card goes above only when the anchor's
        // y exceeds 600. Otherwise it goes below, and the bottom indicator is used instead.
        boolean isPlaceAboveAnchor = anchorRealY > selfHeight * (isPortrait ? THRESHOLD_ADJUST_CARD_POSITION_IN_PORTRAIT_SCREEN : THRESHOLD_ADJUST_CARD_POSITION_IN_LANDSCAPE_SCREEN);
        // Integer division truncates toward zero, so this is true only when the two centers differ
        // by -1, 0 or 1 px. Example: 541 - 540 = 1, and 1 / 2 = 0, so the card is centered on the
        // screen.
        boolean isAlignWithScreenCenterX = (anchorCenterX - screenCenterX) / 2 == 0;
        boolean isAnchorOnScreenLeft = anchorCenterX < screenCenterX;
        int anchorTopMargin;
        int cardTop;
        if (isPlaceAboveAnchor) {
            this.mIvIndicatorTop.setVisibility(View.VISIBLE);
            this.mIvIndicatorBottom.setVisibility(View.INVISIBLE);
            // In both branches the icon container starts one indicator height above the anchor.
            // Above, the card's bottom is placed at that point, shifted by iconTopMargin; below,
            // the card is placed under the icon's drawn bottom, the indicator and the margin.
            anchorTopMargin = anchorRealY - indicatorHeight;
            cardTop = anchorTopMargin - selfHeight + iconTopMargin;
        } else {
            this.mIvIndicatorTop.setVisibility(View.INVISIBLE);
            this.mIvIndicatorBottom.setVisibility(View.VISIBLE);
            cardTop = anchorRealY + indicatorHeight + this.mAnchorIconRect.bottom + iconStartMargin;
            setupIndicatorTintByImage();
            anchorTopMargin = anchorRealY - indicatorHeight;
        }
        this.mIvIndicatorTop.setTranslationY(iconTopMargin);
        this.mIvIndicatorBottom.setTranslationY(iconBottomMargin);
        TextView rtlAnchor = this.mAnchorIcon;
        boolean isLayoutRtl = rtlAnchor != null && rtlAnchor.isLayoutRtl();
        View closeBtn = this.mBtnClose;
        if (closeBtn != null) {
            FrameLayout.LayoutParams closeLp = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
            // The close button's gravity follows the anchor's layout direction, one gravity
            // constant for right-to-left and the other otherwise. The root view itself was forced
            // to one direction in inflateViews.
            closeLp.gravity = isLayoutRtl ? 8388611 : 8388613;
            this.mBtnClose.setLayoutParams(closeLp);
        }
        // Positions were taken in window coordinates, and the status bar height from ScreenInfo is
        // subtracted before they are applied to views inside the guide.
        int cardRealY = cardTop - ScreenInfo.getStatusBarHeight(this.mLauncher);
        View cardView = this.mCvCardView;
        if (cardView != null) {
            cardView.setY(cardRealY);
        }
        // The icon container is given the anchor's x and width, and the copied icon the anchor's
        // size, so the copy sits over the real icon.
        this.mLlIconContainer.setX(anchorRealX);
        int selfRealY = anchorTopMargin - ScreenInfo.getStatusBarHeight(this.mLauncher);
        this.mLlIconContainer.setY(selfRealY);
        OplusBubbleTextView selfIcon = this.mSelfIcon;
        if (selfIcon != null) {
            selfIcon.setWidth(anchorWidth);
            this.mSelfIcon.setHeight(anchorHeight);
        }
        ViewGroup.LayoutParams iconContainerLp = this.mLlIconContainer.getLayoutParams();
        iconContainerLp.width = anchorWidth;
        this.mLlIconContainer.setLayoutParams(iconContainerLp);
        View theVisibleIndicator = isPlaceAboveAnchor ? this.mIvIndicatorTop : this.mIvIndicatorBottom;
        LinearLayout.LayoutParams iconLlp = (LinearLayout.LayoutParams) theVisibleIndicator.getLayoutParams();
        // Portrait uses a gravity constant with no start margin. Landscape starts the indicator at
        // the icon's left edge plus half the spare width. Example: icon bounds 20 to 140 and
        // indicator 40 give (120 - 40) / 2 + 20 = 60.
        if (isPortrait) {
            iconLlp.gravity = 1;
            iconLlp.setMarginStart(0);
        } else {
            iconLlp.gravity = 8388611;
            iconLlp.setMarginStart(((this.mAnchorIconRect.width() - indicatorWidth) / 2) + this.mAnchorIconRect.left);
        }
        theVisibleIndicator.setLayoutParams(iconLlp);
        // By default the card's left edge lines up with the left edge of the icon's drawn bounds.
        int cardRealX = anchorRealX + this.mAnchorIconRect.left;
        int iconEnd = anchorRealX + this.mAnchorIconRect.right;
        int cardEnd = cardRealX + selfWidth;
        int adjustCardX = cardRealX;
        if (isAlignWithScreenCenterX) {
            adjustCardX = screenCenterX - (selfWidth / 2);
        } else if (isAnchorOnScreenLeft) {
            // Shift the card left by icon widths until it fits inside the screen margin.
            while (cardEnd > screenWidth - cardMargin) {
                adjustCardX -= anchorWidth;
                cardEnd = adjustCardX + selfWidth;
            }
            if (adjustCardX < cardMargin) {
                LogUtils.i(TAG, "Screen width can't contain a card view");
                View guideView = this.mGuideView;
                if (guideView != null) {
                    guideView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppGuidePage.this.hide();
                        }
                    });
                }
                return false;
            }
        } else {
            // Align the card end with the icon end, then shift it right by icon widths until it fits.
            adjustCardX = iconEnd - selfWidth;
            while (adjustCardX < cardMargin) {
                adjustCardX += anchorWidth;
            }
            if (selfWidth + adjustCardX < cardMargin) {
                LogUtils.i(TAG, "Screen width can't contain a card view");
                View guideView = this.mGuideView;
                if (guideView != null) {
                    guideView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppGuidePage.this.hide();
                        }
                    });
                }
                return false;
            }
        }
        View card = this.mCvCardView;
        if (card != null) {
            card.setX(adjustCardX);
        }
        // Only the visible indicator is animated; the other one stays invisible.
        final ImageView animIndicator = isPlaceAboveAnchor ? this.mIvIndicatorTop : this.mIvIndicatorBottom;
        // startX comes from the helper, given the anchor width, the indicator width, 2 and the
        // anchor's x relative to the card. It is the left edge of the card's first reveal strip,
        // so the card seems to grow out of the indicator.
        int startX = ErrorLogAndLayoutHelper.centeredStart(anchorWidth, indicatorWidth, 2, anchorRealX - adjustCardX);
        // The strip has zero height: it lies on the card's bottom edge when the card is above the
        // anchor, and on its top edge when it is below.
        this.mAnimCardStartRect.set(startX, isPlaceAboveAnchor ? selfHeight : 0, startX + indicatorWidth, isPlaceAboveAnchor ? selfHeight : 0);
        this.mAnimCardEndRect.set(0, 0, selfWidth, selfHeight);
        // The indicator starts as a point at its horizontal center, on its bottom or top edge,
        // matching the side the card grows from.
        this.mAnimIndicatorStartRect.set(indicatorRadius, isPlaceAboveAnchor ? indicatorHeight : 0, indicatorRadius, isPlaceAboveAnchor ? indicatorHeight : 0);
        this.mAnimIndicatorEndRect.set(0, 0, indicatorWidth, indicatorHeight);
        AnimatorListenerAdapter openListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AppGuidePage.this.onAnimationStart(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppGuidePage.this.onAnimationEnd(true);
            }
        };
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AppGuidePage.this.updateGuideAlpha(animIndicator, valueAnimator);
            }
        };
        ValueAnimator anim1 = new RoundedRectRevealOutlineProvider(0.0f, this.mCardRadius, this.mAnimCardStartRect, this.mAnimCardEndRect).createRevealAnimator(this.mCvCardView, false).setDuration(150L);
        anim1.setInterpolator(Interpolators.ACCEL_DEACCEL);
        ValueAnimator anim2 = new RoundedRectRevealOutlineProvider(0.0f, 0.0f, this.mAnimIndicatorStartRect, this.mAnimIndicatorEndRect).createRevealAnimator(animIndicator, false).setDuration(40L);
        ValueAnimator anim3 = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(190L);
        anim3.setInterpolator(Interpolators.ACCEL_DEACCEL);
        // The open and close listeners are attached only to the alpha animator, so the state
        // callbacks follow the full 190 ms fade, not the reveals.
        anim3.addListener(openListener);
        anim3.addUpdateListener(updateListener);
        AnimatorSet owner = new AnimatorSet();
        // play adds the fade with no dependency, so it starts with the set. playSequentially makes
        // the card reveal start only after the indicator reveal ends.
        owner.play(anim3);
        owner.playSequentially(anim2, anim1);
        this.mAnimOpen = owner;
        AnimatorListenerAdapter closeListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AppGuidePage.this.onAnimationStart(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppGuidePage.this.onAnimationEnd(false);
            }
        };
        // The same providers are used with true, the reversed direction. Close plays the card
        // first and then the indicator, the opposite of open.
        ValueAnimator closeAnim1 = new RoundedRectRevealOutlineProvider(0.0f, this.mCardRadius, this.mAnimCardStartRect, this.mAnimCardEndRect).createRevealAnimator(this.mCvCardView, true).setDuration(150L);
        closeAnim1.setInterpolator(Interpolators.ACCEL_DEACCEL);
        ValueAnimator closeAnim2 = new RoundedRectRevealOutlineProvider(0.0f, 0.0f, this.mAnimIndicatorStartRect, this.mAnimIndicatorEndRect).createRevealAnimator(animIndicator, true).setDuration(40L);
        ValueAnimator closeAnim3 = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(190L);
        closeAnim3.setInterpolator(Interpolators.ACCEL_DEACCEL);
        closeAnim3.addListener(closeListener);
        closeAnim3.addUpdateListener(updateListener);
        AnimatorSet closeOwner = new AnimatorSet();
        closeOwner.play(closeAnim3);
        closeOwner.playSequentially(closeAnim1, closeAnim2);
        this.mAnimClose = closeOwner;
        return false;
    }

    /**
     * Applied on each frame of the fade to the root view, the card and the visible indicator
     * together, so all three reach 0 or 1 at the same time.
     */
    private void updateGuideAlpha(View finalIv, ValueAnimator value) {
        float alpha = ((Float) value.getAnimatedValue()).floatValue();
        View view = this.mGuideView;
        if (view != null) {
            view.setAlpha(alpha);
        }
        View cardView = this.mCvCardView;
        if (cardView != null) {
            cardView.setAlpha(alpha);
        }
        finalIv.setAlpha(alpha);
    }

    public BubbleTextView getIconView() {
        return this.mAnchorIcon;
    }

    public Launcher getLauncher() {
        return this.mLauncher;
    }

    /**
     * The item data is read from the anchor's tag. Null is returned when there is no anchor or the
     * tag is of another type, and updateViewAttributes treats that as a reason to hide.
     */
    public WorkspaceItemInfo getWorkspaceItemInfo() {
        View view = this.mAnchorIcon;
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        if (tag instanceof WorkspaceItemInfo) {
            return (WorkspaceItemInfo) tag;
        }
        return null;
    }

    /**
     * Animated hide: the window is removed only when the close animation ends, in onAnimationEnd.
     * Repeated calls do nothing, because mIsShowing is cleared first.
     */
    public void hide() {
        if (!this.mIsShowing) {
            return;
        }
        this.mIsShowing = false;
        setIconBadgeShow(false);
        startCloseAnim();
        setStatusBarExpandable(true);
    }

    /**
     * Immediate hide: the window is removed and onHided is sent without the close animation.
     */
    public void hideGuideView() {
        if (!this.mIsShowing) {
            return;
        }
        this.mIsShowing = false;
        setIconBadgeShow(false);
        try {
            this.mWindowManager.removeView(this.mGuideView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OnStateChangedListener onStateChangedListener = this.mOnStateChangedListener;
        if (onStateChangedListener != null) {
            onStateChangedListener.onHided();
        }
        setStatusBarExpandable(true);
    }

    public boolean isShowing() {
        return this.mIsShowing;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = v != null ? v.getWidth() : 0;
        int height = v != null ? v.getHeight() : 0;
        int oldWidth = this.mLastWindowSizeRect.width();
        int oldHeight = this.mLastWindowSizeRect.height();
        if (oldWidth != 0 && oldHeight != 0) {
            if (width != oldWidth || height != oldHeight) {
                this.mLastWindowSizeRect.right = width;
                this.mLastWindowSizeRect.bottom = height;
                OnStateChangedListener onStateChangedListener = this.mOnStateChangedListener;
                if (onStateChangedListener != null) {
                    onStateChangedListener.onSizeChanged();
                    return;
                }
                return;
            }
            return;
        }
        this.mLastWindowSizeRect.right = width;
        this.mLastWindowSizeRect.bottom = height;
    }

    /**
     * These trigger the views' own click handling, so the calls reach the same external listeners
     * a tap would.
     */
    public void performAppIconClick() {
        View view = this.mSelfIcon;
        if (view != null) {
            view.performClick();
        }
    }

    public void performCloseBtnClick() {
        View view = this.mBtnClose;
        if (view != null) {
            view.performClick();
        }
    }

    public void performImageCardClick() {
        View view = this.mCvCardView;
        if (view != null) {
            view.performClick();
        }
    }

    public void performOutsideClick() {
        View view = this.mGuideView;
        if (view != null) {
            view.performClick();
        }
    }

    public void setAnchor(OplusBubbleTextView anchorView) {
        this.mAnchorIcon = anchorView;
    }

    /**
     * Changing the bitmap also makes the next below-anchor placement resample the indicator tint,
     * because the tag no longer matches.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.mSampleImg = bitmap;
        ImageView imageView = this.mIvPicture;
        if (imageView != null) {
            imageView.setImageBitmap(this.mSampleImg);
        }
    }

    /**
     * Must be called before show. It provides the context for inflation, the window manager used
     * by performShow and the resource sizes used in placement.
     */
    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
        this.mWindowManager = this.mLauncher.getSystemService(WindowManager.class);
        this.mStatusBarManager = this.mLauncher.getSystemService(StatusBarManager.class);
        this.mCardRadius = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.app_guide_card_radius);
        this.mOneLineMinHeight = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.app_guide_card_summary_min_height_one_line);
        this.mMultiLineMinHeight = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.app_guide_card_summary_min_height_multi_line);
        // -1 can never equal a real line count, which forces the first placement to set the
        // summary height and defer.
        this.mCurrentLineCount = -1;
    }

    public void setOnClickAppIconListener(View.OnClickListener listener) {
        this.mOnClickAppIconListener = listener;
    }

    public void setOnClickCloseBtnListener(View.OnClickListener listener) {
        this.mOnClickCloseBtnListener = listener;
    }

    public void setOnClickImageCardListener(View.OnClickListener listener) {
        this.mOnClickImageCardListener = listener;
    }

    public void setOnClickOutsideListener(View.OnClickListener listener) {
        this.mOnClickOutsideListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.mOnStateChangedListener = listener;
    }

    public void setText(String text) {
        this.mSummaryText = text;
        TextView textView = this.mTvSummary;
        if (textView != null) {
            textView.setText(this.mSummaryText);
        }
    }

    /**
     * Three paths: while showing, only re-place; after an earlier show has built the views, re-add
     * the same window on the next message; otherwise build everything and show.
     */
    public void show() {
        if (this.mIsShowing) {
            notifyDataChanged();
        } else if (this.mIsShowReady) {
            View view = this.mGuideView;
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        AppGuidePage.this.performShow();
                    }
                });
            }
        } else {
            // Order matters: views must be inflated before initViews finds them, and the layout
            // params must exist before performShow adds the window.
            inflateViews();
            initViews();
            initWindowAttributes();
            performShow();
            this.mIsShowReady = true;
            setStatusBarExpandable(false);
        }
    }
}
