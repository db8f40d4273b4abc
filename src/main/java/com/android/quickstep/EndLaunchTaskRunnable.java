package com.android.quickstep;

/**
 * Ends a task launch animation from recents; posted when the launch has to finish at once.
 */
public interface EndLaunchTaskRunnable extends Runnable {
}
