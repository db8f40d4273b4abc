/*
 * Binds one header row of the widget list, whose root is a WidgetsListHeader holding an app icon,
 * a title, a subtitle and a check box toggle. bind looks up the four children in a fixed nested
 * order and casts the root only once all four are present. The same root then fills both rootView
 * and widgetsListHeader.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.widget.picker.WidgetsListHeader;

import viewbinding.ViewBindings;

public final class WidgetsListRowHeaderBinding {
    /**
     * Same object as widgetsListHeader.
     */
    private final WidgetsListHeader rootView;
    public final ImageView appIcon;
    public final TextView appSubtitle;
    public final TextView appTitle;
    public final CheckBox toggle;
    public final WidgetsListHeader widgetsListHeader;

    private WidgetsListRowHeaderBinding(WidgetsListHeader rootView, ImageView appIcon, TextView appSubtitle, TextView appTitle, CheckBox toggle, WidgetsListHeader widgetsListHeader) {
        this.rootView = rootView;
        this.appIcon = appIcon;
        this.appSubtitle = appSubtitle;
        this.appTitle = appTitle;
        this.toggle = toggle;
        this.widgetsListHeader = widgetsListHeader;
    }

    public WidgetsListHeader getRoot() {
        return this.rootView;
    }

    public static WidgetsListRowHeaderBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached and adds the row only when attachToParent is true. A true flag with a
     * null parent fails at addView.
     */
    public static WidgetsListRowHeaderBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.widgets_list_row_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsListRowHeaderBinding bind(View view) {
        // id advances to the next resource only after the previous child is found, so on
        // fall-through it holds the first missing id. For example, with the icon and subtitle
        // present but no title, it is R.id.app_title.
        int id = R.id.app_icon;
        ImageView appIcon = (ImageView) ViewBindings.findChildViewById(id, view);
        if (appIcon != null) {
            id = R.id.app_subtitle;
            TextView appSubtitle = (TextView) ViewBindings.findChildViewById(id, view);
            if (appSubtitle != null) {
                id = R.id.app_title;
                TextView appTitle = (TextView) ViewBindings.findChildViewById(id, view);
                if (appTitle != null) {
                    id = R.id.toggle;
                    CheckBox toggle = (CheckBox) ViewBindings.findChildViewById(id, view);
                    if (toggle != null) {
                        // The root is cast last, so a missing child is reported before a wrong
                        // root type could raise ClassCastException.
                        WidgetsListHeader root = (WidgetsListHeader) view;
                        return new WidgetsListRowHeaderBinding(root, appIcon, appSubtitle, appTitle, toggle, root);
                    }
                }
            }
        }
        // Reached whenever any of the four lookups returns null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
