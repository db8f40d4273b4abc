/*
 * Adds equal spacing on all four sides of every item, on top of the focus decoration it inherits.
 * Neighbouring items each give half, so for example a size of 8 gives 4 per side and 8 between
 * items, and a size of 9 also gives 4 per side.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.keyboard.FocusedItemDecorator;

/**
 * Focus decoration of the category folder's items that also keeps the items decorationSize
 * apart: half of it on each side of every item.
 */
public class CategoryRvDecoration extends FocusedItemDecorator {
    private final int mDecorationSize;

    public CategoryRvDecoration(int decorationSize, View parent, Context context) {
        super(parent, context);
        mDecorationSize = decorationSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int half = mDecorationSize / 2;
        outRect.set(half, half, half, half);
    }
}
