/*
 * Gives typed access to the views of the loading header layout. inflate builds the tree from
 * R.layout.layout_loading_header and hands its root to bind, which casts the root and looks up the
 * icon and title children by id. bind either returns a binding with every field set or throws, so
 * callers never receive a half-filled instance. The root view and assistantIdentifierContainer are
 * the same LinearLayout object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.launcher3.R;
import com.google.android.material.imageview.ShapeableImageView;

import viewlookup.ViewLookup;

public final class LayoutLoadingHeaderBinding {
    /**
     * Holds the same object as rootView, because bind passes the cast root for both constructor
     * arguments.
     */
    public final LinearLayout assistantIdentifierContainer;
    public final ShapeableImageView identifierIcon;
    public final AppCompatTextView identifierTitle;
    private final LinearLayout rootView;

    private LayoutLoadingHeaderBinding(LinearLayout rootView, LinearLayout assistantIdentifierContainer, ShapeableImageView identifierIcon, AppCompatTextView identifierTitle) {
        this.rootView = rootView;
        this.assistantIdentifierContainer = assistantIdentifierContainer;
        this.identifierIcon = identifierIcon;
        this.identifierTitle = identifierTitle;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and no attachment, so LayoutInflater has no parent to build layout
     * params from for the root.
     */
    public static LayoutLoadingHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutLoadingHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the caller decides; when attachToParent is true the view is added to
        // parent by hand, which then must not be null.
        View root = inflater.inflate(R.layout.layout_loading_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutLoadingHeaderBinding bind(View view) {
        // The root itself is cast rather than looked up, so a root that is not a LinearLayout
        // fails with ClassCastException before any child lookup runs.
        LinearLayout assistantIdentifierContainer = (LinearLayout) view;
        int id = R.id.identifier_icon;
        ShapeableImageView identifierIcon = (ShapeableImageView) ViewLookup.findChildViewById(id, view);
        if (identifierIcon != null) {
            // id is reassigned before each lookup so the exception below reports the id that
            // failed.
            id = R.id.identifier_title;
            AppCompatTextView identifierTitle = (AppCompatTextView) ViewLookup.findChildViewById(id, view);
            if (identifierTitle != null) {
                return new LayoutLoadingHeaderBinding(assistantIdentifierContainer, assistantIdentifierContainer, identifierIcon, identifierTitle);
            }
        }
        // Reached when either lookup returns null. For example, if the icon is found but the title
        // is not, id still holds R.id.identifier_title, so the message names the title's resource.
        // A missing view surfaces as NullPointerException, not as a resource exception.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
