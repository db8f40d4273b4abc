package com.android.common.util;

import android.graphics.Color;

public class ColorUtils {

    private static final double DARK_LIMIT = 0.5;

    public static boolean isColorDark(int color){
        // Weighted luma over 0..255, inverted to darkness in 0..1; pure white gives 0, pure black
        // gives 1.
        double darkness = 1-(0.299* Color.red(color) + 0.587*Color.green(color)
                + 0.114*Color.blue(color))/255;
        /*
         * 如果暗的程度不小于DARK_LIMIT，就说明颜色为深色
         */
        return !(darkness < DARK_LIMIT);
    }

    /**
     * @param color  defined color
     * @return  Remove the value of the opacity
     */
    public static int removeOpacity(int color){
        // Masking clears alpha, then subtracting 0x01000000 wraps the top byte to 0xFF, so the
        // result is fully opaque; 0x80112233 becomes 0xFF112233.
        return (color & 0x00FFFFFF) - 0x01000000;
    }


    /**
     *
     * @param color defined color
     * @return A String representation of the color value
     */
    public static String toARGB(int color){
        int a=Color.alpha(color);
        int r=Color.red(color);
        int g=Color.green(color);
        int b=Color.blue(color);
        return String.format("#%02X%02X%02X%02X",a,r,g,b);
    }

    /**
     *
     * @param color defined color
     * @return A String representation of the color value
     */
    public static String toARGB(long color){
        // The long overload reads packed color components as floats in 0..1 and scales them to
        // 0..255, truncating rather than rounding.
        int a=(int)(Color.alpha(color) * 255f);
        int r=(int)(Color.red(color) * 255f);
        int g=(int)(Color.green(color) * 255f);
        int b=(int)(Color.blue(color) * 255f);
        return String.format("#%02X%02X%02X%02X",a,r,g,b);
    }
}
