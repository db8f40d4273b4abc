package com.android.launcher3.appprediction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The row of predicted apps at the top of all apps. */
public class PredictionRowView extends LinearLayout {

    public PredictionRowView(Context context) {
        this(context, null);
    }

    public PredictionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
