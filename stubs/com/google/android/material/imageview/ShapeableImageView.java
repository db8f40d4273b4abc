// Stand-in for the material components' shapeable image view (library not in the build): a plain image view.
package com.google.android.material.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeableImageView extends ImageView {
    public ShapeableImageView(Context context, AttributeSet attrs) {
        // No shape appearance is applied here, unlike the real view.
        super(context, attrs);
    }
}
