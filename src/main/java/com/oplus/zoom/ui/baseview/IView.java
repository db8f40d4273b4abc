/*
 * Contract for a view placed through the window manager. It must supply its view and layout
 * params, while animated add and remove, creation and a ViewHook are optional no-ops.
 */
package com.oplus.zoom.ui.baseview;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;

public interface IView {
    default void animAdd(AnimatorListenerAdapter listener) {
    }

    default void animRemove(AnimatorListenerAdapter listener) {
    }

    default void onCreate() {
    }

    View getView();

    WindowManager.LayoutParams getWindowParams();

    default void setHook(ViewHook hook) {
    }

    String FLOAT_HANDLE_VIEW_TITLE = "ValbeRenZoomFloatHandleView";
}
