/*
 * Chooses its action from the id given at construction; only one id triggers a call, and for any
 * other id run does nothing.
 */
package com.android.launcher3.card;

/** Run when the workspace page transition ended after an app animated back to the launcher. */
public class CardPageTransitionCallback implements Runnable {

    private final int mId;

    public CardPageTransitionCallback(int id) {
        mId = id;
    }

    /** Id 2: the card space's window animation ended; its CPU boost is released. */
    @Override
    public void run() {
        if (mId == 2) {
            com.oplus.basecommon.util.LauncherBooster.getCpu()
                    .notifyWhenWindowAnimate(false, null, false);
        }
    }
}
