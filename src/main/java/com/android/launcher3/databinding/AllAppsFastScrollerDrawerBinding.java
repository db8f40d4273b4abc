/*
 * Binds the drawer variant of the fast-scroller views, where the touch search view field has its
 * own subclass type; otherwise the same four ids are resolved. inflate adds the drawer layout into
 * a required parent and binds that parent, so every lookup runs against the parent and getRoot
 * returns it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusCOUITouchSearchView;
import com.android.launcher3.allapps.OplusFastScrollLayout;
import com.android.launcher3.views.OplusRecyclerViewFastScroller;

import bindings.ViewFinder;

public final class AllAppsFastScrollerDrawerBinding {
    public final OplusCOUITouchSearchView couiFastScroller;
    public final OplusFastScrollLayout couiFastScrollerLayout;
    public final OplusRecyclerViewFastScroller fastScroller;
    public final TextView fastScrollerPopup;
    private final View rootView;

    private AllAppsFastScrollerDrawerBinding(View rootView, OplusCOUITouchSearchView couiFastScroller, OplusFastScrollLayout couiFastScrollerLayout, OplusRecyclerViewFastScroller fastScroller, TextView fastScrollerPopup) {
        this.rootView = rootView;
        this.couiFastScroller = couiFastScroller;
        this.couiFastScrollerLayout = couiFastScrollerLayout;
        this.fastScroller = fastScroller;
        this.fastScrollerPopup = fastScrollerPopup;
    }

    public static AllAppsFastScrollerDrawerBinding bind(View rootView) {
        // id holds the last looked-up view, so the error names the missing one
        int id = R.id.coui_fast_scroller;
        // If the view under coui_fast_scroller is not of the drawer's search view subclass, this
        // cast throws ClassCastException instead of the missing-id error. Each later id is checked
        // only after the previous one was found.
        OplusCOUITouchSearchView oplusCOUITouchSearchView = (OplusCOUITouchSearchView) ViewFinder.findById(id, rootView);
        if (oplusCOUITouchSearchView != null) {
            id = R.id.coui_fast_scroller_layout;
            OplusFastScrollLayout oplusFastScrollLayout = (OplusFastScrollLayout) ViewFinder.findById(id, rootView);
            if (oplusFastScrollLayout != null) {
                id = R.id.fast_scroller;
                OplusRecyclerViewFastScroller oplusRecyclerViewFastScroller = (OplusRecyclerViewFastScroller) ViewFinder.findById(id, rootView);
                if (oplusRecyclerViewFastScroller != null) {
                    id = R.id.fast_scroller_popup;
                    TextView textView = (TextView) ViewFinder.findById(id, rootView);
                    if (textView != null) {
                        // No cast of the root is needed, because it is kept as a plain View.
                        return new AllAppsFastScrollerDrawerBinding(rootView, oplusCOUITouchSearchView, oplusFastScrollLayout, oplusRecyclerViewFastScroller, textView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        // id holds the lookup that failed, for example coui_fast_scroller_layout if that layout is
        // absent, and its resource name goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public View getRoot() {
        return this.rootView;
    }

    public static AllAppsFastScrollerDrawerBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A null parent is rejected before inflating, since the parent is the view that bind
        // searches.
        if (parent != null) {
            // Calling inflate with a non-null root attaches the inflated views to parent right
            // away.
            inflater.inflate(R.layout.all_apps_fast_scroller_drawer, parent);
            return bind(parent);
        }
        throw new NullPointerException("parent");
    }
}
