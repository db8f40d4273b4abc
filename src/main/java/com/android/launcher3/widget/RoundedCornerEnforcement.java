package com.android.launcher3.widget;

/** Utilities to compute the enforced the use of rounded corners on App Widgets. */
public class RoundedCornerEnforcement {

    private RoundedCornerEnforcement() {
    }
}
