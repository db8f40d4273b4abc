/*
 * Binds the rotate_suggestion layout, a FrameLayout root with one required
 * FloatingRotationButtonView child found by id. Both inflate paths go through bind, which builds
 * the instance only when that child is present.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.systemui.shared.rotation.FloatingRotationButtonView;

import views.ChildViewFinder;

public final class RotateSuggestionBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FloatingRotationButtonView rotateSuggestion;

    private RotateSuggestionBinding(@NonNull FrameLayout rootView,
            @NonNull FloatingRotationButtonView rotateSuggestion) {
        this.rootView = rootView;
        this.rotateSuggestion = rotateSuggestion;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RotateSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RotateSuggestionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. Attaching is done by addView below, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.rotate_suggestion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RotateSuggestionBinding bind(@NonNull View rootView) {
        // Breaks out to the error below when a required child view is missing.
        int id;
        missingId: {
            // id is set before the lookup so the throw below can name it. With a single lookup,
            // the only id it can name is rotate_suggestion.
            id = R.id.rotate_suggestion;
            FloatingRotationButtonView rotateSuggestion = (FloatingRotationButtonView) ChildViewFinder.find(id,
                    rootView);
            if (rotateSuggestion == null) {
                break missingId;
            }

            // The root is cast after the child check, so a root that is not a FrameLayout fails
            // here with ClassCastException.
            return new RotateSuggestionBinding((FrameLayout) rootView, rotateSuggestion);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
