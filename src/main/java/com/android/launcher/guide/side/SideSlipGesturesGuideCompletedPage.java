/*
 * Shows the last step of the side-slip gesture guide, where the user picks a navigation mode from
 * up to three radio rows and confirms it with a start button. initViews wires the click listeners,
 * hides the up-gesture row on devices that do not support it or are fold, tablet or flip devices,
 * preselects full-screen gestures, and chooses the animation and images for the device form. A row
 * click goes through onClick into changeGestureModeStatus, which checks that row's radio, clears
 * the other two and highlights its label. The start button then reads which radio is checked and
 * passes the choice to mListener. initViews must run before changeGestureModeStatus or
 * startUsingGesture, because both use the radio fields it assigns.
 */
package com.android.launcher.guide.side;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.batchdrag.AngleInterpolationUtils;
import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;

public class SideSlipGesturesGuideCompletedPage extends SideSlipGesturesGuidePage implements
        View.OnClickListener {
    private static final String TAG = "SideSlipGestureStart";

    /**
     * Row selectors for changeGestureModeStatus; any other value falls to its default branch and
     * leaves every view unchanged.
     */
    private static final int SIDE_GESTURE_UP_GESTURE = 0;
    private static final int SIDE_GESTURE_VIRTUAL_KEY = 1;
    private static final int SIDE_GESTURE_FULL_SCREEN_GESTURE = 2;
    /**
     * Layout variants for initAnimation; any value that is neither tablet nor fold-expand, phone
     * included, gets the phone animation.
     */
    private static final int TYPE_GUIDE_TABLET = 1;
    private static final int TYPE_GUIDE_FOLD_EXPAND = 2;
    private static final int TYPE_GUIDE_PHONE = 3;

    private RadioButton mUpGestureRb;
    private RadioButton mVirtualKeyRb;
    private RadioButton mFullScreenGesturesRb;
    private COUIButton mStartUsing;

    public SideSlipGesturesGuideCompletedPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Checks the radios in row order and forwards only the first checked one, so nothing is sent
     * if none is checked; mListener must be non-null, which onClick ensures before calling this.
     */
    private void startUsingGesture() {
        if (mUpGestureRb.isChecked()) {
            this.mListener.startUsingSwipeUpKey();
        } else if (mVirtualKeyRb.isChecked()) {
            this.mListener.startUsingVirtualKey(true);
        } else if (mFullScreenGesturesRb.isChecked()) {
            this.mListener.startUsingSideSlipGestures();
        }
    }

    /**
     * Looks up the labels and the study-again button on every call, and colours the selected label
     * with the theme primary colour and the other two with the description colour.
     */
    public void changeGestureModeStatus(int type) {
        TextView upGestureTv = (TextView) findViewById(R.id.side_gestures_up_gesture_tv);
        TextView virtualKeyTv = (TextView) findViewById(R.id.side_gestures_virtual_key_tv);
        TextView fullScreenGesturesTv = (TextView) findViewById(R.id.side_gestures_full_screen_gestures_tv);
        COUIButton studyAgainButton = (COUIButton) findViewById(R.id.side_gestures_study_again_bottom);
        int mPrimaryColor = COUIContextUtil.a(mContext, R.attr.couiColorPrimary);
        int mLowLightColor = mContext.getColor(R.color.mode_common_radio_description);
        switch (type) {
            case SIDE_GESTURE_UP_GESTURE:
                upGestureTv.setTextColor(mPrimaryColor);
                virtualKeyTv.setTextColor(mLowLightColor);
                fullScreenGesturesTv.setTextColor(mLowLightColor);
                mUpGestureRb.setChecked(true);
                mVirtualKeyRb.setChecked(false);
                mFullScreenGesturesRb.setChecked(false);
                //上划
                studyAgainButton.setVisibility(GONE);
                break;
            case SIDE_GESTURE_VIRTUAL_KEY:
                virtualKeyTv.setTextColor(mPrimaryColor);
                upGestureTv.setTextColor(mLowLightColor);
                fullScreenGesturesTv.setTextColor(mLowLightColor);
                mVirtualKeyRb.setChecked(true);
                mUpGestureRb.setChecked(false);
                mFullScreenGesturesRb.setChecked(false);
                studyAgainButton.setVisibility(GONE);
                break;
            case SIDE_GESTURE_FULL_SCREEN_GESTURE:
                fullScreenGesturesTv.setTextColor(mPrimaryColor);
                virtualKeyTv.setTextColor(mLowLightColor);
                upGestureTv.setTextColor(mLowLightColor);
                mFullScreenGesturesRb.setChecked(true);
                mVirtualKeyRb.setChecked(false);
                mUpGestureRb.setChecked(false);
                // The study-again button stays visible only while full-screen gestures is selected
                // on a fold or tablet device; picking another row hides it, even if initViews
                // showed it because isShowLearnGesture returned true.
                if (AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) {
                    studyAgainButton.setVisibility(VISIBLE);
                    studyAgainButton.setOnClickListener(this);
                } else {
                    studyAgainButton.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The type picks the animation family and the dark flag picks its variant; the animation
     * restarts from the beginning and loops with no end.
     */
    public void initAnimation(int type, boolean isInDarkMode) {
        LogUtils.d("GesturesGuide", TAG, AngleInterpolationUtils.buildLogMessage(type, "initAnimation type:", ", isDark:", isInDarkMode));
        EffectiveAnimationView lottieAnimationView = findViewById(R.id.gesture_full_screen_gesture_animation);
        if (type == TYPE_GUIDE_FOLD_EXPAND) {
            if (isInDarkMode) {
                lottieAnimationView.setAnimation("navigation_type_open_mode_dark.json");
            } else {
                lottieAnimationView.setAnimation("navigation_type_open_mode_light.json");
            }
        } else if (type == TYPE_GUIDE_TABLET) {
            if (isInDarkMode) {
                lottieAnimationView.setAnimation("navigation_type_tablet_dark.json");
            } else {
                lottieAnimationView.setAnimation("navigation_type_tablet_light.json");
            }
        } else {
            if (isInDarkMode) {
                lottieAnimationView.setAnimation("navigation_type_dark.json");
            } else {
                lottieAnimationView.setAnimation("navigation_type_light.json");
            }
        }
        lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        lottieAnimationView.playAnimation();
    }

    @Override
    public void initViews() {
        mStartUsing = findViewById(R.id.side_gestures_start_using);
        mStartUsing.setOnClickListener(this);

        // The not-using button is hidden on this page, so users see only start and, in some cases,
        // study again.
        COUIButton mNotUsing = findViewById(R.id.side_gestures_not_using);
        mNotUsing.setVisibility(GONE);

        boolean isNeedShowLearnGesture = SideSlipGesturesGuideHelper.isShowLearnGesture();
        if (isNeedShowLearnGesture) {
            COUIButton studyAgainButton = findViewById(R.id.side_gestures_study_again_bottom);
            studyAgainButton.setVisibility(VISIBLE);
            studyAgainButton.setOnClickListener(this);
        }

        mUpGestureRb = findViewById(R.id.radio_button_up_gesture);
        mVirtualKeyRb = findViewById(R.id.radio_button_virtual_key);
        mFullScreenGesturesRb = findViewById(R.id.radio_button_full_screen_gestures);

        // A fold device counts as wide only while expanded, so a folded device gets the phone
        // width, animation and images; the up-gesture row check below, by contrast, hides the row
        // on any fold device, folded or not.
        boolean isFoldScreen = AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenExpanded();
        boolean isTablet = AppFeatureUtils.isTablet();
        // Must come after the radios are assigned just above, since it calls setChecked on them;
        // on a device that is neither fold nor tablet it also hides the study-again button that
        // the isShowLearnGesture branch may have just shown.
        changeGestureModeStatus(SIDE_GESTURE_FULL_SCREEN_GESTURE);
        ViewGroup upGestureLayout = findViewById(R.id.side_gesture_up_layout);
        LinearLayout virtualKeyLayout = findViewById(R.id.side_gestures_virtual_key_layout);
        LinearLayout fullScreenGestureLayout = findViewById(R.id.side_gesture_full_screen_gesture_layout);
        if (!SideSlipGesturesGuideHelper.isSupportUpGesture(mContext) || AppFeatureUtils.isFoldScreen()
                || AppFeatureUtils.isTablet() || AppFeatureUtils.INSTANCE.isFlipDevice()) {
            upGestureLayout.setVisibility(GONE);
        }
        upGestureLayout.setOnClickListener(this);
        virtualKeyLayout.setOnClickListener(this);
        fullScreenGestureLayout.setOnClickListener(this);

        LinearLayout layout = findViewById(R.id.guide_complete_container);
        // Dark mode is read from the night bits of the current configuration's uiMode, so the
        // animation follows the theme in effect when the views are set up.
        boolean isDarkMode = (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        ImageView imageViewVirtual = findViewById(R.id.side_gestures_virtual_key_iv);
        ImageView gestureUpIv = findViewById(R.id.gesture_up_iv);
        // Both expanded fold devices and tablets take this branch, so both get the fold-expand
        // animation; requestLayout is called so the container's new pad width takes effect.
        if (isFoldScreen || isTablet) {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.side_gestures_page_width_pad);
            initAnimation(TYPE_GUIDE_FOLD_EXPAND, isDarkMode);
            imageViewVirtual.setImageResource(R.drawable.buttons_navigation_open_mode);
            requestLayout();
        } else {
            initAnimation(TYPE_GUIDE_PHONE, isDarkMode);
            imageViewVirtual.setImageResource(R.drawable.buttons_navigation);
            // The up-gesture image is set only in the phone branch; on wide layouts that row is
            // hidden anyway, so its image is left as the layout defines it.
            gestureUpIv.setImageResource(R.drawable.buttons_up_gesture);
        }
    }

    /**
     * A click is ignored when there is no listener or no view; a row click only moves the
     * selection, and only the start button passes that selection to the listener.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d("GesturesGuide", TAG, "onClick v:" + v);
        if (null == mListener || v == null) {
            return;
        }
        if (v.getId() == R.id.side_gestures_study_again_bottom) {
            mListener.startGestures();
        } else if (v.getId() == R.id.side_gestures_start_using) {
            startUsingGesture();
        } else if (v.getId() == R.id.side_gestures_not_using) {
            mListener.notUsingSideSlipGestures();
        } else if (v.getId() == R.id.side_gesture_up_layout) {
            changeGestureModeStatus(SIDE_GESTURE_UP_GESTURE);
        } else if (v.getId() == R.id.side_gestures_virtual_key_layout) {
            changeGestureModeStatus(SIDE_GESTURE_VIRTUAL_KEY);
        } else if (v.getId() == R.id.side_gesture_full_screen_gesture_layout) {
            changeGestureModeStatus(SIDE_GESTURE_FULL_SCREEN_GESTURE);
        }
    }

    /**
     * Only delegates to the base page; this page does not change its state when it is selected.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }
}
