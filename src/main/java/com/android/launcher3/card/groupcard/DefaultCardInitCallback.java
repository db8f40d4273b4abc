/*
 * Holds an id so it can be posted as a Runnable; run has an empty body, so running it changes
 * nothing.
 */
package com.android.launcher3.card.groupcard;

/** Called when the loading placeholder of a group card finished its first frame. */
public class DefaultCardInitCallback implements Runnable {

    private final int mId;

    public DefaultCardInitCallback(int id) {
        mId = id;
    }

    @Override
    public void run() {
    }
}
