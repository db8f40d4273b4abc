/*
 * Holds a target and a step number. Running it acts only for step 3, by restarting the target
 * guide page's animation; every other step is ignored.
 */
package com.android.launcher;

import com.android.launcher.guide.side.SideSlipGesturesGuidePage;

/**
 * A delayed step of an animation; the step number says which.
 */
public class AnimationStepRunnable implements Runnable {
    private final Object mTarget;
    private final int mStep;

    public AnimationStepRunnable(Object target, int step) {
        mTarget = target;
        mStep = step;
    }

    @Override
    public void run() {
        switch (mStep) {
            // Here the target must be a SideSlipGesturesGuidePage, or the cast throws.
            case 3:
                // The guide's animations loop: the next view plays when this one ends.
                ((SideSlipGesturesGuidePage) mTarget).playAnimation();
                break;
            default:
        }
    }
}
