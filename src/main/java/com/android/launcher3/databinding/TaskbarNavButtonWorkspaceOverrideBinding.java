/*
 * Wraps the workspace variant of the nav button override layout. Its root is a single
 * NavBarImageView, which is the only reference the holder keeps. The inflate overloads create the
 * view, optionally attach it, and pass it to bind, which null-checks and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.navbar.NavBarImageView;

public final class TaskbarNavButtonWorkspaceOverrideBinding {
    @NonNull
    private final NavBarImageView rootView;

    private TaskbarNavButtonWorkspaceOverrideBinding(@NonNull NavBarImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public NavBarImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarNavButtonWorkspaceOverrideBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means no attachment and no layout params taken from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarNavButtonWorkspaceOverrideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached on purpose, so bind gets the NavBarImageView itself rather than the
        // parent. When attachToParent is true, a null parent makes addView throw.
        View root = inflater.inflate(R.layout.taskbar_nav_button_workspace_override, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarNavButtonWorkspaceOverrideBinding bind(@NonNull View rootView) {
        // Explicit null check that throws NullPointerException("rootView") before the cast is
        // reached.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root must be a NavBarImageView, or this cast throws ClassCastException.
        return new TaskbarNavButtonWorkspaceOverrideBinding((NavBarImageView) rootView);
    }
}
