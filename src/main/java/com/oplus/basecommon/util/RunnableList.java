/*
 * Nothing here is synchronized, and a null runnable is ignored rather than stored.
 */
package com.oplus.basecommon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Work waiting for one moment (an animation start, the end of loading): runnables are kept until
 * the list is run. Once it has been run and destroyed, a runnable added later runs at once.
 */
public class RunnableList {
    private final List<Runnable> mList = new ArrayList<>();
    private boolean mDestroyed;

    public void add(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mDestroyed) {
            runnable.run();
        } else {
            mList.add(runnable);
        }
    }

    public void remove(Runnable runnable) {
        mList.remove(runnable);
    }

    private void runPending() {
        // Copying first lets a runnable remove others, or itself, without breaking the loop; a
        // removed runnable still runs because it is in the copy.
        List<Runnable> pending = new ArrayList<>(mList);
        mList.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    /** Runs every waiting runnable; later additions run at once. */
    public void executeAllAndDestroy() {
        // The flag is set before the pending runnables run, so a runnable added by one of them
        // runs at once instead of waiting in a list that is never run again.
        mDestroyed = true;
        runPending();
    }
}
