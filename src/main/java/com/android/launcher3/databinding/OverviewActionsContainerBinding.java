/*
 * Holds typed references to the overview actions layout: an OverviewActionsView root with a button
 * row, a screenshot button, a split button and two spacers. Both inflate overloads end in bind,
 * and bind can also be called on a tree that already exists. bind checks the five required
 * children one after another. It builds the holder only when every lookup succeeded, and otherwise
 * throws naming the missing id. All fields are final and set once in the private constructor.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.quickstep.views.OverviewActionsView;

import bindings.ViewLookup;

public final class OverviewActionsContainerBinding {
    @NonNull
    private final OverviewActionsView rootView;

    @NonNull
    public final LinearLayout actionButtons;

    @NonNull
    public final Button actionScreenshot;

    @NonNull
    public final Button actionSplit;

    @NonNull
    public final Space actionSplitSpace;

    @NonNull
    public final Space oavThreeButtonSpace;

    private OverviewActionsContainerBinding(@NonNull OverviewActionsView overviewActionsView,
            @NonNull LinearLayout linearLayout, @NonNull Button button, @NonNull Button button2,
            @NonNull Space space, @NonNull Space space2) {
        this.rootView = overviewActionsView;
        this.actionButtons = linearLayout;
        this.actionScreenshot = button;
        this.actionSplit = button2;
        this.actionSplitSpace = space;
        this.oavThreeButtonSpace = space2;
    }

    @NonNull
    public View getRoot() {
        // Returns the same object as getRootView, widened to View for callers that need no
        // OverviewActionsView methods.
        return getRootView();
    }

    @NonNull
    public OverviewActionsView getRootView() {
        return this.rootView;
    }

    @NonNull
    public static OverviewActionsContainerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root receives no parent-derived layout params and is not
        // attached anywhere.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static OverviewActionsContainerBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params. Attachment
        // is done separately below so bind always receives the layout root. When attachToParent is
        // true, viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.overview_actions_container, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverviewActionsContainerBinding bind(@NonNull View view) {
        // id is reassigned before each lookup so that, on failure, the exception names the first
        // required view not found; a missing split button leaves id at R.id.action_split.
        int id = R.id.action_buttons;
        LinearLayout linearLayout = (LinearLayout) ViewLookup.findChildView(id, view);
        if (linearLayout != null) {
            id = R.id.action_screenshot;
            Button button = (Button) ViewLookup.findChildView(id, view);
            if (button != null) {
                id = R.id.action_split;
                Button button2 = (Button) ViewLookup.findChildView(id, view);
                if (button2 != null) {
                    id = R.id.action_split_space;
                    Space space = (Space) ViewLookup.findChildView(id, view);
                    if (space != null) {
                        id = R.id.oav_three_button_space;
                        Space space2 = (Space) ViewLookup.findChildView(id, view);
                        if (space2 != null) {
                            return new OverviewActionsContainerBinding(
                                    (OverviewActionsView) view, linearLayout, button, button2, space,
                                    space2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
