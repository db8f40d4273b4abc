// Stand-in for the phone maker's wrapper com.oplus.wrapper.view.ViewTreeObserver, which exposes the
// hidden internal-insets listeners of android.view.ViewTreeObserver (a window reports the region that
// takes touches). Those listeners are framework-internal, so here they are only kept.
package com.oplus.wrapper.view;

import android.graphics.Rect;
import android.graphics.Region;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewTreeObserver {
    /** What the window reports about its insets and touchable area. */
    public static class InternalInsetsInfo {
        public static final int TOUCHABLE_INSETS_FRAME = 0;
        public static final int TOUCHABLE_INSETS_CONTENT = 1;
        public static final int TOUCHABLE_INSETS_VISIBLE = 2;
        public static final int TOUCHABLE_INSETS_REGION = 3;

        public final Rect contentInsets = new Rect();
        public final Rect visibleInsets = new Rect();
        public final Region touchableRegion = new Region();
        private int mTouchableInsets;

        public void setTouchableInsets(int value) {
            mTouchableInsets = value;
        }

        public int getTouchableInsets() {
            return mTouchableInsets;
        }
    }

    /** Asked for the window's insets whenever they are computed. */
    public interface OnComputeInternalInsetsListener {
        void onComputeInternalInsets(InternalInsetsInfo info);
    }

    private final android.view.ViewTreeObserver mObserver;
    private final List<OnComputeInternalInsetsListener> mListeners = new CopyOnWriteArrayList<>();

    public ViewTreeObserver(android.view.ViewTreeObserver observer) {
        mObserver = observer;
    }

    public android.view.ViewTreeObserver getViewTreeObserver() {
        return mObserver;
    }

    /**
     * Listeners are only stored: none is added to mObserver or ever called, so a touchable region
     * they set never reaches the window, unlike the maker's wrapper, which passes them to the
     * framework observer.
     */
    public void addOnComputeInternalInsetsListener(OnComputeInternalInsetsListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnComputeInternalInsetsListener(OnComputeInternalInsetsListener listener) {
        mListeners.remove(listener);
    }
}
