/*
 * Wraps the nav button override layout, whose root view is a NavBarImageView with no children the
 * holder needs to reach. Both inflate overloads lead to bind, which checks the view for null and
 * casts it to that type before storing it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.navbar.NavBarImageView;

public final class TaskbarNavButtonOverrideBinding {
    @NonNull
    private final NavBarImageView rootView;

    private TaskbarNavButtonOverrideBinding(@NonNull NavBarImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public NavBarImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarNavButtonOverrideBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the view comes back detached and without parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarNavButtonOverrideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the NavBarImageView, not the parent, reaches bind. addView
        // below then needs a non-null parent when the flag is true.
        View root = inflater.inflate(R.layout.taskbar_nav_button_override, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarNavButtonOverrideBinding bind(@NonNull View rootView) {
        // Fails fast with the message "rootView" if a null view arrives despite the annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any other view type throws ClassCastException at this cast.
        return new TaskbarNavButtonOverrideBinding((NavBarImageView) rootView);
    }
}
