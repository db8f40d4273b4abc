/*
 * Builds a grid of recharge options from a list of two-string entries, each showing an amount and
 * a bonus label, followed by one extra cell holding an amount input field. setData stores the
 * list, then initView creates and measures every cell, derives a column count from the widest
 * cell, and addItem packs the cells into fixed-height rows of equal-width cells. setDefault then
 * reveals the selection icon on the first cell. The bonus labels are kept in returnMoneyViews in
 * data order so refreshData can later rewrite them by position, and the boolean given to the first
 * constructor switches both cell builders between a bottom-aligned and a centred arrangement.
 */
package com.privilin.loginplugin.views;

import static com.privilin.payPlugin.UiUtils.createBorderDrawable;
import static com.privilin.payPlugin.UiUtils.createLabelDrawable;
import static com.privilin.payPlugin.UiUtils.dpToPx;
import static com.privilin.payPlugin.UiUtils.getResString;
import static com.privilin.payPlugin.UiUtils.scaleTextSize;
import static com.privilin.payPlugin.utils.ViewIds.INPUT_EDIT_ID;
import static com.privilin.payPlugin.utils.ViewIds.INPUT_ITEM_ID;
import static com.privilin.payPlugin.utils.ViewIds.INPUT_PRE_TEXT_ID;
import static com.privilin.payPlugin.utils.ViewIds.INPUT_SELECT_ICON_ID;
import static com.privilin.payPlugin.utils.ViewIds.NORMAL_ITEM_ID;
import static com.privilin.payPlugin.utils.ViewIds.NORMAL_MONEY_ID;
import static com.privilin.payPlugin.utils.ViewIds.NORMAL_RETURN_MONEY_ID;
import static com.privilin.payPlugin.utils.ViewIds.NORMAL_SELECT_ICON_ID;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.loginplugin.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class ZHRechargePreferentialView extends LinearLayout {
	/**
	 * Entries are read as String arrays by createNormalView: index 0 is the amount text and index
	 * 1 the bonus text.
	 */
	private ArrayList dataList = new ArrayList();
	/**
	 * Lower bound for the cell width in pixels; initView only ever raises it to the widest
	 * measured cell.
	 */
	private int maxItemWidth = 50;
	/**
	 * All cells in display order with the input cell last; addItem relies on that order to give
	 * the final position the input-cell treatment.
	 */
	private List itemViewList = new ArrayList();
	/**
	 * Set by initView before addItem runs; addItem divides by it, so it must be at least 1 by
	 * then.
	 */
	private int columnCount = -1;
	private Context viewContext;
	private int screenWidth;
	/**
	 * Marker passed to resetItemWidth for ordinary cells, while 0 marks the input cell.
	 */
	private int normalPosition = 1;
	private EditText editText;
	private TextView ipreText;
	private boolean isBottomLayout;
	private ResourceHelper resourceHelper;

	/**
	 * Bonus labels in the same order as the data entries, so value i of a comma-separated refresh
	 * string maps to entry i.
	 */
	private ArrayList returnMoneyViews;
	/**
	 * width is the pixel width the grid divides into columns; isLandscape selects the
	 * bottom-aligned cell arrangement.
	 */
	public ZHRechargePreferentialView(Context context, int width,
			boolean isLandscape) {
		super(context);
		this.viewContext = context;
		this.screenWidth = width;
		this.isBottomLayout = isLandscape;
		resourceHelper = ResourceHelper.getInstance(context);
		returnMoneyViews=new ArrayList();
	}

	/**
	 * Uses the full display width and leaves isBottomLayout false, so cells use the centred
	 * arrangement.
	 */
	public ZHRechargePreferentialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.viewContext = context;
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		resourceHelper = ResourceHelper.getInstance(context);
		returnMoneyViews=new ArrayList();
	}

	/**
	 * Splits itemViewList into rows of columnCount cells, then a shorter last row for any
	 * remainder; when there are fewer cells than columns, all of them go into a single row. Every
	 * cell gets the same width, the available width divided by columnCount. For example, 5 cells
	 * with 3 columns give rowCount 1 and remainder 2, so one row of 3 and then a row of 2.
	 */
	private void addItem(LinearLayout parentView) {
		int rowCount = this.itemViewList.size() / this.columnCount;
		int itemWidthRemainder = this.itemViewList.size() % this.columnCount;
		int itemWidth = (this.screenWidth - dip2px(this.viewContext,
				dpToPx(2, this.viewContext)))
				/ this.columnCount;

		for (int i = 0; i < rowCount; ++i) {
			LinearLayout rowLayout = null;
			rowLayout = getNewRow();
			rowLayout.setBackgroundColor(-1);

			for (int j = 0; j < this.columnCount; ++j) {
				View view = (View) this.itemViewList.get(this.columnCount * i
						+ j);
				// Only the final cell of the whole list, which is the input cell, is resized
				// through the input-cell id; all others go through the ordinary-cell id.
				if (this.columnCount * i + (j + 1) == this.itemViewList.size()) {
					resetItemWidth(view, itemWidth, 0);
				} else {
					resetItemWidth(view, itemWidth, this.normalPosition);
				}

				rowLayout.addView(view);
			}

			parentView.addView(rowLayout);
		}

		// With remainder 0 and at least one full row, nothing is left to place.
		if (itemWidthRemainder != 0 && rowCount > 0) {
			LinearLayout lastRowLayout = getNewRow();

			for (int i = 0; i < itemWidthRemainder; ++i) {
				View view = (View) this.itemViewList.get(this.columnCount
						* rowCount + i);
				if (this.columnCount * rowCount + i + 1 == this.itemViewList
						.size()) {
					this.resetItemWidth(view, itemWidth, 0);
				} else {
					this.resetItemWidth(view, itemWidth, this.normalPosition);
				}

				lastRowLayout.addView(view);
			}

			parentView.addView(lastRowLayout);
		} else if (rowCount == 0) {
			LinearLayout lastRowLayout = getNewRow();

			for (int i = 0; i < this.itemViewList.size(); ++i) {
				View view = (View) this.itemViewList.get(i);
				if (this.columnCount * rowCount + i + 1 == this.itemViewList.size()) {
					this.resetItemWidth(view, itemWidth, 0);
				} else {
					this.resetItemWidth(view, itemWidth, this.normalPosition);
				}

				lastRowLayout.addView(view);
			}

			parentView.addView(lastRowLayout);
		}

	}

	/**
	 * Builds the trailing custom-amount cell: a bordered edit field limited to five characters, a
	 * label anchored to the field's right edge, and a hidden selection icon pinned to the field's
	 * bottom-right corner. The field and label are also stored in fields so callers can reach them
	 * through the getters.
	 */
	private View createInputView() {
		RelativeLayout childView = new RelativeLayout(this.viewContext);
		childView.setBackgroundColor(-1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-2, -1);
		childView.setGravity(Gravity.CENTER);
		childView.setLayoutParams(params);
		childView.setId(INPUT_ITEM_ID);
		// The tag is one more than the entry count, beyond the 0-based tags of the ordinary cells.
		childView.setTag(this.dataList.size() + 1);

		this.editText = new EditText(this.viewContext);
		InputFilter[] filters=new InputFilter[]{new InputFilter.LengthFilter(5)};
		editText.setFilters(filters);
		// Bottom gravity holds for the bottom-aligned arrangement; the centred branch overrides
		// it.
		this.editText.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams textViewlayoutParams = new RelativeLayout.LayoutParams(
				dpToPx(100, this.viewContext), dpToPx(43, this.viewContext));
		textViewlayoutParams.setMargins(dpToPx(0, this.viewContext),
				dpToPx(0, this.viewContext), dpToPx(0, this.viewContext),
				dpToPx(6, this.viewContext));
		// Bottom-aligned arrangement: a shorter 26dp field at the bottom of the cell with a 10dp
		// bottom margin, replacing the 43dp params built above.
		if (this.isBottomLayout) {
			textViewlayoutParams = new RelativeLayout.LayoutParams(dpToPx(100,
					this.viewContext), dpToPx(26, this.viewContext));
			textViewlayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
			textViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			editText.setPadding(dpToPx(5, this.viewContext),
					dpToPx(5, this.viewContext), dpToPx(5, this.viewContext),
					dpToPx(5, this.viewContext));
			textViewlayoutParams.setMargins(dpToPx(0, this.viewContext),
					dpToPx(0, this.viewContext), dpToPx(0, this.viewContext),
					dpToPx(10, this.viewContext));
		} else {
			textViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.editText.setGravity(Gravity.CENTER);
			editText.setPadding(dpToPx(5, this.viewContext),
					dpToPx(5, this.viewContext), dpToPx(5, this.viewContext),
					dpToPx(5, this.viewContext));
		}

		this.editText.setLayoutParams(textViewlayoutParams);
		this.editText
				.setKeyListener(new AmountKeyListener());
		this.editText.setId(INPUT_EDIT_ID);
		this.editText.setHint(getResString(this.viewContext,
				"zh_custom_edit_hint"));
		this.editText.setBackgroundDrawable(createBorderDrawable(dpToPx(1, this.viewContext),
				-5263441, -1, dpToPx(5, this.viewContext)));
		this.editText.setTextSize(scaleTextSize(10, this.viewContext));
		this.editText.setTextColor(-10855846);
		childView.addView(this.editText);
		this.ipreText = new TextView(this.viewContext);
		RelativeLayout.LayoutParams textViewlayoutParams1 = new RelativeLayout.LayoutParams(
				-2, -2);
		textViewlayoutParams1.setMargins(dpToPx(0, this.viewContext),
				dpToPx(0, this.viewContext), dpToPx(0, this.viewContext),
				dpToPx(0, this.viewContext));
		// Relative rules resolve only among siblings in this cell, so every cell can reuse the
		// same ids without clashing.
		textViewlayoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, INPUT_EDIT_ID);
		textViewlayoutParams1.addRule(RelativeLayout.ALIGN_TOP);
		this.ipreText.setLayoutParams(textViewlayoutParams1);
		this.ipreText.setPadding(dpToPx(10, this.viewContext),
				dpToPx(0, this.viewContext), dpToPx(10, this.viewContext),
				dpToPx(0, this.viewContext));
		this.ipreText.setTextSize(scaleTextSize(8, this.viewContext));
		this.ipreText.setTextColor(-10855846);
		this.ipreText.setId(INPUT_PRE_TEXT_ID);
		this.ipreText.setMaxWidth(dpToPx(110, this.viewContext));
		this.ipreText.setBackgroundDrawable(createLabelDrawable(
				dpToPx(1, this.viewContext), dpToPx(5, this.viewContext)));
		this.ipreText.setGravity(Gravity.CENTER);
		this.ipreText.setText(getResString(this.viewContext,
				"zh_other_pay_pre"));
		this.ipreText.setTextColor(-94464);
		this.ipreText.setId(INPUT_PRE_TEXT_ID);
		// INVISIBLE rather than GONE keeps the label's space in the layout in the centred
		// arrangement.
		if (this.isBottomLayout) {
			this.ipreText.setVisibility(View.VISIBLE);
		} else {
			this.ipreText.setVisibility(View.INVISIBLE);
		}

		childView.addView(this.ipreText);
		ImageView selectIcon = new ImageView(this.viewContext);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				dpToPx(20, this.viewContext), dpToPx(20, this.viewContext));
		params2.addRule(RelativeLayout.ALIGN_BOTTOM, INPUT_EDIT_ID);
		params2.addRule(RelativeLayout.ALIGN_RIGHT, INPUT_EDIT_ID);
		// Negative margins push the icon past the field's corner so it overlaps the border.
		params2.rightMargin = dpToPx(-2, this.viewContext);
		params2.bottomMargin = dpToPx(-5, this.viewContext);
		selectIcon.setLayoutParams(params2);
		selectIcon.setId(INPUT_SELECT_ICON_ID);
		selectIcon.setImageDrawable(this.resourceHelper
				.getDrawable("zh_pay_select.png"));
		selectIcon.setVisibility(View.INVISIBLE);
		childView.addView(selectIcon);
		return childView;
	}

	/**
	 * Builds the ordinary cell for entry dataPosition: a bordered amount text, a bonus label
	 * aligned to its right edge, and a hidden selection icon on its bottom-right corner. The cell
	 * is tagged with dataPosition so selection code can map it back to its entry.
	 */
	private View createNormalView(int dataPosition) {
		RelativeLayout childView = new RelativeLayout(this.viewContext);
		childView.setBackgroundColor(-1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-2, -1);
		childView.setGravity(Gravity.CENTER);
		childView.setLayoutParams(params);
		childView.setTag(dataPosition);
		childView.setId(NORMAL_ITEM_ID);
		TextView moneyView = new TextView(this.viewContext);
		RelativeLayout.LayoutParams textViewlayoutParams = new RelativeLayout.LayoutParams(
				dpToPx(100, this.viewContext), dpToPx(43, this.viewContext));
		textViewlayoutParams.setMargins(dpToPx(0, this.viewContext),
				dpToPx(0, this.viewContext), dpToPx(0, this.viewContext),
				dpToPx(6, this.viewContext));
		if (this.isBottomLayout) {
			textViewlayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
			moneyView.setGravity(Gravity.BOTTOM);
			moneyView.setPadding(dpToPx(5, this.viewContext),
					dpToPx(10, this.viewContext), dpToPx(10, this.viewContext),
					dpToPx(5, this.viewContext));
		} else {
			textViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			moneyView.setGravity(Gravity.CENTER);
		}

		moneyView.setLayoutParams(textViewlayoutParams);
		moneyView.setId(NORMAL_MONEY_ID);
		moneyView.setBackgroundDrawable(createBorderDrawable(dpToPx(1,
				this.viewContext), -5263441, -1, dpToPx(5, this.viewContext)));
		moneyView.setTextSize(scaleTextSize(10, this.viewContext));
		moneyView.setTextColor(-10855846);
		moneyView.setText(((String[]) dataList.get(dataPosition))[0]);
		childView.addView(moneyView);
		TextView returnMoneyView = new TextView(viewContext);
		RelativeLayout.LayoutParams textViewlayoutParams1 = new RelativeLayout.LayoutParams(
				-2, -2);
		textViewlayoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, NORMAL_MONEY_ID);
		textViewlayoutParams1.setMargins(dpToPx(0, this.viewContext),
				dpToPx(0, this.viewContext), dpToPx(0, this.viewContext),
				dpToPx(0, this.viewContext));
		returnMoneyView.setLayoutParams(textViewlayoutParams1);
		returnMoneyView.setPadding(dpToPx(15, this.viewContext),
				dpToPx(2, this.viewContext), dpToPx(15, this.viewContext),
				dpToPx(2, this.viewContext));
		returnMoneyView.setTextSize(scaleTextSize(8, this.viewContext));
		returnMoneyView.setTextColor(-94464);
		returnMoneyView.setBackgroundDrawable(createLabelDrawable(
				dpToPx(1, this.viewContext), dpToPx(5, this.viewContext)));
		returnMoneyView.setLines(1);
		returnMoneyView.setId(NORMAL_RETURN_MONEY_ID);
		returnMoneyView.setGravity(Gravity.CENTER);
		returnMoneyView.setMaxWidth(dpToPx(90, this.viewContext));
		returnMoneyView.setText(((String[]) dataList.get(dataPosition))[1]);
		// A null, empty or zero-bonus text leaves the label invisible, but it is still registered
		// in returnMoneyViews so positions stay aligned for refreshData.
		if(isEmptyReturnMoney(((String[]) dataList.get(dataPosition))[1])){
			returnMoneyView.setVisibility(View.INVISIBLE);
		}
		returnMoneyViews.add(returnMoneyView);
		childView.addView(returnMoneyView);
		ImageView selectIcon = new ImageView(viewContext);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				dpToPx(25, viewContext), dpToPx(25, viewContext));
		params2.addRule(RelativeLayout.ALIGN_BOTTOM, NORMAL_MONEY_ID);
		params2.addRule(RelativeLayout.ALIGN_RIGHT, NORMAL_MONEY_ID);
		params2.rightMargin = dpToPx(-2, viewContext);
		params2.bottomMargin = dpToPx(-5, viewContext);
		selectIcon.setLayoutParams(params2);
		selectIcon.setId(NORMAL_SELECT_ICON_ID);
		selectIcon.setImageDrawable(this.resourceHelper
				.getDrawable("zh_pay_select.png"));
		selectIcon.setVisibility(View.INVISIBLE);
		childView.addView(selectIcon);
		return childView;
	}

	private LinearLayout createParentView() {
		LinearLayout parentView = new LinearLayout(viewContext);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		parentView.setOrientation(LinearLayout.VERTICAL);
		parentView.setLayoutParams(params);
		return parentView;
	}

	/**
	 * Multiplies by display density and adds 0.5 so the cast rounds to the nearest pixel; for
	 * example 3 at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}

	/**
	 * Rows are horizontal and a fixed 60dp tall, and the cells fill that height.
	 */
	private LinearLayout getNewRow() {
		LinearLayout rowLayout = new LinearLayout(this.viewContext);
		android.widget.LinearLayout.LayoutParams rowLayoutParams = new android.widget.LinearLayout.LayoutParams(
				-1, dpToPx(60, this.viewContext));
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setLayoutParams(rowLayoutParams);
		return rowLayout;
	}

	/**
	 * Runs after dataList is assigned and loops to dataList.size() inclusive, so the extra
	 * iteration creates the input cell. Each cell is measured unconstrained and the widest sets
	 * maxItemWidth, which then fixes the column count.
	 */
	private void initView() {
		LinearLayout parentLayout = createParentView();
		this.addView(parentLayout);

		if (this.dataList != null) {
			// one item per data entry, plus a trailing custom amount input
			for (int i = 0; i < this.dataList.size() + 1; ++i) {
				if (i < this.dataList.size()) {
					View view = createNormalView(i);
					this.itemViewList.add(view);
					measureView(view);
					int viewMeasuredWidth = view.getMeasuredWidth();
					if (viewMeasuredWidth > this.maxItemWidth) {
						maxItemWidth = viewMeasuredWidth;
					}
				} else {
					View view = createInputView();
					this.itemViewList.add(view);
					measureView(view);
					int viewMeasuredWidth = view.getMeasuredWidth();
					if (viewMeasuredWidth > this.maxItemWidth) {
						maxItemWidth = viewMeasuredWidth;
					}
				}
			}

			// Example: screenWidth 1080, a 12px subtracted margin and a widest cell of 300 give
			// (1080 - 12) / 300 = 3 columns.
			this.columnCount = (this.screenWidth - this.dip2px(
					this.viewContext, dpToPx(2, this.viewContext)))
					/ this.maxItemWidth;
			// Covers a cell wider than the available width, which would give 0 columns and a
			// division by zero in addItem.
			if (this.columnCount == 0) {
				this.columnCount = 1;
			}

			this.addItem(parentLayout);
		}

	}

	private boolean isEmptyReturnMoney(String money){
		// Exact literal match against the zero-bonus text; any other wording is treated as a real
		// bonus.
		return money==null||"".equals(money)||"送0元".equals(money);
	}
	/**
	 * UNSPECIFIED specs let the view report its natural size independent of any parent.
	 */
	private void measureView(View view) {
		if (view != null) {
			view.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

	}

	/**
	 * findViewById also matches the view itself, so this finds the cell's own RelativeLayout when
	 * its id matches the id chosen by position. That cell then gets the column width, full row
	 * height and 2dp margins on all sides, while a view matching neither id is left unchanged.
	 */
	private void resetItemWidth(View view, int itemWidth, int position) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				itemWidth, -1);
		RelativeLayout childView = null;
		if (position == this.normalPosition) {
			childView = (RelativeLayout) view.findViewById(NORMAL_ITEM_ID);
		} else if (position == 0) {
			childView = (RelativeLayout) view.findViewById(INPUT_ITEM_ID);
		}

		if (childView != null) {
			layoutParams.setMargins(dpToPx(2, this.viewContext),
					dpToPx(2, this.viewContext), dpToPx(2, this.viewContext),
					dpToPx(2, this.viewContext));
			childView.setLayoutParams(layoutParams);
		}

	}

	/**
	 * The first cell is an ordinary cell whenever any data entry exists; with an empty list the
	 * only cell is the input cell, so its own icon id is used.
	 */
	private void setDefault() {
		RelativeLayout item = (RelativeLayout) this.itemViewList.get(0);
		if (this.itemViewList.size() != 1) {
			item.findViewById(NORMAL_SELECT_ICON_ID).setVisibility(View.VISIBLE);
		} else {
			item.findViewById(INPUT_SELECT_ICON_ID).setVisibility(View.VISIBLE);
		}

	}

	public EditText getEditText() {
		return this.editText;
	}

	public TextView getIpreText() {
		return this.ipreText;
	}

	public List getItemViewList() {
		return this.itemViewList;
	}

	/**
	 * Expects one comma-separated value per data entry, in data order; if the count differs, the
	 * loop condition fails at once and no label changes. A value of "0" hides the label with GONE,
	 * and any other value is shown between the prefix and suffix resource strings, so "10,0" with
	 * two entries shows 10 on the first label and hides the second.
	 */
	public void refreshData(String returnMoney) {
		String[] returnMoneyArr = returnMoney.split(",");
		for (int i = 0; i < returnMoneyViews.size()
				&& returnMoneyArr.length == returnMoneyViews.size(); i++) {
			if(returnMoneyArr[i].equals("0")){
				((TextView) returnMoneyViews.get(i)).setVisibility(View.GONE);
			}else {
				((TextView) returnMoneyViews.get(i)).setVisibility(View.VISIBLE);
				((TextView) returnMoneyViews.get(i)).setText(getResString(
						viewContext, "zh_fan")
						+ returnMoneyArr[i]
						+ getResString(viewContext, "zh_yuan"));
			}
		}
	}

	/**
	 * Order matters: initView builds the cells that setDefault then reads by index.
	 */
	public void setData(ArrayList data) {
		this.dataList = data;
		this.initView();
		this.setDefault();
	}

	/**
	 * Only replaces the stored reference; the field already placed in the layout is not swapped.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setIpreText(TextView ipreText) {
		this.ipreText = ipreText;
	}

	public void setItemViewList(List itemViewList) {
		this.itemViewList = itemViewList;
	}
}
