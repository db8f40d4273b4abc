package com.android.launcher3.allapps.categoryfolder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.keyboard.FocusedItemDecorator;

/**
 * The decoration of a category folder's item list: the focus and drag highlights of
 * {@link FocusedItemDecorator}, and a gap of the given size between neighbouring items (half of
 * it on each side of every item).
 */
public class CategoryRvDecoration extends FocusedItemDecorator {

    private final int mHalfGap;

    public CategoryRvDecoration(int decorationSize, RecyclerView parent, Context context) {
        super(parent, context);
        mHalfGap = decorationSize / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfGap, mHalfGap, mHalfGap, mHalfGap);
    }
}
