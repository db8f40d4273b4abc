/*
 * Wraps the view_container_item layout, a FrameLayout root holding one OplusBubbleTextView, and is
 * built only through bind, which both inflate overloads call. bind requires the shortcutIcon child
 * and throws a NullPointerException naming its id when the lookup gives null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

import bindingutil.ViewFinder;

/**
 * A view binding class for the view container item layout.
 */
public final class ViewContainerItemBinding {
    private final FrameLayout rootView;

    public final OplusBubbleTextView shortcutIcon;

    private ViewContainerItemBinding(FrameLayout rootView, OplusBubbleTextView shortcutIcon) {
        this.rootView = rootView;
        this.shortcutIcon = shortcutIcon;
    }

    public FrameLayout getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ViewContainerItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewContainerItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added afterwards only when attachToParent is true, which then
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.view_container_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewContainerItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.shortcutIcon;
            OplusBubbleTextView shortcutIcon = (OplusBubbleTextView) ViewFinder.findChild(id, rootView);
            if (shortcutIcon == null) {
                break missingId;
            }

            // The root is cast to FrameLayout here, so a root of another view type fails with
            // ClassCastException even when the icon was found.
            return new ViewContainerItemBinding((FrameLayout) rootView, shortcutIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
