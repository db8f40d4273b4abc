// Stand-in for the phone maker's UI widget library (not served): its loading spinner, here the platform progress bar.
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class COUILoadingView extends ProgressBar {
    public COUILoadingView(Context context) {
        super(context);
    }

    public COUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUILoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
