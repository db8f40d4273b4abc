/*
 * Immutable holder of the three values an activity result delivers, so they can be handed on later
 * as one object.
 */
package com.android.launcher3.util;

import android.content.Intent;

/** The result of an activity, kept until the launcher can handle it. */
public class ActivityResultInfo {

    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultInfo(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
