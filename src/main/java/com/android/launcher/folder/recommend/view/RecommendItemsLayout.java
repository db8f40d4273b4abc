/*
 * Holds the item views of one recommendation page and builds the entrance played after the folder
 * opens. buildShowAnimatorAfterOpened gives every child a translation built from the
 * folder_recommend_app_show_translationY offset to 0 plus a fade, both 450 ms, and staggers the
 * children by their index. All pairs sit in one AnimatorSet, and end listeners pin each child's
 * final translation and alpha.
 */
package com.android.launcher.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.common.config.AnimationConstant;
import com.android.common.debug.LogUtils;
import com.android.launcher.R;
import com.android.launcher.views.VHRecyclerPageItemLayout;

public class RecommendItemsLayout extends VHRecyclerPageItemLayout {
    private static final String TAG = "RecommendItemsLayout";
    private static final int DURATION_APP_SHOW = 450;
    /**
     * With four children the last starts 75 ms after the first and ends at 525 ms.
     */
    private static final int DELAY_OFFSET_PLAY = 25;

    public RecommendItemsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendItemsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommendItemsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AnimatorSet buildShowAnimatorAfterOpened() {
        int childCount = getChildCount();
        // Null means no children; callers must check for it before adding listeners or starting.
        if (childCount == 0) {
            LogUtils.w(TAG, "buildShowAfterOpenedAnimator children's count is 0");
            return null;
        }
        Resources resources = getResources();
        int translateDis = resources.getDimensionPixelOffset(
                R.dimen.folder_recommend_app_show_translationY);

        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            ObjectAnimator translateAnimator = AnimationConstant.createTranslationAnimator(child,
                    true, translateDis, 0,
                    DURATION_APP_SHOW, AnimationConstant.PATH_INTERPOLATOR_4);
            // onAnimationEnd also fires after a cancel, so an interrupted entrance never leaves a
            // child offset.
            translateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setTranslationY(0);
                }
            });
            translateAnimator.setStartDelay(i * DELAY_OFFSET_PLAY);

            ObjectAnimator alphaAnimator = AnimationConstant.createAlphaAnimator(child,
                    true, DURATION_APP_SHOW,
                    AnimationConstant.PATH_INTERPOLATOR_2);
            // Same for the fade: a cancelled run still ends fully opaque.
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setAlpha(1f);
                }
            });
            alphaAnimator.setStartDelay(i * DELAY_OFFSET_PLAY);
            // Each playTogether call on the same set adds its pair alongside the earlier ones, so
            // every child starts with the set and only the start delays stagger them.
            animatorSet.playTogether(translateAnimator, alphaAnimator);
        }
        return animatorSet;
    }
}
