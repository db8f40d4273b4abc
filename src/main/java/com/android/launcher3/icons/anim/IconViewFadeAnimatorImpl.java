package com.android.launcher3.icons.anim;

import com.android.launcher3.BubbleTextView;

/** Fades the icon view in and out. */
public class IconViewFadeAnimatorImpl implements IIconViewFadeAnimator {

    private final BubbleTextView mView;

    public IconViewFadeAnimatorImpl(BubbleTextView view) {
        mView = view;
    }
}
