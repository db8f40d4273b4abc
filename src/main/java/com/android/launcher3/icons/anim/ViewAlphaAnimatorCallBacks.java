package com.android.launcher3.icons.anim;

/**
 * callback for view alpha animator.
 */
public interface ViewAlphaAnimatorCallBacks {
    /**
     * Called once the view alpha animation has finished.
     */
    void onAnimationEnd();
}
