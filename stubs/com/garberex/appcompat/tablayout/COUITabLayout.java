// Stand-in for the phone maker's UI widget library (not served): a row of text tabs; the selected
// one is drawn in the indicator colour.
package com.garberex.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUITabLayout extends LinearLayout {
    private final List<COUITab> mTabs = new ArrayList<>();
    private int mIndicatorColor;
    private int mSelected = -1;
    private int mTextColor;

    public COUITabLayout(Context context) {
        this(context, null);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicatorColor = color;
        selectTab(mSelected);
    }

    COUITab addNewTab(OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(listener);
        mTextColor = view.getCurrentTextColor();
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        COUITab tab = new COUITab(view);
        mTabs.add(tab);
        return tab;
    }

    void removeAllTabs() {
        removeAllViews();
        mTabs.clear();
        mSelected = -1;
    }

    void selectTab(int position) {
        mSelected = position;
        for (int i = 0; i < mTabs.size(); i++) {
            TextView view = mTabs.get(i).mView;
            view.setSelected(i == position);
            view.setTextColor(i == position ? mIndicatorColor : mTextColor);
        }
    }
}
