package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.launcher3.R;
import com.google.android.material.imageview.ShapeableImageView;

import viewlookup.ViewLookup;

/**
 * Holds the views of the loading header layout; the root is itself the identifier container, so
 * both fields refer to one LinearLayout.
 */
public final class LayoutLoadingHeaderBinding {
    public final LinearLayout assistantIdentifierContainer;
    public final ShapeableImageView identifierIcon;
    public final AppCompatTextView identifierTitle;
    private final LinearLayout rootView;

    private LayoutLoadingHeaderBinding(LinearLayout linearLayout, LinearLayout linearLayout2, ShapeableImageView shapeableImageView, AppCompatTextView appCompatTextView) {
        this.rootView = linearLayout;
        this.assistantIdentifierContainer = linearLayout2;
        this.identifierIcon = shapeableImageView;
        this.identifierTitle = appCompatTextView;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static LayoutLoadingHeaderBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LayoutLoadingHeaderBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflates without attaching so the caller decides; when z is true the view is added to
        // viewGroup by hand, which then must not be null.
        View inflate = layoutInflater.inflate(R.layout.layout_loading_header, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Casts the root to LinearLayout and requires both child ids; a missing child throws with the
     * resource name of the first id not found.
     */
    public static LayoutLoadingHeaderBinding bind(View view) {
        LinearLayout linearLayout = (LinearLayout) view;
        int i = R.id.identifier_icon;
        ShapeableImageView shapeableImageView = (ShapeableImageView) ViewLookup.findChildViewById(i, view);
        if (shapeableImageView != null) {
            // i is reassigned before each lookup so the exception below reports the id that
            // failed.
            i = R.id.identifier_title;
            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewLookup.findChildViewById(i, view);
            if (appCompatTextView != null) {
                // The root is passed twice because it doubles as the assistant identifier
                // container.
                return new LayoutLoadingHeaderBinding(linearLayout, linearLayout, shapeableImageView, appCompatTextView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
