/*
 * Shows an introduction row whose looping animation illustrates the dock expand option. Each time
 * the row is bound, the animation view is looked up in the layout. playAnimation then picks a JSON
 * asset from three inputs: night mode, device type and the switch state from ExpandSwitchHelper.
 * The fragment calls destroy to stop the animation when it goes away.
 */
package com.android.launcher.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.R;
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;

public class LauncherDockExpandPreference extends Preference {

    /**
     * Asset names cover each mix of theme, device type and switch state. The plain ON and OFF pair
     * is the light-mode tablet set.
     */
    private static final String ANIMATION_JSON_FILE_ON =
            "dock_expand_setting_animation_on.json";
    private static final String ANIMATION_JSON_FILE_OFF =
            "dock_expand_setting_animation_off.json";
    private static final String ANIMATION_JSON_FILE_BIG_FOLDSCREEN_ON =
            "dock_expand_setting_animation_big_foldscreen_on.json";
    private static final String ANIMATION_JSON_FILE_BIG_FOLDSCREEN_OFF =
            "dock_expand_setting_animation_big_foldscreen_off.json";
    private static final String ANIMATION_NIGHTMODE_JSON_FILE_ON =
            "dock_expand_setting_animation_night_on.json";
    private static final String ANIMATION_NIGHTMODE_JSON_FILE_OFF =
            "dock_expand_setting_animation_night_off.json";
    private static final String ANIMATION_NIGHTMODE_JSON_FILE_BIG_FOLDSCREEN_ON =
            "dock_expand_setting_animation_night_big_foldscreen_on.json";
    private static final String ANIMATION_NIGHTMODE_JSON_FILE_BIG_FOLDSCREEN_OFF =
            "dock_expand_setting_animation_night_big_foldscreen_off.json";

    private static final String TAG = "LauncherDockExpandPreference";
    /**
     * Set on every bind from the row's layout. It is null before the first bind or when the layout
     * lacks the view, and every use checks it.
     */
    private EffectiveAnimationView mAnimationView;
    private Context mContext;

    public LauncherDockExpandPreference(@NonNull Context context) {
        this(context, null);
    }

    public LauncherDockExpandPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherDockExpandPreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LauncherDockExpandPreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // The custom layout is expected to contain the view with id color_ep_guide_animation,
        // which onBindViewHolder looks up.
        setLayoutResource(R.layout.launcher_dock_expand_introduction_layout);
    }

    /**
     * Fold screens are checked before tablets, so a device reporting both gets the fold screen
     * assets. On a device that is neither, no asset is set and only a log line is written, while
     * playAnimation still starts the view.
     */
    private void setAnimInLightMode() {
        if (AppFeatureUtils.isFoldScreen() && mAnimationView != null) {
            if (ExpandSwitchHelper.isSwitchOn()) {
                mAnimationView.setAnimation(ANIMATION_JSON_FILE_BIG_FOLDSCREEN_ON);
            } else {
                mAnimationView.setAnimation(ANIMATION_JSON_FILE_BIG_FOLDSCREEN_OFF);
            }
        } else if (AppFeatureUtils.isTablet() && mAnimationView != null) {
            if (ExpandSwitchHelper.isSwitchOn()) {
                mAnimationView.setAnimation(ANIMATION_JSON_FILE_ON);
            } else {
                mAnimationView.setAnimation(ANIMATION_JSON_FILE_OFF);
            }
        } else {
            LogUtils.i(TAG, "device info is invalid");
        }
    }

    /**
     * Makes the same choice as setAnimInLightMode but uses the night assets. For example, a tablet
     * with the switch off gets ANIMATION_NIGHTMODE_JSON_FILE_OFF.
     */
    private void setAnimInNightMode() {
        if (AppFeatureUtils.isFoldScreen() && mAnimationView != null) {
            if (ExpandSwitchHelper.isSwitchOn()) {
                mAnimationView.setAnimation(ANIMATION_NIGHTMODE_JSON_FILE_BIG_FOLDSCREEN_ON);
            } else {
                mAnimationView.setAnimation(ANIMATION_NIGHTMODE_JSON_FILE_BIG_FOLDSCREEN_OFF);
            }
        } else if (AppFeatureUtils.isTablet() && mAnimationView != null) {
            if (ExpandSwitchHelper.isSwitchOn()) {
                mAnimationView.setAnimation(ANIMATION_NIGHTMODE_JSON_FILE_ON);
            } else {
                mAnimationView.setAnimation(ANIMATION_NIGHTMODE_JSON_FILE_OFF);
            }
        } else {
            LogUtils.i(TAG,"device info is invalid");
        }
    }

    private void setAnimSource() {
        // The theme is read from the context on each call, so a rebind after a theme change picks
        // the matching asset.
        boolean isNightMode = COUIDarkModeUtil.isNightMode(mContext);
        if (isNightMode) {
            setAnimInNightMode();
        } else {
            setAnimInLightMode();
        }
    }

    /**
     * Only cancels the current animation; the view reference is kept.
     */
    public void destroy() {
        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
        }
    }

    public void playAnimation() {
        if (mAnimationView != null) {
            // A running animation is cancelled before its asset is changed.
            if (mAnimationView.isAnimating()) {
                mAnimationView.cancelAnimation();
            }
            // Composition caching is turned off before setAnimSource loads the asset. The
            // animation then restarts from the beginning on every loop, with no end, until destroy
            // cancels it.
            mAnimationView.setCacheComposition(false);
            setAnimSource();
            mAnimationView.setRepeatMode(ValueAnimator.RESTART);
            mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
            mAnimationView.playAnimation();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder returns before super is called, so nothing is bound or played.
        if (holder == null) {
            LogUtils.d(TAG, "onBindViewHolder, holder == null, return");
            return;
        }
        super.onBindViewHolder(holder);
        mAnimationView = (EffectiveAnimationView) holder.findViewById(R.id.color_ep_guide_animation);
        playAnimation();
    }

}
