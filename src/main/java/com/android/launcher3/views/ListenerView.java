/*
 * Lives as an invisible floating view that turns closing events into callbacks. A plain close
 * detaches it from its parent, runs each one-shot custom listener, then the close listener. Back
 * runs the back listener before the base handling. A blockable close only hands the blur flag to
 * its listener and leaves the view attached. Each listener but the custom ones is a single field,
 * so setting one replaces the last, and null leaves that event silent.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.AbstractFloatingView;

import java.util.function.Consumer;

/** An invisible floating view that reports the first touch outside a given view. */
public class ListenerView extends AbstractFloatingView {

    /**
     * Replaced, not added to, by setBlockableListener; while null, blockable closes do nothing at
     * all.
     */
    private Consumer<Boolean> mBlockableListener;
    private Runnable mCloseListener;
    private Runnable mBackListener;
    private Runnable mTransitionSurfaceListener;

    public ListenerView(Context context) {
        this(context, null);
    }

    public ListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One-shot listeners: handleClose empties this list every time it runs.
     */
    private final java.util.ArrayList<Runnable> mCustomCloseListeners = new java.util.ArrayList<>();

    /** Runs closeListener when this view closes and backListener when back closes it. */
    public void setListener(Runnable closeListener, Runnable backListener) {
        mCloseListener = closeListener;
        mBackListener = backListener;
    }

    /** Told when a transition takes over the surface this view guards, before it is released. */
    public void setTransitionSurfaceListener(Runnable listener) {
        mTransitionSurfaceListener = listener;
    }

    /** A transition keeps the surface: tells the transition surface listener. */
    public void interceptSurfaceRelease() {
        if (mTransitionSurfaceListener != null) {
            mTransitionSurfaceListener.run();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mBackListener != null) {
            mBackListener.run();
        }
        // The back listener always runs before the base class handles back, and the result is the
        // base class's.
        return super.onBackPressed();
    }

    /** Runs once when this view closes. */
    public void addCustomCloseListener(Runnable listener) {
        mCustomCloseListeners.add(listener);
    }

    @Override
    protected void handleClose(boolean animate) {
        // Detaches first, so the view is out of the layout before any listener runs; with no
        // ViewGroup parent nothing is removed and the listeners still run.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        // Copies then clears before running, so a listener added during the loop waits for the
        // next close and a second close never reruns these; custom listeners always run before the
        // close listener.
        java.util.ArrayList<Runnable> listeners = new java.util.ArrayList<>(mCustomCloseListeners);
        mCustomCloseListeners.clear();
        for (Runnable listener : listeners) {
            listener.run();
        }
        if (mCloseListener != null) {
            mCloseListener.run();
        }
    }

    @Override
    protected boolean isOfType(int type) {
        // A bit test on the mask, so it matches any query that includes TYPE_LISTENER, alone or
        // combined with other types.
        return (type & TYPE_LISTENER) != 0;
    }

    /** Told of a blockable close (with whether the blur is suppressed) instead of a plain close. */
    public void setBlockableListener(Consumer<Boolean> listener) {
        mBlockableListener = listener;
    }

    /** A blockable close: the view stays; its listener decides what the close does. */
    protected void handleBlockableClose(boolean suppressBlur) {
        if (mBlockableListener != null) {
            mBlockableListener.accept(suppressBlur);
        }
    }
}
