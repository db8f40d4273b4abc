/*
 * Binds the bottom single button bar: a LinearLayout root holding a required COUIButton. inflate
 * creates the tree and bind resolves the button, throwing a NullPointerException with the resource
 * name when it is missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;

import viewbinding.ViewBindings;

public final class BottomSingleButtonBarBinding {
    public final COUIButton btnApply;
    private final LinearLayout rootView;

    private BottomSingleButtonBarBinding(LinearLayout linearLayout, COUIButton applyButton) {
        this.rootView = linearLayout;
        this.btnApply = applyButton;
    }

    public View getRoot() {
        return this.rootView;
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }

    /**
     * The parent is passed so layout params come from it, but the view is attached only when
     * attachToParent is true, which then needs a non-null viewGroup.
     */
    public static BottomSingleButtonBarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.bottom_single_button_bar, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static BottomSingleButtonBarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static BottomSingleButtonBarBinding bind(View view) {
        int id = R.id.btn_apply;
        COUIButton applyButton = (COUIButton) ViewBindings.findChildViewById(id, view);
        if (applyButton != null) {
            // The root must be a LinearLayout or the cast throws ClassCastException.
            return new BottomSingleButtonBarBinding((LinearLayout) view, applyButton);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
