/*
 * Callbacks for a view's relayout, removal, and attach and detach events.
 */
package com.oplus.zoom.ui.baseview;

public interface ViewHook {
    void relayout();

    void removeViewOnCallBack();

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
