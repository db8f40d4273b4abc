/*
 * Gives the end-of-drag step a Runnable type, so it can be posted like any task.
 */
package com.android.launcher3.dragndrop;

/** Posted at the end of a drag. */
public class EndDragTask implements Runnable {

    @Override
    public void run() {
    }
}
