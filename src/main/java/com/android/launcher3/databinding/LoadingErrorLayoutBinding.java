package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewlookup.ViewLookup;

/**
 * Holds the views of the loading error layout with a FrameLayout root.
 */
public final class LoadingErrorLayoutBinding {
    public final LinearLayout errorTextContainer;
    public final TextView loadingFailedText;
    public final TextView loadingRetryText;
    private final FrameLayout rootView;

    private LoadingErrorLayoutBinding(FrameLayout frameLayout, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.rootView = frameLayout;
        this.errorTextContainer = linearLayout;
        this.loadingFailedText = textView;
        this.loadingRetryText = textView2;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static LoadingErrorLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LoadingErrorLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflation never attaches; when z is true the view is added to viewGroup, which must then
        // be non-null.
        View inflate = layoutInflater.inflate(R.layout.loading_error_layout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Requires the error text container and both text views; the first id not found is named in
     * the thrown exception.
     */
    public static LoadingErrorLayoutBinding bind(View view) {
        int i = R.id.error_text_container;
        LinearLayout linearLayout = (LinearLayout) ViewLookup.findChildViewById(i, view);
        if (linearLayout != null) {
            i = R.id.loading_failed_text;
            TextView textView = (TextView) ViewLookup.findChildViewById(i, view);
            if (textView != null) {
                i = R.id.loading_retry_text;
                TextView textView2 = (TextView) ViewLookup.findChildViewById(i, view);
                if (textView2 != null) {
                    // The root is cast to FrameLayout only after all children are found.
                    return new LoadingErrorLayoutBinding((FrameLayout) view, linearLayout, textView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
