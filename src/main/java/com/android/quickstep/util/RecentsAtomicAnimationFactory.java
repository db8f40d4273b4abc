/*
 * Extends the state manager's atomic animation factory with two slots for the recents panel, which
 * is fetched from the activity each time an animator is made. Index 0 animates the panel's content
 * alpha and index 1 its adjacent-page horizontal offset, each through the values given. Any other
 * index goes to the base factory.
 */
package com.android.quickstep.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.views.RecentsView;

/**
 * The atomic parts of a state change that belong to the recents panel: its content fade and its
 * adjacent-page offset.
 */
public class RecentsAtomicAnimationFactory<ACTIVITY_TYPE extends StatefulActivity<?>, STATE_TYPE>
        extends StateManager.AtomicAnimationFactory {

    public static final int INDEX_RECENTS_FADE_ANIM = 0;
    public static final int INDEX_RECENTS_TRANSLATE_X_ANIM = 1;
    /**
     * Passed to the base class as the slot count, matching the two indices above.
     */
    private static final int MY_ANIM_COUNT = 2;

    protected final ACTIVITY_TYPE mActivity;

    public RecentsAtomicAnimationFactory(ACTIVITY_TYPE activity) {
        super(MY_ANIM_COUNT);
        mActivity = activity;
    }

    @Override
    public Animator createStateElementAnimation(int index, float... values) {
        switch (index) {
            case INDEX_RECENTS_FADE_ANIM:
                return ObjectAnimator.ofFloat(mActivity.<RecentsView<?, ?>>getOverviewPanel(),
                        RecentsView.CONTENT_ALPHA, values);
            case INDEX_RECENTS_TRANSLATE_X_ANIM:
                return ObjectAnimator.ofFloat(mActivity.<RecentsView<?, ?>>getOverviewPanel(),
                        RecentsView.getAdjacentPageHorizontalOffsetProperty(), values);
            default:
                return super.createStateElementAnimation(index, values);
        }
    }
}
