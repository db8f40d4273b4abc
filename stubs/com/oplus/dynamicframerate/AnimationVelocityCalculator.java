// Stand-in for the phone maker's SDK class com.oplus.dynamicframerate.AnimationVelocityCalculator:
// measures how fast an animated rect moves between frames and reports that speed.
package com.oplus.dynamicframerate;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationVelocityCalculator {
    public interface OnVelocityChangeListener {
        void onVelocityChange(float velocity);
    }

    private final Animation mAnimation;
    private OnVelocityChangeListener mListener;
    private final float[] mValues = new float[9];
    private float mLastX;
    private float mLastY;
    private long mLastTime = -1;

    public AnimationVelocityCalculator(Animation animation) {
        mAnimation = animation;
    }

    public void setOnVelocityChangeListener(OnVelocityChangeListener listener) {
        mListener = listener;
    }

    /** Takes the rect's place after the frame's transformation; reports pixels per second. */
    public void calculator(Rect rect, Transformation t) {
        if (rect == null || t == null) {
            return;
        }
        t.getMatrix().getValues(mValues);
        float x = rect.left * mValues[0] + mValues[2];
        float y = rect.top * mValues[4] + mValues[5];
        long now = SystemClock.uptimeMillis();
        if (mLastTime >= 0 && now > mLastTime && mListener != null) {
            float dx = x - mLastX;
            float dy = y - mLastY;
            mListener.onVelocityChange((float) Math.hypot(dx, dy) * 1000f / (now - mLastTime));
        }
        mLastX = x;
        mLastY = y;
        mLastTime = now;
    }
}
