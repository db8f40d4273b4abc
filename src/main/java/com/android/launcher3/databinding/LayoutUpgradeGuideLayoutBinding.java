/*
 * Binds the upgrade guide screen, a CoordinatorLayout root holding an animation view, a button, a
 * container, a scroll view and two text views. inflate creates the tree and passes its root to
 * bind. bind resolves each child by id and gives up on the first absent one. A returned binding
 * therefore has every field non-null. Its root is exposed twice, through getRoot and through
 * layoutUpgradeGuideLayout.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;

import viewlookup.ViewLookup;

public final class LayoutUpgradeGuideLayoutBinding {
    /**
     * Set only by bind, which has already checked it for null.
     */
    public final EffectiveAnimationView layoutUpgradeAnimationView;
    public final COUIButton layoutUpgradeGuideButton;
    public final ConstraintLayout layoutUpgradeGuideContainer;
    /**
     * The same object as rootView, filled from the cast root rather than from a child lookup.
     */
    public final CoordinatorLayout layoutUpgradeGuideLayout;
    public final ScrollView layoutUpgradeScrollview;
    public final TextView twoPanelGuideMessage;
    public final TextView twoPanelGuideTitle;
    /**
     * Returned by getRoot; it is the view to add to a window or parent when inflate was called
     * without attachment.
     */
    private final CoordinatorLayout rootView;

    private LayoutUpgradeGuideLayoutBinding(CoordinatorLayout rootView, EffectiveAnimationView layoutUpgradeAnimationView, COUIButton layoutUpgradeGuideButton, ConstraintLayout layoutUpgradeGuideContainer, CoordinatorLayout layoutUpgradeGuideLayout, ScrollView layoutUpgradeScrollview, TextView twoPanelGuideMessage, TextView twoPanelGuideTitle) {
        this.rootView = rootView;
        this.layoutUpgradeAnimationView = layoutUpgradeAnimationView;
        this.layoutUpgradeGuideButton = layoutUpgradeGuideButton;
        this.layoutUpgradeGuideContainer = layoutUpgradeGuideContainer;
        this.layoutUpgradeGuideLayout = layoutUpgradeGuideLayout;
        this.layoutUpgradeScrollview = layoutUpgradeScrollview;
        this.twoPanelGuideMessage = twoPanelGuideMessage;
        this.twoPanelGuideTitle = twoPanelGuideTitle;
    }

    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    /**
     * Delegates with a null parent and attachToParent false, so the tree stays detached.
     */
    public static LayoutUpgradeGuideLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutUpgradeGuideLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached; a true attachToParent adds it to parent afterwards, so parent must be
        // non-null then.
        View root = inflater.inflate(R.layout.layout_upgrade_guide_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up six required children in a fixed order and stops at the first missing one; id always
     * holds the id being checked, so the exception names that id.
     */
    public static LayoutUpgradeGuideLayoutBinding bind(View view) {
        // The first lookup; id starts at this value, so a missing animation view produces a
        // message with this resource name.
        int id = R.id.layout_upgrade_animation_view;
        EffectiveAnimationView layoutUpgradeAnimationView = (EffectiveAnimationView) ViewLookup.findChildViewById(id, view);
        if (layoutUpgradeAnimationView != null) {
            id = R.id.layout_upgrade_guide_button;
            COUIButton layoutUpgradeGuideButton = (COUIButton) ViewLookup.findChildViewById(id, view);
            if (layoutUpgradeGuideButton != null) {
                id = R.id.layout_upgrade_guide_container;
                ConstraintLayout layoutUpgradeGuideContainer = (ConstraintLayout) ViewLookup.findChildViewById(id, view);
                if (layoutUpgradeGuideContainer != null) {
                    // The root cast sits between the container and scroll view lookups. A root of
                    // the wrong type therefore throws ClassCastException only when the first three
                    // children exist; when one of them is missing, the missing-view exception
                    // comes first.
                    CoordinatorLayout layoutUpgradeGuideLayout = (CoordinatorLayout) view;
                    id = R.id.layout_upgrade_scrollview;
                    ScrollView layoutUpgradeScrollview = (ScrollView) ViewLookup.findChildViewById(id, view);
                    if (layoutUpgradeScrollview != null) {
                        id = R.id.two_panel_guide_message;
                        TextView twoPanelGuideMessage = (TextView) ViewLookup.findChildViewById(id, view);
                        if (twoPanelGuideMessage != null) {
                            id = R.id.two_panel_guide_title;
                            TextView twoPanelGuideTitle = (TextView) ViewLookup.findChildViewById(id, view);
                            if (twoPanelGuideTitle != null) {
                                // The cast root fills both rootView and layoutUpgradeGuideLayout,
                                // so both point to one CoordinatorLayout.
                                return new LayoutUpgradeGuideLayoutBinding(layoutUpgradeGuideLayout, layoutUpgradeAnimationView, layoutUpgradeGuideButton, layoutUpgradeGuideContainer, layoutUpgradeGuideLayout, layoutUpgradeScrollview, twoPanelGuideMessage, twoPanelGuideTitle);
                            }
                        }
                    }
                }
            }
        }
        // For example, if the animation view, button and container are found but the scroll view
        // is not, id was last set to R.id.layout_upgrade_scrollview and the message names it. The
        // views found earlier are dropped.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
