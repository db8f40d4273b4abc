// Stand-in for the phone maker's UI widget library (not served): tells a screen that the user
// tapped the status bar while it is in front, so it can scroll its list to the top.
package com.garberex.appcompat.statusbar;

import android.app.Activity;

public class COUIStatusBarResponseUtil {
    /** Told when the status bar is tapped. */
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    /** The screen whose status bar taps are followed. */
    public Activity b;
    /** The listener told of a tap. */
    public StatusBarClickListener c;
    private boolean mResumed;

    public COUIStatusBarResponseUtil() {
    }

    /** The screen left the front: taps are no longer passed on. */
    public void a() {
        mResumed = false;
    }

    /** The screen is in front: taps are passed on. */
    public void b() {
        mResumed = true;
    }

    /** A status bar tap, passed to the listener while the screen is in front. */
    public void onStatusBarClicked() {
        if (mResumed && c != null) {
            c.onStatusBarClicked();
        }
    }
}
