/*
 * Runs the guide page for gestures from the bottom edge, with a main card and up to two neighbour
 * cards. Touches go to a SideSlipGesturesGuideMotionEvent helper, which calls back onTouchMoved to
 * shrink and place the cards and onSuccess to play a finishing animation chosen by mCurrentState.
 * Bitmaps are decoded lazily in onResume and in a runnable posted 100 ms later, and are recycled
 * on animation end, page finish or detach. setGestureGuideListener must run before any touch
 * arrives, because it creates the helper that onTouchEvent calls.
 */
package com.android.launcher.guide.side;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.views.RoundImageView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;

/**
 * Page for the home, recents and switch-app gestures; it also receives the helper's touch
 * callbacks.
 */
public class SideSlipGesturesGuideBottomActionPage extends SideSlipGesturesGuideActionPage implements SideSlipGesturesTouchLister {

    /**
     * Fraction of page width and height the main card shrinks to in the recents animation, e.g.
     * (int)(1080 * 0.583333) = 629 and (int)(2400 * 0.583333) = 1399.
     */
    private static final float RECENTS_SCALE = 0.583333f;

    /**
     * Gap in pixels between the main card and a neighbour card, used in both the touch layout and
     * the finishing animations.
     */
    private static final int CARD_SPACING = 50;

    /**
     * Display widths and heights compared with the current display size in startHomeAnimation to
     * pick the dimen resources for the icon target.
     */
    private static final int DEFAULTFHD_SCREEN_WIDTH = 1080;
    private static final int DEFAULTQHD_SCREEN_WIDTH = 1440;
    private static final int DEFAULT_SCREEN_HEIGHT = 2400;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD = 2376;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_AMG = 2352;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_CHANGJIANG = 2354;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_CHANGJIANG_H = 2772;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_KOKTOKAY = 2344;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_KOKTOKAY_H = 2640;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_PIAGET = 2377;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_YALA = 2374;
    private static final int SPECIAL_SCREEN_HEIGHT_FHD_ZHUQUEC = 2373;
    private static final int SPECIAL_SCREEN_HEIGHT_QHD = 3168;
    private static final int SPECIAL_SCREEN_HEIGHT_QHD_AMG = 3136;
    private static final int SPECIAL_SCREEN_WIDE_WHOOPASS_C2 = 1216;
    private static final int SPECIAL_SCREEN_WIDTH_FHD = 1240;
    private static final int SPECIAL_SCREEN_WIDTH_FHD_BALE = 1264;
    private static final int SPECIAL_SCREEN_WIDTH_FHD_ZHUQUEC = 1255;

    /**
     * Posts mRunnable after a delay; pending posts are removed in onDetachedFromWindow and
     * onPageFinished.
     */
    private Handler mHandler = new Handler();
    /**
     * Decodes the neighbour-card bitmap and the page background at page size, each only while its
     * field is null, so repeated posts from onResume don't decode again.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCalculateBitmap == null) {
                mCalculateBitmap = BitmapUtils.INSTANCE.decodeStreamBitmapFromResourceID(mContext.getResources(),
                        R.drawable.side_gestures_back_success, mWidth, mHeight);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mCalculateBitmap);
                if (mLeftImage != null) {
                    mLeftImage.setImageDrawable(bitmapDrawable);
                }
                // Both neighbour cards show one drawable that wraps the same bitmap.
                mRightImage.setImageDrawable(bitmapDrawable);
            }

            if (mBackgroundBitmap == null) {
                int color = R.drawable.side_gestures_action_bg;
                // In the home state the background is the home success image instead of the action
                // background.
                if (mCurrentState == 3) {
                    color = R.drawable.side_gestures_home_success;
                }
                mBackgroundBitmap = BitmapUtils.INSTANCE.decodeStreamBitmapFromResourceID(mContext.getResources(),
                        color, mWidth, mHeight);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mBackgroundBitmap);
                setBackground(bitmapDrawable);
            }
        }
    };

    /**
     * Image shared by the left and right neighbour cards; freed by recycleCalculatorImage.
     */
    private Bitmap mCalculateBitmap;
    /**
     * Background decoded by mRunnable; startHomeAnimation replaces it and frees it.
     */
    private Bitmap mBackgroundBitmap;
    private RoundImageView mLeftImage;
    private RoundImageView mRightImage;
    /**
     * Main card: it shrinks and moves while touching and runs every finishing animation.
     */
    private RoundImageView mImageView;
    /**
     * Overlay moved together with the main card by layoutAnimView during the home animation.
     */
    private RoundImageView mBackIcon;

    /**
     * Home success background, decoded on the first home animation while in state 3.
     */
    private Bitmap mHomeSuccessBitmap;

    /**
     * mLeft, mBottom, mRight and mTop are the main card's current bounds in page pixels, written
     * by onTouchMoved and read by the finishing animations; all are zero until a move arrives.
     */
    private int mLeft;
    private int mBottom;
    private int mRight;
    private int mTop;
    /**
     * Horizontal shift of the main card, scaled width times the helper's offset; its sign picks
     * the direction in the switch-app animation.
     */
    private int mOffset;
    /**
     * Corner radius for the cards during touch; a tablet dimen or a phone dimen.
     */
    private int mRadius;
    /**
     * Half of the horizontal space freed by scaling; used by the RTL right-card target in the
     * switch-app animation.
     */
    private int mSingleSideHorizontalScaleWidth;

    /**
     * Corner radius at the start of the home animation; mIconRadius is the radius at its end.
     */
    private int mImageRadius;
    private int mIconRadius;

    /**
     * Created in setGestureGuideListener; until then onTouchEvent has no helper to call.
     */
    private SideSlipGesturesGuideMotionEvent mSideSlipGesturesGuideMotionEvent;
    public SideSlipGesturesGuideBottomActionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the card views and sets neighbour visibility by state: home hides both, recents
     * shows only the left card, any other state shows both. The back icon starts with the main
     * image's radius, which matches the start of the home animation.
     */
    @Override
    public void initViews() {
        super.initViews();

        mLeftImage = findViewById(R.id.side_gestures_guide_left_image);
        mImageView = findViewById(R.id.side_gestures_guide_image);
        mRightImage = findViewById(R.id.side_gestures_guide_right_image);
        mBackIcon = findViewById(R.id.side_gestures_guide_icon);
        if (mCurrentState == 3) {
            mLeftImage.setVisibility(View.GONE);
            mRightImage.setVisibility(View.GONE);
        } else if (mCurrentState == 4) {
            mLeftImage.setVisibility(View.VISIBLE);
            mRightImage.setVisibility(View.GONE);
        } else {
            mLeftImage.setVisibility(View.VISIBLE);
            mRightImage.setVisibility(View.VISIBLE);
        }
        mLeftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageRadius = getResources().getDimensionPixelSize(R.dimen.side_gestures_image_radius);
        mIconRadius = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_radius);

        // The back icon is hidden when either FeatureOption device flag is set.
        mBackIcon.setVisibility(FeatureOption.isOPDevice || FeatureOption.isRLMDevice ? View.GONE : View.VISIBLE);
        mBackIcon.setRoundRadius(mImageRadius);

        if (AppFeatureUtils.isTablet()) {
            mRadius = mContext.getResources().getDimensionPixelSize(R.dimen.recent_task_tablet_corner);
        } else {
            mRadius = mContext.getResources().getDimensionPixelSize(R.dimen.recent_task_peacock_corner);
        }
        LogUtils.d("", TAG, "initViews: mImageRadius = " + mImageRadius + ", mIconRadius = " + mIconRadius);
    }

    // States: 3 = home, 4 = recents, 5 = switch app
    private void startAnimation() {
        // Any state other than 3, 4 or 5 starts nothing. On a special display the home gesture
        // uses the collapse animation instead of the shrink-to-icon one.
        switch (mCurrentState) {
            case 4:
                startRecentsAnimation();
                break;
            case 5:
                startSwitchAppAnimation();
                break;
            case 3:
                if (ScreenUtils.isSpecialDisplayDevice()) {
                    startHomeAlphAnimation();
                } else {
                    startHomeAnimation();
                }
                break;
        }
    }

    /**
     * Collapses the main image to zero size around a pivot at 63% of its width and 60% of its
     * height over 330 ms. Fill-after keeps it collapsed. When the set ends, success goes to the
     * listener and the running flag is cleared. The left card is hidden straight away.
     */
    private void startHomeAlphAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Pivot values are fractions of the image's own size because of RELATIVE_TO_SELF.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1,
                0, Animation.RELATIVE_TO_SELF, 0.63f, Animation
                .RELATIVE_TO_SELF, 0.6f);
        scaleAnimation.setDuration(330);
        scaleAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 1, 1, true));

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
        alphaAnimation.setDuration(330);
        alphaAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 1, 1, true));

        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null) {
                    mListener.onMotionEventSuccess();
                }
                mIsAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mImageView.startAnimation(animationSet);
        if (mLeftImage != null) {
            mLeftImage.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the main card to the centre of the page at RECENTS_SCALE size, while the left card
     * slides in beside it with the same scale and vertical move. The left card's set carries this
     * page as end listener.
     */
    private void startRecentsAnimation() {
        // The touch bounds stay zero until onTouchMoved runs; this return keeps the ratio
        // divisions below from dividing by zero.
        if ((mRight - mLeft) == 0 || (mBottom - mTop) == 0) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(true);

        // e.g. 1080 x 2400 page after a move with scale 0.8 and offset 0: bounds (108, 240, 972,
        // 2160) give targets 629 x 1399, translation X = (1080 - 629) / 2 - 108 = 117 and Y =
        // (2400 - 1399) / 2 - 240 = 260.
        int finishScaleWidth = (int)(mWidth * RECENTS_SCALE);
        int finishScaleHeight = (int)(mHeight * RECENTS_SCALE);
        int finishTranslationX = (mWidth - finishScaleWidth)/2 - mLeft;
        if (mIsRtl) {
            finishTranslationX = finishTranslationX - (2 * mOffset);
        }
        int finishTranslationY = (mHeight - finishScaleHeight)/2 - mTop;

        TranslateAnimation translateAnimation = new TranslateAnimation(0, finishTranslationX, 0, finishTranslationY);
        translateAnimation.setDuration(330);
        translateAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
        // Scale is pivoted on the card's top-left corner, so the translation above is the move of
        // that corner; with the example the ratios are 629 / 864 ≈ 0.728 and 1399 / 1920 ≈ 0.729.
        float widthRatio = (float) (finishScaleWidth) / (mRight - mLeft);
        float heightRatio = (float) (finishScaleHeight) / (mBottom - mTop);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, widthRatio, 1, heightRatio,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(330);
        scaleAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        mImageView.startAnimation(animationSet);

        // The left card starts at start margin mLeft - CARD_SPACING - width, as laid out in
        // onTouchMoved, and must end one scaled width plus CARD_SPACING left of the centred main
        // card. e.g. 225 - 629 - 50 - (108 - 50 - 864) = 352, moving its left edge from -806 to
        // -454.
        int leftCardTranslationX = (mWidth - finishScaleWidth)/2 - finishScaleWidth - CARD_SPACING -
                (mLeft - CARD_SPACING - (mRight - mLeft));
        if (mIsRtl && mLeftImage != null) {
            leftCardTranslationX = finishScaleWidth -((mWidth - finishScaleWidth)/2 - CARD_SPACING) -
                    (mLeftImage.getLeft() + (finishScaleWidth - mWidth));
        }
        TranslateAnimation transAnimation = new TranslateAnimation(0, leftCardTranslationX, 0, finishTranslationY);

        transAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
        transAnimation.setDuration(330);

        AnimationSet leftAnimationSet = new AnimationSet(true);
        // The same scale animation instance is shared with the main card's set, so both cards
        // scale identically.
        leftAnimationSet.addAnimation(scaleAnimation);
        leftAnimationSet.addAnimation(transAnimation);
        // This page's onAnimationEnd runs when the left card finishes, not when the main card
        // does.
        leftAnimationSet.setAnimationListener(this);
        leftAnimationSet.setFillAfter(true);
        leftAnimationSet.setFillEnabled(true);

        if (mLeftImage != null) {
            mLeftImage.setVisibility(View.VISIBLE);
            mLeftImage.startAnimation(leftAnimationSet);
        }
    }

    /**
     * Turns a rectangle in page coordinates into margins on each side and gives the same margins
     * to the main image and the back icon, so they move together. e.g. rect (100, 200, 300, 400)
     * on a 1080 x 2400 page gives margins 100, 200, 780, 2000.
     */
    private void layoutAnimView(RectF currentRect) {
        int toX = (int) currentRect.left;
        int toY = (int) currentRect.top;
        int toRight = (int) (mWidth - currentRect.right);
        int toBottom = (int) (mHeight - currentRect.bottom);

        // New params are built from the current ones and then replace them on the view.
        ViewGroup.MarginLayoutParams imageViewParams = new ViewGroup.MarginLayoutParams(mImageView.getLayoutParams());
        imageViewParams.setMargins(toX, toY, toRight, toBottom);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewParams);
        mImageView.setLayoutParams(params);

        ViewGroup.MarginLayoutParams backIconParams = new ViewGroup.MarginLayoutParams(mBackIcon.getLayoutParams());
        backIconParams.setMargins(toX, toY, toRight, toBottom);
        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(backIconParams);
        mBackIcon.setLayoutParams(paramsIcon);
    }

    /**
     * Runs as the end listener for neighbour-card sets. Home frees the main and neighbour images;
     * switch-app frees the main image and the background; recents keeps everything. Then the
     * superclass handles the end.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mCurrentState == 3) {
            recycleActionImage();
            recycleCalculatorImage();
        } else if (mCurrentState == 5) {
            recycleActionImage();
            setBackground(null);
            BitmapUtils.INSTANCE.recycleBitmap(mBackgroundBitmap);
            mBackgroundBitmap = null;
        }
        super.onAnimationEnd(animation);
    }

    /**
     * Each attach runs onResume, so bitmaps are decoded again after a detach freed them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onResume();
    }

    /**
     * The pending decode is removed before freeing; otherwise the runnable would find null fields
     * and decode new bitmaps after the page was torn down.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler.hasCallbacks(mRunnable)) {
            mHandler.removeCallbacks(mRunnable);
        }
        recycleBitmaps();
    }

    /**
     * Same teardown as a detach: cancel the pending decode, then free every bitmap.
     */
    @Override
    public void onPageFinished() {
        super.onPageFinished();
        if (mHandler.hasCallbacks(mRunnable)) {
            mHandler.removeCallbacks(mRunnable);
        }
        recycleBitmaps();
    }

    /**
     * Flags the main view with setNeedRecycleBitmap and drops its drawable before the bitmap is
     * recycled. Nulling the field lets onResume decode it again.
     */
    private void recycleActionImage() {
        if (null != mImageView) {
            mImageView.setNeedRecycleBitmap(true);
            mImageView.setImageDrawable(null);
        }
        BitmapUtils.INSTANCE.recycleBitmap(mActionBitmap);
        mActionBitmap = null;
    }

    private void recycleCalculatorImage() {
        if (null != mLeftImage) {
            mLeftImage.setNeedRecycleBitmap(true);
            mLeftImage.setImageDrawable(null);
        }
        BitmapUtils.INSTANCE.recycleBitmap(mCalculateBitmap);
        mCalculateBitmap = null;
    }

    /**
     * Frees every bitmap this page holds and clears the background, including the home success and
     * background images and those of the main and left cards.
     */
    private void recycleBitmaps() {
        BitmapUtils.INSTANCE.recycleBitmap(mHomeSuccessBitmap);
        mHomeSuccessBitmap = null;
        BitmapUtils.INSTANCE.recycleBitmap(mBackgroundBitmap);
        mBackgroundBitmap = null;
        setBackground(null);
        recycleActionImage();
        recycleCalculatorImage();
    }

    /**
     * Decodes the main card image at page size if missing, schedules the neighbour and background
     * decode 100 ms later, then restores the main card to full page size with resetState.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mActionBitmap == null) {
            mActionBitmap = BitmapUtils.INSTANCE.decodeStreamBitmapFromResourceID(mContext.getResources(),
                    R.drawable.side_slip_gestures_action_img, mWidth, mHeight);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mActionBitmap);
            mImageView.setImageDrawable(bitmapDrawable);
        }

        mHandler.postDelayed(mRunnable, 100);

        // Undoes any shrink left by an earlier touch so the page starts from its resting layout.
        resetState(mWidth, mHeight);
    }

    /**
     * Every touch goes to the helper, and its return value is what the view system sees as
     * consumed or not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSideSlipGesturesGuideMotionEvent.handleMotionEvent(ev);
    }

    /**
     * Stops the idle guide animation before the finishing animation starts on the same views.
     */
    @Override
    public void onSuccess() {
        stopGuideAnimation();
        startAnimation();
    }

    /**
     * Lays out the main card at the helper's scale, shifted by offset times its scaled width, with
     * the neighbour cards one CARD_SPACING away on each side. e.g. 1080 x 2400, scale 0.8, offset
     * 0.1: size 864 x 1920, side gap 108, mOffset 86, mLeft 194 (RTL 108 - 86 = 22), mRight 1058,
     * mTop 240, mBottom 2160.
     */
    @Override
    public void onTouchMoved(float scale, float offset) {
        int scaleWidth = (int)(mWidth * scale);
        int scaleHeight = (int)(mHeight * scale);
        mSingleSideHorizontalScaleWidth = ((mWidth - scaleWidth)/2);
        // The int cast truncates, e.g. 864 * 0.1 = 86.4 becomes 86.
        mOffset = (int)(scaleWidth * offset);
        mLeft = mSingleSideHorizontalScaleWidth + mOffset;
        // In RTL the start margin is measured from the right edge, and the offset is subtracted
        // there.
        if (mIsRtl) {
            mLeft = ((mWidth - scaleWidth)/2) - (int)(scaleWidth * offset);
        }
        mRight = mLeft + scaleWidth;
        mTop = (mHeight - scaleHeight)/2;
        mBottom = mTop + scaleHeight;

        ViewGroup.MarginLayoutParams imageViewParams = new ViewGroup.MarginLayoutParams(mImageView.getLayoutParams());
        imageViewParams.setMarginStart(mLeft);
        // End margin is the space left on the end side, e.g. 1080 - 864 - 194 = 22.
        imageViewParams.setMarginEnd(mWidth - (mRight - mLeft) - mLeft);
        imageViewParams.topMargin = mTop;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewParams);
        params.height = mBottom - mTop;
        params.width = mRight - mLeft;
        mImageView.setLayoutParams(params);
        // Centre crop lets the image fill the shrunk card whatever its aspect.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setRoundRadius(mRadius);
        mImageView.invalidate();

        ViewGroup.MarginLayoutParams leftImageViewParams = null;
        if (mLeftImage != null) {
            leftImageViewParams = new ViewGroup.MarginLayoutParams(mLeftImage.getLayoutParams());
        }
        RelativeLayout.LayoutParams leftParams = null;
        if (leftImageViewParams != null) {
            // The left card sits one width plus the gap before the main card, e.g. 194 - 50 - 864
            // = -720, off the start edge.
            leftImageViewParams.setMarginStart(mLeft - CARD_SPACING - (mRight - mLeft));
            leftImageViewParams.topMargin = mTop;
            leftParams = new RelativeLayout.LayoutParams(leftImageViewParams);
        }
        if (leftParams != null) {
            leftParams.height = mBottom - mTop;
            leftParams.width = mRight - mLeft;
            if (mLeftImage != null) {
                // The left card is hidden only in the home state.
                mLeftImage.setVisibility(mCurrentState == 3
                        ? View.GONE : View.VISIBLE);
                mLeftImage.setLayoutParams(leftParams);
                mLeftImage.setRoundRadius(mRadius);
            }
        }
        ViewGroup.MarginLayoutParams rightImageViewParams = new ViewGroup.MarginLayoutParams(mRightImage.getLayoutParams());
        // The right card starts one gap past the main card, e.g. 1058 + 50 = 1108, beyond the page
        // width.
        rightImageViewParams.setMarginStart(mRight + CARD_SPACING);
        rightImageViewParams.setMarginEnd(mRight + CARD_SPACING + (mRight - mLeft));
        rightImageViewParams.topMargin = mTop;
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(rightImageViewParams);
        rightParams.height = mBottom - mTop;
        rightParams.width = mRight - mLeft;
        // The right card shows only when the state is neither home nor recents.
        mRightImage.setVisibility(mCurrentState == 3
                || mCurrentState == 4
                ? View.GONE : View.VISIBLE);
        mRightImage.setLayoutParams(rightParams);
        mRightImage.setRoundRadius(mRadius);
    }

    /**
     * Hides both neighbours and gives the main card the given full size at the origin, with
     * fit-centre scaling, undoing what onTouchMoved laid out.
     */
    @Override
    public void resetState(int width, int height) {
        LogUtils.d("GesturesGuide", TAG, "resetState");

        if (mLeftImage != null) {
            mLeftImage.setVisibility(View.GONE);
        }
        mRightImage.setVisibility(View.GONE);

        // Only the left and top margins are zeroed here; width and height come from the arguments.
        ViewGroup.MarginLayoutParams imageViewParams = new ViewGroup.MarginLayoutParams(mImageView.getLayoutParams());
        imageViewParams.leftMargin = 0;
        imageViewParams.topMargin = 0;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewParams);
        params.height = height;
        params.width = width;
        mImageView.setLayoutParams(params);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.invalidate();
    }

    /**
     * Each call creates a fresh helper and registers this page as its touch listener.
     */
    @Override
    public void setGestureGuideListener(SideSlipGesturesGuideListener l) {
        super.setGestureGuideListener(l);
        // From here on, onTouchEvent has a helper to forward to.
        mSideSlipGesturesGuideMotionEvent = new SideSlipGesturesGuideMotionEvent(mContext);
        mSideSlipGesturesGuideMotionEvent.setGestureGuideTouchListener(this);
    }

    /**
     * Grows the main card back to full page size while sliding it off one side, and brings the
     * matching neighbour card in to fill the page. Only that neighbour's set carries the end
     * listener.
     */
    private void startSwitchAppAnimation() {
        if ((mRight - mLeft) == 0 || (mBottom - mTop) == 0) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(true);
        AnimationSet leftAnimationSet;
        LogUtils.d("GesturesGuide", TAG, "startSwitchAppAnimation mLeft:" + mLeft + " mOffset:" + mOffset + " mWidth:" + mWidth);
        int finishTranslationX;
        // LTR: a positive offset sends the main card right until its left edge reaches the page
        // width, e.g. mLeft 194 gives 886. Otherwise it goes left past the start, e.g. offset -0.1
        // gives mLeft 22 and -1080 - 22 - 50 = -1152.
        if (!mIsRtl) {
            if (mOffset > 0) {
                finishTranslationX = mWidth - mLeft;
            } else {
                finishTranslationX = -mWidth - mLeft - CARD_SPACING;
            }
        } else {
            if (mLeft > 0) {
                finishTranslationX = -mWidth - (mOffset * 2 + mLeft) - CARD_SPACING;
            } else {
                finishTranslationX = mWidth + mLeft;
            }
        }
        // Brings the card's top edge up to the page top.
        int finishTranslationY = 0 - mTop;

        TranslateAnimation translateAnimation = new TranslateAnimation(0, finishTranslationX, 0, finishTranslationY);
        translateAnimation.setDuration(330);
        translateAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
        // Ratios scale the shrunk card back to the page, e.g. 1080 / 864 = 1.25 and 2400 / 1920 =
        // 1.25.
        float widthRatio = (float) mWidth / (mRight - mLeft);
        float heightRatio = (float) mHeight / (mBottom - mTop);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, widthRatio, 1, heightRatio,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
        scaleAnimation.setDuration(330);
        animationSet.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        mImageView.startAnimation(animationSet);

        // The neighbour that comes in is chosen by the same test as the direction. When that test
        // passes the left card follows, otherwise the right card follows. That card carries the
        // end listener.
        if (mIsRtl ? mLeft > 0 : mOffset > 0) {
            // In LTR the left card starts at start margin (mLeft - 50) - width, so negating that
            // puts its left edge at 0, e.g. -((194 - 50) - 864) = 720.
            int leftCardFinishTranslationX = -((mLeft - CARD_SPACING) - (mRight - mLeft));
            if (mIsRtl) {
                leftCardFinishTranslationX = -(mWidth + CARD_SPACING - mLeft);
            }
            TranslateAnimation transAnimation = new TranslateAnimation(0, leftCardFinishTranslationX, 0, finishTranslationY);
            transAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
            transAnimation.setDuration(330);
            leftAnimationSet = new AnimationSet(true);
            leftAnimationSet.addAnimation(scaleAnimation);
            leftAnimationSet.addAnimation(transAnimation);
            leftAnimationSet.setFillAfter(true);
            leftAnimationSet.setFillEnabled(true);
            leftAnimationSet.setAnimationListener(this);

            if (mLeftImage != null) {
                mLeftImage.setVisibility(View.VISIBLE);
                mLeftImage.startAnimation(leftAnimationSet);
            }
        } else {
            // In LTR the right card starts at mRight + 50, so this move brings its left edge to 0,
            // e.g. with mRight 886 it moves -936.
            int rightCardFinishTranslationX = -(CARD_SPACING + mRight);
            if (mIsRtl) {
                rightCardFinishTranslationX = mRight + CARD_SPACING - (mSingleSideHorizontalScaleWidth * 2);
            }
            TranslateAnimation transAnimation = new TranslateAnimation(0, rightCardFinishTranslationX, 0, finishTranslationY);
            transAnimation.setInterpolator(new OplusBezierInterpolator(0.3, 0, 0.1, 1.0, true));
            transAnimation.setDuration(330);
            AnimationSet rightAnimationSet = new AnimationSet(true);
            rightAnimationSet.addAnimation(scaleAnimation);
            rightAnimationSet.addAnimation(transAnimation);
            rightAnimationSet.setFillAfter(true);
            rightAnimationSet.setFillEnabled(true);
            rightAnimationSet.setAnimationListener(this);

            mRightImage.setVisibility(View.VISIBLE);
            mRightImage.startAnimation(rightAnimationSet);
        }
    }

    /**
     * Shrinks the main card from where it is on screen into the home icon slot over 330 ms, moving
     * the back icon with it and blending the corner radius from the image radius to the icon
     * radius. At the end it reports success and frees the card images.
     */
    private void startHomeAnimation() {
        // On the first home run the background changes to the home success image, and the old
        // background bitmap is freed at once.
        if (mCurrentState == 3) {
            if (mHomeSuccessBitmap == null) {
                mHomeSuccessBitmap = BitmapUtils.INSTANCE.decodeStreamBitmapFromResourceID(mContext.getResources(),
                        R.drawable.side_gestures_home_success, mWidth, mHeight);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mHomeSuccessBitmap);
                setBackground(bitmapDrawable);
                BitmapUtils.INSTANCE.recycleBitmap(mBackgroundBitmap);
                mBackgroundBitmap = null;
            }
        }

        if (mLeftImage != null) {
            mLeftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The start is the main image's visible rectangle in screen coordinates; the end is the
        // icon slot worked out below.
        final Rect startRect = new Rect();
        mImageView.getGlobalVisibleRect(startRect);
        Rect endRect = new Rect();
        int resourceId = R.dimen.side_gestures_icon_size;
        int iconSize = getResources().getDimensionPixelSize(resourceId);

        // On these devices the icon slot is centred horizontally, e.g. a 1080-wide page with a
        // 144-pixel icon gives x = 468, and its top comes from a dimen.
        if (FeatureOption.isOPDevice) {
            int finishIconLocationX = (mWidth - iconSize)/2;
            int finishIconLocationY = getResources().getDimensionPixelSize(R.dimen.side_gestures_op_icon_top);
            endRect.set(finishIconLocationX, finishIconLocationY, finishIconLocationX + iconSize, finishIconLocationY + iconSize);
        } else {
            // X is picked from bands of screen width and Y from resolution-switch support, screen
            // height and density.
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            int finishIconLocationX;
            int finishIconLocationY;

            DisplayController.Info info = DisplayController.INSTANCE.get(getContext()).getInfo();
            int screenHeight = DisplayController.INSTANCE.get(getContext()).getInfo().currentSize.y;
            int screenWidth = info.currentSize.x;
            // True for any height above 2400.
            final boolean is2KDevice = screenHeight > DEFAULT_SCREEN_HEIGHT;
            final boolean is3KDevice = screenHeight == SPECIAL_SCREEN_HEIGHT_FHD || screenHeight == SPECIAL_SCREEN_HEIGHT_QHD ||
                screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_YALA || screenHeight == SPECIAL_SCREEN_HEIGHT_QHD_AMG;
            final boolean is3kFhdDpi480 = densityDpi == 480;
            final boolean is3kQhdDpi560 = densityDpi == 560;
            final boolean isSpecialScreenwide = screenWidth == SPECIAL_SCREEN_WIDE_WHOOPASS_C2;
            // The four width bands are nested, each open at 1440 and starting higher: 1080, 1240,
            // 1255, 1264. e.g. width 1260 lies in the first three but not the last, so X takes the
            // side_gestures_icon_location_x_zhuquec_h dimen.
            final boolean isSpecialScreen = screenWidth > DEFAULTFHD_SCREEN_WIDTH && screenWidth < DEFAULTQHD_SCREEN_WIDTH;
            final boolean isSpecialScreenSide = screenWidth > SPECIAL_SCREEN_WIDTH_FHD && screenWidth < DEFAULTQHD_SCREEN_WIDTH;
            final boolean isSpecialScreenSideFHD = screenWidth > SPECIAL_SCREEN_WIDTH_FHD_BALE && screenWidth < DEFAULTQHD_SCREEN_WIDTH;
            final boolean isSpecialScreenSideSixFHD = screenWidth > SPECIAL_SCREEN_WIDTH_FHD_ZHUQUEC && screenWidth < DEFAULTQHD_SCREEN_WIDTH;
            final boolean is3kFhdPiaget = screenWidth == DEFAULTFHD_SCREEN_WIDTH;

            if (isSpecialScreen) {
                if (isSpecialScreenSide) {
                    if(isSpecialScreenSideSixFHD) {
                        if(isSpecialScreenSideFHD) {
                            finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_piaget);
                        } else {
                            finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_x_zhuquec_h);
                        }
                    } else {
                        finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_x_special);
                    }
                } else {
                    finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_x_3k);
                }
            } else {
                finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_x);
            }
            // A width of exactly 1216 falls in the first band but overrides whatever X it chose
            // there.
            if (isSpecialScreenwide) {
                finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_x_whoopass_c2);
            }
            // Until the conversion after this block, finishIconLocationY holds a dimen resource
            // id, not pixels, so every branch must assign an id.
            if (FeatureOption.isSupportResolutionSwitch()) {
                if (is3KDevice || (is3kQhdDpi560 && is2KDevice)) {
                    if (screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_CHANGJIANG_H) {
                        finishIconLocationY = R.dimen.side_gestures_icon_location_y_3k;
                    } else {
                        if (isSpecialScreenSideSixFHD) {
                            finishIconLocationY = R.dimen.side_gestures_icon_location_y_zhuquec_h;
                        } else if (isSpecialScreenSideFHD) {
                            finishIconLocationY = R.dimen.side_gestures_icon_location_y;
                        } else if (!isSpecialScreenSide && !is3kFhdPiaget) {
                            if (screenHeight == SPECIAL_SCREEN_HEIGHT_QHD_AMG) {
                                finishIconLocationY = R.dimen.side_gestures_icon_location_y_changjiang;
                            } else if (isSpecialScreenwide) {
                                finishIconLocationY = R.dimen.side_gestures_icon_location_y_whoopass_c2;
                            } else {
                                finishIconLocationY = R.dimen.side_gestures_icon_location_y_3k;
                            }
                        } else {
                            finishIconLocationY = R.dimen.side_gestures_icon_location_y_special;
                        }
                    }
                } else if (is3kFhdDpi480 && (screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_PIAGET
                        || screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_ZHUQUEC)) {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_3k;
                } else if (is3kFhdDpi480 && screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_KOKTOKAY) {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_koktokay;
                } else if (screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_KOKTOKAY_H) {
                    // This height also changes X, which is already in pixels.
                    finishIconLocationX = getResources().getDimensionPixelSize(R.dimen.side_gestures_icon_location_x_koktokay_h);
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_koktokay_h;
                } else if (is3kFhdDpi480 && (screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_CHANGJIANG ||
                        screenHeight == SPECIAL_SCREEN_HEIGHT_FHD_AMG)) {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_changjiang;
                } else {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_2k;
                }
            } else {
                if (densityDpi == 320) {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_xhdpi;
                } else if (is3kFhdDpi480 && is2KDevice) {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_2k;
                } else if (is3kQhdDpi560 && is2KDevice) {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y_3k;
                } else {
                    finishIconLocationY = R.dimen.side_gestures_icon_location_y;
                }
            }
            // Turns the chosen dimen id into pixels for the end rectangle.
            finishIconLocationY = getResources().getDimensionPixelSize(finishIconLocationY);
            endRect.set(finishIconLocationX, finishIconLocationY, finishIconLocationX + iconSize, finishIconLocationY + iconSize);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("GesturesGuide", TAG, "startHomeAnimation: densityDpi = " + densityDpi + ", screenHeight = " + screenHeight + ", iconLocationY = " + finishIconLocationY);
            }
        }

        final RectF currentRect = new RectF();
        // Brief 25 ms crossfade: the back icon goes from 0.4 to full alpha while the main image
        // fades out. The update listener starts it once, when the shrinking card becomes square.
        AnimatorSet leftAlphAnimSet = new AnimatorSet();
        leftAlphAnimSet.playTogether(ObjectAnimator.ofFloat(mBackIcon, RelativeLayout.ALPHA, 0.4f, 1.f),
                ObjectAnimator.ofFloat(mImageView, RelativeLayout.ALPHA, 1.f, 0.f));
        leftAlphAnimSet.setDuration(25);

        // Drives the shrink by a 0-to-1 progress value.
        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0, 1);
        sizeAnimator.setDuration(330);
        sizeAnimator.setInterpolator(new OplusBezierInterpolator(0.3, 0, 1, 1, true));
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Kept in the listener so the crossfade starts at most once per run.
            boolean mHasStartAlphaAnim = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();

                // mapRange interpolates linearly from start to end by progress.
                float width = Utilities.mapRange(progress, startRect.width(), endRect.width());
                // Vertical edges use progress times 1.3, so height shrinks faster than width, e.g.
                // 864 x 1920 to 144 x 144 at progress 0.5 gives width 504 and height ≈ 766.
                float top = Utilities.mapRange(progress * 1.3f, startRect.top, endRect.top);
                float bottom = Utilities.mapRange(progress * 1.3f, startRect.bottom, endRect.bottom);
                float height = bottom - top;
                // Height is kept no smaller than width, so once it catches up the card stays
                // square.
                if ((height - width) <= 0) {
                    height = width;
                }

                // Radius goes from mImageRadius at progress 0 to mIconRadius at progress 1.
                float radius = (mImageRadius - ((mImageRadius - mIconRadius)* progress));
                mBackIcon.setRoundRadius((int) radius);
                mImageView.setRoundRadius((int) radius);

                // Integer equality holds once the square clamp above has applied.
                if (!FeatureOption.isOPDevice && (int) height == (int) width) {
                    if (!leftAlphAnimSet.isStarted() && !mHasStartAlphaAnim) {
                        leftAlphAnimSet.start();
                        mHasStartAlphaAnim = true;
                    }
                }

                // Without the crossfade, the main image fades in step with progress.
                if (FeatureOption.isOPDevice) {
                    mImageView.setAlpha(1 - progress);
                }

                // The rectangle is rebuilt around an interpolated centre, so it shrinks toward the
                // centre of the icon slot.
                float centerX = Utilities.mapRange(progress, startRect.centerX(), endRect.centerX());
                float centerY = Utilities.mapRange(progress, startRect.centerY(), endRect.centerY());
                currentRect.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
                layoutAnimView(currentRect);
            }
        });
        sizeAnimator.start();

        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimationRunning = true;
            }

            // When the shrink ends, success goes to the listener, the running flag is cleared, and
            // the main and left card images are freed.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mListener != null) {
                    mListener.onMotionEventSuccess();
                }
                mIsAnimationRunning = false;
                recycleActionImage();
                recycleCalculatorImage();
            }
        });
    }
}
