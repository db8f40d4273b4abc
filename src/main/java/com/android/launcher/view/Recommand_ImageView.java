/*
 * An ImageView subclass whose constructors chain down to the three-argument form, keeping the
 * supplied Context in mContext and otherwise leaving ImageView's behaviour unchanged.
 */
package com.android.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Recommand_ImageView extends ImageView {
    private Context mContext;

    public Recommand_ImageView(Context context) {
        this(context, null);
    }

    public Recommand_ImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Recommand_ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
}
