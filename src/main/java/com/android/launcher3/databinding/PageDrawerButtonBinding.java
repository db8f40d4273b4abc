/*
 * Gives typed access to the page drawer button layout: a CoordinatorLayout root holding two
 * PressFeedbackButton children, btnFormFolder and btnRemove. Both inflate overloads finish in
 * bind, which can also be called on an already inflated tree. bind looks the buttons up in order
 * and returns a binding only if both exist.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;

import bindings.ViewLookup;

public final class PageDrawerButtonBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final PressFeedbackButton btnFormFolder;

    @NonNull
    public final PressFeedbackButton btnRemove;

    private PageDrawerButtonBinding(@NonNull CoordinatorLayout coordinatorLayout,
            @NonNull PressFeedbackButton pressFeedbackButton,
            @NonNull PressFeedbackButton pressFeedbackButton2) {
        this.rootView = coordinatorLayout;
        this.btnFormFolder = pressFeedbackButton;
        this.btnRemove = pressFeedbackButton2;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public CoordinatorLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PageDrawerButtonBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PageDrawerButtonBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root; when
        // attachToParent is true the caller must pass a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.page_drawer_button, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PageDrawerButtonBinding bind(@NonNull View view) {
        // id always holds the id currently being looked up, so if only btn_remove is missing the
        // exception reports btn_remove rather than btn_form_folder.
        int id = R.id.btn_form_folder;
        PressFeedbackButton pressFeedbackButton = (PressFeedbackButton) ViewLookup.findChildView(id, view);
        if (pressFeedbackButton != null) {
            id = R.id.btn_remove;
            PressFeedbackButton pressFeedbackButton2 = (PressFeedbackButton) ViewLookup.findChildView(id, view);
            if (pressFeedbackButton2 != null) {
                // The root is cast only after both children are found; a root that is not a
                // CoordinatorLayout throws ClassCastException here.
                return new PageDrawerButtonBinding((CoordinatorLayout) view, pressFeedbackButton, pressFeedbackButton2);
            }
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
