/*
 * Shrinks an overscroll distance as the dragged pixels near the width, then divides by three. For
 * example, 300, 50 and 100 give 300 × 0.5 / 3 = 50.
 */
package com.android.common.util;

public class PhysicalAnimationUtils {
    public static final float NUM_ONE = 1.0f;
    public static final int NUM_THREE = 3;

    public static int calcRealOverScrollDist(int overScrollDist, int overScrollPiexs, int width) {
        return (int) (((((float) overScrollDist) * (NUM_ONE - (((float) Math.abs(overScrollPiexs)) / ((float) width)))) / 3.0f));
    }
}
