/*
 * Measures the tool-bar variant of the navigation menu: the width minus an edge padding on each
 * side is split evenly among the children, leftover pixels go one each to the first items, and
 * each item is capped at half the available width. The edge padding is reloaded from resources at
 * construction and on configuration change, and switches to the default padding whenever the
 * layout type is non-zero. Item height is stored here and applied only during onMeasure.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.support.appcompat.R;

/**
 * Extends COUINavigationMenuView
 * Lays out the tab navigation item's on the tool bar
 *
 */
public class COUIToolNavigationMenuView extends COUINavigationMenuView {
    /**
     * Reserved on both left and right, so twice this value is taken off the incoming width.
     */
    public int edgePadding;
    /**
     * Used as the exact height for every child and for this view itself.
     */
    public int itemHeight;
    /**
     * Five slots, one width per child, so onMeasure needs at most five children.
     */
    public int[] itemWidths;

    public COUIToolNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        // Forces onMeasure to run again with the reloaded padding.
        requestLayout();
    }

    @Override
    public void setItemHeight(int height) {
        // Only stored; the parent setter is not called, so the height reaches children through
        // onMeasure.
        itemHeight = height;
    }

    @Override
    public void setItemLayoutType(int type) {
        super.setItemLayoutType(type);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1000 px spec with 24 px padding leaves 952 px for items.
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - (edgePadding * 2);
        int childNumber = getChildCount();
        int height = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        // With no children the divisor is 1 rather than 0, and the loops below do nothing.
        int averageWidth = availableWidth / (childNumber == 0 ? 1 : childNumber);
        // Example: 952 px over 3 children gives 317 each with 1 left, so the widths become 318,
        // 317 and 317.
        int remaining = availableWidth - (averageWidth * childNumber);
        // spread the remainder over the first items
        for (int j = 0; j < childNumber; j++) {
            itemWidths[j] = averageWidth;
            if (remaining > 0) {
                itemWidths[j]++;
                remaining--;
            }
        }
        int totalWidth = 0;
        for (int i = 0; i < childNumber; i++) {
            View child = getChildAt(i);
            // an item never takes more than half of the available width
            int lt = Math.min(availableWidth / 2, itemWidths[i]);
            int width = MeasureSpec.makeMeasureSpec(lt, MeasureSpec.EXACTLY);
            child.measure(width, height);
            // The layout params are overwritten so they record the width just measured.
            child.getLayoutParams().width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }
        // This view's width is the sum of the child widths, not the offered width, so in the
        // single-child example it measures 476 px, not 1000.
        int widthSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);
        int resolvedWidth = View.resolveSizeAndState(totalWidth, widthSpec, 0);
        int resolvedHeight = View.resolveSizeAndState(itemHeight, height, 0);
        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }
}
