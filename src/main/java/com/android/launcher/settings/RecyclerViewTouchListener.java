/*
 * Keeps horizontal swipes inside the settings list from being taken over by parent views. On
 * ACTION_DOWN it records the touch point; on a later move whose horizontal offset from that point
 * is larger than its vertical offset, it marks a drag and asks the RecyclerView's parents not to
 * intercept. On up or cancel the request is released and the drag flag resets.
 */
package com.android.launcher.settings;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * Coordinates of the last ACTION_DOWN; moves don't update them, so each delta is measured from
     * the touch-down point.
     */
    private float lastX = 0f;
    private float lastY = 0f;
    private Boolean isDragging = false;
    private RecyclerView recyclerView;

    public RecyclerViewTouchListener(RecyclerView rv) {

        this.recyclerView = rv;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        switch (e.getAction()) {

            case MotionEvent.ACTION_MOVE:
                float deltaX = e.getX() - lastX;
                float deltaY = e.getY() - lastY;

                // Example: down at (100, 200), move to (130, 210): deltaX 30 exceeds deltaY 10, so
                // the gesture becomes a horizontal drag once and stays one until up or cancel.
                if (!isDragging) {
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        isDragging = true;
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recyclerView.requestDisallowInterceptTouchEvent(false);
                isDragging = false;
                break;
        }
        // Always false, so the RecyclerView never takes over the gesture itself and onTouchEvent
        // is not used.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
