/*
 * Binds a placeholder made of a title image and four light views, inflated straight into an
 * existing parent rather than as a separate root. Unlike the other bindings here, inflate requires
 * a parent and returns a binding whose root is that parent, so bind searches the parent for the
 * five children. The root field is a plain View, so bind performs no cast on it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.launcher3.R;

import bindings.ChildViewFinder;

public final class PullUpLightPlaceholderBinding {
    /**
     * Holds whichever view was passed to bind; through inflate this is the parent.
     */
    private final View rootView;

    public final AppCompatImageView pullUpLightTitle;

    public final View pullUpLightView1;

    public final View pullUpLightView2;

    public final View pullUpLightView3;

    public final View pullUpLightView4;

    private PullUpLightPlaceholderBinding(View rootView, AppCompatImageView pullUpLightTitle, View pullUpLightView1, View pullUpLightView2, View pullUpLightView3, View pullUpLightView4) {
        this.rootView = rootView;
        this.pullUpLightTitle = pullUpLightTitle;
        this.pullUpLightView1 = pullUpLightView1;
        this.pullUpLightView2 = pullUpLightView2;
        this.pullUpLightView3 = pullUpLightView3;
        this.pullUpLightView4 = pullUpLightView4;
    }

    public static PullUpLightPlaceholderBinding bind(View view) {
        // The five lookups run in a fixed order and id follows each one, so the error names the
        // first child found missing: the title, then view1 to view4.
        int id = R.id.pull_up_light_title;
        AppCompatImageView pullUpLightTitle = (AppCompatImageView) ChildViewFinder.findChildView(id, view);
        if (pullUpLightTitle != null) {
            id = R.id.pull_up_light_view1;
            View lightView1 = ChildViewFinder.findChildView(id, view);
            if (lightView1 != null) {
                id = R.id.pull_up_light_view2;
                View lightView2 = ChildViewFinder.findChildView(id, view);
                if (lightView2 != null) {
                    id = R.id.pull_up_light_view3;
                    View lightView3 = ChildViewFinder.findChildView(id, view);
                    if (lightView3 != null) {
                        id = R.id.pull_up_light_view4;
                        View lightView4 = ChildViewFinder.findChildView(id, view);
                        if (lightView4 != null) {
                            // Because the root is kept as a plain View, any view holding the five
                            // children can be bound without a cast.
                            return new PullUpLightPlaceholderBinding(view, pullUpLightTitle, lightView1, lightView2, lightView3, lightView4);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public View getRoot() {
        return this.rootView;
    }

    public static PullUpLightPlaceholderBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            // The two-argument inflate attaches the inflated content to parent. The children
            // become reachable from parent, so parent is what gets bound.
            inflater.inflate(R.layout.pull_up_light_placeholder, parent);
            return bind(parent);
        }
        // A null parent is rejected up front, since without one the content would be attached
        // nowhere and bind would have no root.
        throw new NullPointerException("parent");
    }
}
