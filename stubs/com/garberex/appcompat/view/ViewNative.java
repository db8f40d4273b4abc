// Stands in for a view helper of the phone maker's UI library (outside code).
package com.garberex.appcompat.view;

import android.view.View;

public final class ViewNative {
    private ViewNative() {
    }

    /** Sets the view's vertical scroll position. */
    public static void b(int scrollY, View view) {
        view.setScrollY(scrollY);
    }
}
