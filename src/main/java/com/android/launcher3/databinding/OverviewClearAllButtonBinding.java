/*
 * Wraps the clear-all layout, whose root is itself the ClearAllButton, so rootView and clearAll
 * always refer to the same object. The inflate overloads create the layout and pass its root to
 * bind, which only checks for null and casts.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.quickstep.views.ClearAllButton;

import java.util.Objects;

public final class OverviewClearAllButtonBinding {
    @NonNull
    private final ClearAllButton rootView;

    @NonNull
    public final ClearAllButton clearAll;

    private OverviewClearAllButtonBinding(@NonNull ClearAllButton clearAllButton,
            @NonNull ClearAllButton clearAllButton2) {
        this.rootView = clearAllButton;
        this.clearAll = clearAllButton2;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public ClearAllButton getRootView() {
        return this.rootView;
    }

    @NonNull
    public static OverviewClearAllButtonBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static OverviewClearAllButtonBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // When attachToParent is true, viewGroup must be non-null; the root is added after
        // inflation so bind gets the button itself.
        View root = layoutInflater.inflate(R.layout.overview_clear_all_button, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverviewClearAllButtonBinding bind(@NonNull View view) {
        Objects.requireNonNull(view, "rootView");
        // No child lookup is needed; a root that is not a ClearAllButton fails here with
        // ClassCastException.
        ClearAllButton clearAllButton = (ClearAllButton) view;
        return new OverviewClearAllButtonBinding(clearAllButton, clearAllButton);
    }
}
