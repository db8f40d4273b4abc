/*
 * A static forwarder that hands a child view lookup straight to ViewBindings; the private
 * constructor keeps it from being instantiated.
 */
package y2;

import android.view.View;

import viewbinding.ViewBindings;

/**
 * Child view lookup used by the generated view bindings; see {@link ViewBindings}.
 */
public final class ChildViewLookup {

    public static View findChildViewById(int id, View rootView) {
        return ViewBindings.findChildViewById(id, rootView);
    }

    private ChildViewLookup() {
    }
}
