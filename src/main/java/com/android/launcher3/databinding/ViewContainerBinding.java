/*
 * Gives typed access to the view_container layout, whose root is a ShortcutContainer holding an
 * OplusBubbleTextView label, a GridRecyclerView and an ImageView. The inflate overloads inflate
 * the layout and hand the root to bind. bind checks the three children in order and throws a
 * NullPointerException naming the first one that is null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.viewcontainer.GridRecyclerView;
import com.android.launcher3.viewcontainer.ShortcutContainer;

import bindingutil.ViewFinder;

public final class ViewContainerBinding {
    private final ShortcutContainer rootView;

    public final OplusBubbleTextView containerName;

    public final GridRecyclerView recyclerView;

    public final ImageView transitionImg;

    /**
     * Holds the root itself, the same object as rootView, cast to ShortcutContainer.
     */
    public final ShortcutContainer viewContainer;

    private ViewContainerBinding(ShortcutContainer rootView, OplusBubbleTextView containerName, GridRecyclerView recyclerView, ImageView transitionImg, ShortcutContainer viewContainer) {
        this.rootView = rootView;
        this.containerName = containerName;
        this.recyclerView = recyclerView;
        this.transitionImg = transitionImg;
        this.viewContainer = viewContainer;
    }

    public ShortcutContainer getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static ViewContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewContainerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewContainerBinding bind(View rootView) {
        int id;
        // Each failed lookup leaves the labeled block with id still set to that view's id, so the
        // code after the block reports exactly which view was missing. A complete set returns from
        // inside the block and never reaches the throw.
        missingId: {
            id = R.id.container_name;
            OplusBubbleTextView containerName = (OplusBubbleTextView) ViewFinder.findChild(id, rootView);
            if (containerName == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            GridRecyclerView recyclerView = (GridRecyclerView) ViewFinder.findChild(id, rootView);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.transition_img;
            ImageView transitionImg = (ImageView) ViewFinder.findChild(id, rootView);
            if (transitionImg == null) {
                break missingId;
            }

            // No lookup is made for the container because the root view serves as it. This cast
            // and the one below therefore fail alike with ClassCastException if the root is
            // another type.
            ShortcutContainer viewContainer = (ShortcutContainer) rootView;

            return new ViewContainerBinding((ShortcutContainer) rootView, containerName,
                    recyclerView, transitionImg, viewContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
