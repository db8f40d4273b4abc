package com.android.launcher3.pullup.itf;

/**
 * for special deal after anim end.
 */
public interface IDoOperatorItf {
    /**
     * Called once an animation finishes; start tells which direction ran and currentShift is the
     * offset it ended at.
     */
    void onAnimEnd(boolean start, float currentShift);
}
