package com.android.launcher3.compat;

/** Accessibility helpers. */
public class AccessibilityManagerCompat {

    private AccessibilityManagerCompat() {
    }
}
