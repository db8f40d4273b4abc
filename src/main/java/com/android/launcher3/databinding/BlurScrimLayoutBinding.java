/*
 * Wraps the blur scrim layout, whose only bound view is its InsettableFrameLayout root; getRoot
 * and getRootView return the same object, typed as View and as InsettableFrameLayout.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.R;

public final class BlurScrimLayoutBinding {
    private final InsettableFrameLayout rootView;

    private BlurScrimLayoutBinding(InsettableFrameLayout insettableFrameLayout) {
        this.rootView = insettableFrameLayout;
    }

    public View getRoot() {
        return this.rootView;
    }

    public InsettableFrameLayout getRootView() {
        return this.rootView;
    }

    public static BlurScrimLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.blur_scrim_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The one-argument form inflates with no parent and never attaches.
     */
    public static BlurScrimLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * No children are looked up, so bind only rejects a null view and casts it; a root of another
     * type throws ClassCastException.
     */
    public static BlurScrimLayoutBinding bind(View view) {
        if (view != null) {
            return new BlurScrimLayoutBinding((InsettableFrameLayout) view);
        }
        throw new NullPointerException("rootView");
    }
}
