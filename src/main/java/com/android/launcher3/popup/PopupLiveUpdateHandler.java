/*
 * Ties a popup's time on screen to the data provider's change listener. Attaching the popup's view
 * installs this handler as the listener, and detaching resets the provider to its no-op listener.
 * The provider holds only one change listener, so a second handler replaces the first, and
 * detaching any handler clears whichever one is set. Subclasses override the default callbacks to
 * refresh the popup.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.views.ActivityContext;

/**
 * Keeps an open popup up to date with the popup data: while the popup is attached it listens to
 * the context's popup data provider; a subclass reacts to the changes.
 */
public abstract class PopupLiveUpdateHandler<T extends Context & ActivityContext> implements
        PopupDataProvider.PopupDataChangeListener, View.OnAttachStateChangeListener {

    protected final T mContext;
    protected final PopupContainerWithArrow<T> mPopupContainerWithArrow;

    public PopupLiveUpdateHandler(T context, PopupContainerWithArrow<T> popupContainerWithArrow) {
        mContext = context;
        mPopupContainerWithArrow = popupContainerWithArrow;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        PopupDataProvider provider = mContext.getPopupDataProvider();
        if (provider != null) {
            provider.setChangeListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        PopupDataProvider provider = mContext.getPopupDataProvider();
        if (provider != null) {
            // Passing null makes the provider fall back to its no-op listener rather than keep a
            // reference to this handler.
            provider.setChangeListener(null);
        }
    }

    /** Opens a new popup for the icon (after the data changed what it must show). */
    protected abstract void showPopupContainerForIcon(BubbleTextView icon);
}
