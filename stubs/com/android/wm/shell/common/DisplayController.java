// Stand-in for the window manager shell's com.android.wm.shell.common.DisplayController (system UI):
// keeps the known displays' layouts and tells listeners when displays come, change and go.
package com.android.wm.shell.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.InsetsState;

import java.util.ArrayList;

/**
 * Displays are known here only through the host calling onDisplayAdded,
 * onDisplayConfigurationChanged and onDisplayRemoved, unlike the shell class, which registers its
 * own display window listener with the window manager; the changing controllers are kept but never
 * called.
 */
public class DisplayController {
    private final SparseArray<DisplayLayout> mLayouts = new SparseArray<>();
    private final SparseArray<Context> mContexts = new SparseArray<>();
    private final SparseArray<InsetsState> mInsets = new SparseArray<>();
    private final ArrayList<OnDisplaysChangedListener> mListeners = new ArrayList<>();
    private final ArrayList<DisplayChangeController.OnDisplayChangingListener> mChangingControllers =
            new ArrayList<>();

    public interface OnDisplaysChangedListener {
        default void onDisplayAdded(int displayId) {
        }

        default void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
        }

        default void onDisplayRemoved(int displayId) {
        }

        default void onFixedRotationStarted(int displayId, int newRotation) {
        }

        default void onFixedRotationFinished(int displayId) {
        }
    }

    public void addDisplayChangingController(DisplayChangeController.OnDisplayChangingListener controller) {
        mChangingControllers.add(controller);
    }

    public void removeDisplayChangingController(DisplayChangeController.OnDisplayChangingListener controller) {
        mChangingControllers.remove(controller);
    }

    public Context getDisplayContext(int displayId) {
        return mContexts.get(displayId);
    }

    public InsetsState getInsetsState(int displayId) {
        return mInsets.get(displayId);
    }

    /** A new listener first hears of every display already known. */
    public void addDisplayWindowListener(OnDisplaysChangedListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        for (int i = 0; i < mLayouts.size(); i++) {
            listener.onDisplayAdded(mLayouts.keyAt(i));
        }
    }

    public void removeDisplayWindowListener(OnDisplaysChangedListener listener) {
        mListeners.remove(listener);
    }

    public DisplayLayout getDisplayLayout(int displayId) {
        return mLayouts.get(displayId);
    }

    public void onDisplayAdded(int displayId, Context context, DisplayLayout layout) {
        mContexts.put(displayId, context);
        mInsets.put(displayId, new InsetsState());
        mLayouts.put(displayId, layout);
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onDisplayAdded(displayId);
        }
    }

    public void onDisplayConfigurationChanged(int displayId, DisplayLayout layout, Configuration newConfig) {
        mLayouts.put(displayId, layout);
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onDisplayConfigurationChanged(displayId, newConfig);
        }
    }

    public void onDisplayRemoved(int displayId) {
        mLayouts.remove(displayId);
        mContexts.remove(displayId);
        mInsets.remove(displayId);
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onDisplayRemoved(displayId);
        }
    }
}
