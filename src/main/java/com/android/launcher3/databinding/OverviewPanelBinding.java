/*
 * Binds the overview panel layout, whose views are placed directly into a caller-supplied parent
 * rather than under a root of their own. inflate adds the layout to that parent and then binds the
 * parent itself, so getRoot returns the parent. bind wraps the actions area in a nested
 * OverviewActionsContainerBinding and casts the recents view to LauncherRecentsView.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.launcher3.R;
import com.android.quickstep.views.LauncherRecentsView;

import java.util.Objects;

import bindings.ViewLookup;

public final class OverviewPanelBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final OverviewActionsContainerBinding overviewActionsView;

    @NonNull
    public final LauncherRecentsView overviewPanel;

    private OverviewPanelBinding(@NonNull View view,
            @NonNull OverviewActionsContainerBinding overviewActionsContainerBinding,
            @NonNull LauncherRecentsView launcherRecentsView) {
        this.rootView = view;
        this.overviewActionsView = overviewActionsContainerBinding;
        this.overviewPanel = launcherRecentsView;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static OverviewPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        Objects.requireNonNull(viewGroup, "parent");
        // With a non-null parent, the two-argument inflate attaches the inflated views to it,
        // which is why bind runs on viewGroup instead of on a returned layout root.
        layoutInflater.inflate(R.layout.overview_panel, viewGroup);
        return bind(viewGroup);
    }

    @NonNull
    public static OverviewPanelBinding bind(@NonNull View view) {
        int id = R.id.overview_actions_view;
        View actionsView = ViewLookup.findChildView(id, view);
        if (actionsView != null) {
            // The nested bind checks the actions children itself and throws for any that are
            // missing before overview_panel is looked up.
            OverviewActionsContainerBinding actionsBinding = OverviewActionsContainerBinding.bind(actionsView);
            id = R.id.overview_panel;
            LauncherRecentsView launcherRecentsView = (LauncherRecentsView) ViewLookup.findChildView(id, view);
            if (launcherRecentsView != null) {
                return new OverviewPanelBinding(view, actionsBinding, launcherRecentsView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
