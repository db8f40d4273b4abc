/*
 * Wraps the divider layout: inflate produces the view tree, and bind checks that the divider image
 * exists under the root, which must itself be a RelativeLayout. The root is kept twice, as header
 * and as the private root, so header and getRoot give the same object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.R;

import bindings.ViewFinder;

public final class AllAppsDividerBinding {
    public final RelativeLayout header;
    public final ImageView headerDivider;
    private final RelativeLayout rootView;

    private AllAppsDividerBinding(RelativeLayout rootView, RelativeLayout header, ImageView headerDivider) {
        this.rootView = rootView;
        this.header = header;
        this.headerDivider = headerDivider;
    }

    public static AllAppsDividerBinding bind(View rootView) {
        // The cast runs before any lookup, so a wrong root type fails with ClassCastException
        // before the missing-id check can report anything.
        RelativeLayout header = (RelativeLayout) rootView;
        int id = R.id.header_divider;
        ImageView headerDivider = (ImageView) ViewFinder.findById(id, rootView);
        if (headerDivider != null) {
            return new AllAppsDividerBinding(header, header, headerDivider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static AllAppsDividerBinding inflate(LayoutInflater inflater) {
        // With no parent the inflater builds no layout params for the root, so whoever adds it to
        // a container later must supply them.
        return inflate(inflater, null, false);
    }

    public static AllAppsDividerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.all_apps_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
