/*
 * Holds at most one start and one end callback and runs them synchronously, on the calling thread,
 * when notifyStart or notifyEnd is called.
 */
package com.oplus.vfxsdk.common;

/** One animation of an effect; it tells its listeners when it starts and ends. */
public class Animator {

    /** How a named animation plays: once, or over and over until stopped. */
    public enum AnimMode {
        ONCE,
        LOOP
    }

    private Runnable mStartListener;
    private Runnable mEndListener;

    /**
     * Replaces any earlier listener; passing null removes it, and the matching notify call then
     * does nothing.
     */
    public void setAnimStartListener(Runnable listener) {
        mStartListener = listener;
    }

    public void setAnimEndListener(Runnable listener) {
        mEndListener = listener;
    }

    public void notifyStart() {
        if (mStartListener != null) {
            mStartListener.run();
        }
    }

    public void notifyEnd() {
        if (mEndListener != null) {
            mEndListener.run();
        }
    }
}
