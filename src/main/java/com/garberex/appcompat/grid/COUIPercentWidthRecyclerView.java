/*
 * Extends COUIRecyclerView with the three usual view constructors, each passed straight to the
 * superclass, plus one boolean with a setter and a getter. The flag is false until set, and this
 * class only stores it: nothing here reads it except the getter.
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

/**
 * Stand-in for the UI library's list that indents its content by a share of its width; here the
 * list keeps the flag that tells whether it sits inside a parent that already indents.
 */
public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    private boolean mIsParentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        mIsParentChildHierarchy = isParentChildHierarchy;
    }

    public boolean isParentChildHierarchy() {
        return mIsParentChildHierarchy;
    }
}
