/*
 * Wraps the views of the pref_layout_upgrade_settings layout in typed fields so callers need not
 * look them up by id. Either inflate overload builds the view tree and hands it to bind. bind
 * resolves the icon, the linear layout, the update text and the framework summary text in that
 * order, and fails on the first one that is absent. All view fields are final and are set once in
 * the private constructor, which only bind calls after every lookup came back non-null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

import bindings.ChildViewFinder;

public final class PrefLayoutUpgradeSettingsBinding {
    private final COUICardListSelectedItemLayout rootView;

    public final ImageView layoutUpgradeSettingsIcon;

    public final LinearLayout layoutUpgradeSettingsLl;

    public final TextView layoutUpgradeSettingsUpdate;

    public final TextView summary;

    private PrefLayoutUpgradeSettingsBinding(COUICardListSelectedItemLayout cOUICardListSelectedItemLayout, ImageView imageView, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.rootView = cOUICardListSelectedItemLayout;
        this.layoutUpgradeSettingsIcon = imageView;
        this.layoutUpgradeSettingsLl = linearLayout;
        this.layoutUpgradeSettingsUpdate = textView;
        this.summary = textView2;
    }

    public static PrefLayoutUpgradeSettingsBinding bind(View view) {
        // id is reassigned before each lookup, so when a lookup returns null the exception names
        // the view that was missing rather than the first one tried.
        int id = R.id.layout_upgrade_settings_icon;
        ImageView imageView = (ImageView) ChildViewFinder.findChildView(id, view);
        if (imageView != null) {
            id = R.id.layout_upgrade_settings_ll;
            LinearLayout linearLayout = (LinearLayout) ChildViewFinder.findChildView(id, view);
            if (linearLayout != null) {
                id = R.id.layout_upgrade_settings_update;
                TextView textView = (TextView) ChildViewFinder.findChildView(id, view);
                if (textView != null) {
                    // The assignment keeps id in step with the framework summary id used on the
                    // next line, so a missing summary is reported under its own name.
                    id = android.R.id.summary;
                    TextView textView2 = (TextView) ChildViewFinder.findChildView(android.R.id.summary, view);
                    if (textView2 != null) {
                        // The root is cast to the card list item layout only after all four
                        // children were found; a root of another type throws ClassCastException
                        // instead of the NullPointerException below.
                        return new PrefLayoutUpgradeSettingsBinding((COUICardListSelectedItemLayout) view, imageView, linearLayout, textView, textView2);
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the int id into a
        // package:type/entry name, so a missing icon is reported with a name ending in
        // id/layout_upgrade_settings_icon.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static PrefLayoutUpgradeSettingsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return this.rootView;
    }

    public static PrefLayoutUpgradeSettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing false uses the parent only for layout params. The view is attached by hand
        // below, so bind always receives the inflated root itself rather than the parent.
        View inflate = layoutInflater.inflate(R.layout.pref_layout_upgrade_settings, viewGroup, false);
        // A true attachToParent needs a non-null viewGroup, otherwise addView throws.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public COUICardListSelectedItemLayout getRootView() {
        return this.rootView;
    }
}
