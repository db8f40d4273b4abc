/*
 * Callbacks for a view's window attach, detach, relayout and removal.
 */
package com.oplus.flexibletask.baseview;

public interface ViewHook {
    void onAttachedToWindow();

    void onDetachedFromWindow();

    void relayout();

    void removeViewOnCallBack();
}
