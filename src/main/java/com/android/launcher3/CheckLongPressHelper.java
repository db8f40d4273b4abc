package com.android.launcher3;

import android.view.View;

/** Utility class to handle tripper long press on a view with custom timeout and stylus event. */
public class CheckLongPressHelper {

    private final View mView;
    private final View.OnLongClickListener mListener;

    public CheckLongPressHelper(View v) {
        this(v, null);
    }

    public CheckLongPressHelper(View v, View.OnLongClickListener listener) {
        mView = v;
        mListener = listener;
    }
}
