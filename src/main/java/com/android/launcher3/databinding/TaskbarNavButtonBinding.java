/*
 * Wraps a taskbar navigation button layout whose root is the ImageView itself, so the holder has
 * no child references. inflate builds the view, optionally adds it to a parent, and hands it to
 * bind, which only checks it and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class TaskbarNavButtonBinding {
    @NonNull
    private final ImageView rootView;

    private TaskbarNavButtonBinding(@NonNull ImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarNavButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarNavButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that bind receives the ImageView and not the parent. With
        // attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.taskbar_nav_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarNavButtonBinding bind(@NonNull View rootView) {
        // Rejects a null view explicitly with the message "rootView", even though the parameter is
        // marked non-null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not an ImageView fails here with ClassCastException.
        return new TaskbarNavButtonBinding((ImageView) rootView);
    }
}
