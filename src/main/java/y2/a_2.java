package y2;

import android.view.View;

import viewbinding.ViewBindings;

/**
 * Child view lookup used by the generated view bindings; see {@link ViewBindings}.
 */
public final class a_2 {

    public static View a(int id, View rootView) {
        return ViewBindings.findChildViewById(id, rootView);
    }

    private a_2() {
    }
}
