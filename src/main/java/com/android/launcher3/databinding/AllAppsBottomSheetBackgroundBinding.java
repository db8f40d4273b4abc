/*
 * Binds the all_apps_bottom_sheet_background layout, whose root FrameLayout is itself the bottom
 * sheet background, plus two required children: the handle and the handle area. The inflate
 * overloads create the tree and call bind, which casts the root first and then looks up both
 * children in order.
 */
package com.android.launcher3.databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.R;

import bindings.ViewLookup;

public final class AllAppsBottomSheetBackgroundBinding {
    public final FrameLayout bottomSheetBackground;
    public final View bottomSheetHandle;
    public final View bottomSheetHandleArea;
    private final FrameLayout rootView;

    private AllAppsBottomSheetBackgroundBinding(FrameLayout rootView, FrameLayout bottomSheetBackground, View bottomSheetHandle, View bottomSheetHandleArea) {
        this.rootView = rootView;
        this.bottomSheetBackground = bottomSheetBackground;
        this.bottomSheetHandle = bottomSheetHandle;
        this.bottomSheetHandleArea = bottomSheetHandleArea;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public static AllAppsBottomSheetBackgroundBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only shapes layout parameters during inflation; the root is added to it only when
     * attachToParent is true, so true with a null parent fails.
     */
    public static AllAppsBottomSheetBackgroundBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.all_apps_bottom_sheet_background, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AllAppsBottomSheetBackgroundBinding bind(android.view.View rootView) {
        // The cast runs before any lookup, so a root that is not a FrameLayout throws
        // ClassCastException even if the children are all present.
        FrameLayout bottomSheetBackground = (FrameLayout) rootView;
        int id = R.id.bottom_sheet_handle;
        View bottomSheetHandle = ViewLookup.findChildById(id, rootView);
        if (bottomSheetHandle != null) {
            id = R.id.bottom_sheet_handle_area;
            View bottomSheetHandleArea = ViewLookup.findChildById(id, rootView);
            if (bottomSheetHandleArea != null) {
                // The same FrameLayout fills both the root and the bottomSheetBackground field, so
                // getRootView and bottomSheetBackground return one object.
                return new AllAppsBottomSheetBackgroundBinding(bottomSheetBackground, bottomSheetBackground, bottomSheetHandle, bottomSheetHandleArea);
            }
        }
        // id still holds whichever of the two handle IDs failed; for example, a missing handle
        // reports bottom_sheet_handle and the handle area is never checked.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }
}
