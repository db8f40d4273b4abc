// Stands in for the phone maker's framework wrapper around a view's hidden members.
package com.oplus.wrapper.view;

import android.graphics.Rect;

public class View {
    private final android.view.View mView;

    public View(android.view.View view) {
        mView = view;
    }

    /** The root of the view's window, null while detached. */
    public android.view.ViewRootImpl getViewRootImpl() {
        return mView.getViewRootImpl();
    }

    /** Shown in a window and at least partly on screen. */
    public boolean isVisibleToUser() {
        return mView.isAttachedToWindow() && mView.isShown() && mView.getGlobalVisibleRect(new Rect());
    }
}
