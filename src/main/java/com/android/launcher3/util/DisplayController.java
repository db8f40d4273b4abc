package com.android.launcher3.util;

/**
 * Keeps the state of the displays the launcher shows on.
 */
public class DisplayController {

    /**
     * What is known of one display.
     */
    public static class Info {
    }
}
