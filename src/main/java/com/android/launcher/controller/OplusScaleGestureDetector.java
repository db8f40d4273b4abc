/*
 * Wraps the platform's ScaleGestureDetector. Touch events enter through onTouchEvent, and the
 * inner listener forwards the begin, scale and end callbacks to the caller's listener, passing
 * this wrapper as the argument. On each begin and scale it also records the span and the time, so
 * getScaleSpeed can report how fast the span changes. The getters read straight from the platform
 * detector. The callbacks run inside onTouchEvent, on whichever thread feeds the touch events.
 */
package com.android.launcher.controller;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector of the home screen: the platform's scale detector, reporting to a listener
 * that gets this detector, plus the speed the fingers' span changes at.
 */
public class OplusScaleGestureDetector {

    /** Told about a pinch. */
    public interface OnScaleGestureListener {
        boolean onScale(OplusScaleGestureDetector detector);

        boolean onScaleBegin(OplusScaleGestureDetector detector);

        void onScaleEnd(OplusScaleGestureDetector detector);
    }

    private final ScaleGestureDetector mDetector;
    private final OnScaleGestureListener mListener;

    /**
     * Span and uptime of the previous sample, which form the baseline the next speed is measured
     * from.
     */
    private float mLastSpan;
    private long mLastTime;
    private float mScaleSpeed;

    public OplusScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mListener = listener;
        mDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The speed is updated before the caller's listener runs, so the listener
                        // reads this event's speed.
                        updateSpeed(detector.getCurrentSpan());
                        return mListener.onScale(OplusScaleGestureDetector.this);
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Each new pinch starts with its first span as the baseline and a speed of
                        // zero, so nothing carries over from the previous pinch.
                        mLastSpan = detector.getCurrentSpan();
                        mLastTime = SystemClock.uptimeMillis();
                        mScaleSpeed = 0f;
                        return mListener.onScaleBegin(OplusScaleGestureDetector.this);
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        mListener.onScaleEnd(OplusScaleGestureDetector.this);
                    }
                });
    }

    private void updateSpeed(float span) {
        long now = SystemClock.uptimeMillis();
        // Example: the span grows from 300 to 360 px over 20 ms, giving a speed of 3 px/ms. A
        // shrinking span gives a negative speed.
        long dt = now - mLastTime;
        // Two samples in the same millisecond would divide by zero. In that case the last speed is
        // kept, while the baseline still moves to the new sample.
        if (dt > 0) {
            mScaleSpeed = (span - mLastSpan) / dt;
        }
        mLastSpan = span;
        mLastTime = now;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return mDetector.onTouchEvent(ev);
    }

    public boolean isInProgress() {
        return mDetector.isInProgress();
    }

    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }

    public float getCurrentSpan() {
        return mDetector.getCurrentSpan();
    }

    public float getPreviousSpan() {
        return mDetector.getPreviousSpan();
    }

    public float getFocusX() {
        return mDetector.getFocusX();
    }

    public float getFocusY() {
        return mDetector.getFocusY();
    }

    /** How fast the fingers' span changes, in pixels per millisecond (negative: pinching in). */
    public float getScaleSpeed() {
        return mScaleSpeed;
    }
}
