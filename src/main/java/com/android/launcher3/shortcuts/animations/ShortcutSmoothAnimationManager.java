package com.android.launcher3.shortcuts.animations;

/**
 * Runs the smooth spring animation of shortcuts on the home screen; the drag layer keeps one so
 * that a fold, rotation or touch can end it at once.
 */
public class ShortcutSmoothAnimationManager {
    private ShortcutSmoothSpringAnimationSet mAnimationSet;

    public void startAnim(ShortcutSmoothSpringAnimationSet animationSet) {
        endAnim();
        mAnimationSet = animationSet;
        animationSet.startAnimations();
    }

    public boolean isAnimating() {
        return mAnimationSet != null && mAnimationSet.isRunning();
    }

    /** Skips the running animation to its end; its end listeners run now. */
    public void endAnim() {
        ShortcutSmoothSpringAnimationSet animationSet = mAnimationSet;
        mAnimationSet = null;
        if (animationSet != null) {
            animationSet.skipToEnd();
        }
    }
}
