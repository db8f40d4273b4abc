/*
 * Holds the views of an inflated addon_checkbox_hint layout: a LinearLayout root, a COUICheckBox
 * and a tips text view. The inflate overloads create the tree and hand it to bind, which requires
 * both children and fails with a NullPointerException that names the first ID it could not find.
 */
package com.android.launcher3.databinding;

import android.widget.TextView;

import com.android.launcher3.R;
import com.garberex.appcompat.checkbox.COUICheckBox;

import bindings.ViewLookup;

public final class AddonCheckboxHintBinding {
    public final COUICheckBox agree;
    private final android.widget.LinearLayout rootView;
    public final TextView tips;

    private AddonCheckboxHintBinding(android.widget.LinearLayout rootView, COUICheckBox agree, TextView tips) {
        this.rootView = rootView;
        this.agree = agree;
        this.tips = tips;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public static AddonCheckboxHintBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, only supplies layout parameters to the inflater; the view is added
     * to it only when attachToParent is true, and that case needs a non-null parent.
     */
    public static AddonCheckboxHintBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.addon_checkbox_hint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is agree, then tips, and id always holds the ID of the last lookup tried.
     * If agree is missing, the message names agree even though tips is never checked. The
     * LinearLayout cast happens only after both children are found.
     */
    public static AddonCheckboxHintBinding bind(android.view.View rootView) {
        int id = R.id.agree;
        COUICheckBox agree = (COUICheckBox) ViewLookup.findChildById(id, rootView);
        if (agree != null) {
            id = R.id.tips;
            TextView tips = (TextView) ViewLookup.findChildById(id, rootView);
            if (tips != null) {
                return new AddonCheckboxHintBinding((android.widget.LinearLayout) rootView, agree, tips);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public android.widget.LinearLayout getRootView() {
        return this.rootView;
    }
}
