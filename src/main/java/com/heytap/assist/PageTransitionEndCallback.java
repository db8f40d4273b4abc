/*
 * A Runnable that carries an int type. When it runs with type 1 it calls the CPU booster's
 * notifyWhenWindowAnimate with false; any other type does nothing.
 */
package com.heytap.assist;

import com.oplus.basecommon.util.LauncherBooster;

/**
 * Runs once the workspace page transition that brought the assistant screen ended: the CPU boost
 * of the window animation is released. [type] 1 is the only kind the launcher posts.
 */
public class PageTransitionEndCallback implements Runnable {
    private final int mType;

    public PageTransitionEndCallback(int type) {
        mType = type;
    }

    @Override
    public void run() {
        if (mType == 1) {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false);
        }
    }
}
