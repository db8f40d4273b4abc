/*
 * Forwards to the class of the same name in viewbinding, so both packages return the same view for
 * a given id and root.
 */
package views;

import android.view.View;

/**
 * Child view lookup used by the generated view bindings; see {@link viewbinding.ViewBindings}.
 */
public final class ViewBindings {

    public static View findChildViewById(int id, View rootView) {
        return viewbinding.ViewBindings.findChildViewById(id, rootView);
    }

    private ViewBindings() {
    }
}
