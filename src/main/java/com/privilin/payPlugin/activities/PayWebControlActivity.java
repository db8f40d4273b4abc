/*
 * Shows a payment web page below a title bar, built in code, that holds the page title and a close
 * button. onCreate reads the URL, the title and an is_from_pay_view flag from the launching
 * Intent. The flag is kept in fromPayView, and closePay uses it to choose whether PayManager's pay
 * presenter or its recharge presenter is told of the cancel before the activity finishes. The back
 * key also goes through closePay.
 */
package com.privilin.payPlugin.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.activities.BaseActivity;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;

public class PayWebControlActivity extends BaseActivity {
	
	/**
	 * Set once in onCreate from the Intent, and false when the extra is absent; closePay reads it
	 * to pick which presenter receives the cancel.
	 */
	private boolean fromPayView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ZHLoginSDK.orientation);
		RelativeLayout laymain = new RelativeLayout(this);
        RelativeLayout.LayoutParams laymainParams = new RelativeLayout.LayoutParams(-1,-1);
        laymain.setLayoutParams(laymainParams);
        laymain.setBackgroundColor(0xffffffff);
        laymain.setGravity(Gravity.FILL_VERTICAL);
		WebView webview = new WebView(this);
	    // Full width; the height is the screen height minus the same dpToPx(50) value used for the
	    // title bar's height, so together the two match the screen height.
	    RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(-1, displayMetrics.heightPixels - DensityUtils.dpToPx(50, this));
	    // the web view sits below the title bar
	    webParams.addRule(RelativeLayout.BELOW, 0x100001);
	    webview.setLayoutParams(webParams);
		String url = this.getIntent().getStringExtra("pay_url");
		String title = this.getIntent().getStringExtra("pay_type_name");
		this.fromPayView = this.getIntent().getBooleanExtra("is_from_pay_view", false);
		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new PayWebViewClient(this));
		boolean fromPayView = this.fromPayView;
		ResourceHelper resourceHelper = ResourceHelper.getInstance(this);
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,DensityUtils.dpToPx(50, this));
		// Rule 10 is ALIGN_PARENT_TOP, which pins the bar to the top of the root layout.
		layoutParams.addRule(10);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundColor(0xffc5051b);
		// This id is the anchor that the web view's BELOW rule points to.
		layout.setId(0x100001);
		TextView tvTitle = new TextView(this);
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(-2,-2);
		// Rule 13 is CENTER_IN_PARENT, which centres the title text inside the bar.
		tvTitleParams.addRule(13);
		tvTitle.setLayoutParams(tvTitleParams);
		tvTitle.setTextSize(11);
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setText(title);
		layout.addView(tvTitle);
		ImageView imgClose = new ImageView(this);
		RelativeLayout.LayoutParams imgCloseParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(30, this), DensityUtils.dpToPx(30, this));
		imgClose.setId(0x100001);
		imgCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgCloseParams.setMargins(DensityUtils.dpToPx(0, this), DensityUtils.dpToPx(0, this), DensityUtils.dpToPx(15, this), DensityUtils.dpToPx(0, this));
		imgClose.setLayoutParams(imgCloseParams);
		imgClose.setImageDrawable(DensityUtils.createStateListDrawable(resourceHelper.getDrawable("zh_close_normal.png"), resourceHelper.getDrawable("zh_close_press.png"), null));
		imgClose.setOnClickListener(new CloseClickListener(this, imgClose));
		layout.addView(imgClose);
        laymain.addView(layout);
        laymain.addView(webview);
        setContentView(laymain);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Key code 4 is KEYCODE_BACK, which triggers closePay; every key, back or not, returns
		// false, so the event is reported as not consumed.
		if (keyCode == 4) {
			this.closePay();
		}
		return false;
	}

	/**
	 * Sends the cancel notification before finish(): a true fromPayView targets the pay presenter,
	 * and false targets the recharge presenter.
	 */
	final void closePay() {
		if (this.fromPayView) {
			PayManager.getInstance().getPayPresenter().notifyCancel();
		} else {
			PayManager.getInstance().getRechargePresenter().notifyCancel();
		}
		PayWebControlActivity.this.finish();
	}
}
