/*
 * Subclasses OverScroller without adding behaviour; its one constructor passes the context
 * straight to the parent.
 */
package com.android.launcher;

import android.content.Context;

import com.android.launcher3.util.OverScroller;

/**
 * The scroller of the launcher's spring-backed panels (e.g. the big folder's content): an
 * {@link OverScroller} that springs back at its ends.
 */
public class OplusSpringOverScroller extends OverScroller {

    public OplusSpringOverScroller(Context context) {
        super(context);
    }
}
