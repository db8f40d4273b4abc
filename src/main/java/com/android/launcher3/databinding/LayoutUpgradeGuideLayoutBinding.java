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

/**
 * Holds the views of the upgrade guide layout; the root CoordinatorLayout is the same object as
 * layoutUpgradeGuideLayout.
 */
public final class LayoutUpgradeGuideLayoutBinding {
    public final EffectiveAnimationView layoutUpgradeAnimationView;
    public final COUIButton layoutUpgradeGuideButton;
    public final ConstraintLayout layoutUpgradeGuideContainer;
    public final CoordinatorLayout layoutUpgradeGuideLayout;
    public final ScrollView layoutUpgradeScrollview;
    public final TextView twoPanelGuideMessage;
    public final TextView twoPanelGuideTitle;
    private final CoordinatorLayout rootView;

    private LayoutUpgradeGuideLayoutBinding(CoordinatorLayout coordinatorLayout, EffectiveAnimationView effectiveAnimationView, COUIButton cOUIButton, ConstraintLayout constraintLayout, CoordinatorLayout coordinatorLayout2, ScrollView scrollView, TextView textView, TextView textView2) {
        this.rootView = coordinatorLayout;
        this.layoutUpgradeAnimationView = effectiveAnimationView;
        this.layoutUpgradeGuideButton = cOUIButton;
        this.layoutUpgradeGuideContainer = constraintLayout;
        this.layoutUpgradeGuideLayout = coordinatorLayout2;
        this.layoutUpgradeScrollview = scrollView;
        this.twoPanelGuideMessage = textView;
        this.twoPanelGuideTitle = textView2;
    }

    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static LayoutUpgradeGuideLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LayoutUpgradeGuideLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated detached; a true z adds it to viewGroup afterwards, so viewGroup must be
        // non-null then.
        View inflate = layoutInflater.inflate(R.layout.layout_upgrade_guide_layout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Looks up six required children in a fixed order and stops at the first missing one; i always
     * holds the id being checked, so the exception names that id.
     */
    public static LayoutUpgradeGuideLayoutBinding bind(View view) {
        int i = R.id.layout_upgrade_animation_view;
        EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) ViewLookup.findChildViewById(i, view);
        if (effectiveAnimationView != null) {
            i = R.id.layout_upgrade_guide_button;
            COUIButton cOUIButton = (COUIButton) ViewLookup.findChildViewById(i, view);
            if (cOUIButton != null) {
                i = R.id.layout_upgrade_guide_container;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewLookup.findChildViewById(i, view);
                if (constraintLayout != null) {
                    // The root cast happens only after three children are found, so a wrong root
                    // type surfaces as a ClassCastException rather than a missing-view error.
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
                    i = R.id.layout_upgrade_scrollview;
                    ScrollView scrollView = (ScrollView) ViewLookup.findChildViewById(i, view);
                    if (scrollView != null) {
                        i = R.id.two_panel_guide_message;
                        TextView textView = (TextView) ViewLookup.findChildViewById(i, view);
                        if (textView != null) {
                            i = R.id.two_panel_guide_title;
                            TextView textView2 = (TextView) ViewLookup.findChildViewById(i, view);
                            if (textView2 != null) {
                                // The root appears twice: once as rootView and once as
                                // layoutUpgradeGuideLayout.
                                return new LayoutUpgradeGuideLayoutBinding(coordinatorLayout, effectiveAnimationView, cOUIButton, constraintLayout, coordinatorLayout, scrollView, textView, textView2);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
