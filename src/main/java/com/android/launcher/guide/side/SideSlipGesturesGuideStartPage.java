/*
 * The guide's opening page. Its start button asks the listener to begin the gesture steps, and its
 * skip button ends the guide through onGestureFinished. When the helper reports the skip menu as
 * hidden, the skip button is made invisible and gets no click listener. It also loops a navigation
 * animation chosen by the day or night theme.
 */
package com.android.launcher.guide.side;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.widget.OplusViewPager;

public class SideSlipGesturesGuideStartPage extends SideSlipGesturesGuidePage implements
    View.OnClickListener,
    OplusViewPager.OnPageChangeListener,
    CarouselViewPager.OnViewChangedListener {


    protected static final String TAG = "SideSlipGestureStart";

    public SideSlipGesturesGuideStartPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Needs a layout with the ids side_gestures_start_learning, side_gestures_skip and
     * guide_animation, since each lookup result is used without a null check.
     */
    @Override
    public void initViews() {
        super.initViews();
        final COUIButton skip = (COUIButton) findViewById(R.id.side_gestures_start_learning);
        skip.setOnClickListener(this);

        // 跳过
        final COUIButton skipBtn = (COUIButton) findViewById(R.id.side_gestures_skip);
        if (SideSlipGesturesGuideHelper.isHideSkipMenu()) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the rest of the
            // page does not move.
            skipBtn.setVisibility(View.INVISIBLE);
        } else {
            skipBtn.setOnClickListener(this);
        }
        // Masks uiMode to its night bits and compares them with UI_MODE_NIGHT_YES, so an undefined
        // night mode is treated as light.
        final boolean isNightMode =
            (getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // This page uses the id guide_animation, not GuideAnimation, so the base class's carousel
        // methods do not reach this animation.
        final EffectiveAnimationView animView =
            (EffectiveAnimationView) findViewById(R.id.guide_animation);
        if (isNightMode) {
            animView.setAnimation(NAVIGATION_TYPE_DARK);
        } else {
            animView.setAnimation(NAVIGATION_TYPE_LIGHT);
        }
        // Restart mode with an infinite repeat count makes the animation loop from its first frame
        // for as long as it is not cancelled.
        animView.setRepeatMode(ValueAnimator.RESTART);
        animView.setRepeatCount(ValueAnimator.INFINITE);
        animView.playAnimation();
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored. The start button does nothing until a listener has been set,
        // while skip works either way.
        if (view == null) {
            return;
        }
        LogUtils.d("GesturesGuide", TAG, "onClick v:" + view);
        if (view.getId() == R.id.side_gestures_start_learning) {
            if (mListener != null) {
                mListener.startGestures();
            }
        } else if (view.getId() == R.id.side_gestures_skip) {
            onGestureFinished();
        }
    }
}
