/*
 * Looks up a view by id below a root: it searches each child's subtree in index order and returns
 * the first match.
 */
package viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Child view lookup used by the generated view bindings.
 */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Like {@link View#findViewById(int)} but skips the root itself: returns the first child
     * (or child's descendant) with the id, or null.
     */
    public static View findChildViewById(int id, View rootView) {
        // A plain View has no children, so it yields null even when its own id matches.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup rootViewGroup = (ViewGroup) rootView;
        final int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child's findViewById checks the child itself, then its descendants; if children
            // 0 and 2 both hold the id, child 0's view is returned.
            final View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
