/*
 * Fades a view in or out with one cached animator per direction, built on first use and reused
 * afterwards. start cancels the opposite direction before starting the requested one, so a fade-in
 * and a fade-out never run together, and cancelAll stops both.
 */
package com.oplus.quickstep.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.FloatProperty;
import android.view.View;

import com.android.common.util.OplusLauncherAnimUtils;

public class VisibilityAlphaAnimator {
    private static final float ALPHA_SHOW = 1.0f;
    private static final float ALPHA_HIDE = 0.0f;
    private Animator mShowAnimator;
    private Animator mHideAnimator;

    private void cancelStartedAnimtor(Animator showAnimator) {
        if(showAnimator != null && showAnimator.isStarted()){
            showAnimator.cancel();
        }
    }

    private <T extends View> Animator initAnimator(T target, boolean show, final FloatProperty<T> alpha) {
        // A cached animator keeps the target and property from when it was created, so later
        // arguments for that direction are ignored.
        if(show && mShowAnimator != null){
            return mShowAnimator;
        }
        if(!show && mHideAnimator != null){
            return mHideAnimator;
        }
        // Show animates alpha from 0 to 1 and hide from 1 to 0, each over 150 ms.
        Animator alphaAnimator = ObjectAnimator.ofFloat(target,alpha, show ? ALPHA_HIDE : ALPHA_SHOW,show ? ALPHA_SHOW : ALPHA_HIDE);
        alphaAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.CURVE_OPACITY_IN);
        alphaAnimator.setDuration(150L);
        if(show){
            mShowAnimator = alphaAnimator;
            return mShowAnimator;
        }else{
            mHideAnimator = alphaAnimator;
            return mHideAnimator;
        }
    }

    public void cancelAll() {
        cancelStartedAnimtor(mShowAnimator);
        cancelStartedAnimtor(mHideAnimator);
    }

    public boolean isRunning(boolean show) {
        Animator anim = show ? mShowAnimator : mHideAnimator;
        return anim != null && anim.isRunning();
    }

    public <T extends View> void start(T target,boolean show,FloatProperty<T> alpha) {
        cancelStartedAnimtor(show ? mHideAnimator : mShowAnimator);
        Animator toStart = initAnimator(target, show, alpha);
        // A fade that has already started is not restarted, so a repeated call does not jump back
        // to the start value.
        if(!toStart.isStarted()){
            toStart.start();
        }
    }
}
