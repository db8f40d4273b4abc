/*
 * A grid ViewGroup. setColNum and setRowNum fix the grid, setAdapter links the adapter in both
 * directions, and addItems or refresh create the child views from the adapter. Measuring gives
 * each child an exact cell size, and layout places the children row by row from the top-left
 * corner.
 */
package com.android.launcher.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.adapter.LooseleafAdapter;

/**
 * One page of tiles, laid out in rows of equal cells, filled from its adapter.
 */
public class LooseleafLayout extends ViewGroup {
	private int mColNum = 1;
	private int mRowNum = 1;
	private LooseleafAdapter mAdapter;

	public LooseleafLayout(Context context) {
		super(context);
	}

	public LooseleafLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColNum(int colNum) {
		mColNum = colNum;
	}

	public void setRowNum(int rowNum) {
		mRowNum = rowNum;
	}

	public void setAdapter(LooseleafAdapter adapter) {
		mAdapter = adapter;
		// The adapter gets this layout as its host, so it can reach the page it fills.
		adapter.setHost(this);
	}

	public LooseleafAdapter getAdapter() {
		return mAdapter;
	}

	/** Binds every tile of the page again. */
	public void refresh() {
		removeAllViews();
		addItems();
	}

	/** Adds the adapter's tiles not shown yet, up to a full page. */
	public void addItems() {
		// The page never holds more than columns × rows tiles; any further adapter items are not
		// added here.
		int count = Math.min(mAdapter.getCount(), mColNum * mRowNum);
		// Starts at the current child count, so a repeated call only appends new tiles. Changed or
		// removed tiles need refresh instead.
		for (int i = getChildCount(); i < count; i++) {
			addView(mAdapter.getView(i));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division: a width of 1000 over 3 columns gives 333-pixel cells and leaves 1
		// pixel unused at the right. Rows split the height the same way.
		int cellWidth = MeasureSpec.makeMeasureSpec(width / mColNum, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(height / mRowNum, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidth, cellHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / mColNum;
		int cellHeight = (b - t) / mRowNum;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed row-major: with 3 columns, child 5 lands in column 2 of row 1.
			int left = i % mColNum * cellWidth;
			int top = i / mColNum * cellHeight;
			child.layout(left, top, left + cellWidth, top + cellHeight);
		}
	}
}
