/*
 * Lays out a map of amount strings, keyed by position, as a grid of single-choice check boxes and
 * tracks which one is selected. setData stores the map, a minimum amount and a screen-type string,
 * then initView rebuilds everything: getCheckBox creates one bordered check box per entry, the
 * widest measured item fixes the column count, addItem packs the items into rows, and
 * setFirstChecked picks the starting selection. For the two pay screen types, amounts below the
 * minimum are greyed and get no click handler. getMoney reports the amount at the index held in
 * selectedIndex.
 */
package com.privilin.loginplugin.views;

import static com.privilin.payPlugin.UiUtils.createStateDrawable;
import static com.privilin.payPlugin.UiUtils.createStrokeDrawable;
import static com.privilin.payPlugin.UiUtils.dpToPx;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZHSingleSelectCheckBoxs extends LinearLayout {
	/**
	 * Keyed by Integer positions 0 to size - 1 with amount strings as values; each value must
	 * parse as a float because setFirstChecked parses every one.
	 */
	private Map moneyMap;
	private float minAmount;
	private int maxItemWidth;
	private List itemViews;
	private int columnCount;
	private LinearLayout rowContainer;
	private Context mContext;
	private int rowLayoutId;
	private int checkBoxId;
	/**
	 * Position of the checked item, or -1 before a selection is made; package-visible, and
	 * notifyAllItemView compares against it.
	 */
	int selectedIndex;
	private int screenWidth;
	private String type;
	public OnMoneySelectListener selectListener;

	public ZHSingleSelectCheckBoxs(Context context) {
		super(context);
		this.moneyMap = new HashMap();
		this.selectedIndex = -1;
		this.maxItemWidth = 50;
		this.itemViews = new ArrayList();
		this.columnCount = -1;
		// Fixed ids shared by every item; lookups run inside each item's own subtree, so the
		// repeats do not collide.
		this.rowLayoutId = 16777215;
		this.checkBoxId = 16724787;
		this.mContext = context;
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public ZHSingleSelectCheckBoxs(Context context, AttributeSet attrs){
		super(context, attrs);
		moneyMap = new HashMap();
		selectedIndex = -1;
		maxItemWidth = 50;
		itemViews = new ArrayList();
		columnCount = -1;
		rowLayoutId = 16777215;
		checkBoxId = 16724787;
		mContext = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Packs full rows of columnCount items, then a shorter row for the remainder, all at the
	 * column width.
	 */
	private void addItem() {
		int rowCount = this.itemViews.size() / this.columnCount;
		int iwRemainder = this.itemViews.size() % this.columnCount;
		int itemWidth = (this.screenWidth - this.dip2px(this.mContext, dpToPx(8, this.mContext))) / this.columnCount;

		int i;
		int j;
		for (i = 0; i < rowCount; ++i) {
			LinearLayout rowLayout = null;
			rowLayout = this.getNewRow();

			for (j = 0; j < this.columnCount; ++j) {
				View view = (View) this.itemViews.get(this.columnCount * i + j);
				this.resetItemWidth(view, itemWidth);
				rowLayout.addView(view);
			}

			this.rowContainer.addView(rowLayout);
		}

		if (iwRemainder != 0 && rowCount > 0) {
			LinearLayout lastRowLayout = this.getNewRow();

			for (i = 0; i < iwRemainder; ++i) {
				j = this.columnCount * rowCount + i;
				View view = (View) this.itemViews.get(j);
				this.resetItemWidth(view, itemWidth);
				lastRowLayout.addView(view);
			}

			this.rowContainer.addView(lastRowLayout);
		} else if (rowCount == 0) {
			LinearLayout lastRowLayout = this.getNewRow();

			for (i = 0; i < this.moneyMap.size(); ++i) {
				j = this.screenWidth - this.dip2px(this.mContext, dpToPx(8, this.mContext));
				View view = (View) this.itemViews.get(i);
				this.resetItemWidth(view, j / this.moneyMap.size());
				lastRowLayout.addView(view);
			}

			this.rowContainer.addView(lastRowLayout);
		}

	}

	/**
	 * Builds the padded wrapper and check box for entry index, tagging the box with index so
	 * notifyAllItemView can match it against selectedIndex.
	 */
	private LinearLayout getCheckBox(Context context, final int index) {
		LinearLayout checkBoxLayout = new LinearLayout(context);
		checkBoxLayout.setId(this.rowLayoutId);
		android.widget.LinearLayout.LayoutParams itemLayoutParams = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		checkBoxLayout.setPadding(dpToPx(8, context), dpToPx(8, context),
				dpToPx(8, context), dpToPx(8, context));
		checkBoxLayout.setLayoutParams(itemLayoutParams);
		CheckBox checkBox = new CheckBox(context);
		android.widget.LinearLayout.LayoutParams cbLayoutParams = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		checkBox.setButtonDrawable(createStrokeDrawable(-5263441, Paint.Style.STROKE));
		checkBox.setBackgroundDrawable(createStateDrawable(
				createStrokeDrawable(-5263441, Paint.Style.STROKE), createStrokeDrawable(
						-1507071, Paint.Style.STROKE)));
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setPadding(dpToPx(16, context), dpToPx(8, context),
				dpToPx(16, context), dpToPx(8, context));
		checkBox.setId(this.checkBoxId);
		checkBox.setText((CharSequence) this.moneyMap.get(index));
		// Types other than the two pay types get a click handler only if they are one of the two
		// recharge types; any other type leaves the box with no handler.
		if (!this.type.equals("ZHPayOrientView")
				&& !this.type.equals("ZHPayLandView")) {
			if (this.type.equals("ZHReChargeView")
					|| this.type.equals("ZHRechargeLandView")) {
				checkBox.setTextColor(-13421773);
				checkBox.setOnClickListener(new CheckBoxClickListener(this, (byte) 0));
				checkBox.setBackgroundDrawable(createStateDrawable(createStrokeDrawable(-5263441, Paint.Style.STROKE), createStrokeDrawable(-1507071, Paint.Style.STROKE)));
			}
		} else if (Float.parseFloat((String) this.moneyMap.get(index)) < this.minAmount) {
			// amounts below the minimum are shown greyed out and not clickable
			checkBox.setTextColor(-5263441);
			checkBox.setBackgroundDrawable(createStrokeDrawable(-5263441, Paint.Style.STROKE));
		} else {
			checkBox.setTextColor(-13421773);
			checkBox.setOnClickListener(new CheckBoxClickListener(this, (byte) 0));
			checkBox.setBackgroundDrawable(createStateDrawable(createStrokeDrawable(-5263441, Paint.Style.STROKE), createStrokeDrawable(-1507071, Paint.Style.STROKE)));
		}

		checkBox.setTag(index);
		checkBox.setLayoutParams(cbLayoutParams);
		checkBoxLayout.addView(checkBox);
		return checkBoxLayout;
	}

	private LinearLayout getNewRow() {
		LinearLayout rowLayout = new LinearLayout(this.mContext);
		android.widget.LinearLayout.LayoutParams rowLayoutParams = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setLayoutParams(rowLayoutParams);
		return rowLayout;
	}

	private void initView() {
		// Removing the old container and clearing state lets setData be called again with new
		// data; maxItemWidth is not reset, so it can only grow across calls.
		this.removeView(this.rowContainer);
		this.itemViews.clear();
		this.selectedIndex = -1;
		this.rowContainer = new LinearLayout(this.mContext);
		android.widget.LinearLayout.LayoutParams rowLayoutParams = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		this.rowContainer.setOrientation(LinearLayout.VERTICAL);
		this.rowContainer.setLayoutParams(rowLayoutParams);
		this.addView(this.rowContainer);
		if (this.moneyMap != null && this.moneyMap.size() != 0) {
			for (int i = 0; i < this.moneyMap.size(); ++i) {
				View view = this.getCheckBox(this.mContext, i);
				this.itemViews.add(view);
				this.measureView(view);
				int viewMeasuredWidth = view.getMeasuredWidth();
				if (viewMeasuredWidth > this.maxItemWidth) {
					this.maxItemWidth = viewMeasuredWidth;
				}
			}

			this.columnCount = (this.screenWidth - this.dip2px(
					this.mContext, dpToPx(8, this.mContext)))
					/ this.maxItemWidth;
			// Prevents a zero divisor in addItem when one item is wider than the available width.
			if (this.columnCount == 0) {
				this.columnCount = 1;
			}

			this.addItem();
			this.setFirstChecked();

		}
	}

	/**
	 * Checks only the check box whose tag matches the current selection.
	 */
	final void notifyAllItemView(int selectedItem) {
		// The comparison reads the field selectedIndex, not the argument, so the field has to hold
		// the new selection before this runs.
		Iterator iter = itemViews.iterator();
		while (true) {
			if (iter.hasNext()) {
				View view = (View) iter.next();
				CheckBox checkBox = (CheckBox) view.findViewById(checkBoxId);
				if (((Integer) checkBox.getTag()).intValue() != this.selectedIndex) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
			} else {
				return;
			}

		}
	}

	private void resetItemWidth(View view, int itemWidth) {
		// findViewById matches the wrapper itself, since the wrapper carries rowLayoutId.
		LinearLayout checkboxLayout = (LinearLayout) view.findViewById(this.rowLayoutId);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(itemWidth, -1);
		checkboxLayout.setPadding(dpToPx(8, this.mContext),dpToPx(8, this.mContext),dpToPx(8, this.mContext),dpToPx(8, this.mContext));
		checkboxLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Checks the first item whose amount is at least minAmount, so amounts 10, 30, 50 with minimum
	 * 25 select index 1. If none qualifies, the last item is checked anyway, so a minimum of 100
	 * selects index 2.
	 */
	private void setFirstChecked() {
		for (int i = 0; i < this.itemViews.size(); ++i) {
			View view = (View) this.itemViews.get(i);
			CheckBox checkBox = (CheckBox) view.findViewById(this.checkBoxId);
			if (Float.parseFloat(checkBox.getText().toString()) >= this.minAmount) {
				checkBox.setChecked(true);
				this.selectedIndex = i;
				break;
			}
		}

		if (this.selectedIndex == -1) {
			this.selectedIndex = this.itemViews.size() - 1;
			View view = (View) this.itemViews.get(this.selectedIndex);
			CheckBox checkBox = (CheckBox) view.findViewById(this.checkBoxId);
			checkBox.setChecked(true);
		}

	}

	/**
	 * Rounds density-scaled dp to the nearest pixel by adding 0.5 before the cast.
	 */
	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}

	/**
	 * Returns "0" when there is no data; with data but no selection it falls back to the last
	 * entry.
	 */
	public String getMoney() {
		String money = "0";
		if (this.moneyMap != null && !this.moneyMap.isEmpty()) {
			if (this.selectedIndex != -1 && this.moneyMap.size() > 0) {
				money = (String) this.moneyMap.get(this.selectedIndex);
			} else {
				money = (String) this.moneyMap.get(this.moneyMap.size() - 1);
			}
		}

		return money;
	}

	public void measureView(View view) {
		if (view != null) {
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

	}

	public void setData(float amount, String type, Map moneyMap) {
		this.moneyMap = moneyMap;
		this.minAmount = amount;
		this.type = type;
		this.initView();
	}

	public void setOnSelectListener(OnMoneySelectListener listener) {
		this.selectListener = listener;
	}
}
