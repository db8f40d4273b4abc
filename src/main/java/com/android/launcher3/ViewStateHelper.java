/*
 * A null view is ignored; otherwise the visibility is set first and then the alpha, with no
 * animation.
 */
package com.android.launcher3;

import android.view.View;

/** Sets visibility and alpha of a view together. */
public final class ViewStateHelper {

    private ViewStateHelper() {
    }

    public static void setVisibilityAndAlpha(View view, int visibility, float alpha) {
        if (view != null) {
            view.setVisibility(visibility);
            view.setAlpha(alpha);
        }
    }
}
