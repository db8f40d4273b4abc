/*
 * In portrait orientation, adds a horizontal-centering rule to the icon of each item that is not
 * gone, then runs the parent's measure pass; in other orientations it measures exactly as the
 * parent does.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garberex.appcompat.orientationutil.COUIOrientationUtil;
import com.support.appcompat.R;

/**
 * Extends COUINavigationMenuView
 * On the vertical screen, the icon of each visible item is centered horizontally
 *
 */
public class COUITabNavigationMenuView extends COUINavigationMenuView {
    public COUITabNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUITabNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITabNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Orientation is read on every measure, so a rotation takes effect at the next layout
        // pass.
        boolean isPortOrientation =
                COUIOrientationUtil.getOrientation(getContext())
                        == Configuration.ORIENTATION_PORTRAIT;
        if (isPortOrientation) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt.getVisibility() != View.GONE) {
                    // Each visible item must contain a view with the icon id whose layout params
                    // are RelativeLayout params, or this lookup and cast throw.
                    View imageView = childAt.findViewById(R.id.icon);
                    RelativeLayout.LayoutParams layoutParams =
                            (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    //The icon is centered horizontally
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }
        }
        // The rule is added before the parent measures, so the parent's pass lays the icons out
        // with it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
