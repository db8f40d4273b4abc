// Stand-in for the phone maker's UI library scroll view: a plain ScrollView (the library's springy
// over-scroll is left out).
package com.garberex.appcompat.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class COUIScrollView extends ScrollView {
    public COUIScrollView(Context context) {
        super(context);
    }

    public COUIScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
