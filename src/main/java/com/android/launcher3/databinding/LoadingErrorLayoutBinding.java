/*
 * Binds the loading error layout: a FrameLayout root holding a text container and two text views.
 * inflate creates the tree and passes the root to bind. bind looks up the three children in order
 * and throws on the first one missing, so a returned binding has every field set.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewlookup.ViewLookup;

public final class LoadingErrorLayoutBinding {
    public final LinearLayout errorTextContainer;
    public final TextView loadingFailedText;
    public final TextView loadingRetryText;
    /**
     * Returned by getRoot and only set from the cast view argument in bind.
     */
    private final FrameLayout rootView;

    private LoadingErrorLayoutBinding(FrameLayout rootView, LinearLayout errorTextContainer, TextView loadingFailedText, TextView loadingRetryText) {
        this.rootView = rootView;
        this.errorTextContainer = errorTextContainer;
        this.loadingFailedText = loadingFailedText;
        this.loadingRetryText = loadingRetryText;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static LoadingErrorLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoadingErrorLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; when attachToParent is true the view is added to parent, which must then
        // be non-null.
        View root = inflater.inflate(R.layout.loading_error_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingErrorLayoutBinding bind(View view) {
        // The lookups run before any cast of the root, so a missing child is always reported
        // before a wrong root type.
        int id = R.id.error_text_container;
        LinearLayout errorTextContainer = (LinearLayout) ViewLookup.findChildViewById(id, view);
        if (errorTextContainer != null) {
            id = R.id.loading_failed_text;
            TextView loadingFailedText = (TextView) ViewLookup.findChildViewById(id, view);
            if (loadingFailedText != null) {
                id = R.id.loading_retry_text;
                TextView loadingRetryText = (TextView) ViewLookup.findChildViewById(id, view);
                if (loadingRetryText != null) {
                    // The FrameLayout cast is the last step, so a root of another type throws
                    // ClassCastException only after all three children were found.
                    return new LoadingErrorLayoutBinding((FrameLayout) view, errorTextContainer, loadingFailedText, loadingRetryText);
                }
            }
        }
        // id names the child whose lookup failed. For example, when the container and failed text
        // are found but the retry text is not, id equals R.id.loading_retry_text.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
