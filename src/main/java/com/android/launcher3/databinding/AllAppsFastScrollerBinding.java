/*
 * Binds the all-apps fast-scroller views: a touch search view, its layout, a recycler fast
 * scroller and a popup text view, which this layout adds straight into a caller-given parent.
 * Unlike most bindings here, there is no parentless inflate. inflate adds the layout to a required
 * parent and binds that parent, so getRoot returns the parent and the four lookups run against it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusFastScrollLayout;
import com.android.launcher3.views.OplusRecyclerViewFastScroller;
import com.garberex.appcompat.touchsearchview.COUITouchSearchView;

import bindings.ViewFinder;

public final class AllAppsFastScrollerBinding {
    public final COUITouchSearchView couiFastScroller;
    public final OplusFastScrollLayout couiFastScrollerLayout;
    public final OplusRecyclerViewFastScroller fastScroller;
    public final TextView fastScrollerPopup;
    private final View rootView;

    private AllAppsFastScrollerBinding(View rootView, COUITouchSearchView couiFastScroller, OplusFastScrollLayout couiFastScrollerLayout, OplusRecyclerViewFastScroller fastScroller, TextView fastScrollerPopup) {
        this.rootView = rootView;
        this.couiFastScroller = couiFastScroller;
        this.couiFastScrollerLayout = couiFastScrollerLayout;
        this.fastScroller = fastScroller;
        this.fastScrollerPopup = fastScrollerPopup;
    }

    public static AllAppsFastScrollerBinding bind(View rootView) {
        // id holds the last looked-up view, so the error names the missing one
        int id = R.id.coui_fast_scroller;
        // Children are checked in order, and the first null result fixes the id reported in the
        // exception. For example, a missing fast_scroller is named even if fast_scroller_popup is
        // missing as well.
        COUITouchSearchView cOUITouchSearchView = (COUITouchSearchView) ViewFinder.findById(id, rootView);
        if (cOUITouchSearchView != null) {
            id = R.id.coui_fast_scroller_layout;
            OplusFastScrollLayout oplusFastScrollLayout = (OplusFastScrollLayout) ViewFinder.findById(id, rootView);
            if (oplusFastScrollLayout != null) {
                id = R.id.fast_scroller;
                OplusRecyclerViewFastScroller oplusRecyclerViewFastScroller = (OplusRecyclerViewFastScroller) ViewFinder.findById(id, rootView);
                if (oplusRecyclerViewFastScroller != null) {
                    id = R.id.fast_scroller_popup;
                    TextView textView = (TextView) ViewFinder.findById(id, rootView);
                    if (textView != null) {
                        // The root is stored as a plain View without a cast, so any parent type is
                        // accepted.
                        return new AllAppsFastScrollerBinding(rootView, cOUITouchSearchView, oplusFastScrollLayout, oplusRecyclerViewFastScroller, textView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public View getRoot() {
        return this.rootView;
    }

    public static AllAppsFastScrollerBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A null parent is rejected up front with a NullPointerException naming it, since there
        // would be nothing to bind.
        if (parent != null) {
            // With a non-null parent, this two-argument inflate attaches the inflated views to
            // parent, so parent, not the inflated view, is what gets bound.
            inflater.inflate(R.layout.all_apps_fast_scroller, parent);
            return bind(parent);
        }
        throw new NullPointerException("parent");
    }
}
