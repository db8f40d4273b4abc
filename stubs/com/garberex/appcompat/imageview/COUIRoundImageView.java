// Stand-in for the phone maker's UI widget library (not served): an image view with rounded corners, here the platform image view.
package com.garberex.appcompat.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class COUIRoundImageView extends ImageView {
    public COUIRoundImageView(Context context) {
        super(context);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
