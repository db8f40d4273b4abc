/*
 * A LinearLayout that can cut off touch input to everything inside it. setChildViewTouchable
 * stores the flag and sets the enabled state of each leaf view under the current children;
 * onInterceptTouchEvent then takes every event while the flag is false, so no child receives
 * touches.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class MyLinearLayout extends LinearLayout {
    private boolean mChildViewTouchable = true;

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context) {
        super(context);
    }

    public void setChildViewTouchable(boolean enable) {
        this.mChildViewTouchable = enable;
        int childCount = getChildCount();
        // Only children present now are changed; views added later keep their own enabled state.
        for (int i = 0; i < childCount; i++) {
            setChildViewEnable(getChildAt(i), this.mChildViewTouchable);
        }
    }

    private void setChildViewEnable(View root, boolean enable) {
        // Walks the subtree with an explicit stack instead of recursion.
        LinkedList<View> views = new LinkedList<>();
        views.push(root);
        while (!views.isEmpty()) {
            View view = views.pop();
            // Only leaves are set: views that are not groups and groups without children. Groups
            // that have children keep their own enabled state.
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                if (childCount == 0) {
                    view.setEnabled(enable);
                } else {
                    for (int i = 0; i < childCount; i++) {
                        views.push(viewGroup.getChildAt(i));
                    }
                }
            } else {
                view.setEnabled(enable);
            }
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting hands the whole gesture to this layout, so children see none of it.
        if (!this.mChildViewTouchable || super.onInterceptTouchEvent(ev)) {
            return true;
        }
        return false;
    }
}
