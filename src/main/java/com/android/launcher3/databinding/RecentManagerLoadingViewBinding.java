/*
 * Wraps the inflated recent_manager_loading_view tree in an object that holds typed references to
 * its root and to two required children, a TextView and a COUILoadingView. Both inflate overloads
 * end in bind, which checks the children and builds the instance. bind can also be called directly
 * on a view that was already inflated elsewhere.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.garberex.appcompat.progressbar.COUILoadingView;

import views.ChildViewFinder;

public final class RecentManagerLoadingViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout loadingLayout;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final COUILoadingView loadingView;

    private RecentManagerLoadingViewBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout loadingLayout, @NonNull TextView loadingText,
            @NonNull COUILoadingView loadingView) {
        this.rootView = rootView;
        this.loadingLayout = loadingLayout;
        this.loadingText = loadingText;
        this.loadingView = loadingView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentManagerLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecentManagerLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without attaching the root. Attaching is done by addView below, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.recent_manager_loading_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentManagerLoadingViewBinding bind(@NonNull View rootView) {
        // Breaks out to the error below when a required child view is missing.
        int id;
        missingId: {
            // The root itself serves as loadingLayout. This cast runs before any lookup, so a root
            // that is not a LinearLayout fails with ClassCastException, not with the missing-view
            // error.
            LinearLayout loadingLayout = (LinearLayout) rootView;

            id = R.id.loadingText;
            TextView loadingText = (TextView) ChildViewFinder.find(id, rootView);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.loadingView;
            COUILoadingView loadingView = (COUILoadingView) ChildViewFinder.find(id, rootView);
            if (loadingView == null) {
                break missingId;
            }

            return new RecentManagerLoadingViewBinding((LinearLayout) rootView, loadingLayout,
                    loadingText, loadingView);
        }
        // id still holds the last id assigned, which is the one whose lookup returned null.
        // getResourceName turns it into a package:type/entry string, such as one ending in
        // id/loadingText, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
