/*
 * Shows a preference row whose image can replay an animated vector drawable once a caller arms it
 * with setDrawableAnimation. Binding caches the row's ImageView and immediately tries to play.
 * playAnimation restarts the drawable only when the row is armed and a view is cached, and it
 * disarms the row only after a successful restart. The bind path then disarms the row
 * unconditionally, so an armed request that cannot play at bind time is dropped.
 */
package com.oplus.quickstep.locksetting.ui;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.android.launcher3.R;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.basecommon.log.LogUtils;

public class NoticePreference extends COUIPreference {
    private static final String TAG = "NoticePreference";
    /**
     * Armed flag: true means the next playAnimation call should restart the drawable.
     */
    private boolean isDrawableAnimation;
    private ImageView mImageview;

    public NoticePreference(Context context) {
        this(context, null);
    }

    public NoticePreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NoticePreference(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    public NoticePreference(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
    }

    private void replenishAnimation() {
        playAnimation();
        // Cleared even when playAnimation did nothing (no view, or a drawable that is not
        // animated), so each bind consumes at most one pending request.
        this.isDrawableAnimation = false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // With a null holder the superclass bind is skipped and the previously cached view is
        // kept, but the play attempt still runs.
        if (holder != null) {
            super.onBindViewHolder(holder);
            this.mImageview = (ImageView) holder.findViewById(R.id.iv_empty);
        }
        LogUtils.d(TAG, "onBindViewHolder: mImageview = " + this.mImageview);
        replenishAnimation();
    }

    public void playAnimation() {
        LogUtils.d(TAG, "playAnimation: isDrawableAnimation = " + this.isDrawableAnimation + " mImageview = " + this.mImageview);
        if (this.isDrawableAnimation && this.mImageview != null) {
            Drawable resource = this.mImageview.getDrawable();
            if (resource instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) resource;
                // Stopping first makes start() replay from the beginning even if the drawable is
                // already running.
                animatedVectorDrawable.stop();
                animatedVectorDrawable.start();
                // Reset only here, so an armed row whose drawable is not an AnimatedVectorDrawable
                // stays armed for a later direct playAnimation call.
                this.isDrawableAnimation = false;
            }
        }
    }

    public void setDrawableAnimation(boolean drawableAnimation) {
        this.isDrawableAnimation = drawableAnimation;
    }
}
