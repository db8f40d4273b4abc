// Stand-in for the phone maker's UI widget library (not served): colour state lists.
package com.garberex.appcompat.statelistutil;

import android.content.res.ColorStateList;

public class COUIStateListUtil {
    /** The pressed colour while pressed, else the normal colour. */
    public static ColorStateList createColorStateList(int pressedColor, int normalColor) {
        return new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {pressedColor, normalColor});
    }
}
