package com.privilin.payPlugin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.payPlugin.DensityUtils;

/**
 * Builds the pay and account screens' shared parts.
 */
public class PayAndRechargeViewComponent {
	/** The title bar's id; the screens lay their content below it. */
	public static final int TITLE_BAR_ID = 1048579;
	public static final int BACK_ID = 1048577;
	public static final int HELP_ID = 1048624;
	private final Context context;

	public PayAndRechargeViewComponent(Context context) {
		this.context = context;
	}

	/** A red title bar of the given height (dp) with the title centred and a back button. */
	public View createTitleBar(String title, int height, View.OnClickListener backListener) {
		RelativeLayout bar = new RelativeLayout(context);
		bar.setId(TITLE_BAR_ID);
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
		back.setOnClickListener(backListener);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(-2, -2);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(back, backParams);
		return bar;
	}

	/** A title bar titled by the string resource named; its help button goes to the listener too. */
	public View createTitleBarFromRes(String titleRes, int height, View.OnClickListener listener) {
		RelativeLayout bar = (RelativeLayout) createTitleBar(DensityUtils.getString(context, titleRes), height, listener);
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
}
