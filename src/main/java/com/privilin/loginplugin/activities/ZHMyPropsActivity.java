/*
 * Shows the signed-in user's props in a pull-to-refresh list and lets them confirm one. onCreate
 * builds the whole view tree in code and requests page 1 through PropsLoader, which reports back
 * to onGetPropsSuccess or onGetPropsFailed on this activity. The first page decides which of two
 * panels below the title bar is shown: the list, or a tip bar that invites upgrading when there
 * are no props. Later pages are appended to the adapter. Confirming a prop either returns it to
 * the caller, when opened from BaseRechargeView, or opens ZHReChargeActivity with it. Back,
 * results, resume and destroy events are forwarded to a PropsActivityDelegate.
 */
package com.privilin.loginplugin.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.request.PropsLoader;
import com.privilin.loginplugin.callback.OnGetPropsListener;
import com.privilin.loginplugin.views.HelpDialog;
import com.privilin.loginplugin.views.PullToRefreshListView;
import com.privilin.loginplugin.views.adapter.PropsListAdapter;
import com.privilin.loginplugin.views.host.ViewHost;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.activities.ZHReChargeActivity;
import com.privilin.payPlugin.protocol.getactivity.PropsInfo;
import com.privilin.payPlugin.view.PayAndRechargeViewComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZHMyPropsActivity extends BaseActivity implements
		OnClickListener, OnGetPropsListener {

	/**
	 * Created in onCreate with this activity as context; its results come back through the
	 * OnGetPropsListener methods below.
	 */
	private PropsLoader propsLoader;

	private PayAndRechargeViewComponent payViewComponent;
	private ViewHost activityDelegate;

	/**
	 * contentLayout and rechargeBar are both placed below the same view and take turns:
	 * onGetPropsSuccess makes exactly one of them visible after the first page loads.
	 */
	private LinearLayout contentLayout;
	private LinearLayout rechargeBar;
	/**
	 * Heights and padding in dp. Except titleHeight, which is passed to the title bar builder,
	 * each is converted to pixels with DensityUtils.dip2px where it is used.
	 */
	private int titleHeight = 50;
	private int bottomBarHeight = 50;
	private int buttonHeight = 35;
	private int buttonPadding = 22;

	/**
	 * Starts empty and is handed to PropsListAdapter. Later pages go through setData or
	 * appendData, not through this field.
	 */
	private List dataList = new ArrayList();
	private PropsListAdapter propsAdapter;
	private PullToRefreshListView propsList;
	private View bottomBar;
	private HelpDialog helpDialog;
	/**
	 * onGetPropsSuccess reads this page field, not the argument given to loadProps. To get append
	 * behaviour instead of a reset, the field must be set to the requested page before loadProps
	 * is called. limit is also the threshold for detecting the last page.
	 */
	int page = 1, limit = 10;
	private String sourceFrom;

	/*
	 * 外部recharge的入口，同时作为选择道具的功能
	 */
	PropsInfo prop ;

	public ZHMyPropsActivity() {

	}

	/**
	 * Only starts the request; the list is updated later in onGetPropsSuccess or onGetPropsFailed.
	 */
	final void loadProps(int page, int limit) {
		propsLoader.getProps(this, page, limit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded after super so the delegate sees every result, whatever its request code.
		activityDelegate.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		activityDelegate.handleBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case 1048577:
			finish();
			break;
		// the "sure_employ" button in the bottom bar
		case 1048580:
			// When the caller is BaseRechargeView, the chosen prop is returned with result code
			// 999 and this screen closes. Every other caller instead gets ZHReChargeActivity
			// opened with the prop, and this activity stays on the back stack.
			if("BaseRechargeView".equals(sourceFrom)){
				Intent intent = new Intent();
				prop.setCount(prop.getCount());
				intent.putExtra("prop", prop);
				setResult(999, intent);
				finish();
				return ;
			}
			Intent intent = new Intent(this, ZHReChargeActivity.class);
			intent.putExtra("prop", prop);
			startActivity(intent);
			break;
		case 1048624:
			helpDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are optional. sourceFrom stays null without them, which sends the confirm
		// button down the ZHReChargeActivity path.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sourceFrom = bundle.getString("from");
			prop = (PropsInfo) bundle.get("prop");
		}
		payViewComponent = new PayAndRechargeViewComponent(this);
		propsLoader = new PropsLoader(this);
		activityDelegate = new PropsActivityDelegate(this, this);
		helpDialog = new HelpDialog(this,
				DensityUtils.getString(this, "prop_help"));
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout mainLayout = new RelativeLayout(this);
		LayoutParams rParam = new LayoutParams(-1, -1);
		mainLayout.setBackgroundColor(0xffefefef);
		mainLayout.setLayoutParams(rParam);

		rechargeBar = new LinearLayout(this);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(100, this));
		// Placed below the view with id 1048579. That id is not set in this class, so it must come
		// from the title bar added to the same RelativeLayout.
		param.addRule(RelativeLayout.BELOW, 1048579);
		param.setMargins(
				DensityUtils.dip2px(10, this),
				DensityUtils.dip2px(10, this),
				DensityUtils.dip2px(10, this),
				DensityUtils.dip2px(10, this));
		rechargeBar.setPadding(DensityUtils.dip2px(10, this), DensityUtils.dip2px(0, this),
				DensityUtils.dip2px(10, this), DensityUtils.dip2px(0, this) );
		rechargeBar.setLayoutParams(param);
		rechargeBar.setGravity(Gravity.CENTER);
		rechargeBar.setOrientation(LinearLayout.VERTICAL);
		rechargeBar.setBackgroundDrawable(DensityUtils.createShapeDrawable(1, 0x00000000,
				0xffffffff, DensityUtils.dip2px(6, this)));
		TextView rechargeTipTextView = new TextView(this);
		rechargeTipTextView.setTextSize(DensityUtils.scaleTextSize(10, this));
		String tip = DensityUtils.getString(this, "zh_vip_privilege_layout");
		// The tip text is built as prefix, then this span, then suffix. The span gives the middle
		// part link styling and a red colour, and taps anywhere on the bar go to
		// PropsRechargeClickListener.
		SpannableString sp = new SpannableString(tip);
		sp.setSpan(new URLSpan(""), 0, tip.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xffc5051b);
		sp.setSpan(foregroundSpan, 0, tip.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeTipTextView.setTextColor(0xff666666);
		rechargeTipTextView.setText(DensityUtils.getString(this, "upgrade_vip_get_props1"));

		rechargeTipTextView.append(sp);
		rechargeTipTextView.append(DensityUtils.getString(this, "upgrade_vip_get_props2"));
		rechargeBar.addView(rechargeTipTextView);
		rechargeBar.setOnClickListener(new PropsRechargeClickListener(this));

		contentLayout = new LinearLayout(this);
		LayoutParams mainParam = new LayoutParams(-1, -1);
		mainParam.addRule(RelativeLayout.BELOW, 1048579);
		contentLayout.setBackgroundColor(0x00000000);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		contentLayout.setLayoutParams(mainParam);

		propsList = new PullToRefreshListView(this);
		// Zero height with weight 1 lets the list take all height in contentLayout that the bottom
		// bar leaves free.
		LinearLayout.LayoutParams codeParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		codeParam.weight = 1;
		propsList.setVerticalScrollBarEnabled(true);
		propsList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		propsList.setBackgroundColor(0x00000000);
		propsList.setLayoutParams(codeParam);
		// The divider drawable is removed, but a 30-pixel height is kept, so it acts as plain
		// spacing between rows.
		propsList.setDivider(null);
		propsList.setDividerHeight(30);

		LinearLayout layout = new LinearLayout(this);
		LayoutParams bottomParam = new LayoutParams(-1, DensityUtils.dip2px(bottomBarHeight, this));
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(bottomParam);
		layout.setBackgroundDrawable(DensityUtils.createShapeDrawable(1, 0xFFEEEEEE, 0xDDFFF3F3, 0));
		TextView exitButton = new TextView(this);
		exitButton.setId(1048580);

		LinearLayout.LayoutParams exitButtonParam = new LinearLayout.LayoutParams(-2, DensityUtils.dip2px(buttonHeight, this));
		exitButton.setLayoutParams(exitButtonParam);
		exitButton.setGravity(Gravity.CENTER);
		exitButton.setPadding(DensityUtils.dip2px(buttonPadding, this), DensityUtils.dip2px(0, this), DensityUtils.dip2px(buttonPadding,
				this), DensityUtils.dip2px(0, this));
		exitButton.setBackgroundDrawable(DensityUtils.createButtonDrawable(0xFFdb7a00, 0xFFfe7200
				));

		exitButton.setTextColor(Color.WHITE);
		exitButton.setTextSize(DensityUtils.scaleTextSize(11, this));
		exitButton.setText(DensityUtils.getString(this, "sure_employ"));
		exitButton.setOnClickListener(this);
		layout.addView(exitButton);

		bottomBar = layout;
		// Hidden until a loaded first page holds an item whose state is "1".
		bottomBar.setVisibility(View.GONE);

		contentLayout.addView(propsList);
		contentLayout.addView(bottomBar);

		mainLayout.addView(payViewComponent.createTitleBarFromRes("zh_my_props_layout", titleHeight, this));
		mainLayout.addView(contentLayout);
		mainLayout.addView(rechargeBar);
		setContentView(mainLayout);

		contentLayout.setVisibility(View.VISIBLE);
		// Starts with the list showing and the tip bar hidden until the first response arrives.
		rechargeBar.setVisibility(View.GONE);

		propsAdapter = new PropsListAdapter(this, dataList);
		propsList.setAdapter(propsAdapter);
		// The request is sent before the select and refresh listeners are attached. This is fine
		// as long as the response comes back asynchronously, after onCreate returns.
		loadProps(page, limit);
		propsAdapter.setOnItemSelectListener(new PropsSelectListener(this));
		propsList.setOnRefreshListener(new PropsRefreshListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityDelegate.onDestroy();
	}

	@Override
	public void onGetPropsFailed(ZHErrorInfo error) {
		// Which kind of load was running is not tracked, so both the refresh and load-more
		// indicators are stopped.
		propsList.onRefreshFinish();
		propsList.onLoadmoreFinish();
		Toast.makeText(this, error.desc, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGetPropsSuccess(List props) {
		// Page 1, or any smaller value, counts as a reset: the panels are re-evaluated and the
		// adapter contents replaced.
		if (page <= 1) {
			if (props.size() == 0) {
				contentLayout.setVisibility(View.GONE);
				rechargeBar.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				rechargeBar.setVisibility(View.GONE);
			}
			// Each item sets the bar's visibility until one has state "1", which shows it and
			// stops the loop. For states "0","1","0", the first item hides the bar, the second
			// shows it, and the loop ends. An empty list skips the loop, leaving the bar as it
			// was, but contentLayout is hidden in that case anyway.
			Iterator iterator = props.iterator();
			while (iterator.hasNext()) {
				PropsInfo item = (PropsInfo) iterator.next();
				if ("1".equals(item.getState())) {
					bottomBar.setVisibility(View.VISIBLE);
					break;
				} else {
					bottomBar.setVisibility(View.GONE);
				}
			}
			propsAdapter.setData(props);
			propsList.onRefreshFinish();
		} else {
			propsAdapter.appendData(props);
			// A short page marks the end. With limit 10, 7 items call noMore and 10 items just
			// finish the load-more spinner.
			if (props.size() < limit) {
				propsList.noMore();
			} else {
				propsList.onLoadmoreFinish();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity on key down, before super runs. This means
		// activityDelegate.handleBackPressed is not the only handler for the back key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityDelegate.onResume();
	}
}
