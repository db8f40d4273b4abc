/*
 * Binds the rapid_hint_panel_v15 layout, which has the same shape as the other rapid hint panel
 * binding: a linear layout root holding an icon and a title. inflate produces the view tree from
 * that layout and passes it to bind. bind requires both children in order and casts the root.
 * getRoot forwards to getRootView, so both return the one root object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oplus.quickstep.rapidreaction.widget.RapidIconView;

import bindings.ChildViewFinder;

public final class RapidHintPanelV15Binding {
    private final LinearLayout rootView;

    public final RapidIconView rapidIcon;

    public final TextView rapidTitle;

    private RapidHintPanelV15Binding(LinearLayout linearLayout, RapidIconView rapidIconView, TextView textView) {
        this.rootView = linearLayout;
        this.rapidIcon = rapidIconView;
        this.rapidTitle = textView;
    }

    public static RapidHintPanelV15Binding bind(View view) {
        // The icon is checked first, so if both children are absent only rapid_icon appears in the
        // exception.
        int id = R.id.rapid_icon;
        RapidIconView rapidIconView = (RapidIconView) ChildViewFinder.findChildView(id, view);
        if (rapidIconView != null) {
            id = R.id.rapid_title;
            TextView textView = (TextView) ChildViewFinder.findChildView(id, view);
            if (textView != null) {
                // The root is cast only after both lookups succeed; a root that is not a
                // LinearLayout throws ClassCastException.
                return new RapidHintPanelV15Binding((LinearLayout) view, rapidIconView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RapidHintPanelV15Binding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static RapidHintPanelV15Binding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToParent false keeps the returned view as the layout root for bind.
        // A true flag then calls addView, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.rapid_hint_panel_v15, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }
}
