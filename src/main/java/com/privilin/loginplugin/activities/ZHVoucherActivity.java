/*
 * Shows a voucher screen: onCreate builds a vertical layout with a title bar from a payment view
 * component above a frame container, then fills that container with one of two fragments chosen by
 * the "from" intent extra. Back presses, activity results, resume and destroy are handed to a
 * delegate that onCreate constructs, so those callbacks rely on onCreate having run first.
 * onCreate also registers a receiver for the package's ".logout" action, which onDestroy
 * unregisters. Clicks either finish the activity or show a help dialog, depending on the view id.
 */
package com.privilin.loginplugin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.privilin.loginplugin.views.HelpDialog;
import com.privilin.loginplugin.views.fragment.PayVoucherFragment;
import com.privilin.loginplugin.views.fragment.VoucherFragment;
import com.privilin.loginplugin.views.host.ViewHost;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.view.PayAndRechargeViewComponent;

public class ZHVoucherActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Created in onCreate and dereferenced without a null check by every forwarding callback
	 * below.
	 */
	private ViewHost activityDelegate;
	private PayAndRechargeViewComponent payViewComponent;
	private int titleHeight = 50;
	private FrameLayout fragmentContainer;
	private PayVoucherFragment payVoucherFragment;
	private VoucherFragment voucherFragment;
	private HelpDialog helpDialog;
	Context context;
	private IntentFilter logoutFilter;
	private ZHVoucherActivity$LogoutBroadcastReceiver1 logoutReceiver;
	private String sourceFrom;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		activityDelegate.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so whether the activity closes on back is left
		// entirely to the delegate.
		activityDelegate.handleBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Only views carrying one of these two ids react; clicks from any other view fall through
		// and are ignored.
		switch (v.getId()) {
		case 1048577:
			finish();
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
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sourceFrom = bundle.getString("from");
		}
		context = this;
		payViewComponent = new PayAndRechargeViewComponent(this);
		activityDelegate = new VoucherActivityDelegate(this, this);
		// A new instance starts with a null filter, so the receiver is registered once per
		// instance, matching the single unregisterReceiver in onDestroy.
		if(logoutFilter == null){
			logoutFilter = new IntentFilter();
			logoutFilter.addAction(context.getPackageName()+".logout");
			logoutReceiver = new ZHVoucherActivity$LogoutBroadcastReceiver1(this);
			// Not exported from Android 13; below 13, which ignores the flag, only senders holding
			// the app's signature permission reach it.
			registerReceiver(logoutReceiver, logoutFilter, getPackageName() + ".permission.LOGOUT", null,
					Context.RECEIVER_NOT_EXPORTED);
		}

		helpDialog = new HelpDialog(this,
				DensityUtils.getString(this, "voucher_help"));
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainLayout = new LinearLayout(this);
		LayoutParams rParam = new LayoutParams(-1, -1);
		mainLayout.setBackgroundColor(0xffefefef);
		mainLayout.setLayoutParams(rParam);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		fragmentContainer = new FrameLayout(this);
		// Both transaction.replace calls below target this id, so the two must stay equal or the
		// fragment has no container.
		fragmentContainer.setId(1048592);
		LayoutParams codeParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		fragmentContainer.setLayoutParams(codeParam);

		mainLayout.addView(payViewComponent.createTitleBarFromRes("zh_my_voucher_layout", titleHeight, this));
		mainLayout.addView(fragmentContainer);

		setContentView(mainLayout);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Calling equals on the constant copes with a missing extra: with no bundle, sourceFrom
		// stays null, the test is false, and VoucherFragment is shown.
		if ("ZHPayActivity".equals(sourceFrom)) {
			payVoucherFragment =PayVoucherFragment.newInstance();
			transaction.replace(1048592, payVoucherFragment);
		} else {
			voucherFragment = VoucherFragment.newInstance();
			transaction.replace(1048592, voucherFragment);
		}
		transaction.commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityDelegate.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(logoutReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key finishes the activity here, and the event is still passed on to super
			// afterwards.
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
