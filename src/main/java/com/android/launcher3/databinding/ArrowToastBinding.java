/*
 * Binds the arrow toast layout's arrow, dismiss button and text views into one holder. inflate
 * adds the layout straight into a required parent and then binds that parent, so the parent itself
 * becomes the root. bind can also be called on an existing view tree.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class ArrowToastBinding {
    public final View arrow;
    public final ImageView dismiss;
    private final View rootView;
    public final TextView text;

    private ArrowToastBinding(View rootView, View arrow, ImageView dismiss, TextView text) {
        this.rootView = rootView;
        this.arrow = arrow;
        this.dismiss = dismiss;
        this.text = text;
    }

    public View getRoot() {
        return this.rootView;
    }

    public static ArrowToastBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            inflater.inflate(R.layout.arrow_toast, parent);
            return bind(parent);
        }
        // A null parent is rejected here, before anything is inflated, because the layout is added
        // into the parent and the parent becomes the root.
        throw new NullPointerException("parent");
    }

    public static ArrowToastBinding bind(View view) {
        // id always holds the ID being tried, so the exception names the first view that is
        // missing; e.g. if arrow and dismiss are found but text is not, the message names the text
        // ID.
        int id = R.id.arrow;
        View arrow = ViewBindings.findChildViewById(id, view);
        if (arrow != null) {
            id = R.id.dismiss;
            ImageView dismiss = (ImageView) ViewBindings.findChildViewById(id, view);
            if (dismiss != null) {
                id = R.id.text;
                TextView text = (TextView) ViewBindings.findChildViewById(id, view);
                if (text != null) {
                    return new ArrowToastBinding(view, arrow, dismiss, text);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
