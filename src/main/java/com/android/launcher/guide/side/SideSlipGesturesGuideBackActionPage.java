/*
 * Back-gesture guide page that adds two bitmaps to the base page: an action image shown at once
 * and a back-success image decoded after a short delay. Attaching triggers onResume, and detaching
 * triggers onStop and frees both bitmaps. On back in state 1 or 2, it calls the helper to change
 * the side-slip setting, stops the loop and slides the action image out. When the slide ends, it
 * clears the image and passes on to the base success report.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.launcher.views.RoundImageView;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;

public class SideSlipGesturesGuideBackActionPage extends SideSlipGesturesGuideActionPage {

    private RoundImageView mBackSuccess;
    private ImageView mImageView;
    private Bitmap mBackSuccessBitmap;

    /**
     * Bound to the thread that builds the view and used only to delay the success-bitmap decode.
     */
    private Handler mHandler = new Handler();

    public SideSlipGesturesGuideBackActionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each bitmap is detached from its view before it is recycled, and the fields are nulled so
     * onResume and the runnable decode them again.
     */
    private void recycleBitmaps() {
        if (mBackSuccess != null) {
            mBackSuccess.setImageDrawable(null);
        }
        BitmapUtils.recycleBitmap(mBackSuccessBitmap);
        mBackSuccessBitmap = null;
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
        BitmapUtils.recycleBitmap(mActionBitmap);
        mActionBitmap = null;
    }

    @Override
    public void initViews() {
        super.initViews();
        mBackSuccess = findViewById(R.id.side_slip_guide_back_success);
        mImageView = findViewById(R.id.side_gestures_guide_image);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LogUtils.d("GesturesGuide", TAG, "onAnimationEnd ");
        if (mBackSuccess != null) {
            mBackSuccess.setForeground(null);
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
            mImageView.setImageDrawable(null);
        }
        BitmapUtils.recycleBitmap(mActionBitmap);
        mActionBitmap = null;
        super.onAnimationEnd(animation);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts the page the same way a resume does.
        onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Presses are ignored while the exit slide runs, so it cannot be started twice.
        if (mIsAnimationRunning) {
            return;
        }
        // Only the left and right back gesture pages react to back
        if (mCurrentState == 1 || mCurrentState == 2) {
            SideSlipGesturesGuideHelper.setSideSlipEnable(mContext, false, false, false);
            stopGuideAnimation();
            Animation animation;
            // In RTL the image slides out with the left exit animation; in LTR it uses the right
            // one.
            if (mIsRtl) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.side_gestures_left_exit);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.side_gestures_right_exit);
            }
            if (animation != null) {
                // This page is the listener, so the onAnimationEnd above does the cleanup and the
                // success report.
                animation.setAnimationListener(this);
                if (mImageView != null) {
                    mImageView.startAnimation(animation);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending decode is removed first so it cannot refill the success bitmap after it is
        // recycled.
        if (mHandler.hasCallbacks(mRunnable)) {
            mHandler.removeCallbacks(mRunnable);
        }
        onStop();
        recycleBitmaps();
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        if (mHandler.hasCallbacks(mRunnable)) {
            mHandler.removeCallbacks(mRunnable);
        }
        recycleBitmaps();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decoded only when absent, sized against the display dimensions read in initViews; a
        // repeat resume reuses it.
        if (mActionBitmap == null) {
            mActionBitmap = BitmapUtils.decodeStreamBitmapFromResourceID(mContext.getResources(),
                    R.drawable.side_slip_gestures_action_img,
                    mWidth, mHeight);
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(
                    new BitmapDrawable(mContext.getResources(), mActionBitmap));
        }
        // Each resume posts the decode again, and the runnable skips the work if the bitmap
        // already exists.
        mHandler.postDelayed(mRunnable, DECODE_BITMAP_DELAYED_TIME);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check makes repeated posts harmless and also lets the bitmap be decoded
            // again after recycleBitmaps.
            if (mBackSuccessBitmap == null) {
                mBackSuccessBitmap = BitmapUtils.decodeStreamBitmapFromResourceID(
                        mContext.getResources(),
                        R.drawable.side_gestures_back_success,
                        mWidth, mHeight);
                if (mBackSuccess != null) {
                    mBackSuccess.setImageDrawable(
                            new BitmapDrawable(mContext.getResources(), mBackSuccessBitmap));
                }
            }
        }
    };
}
