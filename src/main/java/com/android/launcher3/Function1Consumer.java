/*
 * Keeps a launcher and an int given at construction and takes Boolean values as a Consumer, which
 * is the form a focus-change callback expects.
 */
package com.android.launcher3;

import java.util.function.Consumer;

/** Focus change callback of the launcher window, added after an app animated back to home. */
public class Function1Consumer implements Consumer<Boolean> {

    private final Launcher mLauncher;
    private final int mId;

    public Function1Consumer(Launcher launcher, int id) {
        mLauncher = launcher;
        mId = id;
    }

    @Override
    public void accept(Boolean hasFocus) {
    }
}
