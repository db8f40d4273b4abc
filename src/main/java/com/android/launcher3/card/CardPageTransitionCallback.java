package com.android.launcher3.card;

/** Run when the workspace page transition ended after an app animated back to the launcher. */
public class CardPageTransitionCallback implements Runnable {

    private final int mId;

    public CardPageTransitionCallback(int id) {
        mId = id;
    }

    @Override
    public void run() {
    }
}
