/*
 * Binds gesture_tutorial_activity, whose only bound view is its FrameLayout root; inflate builds
 * the root and optionally attaches it, then bind null-checks and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class GestureTutorialActivityBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * bind assigns the root itself here, so this field and getRoot() return the same object.
     */
    @NonNull
    public final FrameLayout gestureTutorialFragmentContainer;

    private GestureTutorialActivityBinding(@NonNull FrameLayout rootView,
                                           @NonNull FrameLayout gestureTutorialFragmentContainer) {
        this.rootView = rootView;
        this.gestureTutorialFragmentContainer = gestureTutorialFragmentContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GestureTutorialActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GestureTutorialActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed false and the add is done separately; with attachToParent true
        // the parent must not be null.
        View root = inflater.inflate(R.layout.gesture_tutorial_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GestureTutorialActivityBinding bind(@NonNull View rootView) {
        // The explicit check gives a named NullPointerException before the cast; a root that is
        // not a FrameLayout fails the cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        FrameLayout gestureTutorialFragmentContainer = (FrameLayout) rootView;

        return new GestureTutorialActivityBinding((FrameLayout) rootView,
                gestureTutorialFragmentContainer);
    }
}
