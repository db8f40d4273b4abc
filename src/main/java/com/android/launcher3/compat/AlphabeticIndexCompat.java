/*
 * Keeps no state; the constructor takes a context and does nothing with it.
 */
package com.android.launcher3.compat;

import android.content.Context;

/** Computes the section (first letter) under which an app label is listed. */
public class AlphabeticIndexCompat {

    public AlphabeticIndexCompat(Context context) {
    }
}
