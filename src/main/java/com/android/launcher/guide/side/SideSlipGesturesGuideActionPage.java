/*
 * Guide page that plays a looping animation for one side gesture, picked by mCurrentState from 1
 * to 5, and places it against the matching screen edge. initViews reads the full display size and
 * the animation dimensions. onResume picks the asset, applies right-to-left handling, lays out the
 * view and starts playback; onStop cancels playback and drops the listener. As an Animation
 * listener it tracks whether an animation started by a subclass is running and reports success
 * when that animation ends.
 */
package com.android.launcher.guide.side;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;

public class SideSlipGesturesGuideActionPage extends AbsSideSlipGesturesGuideView
        implements Animation.AnimationListener {

    /**
     * Subclasses wait this long after resume before decoding a second bitmap.
     */
    protected static final long DECODE_BITMAP_DELAYED_TIME = 100L;
    protected static final long GESTURES_ANIMATION_TIME = 330L;
    private static final int ROTATION_180 = 180;
    private int mGuideAnimationWidth;
    private int mGuideAnimationHeight;
    private int mGuideRecentAnimationWidth;
    private int mGuideRecentAnimationHeight;
    protected boolean mIsRtl;
    /**
     * Indexed by mCurrentState - 1, so state 1 maps to the first entry.
     */
    private static final String[] CAROUSEL_JSON = new String[]{
            "side_gestures_left.json",
            "side_gestures_right.json",
            "side_gestures_home.json",
            "side_gestures_recents.json",
            "side_gestures_switch_app.json"
    };
    private EffectiveAnimationView mGuideAnimation;
    protected boolean mIsAnimationRunning;
    protected Bitmap mActionBitmap;
    protected int mHeight = 0;
    protected int mWidth = 0;

    public SideSlipGesturesGuideActionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setGuideAnimationLayout() {
        // Starts from a copy of the current params, so the default case keeps the current width
        // and height with zero margins.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                mGuideAnimation.getLayoutParams());
        int width = layoutParams.width;
        int height = layoutParams.height;
        int leftMargin = 0;
        int topMargin = 0;

        // States follow the order of CAROUSEL_JSON: left, right, home, recents, switch app
        switch (mCurrentState) {
            case 1:
                width = mGuideAnimationWidth;
                height = mGuideAnimationHeight;
                leftMargin = mIsRtl ? (mWidth - width) : 0;
                // The view is centred vertically. On a 1080x2400 display with a 200x600 view,
                // topMargin is (2400-600)/2 = 900.
                topMargin = (mHeight - height) / 2;
                break;
            case 2:
                width = mGuideAnimationWidth;
                height = mGuideAnimationHeight;
                leftMargin = mIsRtl ? 0 : (mWidth - width);
                topMargin = (mHeight - height) / 2;
                break;
            case 3:
                // The bottom gesture reuses the side dimensions swapped. A 200x600 view becomes
                // 600x200, giving leftMargin (1080-600)/2 = 240 and topMargin 2400-200 = 2200.
                width = mGuideAnimationHeight;
                height = mGuideAnimationWidth;
                leftMargin = (mWidth - width) / 2;
                topMargin = mHeight - height;
                break;
            case 4:
                width = mGuideRecentAnimationWidth;
                height = mGuideRecentAnimationHeight;
                leftMargin = (mWidth - width) / 2;
                topMargin = mHeight - height;
                break;
            case 5:
                width = mGuideAnimationWidth;
                height = mGuideAnimationHeight;
                // Halving each term separately can differ by one pixel from (mWidth - width) / 2
                // when the sizes are odd. The top margin is raised by a dimension resource.
                leftMargin = mWidth / 2 - width / 2;
                topMargin = mHeight - height
                        - mContext.getResources().getDimensionPixelSize(
                        R.dimen.side_gestures_recent_animation_diff);
                break;
            default:
                break;
        }
        // In RTL the horizontal offset goes into rightMargin, and leftMargin keeps its copied
        // value.
        if (mIsRtl) {
            layoutParams.rightMargin = leftMargin;
        } else {
            layoutParams.leftMargin = leftMargin;
        }
        layoutParams.topMargin = topMargin;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
        params.width = width;
        params.height = height;
        mGuideAnimation.setLayoutParams(params);
        if (mCurrentState == 5) {
            // State 5 is also shifted down by half its height; a height of 600 moves it 300 px.
            mGuideAnimation.setTranslationY(height / 2F);
        }
    }

    @Override
    public void initViews() {
        mGuideAnimation = findViewById(R.id.actionGuideAnimation);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                // Real metrics include the system bar areas. If the window manager is absent,
                // mWidth and mHeight stay 0 and every margin is computed from 0.
                display.getRealMetrics(metrics);
            }
            mHeight = metrics.heightPixels;
            mWidth = metrics.widthPixels;
        }
        mGuideAnimationWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.side_gestures_animation_width);
        mGuideAnimationHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.side_gestures_animation_height);
        mGuideRecentAnimationWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.side_gestures_recent_animation_width);
        mGuideRecentAnimationHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.side_gestures_recent_animation_height);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Success is reported before the running flag clears. The subclass calls this after its
        // own cleanup.
        if (mListener != null) {
            mListener.onMotionEventSuccess();
        }
        mIsAnimationRunning = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mIsAnimationRunning = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsRtl = Utilities.isRtl(mContext.getResources());
        // A state outside 1..5 keeps whatever asset was set before, but layout and playback still
        // run.
        if (mCurrentState > 0 && mCurrentState <= CAROUSEL_JSON.length) {
            mGuideAnimation.setAnimation(CAROUSEL_JSON[mCurrentState - 1]);
        }
        if (mIsRtl && mCurrentState == 5) {
            mGuideAnimation.setRotation(ROTATION_180);
        }
        // The animation loops until stopGuideAnimation cancels it.
        mGuideAnimation.setRepeatMode(ValueAnimator.RESTART);
        mGuideAnimation.setRepeatCount(ValueAnimator.INFINITE);
        setGuideAnimationLayout();
        startGuideAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopGuideAnimation();
        // With the listener dropped, a later animation end reports nothing until
        // setGestureGuideListener is called again.
        mListener = null;
    }

    public void startGuideAnimation() {
        LogUtils.d("GesturesGuide", TAG,
                "start guide animation mCurrentState:" + mCurrentState);
        // A visible, playing view is not restarted, so repeated resumes leave the loop running.
        if (mGuideAnimation.getVisibility() == View.VISIBLE
                && mGuideAnimation.isAnimating()) {
            return;
        }
        mGuideAnimation.setVisibility(View.VISIBLE);
        mGuideAnimation.playAnimation();
    }

    public void stopGuideAnimation() {
        LogUtils.d("GesturesGuide", TAG,
                "stop guide animation mCurrentState:" + mCurrentState);
        mGuideAnimation.cancelAnimation();
        // Hiding the view lets the next start pass the guard and replay.
        mGuideAnimation.setVisibility(View.GONE);
    }
}
