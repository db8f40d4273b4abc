/*
 * Contract for a view that is added as its own window: an implementer supplies the view and its
 * WindowManager layout params. The lifecycle, animation and hook methods default to no-ops, so an
 * implementer overrides only the ones it needs.
 */
package com.oplus.flexibletask.baseview;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;

public interface IView {
    String FLOAT_HANDLE_VIEW_TITLE = "ValbeRenZoomFloatHandleView";

    View getView();

    WindowManager.LayoutParams getWindowParams();

    default void onCreate() {
    }

    default void animAdd(AnimatorListenerAdapter adapter) {
    }

    default void animRemove(AnimatorListenerAdapter adapter) {
    }

    default void setHook(ViewHook hook) {
    }
}
