/*
 * Shows the icon fallen introduction row and plays a single looping animation from a raw resource
 * each time the row is bound; destroy stops it.
 */
package com.android.launcher.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

public class LauncherIconFallenPreference extends Preference {

    private final Context mContext;
    /**
     * Set on every bind. It stays null if the layout lacks the view, and both uses check for that.
     */
    private EffectiveAnimationView mAnimationView;

    public LauncherIconFallenPreference(@NonNull Context context) {
        this(context, null);
    }

    public LauncherIconFallenPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherIconFallenPreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LauncherIconFallenPreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        setLayoutResource(R.layout.launcher_icon_fallen_introduction_layout);
    }

    /**
     * Only cancels the animation; the view reference is kept.
     */
    public void destroy() {
        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder returns before super is called, so nothing is played.
        if (holder == null) {
            return;
        }
        super.onBindViewHolder(holder);
        mAnimationView = (EffectiveAnimationView) holder.findViewById(R.id.color_ep_guide_animation);
        if (mAnimationView != null) {
            // Caching is turned off before the resource is set. The animation then restarts from
            // the beginning on every loop, without end, until destroy cancels it.
            mAnimationView.setCacheComposition(false);
            mAnimationView.setAnimation(R.raw.icon_fallen_setting_animation);
            mAnimationView.setRepeatMode(ValueAnimator.RESTART);
            mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
            mAnimationView.playAnimation();
        }
    }

}
