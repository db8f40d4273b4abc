/*
 * Builds the pay and recharge screens' views in code and keeps the text views it makes so later
 * calls can update them. createRootLayout, the title bars, createPayTypeLayout and createBottomBar
 * each build one part. createPayTypeLayout stores the balance view. createBottomBar stores the
 * amount view, the selected-type view and the pay or recharge mode. updatePayAmount,
 * updatePrivilinMoney and selectPayType write to those stored views and do nothing until they
 * exist. Each build call replaces the view stored by an earlier one, so a component drives one
 * screen at a time.
 */
package com.privilin.payPlugin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.loginplugin.views.KeyboardLayout;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.utils.PayType;

import java.util.List;

/**
 * Builds the pay and account screens' shared parts.
 */
public class PayAndRechargeViewComponent {
	/** The title bar's id; the screens lay their content below it. */
	public static final int TITLE_BAR_ID = 1048579;
	/**
	 * The back and help buttons get fixed ids because both can share one click listener, which
	 * tells them apart by getId.
	 */
	public static final int BACK_ID = 1048577;
	public static final int HELP_ID = 1048624;
	/** The bottom bar, under the activity bar; its confirm button and amount text. */
	public static final int BOTTOM_BAR_ID = 1048584;
	/**
	 * The confirm id lets the shared listener tell the confirm button apart from the pay type
	 * logos, which use the types' own button ids.
	 */
	public static final int CONFIRM_ID = 1048578;
	public static final int AMOUNT_ID = 1048597;
	private final Context context;
	/** The last root layout made; the recharge views listen to its keyboard state. */
	public KeyboardLayout keyboardView;
	/**
	 * Stays null until createBottomBar runs, which is why the update methods check it first.
	 */
	private TextView amountView;
	/**
	 * Set only when the pay type list holds the coin type; otherwise updatePrivilinMoney does
	 * nothing.
	 */
	private TextView balanceView;
	private TextView selectedTypeView;
	/**
	 * True on the pay screen and false on recharge; updatePayAmount reads it to choose the amount
	 * label.
	 */
	private boolean payMode;

	public PayAndRechargeViewComponent(Context context) {
		this.context = context;
	}

	/** A red title bar of the given height (dp) with the title centred and a back button. */
	public RelativeLayout createTitleBar(String title, int height, View.OnClickListener backListener) {
		RelativeLayout bar = new RelativeLayout(context);
		bar.setId(TITLE_BAR_ID);
		// -1 is MATCH_PARENT, so the bar is full width, and its height is converted from dp to
		// pixels.
		bar.setLayoutParams(new RelativeLayout.LayoutParams(-1, DensityUtils.dip2px(height, context)));
		bar.setBackgroundColor(0xFFc5051b);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(titleView, titleParams);
		Button back = new Button(context);
		back.setId(BACK_ID);
		back.setText("<");
		// The back button gets the caller's listener as is; this method handles no click itself.
		back.setOnClickListener(backListener);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(-2, -2);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(back, backParams);
		return bar;
	}

	/** A title bar titled by the string resource named; its help button goes to the listener too. */
	public View createTitleBarFromRes(String titleRes, int height, View.OnClickListener listener) {
		// Reuses createTitleBar for the bar and back button, then adds help at the right edge.
		// Both buttons report to the same listener, which must check BACK_ID or HELP_ID.
		RelativeLayout bar = createTitleBar(DensityUtils.getString(context, titleRes), height, listener);
		Button help = new Button(context);
		help.setId(HELP_ID);
		help.setText("?");
		help.setOnClickListener(listener);
		RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(-2, -2);
		helpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		helpParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(help, helpParams);
		return bar;
	}

	public KeyboardLayout createRootLayout() {
		// Each call makes a new root and overwrites keyboardView, so the field always points at
		// the most recent screen's root.
		keyboardView = new KeyboardLayout(context);
		keyboardView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		return keyboardView;
	}

	/** A grey heading from the string resource named. */
	public TextView createSectionTitle(String titleRes) {
		TextView title = new TextView(context);
		title.setText(DensityUtils.getString(context, titleRes));
		title.setTextColor(0xff5a5a5a);
		title.setPadding(DensityUtils.dip2px(10, context), DensityUtils.dip2px(10, context), 0, DensityUtils.dip2px(5, context));
		return title;
	}

	/**
	 * One row per pay type: its logo (the button id, which takes the clicks), its name and its
	 * select mark (the line id). The Privilin coin row also shows the balance, marked when it is
	 * too low.
	 */
	public LinearLayout createPayTypeLayout(List payTypes, boolean balanceEnough, float balance, View.OnClickListener listener) {
		ResourceHelper resources = ResourceHelper.getInstance(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		for (Object item : payTypes) {
			PayType type = (PayType) item;
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			ImageView logo = new ImageView(context);
			logo.setId(type.getBtnId());
			// The logo's id is the type's button id, so the shared listener learns which type was
			// tapped from the view id.
			logo.setImageDrawable(resources.getDrawable(type.getImageName()));
			logo.setOnClickListener(listener);
			row.addView(logo);
			TextView name = new TextView(context);
			name.setText(type.getName());
			// Width 0 with weight 1 gives the name all the row's spare width, which pushes the
			// balance and the mark to the right end.
			row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
			// The balance view is created before updatePrivilinMoney runs because that method
			// skips a null view; e.g. balance 3.5 with balanceEnough false shows the not-enough
			// label followed by "3.5".
			if (type == PayType.PRIVILIN_COIN) {
				balanceView = new TextView(context);
				row.addView(balanceView);
				updatePrivilinMoney(balance, balanceEnough);
			}
			ImageView mark = new ImageView(context);
			mark.setId(type.getLineId());
			// Every row starts unselected; the mark's id is the type's line id, so the caller can
			// find it and swap its picture when a type is chosen.
			mark.setImageDrawable(resources.getDrawable("zh_pay_type_unselect.png"));
			row.addView(mark);
			layout.addView(row);
		}
		return layout;
	}

	/**
	 * Same result as createPayTypeLayout, which does all the work.
	 */
	public LinearLayout buildPayTypeLayout(List payTypes, boolean balanceEnough, float balance, View.OnClickListener listener) {
		return createPayTypeLayout(payTypes, balanceEnough, balance, listener);
	}

	/** The amount to pay (or recharge), the pay type chosen and the confirm button. */
	public RelativeLayout createBottomBar(int height, float amount, boolean isPay, View.OnClickListener listener) {
		// Must be set before updatePayAmount runs at the end of this method, because that call
		// reads it to choose the label.
		payMode = isPay;
		RelativeLayout bar = new RelativeLayout(context);
		bar.setId(BOTTOM_BAR_ID);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, DensityUtils.dip2px(height, context));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bar.setLayoutParams(barParams);
		bar.setBackgroundColor(0xffffffff);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		amountView = new TextView(context);
		amountView.setId(AMOUNT_ID);
		texts.addView(amountView);
		selectedTypeView = new TextView(context);
		texts.addView(selectedTypeView);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(texts, textParams);
		Button confirm = new Button(context);
		confirm.setId(CONFIRM_ID);
		confirm.setText(DensityUtils.getString(context, isPay ? "zh_pay_confirm" : "zh_recharge_confirm"));
		confirm.setOnClickListener(listener);
		// Confirm fills the bar's height (-1) and sits at its right edge, while the texts are
		// centred vertically at the left.
		RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(-2, -1);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(confirm, confirmParams);
		// Fills the amount text at once, so the bar never shows empty.
		updatePayAmount(amount);
		return bar;
	}

	public void updatePayAmount(float amount) {
		if (amountView != null) {
			// The float is joined as Java prints it, so 10 appears as "10.0" between the label and
			// the yuan string.
			amountView.setText(DensityUtils.getString(context, payMode ? "zh_pay_money_no" : "zh_recharge_money_with_money_code")
					+ amount + DensityUtils.getString(context, "zh_pay_yuan"));
		}
	}

	public void updatePrivilinMoney(float balance, boolean balanceEnough) {
		if (balanceView != null) {
			// The label states either the balance or that it is too low, and the balance value
			// always follows it.
			balanceView.setText(DensityUtils.getString(context, balanceEnough ? "zh_privilin_money_no" : "zh_pay_notEnough") + balance);
		}
	}

	/** Shows the pay type chosen (none: nothing) by the amount. */
	public void selectPayType(PayType type, float amount) {
		if (selectedTypeView != null) {
			// A null type clears the text; the amount is rewritten in either case.
			selectedTypeView.setText(type == null ? "" : type.getName());
		}
		updatePayAmount(amount);
	}
}
